/*
 * Stand-in for Tinker's DefaultPatchListener (not served by any registry): keeps the context for
 * subclasses and refuses every patch (patching is disabled in this stand-in).
 */
package com.tencent.tinker.lib.listener;

import android.content.Context;

public class DefaultPatchListener implements PatchListener {

    /** The code for "patching is disabled"; 0 would mean the patch is accepted. */
    private static final int ERROR_PATCH_DISABLED = -1;

    protected final Context context;

    public DefaultPatchListener(Context context) {
        this.context = context;
    }

    @Override
    public int onPatchReceived(String path) {
        return patchCheck(path, null);
    }

    public int patchCheck(String path, String patchMd5) {
        return ERROR_PATCH_DISABLED;
    }
}
