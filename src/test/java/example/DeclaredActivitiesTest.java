/*
 * Starts the two plugin screens named in the test through the host and checks, by capturing
 * standard output, that each prints its onCreate line in start order.
 */
package example;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
public class DeclaredActivitiesTest {

    @Test
    public void startingEachScreenPrintsItsOnCreateLine() throws Exception {
        UniAppHost host = new UniAppHost();
        host.boot();
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for a buffer and restored in finally, so later tests print to the
        // real console even if a start throws.
        System.setOut(new PrintStream(printed, true));
        try {
            host.run("start uni.plugin.twitter_login.TwitterLoginActivity");
            host.run("start uni.wx.io.uniplugin_adjust.AdjustActivity");
        } finally {
            System.setOut(console);
        }
        // The single newline between the two lines shows the screens printed back to back, in the
        // order they were started.
        assertTrue(printed.toString().contains("TwitterLoginActivity onCreate\nAdjustActivity onCreate"));
    }
}
