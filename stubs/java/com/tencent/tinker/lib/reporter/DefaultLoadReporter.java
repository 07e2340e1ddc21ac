/*
 * Stand-in for Tinker's DefaultLoadReporter (not served by any registry): keeps the context for
 * subclasses and ignores every callback (no patch is ever loaded).
 */
package com.tencent.tinker.lib.reporter;

import android.content.Context;

import java.io.File;

public class DefaultLoadReporter implements LoadReporter {

    protected final Context context;

    public DefaultLoadReporter(Context context) {
        this.context = context;
    }

    @Override
    public void onLoadPatchListenerReceiveFail(File patchFile, int errorCode) {
    }

    @Override
    public void onLoadResult(File patchDirectory, int loadCode, long cost) {
    }

    @Override
    public void onLoadException(Throwable e, int errorCode) {
    }

    @Override
    public void onLoadFileMd5Mismatch(File file, int fileType) {
    }

    @Override
    public void onLoadFileNotFound(File file, int fileType, boolean isDirectory) {
    }

    @Override
    public void onLoadPackageCheckFail(File patchFile, int errorCode) {
    }

    @Override
    public void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile) {
    }

    @Override
    public void onLoadInterpret(int type, Throwable e) {
    }

    @Override
    public void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile,
                                          String currentPatchName) {
    }

    /** Nothing is installed, so there is no patch to clean. */
    public void checkAndCleanPatch() {
    }
}
