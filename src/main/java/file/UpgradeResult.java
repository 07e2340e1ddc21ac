package file;

/**
 * Result codes of FirmwareUpdater's loading steps (texts in FirmwareUpdater.getErrorMessage).
 */
public class UpgradeResult {
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;
    public static final int KEY_MISMATCH = 2;
    public static final int INVALID_FILE = 10;
}
