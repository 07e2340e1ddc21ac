// Stand-in for the pen's image-upgrade library (mcumgr-style, not served): an upgrade failure.
package dfu.image.lib.exception;

public class UpgradeException extends Exception {
    public UpgradeException(String message) {
        super(message);
    }
}
