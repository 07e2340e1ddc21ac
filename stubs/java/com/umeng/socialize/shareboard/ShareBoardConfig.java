/* Stand-in for the Umeng share SDK (not served by any registry): a plain stand-in. No share platform app
 * (WeChat, QQ) is on this device, so every share ends in the listener's onError as the SDK reports it;
 * the last share asked for is kept (UMShareAPI.getLastShare). */
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public static final int BG_SHAPE_NONE = 0;
    public static final int BG_SHAPE_CIRCULAR = 1;
    public static final int BG_SHAPE_ROUNDED_SQUARE = 2;
    private boolean cancelButtonVisible = true;
    private int menuItemBackgroundShape = BG_SHAPE_CIRCULAR;
    private String titleText;
    private boolean indicatorVisible = true;

    public ShareBoardConfig setCancelButtonVisibility(boolean visible) { cancelButtonVisible = visible; return this; }

    public ShareBoardConfig setMenuItemBackgroundShape(int shape) { menuItemBackgroundShape = shape; return this; }

    public ShareBoardConfig setTitleText(String text) { titleText = text; return this; }

    public ShareBoardConfig setIndicatorVisibility(boolean visible) { indicatorVisible = visible; return this; }

    public String getTitleText() { return titleText; }
}
