/*
 * Stand-in for Tinker's DefaultPatchReporter (not served by any registry): keeps the context for
 * subclasses and ignores every callback (no patch is ever applied).
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;
import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

/**
 * Every callback here has an empty body, whereas Tinker's own reporter logs each one through
 * TinkerLog.
 */
public class DefaultPatchReporter implements PatchReporter {

    protected final Context context;

    public DefaultPatchReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onPatchServiceStart(Intent intent) {
    }

    @Override
    public void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable t) {
    }

    @Override
    public void onPatchException(File patchFile, Throwable e) {
    }

    @Override
    public void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion) {
    }

    @Override
    public void onPatchPackageCheckFail(File patchFile, int errorCode) {
    }

    @Override
    public void onPatchResult(File patchFile, boolean success, long cost) {
    }

    @Override
    public void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType) {
    }

    @Override
    public void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion) {
    }
}
