/*
 * Checks PluginVersionInterceptor's handling of $lib_plugin_version across three inputs: one that
 * already has the key, a null one, and an empty one. The same interceptor instance answers all
 * three calls in order, each with the register flag set.
 */
package com.sensorsdata.uniapp.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class PluginVersionInterceptorTest {

    @Test
    public void addsThePluginVersionOnceAndLeavesAGivenOneAlone() throws Exception {
        UniPropertyManager.Interceptor interceptor = new PluginVersionInterceptor();
        JSONObject given = new JSONObject("{\"$lib_plugin_version\":[\"other:1\"]}");
        assertEquals("[\"other:1\"]", interceptor.proceed(given, true).get("$lib_plugin_version").toString());

        // A null input still yields an object, carrying a single-element array with this plugin's
        // version.
        JSONObject merged = interceptor.proceed(null, true);
        assertEquals("[\"app_uniapp:0.1.0\"]", merged.get("$lib_plugin_version").toString());

        // An empty but non-null object comes back without the key.
        assertFalse(interceptor.proceed(new JSONObject(), true).has("$lib_plugin_version"));
    }
}
