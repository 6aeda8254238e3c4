/*
 * Exposes Twitter login to the JavaScript side of a uni-app page. twitterLogin configures the
 * Twitter SDK from the key and secret in its argument, then starts authorization through a
 * TwitterAuthClient that is created once and reused. The authorization result comes back to the
 * page as an activity result, which onActivityResult passes to that same client. The client's
 * callback then reports the token pair, or a null on failure, to JavaScript.
 */
package uni.plugin.twitter_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class TwitterLoginModule extends UniModule {

    /**
     * Created on the first loginTwitter call and reused afterwards. onActivityResult forwards to
     * this same instance, so it has to exist before an auth result arrives.
     */
    private TwitterAuthClient mTwitterAuthClient;

    /**
     * Reads twitterKey and twitterSecret from the argument and initializes the SDK with debug
     * logging on. twitterLogin calls it on every login, so each login reconfigures the SDK with
     * the keys passed that time.
     */
    public void init(JSONObject jsonObject) {
        System.out.println("init");
        Context context = mUniSDKInstance.getContext().getApplicationContext();
        TwitterConfig config = new TwitterConfig.Builder(context)
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(jsonObject.getString("twitterKey"), jsonObject.getString("twitterSecret")))
                .debug(true)
                .build();
        Twitter.initialize(config);
        System.out.println("initSuccess");
    }

    /**
     * Starts authorization on the given activity. The outcome reaches loginCallback
     * asynchronously, once onActivityResult has handed the returning intent to the client.
     */
    public void loginTwitter(Activity activity, LoginCallback loginCallback) {
        if (mTwitterAuthClient == null) {
            mTwitterAuthClient = new TwitterAuthClient();
        }
        System.out.println("loginTwitter");
        mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                System.out.println("loginTwitter success:" + result);
                // The session's auth token holds the OAuth token and secret that the caller
                // receives.
                TwitterAuthToken authToken = result.data.getAuthToken();
                String token = authToken.token;
                String secret = authToken.secret;
                // The arguments go secret first, then token, to match LoginCallback.onSuccess.
                loginCallback.onSuccess(secret, token);
            }

            @Override
            public void failure(TwitterException e) {
                System.out.println("loginTwitter failure:" + e);
                loginCallback.onFailure(e);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("onActivityResult:" + requestCode + "," + resultCode + "," + data);

        // Only results that carry the SDK's default auth request code are forwarded, so results
        // for other activities launched from the page are ignored here.
        if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Bridges the SDK callback in loginTwitter to the JavaScript callback in twitterLogin.
     * onSuccess receives the secret before the token.
     */
    public interface LoginCallback {
        void onSuccess(String secret, String token);

        void onFailure(Exception e);
    }

    /**
     * Runs off the UI thread. The page context must be an Activity, because it is cast for
     * authorization. init runs first so the SDK is configured before the auth client is built.
     */
    @UniJSMethod(uiThread = false)
    public void twitterLogin(JSONObject jsonObject, UniJSCallback callback) {
        init(jsonObject);
        loginTwitter((Activity) mUniSDKInstance.getContext(), new LoginCallback() {
            @Override
            public void onSuccess(String secret, String token) {
                JSONObject object = new JSONObject();
                // Success sends an object with token and secret keys, for example {token: "t1",
                // secret: "s1"}.
                object.put("token", token);
                object.put("secret", secret);
                System.out.println("twitterLogin success:" + object);

                callback.invoke(object);
            }

            @Override
            public void onFailure(Exception e) {
                System.out.println("twitterLogin onFailure:" + e);
                // Every failure reaches JavaScript as a null result, so the exception's details
                // appear only in the line printed above.
                callback.invoke(null);
            }
        });
    }
}
