/*
 * Reassembles a pen stroke that arrives as numbered chunks into a 512-byte buffer. It acknowledges
 * chunks with a 6-byte packet that carries a receive bitmask, and once every chunk is present it
 * decodes the buffer into points and hands them on. Each packet has a four-byte header: byte 1 is
 * the stroke number, byte 2 the chunk index and byte 3 the chunk count. The data after the header
 * is copied to offset index * 16. handlePacket and handlePacketWithMode read and update the same
 * buffer, mask and stroke fields. Constants.ackmode decides whether acks are sent at once or held
 * in pendingAck.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import app.pen.decode.PenPacketDecoder;

import com.dalrilor.bpen.callback.AckSender;

import com.dalrilor.bpen.common.BitUtils;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.PointStore;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.LegacyPointData;
import com.dalrilor.bpen.model.PointData;

import java.util.ArrayList;
import java.util.List;

public class PacketAssembler {
    /**
     * Capacity of the reassembly buffer. fitsBuffer rejects chunks that would write past it, and
     * each flush caps the decoded length at it.
     */
    final int bufferSize = 512;
    public byte[] buffer;
    Context context;
    /**
     * Bit i is set once chunk i of the current stroke has arrived. fitsBuffer keeps the index at
     * 32 or below, so this shift stays inside the long.
     */
    long strokeBits = 0;
    /**
     * Stroke number currently being collected. A packet with a different byte 1 clears the mask
     * and starts the stroke over.
     */
    int strokeId = 0;
    /**
     * Index of the previous chunk. A new stroke resets it to 0, so that stroke's chunk 0 always
     * counts as out of order and is acked.
     */
    int lastIndex = 0;
    int dataLength = 0;
    /**
     * Data length of the final chunk, recorded when index equals total - 1. The flushes add it to
     * 16 bytes for each earlier chunk.
     */
    int lastPacketLength = 0;
    int reserved = 0;
    long reservedLong = 0;
    AckSender ackSender;
    int lastAck = -1;
    boolean flagUnused = false;
    /**
     * Ack held back when ackmode is non-zero. Each new ack replaces the one before it.
     */
    byte[] pendingAck = null;
    /**
     * Stroke number last delivered. If the same stroke completes again, for example because its
     * final chunk is resent, it is decoded but not delivered a second time.
     */
    int lastNotifiedStroke = -1;

    BlueDelegate delegate;

    public PacketAssembler(Context context, AckSender ackSender, BlueDelegate delegate) {
        this.context = context;
        this.buffer = new byte[bufferSize];
        this.ackSender = ackSender;
        this.delegate = delegate;
    }

    /**
     * Packets shorter than the header are ignored and get no ack.
     */
    public void handlePacket(byte[] packet) {
        if (packet == null || packet.length < 4) {
            return;
        }
        // Ack layout: bytes 0 and 1 echo the packet, and the packed receive mask is written from
        // byte 2.
        byte[] ackPacket = new byte[6];
        ackPacket[0] = packet[0];
        ackPacket[1] = packet[1];
        int strokeNumber = BitUtils.byteToInt(packet[1]);
        int index = BitUtils.byteToInt(packet[2]);
        int total = BitUtils.byteToInt(packet[3]);
        // A chunk whose data would end past the buffer is dropped without an ack. For example,
        // index 31 with 20 data bytes needs 516 bytes, which is more than 512.
        if (!fitsBuffer(packet, index)) {
            return;
        }
        if (strokeNumber != strokeId) {
            this.strokeBits = 0;
            this.strokeId = strokeNumber;
            lastIndex = 0;
            dataLength = 0;
        }

        // mark this chunk as received and put the mask into the ack
        strokeBits = strokeBits | (1L << index);
        BitUtils.writeAt(ackPacket, BitUtils.packBits(strokeBits), 2);

        // Every chunk but the last is assumed to hold 16 bytes, because the flush length is
        // computed that way.
        System.arraycopy(packet, 4, buffer, index * 16, packet.length - 4);
        // Acks go out only for the last chunk or for a chunk that does not follow the previous
        // index. For 4 chunks arriving in order, only chunks 0 and 3 are acked.
        if( index > total - 2 || lastIndex + 1 != index)
        {
            if (index == total - 1) {
                lastPacketLength = packet.length - 4;
            }
            if(Constants.ackmode == 0) {
                ackSender.send(ackPacket);
            }
            else {
                pendingAck = new byte[6];
                System.arraycopy(ackPacket, 0, pendingAck, 0, 6);
            }
        }

        else
        {

            if( total == 1 )
            {
                if(Constants.ackmode == 0) {
                    ackSender.send(ackPacket);
                }
                else {
                    pendingAck = new byte[6];
                    System.arraycopy(ackPacket, 0, pendingAck, 0, 6);
                }
            }
        }

        // all chunks of the stroke have arrived
        if (strokeBits == (1L << total) - 1 && total > 0) {
            // Example: total 3 completes only at mask 0b111 = 7, and any bit at or beyond total
            // keeps it from matching. A one-chunk stroke completes at mask 1. ackmode 2 stores
            // points instead of notifying the delegate.
            if(Constants.ackmode == 2)
            {
                flushBasicPoints(total);
            }
            else {
                flushPoints(total);
            }
        }

        // Set after the flush, so the next chunk's order check compares against this chunk.
        lastIndex = index;

    }

    /**
     * Uses the same reassembly and ack rules as handlePacket. A completed stroke, however, is
     * decoded as 6-byte records by flushPointsWithMode, and the mode chooses the decoder and
     * delegate method regardless of ackmode.
     */
    public void handlePacketWithMode(byte[] packet, int mode)
    {
        if (packet == null || packet.length < 4) {
            return;
        }
        byte[] ackPacket = new byte[6];
        ackPacket[0] = packet[0];
        ackPacket[1] = packet[1];
        int strokeNumber = BitUtils.byteToInt(packet[1]);
        int index = BitUtils.byteToInt(packet[2]);
        int total = BitUtils.byteToInt(packet[3]);
        if (!fitsBuffer(packet, index)) {
            return;
        }
        if (strokeNumber != strokeId) {
            this.strokeBits = 0;
            this.strokeId = strokeNumber;
            lastIndex = 0;
            dataLength = 0;
        }

        strokeBits = strokeBits | (1L << index);
        BitUtils.writeAt(ackPacket, BitUtils.packBits(strokeBits), 2);

        System.arraycopy(packet, 4, buffer, index * 16, packet.length - 4);

        if( index > total - 2 || lastIndex + 1 != index)
        {
            if (index == total - 1) {
                lastPacketLength = packet.length - 4;
            }
            if(Constants.ackmode == 0) {
                ackSender.send(ackPacket);
            }
            else {
                pendingAck = new byte[6];
                System.arraycopy(ackPacket, 0, pendingAck, 0, 6);
            }
        }

        else
        {

            if( total == 1 )
            {
                if(Constants.ackmode == 0) {
                    ackSender.send(ackPacket);
                }
                else {
                    pendingAck = new byte[6];
                    System.arraycopy(ackPacket, 0, pendingAck, 0, 6);
                }
            }
        }



    if (strokeBits == (1L << total) - 1 && total > 0) {
        flushPointsWithMode(total, mode);
    }

        lastIndex = index;


}



    /**
     * True when the chunk's data, written at index * 16, ends inside the buffer. For example,
     * index 31 with 16 data bytes ends exactly at 512 and fits.
     */
    private boolean fitsBuffer(byte[] packet, int index) {
        return index * 16 + (packet.length - 4) <= buffer.length;
    }

    /**
     * Decodes the stroke as 5-byte records into LegacyPointData and saves them to PointStore
     * instead of notifying the delegate.
     */
    void flushBasicPoints(int total)
    {
        // Stroke length is 16 bytes per earlier chunk plus the last chunk's length, capped at the
        // buffer. For example, total 3 with a 10-byte last chunk gives 42 bytes, read as eight
        // records at offsets 0 to 35; the last 2 bytes are not read.
        dataLength = Math.min(lastPacketLength + 16 * (total - 1), bufferSize);
        List<LegacyPointData> points = new ArrayList<LegacyPointData>();;
        // Current time in seconds, used when no record has a positive timestamp.
        double lastTimestamp = System.currentTimeMillis() / 1000.0;

        for( int i = 0 ; i <= dataLength - 5; i +=5 )
        {
            LegacyPointData pointData = PenPacketDecoder.decodePointModel(buffer, i);
            LegacyPointData pd = new LegacyPointData(pointData.getPaperType(),
                    pointData.getPageId(),
                    pointData.getX(),
                    pointData.getY(),
                    pointData.getPressure(),
                    pointData.isStrokeStart(),
                    pointData.getTimeStamp(),
                    false);

            if(pointData.getTimeStamp() > 0)
            {
                lastTimestamp = pointData.getTimeStamp();
            }

            // Records below MIN_PRESSURE_VALUE are dropped. A stroke-start record at any offset
            // but 0 is preceded by a zero-coordinate separator point.
            if (pointData.getPressure() >= Constants.MIN_PRESSURE_VALUE ) {
                if (i != 0 && pointData.isStrokeStart()) {
                    points.add(new LegacyPointData(pointData.getPaperType(),pointData.getPageId(),0,0,0,false,pd.getTimeStamp(),true));
                }
                points.add(pd);
            }
        }
        // Every kept point is stamped with the last positive timestamp, or the fallback time, cut
        // to an int.
        for (int i =0; i < points.size(); i++) {
            LegacyPointData point = points.get(i);
            point.setTimeStamp((int) lastTimestamp);
        }
        // Points are delivered once per stroke number. A repeat completion builds the list and
        // then drops it.
        if( lastNotifiedStroke != strokeId )
        {
            lastNotifiedStroke = strokeId;
            if(points.size()>0) {
                PointStore.save(points);
            }
        }
    }

    /**
     * Decodes the stroke as 5-byte BasePointData records into PointData and delivers them through
     * notifyBatchPointData.
     */
    void flushPoints(int total) {
        dataLength = Math.min(lastPacketLength + 16 * (total - 1), bufferSize);

        List<PointData> points = new ArrayList<PointData>();;
        double lastTimestamp = System.currentTimeMillis() / 1000.0;
        for( int i = 0 ; i <= dataLength - 5; i +=5 )
        {
            BasePointData point = PenPacketDecoder.decodeBasePoint(buffer, i);
            PointData pd = new PointData(
                    point.getPaperType(),
                    point.getPageId(),
                    point.getX(),
                    point.getY(),
                    point.getPressure(),
                    point.isStrokeStart(),
                    point.getTimeStamp(),
                    false,point.isVirtual()
                    );
            if (point.getTimeStamp() > 0) {
                lastTimestamp = point.getTimeStamp();
            }
            // Filters on getCode instead of pressure. A stroke start gets a separator in front
            // only when some point was already kept.
            if (point.getCode() >= Constants.MIN_PRESSURE_VALUE) {
                if (  points.size() != 0 && point.isStrokeStart()) {
                    points.add(new PointData(point.getPaperType(),
                            point.getPageId(), 0,0,0,
                            false,point.getTimeStamp(),true,point.isVirtual()));
                }
                points.add(pd);
            }
        }

        // a stroke that does not fill the buffer ends here
        if( dataLength != bufferSize )
        {
            if( points.size() > 0 )
            {

                PointData pd = points.get(points.size() - 1);
                points.add(new PointData(
                        pd.getPaper_type(),
                        pd.getPage_id(),
                        0, 0, 0, false, pd.getTime_stamp(), true, pd.isIsvirtual()));
            }

        }


        for (int i =0; i < points.size(); i++) {
            PointData point = points.get(i);
            point.setTime_stamp((int) lastTimestamp);
        }
        if( lastNotifiedStroke != strokeId )
        {
            lastNotifiedStroke = strokeId;
            if(points.size()>0) {
                delegate.notifyBatchPointData(points);
            }
        }
    }


    /**
     * Works like flushPoints but reads 6-byte records. Mode 0x01 uses decodeSecondaryPoint and
     * notifyWrittingBatchPointData; any other mode uses decodeTimedPoint and
     * notifyOfflineBatchPointData with index -1.
     */
    void flushPointsWithMode(int total, int mode) {
        dataLength = Math.min(lastPacketLength + 16 * (total - 1), bufferSize);

        List<PointData> points = new ArrayList<PointData>();;
        double lastTimestamp = System.currentTimeMillis() / 1000.0;
        // For example, 42 bytes give seven records at offsets 0 to 36.
        for( int i = 0 ; i <= dataLength - 6; i +=6 )
        {
            BasePointData point = null;
            if(mode == 0x01)
            {
                 point = PenPacketDecoder.decodeSecondaryPoint(buffer, i);
            }
            else {
                 point = PenPacketDecoder.decodeTimedPoint(buffer, i);
            }
            PointData pd = new PointData(
                    point.getPaperType(),
                    point.getPageId(),
                    point.getX(),
                    point.getY(),
                    point.getPressure(),
                    point.isStrokeStart(),
                    point.getTimeStamp(),
                    false,point.isVirtual()
            );
            if (point.getTimeStamp() > 0) {
                lastTimestamp = point.getTimeStamp();
            }
            if (point.getCode() >= Constants.MIN_PRESSURE_VALUE) {
                if (  points.size() != 0 && point.isStrokeStart()) {
                    points.add(new PointData(point.getPaperType(),
                            point.getPageId(), 0,0,0,
                            false,point.getTimeStamp(),true,point.isVirtual()));
                }
                points.add(pd);
            }
        }

        if( dataLength != bufferSize )
        {
            if( points.size() > 0 )
            {

                PointData pd = points.get(points.size() - 1);
                points.add(new PointData(
                        pd.getPaper_type(),
                        pd.getPage_id(),
                        0, 0, 0, false, pd.getTime_stamp(), true, pd.isIsvirtual()));
            }

        }


        for (int i =0; i < points.size(); i++) {
            PointData point = points.get(i);
            point.setTime_stamp((int) lastTimestamp);
        }
        if( lastNotifiedStroke != strokeId )
        {
            lastNotifiedStroke = strokeId;
            if(points.size()>0) {
                if( mode == 0x01)
                {
                    delegate.notifyWrittingBatchPointData(points);
                }
                else {
                    delegate.notifyOfflineBatchPointData(points, -1);
                }
            }
        }
    }


}
