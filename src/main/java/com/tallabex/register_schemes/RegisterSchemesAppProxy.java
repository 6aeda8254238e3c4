/*
 * Application hook that registers the module with the Weex engine at app start under the name
 * RegisterShemes, the exact spelling scripts must use.
 */
package com.tallabex.register_schemes;

import android.app.Application;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

import io.dcloud.weex.AppHookProxy;

public class RegisterSchemesAppProxy implements AppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            WXSDKEngine.registerModule("RegisterShemes", RegisterSchemeModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }
}
