/*
 * Rebuilds multi-fragment pen transfers in a 512-byte buffer and turns each completed transfer
 * into points. Bytes 1, 2 and 3 of a fragment give the session, the fragment index and the
 * fragment count, and the payload from byte 4 is copied to index × 16. A bitmask tracks which
 * indexes have arrived and resets when the session byte changes. When every fragment is in, a
 * dispatch method decodes fixed-size records, adds stroke-end markers, stamps one shared time on
 * all points and delivers them once per session.
 */
package stroke;

import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.PointStore;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.LegacyPointData;
import com.dalrilor.bpen.model.PointData;

import java.util.ArrayList;
import java.util.List;

import app.pen.decode.PenPacketDecoder;

public class PacketAssembler {
    /**
     * Reassembly area addressed at 16 bytes per fragment index, so 32 slots fit; it is not cleared
     * between sessions.
     */
    public byte[] buffer;
    final int bufferSize = 512;
    /**
     * Bit n set means fragment n of the current session has arrived; it resets to 0 when the
     * session byte changes.
     */
    long receivedMask = 0;
    int sessionId = 0;
    int lastIndex = 0;
    int dataLength = 0;
    /**
     * Payload length of the final fragment; every other fragment is taken to be a full 16 bytes.
     */
    int lastPacketLength = 0;
    int pendingState = 0;
    long timestampBase = 0;
    int lastPageId = -1;
    boolean ready = false;
    /**
     * Session last dispatched; a dispatch delivers only when sessionId differs from it, so each
     * session is delivered at most once.
     */
    int lastSessionId = -1;

    StoreDataCallback callback;

    public PacketAssembler(StoreDataCallback listener) {
        buffer = new byte[512];
        this.callback = listener;
    }

    /**
     * Taken when Constants.ackmode is 2: decodes 5-byte legacy records and saves them through
     * PointStore rather than the callback.
     */
    void dispatchSessionPoints(int expectedTotal) {
        // The length is the full fragments plus the tail, capped at 512: 3 fragments with a
        // 10-byte last fragment give 10 + 2 × 16 = 42 bytes.
        dataLength = Math.min(lastPacketLength + (expectedTotal - 1) * 16, buffer.length);
        List<LegacyPointData> points = new ArrayList<>();
        // Fallback time in seconds; each record with a positive timestamp replaces it, so the last
        // such record wins.
        double timestamp = (double) (System.currentTimeMillis()) / 1000;
        for (int i = 0; i <= dataLength - 5; i += 5) {
            LegacyPointData data = PenPacketDecoder.decodePointModel(buffer, i);

            LegacyPointData pt2 = new LegacyPointData(data.getPaperType(), data.getPageId(), data.getX(), data.getY(), data.getPressure(), data.isStrokeStart(), data.getTimeStamp(), false);


            if (data.getTimeStamp() > 0) {
                timestamp = data.getTimeStamp();
            }

            if (data.getPressure() >= Constants.MIN_PRESSURE_VALUE) {
                // Every kept stroke start gets an end marker in front of it, except the record at
                // offset 0.
                if (i != 0 && data.isStrokeStart() == true) {
                    LegacyPointData pt = new LegacyPointData(data.getPaperType(), data.getPageId(), 0, 0, 0, false, pt2.getTimeStamp(), true);
                    points.add(pt);

                }

                points.add(pt2);
            }
        }

        for (int i = 0; i < points.size(); i++) {
            // All points share one time, truncated to whole seconds, which overwrites the records'
            // own timestamps.
            points.get(i).setTimeStamp((int) timestamp);
        }



        if (lastSessionId != sessionId) {
            lastSessionId = sessionId;


            if (points.size() > 0) {
                PointStore.savePoints(points);
            }
        }
    }


