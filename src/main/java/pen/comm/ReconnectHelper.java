/*
 * Holds one Runnable per pen request, posted as a timeout when the request is sent and removed
 * when the reply arrives. Each Runnable built by timeout() reports "<name> timeout" through the
 * RobotEventListener's onError. timeoutTask instead reports a failed connect when the agent is
 * still not connected. Reply-side names are extra fields that point at the very same object, so
 * removing by either name cancels what was posted. The helper only creates the tasks; it schedules
 * none of them itself.
 */
package pen.comm;

import ble.RobotEventListener;

/**
 * The pen SDK's timeouts. PenCommand posts one of these Runnables with each request and
 * PenCommandNotify removes it when the pen replies; both sides name a request's timeout in their own
 * words, so each reply name refers to the same Runnable as its request name. A timeout that fires
 * reports the unanswered request to the listener; timeoutTask ends a connect attempt that never
 * completed.
 */
public class ReconnectHelper {
    /**
     * Only consulted by timeoutTask, to check whether the link came up in time.
     */
    private final PenCommAgent agent;
    /**
     * Read when a task runs, not when it is created, so setting it after construction still
     * applies; with none set, every task does nothing.
     */
    private RobotEventListener listener;

    public final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // A connect that finished before the timeout fires is left alone.
            if (listener != null && !agent.isConnected()) {
                listener.onConnectFailed();
            }
        }
    };

    /**
     * Each timeout() call creates a new Runnable, so this name and its alias share one object:
     * posting getPenPressureTimeout and removing pressureValueTimeout cancels it.
     */
    public final Runnable getPenPressureTimeout = timeout("getPenPressure");
    /**
     * Each alias is declared after its source because a field initializer may not read a later
     * field by its simple name.
     */
    public final Runnable pressureValueTimeout = getPenPressureTimeout;
    public final Runnable readPenMcuUniqueCodeTimeout = timeout("readPenMcuUniqueCode");
    public final Runnable mcuUniqueCodeTimeout = readPenMcuUniqueCodeTimeout;
    public final Runnable reqCustomerIdTimeout = timeout("reqCustomerId");
    public final Runnable customerIdTimeout = reqCustomerIdTimeout;
    public final Runnable reqMcuPenFirmwareTimeout = timeout("reqMcuPenFirmware");
    public final Runnable mcuFirmwareTimeout = reqMcuPenFirmwareTimeout;
    public final Runnable reqPenAutoOffTimeTimeout = timeout("reqPenAutoOffTime");
    public final Runnable autoOffTimeTimeout = reqPenAutoOffTimeTimeout;
    public final Runnable reqPenAutoOnModeTimeout = timeout("reqPenAutoOnMode");
    public final Runnable autoOnModeTimeout = reqPenAutoOnModeTimeout;
    public final Runnable reqPenBatteryTimeout = timeout("reqPenBattery");
    public final Runnable batteryTimeout = reqPenBatteryTimeout;
    public final Runnable reqPenBeepTimeout = timeout("reqPenBeep");
    public final Runnable beepTimeout = reqPenBeepTimeout;
    public final Runnable reqPenDataTypeTimeout = timeout("reqPenDataType");
    public final Runnable dataTypeTimeout = reqPenDataTypeTimeout;
    /**
     * No alias here, nor for reqPenOfflineStatus or reqPenVersion, so only this exact field can
     * cancel it.
     */
    public final Runnable reqPenDotTypeTimeout = timeout("reqPenDotType");
    public final Runnable reqPenEnableLedTimeout = timeout("reqPenEnableLed");
    public final Runnable penEnableLedTimeout = reqPenEnableLedTimeout;
    public final Runnable reqPenFirmwareTimeout = timeout("reqPenFirmware");
    public final Runnable firmwareTimeout = reqPenFirmwareTimeout;
    public final Runnable reqPenFlagTimeout = timeout("reqPenFlag");
    public final Runnable statusFlagTimeout = reqPenFlagTimeout;
    public final Runnable reqPenMacTimeout = timeout("reqPenMac");
    public final Runnable penMacTimeout = reqPenMacTimeout;
    public final Runnable reqPenMemoryIndexTimeout = timeout("reqPenMemoryIndex");
    /**
     * Reply-side names need not echo the request: usedMemTimeout is the memory-index request's
     * task.
     */
    public final Runnable usedMemTimeout = reqPenMemoryIndexTimeout;
    public final Runnable reqPenNameTimeout = timeout("reqPenName");
    public final Runnable penNameTimeout = reqPenNameTimeout;
    public final Runnable reqPenOfflineDataListTimeout = timeout("reqPenOfflineDataList");
    public final Runnable offlineCountTimeout = reqPenOfflineDataListTimeout;
    public final Runnable reqPenOfflineStatusTimeout = timeout("reqPenOfflineStatus");
    public final Runnable reqPenSensitivityTimeout = timeout("reqPenSensitivity");
    public final Runnable sensitivityTimeout = reqPenSensitivityTimeout;
    public final Runnable reqPenTimeTimeout = timeout("reqPenTime");
    public final Runnable penTimeTimeout = reqPenTimeTimeout;
    public final Runnable reqPenTypeTimeout = timeout("reqPenType");
    public final Runnable penTypeTimeout = reqPenTypeTimeout;
    public final Runnable reqPenVersionTimeout = timeout("reqPenVersion");
    /**
     * Write requests pair with their reply names the same way as the read requests above.
     */
    public final Runnable writeCustomerIdTimeout = timeout("writeCustomerId");
    public final Runnable setCustomerIdTimeout = writeCustomerIdTimeout;
    public final Runnable writeDeleteOfflineDataTimeout = timeout("writeDeleteOfflineData");
    public final Runnable offlineDeleteTimeout = writeDeleteOfflineDataTimeout;
    public final Runnable writePenAutoOffTimeTimeout = timeout("writePenAutoOffTime");
    public final Runnable setAutoOffTimeTimeout = writePenAutoOffTimeTimeout;
    public final Runnable writePenAutoOnModeTimeout = timeout("writePenAutoOnMode");
    public final Runnable setAutoOnModeTimeout = writePenAutoOnModeTimeout;
    public final Runnable writePenBeepTimeout = timeout("writePenBeep");
    public final Runnable setBeepTimeout = writePenBeepTimeout;
    public final Runnable writePenDotTypeTimeout = timeout("writePenDotType");
    /**
     * This alias shares the dot-type write task, so removing setDataTypeTimeout cancels
     * writePenDotTypeTimeout, not reqPenDataTypeTimeout.
     */
    public final Runnable setDataTypeTimeout = writePenDotTypeTimeout;
    public final Runnable writePenEnableLedTimeout = timeout("writePenEnableLed");
    public final Runnable setPenEnableLedTimeout = writePenEnableLedTimeout;
    public final Runnable writePenFactoryResetTimeout = timeout("writePenFactoryReset");
    public final Runnable factoryResetTimeout = writePenFactoryResetTimeout;
    public final Runnable writePenNameTimeout = timeout("writePenName");
    public final Runnable setPenNameTimeout = writePenNameTimeout;
    public final Runnable writePenOfflineConfirmTimeout = timeout("writePenOfflineConfirm");
    public final Runnable offlineConfirmTimeout = writePenOfflineConfirmTimeout;
    public final Runnable writePenPointParaTimeout = timeout("writePenPointPara");
    public final Runnable penPointParaTimeout = writePenPointParaTimeout;
    public final Runnable writePenSaveOfflineDataTimeout = timeout("writePenSaveOfflineData");
    public final Runnable saveOfflineDataTimeout = writePenSaveOfflineDataTimeout;
    public final Runnable writePenSensitivityTimeout = timeout("writePenSensitivity");
    public final Runnable setSensitivityTimeout = writePenSensitivityTimeout;
    public final Runnable writePenTimeTimeout = timeout("writePenTime");
    public final Runnable setPenTimeTimeout = writePenTimeTimeout;
    /**
     * From here on, each field is its own Runnable with no alias. ledStyleTimeout and
     * setLedStyleTimeout are distinct objects, so removing one leaves the other pending.
     */
    public final Runnable ledStyleTimeout = timeout("ledStyle");
    public final Runnable offlineContinueTimeout = timeout("offlineContinue");
    public final Runnable offlinePauseTimeout = timeout("offlinePause");
    public final Runnable offlineStopTimeout = timeout("offlineStop");
    public final Runnable offlineTransferOffTimeout = timeout("offlineTransferOff");
    public final Runnable offlineTransferOnTimeout = timeout("offlineTransferOn");
    public final Runnable offlineUploadTimeout = timeout("offlineUpload");
    public final Runnable otaParaTimeout = timeout("otaPara");
    public final Runnable setLedStyleTimeout = timeout("setLedStyle");

    /**
     * Each helper serves one agent. Its tasks are final, so each request keeps the same Runnable
     * for the helper's life, which lets a posted task be found again for removal.
     */
    public ReconnectHelper(PenCommAgent agent) {
        this.agent = agent;
    }

    public void setListener(RobotEventListener listener) {
        this.listener = listener;
    }

    /**
     * The request name goes into the message: the reqPenBattery task reports a PenMessage reading
     * "reqPenBattery timeout".
     */
    private Runnable timeout(final String request) {
        return new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Each task built here reports to onError; only timeoutTask uses
                    // onConnectFailed.
                    listener.onError(new PenMessage(request + " timeout"));
                }
            }
        };
    }
}
