/*
 * Loads a firmware image and a key, checks that they match, and sends the image to the connected
 * device through PenCommAgent, reporting progress and results to a ProgramListener. A TQL file or
 * a .bin file is split into a DATA section and a PAYLOAD section. startUpgrade then picks a path
 * from deviceInfo.penNote. For "40.8" it either sends DATA as 16-byte frames, one per cmd 6 reply,
 * or pushes only the payload over a BleConnection; for any other note it sends a 12-byte header
 * and streams 20-byte chunks on a timer that pauses every 40 packets. The packet list, indices,
 * lengths and flags are fields shared by these steps and the transport callbacks, and the static
 * flags isOtaRunning, isBtRunning and isReconnecting tell onConnected and onDisconnected whether
 * to reconnect and resume. The usual order is: load the firmware, supply a key, then call
 * startUpgrade, which refuses to start when either is missing.
 */
package file;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import pen.comm.PenCommAgent;
import app.datalog.PenConfig;
import ble.ConnectionCallback;
import ble.ProgramListener;
import app.pen.model.PenStatus;
import pen.comm.sdk.upgrade.connection.BleConnection;
import app.hex.FileUtil;
import app.hex.HexUtil;
import app.hex.Logger;
import app.hex.PacketChecksum;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The constructor registers the updater with the transport as its offline listener, so onConnected
 * and onDisconnected at the end of the class receive link events and drive reconnect and resume
 * for the "40.8" note.
 */
public class FirmwareUpdater implements ConnectionCallback {

    public static final int STATE_IDLE = 0;

    public static final int STATE_READY = 1 ;
    public static final int STATE_DONE = 2 ;

    private static final String LOG_TAG = "UpdateFirmware";
    private ProgramListener listener;

    /**
     * Position in the MCU frame sequence of sendNextPacket: 0 sends the 12-byte header frame, and
     * n from 1 to packets.size() sends packets[n - 1]. After the last ack it is raised by 100, so
     * repeated acks fall through every branch.
     */
    private int packetIndex = 0;

    /**
     * Static, so one value is shared by every instance. It is set while the payload is pushed
     * through a BleConnection and cleared by connection state 1. onDisconnected reconnects on
     * "40.8" while it is set, and the MCU status listener only completes while it is clear.
     */
    public static boolean isBtRunning;
    /**
     * Static. It is set by onDisconnected and by the 35-second retry task so that the next
     * onConnected resends the payload, and cleared when a BleConnection is opened or reports state
     * 0 or 2.
     */
    public static boolean isReconnecting;

    /**
     * Static and true while the 16-byte MCU transfer runs, so a reconnect on "40.8" restarts it
     * through startUpgrade; cleared when the status listener completes the run.
     */
    public static boolean isOtaRunning;


    /**
     * One-byte frame counter written at offset 1 of each MCU data frame. It advances on each cmd 6
     * reply and returns to 0 once it passes 255, so it cycles through 0 to 255.
     */
    private int sequenceNumber = 0;
    private PenCommAgent transport;

    /**
     * Address passed to transport.connect when the link drops; it starts as the connected address
     * and can be replaced by handleAddressUpdate.
     */
    private String deviceAddress = "";

    private byte[] firmwareBytes;
    /**
     * Bytes written through the BleConnection when it becomes ready. They come from the PAYLOAD
     * section, a payload file or a caller array, and are dropped when the connection reports state
     * 0 or 1.
     */
    private byte[] payload;
    /**
     * Last packet index reported by the transport's onError in the standard flow, or -1 before any
     * report; it decides whether a new report moves progress up.
     */
    int lastProgressIndex = -1 ;
    /**
     * DATA section of the loaded firmware, the source that buildPackets16 and buildPackets20 cut
     * into packets.
     */
    private byte[] dataBytes;

    /**
     * Address the BluetoothDevice for the payload reconnect is looked up from; unlike
     * deviceAddress it is only assigned in the constructor.
     */
    private String deviceMac;

    /**
     * Its penNote selects the flow: empty makes the load and start methods return 5, "40.8"
     * selects the MCU and payload path, and any other value selects the standard path.
     */
    private final PenStatus deviceInfo;

    /**
     * Keys read from the loaded firmware as spaced hex strings, compared with the expected keys by
     * exact string equality.
     */
    private String fileKeyA;
    private String fileKeyB;

    /**
     * Keys supplied by parseKeyString or loadKeyFile, or copied from the file keys by
     * startUpgradeLegacy; both must be non-empty for a start to go ahead.
     */
    private String expectedKeyA;
    private String expectedKeyB;

    private File firmwareFile;


    /**
     * HexUtil.checksum of dataBytes, sent as bytes 2 to 5 of the first MCU frame.
     */
    private int dataChecksum;
    private int payloadLength;
    private int dataLength;
    // 重连次数
    private int retryCount;
    private boolean validateFileType = true;
    /**
     * Pause flag for the standard stream. It is set after every 40th packet and cleared by the
     * transport's onStart callback, which lets the timer send again.
     */
    private boolean awaitingAck;
    /**
     * Set when a BleConnection reports state 2; once true, the 35-second retry task in onConnected
     * stops forcing disconnects.
     */
    private boolean otaAcknowledged;
    /**
     * Set when the first MCU data frame goes out; the 30-second watchdog disconnects only while it
     * is still false.
     */
    private boolean mcuUpgradeStarted;
    /**
     * Set by startUpgradeLegacy. The next startUpgradeStandard zeroes payloadLength once and
     * clears this flag, so that run announces no payload and never pushes one.
     */
    private boolean resetPending;


    /**
     * Taken from byte 3 of a TQL file (0, 1 or 2) or from setMode. Mode 2 sends only the payload
     * on "40.8", and mode 0 sets isBtRunning when the MCU transfer finishes.
     */
    private int upgradeMode;
    private int reserved;

    /**
     * Chunks of dataBytes in send order. The MCU count listener builds it only when it is empty,
     * and the status listener clears it after completion so a later count event can rebuild it.
     */
    private ArrayList<byte[]> packets = new ArrayList<>();

    /**
     * Holds the one-shot reconnect, retry and watchdog tasks. It is set to null after cancel
     * because a cancelled java.util.Timer refuses new tasks; getReconnectTimer then creates a
     * fresh one.
     */
    Timer reconnectTimer;

