/*
 * Adds a one-element $lib_plugin_version array to the tracked properties passed through the
 * interceptor, on the first call whose input lacks that key. A static flag then makes every later
 * call return its input unchanged. A null input is replaced by a new, empty object.
 */
package com.sensorsdata.uniapp.property;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 *     保存插件版本到通用属性中。
 * </p>
 */
public class PluginVersionInterceptor implements UniPropertyManager.Interceptor {

    private static boolean isMergePluginVersion; //是否合并过通用属性

    @Override
    public JSONObject proceed(JSONObject trackJSON, boolean register) {
        if (!isMergePluginVersion) {
            JSONObject propertiesJSON = trackJSON == null ? new JSONObject() : trackJSON;
            // An existing entry is kept and the flag stays unset, so a later call without the key
            // still gets the array.
            if (propertiesJSON.has("$lib_plugin_version")) {
                return propertiesJSON;
            }
            try {
                JSONArray pluginVersionJSON = new JSONArray();
                pluginVersionJSON.put("app_uniapp:0.1.0");
                propertiesJSON.put("$lib_plugin_version", pluginVersionJSON);
            } catch (Exception ignored) {
            }
            isMergePluginVersion = true;
            return propertiesJSON;
        } else {
            return trackJSON;
        }

    }
}
