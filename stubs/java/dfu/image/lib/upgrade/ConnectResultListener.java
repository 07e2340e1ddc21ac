// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): upgrade progress callbacks.
package dfu.image.lib.upgrade;

import dfu.image.lib.exception.UpgradeException;

public interface ConnectResultListener {
    void onUpgradeStarted(DotConsumer controller);

    void onStateChanged(PenStatusListener.State prevState, PenStatusListener.State newState);

    void onUpgradeCompleted();

    void onUpgradeFailed(PenStatusListener.State state, UpgradeException error);

    void onUpgradeCanceled(PenStatusListener.State state);

    void onUploadProgressChanged(int bytesSent, int imageSize, long timestamp);
}
