/*
 * Stand-in for Tinker's PatchResult (not served by any registry): the outcome of applying a patch.
 */
package com.tencent.tinker.lib.service;

public class PatchResult {

    public boolean isSuccess;
    public String rawPatchFilePath;

    @Override
    public String toString() {
        return "PatchResult{isSuccess=" + isSuccess + ", rawPatchFilePath=" + rawPatchFilePath + "}";
    }
}
