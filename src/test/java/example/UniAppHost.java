/*
 * Simulates a uni-app host under Robolectric so plugin modules can be driven by text commands from
 * a file or directly from tests. boot must run first: it sets up the launcher activity, optionally
 * points Adjust at a local HTTPS server, runs each plugin's hooks class, and registers the
 * declared modules with WXSDKEngine. run(line) expands ${...} settings, sends the line to
 * open/share, signin, start, or a module method call, then drains the main looper. Module
 * instances are created on first call and kept in modules, and HostActivity forwards activity
 * results to every one of them. Callback values go to out, which tests replace to collect replies.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustTestOptions;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.tallabex.register_schemes.RegisterActivity;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;
import io.dcloud.weex.AppHookProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import standin.AdjustServer;

/**
 * The example uni-app host: boots the app, reads the plugin declarations, registers the modules, runs the hook
 * classes, then runs the calls file named by the setting "calls", one line each:
 * <pre>
 * Module.method [json]            a JavaScript call; each callback value is printed as "Module.method -> value"
 * open [file or content-uri] [file]  Android opens the file (a content URI is served from the second file) with the app
 * share [file or content-uri] [file] another app shares the file with the app
 * signin token secret | signin cancel   the user finishes the sign-in screen
 * start ActivityClass             Android starts that screen
 * </pre>
 * ${name} in a line is replaced by the setting of that name; ${app.dataDir} is the app's private storage.
 * Settings: adjust.url and adjust.keystore point the Adjust SDK at its stand-in and trust its certificate;
 * wait is how long (ms) a call's callbacks are waited for.
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    /** The app's launcher screen, which shows the pages; it forwards its results to the modules, as uni-app does. */
    public static class HostActivity extends Activity {
        /**
         * Set by boot right after the activity is built; onActivityResult reads it.
         */
        UniAppHost host;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Every module created so far sees every result, so each module has to check the
            // request code for itself.
            for (UniModule module : host.modules.values()) {
                module.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Keyed by the name the module was called under; filled lazily by call, so a module keeps its
     * state across calls within one host.
     */
    final Map<String, UniModule> modules = new HashMap<>();
    Application app;
    public HostActivity activity;
    /** The last RegisterActivity that Android opened a file with. */
    public RegisterActivity opened;
    /**
     * By default prints each callback value as JSON; tests assign their own consumer after boot.
     */
    public BiConsumer<String, Object> out = (call, value) -> System.out.println(call + " -> " + JSON.toJSONString(value));

    @Test
    public void run() throws Exception {
        boot();
        // The calls file comes from the "calls" system property, falling back to the bundled
        // sample.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "src/test/resources/example/sample.calls")))) {
            // Blank lines and lines starting with # are skipped; every other line is echoed with
            // "> " before it runs.
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run(line);
            }
        }
    }

    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Robolectric denies permissions unless they are granted, and network SDKs check INTERNET.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ComponentName launcher = new ComponentName(app, HostActivity.class);
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        // Registers HostActivity with a MAIN/LAUNCHER filter, so an intent a plugin builds to
        // launch the app resolves to this screen.
        packageManager.addActivityIfNotPresent(launcher);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(launcher, main);
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.host = this;
        // Exposes the data directory as the setting ${app.dataDir} for calls lines.
        System.setProperty("app.dataDir", app.getApplicationInfo().dataDir);

        // Adjust is redirected only when adjust.url is set, and adjust.keystore must then also be
        // set.
        String adjustUrl = System.getProperty("adjust.url");
        if (adjustUrl != null) {
            trust(new File(System.getProperty("adjust.keystore")));
            AdjustTestOptions options = new AdjustTestOptions();
            options.baseUrl = options.gdprUrl = options.subscriptionUrl = options.purchaseVerificationUrl = adjustUrl;
            options.teardown = true;
            options.context = app;
            Adjust.setTestOptions(options);
        }

        // Reads the same plugin declarations file from the app's assets.
        try (InputStream in = app.getAssets().open("dcloud_uniplugins.json")) {
            JSONObject declarations = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Object item : declarations.getJSONArray("nativePlugins")) {
                JSONObject plugin = (JSONObject) item;
                String hooksClass = plugin.getString("hooksClass");
                // A plugin's hooks class has onCreate(app) run before that plugin's modules are
                // registered.
                if (hooksClass != null) {
                    ((AppHookProxy) Class.forName(hooksClass).getDeclaredConstructor().newInstance()).onCreate(app);
                }
                for (Object entry : plugin.getJSONArray("plugins")) {
                    JSONObject module = (JSONObject) entry;
                    // Only entries whose type is "module" are registered; other entry types are
                    // skipped.
                    if ("module".equals(module.getString("type"))) {
                        WXSDKEngine.registerModule(module.getString("name"), Class.forName(module.getString("class")).asSubclass(UniModule.class));
                    }
                }
            }
        }
    }

    /** Trusts the stand-in's certificate for HTTPS. */
    private static void trust(File keystore) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(AdjustServer.loadKeystore(keystore));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        // This replaces the default socket factory for every HttpsURLConnection in the JVM, not
        // only Adjust's.
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    public void run(String line) throws Exception {
        Matcher setting = Pattern.compile("\\$\\{([^}]+)}").matcher(line);
        StringBuilder expanded = new StringBuilder();
        while (setting.find()) {
            setting.appendReplacement(expanded, Matcher.quoteReplacement(System.getProperty(setting.group(1), "")));
        }
        setting.appendTail(expanded);
        // The limit of 2 splits off the first word only, so a JSON argument keeps its inner
        // spaces.
        String[] words = expanded.toString().trim().split("\\s+", 2);
        // rest is null when the line is a single word, such as "GoogleBilling.init" or a bare
        // "open".
        String rest = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "open":
            case "share":
                open(words[0], rest == null ? new String[0] : rest.split("\\s+"));
                break;
            case "signin":
                signIn(rest.split("\\s+"));
                break;
            case "start":
                // Builds and fully sets up the named activity class, as Android would when
                // starting it.
                Robolectric.buildActivity(Class.forName(rest).asSubclass(Activity.class)).setup();
                break;
            default:
                call(words[0], rest);
        }
        // Runs whatever the command posted to the main thread before the next line.
        pump(0);
    }

    /** A JavaScript call: the json goes to the method's first parameter that is not a callback. */
    public void call(String name, String json) throws Exception {
        // The text before the first dot names the module and the text after it names the method.
        String[] parts = name.split("\\.");
        Class<? extends UniModule> moduleClass = WXSDKEngine.getModule(parts[0]);
        if (moduleClass == null) {
            throw new IllegalArgumentException("No module registered as " + parts[0]);
        }
        // The first call creates the instance and attaches a UniSDKInstance wrapping the host
        // activity; later calls reuse it.
        UniModule module = modules.get(parts[0]);
        if (module == null) {
            module = moduleClass.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = new UniSDKInstance(activity);
            modules.put(parts[0], module);
        }
        Method method = null;
        // Public methods, inherited ones included, are searched; if several carry the name and
        // @UniJSMethod, the last one returned wins.
        for (Method candidate : moduleClass.getMethods()) {
            if (candidate.getName().equals(parts[1]) && candidate.isAnnotationPresent(UniJSMethod.class)) {
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException(name + " is not a @UniJSMethod");
        }
        AtomicInteger waiting = new AtomicInteger();
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        boolean jsonUsed = false;
        // Every UniJSCallback parameter gets a recording callback, and only the first other
        // parameter gets the JSON, parsed into that parameter's type. Remaining parameters, or all
        // of them when json is null, stay null. For example, setUser "u-7" parses the JSON string
        // into a String argument.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == UniJSCallback.class) {
                waiting.incrementAndGet();
                // Output is synchronized on the host because SDKs may call back from their own
                // threads; each invocation also lowers the pending count.
                args[i] = (UniJSCallback) value -> {
                    synchronized (this) {
                        out.accept(name, value);
                    }
                    waiting.decrementAndGet();
                };
            } else if (!jsonUsed && json != null) {
                args[i] = JSON.parseObject(json, types[i]);
                jsonUsed = true;
            }
        }
        method.invoke(module, args);
        // Waits up to the "wait" setting in milliseconds (3000 by default).
        long deadline = System.currentTimeMillis() + Long.getLong("wait", 3000);
        // Pumps the main looper every 20 ms until the count reaches zero or time runs out; a
        // timeout returns quietly, with no error.
        while (waiting.get() > 0 && System.currentTimeMillis() < deadline) {
            pump(20);
        }
    }

    private void open(String how, String[] args) throws Exception {
        // share sends ACTION_SEND with the URI in EXTRA_STREAM, and open sends ACTION_VIEW with
        // the URI as data.
        Intent intent = new Intent("share".equals(how) ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
        // With no arguments the intent carries no URI at all.
        if (args.length > 0) {
            Uri uri = Uri.parse(args[0]);
            // A content URI must be followed by a file path; every read of the URI opens a fresh
            // stream on that file.
            if ("content".equals(uri.getScheme())) {
                File served = new File(args[1]);
                shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
                    try {
                        return new FileInputStream(served);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
            } else {
                uri = Uri.fromFile(new File(args[0]).getAbsoluteFile());
            }
            if ("share".equals(how)) {
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.setData(uri);
            }
        }
        // Remembered in opened so tests can inspect what it started and whether it is finishing.
        opened = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
        // peek leaves the started intent queued, so tests can still take it with
        // getNextStartedActivity.
        Intent next = shadowOf(opened).peekNextStartedActivity();
        System.out.println("open -> started " + (next == null ? "nothing" : next.getComponent().getClassName())
                + ", RegisterActivity finishing: " + opened.isFinishing());
    }

    private void signIn(String[] args) {
        ShadowActivity.IntentForResult screen;
        // Discards any other screens the activity started for a result until it finds the sign-in
        // action; it throws if none is queued.
        do {
            screen = shadowOf(activity).getNextStartedActivityForResult();
            if (screen == null) {
                throw new IllegalStateException("No sign-in screen is waiting");
            }
        } while (!TwitterAuthClient.ACTION_SIGN_IN.equals(screen.intent.getAction()));
        // Cancel returns RESULT_CANCELED with no data; otherwise the first two words become the
        // token and secret extras with RESULT_OK.
        if ("cancel".equals(args[0])) {
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        } else {
            Intent result = new Intent()
                    .putExtra(TwitterAuthClient.EXTRA_TOKEN, args[0])
                    .putExtra(TwitterAuthClient.EXTRA_TOKEN_SECRET, args[1]);
            shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_OK, result);
        }
    }

    /** Runs what is posted to the main thread, then sleeps a little. */
    public static void pump(long sleepMillis) throws InterruptedException {
        // idle runs every task due on the main looper; the sleep gives background threads time to
        // post their results.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(sleepMillis);
    }
}
