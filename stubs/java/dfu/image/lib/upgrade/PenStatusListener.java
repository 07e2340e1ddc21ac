// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): the upgrade manager. No pen
// bootloader is reachable here, so start() reports the failure through the callback and throws.
package dfu.image.lib.upgrade;

import dfu.image.lib.exception.UpgradeException;
import dfu.image.lib.transport.BleTransport;

public class PenStatusListener {
    public enum State { NONE, VALIDATE, UPLOAD, TEST, RESET, CONFIRM, SUCCESS }

    public enum Mode { TEST_AND_CONFIRM, CONFIRM_ONLY, TEST_ONLY }

    private final BleTransport transport;
    private final ConnectResultListener callback;
    private State state = State.NONE;
    private Mode mode = Mode.TEST_AND_CONFIRM;
    private long timeout;
    private int windowSize = 1;
    private int alignment = 1;

    public PenStatusListener(BleTransport transport, ConnectResultListener callback) {
        this.transport = transport;
        this.callback = callback;
    }

    public void setup() {
        state = State.NONE;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void start(byte[] image) throws UpgradeException {
        if (image == null || image.length == 0) {
            throw new UpgradeException("empty image");
        }
        UpgradeException e = new UpgradeException("no bootloader reachable for " + transport.getDevice());
        callback.onUpgradeFailed(state, e);
        throw e;
    }
}
