/*
 * Stand-in for Tinker's PatchListener (not served by any registry): told of a received patch file,
 * answers 0 to accept it or an error code.
 */
package com.tencent.tinker.lib.listener;

public interface PatchListener {

    int onPatchReceived(String path);
}
