// Stand-in for a BiBi (BBB) smart pen (a Bluetooth LE device that can't be had here): a StandInPen with the BiBi data service that writes strokes as the pen's 5-byte realtime frames.
package com.orange.note.stub.pen;

import com.dalrilor.bpen.common.Constants;

import java.io.ByteArrayOutputStream;

/**
 * The BiBi pen: the app writes commands on RX_CHAR_UUID, the pen answers and sends dots on
 * TX_CHAR_UUID (the SDK's Constants give both). A realtime packet is 00 01 followed by 5-byte
 * frames: a paper frame (paper type, page as 4 bytes little-endian), one frame per dot (pressure,
 * then x and y packed as the SDK's PenDataParser reads them) and a pen-up frame (tag 0).
 */
public class BbbStandInPen extends StandInPen {
    private int status;

    public BbbStandInPen(String address, String name) {
        super(address, name);
        service(Constants.RX_SERVICE_UUID, Constants.RX_CHAR_UUID, Constants.TX_CHAR_UUID);
    }

    /** Answers the app's start command: the pen may be used (reply 00 07 01). */
    public void acceptUse() {
        send(Constants.TX_CHAR_UUID, new byte[]{0x00, 0x07, 0x01});
    }

    /** Reports its battery level in percent (reply 00 03 n). */
    public void battery(int percent) {
        send(Constants.TX_CHAR_UUID, new byte[]{0x00, (byte) Constants.COMMAND_LESS_BATTERY_STATUS, (byte) percent});
    }

    /** Reports its firmware version (reply 00 05 and the version's ASCII bytes). */
    public void firmware(String version) {
        byte[] text = version.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] reply = new byte[text.length + 2];
        reply[1] = (byte) Constants.COMMAND_LESS_DEVICE_VERSION;
        System.arraycopy(text, 0, reply, 2, text.length);
        send(Constants.TX_CHAR_UUID, reply);
    }

    /** Draws one stroke on page `page` through the points {x, y} (pen units, below 32768). */
    public void stroke(int paperType, long page, int pressure, int[]... points) {
        send(0x00, Constants.COMMAND_LESS_REALTIME_COORD, paperType, page, pressure, points);
    }

    /** Sends one stroke it stored while not connected (offline data, packet 02 00, same frames). */
    public void storedStroke(int paperType, long page, int pressure, int[]... points) {
        send(0x02, 0x00, paperType, page, pressure, points);
    }

    /** Reports that all its stored data has been sent (reply 00 14). */
    public void syncComplete() {
        send(Constants.TX_CHAR_UUID, new byte[]{0x00, 0x14});
    }

    private void send(int kind, int command, int paperType, long page, int pressure, int[]... points) {
        status = (status + 1) & 0x03;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(kind);
        out.write(command);
        out.write(paperType);
        for (int i = 0; i < 4; i++) {
            out.write((int) (page >> (8 * i)) & 0xff);
        }
        for (int[] p : points) {
            int x = p[0], y = p[1];
            out.write(pressure);
            out.write(((x & 0x3f) << 2) | status);
            out.write((x >> 6) & 0xff);
            out.write(((x >> 14) & 1) | ((y & 0x7f) << 1));
            out.write((y >> 7) & 0xff);
        }
        out.write(new byte[5], 0, 5);
        send(Constants.TX_CHAR_UUID, out.toByteArray());
    }
}
