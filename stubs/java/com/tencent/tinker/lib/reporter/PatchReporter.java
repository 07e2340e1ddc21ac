/*
 * Stand-in for Tinker's PatchReporter (not served by any registry): the callbacks for applying a patch.
 */
package com.tencent.tinker.lib.reporter;

import android.content.Intent;

import com.tencent.tinker.loader.shareutil.SharePatchInfo;

import java.io.File;
import java.util.List;

public interface PatchReporter {

    void onPatchServiceStart(Intent intent);

    void onPatchDexOptFail(File patchFile, List<File> dexFiles, Throwable t);

    void onPatchException(File patchFile, Throwable e);

    void onPatchInfoCorrupted(File patchFile, String oldVersion, String newVersion);

    void onPatchPackageCheckFail(File patchFile, int errorCode);

    void onPatchResult(File patchFile, boolean success, long cost);

    void onPatchTypeExtractFail(File patchFile, File extractTo, String filename, int fileType);

    void onPatchVersionCheckFail(File patchFile, SharePatchInfo oldPatchInfo, String patchFileVersion);
}
