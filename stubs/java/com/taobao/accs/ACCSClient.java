/* Stand-in for the ACCS connection library under Umeng push (not served by any registry): a plain stand-in that
 * keeps the config by tag and opens no connection. */
package com.taobao.accs;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ACCSClient {
    private static final Map<String, AccsClientConfig> configs = new HashMap<>();

    public static synchronized void init(Context context, AccsClientConfig config) {
        configs.put(config.getTag(), config);
    }

    public static synchronized AccsClientConfig getConfig(String tag) {
        return configs.get(tag);
    }
}
