/*
 * Decodes BLE notification payloads into fixed-size frames with PacketDecoder, strips leading
 * page-info frames, acknowledges page changes through AckSender, and filters the remaining frames
 * into PointData for the BlueDelegate. The five-byte path notifies the delegate directly, while
 * both six-byte paths hand the filtered list to one shared StrokeBuilder whose callback does the
 * notifying. All three entry points share the page key and index, the ACK throttle time, the
 * reserved-frame flag and the sequence counter, so interleaved calls affect each other's filtering
 * and numbering.
 */
package com.dalrilor.bpen.blemanager;

import android.content.Context;

import app.pen.decode.PacketDecoder;
import com.dalrilor.bpen.callback.AckSender;
import com.dalrilor.bpen.blemanager.BleManager.BatchCallback;
import com.dalrilor.bpen.common.Constants;
import com.dalrilor.bpen.delegate.BlueDelegate;
import com.dalrilor.bpen.model.BasePointData;
import com.dalrilor.bpen.model.PointData;

import java.io.FileNotFoundException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Parses raw BLE point packets into {@link PointData} and passes them to the
 * delegate's {@code notifyRealTimePointData}, either directly
 * ({@link #parseFivePacketData}) or through a {@link StrokeBuilder}
 * ({@link #parseSixPacketData}, {@link #parseSixPacketDataBatched}).
 */
public class BlePointParser {
    Context context;
    AckSender packetSender;
    BlueDelegate delegate;
    StrokeBuilder pointBatcher;
    /**
     * Post-incremented on every delegate notification from any parse method, so the first batch is
     * numbered 0 and numbers are never reused within one parser instance.
     */
    int sequenceNo = 0;

    int pendingCount = 0;
    long lastSeenTime = 0;
    int lastPointType = -1;
    boolean hasPendingFlag = false;
    long lastSequenceId = -1;

    int retryCount = 0;
    /**
     * Carries over between packets and between all three parse methods: true after a frame whose
     * d() equals FUNC_RESERVE_START or after a j()-only point, false after a frame with d() above
     * FUNC_RESERVE_START.
     */
    boolean lastWasReserved = false;

    /**
     * Page key and index from the most recent page-info frame whose b() was positive; compared
     * against the previous values to decide whether an ACK is needed.
     */
    long lastPageKey;
    int lastPageIndex;
    /**
     * Starts at -1, so the first page-info frame always passes the 500 ms throttle test and is
     * acknowledged.
     */
    long lastSendTime = -1;
    int pointsSinceReset = 0;

    Timer timer = new Timer();
    /**
     * When run, clears pointsSinceReset back to zero.
     */
    TimerTask resetTask = new TimerTask() {
        @Override
        public void run() {
            int bytes = pointsSinceReset;
            pointsSinceReset = 0;
        }
    };

    /**
     * @param context      Application context
     * @param packetSender Sends ACK packets back to the pen
     * @param delegate     Recipient of parsed point batches
     */
    public BlePointParser(Context context, AckSender packetSender, BlueDelegate delegate) {
        this.context = context;
        this.packetSender = packetSender;
        this.delegate = delegate;

        // One StrokeBuilder per parser, so its state persists across calls to both six-byte parse
        // methods.
        pointBatcher = new StrokeBuilder();
    }

    /**
     * Parse a batch of 5-byte packed point frames.
     * Builds a {@link PointData} for each valid entry and notifies the delegate
     * via {@code notifyRealTimePointData}.  Page-info header frames are
     * extracted and responded to with the corresponding ACK packet.
     *
     * @param srcData raw BLE notification bytes: {@code [0-1]=header | [2..]=5-byte frames}
     */
    public void parseFivePacketData(byte[] srcData) throws FileNotFoundException {
        ArrayList<BasePointData> pointDataList = new ArrayList<>();
        // Seconds since the epoch as a double, shared by every frame decoded from this packet.
        double timestamp = System.currentTimeMillis() / 1000D;

        // Walks whole 5-byte frames after the 2-byte header and ignores any trailing partial
        // frame: a 17-byte payload yields frames at 2, 7 and 12, while a 16-byte one yields only 2
        // and 7.
        for (int position = 2; position <= srcData.length - 5; position += 5) {
            BasePointData data = PacketDecoder.decodeFive(srcData, position, timestamp);
            pointDataList.add(data);
        }

        // Payloads shorter than 7 bytes decode no frames and return without notifying the delegate
        // or advancing sequenceNo.
        if (pointDataList.isEmpty()) {
            return;
        }

        // A first frame with d() equal to FUNC_PAGE_NUM_HIGH_32BITS heads a two-frame page-info
        // block whose second frame carries the page values; a first frame with d() within the
        // paper-type range is a single-frame block instead.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pointDataList.get(0).d()) {
            // This packet contains page info
            if (pointDataList.size() < 2) {
                // A lone header frame is dropped with no ACK, no notification and no change to
                // lastWasReserved.
                return;
            }
            // Locals snapshot the previous page values before the fields are overwritten; the int
            // field index widens to long for the comparison.
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            // A non-positive b() leaves the stored page unchanged, so the change test below then
            // fails and only the 500 ms throttle can trigger an ACK.
            if (pointDataList.get(1).b() > 0) {
                this.lastPageKey = pointDataList.get(1).b();
                this.lastPageIndex = pointDataList.get(1).c();

            }
            // 移除前两个点数据
            pointDataList.remove(0);
            pointDataList.remove(0);

            // Acknowledges when the page changed or more than 500 ms passed since the last ACK, so
            // a repeated header on the same page is answered at most about twice a second.
            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                // The 12-byte ACK echoes source byte 0, sets byte 1 to 14 and copies the two
                // 5-byte header frames (source bytes 2 to 11) unchanged.
                byte[] sendBytes = new byte[12];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 10);
                lastSendTime = System.currentTimeMillis();
                this.packetSender.send(sendBytes);
            }

        } else if (pointDataList.get(0).d() >= Constants.FUNC_PAPER_TYPE_MIN && pointDataList.get(0).d() <= Constants.FUNC_PAPER_TYPE_MAX) {  // 纸页信息传入
            // Same snapshot-and-compare as the two-frame case, but the page values come from the
            // first frame itself.
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            if (pointDataList.get(0).b() > 0) {
                this.lastPageKey = pointDataList.get(0).b();
                this.lastPageIndex = pointDataList.get(0).c();


            }
            // 移除 第一个 点数据
            pointDataList.remove(0);
            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                lastSendTime = System.currentTimeMillis();
                // The 7-byte ACK echoes one 5-byte frame, matching the single header frame removed
                // above.
                byte[] sendBytes = new byte[7];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 5);
                this.packetSender.send(sendBytes);
            }
        }


        List<PointData> dataList = new ArrayList<>();
        // Frames with d() equal to FUNC_RESERVE_START collapse to one point across consecutive
        // occurrences, even across packets, frames above it always pass, and lower frames pass
        // only as short points when j() is true and the flag is clear. For d() values S, S, P, S
        // with P above S, the output is S, P, S.
        for (int index = 0; index < pointDataList.size(); index++) {
            // 处理多个点坐标
            if (pointDataList.get(index).d() >= Constants.FUNC_RESERVE_START) {
                if (pointDataList.get(index).d() == Constants.FUNC_RESERVE_START) {
                    if (!lastWasReserved) {
                        dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                                pointDataList.get(index).i()));
                    }
                    lastWasReserved = true;

                } else {
                    dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                            pointDataList.get(index).i()));
                    lastWasReserved = false;
                }
            } else if (pointDataList.get(index).j() && !lastWasReserved) {
                // The two-argument point carries only j() and a(); frames with j() false are
                // dropped without touching the flag.
                dataList.add(new PointData(pointDataList.get(index).j(), pointDataList.get(index).a()));
                lastWasReserved = true;

            }
        }

        // 发送 点 信息数据
        this.delegate.notifyRealTimePointData(dataList, sequenceNo++);
    }

    /**
     * Parse a batch of 6-byte packed point frames and pass them through
     * {@link StrokeBuilder} to the delegate.
     * Page-info header frames are extracted and responded
     * to with the corresponding ACK packet.
     *
     * @param srcData raw BLE notification bytes: {@code [0-1]=header | [2..]=6-byte frames}
     */
    public void parseSixPacketData(byte[] srcData) throws FileNotFoundException {
        ArrayList<BasePointData> pointDataList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        // Rounds seconds to three decimal places half-up: 12345678 ms becomes 12345.678 s,
        // removing binary noise from the division.
        BigDecimal bigDecimal = new BigDecimal(currentTimeMillis / 1000D);
        double timestamp = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

        // Same frame walk with a 6-byte stride: a 20-byte payload yields frames at 2, 8 and 14,
        // with no partial frame left over.
        for (int position = 2; position <= srcData.length - 6; position += 6) {
            BasePointData data = PacketDecoder.decodeSix(srcData, position, timestamp);
            pointDataList.add(data);
        }

        if (pointDataList.isEmpty()) {
            return;
        }

        // Page-info handling matches parseFivePacketData except that ACK lengths follow the 6-byte
        // frame size.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pointDataList.get(0).d()) {
            // This packet contains page info
            if (pointDataList.size() < 2) {
                return;
            }
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            if (pointDataList.get(1).b() > 0) {
                this.lastPageKey = pointDataList.get(1).b();
                this.lastPageIndex = pointDataList.get(1).c();

            }
            // 移除前两个点数据
            pointDataList.remove(0);
            pointDataList.remove(0);

            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                // 14 bytes: echoed byte 0, the value 14 in byte 1, then the two 6-byte header
                // frames.
                byte[] sendBytes = new byte[14];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 12);
                lastSendTime = System.currentTimeMillis();
                this.packetSender.send(sendBytes);
            }

        } else if (pointDataList.get(0).d() >= Constants.FUNC_PAPER_TYPE_MIN && pointDataList.get(0).d() <= Constants.FUNC_PAPER_TYPE_MAX) {  // 纸页信息传入
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            if (pointDataList.get(0).b() > 0) {
                this.lastPageKey = pointDataList.get(0).b();
                this.lastPageIndex = pointDataList.get(0).c();
            }
            // 移除 第一个 点数据
            pointDataList.remove(0);
            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                lastSendTime = System.currentTimeMillis();
                // 8 bytes: echoed byte 0, the value 14 in byte 1, then the single 6-byte header
                // frame.
                byte[] sendBytes = new byte[8];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 6);
                this.packetSender.send(sendBytes);
            }
        }


        List<PointData> dataList = new ArrayList<>();
        // Same filter as the five-byte path and the same shared lastWasReserved flag, so a
        // reserve-start frame seen in a five-byte packet suppresses one immediately following in a
        // six-byte packet.
        for (int index = 0; index < pointDataList.size(); index++) {
            // 处理多个点坐标
            if (pointDataList.get(index).d() >= Constants.FUNC_RESERVE_START) {
                if (pointDataList.get(index).d() == Constants.FUNC_RESERVE_START) {
                    if (!lastWasReserved) {
                        dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                                pointDataList.get(index).i()));
                    }
                    lastWasReserved = true;

                } else {
                    dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                            pointDataList.get(index).i()));
                    lastWasReserved = false;
                }
            } else if (pointDataList.get(index).j() && !lastWasReserved) {
                dataList.add(new PointData(pointDataList.get(index).j(), pointDataList.get(index).a()));
                lastWasReserved = true;

            }
        }

        int size = dataList.size();

        // 发送 点 信息数据
        pointBatcher.addPoints(dataList, -1, new BatchCallback() {
            @Override
            public void onBatch(List batch, int sequenceNum) {
                int sz = batch.size();
                delegate.notifyRealTimePointData(batch, sequenceNo++);
            }
        });
    }

    /**
     * Variant of {@link #parseSixPacketData} that decodes the 6-byte frames with
     * {@code PacketDecoder.decodeSixBatched} and routes the points through a
     * {@link StrokeBuilder}.  Page-info header frames are ACK'd.
     *
     * @param srcData raw BLE notification bytes: {@code [0-1]=header | [2..]=6-byte frames}
     */
    public void parseSixPacketDataBatched(byte[] srcData) throws FileNotFoundException {
        // Differs from parseSixPacketData only in using decodeSixBatched for each frame; header
        // stripping, ACKs, filtering and batching are the same.
        ArrayList<BasePointData> pointDataList = new ArrayList<>();
        long currentTimeMillis = System.currentTimeMillis();
        BigDecimal bigDecimal = new BigDecimal(currentTimeMillis / 1000D);
        double timestamp = bigDecimal.setScale(3, BigDecimal.ROUND_HALF_UP).doubleValue();

        for (int position = 2; position <= srcData.length - 6; position += 6) {
            // Each 6-byte frame from offset 2 is decoded with the rounded timestamp computed
            // above, shared by all frames in this payload.
            BasePointData data = PacketDecoder.decodeSixBatched(srcData, position, timestamp);
            pointDataList.add(data);
        }

        if (pointDataList.isEmpty()) {
            return;
        }

        // A one-frame page-info block here also returns early before any points reach the
        // StrokeBuilder.
        if (Constants.FUNC_PAGE_NUM_HIGH_32BITS == pointDataList.get(0).d()) {
            // This packet contains page info
            if (pointDataList.size() < 2) {
                return;
            }
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            if (pointDataList.get(1).b() > 0) {
                this.lastPageKey = pointDataList.get(1).b();
                this.lastPageIndex = pointDataList.get(1).c();

            }
            // 移除前两个点数据
            pointDataList.remove(0);
            pointDataList.remove(0);

            // ACK decision and layout match parseSixPacketData, using the same lastSendTime as the
            // other two methods, so a recent ACK from any path delays this one.
            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                byte[] sendBytes = new byte[14];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 12);
                lastSendTime = System.currentTimeMillis();
                this.packetSender.send(sendBytes);
            }

        } else if (pointDataList.get(0).d() >= Constants.FUNC_PAPER_TYPE_MIN && pointDataList.get(0).d() <= Constants.FUNC_PAPER_TYPE_MAX) {  // 纸页信息传入
            long lastPageKey = this.lastPageKey;
            long lastPageIndex = this.lastPageIndex;
            if (pointDataList.get(0).b() > 0) {
                this.lastPageKey = pointDataList.get(0).b();
                this.lastPageIndex = pointDataList.get(0).c();
            }
            // 移除 第一个 点数据
            pointDataList.remove(0);
            if (this.lastPageKey != lastPageKey || this.lastPageIndex != lastPageIndex || System.currentTimeMillis() - lastSendTime > 500) {
                lastSendTime = System.currentTimeMillis();
                byte[] sendBytes = new byte[8];
                sendBytes[0] = srcData[0];
                sendBytes[1] = 14;
                System.arraycopy(srcData, 2, sendBytes, 2, 6);
                this.packetSender.send(sendBytes);
            }
        }


        List<PointData> dataList = new ArrayList<>();
        // Reserved-frame collapsing continues from whatever state the previous call left in
        // lastWasReserved.
        for (int index = 0; index < pointDataList.size(); index++) {
            // 处理多个点坐标
            if (pointDataList.get(index).d() >= Constants.FUNC_RESERVE_START) {
                if (pointDataList.get(index).d() == Constants.FUNC_RESERVE_START) {
                    if (!lastWasReserved) {
                        dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                                pointDataList.get(index).i()));
                    }
                    lastWasReserved = true;

                } else {
                    dataList.add(new PointData(pointDataList.get(index).c(), pointDataList.get(index).b(), pointDataList.get(index).f(), pointDataList.get(index).g(), pointDataList.get(index).h(), pointDataList.get(index).k(), pointDataList.get(index).e(), pointDataList.get(index).j(), pointDataList.get(index).a(),
                            pointDataList.get(index).i()));
                    lastWasReserved = false;
                }
            } else if (pointDataList.get(index).j() && !lastWasReserved) {
                dataList.add(new PointData(pointDataList.get(index).j(), pointDataList.get(index).a()));
                lastWasReserved = true;

            }
        }

        int size = dataList.size();

        // 发送 点 信息数据
        pointBatcher.addPoints(dataList, -1, new BatchCallback() {
            @Override
            public void onBatch(List batch, int sequenceNum) {
                int sz = batch.size();
                // sequenceNo is shared with the direct five-byte path, so batch numbers from all
                // three entry points form one increasing series.
                delegate.notifyRealTimePointData(batch, sequenceNo++);
            }
        });
    }
}
