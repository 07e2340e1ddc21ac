/*
 * Stand-in for Tinker's SharePatchInfo (not served by any registry): a patch's version info; never
 * made, since no patch is ever applied.
 */
package com.tencent.tinker.loader.shareutil;

public class SharePatchInfo {
}
