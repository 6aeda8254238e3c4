/*
 * Declares the Interceptor contract: proceed takes an event's JSON and a register flag and returns
 * the JSON to send.
 */
package com.sensorsdata.uniapp.property;

import org.json.JSONObject;

/**
 * <p>
 *     通用属性管理：拦截器可在属性发送前修改它。
 * </p>
 */
public class UniPropertyManager {

    public interface Interceptor {
        JSONObject proceed(JSONObject trackJSON, boolean register);
    }
}
