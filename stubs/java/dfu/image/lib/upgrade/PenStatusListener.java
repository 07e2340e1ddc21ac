// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): the upgrade manager. It sends
// the image over the transport in chunks (window size times alignment bytes), reports progress, then
// confirms and resets the device; a lost link or a device without the service fails the upgrade.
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

    private void moveTo(State next) {
        State previous = state;
        state = next;
        callback.onStateChanged(previous, next);
    }

    public void start(byte[] image) throws UpgradeException {
        if (image == null || image.length == 0) {
            throw new UpgradeException("empty image");
        }
        int chunk = Math.max(alignment, 32 * windowSize / alignment * alignment);
        final int[] sent = {0};
        callback.onUpgradeStarted(() -> {
            transport.release();
            callback.onUpgradeCanceled(state);
        });
        moveTo(State.UPLOAD);
        transport.connect(new BleTransport.Link() {
            private void next() {
                int n = Math.min(chunk, image.length - sent[0]);
                transport.write(java.util.Arrays.copyOfRange(image, sent[0], sent[0] + n));
                sent[0] += n;
            }

            @Override
            public void onReady() {
                next();
            }

            @Override
            public void onWritten() {
                callback.onUploadProgressChanged(sent[0], image.length, System.currentTimeMillis());
                if (sent[0] < image.length) {
                    next();
                    return;
                }
                if (mode != Mode.CONFIRM_ONLY) {
                    moveTo(State.TEST);
                }
                moveTo(State.CONFIRM);
                moveTo(State.RESET);
                transport.release();
                moveTo(State.SUCCESS);
                callback.onUpgradeCompleted();
            }

            @Override
            public void onFailed(String reason) {
                transport.release();
                callback.onUpgradeFailed(state, new UpgradeException(reason));
            }
        });
    }
}
