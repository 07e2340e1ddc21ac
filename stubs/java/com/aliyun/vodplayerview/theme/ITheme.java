/* Stand-in for Aliyun's VOD player UI module (not served by any registry); the module's control views are in
 * the tree (com.aliyun.vodplayerview.view). */
package com.aliyun.vodplayerview.theme;

import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;

public interface ITheme {
    void setTheme(AliyunVodPlayerView.Theme theme);
}
