/*
 * The launched application, which lets the Tinker loader run and then forwards lifecycle work to
 * HotPatchApplicationLike.
 */
package com.orange.note.app;

import com.tencent.tinker.loader.app.TinkerApplication;

public class HotPatchApplication extends TinkerApplication {

    public HotPatchApplication() {
        super(15, HotPatchApplicationLike.class.getName(),
            "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
