// Stand-in for a TQL smart pen (a Bluetooth LE device that can't be had here): a StandInPen with the TQL pen's services that writes strokes as the pen's 10-byte dot frames.
package com.orange.note.stub.pen;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import pen.comm.AppConfig;

/**
 * The TQL pen: stroke frames on the stroke characteristic, command replies on the command
 * characteristic, offline data on the offline characteristic (the SDK's AppConfig names them).
 * A stroke is written as a start frame (origin), a pen-down frame (time, force), one frame per
 * point (offset from the origin, force) and a frame with force 0 (pen up).
 */
public class TqlStandInPen extends StandInPen {
    private int counter;

    public TqlStandInPen(String address, String name) {
        super(address, name);
        service(UUID.fromString(AppConfig.STROKE_SERVICE), AppConfig.STROKE_UUID);
        service(UUID.fromString(AppConfig.COMMAND_SERVICE), AppConfig.COMMAND_UUID);
        service(UUID.fromString(AppConfig.OFFLINE_SERVICE), AppConfig.OFFLINE_UUID);
    }

    /** Draws one stroke through the points {x, y} (dot-code units, within 255 of the first). */
    public void stroke(int force, int[]... points) {
        for (byte[] frame : frames(force, points)) {
            send(AppConfig.STROKE_UUID, frame);
        }
    }

    /** Hands over one stroke written while the pen was away, as one chunk of its offline store. */
    public void offlineStroke(int force, int[]... points) {
        List<byte[]> frames = frames(force, points);
        byte[] chunk = new byte[frames.size() * 10];
        for (int i = 0; i < frames.size(); i++) {
            System.arraycopy(frames.get(i), 0, chunk, i * 10, 10);
        }
        send(AppConfig.OFFLINE_UUID, chunk);
    }

    private List<byte[]> frames(int force, int[]... points) {
        List<byte[]> frames = new ArrayList<>();
        int ox = points[0][0];
        int oy = points[0][1];
        frames.add(start(ox, oy));
        frames.add(down(force, (int) (System.currentTimeMillis() / 1000L)));
        for (int[] p : points) {
            frames.add(move(p[0] - ox, p[1] - oy, force));
        }
        int[] last = points[points.length - 1];
        frames.add(move(last[0] - ox, last[1] - oy, 0));
        return frames;
    }

    /** Advertises with the TQL pen's manufacturer data ("1234") and its name. */
    public void advertise(int rssi) {
        byte[] nameBytes = name.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] record = new byte[6 + 2 + nameBytes.length];
        record[0] = 5;
        record[1] = (byte) 0xFF;
        record[2] = '1';
        record[3] = '2';
        record[4] = '3';
        record[5] = '4';
        record[6] = (byte) (nameBytes.length + 1);
        record[7] = 0x09;
        System.arraycopy(nameBytes, 0, record, 8, nameBytes.length);
        advertise(record, rssi);
    }

    /** The pen answers a command with this reply frame. */
    public void reply(byte... frame) {
        send(AppConfig.COMMAND_UUID, frame);
    }

    private static byte[] start(int x, int y) {
        byte[] f = new byte[10];
        f[0] = (byte) 0xFE;
        f[1] = 0x01;
        f[2] = 0x60;
        f[4] = (byte) ((x >> 8) & 0x3f);
        f[5] = (byte) x;
        f[8] = (byte) (y >> 6);
        f[9] = (byte) ((y & 0x3f) << 2);
        return f;
    }

    private byte[] down(int force, int seconds) {
        byte[] f = new byte[10];
        f[0] = (byte) 0xFE;
        f[1] = 0x02;
        f[3] = (byte) ((force >> 8) & 3);
        f[4] = (byte) force;
        f[5] = (byte) counter++;
        f[6] = (byte) seconds;
        f[7] = (byte) (seconds >> 8);
        f[8] = (byte) (seconds >> 16);
        f[9] = (byte) (seconds >> 24);
        return f;
    }

    private byte[] move(int dx, int dy, int force) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        byte[] f = new byte[10];
        f[0] = (byte) 0xFC;
        f[1] = 8;
        f[2] = (byte) (0x60 | (dx >= 0 ? 4 : 0) | ((ax >> 6) & 3));
        f[3] = (byte) ((ax & 0x3f) << 2);
        f[4] = (byte) ((dy >= 0 ? 4 : 0) | ((ay >> 6) & 3));
        f[5] = (byte) ((ay & 0x3f) << 2);
        f[7] = (byte) ((force >> 8) & 3);
        f[8] = (byte) force;
        f[9] = (byte) counter++;
        return f;
    }
}
