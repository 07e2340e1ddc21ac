package com.orange.note.common.remote;

/**
 * The teacher's function settings kept on the server (mine's MineRemoteImpl).
 */
public interface AdjustSettings {
    void setAdjustSkewSettings(boolean adjustSkew);

    void queryFunctionSettings();
}
