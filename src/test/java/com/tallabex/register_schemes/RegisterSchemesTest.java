/*
 * Drives RegisterActivity and the RegisterShemes module through UniAppHost, with open and share
 * lines that start the activity with a file or content URI. Render registers a callback that is
 * answered with a map describing the received file, either at once if a file was already received
 * or when the next one arrives. Replies are collected as fastjson objects, so each test checks
 * fileSource, fileName, filePath or error by index in arrival order. removeObj resets the shared
 * map, so every test starts from an empty one.
 */
package com.tallabex.register_schemes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import example.UniAppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RegisterSchemesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final UniAppHost host = new UniAppHost();
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        // Render's callback only answers after a file is opened, so the host's wait after each
        // call is cut to 100 ms instead of the 3000 ms default.
        System.setProperty("wait", "100");
        host.boot();
        host.out = (call, value) -> replies.add((JSONObject) JSON.toJSON(value));
        // Clears any map left by an earlier test; its "Success" reply is then discarded so replies
        // start at index 0.
        host.run("RegisterShemes.removeObj {}");
        replies.clear();
    }

    private File file(String name, String text) throws Exception {
        File file = folder.newFile(name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    @Test
    public void renderWaitsForAnOpenedDocumentThatIsCopiedAndTheLauncherComesUp() throws Exception {
        File doc = file("note.txt", "hello doc");
        host.run("RegisterShemes.render {}");
        // With no file received yet, render registers its callback but sends nothing back.
        assertTrue(replies.isEmpty());

        // The activity reports to the callback that render left waiting, so the map becomes reply
        // 0.
        host.run("open " + doc);
        JSONObject map = replies.get(0);
        assertEquals("DocFile", map.getString("fileSource"));
        assertEquals("note.txt", map.getString("fileName"));
        File copy = new File(map.getString("filePath"));
        // A local document is copied into the app's external files directory under its own name.
        assertEquals(new File(host.activity.getExternalFilesDir(null), "note.txt"), copy);
        assertArrayEquals(Files.readAllBytes(doc.toPath()), Files.readAllBytes(copy.toPath()));
        // After handling the file, RegisterActivity starts the launcher screen and finishes
        // itself.
        assertEquals(UniAppHost.HostActivity.class.getName(),
                shadowOf(host.opened).getNextStartedActivity().getComponent().getClassName());
        assertTrue(host.opened.isFinishing());

        // The map is kept, so a second render answers immediately with an equal map.
        host.run("RegisterShemes.render {}");
        assertEquals(map, replies.get(1));
    }

    @Test
    public void removeObjClearsTheMapSoRenderWaitsAgain() throws Exception {
        host.run("open " + file("a.txt", "a"));
        host.run("RegisterShemes.removeObj {}");
        assertEquals("{\"result\":\"Success\"}", replies.get(0).toJSONString());

        host.run("RegisterShemes.render {}");
        // After removeObj, render gets no reply until the next file arrives; only the earlier
        // Success is recorded.
        assertEquals(1, replies.size());
        host.run("open " + file("b.txt", "b"));
        assertEquals("b.txt", replies.get(1).getString("fileName"));
    }

    @Test
    public void contentFromAnotherAppIsCopiedAndRenamedToTheUrisLastSegment() throws Exception {
        host.run("RegisterShemes.render {}");
        // The host serves this content URI from served.dat; the copy takes the URI's last path
        // segment, "report", as its name.
        host.run("open content://other.app.files/docs/report " + file("served.dat", "from provider"));
        JSONObject map = replies.get(0);
        assertEquals("OtherFile", map.getString("fileSource"));
        File renamed = new File(map.getString("filePath"));
        assertEquals("report", renamed.getName());
        assertEquals("report", map.getString("fileName"));
        assertEquals("from provider", Files.readString(renamed.toPath()));
    }

    @Test
    public void aFileSharedByAnotherAppIsCopied() throws Exception {
        host.run("RegisterShemes.render {}");
        host.run("share " + file("shared.txt", "shared"));
        // A file sent with ACTION_SEND in EXTRA_STREAM is handled like an opened one and labelled
        // DocFile.
        assertEquals("DocFile", replies.get(0).getString("fileSource"));
        assertEquals("shared", Files.readString(new File(replies.get(0).getString("filePath")).toPath()));
    }

    @Test
    public void anExtensionlessLocalFileSurvivesAndItsPathIsReported() throws Exception {
        File readme = file("README", "readme body");
        host.run("RegisterShemes.render {}");
        host.run("open " + readme);
        // A file with no extension is not copied: its own path is reported, and its content is
        // left unchanged.
        assertEquals(readme.getPath(), replies.get(0).getString("filePath"));
        assertEquals("readme body", Files.readString(readme.toPath()));
    }

    @Test
    public void mistakesAreReportedAsErrors() throws Exception {
        host.run("RegisterShemes.render {}");
        // An open line with no file gives an intent with no URI, answered with invalidURI.
        host.run("open");
        assertEquals("invalidURI", replies.get(0).getString("error"));

        // A zero-length file is reported as notAllowRead.
        host.run("open " + file("empty.txt", ""));
        assertEquals("notAllowRead", replies.get(1).getString("error"));

        File big = folder.newFile("big.bin");
        try (RandomAccessFile out = new RandomAccessFile(big, "rw")) {
            // 20 × 1024 × 1024 + 1 = 20,971,521 bytes, one byte over 20 MiB; the reply is copyFail
            // with the original path.
            out.setLength(20 * 1024 * 1024 + 1);
        }
        host.run("open " + big);
        assertEquals("copyFail", replies.get(2).getString("error"));
        assertEquals(big.getPath(), replies.get(2).getString("filePath"));

        // A file inside the app's private files directory is refused, and nothing is copied to
        // external storage.
        File secret = new File(host.activity.getFilesDir(), "secret.txt");
        Files.writeString(secret.toPath(), "private");
        host.run("open " + secret);
        assertEquals("notAllowRead", replies.get(3).getString("error"));
        assertFalse(new File(host.activity.getExternalFilesDir(null), "secret.txt").exists());
    }
}
