/*
 * Decodes live pen packets into PointData for the callback's RealtimeCalback. Each method cuts the
 * payload from offset 2 into fixed-size records and drops a leading page-number or paper-type
 * header after noting its page id and paper type. It then filters the rest through strokeStarted,
 * which persists between calls, so repeated start or end records collapse to one. parseRealtime
 * delivers the result at once; parseRealtimeAsync hands it to a shared StrokeBuilder and delivers
 * what that returns.
 */
package stroke;

import listener.BatchCallback;

import com.dalrilor.bpen.blemanager.StrokeBuilder;
import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.PointData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.pen.decode.PacketDecoder;

public class RealtimePointProcessor {

    int pointIndex = 0;
    long lastTimeStamp = 0;
    int lastPage = -1;
    boolean paused = false;
    StoreDataCallback callback;
    /**
     * baseTime takes the page id, and basePageId the paper type, of the latest header record whose
     * page id is positive.
     */
    long baseTime;
    int basePageId;
    long lastSampleTime = -1;
    int lastPageFlag = 0;
    /**
     * Set after a FUNC_RESERVE_START record or an end marker is emitted, and cleared by any record
     * above FUNC_RESERVE_START; while it is set, further records of those two kinds are dropped.
     * Both parse methods share it across calls.
     */
    boolean strokeStarted = false;
    long lastStrokeTime = -1;
    StrokeBuilder strokeProcessor;

    public RealtimePointProcessor(StoreDataCallback listener) {

        this.callback = listener;
        this.strokeProcessor = new StrokeBuilder();
    }

    public void parseRealtime(byte[] address, byte[] payload) {
        List<BasePointData> pts = new ArrayList<>();

        final long currentTs = System.currentTimeMillis();
        final double alignedTs = (double) (currentTs) / 1000;
        // Records are 5 bytes from offset 2; alignedTs, the call time in seconds, is passed to
        // each record's decode.
        for (int i = 2; i <= payload.length - 5; i += 5) {
            BasePointData bpt = PacketDecoder.decodePoint(payload, i, alignedTs);
            pts.add(bpt);
        }
        // A packet with no record, or with only a page-number record, holds no point
        if (pts.isEmpty() || (pts.size() == 1 && Constants.FUNC_PAGE_NUM_HIGH_32BITS == pts.get(0).getRawValue())) {
            return;
        }
        // A leading page number record takes two slots, a paper type record one
        long firstVal = pts.get(0).getRawValue();
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == firstVal) {
            // The early return ensures a second record exists here; a packet holding only the two
            // header slots leaves an empty list.
            if (pts.get(1).getPageId() > 0) {
                baseTime = pts.get(1).getPageId();
                basePageId = pts.get(1).getPaperType();
            }
            pts.remove(0);
            pts.remove(0);
        } else if (firstVal >= Constants.FUNC_PAPER_TYPE_MIN && firstVal <= Constants.FUNC_PAPER_TYPE_MAX) {
            if (pts.get(0).getPageId() > 0) {
                baseTime = pts.get(0).getPageId();
                basePageId = pts.get(0).getPaperType();
            }
            pts.remove(0);
        }
        List<PointData> targets = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {

            // Starting with the flag clear, records with raw value R, R, one above R, then two
            // stroke-end records below R produce R, the point above R and a single end marker.
            if (pts.get(i).getRawValue() >= Constants.FUNC_RESERVE_START) {
                if (pts.get(i).getRawValue() == Constants.FUNC_RESERVE_START) {
                    if (strokeStarted == false) {
                        PointData ps = new PointData(pts.get(i).getPaperType(), pts.get(i).getPageId(), pts.get(i).getX(), pts.get(i).getY(), pts.get(i).getPressure(), pts.get(i).isStrokeStart(), pts.get(i).getTimeStamp(), pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime(), pts.get(i).isVirtual());
                        targets.add(ps);
                    }
                    strokeStarted = true;
                } else {
                    PointData ps = new PointData(pts.get(i).getPaperType(), pts.get(i).getPageId(), pts.get(i).getX(), pts.get(i).getY(), pts.get(i).getPressure(), pts.get(i).isStrokeStart(), pts.get(i).getTimeStamp(), pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime(), pts.get(i).isVirtual());
                    targets.add(ps);
                    strokeStarted = false;
                }
            } else if (pts.get(i).isStrokeEnd() == true) {
                if (strokeStarted == false) {
                    // End markers carry only the stroke-end flag and the receive time.
                    PointData pdd = new PointData(pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime());
                    targets.add(pdd);
                    strokeStarted = true;
                }
            }
        }


