/*
 * Turns pen requests and settings into byte commands and sends each one over the link the
 * PenCommAgent reports. When its state is 0 the command is written to the connected Bluetooth
 * device's command characteristic, and when it is 1 the command goes out as a 64-byte USB frame.
 * Many request and write methods pass a payload to sendCommand and then post a matching runnable
 * from the agent's reconnect helper onto the handler, which fires 10 seconds later. A separate
 * group creates a FirmwareUpdater, stores the newest one in a field and runs it through load, key
 * and start steps. getPenStatus sends many requests in one call.
 */
package app.datalog;

import android.os.Handler;
import android.text.TextUtils;

import app.hex.HexUtil;
import app.hex.Logger;
import app.hex.UsbController;
import ble.ModeListener;
import ble.ProgramListener;
import ble.RobotCommands;
import file.FirmwareUpdater;
import pen.comm.AppConfig;
import pen.comm.PenCommAgent;

import java.io.UnsupportedEncodingException;

/**
 * Holds no link state of its own: every send asks the agent for the current state and MAC at call
 * time, so a change of link between calls takes effect without rebuilding this object.
 */
public class PenCommand implements RobotCommands, ModeListener {
	private static final String TAG = "PenCommand";
	private PenCommAgent agent;
	/**
	 * Compared with agent.getConnectState(); any other state value means sendCommand and
	 * sendCommandQuiet leave the command unsent.
	 */
	private static final int MODE_BLUETOOTH = 0x00;
	private static final int MODE_USB = 0x01;

	/**
	 * The last updater created by connectPen, configurePen or checkPenParams; null until one of
	 * them runs, and replaced on each call.
	 */
	private FirmwareUpdater firmwareUpdater;
	/**
	 * Receives every timeout runnable; postDelayed runs them on this handler's thread.
	 */
	private Handler handler;
	/**
	 * May be null; USB frames and heartbeats are then built but not sent.
	 */
	private UsbController usbController;

	/**
	 * Delay in milliseconds for every timeout runnable posted to the handler, which is 10 seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	public PenCommand(PenCommAgent penCommAgent, UsbController controller,Handler handler) {
        this.agent = penCommAgent;
        this.usbController = controller;
        this.handler = handler;
    }

	/**
	 * Logs the payload as spaced hex and then routes it by link state. Over Bluetooth it writes to
	 * the connected MAC, or logs and skips the write when no MAC is known. Over USB it hands the
	 * payload to sendUsbCommand for framing.
	 */
	private void sendCommand(byte[] cmd_data) {
		Logger
				.d(
						TAG,
						"command 发送指令后等待回应 penNotifyCommand : "
								+ HexUtil.bytesToSpacedHex(cmd_data));
		if (agent.getConnectState() == MODE_BLUETOOTH) {
			String curMac = agent.getConnectedMac();
			if(!TextUtils.isEmpty(curMac)){
                 agent.writeCharacteristic(curMac, AppConfig.COMMAND_SERVICE, AppConfig.COMMAND_CHARACTERISTIC, cmd_data);
                Logger.verbose(TAG, "sendCommand: bluetooth//");
            }else{
                Logger.info(TAG,"sendCommand curMac is null");
            }
		
		} else if (agent.getConnectState() == MODE_USB) {
			Logger.verbose(TAG, "sendCommand: usb//");
			sendUsbCommand(cmd_data);
		}
	}

	/**
	 * Routes the payload the same way as sendCommand but without the hex dump or the Bluetooth log
	 * line; it is used by sendRawCommand, reqPenYModem and reqPenMcuReply.
	 */
	private void sendCommandQuiet(byte[] cmd_data) {
		if (agent.getConnectState() == MODE_BLUETOOTH) {
			String curMac = agent.getConnectedMac();
			if(!TextUtils.isEmpty(curMac)){
                 agent.writeCharacteristic(curMac, AppConfig.COMMAND_SERVICE, AppConfig.COMMAND_CHARACTERISTIC, cmd_data);
             }else{
                Logger.info(TAG,"sendCommand curMac is null");
            }
		
		} else if (agent.getConnectState() == MODE_USB) {
			Logger.verbose(TAG, "sendCommand: usb//");
			sendUsbCommand(cmd_data);
		}
	}