    private Timer getReconnectTimer() {
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
        }
        return reconnectTimer;
    }


    /**
     * Milliseconds between packets in the standard stream. It is static, so setTimerPeriod changes
     * it for every instance, and a new value applies from the next cmd 0 that starts the timer.
     */
    private static int timerPeriod = 30;

    /**
     * Index of the next packet the standard stream timer sends; reset to 0 on each cmd 0.
     */
    int sentPacketCount = 0;
    Timer dataTimer;

    /**
     * Resolved from deviceMac by scheduleConnect and used by the delayed connectDevice call.
     */
    BluetoothDevice device;

    /**
     * Both addresses start as the transport's connected address, and the store reference behind
     * deviceInfo is read once here.
     */
    public FirmwareUpdater(ProgramListener listener, PenCommAgent transport) {
        this.listener = listener;
        this.transport = transport;
        deviceAddress = transport.getConnectedMac();
        deviceMac = transport.getConnectedMac();
        transport.setOfflineListener(this);
        deviceInfo = transport.getOfflineStore();
    }



    /**
     * Prefixes a one-character string with 0, e.g. "A" becomes "0A"; any other string, including
     * an empty one, is returned as it is.
     */
    private String padHex(String sn) {
        if (sn.length() == 1) {
           return "0" + sn;
        }
        return  sn;
    }

    /**
     * 将bin文件 16字节分包,并存放到packets列表中
     */
    private void buildPackets16() {
        // Cuts dataBytes into 16-byte chunks, e.g. 44 bytes give 16, 16, 12, and the trailing 12
        // then becomes 8 and 4, giving 16, 16, 8, 4. The chunk size later picks the frame type
        // byte in sendNextPacket. The local count declared next shadows this list field, which is
        // why the list is reached as this.packets.
        packets.clear();
        // 计算分包数
        Integer packets = dataBytes.length / 16;
        // 如果有余数则包数+1
        if (packets * 16 < dataBytes.length) {
            ++packets;
        }
        for (int n = 0; n < packets; n++) {
            if (n == packets - 1) { // 最后一包 剩下多少byte,就有多少个
                byte[] lastPnum = new byte[dataBytes.length - (16 * n)];
                System.arraycopy(dataBytes, 16 * n, lastPnum, 0, dataBytes.length - (16 * n));
                this.packets.add(lastPnum);
            } else { // 否则 每包都发16字节
                byte[] pakcet = new byte[16];
                System.arraycopy(dataBytes, 16 * n, pakcet, 0, 16);
                this.packets.add(pakcet);
            }
        }
        //特殊情况,最后一包为12字节时,拆分成8个 和 4个
        byte[] realLastPnum = this.packets.get(this.packets.size() - 1);
        if (realLastPnum.length == 12) {
            this.packets.remove(this.packets.size() - 1);
            byte[] temp1 = new byte[8];
            byte[] temp2 = new byte[4];
            System.arraycopy(realLastPnum, 0, temp1, 0, 8);
            this.packets.add(temp1);
            System.arraycopy(realLastPnum, 8, temp2, 0, 4);
            this.packets.add(temp2);
        }
        // With packetIndex at 0 this sends the header frame; the remaining frames follow one per
        // ack from the callbacks in sendNextPacket.
        sendNextPacket();
    }




    /**
     * 根据升级模式确定重连地址
     * @param realPenMac
     */
    private void handleAddressUpdate(String realPenMac,int upgradeMode) {
        // Modes 0, 1, 3 and 8 reconnect to the given address, and modes 2 and 16 to that address
        // with its last byte raised by one. Any other mode leaves deviceAddress unchanged.
        switch (upgradeMode) {
            case 0:
            case 1:
            case 3:
                deviceAddress = realPenMac;
                break;
            case 2:
            case 16:
                incrementAddress(realPenMac);
                break;
            case 8:
                this.deviceAddress = realPenMac;
                break;
        }
    }

    /**
     * Asks the transport to sync. If there are bytes, it then waits for the upgrade-finished
     * callback and opens a BleConnection one second later. What is written on that connection is
     * the payload field read in onReady; the argument only decides whether the listener is
     * installed. If deviceMac is empty, device keeps its earlier value.
     */
    private void scheduleConnect(final byte[] firmareFile) {
        transport.requestSync();

        if (!TextUtils.isEmpty(deviceMac)) {
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMac);
        }

        if (firmareFile == null) {
            return;
        }
        transport.setUpgradeListener(new PenCommAgent.UpgradeListener() {

            @Override
            public void onFinish() {
                // 一秒后重连设备
                if (reconnectTimer == null) {
                    reconnectTimer = new Timer();
                }
                // One-shot task, so each finish callback leads to exactly one reconnect attempt.
                reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        connectDevice(device);
                    }
                },1000);
            }

            @Override
            public void onStart() {}

            @Override
            public void onProgress(int progress) {}

            @Override
            public void onPacket(byte cmd) {}

            @Override
            public void onError(int error) {}
        });
    }

    /**
     * Sizes the array from the file length and fills it with a single read. The stream is closed
     * even if the read throws, and the exception reaches the caller.
     */
    private byte[] readFile(File inFile) throws IOException {
        byte[] data = new byte[(int) inFile.length()];
        FileInputStream in = new FileInputStream(inFile);
        try {
            in.read(data);
        } finally {
            in.close();
        }
        return data;
    }



    /**
     * Sizes the buffer from available() and returns null on any IOException; startUpgradeFromPath
     * treats null as a failed start.
     */
    private byte[] readBytesFromPath(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                byte[] data = new byte[in.available()];
                in.read(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return null;
    }



    /**
     * Sends one MCU frame and installs the listener for the reply, so each call sends exactly one
     * frame and the next one is sent only from that callback. packetIndex 0 sends the 12-byte
     * header; any other value sends packets[packetIndex - 1] wrapped as type, sequence, data and a
     * two-byte checksum.
     */
    private void sendNextPacket() {

        PacketChecksum checkSum = new PacketChecksum();

        if (packetIndex == 0) {

            // Header frame: A1 00, four checksum bytes, four length bytes, then a checksum over
            // bytes 2 to 9 in the last two slots.
            ByteBuffer firstPacket = ByteBuffer.allocate(12);
            ByteBuffer calculData = ByteBuffer.allocate(8);

            firstPacket.put((byte) 0xA1);
            firstPacket.put((byte) 0x00);

            // 2,3,4,5
            byte[] intToByte = HexUtil.intToBytes(dataChecksum);
            for (byte bs : intToByte) {
                firstPacket.put(bs);
            }
            // dataLength goes big-endian into bytes 6 to 9, e.g. 1000 = 0x000003E8 gives 00 00 03
            // E8.
            firstPacket.put((byte) ((dataLength >> 24) & 0xFF));
            firstPacket.put((byte) ((dataLength >> 16) & 0xFF));
            firstPacket.put((byte) ((dataLength >> 8) & 0xFF));
            firstPacket.put((byte) (dataLength & 0xFF));

            // CRC 校验
            byte[] packetRaw = firstPacket.array();

            // array() returns the buffer's backing array, so the checksum bytes put afterwards
            // land in the same array that frame refers to. Bytes 10 and 11 are still zero here and
            // are left out of the sum.
            for (int i = 0; i < packetRaw.length; i++) {
                if (i >= 2 && i < 10) {// 从第三个到第十个字节 计算校验和
                    calculData.put(packetRaw[i]);
                }
            }
            byte[] checksum = checkSum.compute(calculData.array());
            for (byte bs : checksum) {
                firstPacket.put(bs);
            }
            byte[] frame = firstPacket.array();
            transport.setUpgradeListener(new PenCommAgent.UpgradeListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onPacket(byte cmd) {
                    Logger.debug(LOG_TAG, "CRC校验 第一包回调:" + HexUtil.bytesToSpacedHex(frame) + ",,cmd:" + (int) cmd);
                    // Reply 6 accepts the header: the indices advance, progress 0 is reported and
                    // the first data frame is sent. Any other reply is passed to onError and
                    // nothing is resent.
                    if (cmd == 6) {
                        packetIndex += 1;
                        sequenceNumber += 1;
                        listener.onProgress(0);
                        sendNextPacket();
                    }else {
                        listener.onError((int)cmd);
                    }
                }

                @Override
                public void onError(int step) {

                }
            });
            transport.sendPacket(frame);
        } else {
            // Marks the transfer as begun, which stops the 30-second watchdog from disconnecting.
            mcuUpgradeStarted = true;
            byte[] packet = packets.get(packetIndex - 1);


            // Room for type, sequence, data and two checksum bytes. The checksum covers only the
            // data, from byte 2 up to but not including the last two.
            ByteBuffer rawPacket = ByteBuffer.allocate(4 + packet.length);

            ByteBuffer sumData = ByteBuffer.allocate(packet.length);

            if (sequenceNumber > 255) {
                sequenceNumber = 0;
            }
            // The frame type follows the chunk size: more than 8 bytes gives A2, exactly 4 gives
            // A0, anything else A1. So 16 gives A2, 8 gives A1 and the 4-byte tail A0.
            int parameter = packet.length > 8 ? 0xA2 : packet.length == 4 ? 0xA0 : 0xA1;

            rawPacket.put((byte) parameter);

            // For 0 to 255 this byte equals sequenceNumber; values above 127 keep the same bit
            // pattern as a negative byte.
            rawPacket.put((byte) Integer.parseInt(padHex(sequenceNumber + "")));

            //将拆分的1包16字节 拼成一包 ， 1包16 最后一包可能达不到16
            rawPacket.put(packet);

            byte[] packetRaw = rawPacket.array();

            for (int i = 0; i < packetRaw.length; i++) {
                //CRC校验  除去前两个字节(类型和序列号) 和最后两个字节
                if (i >= 2 && i < packetRaw.length - 2) {
                    sumData.put(packetRaw[i]);
                }
            }

            //sumDataBytes : 包数据
            byte[] sumDataBytes = sumData.array();

            //校验位
            byte[] sum = checkSum.compute(sumDataBytes);

            for (byte bt : sum) {
                rawPacket.put(bt);
            }
            transport.setUpgradeListener(new PenCommAgent.UpgradeListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(int progress) {

                }

                @Override
                public void onPacket(byte cmd) {
                    // Progress uses packetIndex before it advances, e.g. with 50 packets the ack
                    // for packet 10 reports 20%.
                    if (cmd == 6) {
                        listener.onProgress((packetIndex * 100) / packets.size());
                        sequenceNumber += 1;
                        if (packetIndex <= packets.size()) {
                            packetIndex += 1;
                        }
                        // True once the ack for the last data packet has advanced packetIndex to
                        // size + 1. The single byte 0x04 is then sent, and the status listener
                        // waits for the outcome.
                        if ( (packetIndex-1) == packets.size()) {
                            ByteBuffer packet2send = ByteBuffer.allocate(1);

                            packet2send.put((byte) 0x04);
                            //发完所有包后 发送0x04
                            transport.setStatusListener(new PenCommAgent.StatusListener() {
                                @Override
                                public void onStatusChanged(int status) {
                                    // Status 0 with isBtRunning clear completes the MCU run,
                                    // resets the counters and list for a later run, and calls
                                    // transport.startUpgrade. Status 10 is ignored. Any other
                                    // status, including 0 while isBtRunning is set, goes to
                                    // onError.
                                    if (status == 0 && !isBtRunning) {
                                        sequenceNumber = 0;
                                        packetIndex = 0;
                                        packets.clear();
                                        PenConfig.offlineSaveEnabled = false;
                                        if (upgradeMode == 0) {
                                            isBtRunning = true;
                                        }
                                        isOtaRunning = false;
                                        retryCount = 0;
                                        transport.startUpgrade();
                                        listener.onFinish();
                                    } else if (status != 10){//如果蓝牙状态码为 10 就不回调 下面的
                                        listener.onError(status);
                                    }
                                }
                            });
                            transport.sendPacket(packet2send.array());
                            // Moves packetIndex past the list, so a repeated ack neither resends
                            // 0x04 nor sends another frame.
                            packetIndex += 100;
                        } else {
                            if (packetIndex<=packets.size()) {
                                sendNextPacket();
                            }
                        }
                    }else {
                        // Any reply other than 6 resends the same frame with the same sequence
                        // number, and this repeats for as long as such replies arrive.
                        sendNextPacket();
                    }
                }


                @Override
                public void onError(int step) {
                }
            });
            transport.sendPacket(rawPacket.array());
        }
    }

    /**
     * Needs more than 12 characters and treats the last two as a hex byte, adding one with
     * wrap-around and no carry into earlier bytes. For example, ...:0F becomes ...:10, ...:09
     * becomes ...:0A and ...:FF becomes ...:00. A non-hex tail is logged and deviceAddress stays
     * as it was.
     */
    private void incrementAddress(final String mac) {
        if(!(TextUtils.isEmpty(mac)) && mac.length() > 12) {
            try {
                int lastTwoMac = Integer.parseInt(mac.substring(mac.length() - 2,
                        mac.length()), 16);
                String last2 = "";
                if (lastTwoMac == 255) {
                    last2 = "00";
                } else {
                    lastTwoMac +=1;
                    last2 = Integer.toHexString(lastTwoMac).toUpperCase();
                }
                last2 = padHex(last2);
                String newAddress = mac.substring(0,
                        mac.length() - 2) + last2;
                this.deviceAddress = newAddress;
                Log.e(LOG_TAG,"mAddress="+deviceAddress);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens a new BleConnection whose callback pushes the payload when the link is ready and
     * reports the result; isReconnecting is cleared before the connect starts.
     */
    private void connectDevice(BluetoothDevice device) {
        BleConnection connection = new BleConnection(device,null, 0);
        connection.setCallback(connectionCallback);
        isReconnecting = false;
        connection.connect(FileUtil.context.getApplicationContext());
    }

    /**
     * TQL layout: magic in bytes 0 to 2, mode at 3, a byte at 4, 10 bytes at 5, payload length
     * little-endian at 15, 10 bytes at 19, data length little-endian at 29 and a 16-byte key at
     * 33. DATA starts at 49 and PAYLOAD follows it. Both key strings come from the one key field,
     * so a single 16-byte key can match both.
     */
    private int parseHeader(byte[] header) throws Exception {
        if (header.length < 49) {
            return UpgradeResult.FAILURE;
        }
        byte[] infoA = new byte[10];
        System.arraycopy(header, 5, infoA, 0, 10);
        byte[] pLenbytes4bin = new byte[4];
        System.arraycopy(header, 15, pLenbytes4bin, 0, 4);
        payloadLength = HexUtil.bytesToIntLE(pLenbytes4bin);
        byte[] infoB = new byte[10];
        System.arraycopy(header, 19, infoB, 0, 10);
        byte[] dLenbytes4bin = new byte[4];
        System.arraycopy(header, 29, dLenbytes4bin, 0, 4);
        dataLength = HexUtil.bytesToIntLE(dLenbytes4bin);
        byte[] keyA = new byte[16];
        System.arraycopy(header, 33, keyA, 0, 16);
        String keyAFile = HexUtil.bytesToSpacedHex(keyA);
        String keyBFile = HexUtil.bytesToSpacedHex(keyA);

        // Rejects lengths that would read past the end, e.g. a 1049-byte file has 1000 bytes after
        // the header, so dataLength 800 allows a payload of at most 200. Testing dataLength first
        // keeps the subtraction in the payload test non-negative.
        if (dataLength < 0 || payloadLength < 0
                || dataLength > header.length - 49
                || payloadLength > header.length - 49 - dataLength) {
            return UpgradeResult.FAILURE;
        }

        //对DATA数据解析
        //分割生成 DATA 和 PAYLOAD
        dataBytes = new byte[dataLength];
        System.arraycopy(header, 49, dataBytes, 0, dataLength);

        //payload
        payload = new byte[payloadLength];
        System.arraycopy(header, dataLength + 49, payload, 0, payloadLength);

        dataChecksum = HexUtil.checksum(dataBytes);

        if (listener != null) {
            // The listener receives the file info before fileKeyA and fileKeyB are stored below.
            listener.onFileInfo(payloadLength, keyBFile, dataLength, keyAFile);
        }

        // Pre-splits DATA into 20-byte chunks for the standard flow; the "40.8" MCU path clears
        // the list and rebuilds it with 16-byte chunks.
        buildPackets20();

        this.fileKeyA = keyBFile;
        this.fileKeyB = keyAFile;

        // The key check runs only when both expected keys are set. A file loaded before its key
        // still returns SUCCESS, and the comparison happens later in parseKeyString, loadKeyFile
        // or startUpgrade.
        if (!TextUtils.isEmpty(this.expectedKeyA) && !TextUtils.isEmpty(this.expectedKeyB)) {
            if (!this.expectedKeyA.equals(this.fileKeyA) || !this.expectedKeyB.equals(this.fileKeyB)) {
                return UpgradeResult.KEY_MISMATCH;
            }else {
                return UpgradeResult.SUCCESS  ;
            }
        } else {
            return UpgradeResult.SUCCESS;
        }
    }

    /**
     * Returns 4 when the file, a length or a key is missing. KEY_MISMATCH comes when either key
     * pair differs.
     */
    private int startUpgradeForModel() {
        if (firmwareFile == null || payloadLength == 0 || dataLength == 0 ) {
            return 4;
        }
        if (TextUtils.isEmpty(this.expectedKeyA) || TextUtils.isEmpty(this.fileKeyA) || TextUtils.isEmpty(this.expectedKeyB) || TextUtils.isEmpty(this.fileKeyB)) {
            return 4;
        }else {
            if (!this.expectedKeyA.equals(this.fileKeyA) || !this.expectedKeyB.equals(this.fileKeyB)) {
                return UpgradeResult.KEY_MISMATCH;
            }
        }

        PenConfig.ledEnabled = false;

        // Mode 2 skips the MCU transfer and only pushes the payload through a BleConnection after
        // the transport reports finish.
        if (upgradeMode == 2) {
            listener.onStateError(STATE_IDLE);
            isBtRunning = true;
            scheduleConnect(payload);

        } else {//升级MCU

            isOtaRunning = true;
            PenConfig.offlineSaveEnabled = true;

            // The MCU path does not send at once. The count listener below builds the 16-byte
            // packets, and with them sends the header frame, on the first count event that finds
            // the list empty.
            listener.onStartProgram();
            transport.cancelUpgrade();
            packets.clear();
            // 收到回调后再分包发送
            transport.setCountListener(new PenCommAgent.CountListener() {
                @Override
                public void onCountChanged(int count) {
                    if (packets.size() == 0) {
                        // Inside the anonymous listener, this refers to the listener object, so
                        // the lock is held on it rather than on the updater.
                        synchronized (this) {
                            buildPackets16();
                        }
                    }
                }
            });


            // One-shot watchdog after 30 s: if no data frame has gone out, retryCount is raised
            // and the link is dropped on odd counts. For example, count 0 becomes 1 and
            // disconnects; the next run makes it 2 and does not. A disconnect makes onDisconnected
            // reconnect and onConnected call startUpgrade again, which schedules a new watchdog.
            getReconnectTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, retryCount + " / MCU,进入二十秒备份" + " 重连 startMcuUpgrade = " + mcuUpgradeStarted);
                    if (!mcuUpgradeStarted) {
                        retryCount ++ ;
                        if (retryCount % 2 != 0) {// MCU仍未开始升级 断开连接
                            transport.disconnectAll();
                        }
                    }
                }
            },30000);

        }
        // 0 only means the transfer was set up; completion and errors arrive through the listener.
        return 0 ;
    }

    /**
     * 序列化
     */
    public static byte[] serialize(Object target) {
        // Java serialization of target. Any IOException, including NotSerializableException for an
        // object that is not serializable, is printed and null is returned.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        byte[] data = null;
        try {
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            oo.writeObject(target);
            oo.flush();
            data = bo.toByteArray();
            oo.close();
            bo.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Inserts a space after every two characters and trims the trailing one, e.g. "A1B2C3" gives
     * "A1 B2 C3"; an odd length leaves a lone final character.
     */
    private String formatHexSpaced(String s) {
        return s.replaceAll("(.{2})", "$1 ").trim();
    }


    /**
     * Cuts dataBytes into 20-byte chunks with a shorter tail, e.g. 45 bytes give 20, 20, 5. There
     * is no 12-byte split as in buildPackets16, and empty data leaves the list empty. The local
     * count shadows the list field here as well.
     */
    private void buildPackets20() throws Exception {
        packets.clear();
        // 计算分包数
        Integer packets = dataBytes.length / 20;
        // 如果有余数则包数+1
        if (packets * 20 < dataBytes.length) {
            ++packets;
        }
        for (int n = 0; n < packets; n++) {
            if (n == packets - 1) { // 最后一包 剩下多少byte,就有多少个
                byte[] lastPnum = new byte[dataBytes.length - (20 * n)];
                System.arraycopy(dataBytes, 20 * n, lastPnum, 0, dataBytes.length - (20 * n));
                this.packets.add(lastPnum);
            } else { // 否则 每包都发20字节
                byte[] pakcet = new byte[20];
                System.arraycopy(dataBytes, 20 * n, pakcet, 0, 20);
                this.packets.add(pakcet);
            }
        }
    }

    public int getMode() {
        return upgradeMode;
    }


    /**
     * 是否需要验证文件类型
     */
    public boolean isValidateFileType() {
        return validateFileType;
    }


    public void setValidateFileType(boolean validateFileType) {
        this.validateFileType = validateFileType;
    }

    public void setTimerPeriod(int period) {
        timerPeriod = period;
    }

    public void setMode(int upgradeFirmware) {
        this.upgradeMode = upgradeFirmware;
    }

    /**
     * Needs penNote, then reads the whole file and hands it to parseHeader. Any exception,
     * including an index error on a one- or two-byte file during the magic check, is caught and
     * returns FAILURE. payloadLength is zeroed before the read.
     */
    public int loadFirmwareFile(String filePath) {
        if (TextUtils.isEmpty(deviceInfo.penNote)) {
            return 5;
        }

        byte[] fileBytes;

        try {
            payloadLength = 0 ;
            firmwareFile = new File(filePath);
            fileBytes = readFile(firmwareFile);

            if (fileBytes .length == 0) {
                return UpgradeResult.FAILURE;
            }

            // 文件头 "TQL"
            if (fileBytes[0] != 0x54 || fileBytes[1] != 0x51 || fileBytes[2] != 0x4C) return UpgradeResult.INVALID_FILE;

            byte phase = fileBytes[4];
            int mode = fileBytes[3];
            // Only mode bytes 0, 1 and 2 change upgradeMode; any other value keeps the mode set
            // earlier.
            switch (mode) {
                case 0:
                    upgradeMode = 0;
                    break;
                case 1:
                    upgradeMode = 1;
                    break;
                case 2:
                    upgradeMode = 2;
                    break;
                default:
                    break;
            }
            return parseHeader(fileBytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return UpgradeResult.FAILURE;
        }
    }

    /**
     * Splits bytes into chunks of singleSize with a shorter last chunk and returns each chunk as a
     * byte[] element, e.g. 10 bytes at size 4 give 4, 4, 2. singleSize must be positive, because 0
     * throws ArithmeticException.
     */
    public Object[] splitBytes(byte[] bytes, int singleSize) {
        int groupSize = (bytes.length%singleSize) == 0?(bytes.length/singleSize):(bytes.length/singleSize + 1);
        List<List<Byte>> bytesList = new ArrayList<List<Byte>>();
        for(int i = 0;i<groupSize;i++) {
            int m = i * singleSize ;
            List<Byte> sigSizeBytesList = new ArrayList<Byte>();
            for(int j = 0 ; j<singleSize && m<bytes.length;j++) {
                sigSizeBytesList.add(bytes[m]);
                m++;
            }
            bytesList.add(sigSizeBytesList);
        }
        Object[] objects = new Object[bytesList.size()];
        for (int i = 0; i<bytesList.size(); i++){
            List<Byte> bytes1 = bytesList.get(i);
            byte[] signleBytes = new byte[bytes1.size()];
            for (int j = 0; j<bytes1.size(); j++){
                signleBytes[j] = bytes1.get(j);
            }
            objects[i] = signleBytes;
        }
        return objects;
    }

    public void startUpgradeFromPath(String firmwarePath) {
        payload = readBytesFromPath(firmwarePath);
        if (payload == null) {
            // Nothing to send: the pen is not asked to get ready and the run is not marked active.
            isBtRunning = false;
            listener.onFailure();
            return;
        }
        // Marks the payload run as active, so onDisconnected reconnects on the "40.8" note.
        isBtRunning = true;
        scheduleConnect(payload);
    }

    /**
     * The array is kept as payload. A null array only makes scheduleConnect request a sync, while
     * isBtRunning stays set.
     */
    public void startUpgradeFromBytes(byte[] firmareBytes) {
        isBtRunning = true;
        payload = firmareBytes;
        scheduleConnect(firmareBytes);
    }

    public int startUpgradeLegacy(String keyFile) {
        // Set before any check, so even an early return makes the next startUpgradeStandard
        // announce no payload.
        resetPending = true;

        if (TextUtils.isEmpty(deviceInfo.penNote)) {
            return 5;
        }
        // 40.8 的固件升级逻辑与其它的不一样
        if (deviceInfo.penNote.equals("40.8")) {
            // On "40.8" this starts the MCU transfer directly, without the file and key checks of
            // startUpgradeForModel and regardless of upgradeMode; it returns 2 when no data is
            // loaded.
            PenConfig.offlineSaveEnabled = true;
            PenConfig.ledEnabled = false;
            if (dataBytes == null || dataBytes.length == 0) {
                return 2;
            }
            isOtaRunning = true;

            listener.onStartProgram();
            transport.cancelUpgrade();
            packets.clear();
            transport.setCountListener(new PenCommAgent.CountListener() {
                @Override
                public void onCountChanged(int count) {
                    if (packets.size() == 0) {
                        synchronized (this) {
                            buildPackets16();
                        }
                    }
                }
            });


            getReconnectTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(LOG_TAG, retryCount + " / MCU,进入二十秒备份" + " 重连 startMcuUpgrade = " + mcuUpgradeStarted);
                    if (!mcuUpgradeStarted) {
                        retryCount ++ ;
                        if (retryCount % 2 != 0) {// MCU仍未开始升级 断开连接
                            transport.disconnectAll();
                        }
                    }
                }
            },30000);

            return 0;
        } else {
            PenConfig.offlineSaveEnabled = true;
            PenConfig.ledEnabled = true;

            // Without loaded data the argument is handed to loadFirmware, so it is read as a TQL
            // firmware file.
            if (dataBytes == null || dataBytes.length == 0 || this.dataLength == 0) {
                int loadFirmware = loadFirmware(keyFile);
                if (loadFirmware != 0) {
                    return loadFirmware;
                }
            }

            // Copies the file keys as the expected ones, so the key comparison in startUpgrade
            // passes whenever the file supplied keys.
            expectedKeyA = fileKeyA;
            expectedKeyB = fileKeyB;
            return startUpgrade();
        }
    }


    public int loadBinFile(String binPath) {


        // The .bin suffix is required only while validateFileType is true.
        if (!binPath.endsWith(".bin") && validateFileType) {
            return UpgradeResult.FAILURE;
        }
        firmwareFile = new File(binPath);

        try {
            firmwareBytes = readFile(firmwareFile);
        } catch (IOException ioE) {
            ioE.printStackTrace();
            return UpgradeResult.FAILURE;
        }
        if (firmwareBytes.length < 64) {
            return UpgradeResult.FAILURE;
        }
        // Layout: 10 bytes at 4, payload length little-endian at 14, key A at 18, 10 bytes at 34,
        // data length little-endian at 44 and key B at 48. PAYLOAD starts at 64 and DATA follows
        // it, the reverse of the TQL order.
        byte[] file1 = new byte[10];
        System.arraycopy(firmwareBytes, 4, file1, 0, 10);
        byte[] pLenbytes4bin = new byte[4];
        System.arraycopy(firmwareBytes, 14, pLenbytes4bin, 0, 4);
        byte[] keyA = new byte[16];
        System.arraycopy(firmwareBytes, 18, keyA, 0, 16);
        String keyAFile = HexUtil.bytesToSpacedHex(keyA);
        // 转换 PAYLOAD.bin 的长度 4字节 int
        payloadLength = HexUtil.bytesToIntLE(pLenbytes4bin);
        byte[] file2 = new byte[10];
        System.arraycopy(firmwareBytes, 34, file2, 0, 10);
        byte[] dLenbytes4bin = new byte[4];
        System.arraycopy(firmwareBytes, 44, dLenbytes4bin, 0, 4);
        byte[] keyB = new byte[16];
        System.arraycopy(firmwareBytes, 48, keyB, 0, 16);
        String keyBFile = HexUtil.bytesToSpacedHex(keyB);
        //生成 size = payLoadLength 的 Payload 数组
        if (payloadLength < 0 || payloadLength > firmwareBytes.length - 64) {
            return UpgradeResult.FAILURE;
        }
        payload = new byte[payloadLength];
        System.arraycopy(firmwareBytes, 64, payload, 0, payloadLength);

        // 转换 DATA.bin 的长度 4字节 int
        dataLength = HexUtil.bytesToIntLE(dLenbytes4bin);
        // Bounds are checked in order, e.g. a 1064-byte file with payloadLength 600 leaves room
        // for at most 400 bytes of data.
        if (dataLength < 0 || dataLength > firmwareBytes.length - 64 - payloadLength) {
            return UpgradeResult.FAILURE;
        }
        dataBytes = new byte[dataLength];
        System.arraycopy(firmwareBytes, payloadLength + 64, dataBytes, 0, dataLength);

        // Unlike parseHeader, this does not pre-split packets; startUpgradeStandard builds them.
        dataChecksum = HexUtil.checksum(dataBytes);

        if (listener != null) {
            listener.onFileInfo(payloadLength, keyAFile, dataLength, keyBFile);
        }

        fileKeyA = keyAFile;
        fileKeyB = keyBFile;

        if (!TextUtils.isEmpty(this.expectedKeyA) && !TextUtils.isEmpty(this.expectedKeyB)) {
            if (!this.expectedKeyA.equals(this.fileKeyA) || !this.expectedKeyB.equals(this.fileKeyB)) {
                return UpgradeResult.KEY_MISMATCH;
            }else {
                return UpgradeResult.SUCCESS  ;
            }
        } else {
            return UpgradeResult.SUCCESS;
        }

    }


    /**
     * "40.8" runs startUpgradeForModel and any other note runs startUpgradeStandard; both refuse
     * to start when a key is missing or differs.
     */
    public int startUpgrade() {
        if (TextUtils.isEmpty(deviceInfo.penNote)) {
            return 5;
        }
        int upgradeResult;
        if (deviceInfo.penNote.equals("40.8")) {
            upgradeResult = startUpgradeForModel();
        } else {
            upgradeResult = startUpgradeStandard();
        }
        return upgradeResult;
    }


    public int startUpgradeStandard() {
        if (dataBytes == null || dataBytes.length == 0) {
            return UpgradeResult.FAILURE;
        }
        if (dataLength == 0) {
            return UpgradeResult.FAILURE ;
        }
        if (firmwareFile == null) {
            return 4 ;
        }
        if (TextUtils.isEmpty(this.expectedKeyA) || TextUtils.isEmpty(this.fileKeyA) || TextUtils.isEmpty(this.expectedKeyB) || TextUtils.isEmpty(this.fileKeyB)) {
            return 4;
        }else {
            if (!this.expectedKeyA.equals(this.fileKeyA) || !this.expectedKeyB.equals(this.fileKeyB)) {
                return UpgradeResult.KEY_MISMATCH;
            }
        }
        PenConfig.ledEnabled = true;



        try {
            // Rebuilds the 20-byte chunks, replacing any 16-byte split left by an MCU run.
            buildPackets20();
        } catch (Exception ex) {
            ex.printStackTrace();
            return UpgradeResult.FAILURE;
        }

        PacketChecksum crc = new PacketChecksum();
        byte[] command = crc.compute(dataBytes);

        if (resetPending) {
            payloadLength = 0 ;
            resetPending = false;
        }

        // 第一包: 命令 + DATA 长度 + 是否有 payload + CRC
        byte[] packet1Data = new byte[12];
        // Header sent with sendData: five fixed bytes, dataLength big-endian in bytes 5 to 8, a
        // payload flag in byte 9, and the two CRC bytes over all of dataBytes in reverse order in
        // bytes 10 and 11.
        packet1Data[0] = 0x00;
        packet1Data[1] = 0x08;
        packet1Data[2] = 0x03;
        packet1Data[3] = 0x0;
        packet1Data[4] = 0x07;
        packet1Data[5] = (byte) ((dataLength >> 24) & 0xFF);
        packet1Data[6] = (byte) ((dataLength >> 16) & 0xFF); //LEN4
        packet1Data[7] = (byte) ((dataLength >> 8) & 0xFF);  //LEN3
        packet1Data[8] = (byte) (dataLength & 0xFF);         //LEN2 & LEN1 = DATA.bin 的大小
        packet1Data[9] = (byte) ((payloadLength > 0) ? 0x01 : 0x00);// 01 :payload  00 : 没有
        packet1Data[10] = command[1]; //CRC ，data 的CRC校验
        packet1Data[11] = command[0]; //CRC

        transport.sendData(packet1Data);
        transport.setUpgradeListener(new PenCommAgent.UpgradeListener() {
            @Override
            public void onStart() {
                // The device resuming after a 40-packet pause clears the flag, so the timer sends
                // again.
                awaitingAck = false;
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onProgress(int progress) {
                // Progress 0 is the completion report. With a payload, the payload push is
                // prepared through scheduleConnect; without one, only onFinish is called. Any
                // other value cancels the stream and goes to onError.
                if (progress == 0) {
                    if (payloadLength == 0){
                        listener.onFinish();
                    }else {
                        listener.onFinish();
                        PenConfig.offlineSaveEnabled = false;
                        isBtRunning = true;
                        scheduleConnect(payload);
                    }
                } else {
                    // Stops the data stream; a later cmd 0 starts a fresh timer.
                    if (dataTimer != null) {
                        dataTimer.cancel();
                    }
                    listener.onError(progress);
                }
                // This six-byte message is sent after either outcome.
                transport.sendData(new byte[]{0x00, 0x08 , 0x03,3,1,0});
            }

            @Override
            public void onPacket(byte cmd) {
                // cmd 0 starts or restarts the stream from packet 0 on a fresh timer, one packet
                // every timerPeriod ms; any other cmd is reported as an error.
                if (cmd == 0) {

                    PenConfig.offlineSaveEnabled = true;
                    if (dataTimer != null) {
                        dataTimer.cancel();
                    }
                    dataTimer = new Timer();
                    sentPacketCount = 0;
                    // Each tick sends one packet unless paused. After the last packet, one more
                    // tick cancels the timer and reports 100% again. For example, with 200
                    // packets, 40 sent gives 20% and the stream pauses.
                    dataTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!awaitingAck) { // 每发40包后暂停,等待设备确认
                                if (packets.size() > 0 && sentPacketCount < packets.size()) {
                                    byte[] packet = packets.get(sentPacketCount);
                                    transport.sendPacket(packet);
                                    sentPacketCount++;
                                } else {
                                    dataTimer.cancel();
                                }
                                if (sentPacketCount <= packets.size()) {
                                    int progress = (sentPacketCount * 100) / packets.size();
                                    listener.onProgress(progress);
                                }
                                // Pauses after every 40 packets until onStart clears the flag.
                                if (sentPacketCount % 40 == 0) {
                                    awaitingAck = true;
                                }
                            }
                        }
                    }, 0, timerPeriod);
                } else {
                    listener.onError(cmd);
                }
            }

            @Override
            public void onError(int step) {
                // Progress from an error step only rises when the step moves back from the
                // previous one, e.g. 100 packets, previous step 60, new step 30 gives (100 - 30) *
                // 100 / 100 = 70%; otherwise 0% is reported. Steps at or past the list size are
                // ignored.
                if (step < packets.size()) {
                    //控制 进度条只会变大 不会变小
                    if (lastProgressIndex != -1 && lastProgressIndex > step) {
                        int finalProgress = ((packets.size() - step) * 100) / packets.size();
                        listener.onProgress(finalProgress);
                    } else {
                        listener.onProgress(0);
                    }
                    lastProgressIndex = step ;
                }
            }
        });
        return UpgradeResult.SUCCESS ;
    }


    /**
     * After trimming, 32 characters become one key used for both, and 64 become key A then key B.
     * The comparison with the file keys is exact string equality, so case and spacing must match
     * HexUtil.bytesToSpacedHex output. The keys are compared only when a file has been loaded.
     */
    public int parseKeyString(String key) {
        key = key.trim();
        if (key.length() == 32) {
            String keyA = key.substring(0, 32);
            expectedKeyA = formatHexSpaced(keyA);
            expectedKeyB = formatHexSpaced(keyA);
        } else if (key.length() == 64) {
            String keyA = key.substring(0, 32);
            String keyB = key.substring(32, 64);
            expectedKeyA = formatHexSpaced(keyA);
            expectedKeyB = formatHexSpaced(keyB);
        } else {
            return UpgradeResult.FAILURE;
        }

        if (listener != null) {
            listener.onKeyInfo(expectedKeyA.trim(), expectedKeyB.trim());
        }

        if (!TextUtils.isEmpty(fileKeyA) && !TextUtils.isEmpty(fileKeyB)) {
            if (!fileKeyA.equals(expectedKeyA) || !fileKeyB.equals(expectedKeyB)) {
                return UpgradeResult.KEY_MISMATCH;
            }
        }

        return UpgradeResult.SUCCESS;
    }

    /**
     * Uses the first 16 bytes as both expected keys and ignores the rest of the file; the
     * .tqlotakey suffix is required only while validateFileType is true.
     */
    public int loadKeyFile(String keyFile) {

        if (!keyFile.endsWith(".tqlotakey") && validateFileType) {
            return UpgradeResult.FAILURE;
        }

        byte[] keyBytes = null;
        File file = new File(keyFile);
        try {
            keyBytes = readFile(file);
            if (keyBytes.length < 16) {
                return UpgradeResult.FAILURE;
            }
            byte[] key = new byte[16];
            System.arraycopy(keyBytes, 0, key, 0, 16);
            expectedKeyA = HexUtil.bytesToSpacedHex(key);
            expectedKeyB = HexUtil.bytesToSpacedHex(key);
            if (listener != null) {
                listener.onKeyInfo(expectedKeyA, expectedKeyB);
            }

            if (!TextUtils.isEmpty(fileKeyA) && !TextUtils.isEmpty(fileKeyB)) {

                if (!fileKeyA.equals(HexUtil.bytesToSpacedHex(key))
                        || !fileKeyB.equals(HexUtil.bytesToSpacedHex(key))) {
                    return UpgradeResult.KEY_MISMATCH;
                }
                return UpgradeResult.SUCCESS;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return UpgradeResult.FAILURE;
        }
        return UpgradeResult.SUCCESS;
    }

    /**
     * Replaces payload and payloadLength with the raw file, leaving DATA and the keys as they are;
     * on a read error both keep their previous values.
     */
    public int loadPayloadFile(String payloadPath) {
        File payloadFile = new File(payloadPath);
        try {
            payload = readFile(payloadFile);
            payloadLength = payload.length;
        } catch (IOException ex) {
            ex.printStackTrace();
            return UpgradeResult.FAILURE;
        }
        return UpgradeResult.SUCCESS;
    }

    public int loadFirmware(String firmwarePath) {
        return loadFirmwareFile(firmwarePath);
    }

    /**
     * Result handler for the BleConnection opened by connectDevice.
     */
    BleConnection.ConnectionCallback connectionCallback = new BleConnection.ConnectionCallback() {
        @Override
        public void onConnecting(BleConnection connection) {

        }

        @Override
        public void onStateChanged(BleConnection connection, int state) {
            switch (state) {
                // State 1 is success: the payload run ends, and the reconnect timer is cancelled
                // together with any retry tasks on it.
                case 1:
                    Log.d(LOG_TAG, "ota success : " );
                    FirmwareUpdater.isBtRunning = false;
                    payload = null ;
                    if (reconnectTimer != null) {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                    }
                    listener.onSuccess();
                    break;
                case 0:
                    isReconnecting = false;
                    Log.d(LOG_TAG, "ota failure : " );
                    payload = null;
                    listener.onFailure();
                    break;
                // State 2 stops the 35-second retry loop and reports the connection's own state,
                // calling onPrepare first when that state is 1.
                case 2:
                    otaAcknowledged = true;
                    isReconnecting = false;
                    if (connection.getState() == 1) {
                        listener.onPrepare();
                    }
                    listener.onStateError(connection.getState());
                    break;
            }
        }

        @Override
        public void onReady(BleConnection connection) {
            // Writes the current payload field, so bytes replaced after scheduleConnect are the
            // ones that get sent.
            if (payload == null) {
                return;
            }
            connection.writeData(payload);
        }

        @Override
        public void onDisconnecting(BleConnection connection) {

        }
    };


    /**
     * Text for the codes this class returns, e.g. 5 when penNote is empty and 4 when a key or the
     * file is missing; codes not listed get the unknown-error text.
     */
    public String getErrorMessage(int code) {
        switch (code) {
            case 0:
                return "成功";
            case 1:
                return "错误选择文件 或者 文件解析错误";
            case 2:
                return "校验key失败";
            case 4:
                return "缺失key文件";
            case 5:
                return "获取笔信息错误,到笔参数中查看boot版本号后,再尝试";
            case 10:
                return "选择错误的bin文件";
            default:
                return "未知异常";
        }
    }


    @Override
    public void onConnected() {
        Logger.info(LOG_TAG," 重连成功回调 " + " : 断开连接" + ",isOTARunning:" + isOtaRunning + ",isBtRunning:" + isBtRunning );
        // Only the "40.8" note reacts here. An MCU run restarts through startUpgrade, while a
        // payload reconnect resends the payload after 1 s and arms a 35-second check.
        if (isOtaRunning  && deviceInfo.penNote.equals("40.8") ) {
            startUpgrade();
        }else if (isReconnecting && deviceInfo.penNote.equals("40.8")){
            getReconnectTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    scheduleConnect(payload);
                }
            },1000);

            // If no state 2 has arrived and retryCount is below 5, the link is dropped and
            // retried. At 5, the timer and any task still on it are cancelled and onFailure is
            // reported.
            getReconnectTimer().schedule(new TimerTask() {
                @Override
                public void run() {
                    if (retryCount < 5) {
                        if (!otaAcknowledged) {
                            retryCount += 1;
                            isReconnecting = true;
                            transport.disconnectAll();
                        }
                    }else {
                        reconnectTimer.cancel();
                        reconnectTimer = null;
                        listener.onFailure();
                    }
                }
            },35000);

        }
    }

    @Override
    public void onDisconnected() {
        // A drop during an MCU run reconnects to deviceAddress. A drop during a payload run also
        // sets isReconnecting, so onConnected takes its payload branch. Other notes cause no
        // reconnect.
        if (isOtaRunning  && deviceInfo.penNote.equals("40.8") ) {
            transport.connect(deviceAddress);
        }else if (isBtRunning && deviceInfo.penNote.equals("40.8")){
            isReconnecting = true;
            transport.connect(deviceAddress);
        }
    }
}
