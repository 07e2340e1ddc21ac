/*
 * Turns batched pen payloads into lists of PointData for a StoreDataCallback. Both methods cut the
 * payload from offset 2 into fixed-size records and skip page-number and paper-type records. They
 * keep records whose raw value reaches FUNC_RESERVE_START, reduce other stroke-end records to bare
 * end markers, and put a zero-pressure end marker in front of each stroke-start point.
 * parsePackets delivers the list directly; parsePacketsWithType first passes it through one shared
 * StrokeBuilder. totalPointCount and lastFlushTime carry over between calls.
 */
package stroke;

import listener.BatchCallback;

import com.dalrilor.bpen.blemanager.StrokeBuilder;
import com.dalrilor.bpen.callback.StoreDataCallback;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.common.DebugLog;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.PointData;

import java.util.ArrayList;
import java.util.List;

import app.pen.decode.PenDataParser;

public class LegacyPointProcessor {

    int strokeCount = 0;
    long lastTime = 0;
    int currentPage = -1;
    boolean paused = false;
    /**
     * Grows by each batch's output size, end markers included; while it is zero, the next batch
     * stamps lastFlushTime.
     */
    int totalPointCount = 0;
    long lastFlushTime = 0;
    StoreDataCallback callback;
    StrokeBuilder strokeProcessor;


    public LegacyPointProcessor(StoreDataCallback callback) {

        this.callback = callback;
        this.strokeProcessor = new StrokeBuilder();
    }

    public void parsePackets(final byte[] address, byte[] payload) {

        List<BasePointData> safePoints = new ArrayList<>();
        long processStart = System.currentTimeMillis();

        // Records are 5 bytes from offset 2: a 19-byte payload gives records at 2, 7 and 12, and
        // its last two bytes are ignored.
        for (int i = 2; i <= payload.length - 5; i += 5) {

            BasePointData bp = PenDataParser.parseSimplePoint(payload, i);
            long findex = bp.getRawValue();

            // Page number and paper type records carry no stroke data
            if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == findex) {

            } else if (findex >= Constants.FUNC_PAPER_TYPE_MIN && findex <= Constants.FUNC_PAPER_TYPE_MAX) {

            } else {
                safePoints.add(bp);
            }
        }
        List<PointData> miniParsedData = new ArrayList<>();
        for (int i = 0; i < safePoints.size(); i++) {


            // Records below FUNC_RESERVE_START are dropped unless they flag a stroke end; in that
            // case only an end marker with no position survives.
            if (safePoints.get(i).getRawValue() >= Constants.FUNC_RESERVE_START) {
                PointData ps = new PointData(safePoints.get(i).getPaperType(), safePoints.get(i).getPageId(), safePoints.get(i).getX(), safePoints.get(i).getY(), safePoints.get(i).getPressure(), safePoints.get(i).isStrokeStart(), safePoints.get(i).getTimeStamp(), safePoints.get(i).isStrokeEnd(), safePoints.get(i).isVirtual());

                // A zero in header byte 1 forces record 0, if it is kept, to start a stroke, which
                // also puts an end marker at the head of the batch.
                if (payload[1] == 0 && i == 0) {
                    ps.setStroke_start(true);
                }


                if (ps.isStroke_start()) {
                    // Zero coordinates and pressure with the stroke-end flag set, copying the new
                    // point's paper, page, time and virtual flag, so the preceding stroke is
                    // closed before the new one opens.
                    PointData pt = new PointData(ps.getPaper_type(), ps.getPage_id(), 0, 0, 0, false, ps.getTime_stamp(), true, ps.isIsvirtual());
                    miniParsedData.add(pt);
                }

                miniParsedData.add(ps);


            } else if (safePoints.get(i).isStrokeEnd() == true) {
                PointData pdd = new PointData(safePoints.get(i).isStrokeEnd());
                miniParsedData.add(pdd);
            }
        }

        // lastFlushTime is stamped only by a batch that arrives while the running count is still
        // zero.
        if (totalPointCount == 0) {
            lastFlushTime = System.currentTimeMillis();
        }

        totalPointCount += miniParsedData.size();
        long completionScaled = System.currentTimeMillis();

        // Delivered synchronously, without going through strokeProcessor.
        callback.BatchTimeCalback(address,miniParsedData);

    }

    /**
     * Same filtering with 6-byte records; inputmode 1 picks the big-pressure decoder and any other
     * value the standard one. The output goes through the shared StrokeBuilder instead of straight
     * to the callback.
     */
    public void parsePacketsWithType(final byte[] address, byte[] payload, final int inputmode) {

        List<BasePointData> dbPoints = new ArrayList<>();
        long pktReceivedScaled = System.currentTimeMillis();
        // A 20-byte payload gives records at 2, 8 and 14, filling it exactly.
        for (int i = 2; i <= payload.length - 6; i += 6) {

            BasePointData bp;
            if (inputmode == 1)
                bp = PenDataParser.parseBigPressurePoint(payload, i);
            else
                bp = PenDataParser.parsePoint(payload, i);
            long findex = bp.getRawValue();

            if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == findex) {

            } else if (findex >= Constants.FUNC_PAPER_TYPE_MIN && findex <= Constants.FUNC_PAPER_TYPE_MAX) {

            } else {
                dbPoints.add(bp);
            }
        }
        List<PointData> miniParsedData = new ArrayList<>();
        for (int i = 0; i < dbPoints.size(); i++) {


            if (dbPoints.get(i).getRawValue() >= Constants.FUNC_RESERVE_START) {
                PointData ps = new PointData(dbPoints.get(i).getPaperType(), dbPoints.get(i).getPageId(), dbPoints.get(i).getX(), dbPoints.get(i).getY(), dbPoints.get(i).getPressure(), dbPoints.get(i).isStrokeStart(), dbPoints.get(i).getTimeStamp(), dbPoints.get(i).isStrokeEnd(), dbPoints.get(i).isVirtual());

                if (payload[1] == 0 && i == 0) {
                    ps.setStroke_start(true);
                }


                if (ps.isStroke_start()) {
                    PointData pt = new PointData(ps.getPaper_type(), ps.getPage_id(), 0, 0, 0, false, ps.getTime_stamp(), true, ps.isIsvirtual());
                    miniParsedData.add(pt);
                }

                miniParsedData.add(ps);


            } else if (dbPoints.get(i).isStrokeEnd() == true) {
                PointData pdd = new PointData(dbPoints.get(i).isStrokeEnd());
                miniParsedData.add(pdd);
            }
        }

        if (totalPointCount == 0) {
            lastFlushTime = System.currentTimeMillis();
        }

        totalPointCount += miniParsedData.size();
        final long bundleCreatedTs = System.currentTimeMillis();
        // Both branches pass -1 to the builder and forward whatever list it returns, so delivery
        // happens when, and as often as, the builder calls onResult.
        if (inputmode == 1) {

            strokeProcessor.addPoints(miniParsedData, -1, new BatchCallback() {
                @Override
                public void onResult(List strokes, int status) {
                    DebugLog.log("DrawStroke", "DrawStroketemp_countres  " + strokes.size());

                    callback.BatchTimeCalback(address,strokes);
                }
            });

        } else {
            strokeProcessor.addPoints(miniParsedData, -1, new BatchCallback() {
                @Override
                public void onResult(List strokes, int status) {

                    DebugLog.log("DrawStroke", "DrawStroketemp_countres  " + strokes.size());
                    callback.BatchTimeCalback(address, strokes);
                }
            });
        }

    }


}