	/**
	 * Sets a timer period of 45 and then runs load, key parsing and start in order. It returns as
	 * soon as a step gives a non-zero code, so later steps never run after a failed load or key. A
	 * 0 here is the result of startUpgrade itself.
	 */
	private int checkParams(FirmwareUpdater writer, String firmwarePath,
			String key) {
		writer.setTimerPeriod(45);
		int result = writer.loadFirmwareFile(firmwarePath);
		if (result != 0) {
			return result;
		}
		result = writer.parseKeyString(key);
		if (result != 0) {
			return result;
		}
		result = writer.startUpgrade();
		return result;
	}

	/**
	 * The new updater is stored before the checks run, so getParamWriter returns it even when a
	 * step fails.
	 */
	public int connectPen(final ProgramListener listener, String firmwarePath,
			String key) {
		firmwareUpdater = new FirmwareUpdater(listener, agent);
		return checkParams(firmwareUpdater, firmwarePath, key);
	}

	public int configurePen(final ProgramListener listener,
			String firmwarePath, String key, boolean isMcu) {
		firmwareUpdater = new FirmwareUpdater(listener, agent);
		// This flag is set before checkParams, so it is in place before any load step runs.
		firmwareUpdater.setValidateFileType(isMcu);
		return checkParams(firmwareUpdater, firmwarePath, key);
	}

	/**
	 * Returns a new updater bound to the same agent without storing it, so getParamWriter does not
	 * see it.
	 */
	public FirmwareUpdater newParamWriter(final ProgramListener listener) {
		return new FirmwareUpdater(listener, agent);
	}

	public FirmwareUpdater getParamWriter() {
		return firmwareUpdater;
	}

	/**
	 * Takes a bin file and a key file instead of a firmware path and key string, and sets no timer
	 * period. It also replaces the stored updater and stops at the first non-zero code.
	 */
	public int checkPenParams(final ProgramListener listener,
			String firmwarePath, String keyFile) {
		firmwareUpdater = new FirmwareUpdater(listener, agent);
		int result = firmwareUpdater.loadBinFile(firmwarePath);
		if (result != 0) {
			return result;
		}
		result = firmwareUpdater.loadKeyFile(keyFile);
		if (result != 0) {
			return result;
		}

		result = firmwareUpdater.startUpgrade();
		return result;
	}

	/**
	 * Public entry to the logged send path; the payload goes out as given.
	 */
	public void sendPenCommand(byte[] cmd_data) {
		sendCommand(cmd_data);
	}

	/**
	 * Shared scratch buffer that reqInvalidCode and reqPenYModem assign just before sending;
	 * setInvalidCode declares a local of the same name instead.
	 */
	private byte[] cmd_data;

	/**
	 * Frames the payload into a fixed 64-byte USB packet with two header bytes, the payload from
	 * index 2 and zeros after it. The payload must be at most 62 bytes, or the copy throws
	 * ArrayIndexOutOfBoundsException. When there is no USB controller, the frame is built and then
	 * dropped.
	 */
	public void sendUsbCommand(byte[] data) {
		byte[] command = new byte[64];
		command[0] = (byte) 0xcf;
		command[1] = 0x03;
		for (int i = 0; i < data.length; i++) {
			command[i + 2] = data[i];
		}
		if (usbController != null) {
			usbController.send(command);
		}
	}

	@Override
	public void startUsbHeartBeat() {
		Logger.d(TAG, "usb startHeartBeat...");
		byte[] data = new byte[] {};
		byte[] bytes = new byte[64];
		bytes[0] = (byte) 0xcf;
		bytes[1] = 0x03;
		for (int i = 0; i < data.length; i++) {
			bytes[i + 2] = data[i];
		}
		if (usbController != null) {
			usbController.startHeartbeat(bytes);
		}
	}

	/**
	 * Public entry to the quiet send path, which skips the hex dump.
	 */
	public void sendRawCommand(byte[] data) {
		sendCommandQuiet(data);
	}


