/* Stand-in for Aliyun's VOD player UI module (not served by any registry); the module's control views are in
 * the tree (com.aliyun.vodplayerview.view). */
package com.aliyun.vodplayerview.widget;

public enum AliyunScreenMode {
    Small, Full
}
