// Stand-in for Adjust's servers (an ad service, not rebuilt): serves HTTPS on this machine with a self-signed
// certificate, answers the session request with an adid derived from the device id that the request carries,
// and every other request with {}; prints each request's path.
// Start: java -cp target/classes standin.AdjustServer <port> <keystore file, made with keytool when missing>
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.function.Consumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class AdjustServer {
    public static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    public static HttpsServer start(int port, File keystore, Consumer<String> sink) throws IOException, GeneralSecurityException, InterruptedException {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(loadKeystore(keystore), KEYSTORE_PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (exchange.getRequestURI().getRawQuery() != null) {
                query = query + "&" + exchange.getRequestURI().getRawQuery();
            }
            String answer = "{}";
            // Only a path ending in /session gets an adid: the MD5 hex of android_uuid or, when
            // that is missing, of the body joined to the raw query, so it then depends on every
            // parameter; Adjust's servers assign the adid themselves.
            if (path.endsWith("/session")) {
                String deviceId = param(query, "android_uuid");
                answer = "{\"adid\":\"" + md5(deviceId != null ? deviceId : query) + "\"}";
            }
            sink.accept(exchange.getRequestMethod() + " " + path + " -> " + answer);
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Reads the keystore, first making it with keytool when it is missing; its certificate names localhost and 127.0.0.1. */
    public static KeyStore loadKeystore(File keystore) throws IOException, GeneralSecurityException, InterruptedException {
        if (!keystore.exists()) {
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", new String(KEYSTORE_PASSWORD))
                    .inheritIO().start();
            if (process.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        return store;
    }

    private static String param(String form, String name) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), new File(args[1]), line -> System.out.println("[adjust] " + line));
        System.out.println("[adjust] listening on port " + server.getAddress().getPort());
    }
}
