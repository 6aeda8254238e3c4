/*
 * Exposes Sentry error reporting to uni-app JavaScript as a module whose methods run off the UI
 * thread. init builds the Sentry Android SDK options from a JSON config and starts the SDK.
 * setUser, setTag, captureException and testCrash then use the static Sentry API, so they report
 * through whatever init configured.
 */
package uni.plugin.sentry_track;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;
import io.sentry.Sentry;
import io.sentry.SentryLevel;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.protocol.User;

public class SentryTrackModule extends UniModule {
    /**
     * 初始化Sentry
     * @param config 配置
     */
    @UniJSMethod(uiThread = false)
    public void init(JSONObject config){
        // Gives the SDK the application context of the uni instance; every option is set inside
        // this lambda before the SDK starts.
        SentryAndroid.init(this.mUniSDKInstance.getContext().getApplicationContext(), options -> {
            options.setDsn(config.getString("dsn"));
            options.setRelease(config.getString("release"));
            options.setEnvironment(config.getString("environment"));
            // Request bodies are attached whatever their size.
            options.setMaxRequestBodySize(SentryOptions.RequestSize.ALWAYS);
            // A key that the config leaves out keeps the SDK's own default.
            options.enableAllAutoBreadcrumbs(orDefault(config.getBoolean("enableAllAutoBreadcrumbs"), options.isEnableActivityLifecycleBreadcrumbs()));
            options.setEnableTimeToFullDisplayTracing(orDefault(config.getBoolean("enableTimeToFullDisplayTracing"), options.isEnableTimeToFullDisplayTracing()));
            options.setEnableUserInteractionTracing(orDefault(config.getBoolean("enableUserInteractionTracing"), options.isEnableUserInteractionTracing()));
            options.setAttachScreenshot(orDefault(config.getBoolean("attachScreenshot"), options.isAttachScreenshot()));
            options.setAttachViewHierarchy(orDefault(config.getBoolean("attachViewHierarchy"), options.isAttachViewHierarchy()));
            options.setAnrEnabled(orDefault(config.getBoolean("anrEnabled"), options.isAnrEnabled()));
            // Unlike the flags around them, the three sample rates have no orDefault fallback, so
            // whatever getDouble returns for the key is set directly.
            options.setSampleRate(config.getDouble("sampleRate"));
            options.setProfilesSampleRate(config.getDouble("profilesSampleRate"));
            options.setTracesSampleRate(config.getDouble("tracesSampleRate"));
            // The SDK's long getters are boxed to Long for orDefault, which returns a non-null
            // value here because the fallback is never null.
            options.setAnrTimeoutIntervalMillis(orDefault(config.getLong("anrTimeoutIntervalMillis"), options.getAnrTimeoutIntervalMillis()));
            options.setSessionTrackingIntervalMillis(orDefault(config.getLong("sessionTrackingIntervalMillis"), options.getSessionTrackingIntervalMillis()));
            options.setEnableAutoSessionTracking(orDefault(config.getBoolean("autoSessionTracking"), options.isEnableAutoSessionTracking()));

            options.setDebug(orDefault(config.getBoolean("debug"), options.isDebug()));

            // Decides for each event whether a screenshot is attached. For example, an event that
            // has not crashed, with the flag false and level ERROR, reaches the level check and
            // gets no screenshot.
            options.setBeforeScreenshotCaptureCallback((event, hint, debug) -> {
                System.out.println("event:" + event);
                if (event.isCrashed()) {
                    // 崩溃事件总是附加截图
                    return true;
                } else if (debug) {
                    // 标志为真时不附加截图
                    return false;
                } else {
                    if (event.getLevel() == SentryLevel.FATAL) {
                        // 仅FATAL级别的事件附加截图
                        return true;
                    }
                    return false;
                }
            });

        });
        System.out.println("initSentry:" + config);
    }

    /**
     * Returns value unless it is null. For example, orDefault(null, true) gives true, while an
     * explicit orDefault(false, true) gives false, so a key set to false still overrides the SDK
     * default.
     */
    private static <T> T orDefault(T value, T sdkDefault) {
        return value != null ? value : sdkDefault;
    }

    /**
     * 设置用户信息
     * @param userId 用户ID
     */
    @UniJSMethod(uiThread = false)
    public void setUser(String userId) {
        // Replaces the whole user with one that carries only this id, so calling it again swaps
        // the user rather than merging.
        User sentryUser = new User();
        sentryUser.setId(userId);
        Sentry.setUser(sentryUser);
        System.out.println("setUser");
    }

    /**
     * 设置tag
     * @param tag {name 标记的名字，例如phone；value 标记的值}
     */
    @UniJSMethod(uiThread = false)
    public void setTag(JSONObject tag) {
        // Tags are keyed by name, so setting the same name again overwrites its value.
        Sentry.setTag(tag.getString("name"), tag.getString("value"));
        System.out.println("setTag");
    }

    /**
     * 捕获异常
     * @param ex 异常对象
     */
    @UniJSMethod(uiThread = false)
    public void captureException(Throwable ex){
        Sentry.captureException(ex);
        System.out.println("captureException");
    }

    @UniJSMethod(uiThread = false)
    public void testCrash() {
        try {
            // The exception is thrown and caught right here, so the app keeps running and Sentry
            // receives it as a captured exception.
            throw new RuntimeException("This is a simulated crash");
        } catch (Exception e) {
            // Capture the exception with Sentry
            System.out.println("testCrash");
            Sentry.captureException(e);
        }
    }
}