    /**
     * Default path: decodes 5-byte base records, keeps those whose raw value reaches
     * MIN_PRESSURE_VALUE and delivers them to the callback with address.
     */
    void dispatchBatchPoints(final byte[] address, int expectedTotal) {
        dataLength = Math.min(lastPacketLength + (expectedTotal - 1) * 16, buffer.length);

        List<PointData> points = new ArrayList<>();
        double timestamp = (double) (System.currentTimeMillis()) / 1000;
        for (int i = 0; i <= dataLength - 5; i += 5) {
            BasePointData data = PenPacketDecoder.decodeBasePoint(buffer, i);


            PointData pt2 = new PointData(data.getPaperType(), data.getPageId(), data.getX(), data.getY(), data.getPressure(), data.isStrokeStart(), data.getTimeStamp(), false, data.isVirtual());


            if (data.getTimeStamp() > 0) {
                timestamp = data.getTimeStamp();
            }


            if (data.getRawValue() >= Constants.MIN_PRESSURE_VALUE) {
                // Unlike dispatchSessionPoints, the marker is skipped only while no point has been
                // kept yet.
                if (points.size() != 0 && data.isStrokeStart() == true) {
                    PointData pt = new PointData(data.getPaperType(), data.getPageId(), 0, 0, 0, false, data.getTimeStamp(), true, data.isVirtual());
                    points.add(pt);
                }
                points.add(pt2);
            }
        }
        //**Add last point for one stroke
        if (dataLength != bufferSize) {
            // Reached only when the data is shorter than the full 512 bytes. A full buffer is left
            // without a closing marker; a shorter one is closed with a marker that copies the last
            // point's paper, page, time and virtual flag.
            if (points.size() > 0) {
                PointData old_pt = points.get(points.size() - 1);

                PointData pt = new PointData(old_pt.getPaper_type(), old_pt.getPage_id(), 0, 0, 0, false, old_pt.getTime_stamp(), true, old_pt.isIsvirtual());
                points.add(pt);
            }
        }



        for (int i = 0; i < points.size(); i++) {
            points.get(i).setTime_stamp((int) timestamp);
        }

        if (lastSessionId != sessionId) {
            lastSessionId = sessionId;


            if (points.size() > 0) {
                callback.BatchTimeCalback(address,points);

            }
        }
    }

    /**
     * Works like dispatchBatchPoints with 6-byte records: inputmode 1 picks the secondary decoder
     * and any other value the timed one. A 42-byte length yields seven records, at 0, 6, … 36.
     */
    void dispatchModePoints(final byte[] address, int expectedTotal, int inputmode) {
        dataLength = Math.min(lastPacketLength + (expectedTotal - 1) * 16, buffer.length);

        List<PointData> points = new ArrayList<>();
        double timestamp = (double) (System.currentTimeMillis()) / 1000;
        for (int i = 0; i <= dataLength - 6; i += 6) {
            BasePointData data;
            if (inputmode == 1) {
                data = PenPacketDecoder.decodeSecondaryPoint(buffer, i);
            } else {
                data = PenPacketDecoder.decodeTimedPoint(buffer, i);
            }
            PointData pt2 = new PointData(data.getPaperType(), data.getPageId(), data.getX(), data.getY(), data.getPressure(), data.isStrokeStart(), data.getTimeStamp(), false, data.isVirtual());




            if (data.getTimeStamp() > 0) {
                timestamp = data.getTimeStamp();
            }

            if (data.getRawValue() >= Constants.MIN_PRESSURE_VALUE) {
                if (points.size() != 0 && data.isStrokeStart() == true) {
                    PointData pt = new PointData(data.getPaperType(), data.getPageId(), 0, 0, 0, false, data.getTimeStamp(), true, data.isVirtual());
                    points.add(pt);
                }
                points.add(pt2);
            }
        }
        if (dataLength != bufferSize) {
            if (points.size() > 0) {
                PointData old_pt = points.get(points.size() - 1);

                PointData pt = new PointData(old_pt.getPaper_type(), old_pt.getPage_id(), 0, 0, 0, false, old_pt.getTime_stamp(), true, old_pt.isIsvirtual());
                points.add(pt);
            }

        }

        for (int i = 0; i < points.size(); i++) {
            points.get(i).setTime_stamp((int) timestamp);
        }

        if (lastSessionId != sessionId) {
            lastSessionId = sessionId;


            if (points.size() > 0) {
                if (inputmode == 1) {
                    callback.BatchTimeCalback(address,points);
                } else {
                    callback.BatchTimeCalback(address,points);
                }
            }
        }
    }

