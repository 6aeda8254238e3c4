package uni.wx.io.uniplugin_adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import example.UniAppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.AdjustServer;

@RunWith(RobolectricTestRunner.class)
public class AdjustModuleTest {
    private final UniAppHost host = new UniAppHost();
    private final List<String> replies = new ArrayList<>();
    private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
    private HttpsServer server;

    @Before
    public void start() throws Exception {
        File keystore = new File("target/adjust-standin.p12");
        server = AdjustServer.start(0, keystore, requests::add);
        System.setProperty("adjust.url", "https://localhost:" + server.getAddress().getPort());
        System.setProperty("adjust.keystore", keystore.getPath());
        // Some Adjust callbacks come only after a round trip to the server, so calls wait up to 10
        // s.
        System.setProperty("wait", "10000");
        host.boot();
        host.out = (call, value) -> replies.add((String) value);
        host.run("AdjustModule.init {\"appToken\":\"abcdefghijkl\",\"env\":\"sandbox\"}");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String request(String path) throws InterruptedException {
        // Each poll waits up to 20 s; requests to other paths are skipped, and the first POST to
        // the path is returned. A poll that times out ends the search with a failure.
        for (String request = requests.poll(20, TimeUnit.SECONDS); request != null; request = requests.poll(20, TimeUnit.SECONDS)) {
            if (request.startsWith("POST " + path + " ")) {
                return request;
            }
        }
        throw new AssertionError("no " + path + " request reached the server");
    }

    @Test
    public void initIsReported() {
        assertEquals(List.of("init sdk done"), replies);
    }

    @Test
    public void getIdGivesTheAdidThatTheServerAssigned() throws Exception {
        host.run("AdjustModule.getId");
        String adid = replies.get(1);
        assertNotNull(adid);
        assertTrue(adid.matches("[0-9a-f]{32}"));
        assertEquals("POST /session -> {\"adid\":\"" + adid + "\"}", request("/session"));
    }

    @Test
    public void trackEventSendsTheEvent() throws Exception {
        host.run("AdjustModule.trackEvent {\"eventToken\":\"ab12\",\"revenue\":{\"revenue\":9.99,\"currency\":\"USD\",\"orderId\":\"o-1\",\"transactionId\":\"t-1\"}}");
        // The reply joins "track done" with the event token, currency and revenue: ab12 + USD +
        // 9.99.
        assertEquals("track doneab12USD9.99", replies.get(1));
        request("/event");

        // Without a revenue amount, or with no revenue object at all, the reply holds only the
        // token.
        host.run("AdjustModule.trackEvent {\"eventToken\":\"cd34\",\"revenue\":{\"currency\":\"USD\"}}");
        host.run("AdjustModule.trackEvent {\"eventToken\":\"ef56\"}");
        assertEquals(List.of("track donecd34", "track doneef56"), replies.subList(2, 4));
        // Waits for one more /event request after these two calls.
        request("/event");
    }
}
