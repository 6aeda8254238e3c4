// Stand-in for Sentry's ingest server (none can be had here): takes the SDK's envelope POSTs over plain HTTP
// on this machine and prints each envelope, gunzipped. Start: java -cp target/classes standin.SentryIngestServer <port>
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;

public class SentryIngestServer {

    public static HttpServer start(int port, Consumer<String> sink) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            InputStream body = exchange.getRequestBody();
            if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                body = new GZIPInputStream(body);
            }
            String envelope = new String(body.readAllBytes(), StandardCharsets.UTF_8);
            sink.accept(exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n" + envelope);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), envelope -> System.out.println("[sentry] " + envelope));
        System.out.println("[sentry] listening on port " + server.getAddress().getPort());
    }
}
