/*
 * Stand-in for Tinker's LoadReporter (not served by any registry): the callbacks for loading a patch.
 */
package com.tencent.tinker.lib.reporter;

import java.io.File;

public interface LoadReporter {

    void onLoadPatchListenerReceiveFail(File patchFile, int errorCode);

    void onLoadResult(File patchDirectory, int loadCode, long cost);

    void onLoadException(Throwable e, int errorCode);

    void onLoadFileMd5Mismatch(File file, int fileType);

    void onLoadFileNotFound(File file, int fileType, boolean isDirectory);

    void onLoadPackageCheckFail(File patchFile, int errorCode);

    void onLoadPatchInfoCorrupted(String oldVersion, String newVersion, File patchInfoFile);

    void onLoadInterpret(int type, Throwable e);

    void onLoadPatchVersionChanged(String oldVersion, String newVersion, File patchDirectoryFile,
                                   String currentPatchName);
}
