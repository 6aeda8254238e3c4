/*
 * Drives TwitterLoginModule's sign-in through the host: the login call starts the sign-in screen
 * for a result, and a signin line feeds that screen's result back through HostActivity. Replies
 * are recorded as JSON strings, so a successful sign-in is checked by exact text and a cancel by
 * "null".
 */
package uni.plugin.twitter_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import example.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterLoginModuleTest {
    private static final String LOGIN = "TwitterLoginModule.twitterLogin {\"twitterKey\":\"key-1\",\"twitterSecret\":\"secret-1\"}";

    private final UniAppHost host = new UniAppHost();
    private final List<String> replies = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        // The login callback fires only after the signin line, so the wait after the login call is
        // cut to 100 ms.
        System.setProperty("wait", "100");
        host.boot();
        host.out = (call, value) -> replies.add(JSON.toJSONString(value));
    }

    @Test
    public void signInGivesTheTokenAndSecretInTheirOwnFields() throws Exception {
        host.run(LOGIN);
        // A result for another request is not the sign-in screen's.
        Intent other = new Intent("other.screen");
        // Request code 7 with token extras checks that the module answers only the sign-in
        // request.
        host.activity.startActivityForResult(other, 7);
        shadowOf(host.activity).receiveResult(other, Activity.RESULT_OK, new Intent()
                .putExtra(TwitterAuthClient.EXTRA_TOKEN, "x").putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, "y"));
        assertTrue(replies.isEmpty());

        host.run("signin tok-1 sec-1");
        // Exactly one reply, holding the token and secret from the signin line.
        assertEquals(List.of("{\"secret\":\"sec-1\",\"token\":\"tok-1\"}"), replies);
    }

    @Test
    public void aCancelledSignInGivesNull() throws Exception {
        host.run(LOGIN);
        // The module starts the sign-in screen with request code 140.
        assertEquals(140, shadowOf(host.activity).peekNextStartedActivityForResult().requestCode);
        host.run("signin cancel");
        // A cancelled screen is answered with a null value, which records as "null".
        assertEquals(List.of("null"), replies);
    }
}
