/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize;

public class Config {
    /** Mini program version to open: 0 release, 1 test, 2 preview. */
    public static int minitype = 0;

    public static void setMini() { minitype = 0; }

    public static void setMiniTest() { minitype = 1; }

    public static void setMiniPreView() { minitype = 2; }
}
