/*
 * Stand-in for Tinker's TinkerLoadResult (not served by any registry): the outcome of loading a
 * patch; never made, since no patch is loaded.
 */
package com.tencent.tinker.lib.tinker;

import java.io.File;

public class TinkerLoadResult {

    public File patchVersionFile;
}
