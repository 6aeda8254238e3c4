/*
 * Static holder that passes the latest opened-file result from the receiving activity to the
 * script module. The activity stores the map and fires the one registered callback, while the
 * module either reads the stored map or registers a callback to wait for it.
 */
package com.tallabex.register_schemes;

import java.util.HashMap;
import java.util.Map;

public class FileUtils {
    public static Map<String, String> fileMap = new HashMap<>();
    public static Callback callback;


    public static Map<String, String> getFileMap() {
        if (fileMap == null) {
            synchronized (FileUtils.class) {
                if (fileMap == null) {
                    fileMap = new HashMap<>();
                }
            }
        }

        return fileMap;
    }


    public interface Callback {
        void openURLCallback(Map<String, String> value);
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /**
     * With no callback set, the result only remains available through fileMap.
     */
    public static void performOperationWithCallback(Map<String, String> value) {
        // 如果callback已设置，则调用它
        if (callback != null) {
            callback.openURLCallback(value);
        }
    }
}
