/*
 * Stand-in for Tinker's TinkerLoader (not served by any registry): only its name is passed on; the
 * stand-in TinkerApplication loads nothing with it.
 */
package com.tencent.tinker.loader;

public class TinkerLoader {
}