    @Override
    public void writePenPointPara() {
        Logger.d("PenCommand", "WritePenPointPara ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenPointParaTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenAutoOffTime() {
        Logger.d("PenCommand", "ReqPenAutoOffTime ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenAutoOffTimeTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqInvalidCode(boolean is415Pen) {
        Logger.info("PenCommand", "reqInvalidCode is415Pen ..." + is415Pen);
        if (is415Pen)
            cmd_data = new byte[]{};
        else
            cmd_data = new byte[]{};
        // The payload passes through the shared cmd_data field, and no timeout is posted.
        sendCommand(cmd_data);
    }

    @Override
    public void getPenStatus() {
        Logger.d(TAG, "Start Get Pen Status...");
        // Reads the global PenConfig.penModel, so setPenModel must be called first for this check
        // to apply. Pen models 8 to 11 skip the flag and LED requests. All other requests are sent
        // back to back without waiting for replies, and each one posts its own 10-second timeout.
        if (PenConfig.penModel != 8 && PenConfig.penModel != 9 && PenConfig.penModel != 10 && PenConfig.penModel != 11) {
            reqPenFlag();
            reqPenEnableLed();
        }
        reqPenBeep();
        reqPenAutoOnMode();
        reqPenSensitivity();
        reqPenBattery();
        reqPenName();
        reqPenMac();
        reqPenFirmware();
        reqMcuPenFirmware();
        reqCustomerId();
        reqPenTime();
        reqPenVersion();
        reqPenAutoOffTime();
        getPenPressure();
        reqPenDotType();
        reqPenDataType();
        reqPenType();
    }

    @Override
    public void reqPenDotType() {
        Logger.d("PenCommand", "ReqPenDotType ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenDotTypeTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenName(String name) {
        Logger.d("PenCommand", "WritePenName ..." + name);
        try {
            byte[] nameByte = name.getBytes("UTF-8");
            byte[] cmd = new byte[2 + nameByte.length];
            cmd[0] = (byte) 0xa2;
            cmd[1] = (byte) nameByte.length;
            for (int i = 0; i < nameByte.length; i++) {
                cmd[i + 2] = nameByte[i];
            }
            sendCommand(cmd);
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        handler.postDelayed(agent.getReconnectHelper().writePenNameTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenDotType(byte type) {
        Logger.d("PenCommand", "WritePenDotType ..." + type);
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenDotTypeTimeout, TIMEOUT_MS);
    }

	@Override
	public void reqMcuPenFirmware() {
        Logger.d("PenCommand", "ReqMCUPenFirmware ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqMcuPenFirmwareTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenMac(byte[] mac) {
        Logger.d("PenCommand", "WritepenMac ..." + mac);

        byte[] cmd = new byte[2 + mac.length];
        cmd[0] = (byte) 0xf6;
        cmd[1] = 6;
        System.arraycopy(mac, 0, cmd, 2, mac.length);
        sendCommand(cmd);
    }

    @Override
    public void writePenFactoryReset() {
        Logger.d("PenCommand", "WritePenFactoryRst ...");

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenFactoryResetTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenSensitivity(short val) {
        Logger.d("PenCommand", "WritePenSensitivity ..." + val);

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenSensitivityTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenBuzzer(String timeGap, String penBuzzesTime) {
        Logger.d("PenCommand", "WritePenBuzzerBuzzes .." + "penBuzzesTime:" + penBuzzesTime + ",,timeGap" + timeGap);
        byte[] cmd = new byte[8];
        cmd[0] = 0x00;
        cmd[1] = 0x08;
        cmd[2] = 0x04;
        cmd[3] = 0x00;
        cmd[4] = 0x03;
        int buzzesTimeInt = Integer.parseInt(penBuzzesTime);
        int timeGapInt = Integer.parseInt(timeGap);
        // The buzz count is cast to one byte and keeps only its low 8 bits, so 300 becomes 44.
        cmd[5] = (byte) buzzesTimeInt;
        // time gap as two bytes, high byte first
        cmd[6] = (byte) ((timeGapInt >> 8) & 0xFF);
        // Example: a timeGap of 1000 is 0x03E8, which gives 0x03 and then 0xE8; values above 65535
        // lose their upper bits.
        cmd[7] = (byte) (timeGapInt & 0xFF);
        sendCommand(cmd);

    }

    @Override
    public void writePenAutoOffTime(short time) {
        Logger.d("PenCommand", "WritePenAutoOffTime ..." + time);

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenAutoOffTimeTimeout, TIMEOUT_MS);
    }

    @Override
    public void writeOfflinePauseOrContinue(boolean isPause) {
        Logger.d("PenCommand", "WriteOfflineDataPauseOrContinue ...");

        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xcb;
        cmd[1] = 0x01;
        if (isPause) {
            cmd[2] = 1;
            handler.postDelayed(this.agent.getReconnectHelper().offlinePauseTimeout, TIMEOUT_MS);
        } else {
            cmd[2] = 0;
            handler.postDelayed(this.agent.getReconnectHelper().offlineContinueTimeout, TIMEOUT_MS);
        }
        sendCommand(cmd);
    }

    /**
     * Builds a 13-byte payload of fixed bytes with the parsed code in the last two bytes, high
     * byte first. No timeout is posted.
     */
    public void setInvalidCode(String invalidCode) {
        Logger.info("PenCommand", "setInvalidCode  ..." + invalidCode);

        byte[] cmd_data = new byte[13];
        cmd_data[0] = (byte) 0x00;
        cmd_data[1] = (byte) 0x08;
        cmd_data[2] = (byte) 0x06;
        cmd_data[3] = (byte) 0x04;
        cmd_data[4] = (byte) 0x08;
        cmd_data[5] = (byte) 0x00;
        cmd_data[6] = (byte) 0x00;
        cmd_data[7] = (byte) 0x00;
        cmd_data[8] = (byte) 0x00;
        cmd_data[9] = (byte) 0x00;
        cmd_data[10] = (byte) 0x00;
        // parseInt throws NumberFormatException on non-numeric text. For example, "513" is 0x0201,
        // which gives 0x02 and then 0x01; the cast keeps only the low 16 bits.
        int invalidCodeInt = Integer.parseInt(invalidCode);
        cmd_data[11] = (byte) ((invalidCodeInt >> 8) & 0x000000FF);
        cmd_data[12] = (byte) (invalidCodeInt & 0x000000FF);

        Logger.d("PenCommand", "setInvalidCode cmd_data : " + HexUtil.bytesToSpacedHex(cmd_data));

        sendCommand(cmd_data);

    }

    @Override
    public void writePenSaveOfflineData(boolean isSave) {
        Logger.d("PenCommand", "WritePenSaveOfflineData ..." + isSave);

        byte[] cmd = new byte[3];
        cmd[0] = 0x47;
        cmd[1] = 0x01;
        if (isSave) {
            cmd[2] = 1;
        } else {
            cmd[2] = 0;
        }
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().writePenSaveOfflineDataTimeout, TIMEOUT_MS);
    }

    @Override
    public void writeDeleteOfflineData() {
        Logger.d("PenCommand", "WriteDeleteOfflineData ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writeDeleteOfflineDataTimeout, TIMEOUT_MS);
    }

    /**
     * Unlike readPenMcuUniqueCode further down, this variant posts no timeout.
     */
    public void reqPenMcuUniqueCode() {
        Logger.d("PenCommand", "readPenMcuUniqueCode ...");
        sendCommand(new byte[0]);
    }


    @Override
    public void reqPenFlag() {
        Logger.d("PenCommand", "");

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenFlagTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenTime(long date) {
        Logger.d("PenCommand", "WritePenTime ..." + date);

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writePenTimeTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenOffLineConfirm(boolean isOk) {
        Logger.d("PenCommand", "WritePenOffLineConfirm ..." + isOk);
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xc6;
        cmd[1] = 0x01;

        if (isOk) {
            cmd[2] = 0;
        } else {
            cmd[2] = 1;
        }
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().writePenOfflineConfirmTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenEnableLed(boolean isEnable) {
        Logger.d("PenCommand", "WritePenEnableLED ..." + isEnable);
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xee;
        cmd[1] = 0x01;
        if (isEnable) {
            cmd[2] = 1;
        } else {
            cmd[2] = 0;
        }
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().writePenEnableLedTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenBeep(boolean isOpen) {
        Logger.d("PenCommand", "WritePenBeep ..." + isOpen);
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xbe;
        cmd[1] = 0x01;
        if (isOpen) {
            cmd[2] = 0x01;
        } else {
            cmd[2] = 0x00;
        }
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().writePenBeepTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenAutoOnMode(boolean isOn) {
        Logger.d("PenCommand", "WritePenAutoOnMode ..." + isOn);
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xba;
        cmd[1] = 0x01;
        if (isOn) {
            cmd[2] = 1;
        } else {
            cmd[2] = 0;
        }
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().writePenAutoOnModeTimeout, TIMEOUT_MS);
    }

    @Override
    public void writeCustomerId(int modelId, int companyId) {
        Logger.d("PenCommand", "WriteCustomerID ..." + modelId + "," + companyId);
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().writeCustomerIdTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenTime() {
        Logger.d("PenCommand", "ReqPenTime ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenTimeTimeout, TIMEOUT_MS);
    }

    /**
     * Sent through sendCommandQuiet and the shared cmd_data field, with no timeout.
     */
    @Override
    public void reqPenYModem(boolean isGde) {
        Logger.info("PenCommand", "ReqPenYModem ...");
        if (isGde)
            cmd_data = new byte[]{};
        else
            cmd_data = new byte[]{};

        sendCommandQuiet(cmd_data);
    }

    @Override
    public void reqPenMcuUpgrade() {
        Logger.info("PenCommand", "ReqPenMcuUpgrade ...");
        sendCommand(new byte[]{});
    }

    @Override
    public void reqPenMcuReply(String index) {
        int result = Integer.parseInt(index);
        Logger.info("PenCommand", "reqPenMcuReply index ..." + result);
        sendCommandQuiet(new byte[]{});
    }

    @Override
    public void reqPenBattery() {
        Logger.d("PenCommand", "ReqPenBattery ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenBatteryTimeout, TIMEOUT_MS);
    }

    @Override
    public void getPenPressure() {
        Logger.d("PenCommand", "getPenPressure ...");
        byte[] cmd = new byte[0];
        sendCommand(cmd);
        handler.postDelayed(agent.getReconnectHelper().getPenPressureTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenType() {
        Logger.d("PenCommand", "ReqPenType ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenTypeTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqCustomerId() {
        Logger.d("PenCommand", "ReqCustomerID ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqCustomerIdTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenBreakpointOfflineList() {
        Logger.d("PenCommand", "ReqPenBreakPointOfflineDataList ...");
        sendCommand(new byte[0]);
    }

    @Override
    public void reqPenFirmware() {
        Logger.d("PenCommand", "ReqPenFirmware ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenFirmwareTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenBeep() {
        Logger.d("PenCommand", "ReqPenBeep ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenBeepTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenAutoOnMode() {
        Logger.d("PenCommand", "ReqPenAutoOnMode ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenAutoOnModeTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenSensitivity() {
        Logger.d("PenCommand", "ReqPenSensitivity ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenSensitivityTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenEnableLed() {
        Logger.d("PenCommand", "ReqPenEnableLED ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenEnableLedTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenName() {
        Logger.d("PenCommand", "ReqPenName ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenNameTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenDataType() {
        Logger.d("PenCommand", "ReqPenDataType ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenDataTypeTimeout, TIMEOUT_MS);
    }

    @Override
    public void readPenMcuUniqueCode() {
        Logger.d("PenCommand", "readPenMcuUniqueCode ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().readPenMcuUniqueCodeTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenVersion() {
        Logger.d("PenCommand", "");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenVersionTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenMac() {
        Logger.info("PenCommand", "ReqPenMac ...");

        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenMacTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenMemoryIndex(int version) {
        Logger.d("PenCommand", "" + version);
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenMemoryIndexTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenOfflineStatus() {
        Logger.d("PenCommand", "");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenOfflineStatusTimeout, TIMEOUT_MS);
    }

    @Override
    public void reqPenOfflineDataList() {
        Logger.d("PenCommand", "ReqPenOffLineDataList ...");
        sendCommand(new byte[0]);
        handler.postDelayed(agent.getReconnectHelper().reqPenOfflineDataListTimeout, TIMEOUT_MS);
    }

    @Override
    public void writePenOffLineTransfer(boolean isTransfer) {
        Logger.d("PenCommand", "WritePenOffLineTransfer ..." + isTransfer);
        byte[] cmd = new byte[3];
        cmd[0] = (byte) 0xc2;
        cmd[1] = 0x01;
        if (isTransfer) {
            cmd[2] = 0;
            handler.postDelayed(
                    agent.getReconnectHelper().offlineTransferOnTimeout,
                    TIMEOUT_MS);
        } else {
            cmd[2] = 1;
            handler.postDelayed(
                    agent.getReconnectHelper().offlineTransferOffTimeout,
                    TIMEOUT_MS);
        }
        sendCommand(cmd);
    }

    /**
     * reqPenSync, reqStopDownload and writeSampleRate send without posting a timeout, so no helper
     * runnable fires for them.
     */
    public void reqPenSync() {
        Logger.d(TAG, "ReqPenSync ...");
        sendCommand(new byte[0]);
    }

    public void reqStopDownload() {
        Logger.d(TAG, "ReqStopDownload ...");
        sendCommand(new byte[0]);
    }

    public void writeSampleRate(short rate) {
        Logger.d(TAG, "WriteSampleRate ..." + rate);
        sendCommand(new byte[0]);
    }
}
