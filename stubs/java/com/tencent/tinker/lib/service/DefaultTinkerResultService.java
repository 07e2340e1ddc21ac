/*
 * Stand-in for Tinker's DefaultTinkerResultService (not served by any registry): the service that
 * receives a patch result; no patch is ever applied, so it is never sent one.
 */
package com.tencent.tinker.lib.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

public class DefaultTinkerResultService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onPatchResult(PatchResult result) {
    }

    public void deleteRawPatchFile(File rawFile) {
        if (rawFile != null && rawFile.isFile()) {
            rawFile.delete();
        }
    }

    /** Whether the process must restart to use the new patch: never, nothing is applied. */
    public boolean checkIfNeedKill(PatchResult result) {
        return false;
    }
}
