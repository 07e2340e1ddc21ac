/*
 * Stand-in for Tinker's UpgradePatch (not served by any registry): the default patch processor,
 * never run.
 */
package com.tencent.tinker.lib.patch;

public class UpgradePatch extends AbstractPatch {
}