    /**
     * Fragments may arrive in any order, since each is placed by its own index; a duplicate sets
     * the same mask bit again and overwrites its slot.
     */
    public void receivePacket(byte[] address, byte[] packet) {
        if (!fragmentFits(packet)) {
            return;
        }
        // Acknowledgement frame: two header bytes followed by the received-fragment mask
        byte[] egressPacket = new byte[6];
        System.arraycopy(packet, 0, egressPacket, 0, 2);
        int xorVal = BitUtils.toUnsigned(packet[1]);
        int index = BitUtils.toUnsigned(packet[2]);
        int expectedTotal = BitUtils.toUnsigned(packet[3]);
        // A new session byte starts over; stale bytes in buffer remain until new fragments
        // overwrite them.
        if (xorVal != sessionId) {
            receivedMask = 0;

            sessionId = xorVal;


            dataLength = 0;
            lastIndex = 0;
        }


        receivedMask |= (1L << index);
        BitUtils.writeBytes(egressPacket, BitUtils.toBytes(receivedMask), 2);


        // Fragment index 2 lands at buffer offset 32.
        System.arraycopy(packet, 4, buffer, index * 16, packet.length - 4);


        // Stores the payload length of the final fragment, which defines the tail length.
        if (index == expectedTotal - 1) {
            lastPacketLength = packet.length - 4;
        }

        // All fragments of the session have arrived
        if (receivedMask == ((1L << expectedTotal) - 1) && (expectedTotal > 0)) {
            // Reached when the mask equals exactly the low count bits, 7 for 3 fragments; a bit at
            // or beyond the count blocks this until the session changes.
            if (Constants.ackmode == 2) {
                dispatchSessionPoints(expectedTotal);
            } else {
                dispatchBatchPoints(address,expectedTotal);
            }
        }


        // Records the index of the latest fragment.
        lastIndex = index;
    }

    /**
     * Same reassembly as receivePacket on the same fields, but it always dispatches through
     * dispatchModePoints, with mode choosing the record format.
     */
    public void receivePacketMode(byte[] address, byte[] packet, int mode) {
        if (!fragmentFits(packet)) {
            return;
        }
        byte[] outbuf = new byte[6];
        System.arraycopy(packet, 0, outbuf, 0, 2);
        int streamId = BitUtils.toUnsigned(packet[1]);
        int pktIdx = BitUtils.toUnsigned(packet[2]);
        int totalFrames = BitUtils.toUnsigned(packet[3]);
        if (streamId != sessionId) {
            receivedMask = 0;
            sessionId = streamId;
            dataLength = 0;
            lastIndex = 0;
        }
        receivedMask |= (1L << pktIdx);
        BitUtils.writeBytes(outbuf, BitUtils.toBytes(receivedMask), 2);
        System.arraycopy(packet, 4, buffer, pktIdx * 16, packet.length - 4);
        if (pktIdx == totalFrames - 1) {
            lastPacketLength = packet.length - 4;
        }
        if (receivedMask == ((1L << totalFrames) - 1) && (totalFrames > 0)) {

            dispatchModePoints(address, totalFrames, mode);
        }
        lastIndex = pktIdx;
    }

    /**
     * Rejects null packets, packets under 4 bytes, and fragments that would run past the buffer:
     * index 31 with 16 payload bytes ends exactly at 512 and passes, while 17 bytes fail.
     */
    private boolean fragmentFits(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return false;
        }
        int idx = BitUtils.toUnsigned(packet[2]);
        return idx < buffer.length / 16 && idx * 16 + (packet.length - 4) <= buffer.length;
    }

}
