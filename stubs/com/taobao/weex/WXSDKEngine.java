// Stand-in for the uni-app runtime (no registry serves it): records each module's name and class for the host.
package com.taobao.weex;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.LinkedHashMap;
import java.util.Map;

public class WXSDKEngine {
    private static final Map<String, Class<? extends UniModule>> modules = new LinkedHashMap<>();

    public static boolean registerModule(String name, Class<? extends UniModule> moduleClass) throws WXException {
        if (name == null || moduleClass == null) {
            throw new WXException("Invalid module: " + name);
        }
        modules.put(name, moduleClass);
        return true;
    }

    /** The class registered under name, or null. */
    public static Class<? extends UniModule> getModule(String name) {
        return modules.get(name);
    }
}
