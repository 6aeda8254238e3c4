/*
 * Runs SentryTrackModule against a local ingest server that queues each received envelope body.
 * Setup inits Sentry with a full config pointing at the server, then sets a user and a tag;
 * nextEvent checks that these and the release and environment appear on each envelope. Sentry is
 * closed after each test so the next init starts fresh.
 */
package uni.plugin.sentry_track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import example.UniAppHost;

import io.sentry.Sentry;
import io.sentry.android.core.SentryAndroidOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.SentryIngestServer;

@RunWith(RobolectricTestRunner.class)
public class SentryTrackModuleTest {
    private final UniAppHost host = new UniAppHost();
    private final BlockingQueue<String> envelopes = new LinkedBlockingQueue<>();
    private HttpServer server;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; each envelope body is queued as it arrives.
        server = SentryIngestServer.start(0, envelopes::add);
        // Stored as a system property so the calls below can refer to it as ${sentry.dsn}.
        System.setProperty("sentry.dsn", "http://public@localhost:" + server.getAddress().getPort() + "/1");
        host.boot();
        // Automatic breadcrumbs, sessions, attachments and ANR watching are switched off, with
        // sampleRate 1.0, so only the events a test triggers are sent.
        host.run("SentryTrackModule.init {\"dsn\":\"${sentry.dsn}\",\"release\":\"r@1\",\"environment\":\"test\","
                + "\"enableAllAutoBreadcrumbs\":false,\"enableTimeToFullDisplayTracing\":false,\"enableUserInteractionTracing\":false,"
                + "\"attachScreenshot\":false,\"attachViewHierarchy\":false,\"anrEnabled\":false,\"sampleRate\":1.0,"
                + "\"profilesSampleRate\":0.0,\"tracesSampleRate\":0.0,\"anrTimeoutIntervalMillis\":5000,"
                + "\"sessionTrackingIntervalMillis\":30000,\"autoSessionTracking\":false,\"debug\":false}");
        // The argument is a bare JSON string, which parses straight into the method's first
        // non-callback parameter.
        host.run("SentryTrackModule.setUser \"u-7\"");
        host.run("SentryTrackModule.setTag {\"name\":\"phone\",\"value\":\"pixel\"}");
    }

    @After
    public void stop() {
        Sentry.close();
        server.stop(0);
    }

    private String nextEvent() throws InterruptedException {
        // Waits up to 20 seconds for the next envelope and fails if none arrives.
        String envelope = envelopes.poll(20, TimeUnit.SECONDS);
        assertNotNull("no envelope reached the server", envelope);
        assertTrue(envelope, envelope.contains("\"user\":{\"id\":\"u-7\"}") && envelope.contains("\"phone\":\"pixel\""));
        assertTrue(envelope.contains("\"release\":\"r@1\"") && envelope.contains("\"environment\":\"test\""));
        return envelope;
    }

    @Test
    public void aCapturedExceptionArrivesWithUserAndTag() throws Exception {
        host.run("SentryTrackModule.captureException {\"message\":\"checkout failed\"}");
        assertTrue(nextEvent().contains("\"value\":\"checkout failed\""));
    }

    @Test
    public void aConfigWithoutSomeKeysAppliesTheOthersAndKeepsDefaults() throws Exception {
        // Closes the client set up by start so this partial config is applied from scratch.
        Sentry.close();
        host.run("SentryTrackModule.init {\"dsn\":\"${sentry.dsn}\",\"tracesSampleRate\":0.5,\"autoSessionTracking\":false}");
        SentryAndroidOptions options = (SentryAndroidOptions) Sentry.getCurrentScopes().getOptions();
        assertEquals(0.5, options.getTracesSampleRate(), 0);
        assertFalse(options.isEnableAutoSessionTracking());
        // anrEnabled was left out of this config, so it keeps the SDK default of true, unlike the
        // false set in start.
        assertTrue(options.isAnrEnabled());
    }

    @Test
    public void testCrashArrives() throws Exception {
        host.run("SentryTrackModule.testCrash");
        assertTrue(nextEvent().contains("\"value\":\"This is a simulated crash\""));
    }
}
