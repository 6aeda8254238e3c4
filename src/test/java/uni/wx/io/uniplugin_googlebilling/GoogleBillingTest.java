/*
 * Runs the GoogleBilling module's calls through the host and checks the code and message prefix of
 * each reply. init runs in setup, so reply 0 is always the failed connection, and each test's own
 * replies follow from index 1.
 */
package uni.wx.io.uniplugin_googlebilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import example.UniAppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** No Play Store is installed: the real billing library answers "billing unavailable", then "disconnected". */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest {
    private final UniAppHost host = new UniAppHost();
    private final List<JSONObject> replies = new ArrayList<>();

    @Before
    public void boot() throws Exception {
        // Billing results come back asynchronously, so calls wait up to 5 s for their callbacks.
        System.setProperty("wait", "5000");
        host.boot();
        host.out = (call, value) -> replies.add((JSONObject) JSON.toJSON(value));
        // Runs in setup so the connection failure is always reply 0.
        host.run("GoogleBilling.init");
    }

    /**
     * Asserts the reply at that index has the given code and a message starting with msgStart; the
     * JSON text is shown if the check fails.
     */
    private JSONObject reply(int index, int code, String msgStart) {
        JSONObject reply = replies.get(index);
        assertEquals(code, (int) reply.getInteger("code"));
        assertTrue(reply.toJSONString(), reply.getString("msg").startsWith(msgStart));
        return reply;
    }

    @Test
    public void initReportsTheFailedConnection() {
        // The message includes the billing library's response code 3, which is
        // BILLING_UNAVAILABLE.
        assertTrue(reply(0, -1, "连接到GooglePay失败").getString("msg").contains("code = 3"));
    }

    @Test
    public void isFeatureSupportedAnswersNotSupportedOrBadParams() throws Exception {
        host.run("GoogleBilling.isFeatureSupported {\"type\":0}");
        // A feature check with type 0 answers code 1, with the library's response code -1 in the
        // message.
        assertTrue(reply(1, 1, "验证是否支持不通过").getString("msg").contains("code = -1"));
        host.run("GoogleBilling.isFeatureSupported");
        // With no parameters the reply holds only code -1, with no message.
        assertEquals("{\"code\":-1}", replies.get(2).toJSONString());
    }

    @Test
    public void queryProductNeedsProductsAndAReadyClient() throws Exception {
        host.run("GoogleBilling.queryProduct {\"productList\":[\"coins_100\",\"vip\"],\"productType\":\"inapp\"}");
        // Without a connected client, a non-empty product list fails the same way as an empty one.
        reply(1, -1, "入参有误或者sdk未初始化成功");
        host.run("GoogleBilling.queryProduct {\"productList\":[],\"productType\":\"inapp\"}");
        reply(2, -1, "入参有误或者sdk未初始化成功");
    }

    @Test
    public void payNeedsAReadyClient() throws Exception {
        host.run("GoogleBilling.pay {\"productList\":[\"coins_100\"],\"productType\":\"inapp\"}");
        reply(1, -1, "入参有误或者sdk未初始化成功");
    }

    @Test
    public void purchaseQueriesReportTheFailure() throws Exception {
        host.run("GoogleBilling.queryPurchases {\"productType\":\"subs\"}");
        // The reply echoes the requested type under the key "queryPurchases productType".
        assertEquals("subs", reply(1, -1, "   查询失败").getString("queryPurchases productType"));
        host.run("GoogleBilling.queryPurchaseHistory {\"productType\":\"subs\"}");
        reply(2, -1, "   查询失败");
    }

    @Test
    public void consumeAndAcknowledgeReportTheFailure() throws Exception {
        host.run("GoogleBilling.consumePurchase {\"purchaseToken\":\"tok\"}");
        reply(1, -1, "   消耗失败");
        host.run("GoogleBilling.acknowledgePurchase {\"purchaseToken\":\"tok\"}");
        // Acknowledge reports failure with the same message prefix as consume.
        reply(2, -1, "   消耗失败");
    }
}