        // Called even when targets is empty, and synchronously on the caller's thread.
        callback.RealtimeCalback(address,targets);

    }

    /**
     * Same pipeline with 6-byte extended records; the time is rounded half-up to milliseconds via
     * BigDecimal, so 12345 ms becomes 12.345.
     */
    public void parseRealtimeAsync(final byte[] address, byte[] payload) {

        List<BasePointData> pts = new ArrayList<>();
        long mark = System.currentTimeMillis();
        BigDecimal bd = new BigDecimal((double) mark / 1000.0).setScale(3, BigDecimal.ROUND_HALF_UP);
        double ts = bd.doubleValue();
        // A 14-byte payload gives records at 2 and 8.
        for (int i = 2; i <= payload.length - 6; i += 6) {
            BasePointData bpt = PacketDecoder.decodeExtendedPoint(payload, i, ts);
            pts.add(bpt);
        }
        if (pts.isEmpty() || (pts.size() == 1 && Constants.FUNC_PAGE_NUM_HIGH_32BITS == pts.get(0).getRawValue())) {
            return;
        }
        long firstVal = pts.get(0).getRawValue();
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == firstVal) {
            if (pts.get(1).getPageId() > 0) {
                baseTime = pts.get(1).getPageId();
                basePageId = pts.get(1).getPaperType();
            }
            pts.remove(0);
            pts.remove(0);
        } else if (firstVal >= Constants.FUNC_PAPER_TYPE_MIN && firstVal <= Constants.FUNC_PAPER_TYPE_MAX) {
            if (pts.get(0).getPageId() > 0) {
                baseTime = pts.get(0).getPageId();
                basePageId = pts.get(0).getPaperType();
            }
            pts.remove(0);
        }
        List<PointData> targets = new ArrayList<>();
        for (int i = 0; i < pts.size(); i++) {
            if (pts.get(i).getRawValue() >= Constants.FUNC_RESERVE_START) {
                if (pts.get(i).getRawValue() == Constants.FUNC_RESERVE_START) {
                    if (strokeStarted == false) {
                        PointData ps = new PointData(pts.get(i).getPaperType(), pts.get(i).getPageId(), pts.get(i).getX(), pts.get(i).getY(), pts.get(i).getPressure(), pts.get(i).isStrokeStart(), pts.get(i).getTimeStamp(), pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime(), pts.get(i).isVirtual());
                        targets.add(ps);
                    }
                    strokeStarted = true;
                } else {
                    PointData ps = new PointData(pts.get(i).getPaperType(), pts.get(i).getPageId(), pts.get(i).getX(), pts.get(i).getY(), pts.get(i).getPressure(), pts.get(i).isStrokeStart(), pts.get(i).getTimeStamp(), pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime(), pts.get(i).isVirtual());
                    targets.add(ps);
                    strokeStarted = false;
                }
            } else if (pts.get(i).isStrokeEnd() == true) {
                if (strokeStarted == false) {
                    PointData pdd = new PointData(pts.get(i).isStrokeEnd(), pts.get(i).getReceivedTime());
                    targets.add(pdd);
                    strokeStarted = true;
                }
            }
        }


        // Delivery waits for the builder's onResult and forwards its strokes list rather than
        // targets, so nothing reaches the callback unless the builder answers.
        strokeProcessor.addPoints(targets, -1, new BatchCallback() {
            @Override
            public void onResult(List strokes, int status) {

                callback.RealtimeCalback(address,strokes);
            }
        });
    }

}
