/* Stand-in for Aliyun's VOD player UI module (not served by any registry); the module's control views are in
 * the tree (com.aliyun.vodplayerview.view). */
package com.aliyun.vodplayerview.view.interfaces;

import com.aliyun.vodplayerview.widget.AliyunScreenMode;

public interface ViewAction {
    enum HideType {
        /** hidden by the user or the auto-hide timer */
        Normal,
        /** hidden because playback ended */
        End
    }

    void reset();

    void show();

    void hide(HideType hideType);

    void setScreenModeStatus(AliyunScreenMode mode);
}
