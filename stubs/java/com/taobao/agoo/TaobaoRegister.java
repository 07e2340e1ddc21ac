/* Stand-in for the Agoo register of Umeng push (not served by any registry): keeps the ACCS config tag. */
package com.taobao.agoo;

import android.content.Context;

public class TaobaoRegister {
    private static String configTag;

    public static void setAccsConfigTag(Context context, String tag) {
        configTag = tag;
    }

    public static String getAccsConfigTag() {
        return configTag;
    }
}
