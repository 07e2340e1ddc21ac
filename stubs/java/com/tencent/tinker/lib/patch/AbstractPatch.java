/*
 * Stand-in for Tinker's AbstractPatch (not served by any registry): the type of a patch processor;
 * this stand-in never runs one.
 */
package com.tencent.tinker.lib.patch;

public abstract class AbstractPatch {
}
