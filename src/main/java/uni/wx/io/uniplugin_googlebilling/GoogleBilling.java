/*
 * Wraps the Google Play Billing client for the JavaScript side of a uni-app page. init builds the
 * shared BillingClient and connects it, and each other method reads that field, so init has to
 * succeed first. Queries, consume and acknowledge each answer their own callback asynchronously
 * with a JSON object whose code is 0 on success and -1 on failure. pay is the exception: it stores
 * its callback in payCallback before launching the purchase flow, and the purchases listener built
 * in init later reports the purchase outcome through that stored callback. Error messages combine
 * a fixed text with the billing response code and debug message, and they are also logged.
 */
package uni.wx.io.uniplugin_googlebilling;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.android.billingclient.api.QueryPurchasesParams;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.List;

public class GoogleBilling extends UniModule {

    /**
     * Log tag for every error and status line written by this module.
     */
    private String TAG = "GoogleBilling";

    /**
     * Stays null until init runs. Every method except queryProduct dereferences it without a null
     * check.
     */
    private BillingClient billingClient;

    /**
     * Shared between pay, which sets it, and the purchases listener in init, which reports through
     * it. It is cleared only when a launch fails, so later purchase updates go to the most recent
     * pay callback.
     */
    private UniJSCallback payCallback;

    @UniJSMethod(uiThread = true)
    public void init(UniJSCallback callback) {
        // Pending purchases are enabled for one-time products. The Play Billing builder requires
        // pending purchase support before it will build a client.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder().enableOneTimeProducts().build();
        // The client is built on the application context, so it is not tied to the page's
        // activity. Only launchBillingFlow in pay uses the activity.
        billingClient = BillingClient.newBuilder(mUniSDKInstance.getContext().getApplicationContext())
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        JSONObject retData = new JSONObject();
                        String msg = billingResult.getDebugMessage();
                        int code = billingResult.getResponseCode();
                        // OK with a null purchase list does not count as success. It falls through
                        // to the generic failure branch.
                        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
                            retData.put("code", 0);
                            retData.put("purchases", purchases);
                        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                            retData.put("code", -1);
                            retData.put("msg", "用户取消支付");
                        } else {
                            String errMsg = "支付失败" + "    code = " + code + "    msg = " + msg;
                            retData.put("code", -1);
                            retData.put("msg", errMsg);
                            Log.e(TAG, errMsg);
                        }
                        // Updates that arrive before any pay call has stored a callback are
                        // dropped here, apart from the error log.
                        if (payCallback != null) {
                            payCallback.invoke(retData);
                        }
                    }
                }).build();


        // 开启连接
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                JSONObject retData = new JSONObject();
                int code = billingResult.getResponseCode();
                if (code != BillingClient.BillingResponseCode.OK) {
                    String msg = "连接到GooglePay失败" + "    code = " + code + "    msg = " + billingResult.getDebugMessage();
                    Log.e(TAG, msg);
                    retData.put("code", -1);
                    retData.put("msg", msg);
                    if (callback != null) {
                        callback.invoke(retData);
                    }
                } else {
                    Log.e(TAG, "连接到GooglePay成功");
                    retData.put("code", 0);
                    if (callback != null) {
                        callback.invoke(retData);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "连接到GooglePay失败，请重试");
                if (callback != null) {
                    JSONObject retData = new JSONObject();
                    retData.put("code", -1);
                    retData.put("msg", "连接到GooglePay失败，请重试");
                    callback.invoke(retData);
                }
            }
        });
    }

    /**
     * Checks one billing feature chosen by the integer type in params. The result is code 0 when
     * supported and code 1 with a message when not. A null params gives -1 without a message.
     */
    @UniJSMethod(uiThread = true)
    public void isFeatureSupported(JSONObject params, UniJSCallback callback) {
        JSONObject retData = new JSONObject();
        if (params == null) {
            retData.put("code", -1);
            if (callback != null) {
                callback.invoke(retData);
            }
            return;
        }

        // Index 0 selects subscriptions, 1 selects subscription updates and 2 selects product
        // details. For example, type 2 checks product details support.
        String[] featureTypes = {BillingClient.FeatureType.SUBSCRIPTIONS, BillingClient.FeatureType.SUBSCRIPTIONS_UPDATE, BillingClient.FeatureType.PRODUCT_DETAILS};
        // type indexes featureTypes directly, so only 0 to 2 are valid. A missing type fails when it
        // is unboxed.
        String featureType = featureTypes[params.getInteger("type")];
        BillingResult billingResult = billingClient.isFeatureSupported(featureType);
        // A code of 1 rather than -1 lets the caller tell an unsupported feature apart from a
        // missing params object.
        int code = billingResult.getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK) {
            String msg = billingResult.getDebugMessage();
            retData.put("code", 1);
            retData.put("msg", "验证是否支持不通过" + "  code = " + code + "    msg = " + msg);
            if (callback != null) {
                callback.invoke(retData);
            }
            return;
        }

        retData.put("code", 0);
        if (callback != null) {
            callback.invoke(retData);
        }
    }

    /**
     * Looks up product details for every id in productList, all with the single productType. The
     * result is code 0 with a list, or -1 with a message.
     */
    @UniJSMethod(uiThread = true)
    public void queryProduct(JSONObject params, UniJSCallback callback) {
        // fastjson converts the productList array into String[]. A missing key yields null, which
        // the guard below rejects.
        String[] productList = params.getObject("productList", String[].class);
        String productType = params.getString("productType");
        // This result object is filled later inside the async listener, so it is created before
        // the branch and captured by it.
        JSONObject retData = new JSONObject();
        // Rejects an empty or missing id list and a client that is absent or not yet connected,
        // and returns before any query is built.
        if (productList == null || productList.length == 0 || billingClient == null || !billingClient.isReady()) {
            retData.put("code", -1);
            retData.put("msg", "入参有误或者sdk未初始化成功");
            if (callback != null) {
                callback.invoke(retData);
            }
            return;
        }

        // Every id shares the same productType, so subscriptions and one-time products need
        // separate calls.
        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String s : productList) {
            list.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(s)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(list)
                        .build();

        // When the device lacks product details support, no query is made. The else branch then
        // reports success with an empty list, so an empty list can also mean the feature is
        // unsupported.
        if(billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).getResponseCode() == BillingClient.BillingResponseCode.OK) {
            billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                    new ProductDetailsResponseListener() {
                        public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                            int code = billingResult.getResponseCode();
                            String msg = billingResult.getDebugMessage();
                            if (code != BillingClient.BillingResponseCode.OK) {
                                String errMsg = "查询失败" + "  code = " + code + "    msg = " + msg;
                                retData.put("code", -1);
                                retData.put("msg", errMsg);
                                if (callback != null) {
                                    callback.invoke(retData);
                                }
                                Log.e(TAG, errMsg);
                                return;
                            }
                            // The list returned by the client goes back to JavaScript under the
                            // key list.
                            List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();
                            retData.put("code", 0);
                            retData.put("list", productDetailsList);

                            if (callback != null) {
                                callback.invoke(retData);
                            }
                        }
                    });
        }
        else {
            retData.put("code", 0);
            retData.put("list", new ArrayList<>());
            if (callback != null) {
                callback.invoke(retData);
            }
        }
    }

    /**
     * Buys the products in productList. It queries their details again, builds one billing flow
     * containing all of them and launches it on the page's activity. The final purchase outcome
     * reaches the caller through payCallback, not through this call's listener.
     */
    @UniJSMethod(uiThread = true)
    public void pay(JSONObject params, UniJSCallback callback) {
        String[] productList = params.getObject("productList", String[].class);
        String productType = params.getString("productType");
        String offerToken = params.getString("offerToken");
        Boolean offerPersonalized = params.getBoolean("setIsOfferPersonalized");
        // setIsOfferPersonalized defaults to false when the key is absent.
        Boolean isOfferPersonalized = offerPersonalized != null ? offerPersonalized : false;

        JSONObject retData = new JSONObject();
        // Unlike queryProduct, this guard reads billingClient directly, so init must already have
        // created it.
        if (productList == null || productList.length == 0 || !billingClient.isReady()) {
            retData.put("code", -1);
            retData.put("msg", "入参有误或者sdk未初始化成功");
            if (callback != null) {
                callback.invoke(retData);
            }
            return;
        }

        List<QueryProductDetailsParams.Product> list = new ArrayList<>();
        for (String s : productList) {
            list.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(s)
                            .setProductType(productType)
                            .build()
            );
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(list)
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult productDetailsResult) {
                        int code = billingResult.getResponseCode();
                        String msg = billingResult.getDebugMessage();
                        if (code != BillingClient.BillingResponseCode.OK) {
                            String errMsg = "查询失败" + "  code = " + code + "    msg = " + msg;
                            retData.put("code", -1);
                            retData.put("msg", errMsg);
                            if (callback != null) {
                                callback.invoke(retData);
                            }
                            Log.e(TAG, errMsg);
                            return;
                        }
                        List<ProductDetails> productDetailsList = productDetailsResult.getProductDetailsList();

                        // Each returned product becomes one entry of the flow. If the query
                        // returns several products, they are bought together in a single flow.
                        List<BillingFlowParams.ProductDetailsParams> pdpList = new ArrayList<>();
                        for (ProductDetails pd : productDetailsList) {
                            BillingFlowParams.ProductDetailsParams.Builder builder = BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(pd);
                            // The offer token is attached only for subscriptions and only when one
                            // was passed. One-time products never receive it.
                            if (BillingClient.ProductType.SUBS.equals(productType) && offerToken != null) {
                                builder.setOfferToken(offerToken);
                            }
                            pdpList.add(builder.build());
                        }

                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setProductDetailsParamsList(pdpList)
                                .setIsOfferPersonalized(isOfferPersonalized)
                                .build();

                        // The callback is stored before launching, because the purchases listener
                        // may report the result as soon as the flow ends. A null callback keeps
                        // the previously stored one.
                        if (callback != null) {
                            payCallback = callback;
                        }
                        // The page context must be an Activity. The launch result says only
                        // whether the flow opened, not whether the purchase succeeded.
                        BillingResult launchResult = billingClient.launchBillingFlow((Activity) mUniSDKInstance.getContext(), billingFlowParams);
                        int responseCode = launchResult.getResponseCode();
                        String debugMessage = launchResult.getDebugMessage();
                        // A failed launch is reported immediately to the caller as -1.
                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                            String errMsg = "   购买失败" + "  code = " + responseCode + "    msg = " + debugMessage;
                            retData.put("code", -1);
                            retData.put("msg", errMsg);
                            if (callback != null) {
                                callback.invoke(retData);
                            }
                            Log.e(TAG, errMsg);
                            // Clearing payCallback keeps later purchase updates from reaching this
                            // caller's already-used callback.
                            payCallback = null;
                        }
                    }
                });
    }

    /**
     * Uses queryPurchasesAsync, the same call as queryPurchases, so it returns the purchases the
     * client reports for productType rather than a separate history. Its error result lacks the
     * productType key that queryPurchases adds.
     */
    @UniJSMethod(uiThread = true)
    public void queryPurchaseHistory(JSONObject params, UniJSCallback callback) {
        String productType = params.getString("productType");

        QueryPurchasesParams queryPurchaseHistoryParams =
                QueryPurchasesParams.newBuilder()
                        .setProductType(productType)
                        .build();

        // Success returns code 0 with the purchase list under list. Failure returns -1 with the
        // response code and debug message.
        billingClient.queryPurchasesAsync(queryPurchaseHistoryParams, (billingResult, list) -> {
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    JSONObject retData = new JSONObject();
                    if (responseCode != BillingClient.BillingResponseCode.OK) {
                        String errMsg = "   查询失败" + "  code = " + responseCode + "    msg = " + debugMessage;
                        retData.put("code", -1);
                        retData.put("msg", errMsg);
                        if (callback != null) {
                            callback.invoke(retData);
                        }
                        Log.e(TAG, errMsg);
                        return;
                    }

                    retData.put("code", 0);
                    retData.put("list", list);
                    if (callback != null) {
                        callback.invoke(retData);
                    }
                }
        );
    }

    @UniJSMethod(uiThread = true)
    public void queryPurchases(JSONObject params, UniJSCallback callback) {
        // A null productType is passed straight to the params builder without any check.
        String productType = params.getString("productType");
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(productType).build();
        billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, list) -> {
            int code = billingResult.getResponseCode();
            String msg = billingResult.getDebugMessage();
            JSONObject data = new JSONObject();
            if (code != BillingClient.BillingResponseCode.OK) {
                String errMsg = "   查询失败" + "  code = " + code + "    msg = " + msg;
                // Only this failure path echoes the requested productType, under the key
                // "queryPurchases productType".
                data.put("queryPurchases productType", productType);
                data.put("code", -1);
                data.put("msg", errMsg);
                if (callback != null) {
                    callback.invoke(data);
                }
                Log.e(TAG, errMsg);
                return;
            }
            data.put("code", 0);
            data.put("list", list);
            if (callback != null) {
                callback.invoke(data);
            }
        });
    }

    /**
     * Consumes the purchase identified by purchaseToken so a one-time product can be bought again.
     * The result carries no data beyond code 0, or -1 with a message.
     */
    @UniJSMethod(uiThread = true)
    public void consumePurchase(JSONObject params, UniJSCallback callback) {
        String purchaseToken = params.getString("purchaseToken");

        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        // The second listener argument, the consumed token, is not passed back to JavaScript.
        billingClient.consumeAsync(consumeParams, (billingResult, s) -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            JSONObject retData = new JSONObject();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                String errMsg = "   消耗失败" + "  code = " + responseCode + "    msg = " + debugMessage;
                retData.put("code", -1);
                retData.put("msg", errMsg);
                if (callback != null) {
                    callback.invoke(retData);
                }
                Log.e(TAG, errMsg);
                return;
            }

            retData.put("code", 0);
            if (callback != null) {
                callback.invoke(retData);
            }
        });

    }

    /**
     * Acknowledges the purchase identified by purchaseToken without consuming it. It reports code
     * 0, or -1 with the response code and debug message.
     */
    @UniJSMethod(uiThread = true)
    public void acknowledgePurchase(JSONObject params, UniJSCallback callback) {
        String purchaseToken = params.getString("purchaseToken");

        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> {
            int responseCode = billingResult.getResponseCode();
            String debugMessage = billingResult.getDebugMessage();
            JSONObject retData = new JSONObject();
            if (responseCode != BillingClient.BillingResponseCode.OK) {
                String errMsg = "   消耗失败" + "  code = " + responseCode + "    msg = " + debugMessage;
                retData.put("code", -1);
                retData.put("msg", errMsg);
                if (callback != null) {
                    callback.invoke(retData);
                }
                Log.e(TAG, errMsg);
                return;
            }

            retData.put("code", 0);
            if (callback != null) {
                callback.invoke(retData);
            }
        });

    }
}
