/*
 * Module with two script-callable methods. render returns the stored file result if it has a
 * filePath, otherwise it registers a callback that fires when the activity next publishes a
 * result. removeObj clears the stored map and reports success or a failure message to the
 * callback.
 */
package com.tallabex.register_schemes;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class RegisterSchemeModule extends UniModule {
    @UniJSMethod(uiThread = true)
    public void render(JSONObject options, UniJSCallback uniJSCallback) {
        if (uniJSCallback == null) {
            System.out.println("回调函数为空");
            return;
        }
        Map<String, String> fileMap = FileUtils.getFileMap();
        // Error-only maps lack filePath, so render waits for a later result instead of returning
        // them.
        if (fileMap != null && fileMap.containsKey("filePath")) {
            System.out.println("已读取到打开文件 1：" + fileMap);
            uniJSCallback.invoke(fileMap);
        } else {
            System.out.println("设置回调函数");
            // FileUtils holds a single callback, so each such call replaces the previous one and
            // only the latest script callback is invoked.
            FileUtils.setCallback(new FileUtils.Callback() {
                @Override
                public void openURLCallback(Map<String, String> value) {
                    System.out.println("已读取到打开文件 2：" + value);
                    uniJSCallback.invoke(value);
                }
            });
        }
    }

    @UniJSMethod(uiThread = true)
    public void removeObj(JSONObject options, UniJSCallback uniJSCallback) {
        try {
            Map<String, String> fileMap = FileUtils.getFileMap();
            // Clearing the shared map stops the next render call from returning the same file
            // again.
            fileMap.clear();

            Map<String, String> result = new HashMap<>();
            result.put("result", "Success");

            if (uniJSCallback != null) {
                uniJSCallback.invoke(result);
            }
        } catch (Exception e) {
            System.out.println("清理数据失败: " + e.getMessage());
            if (uniJSCallback != null) {
                Map<String, String> result = new HashMap<>();
                result.put("error", "清理数据失败");
                uniJSCallback.invoke(result);
            }
        }
    }
}
