package uni.wx.io.uniplugin_adjust;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Thin bridge from JavaScript calls to the Adjust SDK.
 */
public class AdjustModule extends UniModule {

    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        AdjustConfig config = new AdjustConfig(mUniSDKInstance.getContext(),
                options.getString("appToken"),
                options.getString("env"));

        config.setLogLevel(LogLevel.VERBOSE);

        Adjust.initSdk(config);
        // The page is in front when JavaScript initialises the SDK: resume its session so it starts sending.
        Adjust.onResume();

        // This is reported as soon as initSdk returns.
        callback.invoke("init sdk done");
    }

    @UniJSMethod(uiThread = false)
    public void getId(UniJSCallback callback) {
        Adjust.getAdid(new OnAdidReadListener() {
            @Override
            public void onAdidRead(String adid) {
                callback.invoke(adid);
            }
        });
    }

    @UniJSMethod(uiThread = false)
    public void trackEvent(JSONObject options, UniJSCallback callback) {
        String eventToken = options.getString("eventToken");

        // An event may carry no revenue: fastjson returns null for a missing revenue object or amount.
        JSONObject objRevenue = options.getJSONObject("revenue");
        if (objRevenue == null) {
            objRevenue = new JSONObject();
        }
        Double revenue = objRevenue.getDouble("revenue");
        String currency = objRevenue.getString("currency");
        String orderId = objRevenue.getString("orderId");
        String transactionId = objRevenue.getString("transactionId");

        AdjustEvent event = new AdjustEvent(eventToken);
        if (revenue != null) {
            event.setRevenue(revenue, currency);
        }
        // orderId becomes the deduplication id, so events that repeat an orderId are meant to be
        // counted once.
        event.setDeduplicationId(orderId);
        event.setCallbackId(transactionId);

        Adjust.trackEvent(event);
        // The pieces are joined without separators. For example, token "ab12", currency "USD" and
        // revenue 9.99 give "track doneab12USD9.99"; an event without revenue gives "track doneab12".
        callback.invoke("track done" + eventToken + (revenue == null ? "" : currency + revenue));
    }
}
