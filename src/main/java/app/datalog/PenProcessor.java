/*
 * Turns raw pen packets into stroke dots and delivers them to a RobotEventListener. parsePacket
 * (real time) and parseLegacyPacket decode 254-headed stroke and time headers and 252-headed
 * deltas against an origin into screen coordinates, filter each stroke, and repack every kept dot
 * into the shared 21-byte outputPacket, which decodePacket turns into a PenPoint. emitDot drops
 * repeats and subtracts an angle-dependent offset, handleDot drives startStroke, continueStroke
 * and endStroke, and in real time the first three dots pass a window check and routeDot's
 * smoothing before sendDot calls the listener. A second path hands packets to NativeFilter and
 * relays its dots from a DataListener straight to sendDot. Nearly all state lives in fields shared
 * across calls, so packets must arrive in stream order, and setCallback must run before any dot is
 * sent.
 */
package app.datalog;

import android.os.Looper;

import pen.comm.AppConfig;
import pen.comm.PenCommAgent;
import ble.DataListener;
import ble.RobotEventListener;
import app.hex.HexUtil;
import app.hex.Logger;
import app.hex.NativeFilter;
import app.hex.PointBuffer;
import app.pen.model.PenPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * getInstance creates at most one instance, built with the comm agent from the first call and
 * returned to every later caller whatever agent they pass.
 */
public class PenProcessor {
    private static final String emptyText = "";
    /**
     * Public and static, so it is shared by every caller of the class. It is true from the first
     * pressed dot of a stroke until sendDot sees a PEN_UP or endStroke finishes. handleDot reads
     * it to choose between starting and continuing a stroke, and emitDot reads it to decide
     * whether the angle offset may change.
     */
    public static boolean strokeActive;
    /**
     * Read without a lock on the fast path of getInstance, so it is volatile: a thread that sees
     * it non-null also sees the constructor's writes.
     */
    private static volatile PenProcessor instance;
    private static DataListener registeredListener;
    /**
     * Listener that registerListener hands to NativeFilter; it forwards each native dot to
     * onDotReceived of this instance.
     */
    private static DataListener dataListener;
    private int spareValue;
    /**
     * Set by processWindowedDot when it drops a dot that jumped away after a near-stationary step.
     * The next windowed dot is then accepted without the jump tests, and the flag is cleared.
     */
    private boolean isMoveCumulative;
    /**
     * Last pressed position (whole part; the fraction is in savedXFraction) seen by parsePacket.
     * It is restored when a later delta would make screenX or screenY negative.
     */
    private int savedX;
    private int spareOffset;
    private int savedY;
    /**
     * Position chosen for a synthesized or corrected pen-up dot, in float units. It is written
     * back into screenX and xFraction through hundredths.
     */
    private float extrapolatedX;
    private int savedXFraction;
    private float extrapolatedY;
    private int savedYFraction;
    /**
     * Tag of the last dot packed at the end of parsePacket. It holds the empty string after a time
     * packet, after a pen-down and while a held dot is sent. parsePacket drops pressed 160-type
     * deltas while it holds that empty string.
     */
    private String lastStrokeTag;

    /** A dot's place in its stroke, as the packet parsers tag it: pen down, moving, pen up. */
    private static final String TAG_DOWN = "down";
    private static final String TAG_MOVE = "move";
    private static final String TAG_UP = "up";
    /**
     * Bit fields from the 160-type stroke header. penType = flagL*2 + flagH (0..3) and penCode =
     * flagM*16 + dotTypeI together select how the remaining bytes split between dotKind, subCodeS
     * and the origin.
     */
    private int flagH;
    private int dotTypeI;
    private int subTypeJ;
    private int subTypeK;
    private int flagL;
    private int flagM;
    private int subTypeN;
    private int subTypeO;
    /**
     * Range 0..3. It is packed as the high part of sectionBook (penType*1024 + dotKind), so
     * decodePacket returns it as sectionId.
     */
    private int penType;
    /**
     * Packed into byte 2 of outputPacket, which decodePacket stores as ownerId.
     */
    private int penCode;
    /**
     * Origin recorded at the first 160 delta after a stroke header. A later pen-down whose origin
     * lies within 127 of it, in both axes, may first close the previous open stroke with a
     * synthetic up record.
     */
    private int anchorX;
    /**
     * Low part of sectionBook; it comes back from decodePacket as bookId (sectionBook % 1024).
     */
    private int dotKind;
    private int anchorY;
    /**
     * Packed into byte 4 of outputPacket, which decodePacket stores as pageId, so only its low 8
     * bits survive.
     */
    private int subCodeS;
    private int spareState;
    /**
     * Number of valid entries in xHistory and yHistory, from 1 to 4. Each move in parsePacket
     * appends at index segmentCount, and the filters bring it back to 2 or 3. This keeps the next
     * append inside the four-entry arrays.
     */
    private int segmentCount;
    /**
     * A dot parsePacket holds back because its jump is in doubt. It is packed and sent just before
     * the current dot once shiftPending is set.
     */
    private int pendingX;
    private int pendingY;
    private int pendingXFraction;
    private int pendingYFraction;
    private int pendingForce;
    private int pendingAngle;
    private byte pendingCounter;
    /**
     * Receiver of every output dot. sendDot calls it directly, so setCallback must come first.
     */
    private RobotEventListener callback;
    private int penColor;
    private long pendingTime;
    /**
     * Whole and hundredths parts of the latest angle offset that emitDot subtracts.
     */
    private int baseX;
    private int baseXFrac;
    private int baseY;
    private int baseYFrac;
    private int currentAngle;
    /**
     * Result of the last repeat check in emitDot. A repeated dot is dropped before any counting or
     * correction.
     */
    private boolean isDuplicate;
    /**
     * Base position for 252 deltas, set from a stroke header. Each delta sets screenX to originX
     * plus or minus an 8-bit offset, so positions do not accumulate from delta to delta.
     */
    private int originX;
    private int originY;
    /**
     * Value of dotCounter at the first pressed dot of a real-time stroke. The gap between
     * dotCounter and windowStart tells handleDot whether a dot is the second, the third or a later
     * one.
     */
    private int windowStart;
    /**
     * Fraction of screenX in 1/128 units (7 bits from the packets). It is converted to hundredths
     * only when decodePacket reads byte 7 of the packed record.
     */
    private int xFraction;
    /**
     * True after parsePacket and false after parseLegacyPacket. It selects the three-dot window
     * and the routeDot smoothing in handleDot, startStroke, continueStroke and endStroke.
     */
    private boolean isRealTime;
    private int yFraction;
    /**
     * Native filter settings chosen by updateDeviceMode. needsSend says whether the last update
     * changed one of them, in which case they are passed to NativeFilter.configure.
     */
    private int penMode;
    /**
     * Float positions (whole plus fraction/128) of the previous, current and next dots. The lift
     * logic extrapolates the up dot from them, and the filters rewrite them when they roll the
     * window back.
     */
    private float prevX;
    private int sampleRate;
    private float currX;
    private int strokeCounter;
    private boolean useAltMode;
    private float nextX;
    private int currentCounter;
    private boolean needsSend;
    private float prevY;
    /**
     * Angle-dependent correction that emitDot subtracts from each dot. It is kept between dots and
     * recomputed only when the angle rules in emitDot allow.
     */
    private double offsetX;
    private boolean isConnected;
    private float currY;
    private double offsetY;
    /**
     * Smoothing buffer that holds at most three dots of the current stroke. It is created at
     * PEN_DOWN.
     */
    private List<PenPoint> strokeDots;
    private float nextY;
    /**
     * Dots seen by handleStrokeEvent for the current stroke. It is only appended to and replaced
     * at each PEN_DOWN.
     */
    private List<PenPoint> currentStroke;
    /**
     * Whole coordinates of the dot the parsers are building. They are packed into bytes 5..6 and
     * 8..9 of outputPacket.
     */
    private int screenX;
    private int prevCounter;
    private int spareIndex;
    private int screenY;
    private int lastCounter;
    /**
     * Spaced hex text of the last payload given to initWithPayload.
     */
    private String encodedPayload;
    private int counterDelta;
    /**
     * Timestamp of the last dot decoded by decodePacket.
     */
    private long lastPacketTime;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int referenceAngle = 0;
    private int trackedAngle = 0;
    private boolean penUpSeen = false;
    private int upCount = 0;
    /**
     * Reused for every dot the parsers emit; only bytes 0..20 are written. Byte 0 is the counter,
     * bytes 1 and 3 sectionBook high and low, 2 penCode, 4 subCodeS, 5..6 X little-endian, 7 X
     * fraction, 8..9 Y, 10 Y fraction, 11..12 force, 13..16 seconds, 17..18 milliseconds and
     * 19..20 angle. decodePacket reads it at once, so its content only lasts until the next
     * packing, and the synthetic up at a pen-down relies on the last record still being there.
     */
    private byte[] outputPacket = new byte[62];
    /**
     * Sliding window of up to four recent accepted positions, in float units; segmentCount says
     * how many entries are valid.
     */
    private float[] xHistory = new float[4];
    private float[] yHistory = new float[4];
    /**
     * Turns at history entry 1 (index 0) and at entry 2 (index 1), computed by the move and lift
     * filters.
     */
    private int[] segmentAngles = new int[2];
    /**
     * Set when the four-entry window accepts a gentle turn. It tells the end of parsePacket to
     * send the held pending dot before the current one.
     */
    private boolean shiftPending = false;
    /**
     * angleThreshold is re-chosen for every move from the step length (30, 45 or 60).
     * ratioThreshold and distanceThreshold bound the step ratio and the step length in the
     * filters.
     */
    private int angleThreshold = 30;
    private int ratioThreshold = 6;
    private int distanceThreshold = 10;
    /**
     * Number of moves, plus the up, seen since the last pen-down. The first three moves fill
     * dotSlots 1..3.
     */
    private int sampleCount = 0;
    /**
     * Float copies of the dotSlots positions, rebuilt by each filter run.
     */
    private float[] slotXs = new float[5];
    private float[] slotYs = new float[5];
    private float[] spareXs = new float[5];
    private float[] spareYs = new float[5];
    /**
     * downPending is true from a pen-down until its lift, and it gates the 160 deltas in
     * parsePacket. strokeStarted is set when a lift was handled. A new pen-down that finds
     * downPending set and strokeStarted clear means the previous stroke never ended.
     */
    private boolean strokeStarted = false;
    private boolean downPending = false;
    /**
     * Set when the four-entry window rejects its newest point for a large jump at a turn. It is
     * cleared by the next move that passes that test, or at the lift.
     */
    private int skipFlag = 0;
    /**
     * Page and book of the stroke in progress. continueStroke drops dots from any other page or
     * book.
     */
    private int lastPageId = -1;
    private int lastBookId = -1;
    /**
     * First dots of a stroke, up to four, with fine values in 1/128 units. The three- and
     * four-point filters may correct or reject them before they are replayed. The objects are
     * created once in the constructor and overwritten field by field for each stroke.
     */
    private PenPoint[] dotSlots = new PenPoint[5];
    /**
     * A true entry means the dotSlots entry at the same index is not replayed.
     */
    private boolean[] rejectFlags = new boolean[5];
    /**
     * Number of dotSlots entries filled since the pen-down; the replay loop runs over that many.
     */
    private int firstDotCount = 0;
    /**
     * 0 while the first dots are still being collected, so nothing is sent. 1 when the filtered
     * slots are due for replay. 2 afterwards, when each dot is sent as it arrives.
     */
    private int stepState = 0;
    /**
     * Set false just before the four-point filter runs on a move, and true when a filter runs at
     * the lift. The filters use it to tell whether the stroke is ending, and so whether to set a
     * next point and judge the last slot.
     */
    private boolean hasEnoughDots = false;
    /**
     * A final turn at or above this value (65) pulls the up dot back onto the current point.
     */
    private int straightLimit = 65;
    /**
     * Value 8.0. It serves as a distance limit for up dots, as a jump limit at five times its
     * value in processWindowedDot, and as a ratio limit in filterFourPoints.
     */
    private double maxDistance = 8.0;
    private float firstX = 0.0F;
    private float firstY = 0.0F;
    /**
     * Set by filterFourPoints when the middle segment dwarfs both outer ones. The next move or
     * lift compares its own step with the history to decide which pair of slots to reject.
     */
    private boolean pendingLift = false;
    private boolean anchorSet = false;
    /**
     * With 1 (the initial value) dots keep their book, page and local position. With 0 or 2,
     * decodePacket folds book and page into absolute coordinates.
     */
    private int coordinateMode = 1;
    /**
     * Running time in milliseconds. It is set from a time packet and advanced by each delta's step
     * byte.
     */
    private long packetTime = 0L;
    private long spareTime = 0L;
    /**
     * Time of the latest delta. A new time packet that does not move past it is bumped to lastTime
     * + 8, so dot times keep rising.
     */
    private long lastTime = 0L;
    private boolean lastWasDown = false;
    boolean dataFlag = false;
    private long timeBase = 0L;
    /**
     * The most recent dot and the one before it that went through startStroke or continueStroke.
     * endStroke and the window checks measure the next dot against them.
     */
    private PenPoint lastDot = null;
    private PenPoint prevDot = null;
    /**
     * Whole-unit step between the last two continued dots, plus one. It is reset to 1 at each
     * stroke start and compared with the up step in endStroke.
     */
    private double lastDistance = 1.0;
    private double upDistance = 1.0;
    /**
     * Counts dots accepted by emitDot since the last PEN_UP went out; sendDot resets it to 0.
     */
    private int dotCounter = 0;
    public PointBuffer primaryBuffer = new PointBuffer();
    public PointBuffer secondaryBuffer = new PointBuffer();
    /**
     * Last ten dots, kept for the repeat check in emitDot.
     */
    private Queue<PenPoint> recentDots = new LinkedList<>();
    /**
     * Distances between consecutive real-time dots, read by sumRecentDistances. continueStroke
     * trims it near 20 entries and sendDot clears it at each PEN_UP.
     */
    private List<Double> distanceLog = new ArrayList<>();
    /**
     * Up to 31 recently accepted dots. endStroke replays them when a stroke ends with fewer than
     * four.
     */
    private List<PenPoint> historyDots = new ArrayList<>();
    /**
     * The dots under test: window3[0] before, window3[1] last and window3[2] current.
     */
    private PenPoint[] window3 = new PenPoint[4];
    private PenCommAgent commAgent;

    /**
     * Keeps the agent and fills dotSlots with reusable PenPoint objects, because the parsers write
     * into slots 0..3 field by field instead of allocating.
     */
    private PenProcessor(PenCommAgent commAgent) {
        this.commAgent = commAgent;
        for (int i = 0; i < 5; i++) {
            dotSlots[i] = new PenPoint();
        }
    }

    /**
     * Smooths each stroke with a three-dot window and sends the result. A PEN_DOWN opens a fresh
     * buffer and every PEN_MOVE is appended. Once three dots are buffered, the middle one is
     * replaced by the average of the two midpoints around it, and the oldest is sent and dropped.
     * Output therefore trails input by two dots, and a PEN_UP sends whatever is still buffered
     * before the up dot itself. A PEN_MOVE must follow a PEN_DOWN so that strokeDots exists.
     */
    private void smoothStroke(PenPoint dot, boolean online) {
        PenPoint.PenAction action = dot.action;
        if (action == PenPoint.PenAction.PEN_DOWN) {
            //起点容器
            strokeDots = new ArrayList<>();
            strokeDots.add(dot);
        } else if (action == PenPoint.PenAction.PEN_MOVE) {
            strokeDots.add(dot);

            if (strokeDots.size() == 3) {
                PenPoint p1 = strokeDots.get(0);
                PenPoint p2 = strokeDots.get(1);
                PenPoint p3 = strokeDots.get(2);

                // Worked example: p1.absX 0, p2.absX 4 and p3.absX 2 give midpoints 2 and 3, so
                // p2.absX becomes 2.5, which equals (p1 + 2*p2 + p3) / 4. The value is written
                // into p2 itself, so the next window builds on the already smoothed dot.
                float mx1 = (p1.absX + p2.absX) / 2.0F;
                float my1 = (p1.absY + p2.absY) / 2.0F;
                float mx2 = (p3.absX + p2.absX) / 2.0F;
                float my2 = (p3.absY + p2.absY) / 2.0F;

                p2.absX = (mx1 + mx2) / 2.0F;
                p2.absY = (my1 + my2) / 2.0F;

                // p1 was the middle of the previous window, so it leaves already smoothed. Only
                // the pen-down dot leaves as received.
                sendDot(p1, online);
                //平滑后移除第一点
                strokeDots.remove(0);
            }
        } else if (action == PenPoint.PenAction.PEN_UP) {
            // Flushes the dots still held, zero to two of them, in order ahead of the up dot. The
            // list itself is left as it is and replaced at the next PEN_DOWN.
            if (strokeDots != null && strokeDots.size() > 0) {
                for (PenPoint point : strokeDots) {
                    sendDot(point, online);
                }
            }
            sendDot(dot, online);
        }
    }

    //三点算法
    private void filterThreePoints() {
        // Checks the three filled slots (the down dot, one move and the up dot) from the lift path
        // of parsePacket. It marks in rejectFlags the ones not to replay, may move dot 0 onto the
        // line through dots 1 and 2, and shifts xHistory to match. Each test compares the pairwise
        // distances: a dot whose two distances both exceed the third by 3 times (with a turn over
        // 45) or by 15 times counts as a stray. Slot 3 holds nothing here, so it is marked
        // rejected first.
        rejectFlags[3] = true;
        for (int i = 0; i < 3; i++) {
            // Slot fine values are in 1/128 units, unlike the hundredths PenPoint uses after
            // decodePacket: posX 10 with fineX 64 gives 10.5.
            slotXs[i] = dotSlots[i].posX + dotSlots[i].fineX / 128.0F;
            slotYs[i] = dotSlots[i].posY + dotSlots[i].fineY / 128.0F;
            rejectFlags[i] = false;
        }

        // currentAngle is the turn at dot 1: the Geometry difference between the heading of 0 to 1
        // and that of 1 to 2. It is compared below against 20, 45, 135 and 160.
        int angleStart = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
        currentAngle = Geometry.angleDifference(angleStart,
                Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]));
        //dot[0] -> dot[1]的距离
        double len01 = Math.sqrt((slotXs[1] - slotXs[0]) * (slotXs[1] - slotXs[0]) + (slotYs[1] - slotYs[0]) * (slotYs[1] - slotYs[0]));
        //dot[1] -> dot[2]的距离
        double len12 = Math.sqrt((slotXs[2] - slotXs[1]) * (slotXs[2] - slotXs[1]) + (slotYs[2] - slotYs[1]) * (slotYs[2] - slotYs[1]));
        double len02 = Math.sqrt((slotXs[2] - slotXs[0]) * (slotXs[2] - slotXs[0]) + (slotYs[2] - slotYs[0]) * (slotYs[2] - slotYs[0]));
        double minDist = 1e-06;
        // A zero distance is replaced by 1e-06 so the ratios stay finite; a repeated dot therefore
        // makes every ratio that divides by it very large.
        if (len01 == 0.0) {
            len01 = 1e-06;
        }
        if (len12 == 0.0) {
            len12 = 1e-06;
        }
        if (len02 == 0.0) {
            len02 = 1e-06;
        }
        double dist10 = len01 / 1;
        double ratio01To12 = dist10 / len12;
        double ratio02To12 = len02 / len12;
        double ratio01To02 = dist10 / len02;
        double ratio12To02 = len12 / len02;
        // Dot 0 is far from both others while dots 1 and 2 lie close. Example: 0 to 1 = 4, 0 to 2
        // = 4.2 and 1 to 2 = 0.5 give ratios 8 and 8.4, both above 3. With a turn over 45 and 1 to
        // 2 above 0.08, this branch runs.
        if (ratio01To12 > 3.0 && ratio02To12 > 3.0 && currentAngle > 45 && len12 > 0.08 || ratio01To12 > 15.0 && ratio02To12 > 15.0 && len12 > 0.08) {
            // Projection needs dots 1 and 2 to differ, the three dots not to share one X or one Y,
            // and the turn to lie between 20 and 160. Otherwise dot 0 is simply rejected below.
            if ((slotXs[0] != slotXs[1] || slotXs[1] != slotXs[2]) && (slotYs[0] != slotYs[1] || slotYs[1] != slotYs[2])
                    && (slotXs[1] != slotXs[2] || slotYs[1] != slotYs[2]) && (currentAngle >= 20 && currentAngle <= 160)) {
                // 将第一点投影到后两点所在直线上
                double k;
                // A vertical 1 to 2 segment gets a near-infinite slope, from dividing by 1e-06
                // instead of zero.
                if (slotXs[1] == slotXs[2]) {
                    k = (slotYs[2] - slotYs[1]) / 1e-06;
                } else {
                    k = (slotYs[2] - slotYs[1]) / (slotXs[2] - slotXs[1]);
                }
                double b = slotYs[1] - slotXs[1] * k;
                double newY = slotXs[0] * k + b;
                double newX = (slotYs[0] - b) / k;
                // Dot 0 moves along one axis only, the one needing the smaller shift. If reaching
                // the line horizontally is the longer move, its Y becomes the line's Y at its X;
                // otherwise its X becomes the line's X at its Y. The new fraction is written in
                // 1/128 units to match the slot format.
                if (Math.abs(slotXs[0] - newX) > Math.abs(slotYs[0] - newY)) {
                    int whole = (int) newY;
                    dotSlots[0].posY = whole;
                    dotSlots[0].fineY = (int) ((newY - (float) whole) * 128.0);
                } else {
                    int whole = (int) newX;
                    dotSlots[0].posX = whole;
                    dotSlots[0].fineX = (int) ((newX - (float) whole) * 128.0);
                }
                float x0 = dotSlots[0].posX + dotSlots[0].fineX / 128.0F;
                float y0 = dotSlots[0].posY + dotSlots[0].fineY / 128.0F;
                // If the corrected dot 0 is still more than three times the 1 to 2 distance from
                // dot 1, it is rejected anyway. In both cases the method returns here, so the dot
                // 1 and dot 2 tests are skipped.
                if (Math.sqrt((slotXs[1] - x0) * (slotXs[1] - x0) + (slotYs[1] - y0) * (slotYs[1] - y0)) / len12 > 3.0) {
                    rejectFlags[0] = true;
                }
                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
                return;
            }
            // Reached when dot 0 is a stray that cannot be projected.
            rejectFlags[0] = true;
        }
        double ratio12To01 = len12 / dist10;
        double ratio02To01 = len02 / dist10;
        // Dot 1 is a spike: it is far from both neighbours while dots 0 and 2 are close. Both 1 to
        // 2 and 0 to 1 exceed 0 to 2 by 3 times (turn over 45) or by 15 times.
        if (ratio12To02 > 3.0 && ratio01To02 > 3.0 && currentAngle > 45 || ratio12To02 > 15.0 && ratio01To02 > 15.0) {
            rejectFlags[1] = true;
        }
        // When neither of the first two dots is a stray but the path nearly reverses at dot 1
        // (turn over 135), one is still rejected. Dot 0 goes when 0 to 1 exceeds 3 times 1 to 2
        // and 1 to 2 exceeds 3 times 0 to 2. Otherwise dot 1 goes when both of its legs exceed 3
        // times a 0 to 2 longer than 0.08.
        if (!rejectFlags[0] && !rejectFlags[1]) {
            int angleFirst = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
            if ((currentAngle = Geometry.angleDifference(angleFirst,
                    Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]))) > 135) {
                if (ratio01To12 > 3.0 && ratio12To02 > 3.0) {
                    rejectFlags[0] = true;
                } else if (ratio12To02 > 3.0 && ratio01To02 > 3.0 && len02 > 0.08) {
                    rejectFlags[1] = true;
                }
            }
        }
        // Dot 2 is judged only when hasEnoughDots is set, which it is on the lift path that calls
        // this method. It is rejected when it is far from both earlier dots compared with the 0 to
        // 1 distance.
        if ((ratio12To01 > 3.0 && ratio02To01 > 3.0 && currentAngle > 45 || ratio12To01 > 15.0 && ratio02To01 > 15.0) && hasEnoughDots) {
            rejectFlags[2] = true;
        }
        // Each rejection shifts the history to drop the matching entry, and segmentCount is set to
        // the two entries left.
        if (rejectFlags[0]) {
            xHistory[0] = xHistory[1];
            yHistory[0] = yHistory[1];
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            segmentCount = 2;
        }
        if (rejectFlags[1]) {
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            segmentCount = 2;
        }
        if (rejectFlags[2] && hasEnoughDots) {
            segmentCount = 2;
        }
        // With all three dots kept, the history turn at entry 1 and the step ratio decide whether
        // the last entry still looks like a jump. Below angleThreshold, it is rejected when the
        // step is at least ratioThreshold times the previous segment and at least
        // distanceThreshold long, or more than twice ratioThreshold times it after a segment over
        // 0.1. A turn at or above angleThreshold rejects it outright.
        if (!rejectFlags[0] && !rejectFlags[1] && !rejectFlags[2] && hasEnoughDots) {
            segmentCount = 3;
            int angleHist = Geometry.angleFromPoints(xHistory[0], yHistory[0], xHistory[1], yHistory[1]);
            segmentAngles[0] = Geometry.angleDifference(angleHist,
                    Geometry.angleFromPoints(xHistory[1], yHistory[1], xHistory[2], yHistory[2]));
            double histLen = Math.sqrt((xHistory[1] - xHistory[0]) * (xHistory[1] - xHistory[0]) + (yHistory[1] - yHistory[0]) * (yHistory[1] - yHistory[0]));
            if (histLen == 0.0) {
                histLen = 1e-06;
            }
            // The newest step is divided by counterDelta so it is compared per counter. A zero
            // step leaves minDist at 1e-06.
            double histStep = Math.sqrt((xHistory[2] - xHistory[1]) * (xHistory[2] - xHistory[1]) + (yHistory[2] - yHistory[1]) * (yHistory[2] - yHistory[1])) / counterDelta;
            if (histStep != 0.0) {
                minDist = histStep;
            }
            double histComparison = minDist / histLen;
            if (segmentAngles[0] < angleThreshold) {
                int ratioLimit = ratioThreshold;
                if (!(histComparison < ratioLimit) && !(minDist < distanceThreshold)) {
                    rejectFlags[2] = true;
                    segmentCount = 2;
                    Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                            "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
                    return;
                }
                if (histComparison > ratioLimit * 2 && histLen > 0.1) {
                    rejectFlags[2] = true;
                    segmentCount = 2;
                    Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                            "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
                    return;
                }
                rejectFlags[2] = false;
                segmentCount = 3;
            } else {
                rejectFlags[2] = true;
                segmentCount = 2;
            }
        }
    }

    //四点算法
    private void filterFourPoints() {
        // Checks the four dots in dotSlots once the fourth is held, either on a move
        // (hasEnoughDots false) or at the lift (true). It sets rejectFlags, may project dot 0 onto
        // the 1 to 2 line, and shifts xHistory while resetting prevX, currX and nextX from it. It
        // first looks for whole-shape patterns: a hook where dot 3 comes back near dot 0, or a
        // middle gap left for the next dot to settle through pendingLift. Then it applies stricter
        // three-dot tests. At the lift it may move the up position in screenX and screenY.
        int[] slotAngles = new int[4];
        for (int i = 0; i < 4; i++) {
            slotXs[i] = dotSlots[i].posX + dotSlots[i].fineX / 128.0F;
            slotYs[i] = dotSlots[i].posY + dotSlots[i].fineY / 128.0F;
            slotAngles[i] = dotSlots[i].angle;
            rejectFlags[i] = false;
        }

        // Four turn values: angleAB at dot 1 (0 to 1, then 1 to 2), angleABD at dot 1 toward dot
        // 3, angleAC from the 0 to 2 heading to 2 to 3, and angleB at dot 2 (1 to 2, then 2 to 3).
        int angleAB = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
        angleAB = Geometry.angleDifference(
                angleAB, Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]));

        int angleABD = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
        angleABD = Geometry.angleDifference(
                angleABD, Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[3], slotYs[3]));

        int angleAC = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[2], slotYs[2]);
        angleAC = Geometry.angleDifference(
                angleAC, Geometry.angleFromPoints(slotXs[2], slotYs[2], slotXs[3], slotYs[3]));

        int angleB = Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]);
        angleB = Geometry.angleDifference(
                angleB, Geometry.angleFromPoints(slotXs[2], slotYs[2], slotXs[3], slotYs[3]));

        double lenAB = Math.sqrt((slotXs[1] - slotXs[0]) * (slotXs[1] - slotXs[0]) + (slotYs[1] - slotYs[0]) * (slotYs[1] - slotYs[0]));
        double minDist = 1e-06;
        if (lenAB == 0.0) {
            lenAB = 1e-06;
        }

        double lenAC = Math.sqrt((slotXs[2] - slotXs[0]) * (slotXs[2] - slotXs[0]) + (slotYs[2] - slotYs[0]) * (slotYs[2] - slotYs[0]));
        if (lenAC == 0.0) {
            lenAC = 1e-06;
        }

        double lenAD = Math.sqrt((slotXs[3] - slotXs[0]) * (slotXs[3] - slotXs[0]) + (slotYs[3] - slotYs[0]) * (slotYs[3] - slotYs[0]));
        if (lenAD == 0.0) {
            lenAD = 1e-06;
        }

        double lenBC = Math.sqrt((slotXs[2] - slotXs[1]) * (slotXs[2] - slotXs[1]) + (slotYs[2] - slotYs[1]) * (slotYs[2] - slotYs[1]));
        if (lenBC == 0.0) {
            lenBC = 1e-06;
        }

        double lenBD = Math.sqrt((slotXs[3] - slotXs[1]) * (slotXs[3] - slotXs[1]) + (slotYs[3] - slotYs[1]) * (slotYs[3] - slotYs[1]));
        if (lenBD == 0.0) {
            lenBD = 1e-06;
        }

        double lenCD = Math.sqrt((slotXs[3] - slotXs[2]) * (slotXs[3] - slotXs[2]) + (slotYs[3] - slotYs[2]) * (slotYs[3] - slotYs[2]));
        //距离为0 然后变成0.000001
        if (lenCD == 0.0) {
            lenCD = 1e-06;
        }

        // Hook case: dot 3 is closer to dot 0 than dots 1 and 2 are, the path turns back at both,
        // and 1 to 2 is short against both legs to dot 3, with all three legs over 0.1. Dots 1 and
        // 2 are rejected, dots 0 and 3 become the history pair, and the method returns.
        if (angleABD > 135 && angleAC > 135 && lenAD < lenAB && lenAD < lenAC && lenCD / lenBC >= 3.0 && lenBD / lenBC >= 3.0
                && lenBC > 0.1 && lenBD > 0.1 && lenCD > 0.1) {
            rejectFlags[1] = true;
            rejectFlags[2] = true;
            xHistory[1] = xHistory[3];
            yHistory[1] = yHistory[3];
            segmentCount = 2;
            prevX = xHistory[0];
            prevY = yHistory[0];
            currX = xHistory[3];
            currY = yHistory[3];
            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
            return;
        }
        double ratioACToAB = lenAC / lenAB;
        double ratioBCToAB = lenBC / lenAB;
        double ratioBCToCD = lenBC / lenCD;
        double limit = maxDistance;
        // Gap case: the 1 to 2 segment (over 3 long) and every span crossing it exceed maxDistance
        // times both 0 to 1 and 2 to 3, so two tight pairs sit far apart. No slot is rejected yet.
        // pendingLift is set so the next move or lift decides, from its own step, which pair to
        // drop.
        if (ratioACToAB > limit && lenAD / lenAB > limit && ratioBCToAB > limit && lenBD / lenAB > limit && lenAC / lenCD > limit
                && lenAD / lenCD > limit && ratioBCToCD > limit && lenBD / lenCD > limit && lenAB > 0.001 && lenCD > 0.001
                && lenBC > 3.0) {
            pendingLift = true;
            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
            return;
        }
        // Hook with a longer middle: the same turn-back shape, but 1 to 2 is not short against the
        // other legs and 0 to 1 exceeds 1.5, so dot 0 is the odd one. It is projected when the
        // shape allows, otherwise rejected. Either way the code after the labelled block sets
        // segmentCount to 3, advances the window by one entry and returns.
        if (angleABD > 135 && angleAC > 135 && lenAD < lenAB && lenAD < lenAC && lenCD / lenBC < 3.0 && lenBD / lenBC < 3.0
                && lenBC / lenAC < 3.0 && lenAB > 1.5) {
            projection:
            {
                // Projection is skipped, and dot 0 rejected, when dots 0, 1 and 2 share an X or
                // share a Y, when dots 1 and 2 coincide, or when the turn at dot 1 lies outside
                // 20..160.
                if (slotXs[0] != slotXs[1] || slotXs[1] != slotXs[2]) {
                    if ((slotYs[0] != slotYs[1] || slotYs[1] != slotYs[2]) && (slotXs[1] != slotXs[2] || slotYs[1] != slotYs[2])
                            && (angleAB >= 20 && angleAB <= 160)) {
                        double slope;
                        if (slotXs[1] == slotXs[2]) {
                            slope = (slotYs[2] - slotYs[1]) / 1e-06;
                        } else {
                            slope = (slotYs[2] - slotYs[1]) / (slotXs[2] - slotXs[1]);
                        }
                        double bOffset = slotYs[1] - slotXs[1] * slope;
                        double projY = slotXs[0] * slope + bOffset;
                        double projX = (slotYs[0] - bOffset) / slope;
                        if (Math.abs(slotXs[0] - projX) > Math.abs(slotYs[0] - projY)) {
                            int whole = (int) projY;
                            dotSlots[0].posY = whole;
                            dotSlots[0].fineY = (int) ((projY - (float) whole) * 128.0);
                        } else {
                            int whole = (int) projX;
                            dotSlots[0].posX = whole;
                            dotSlots[0].fineX = (int) ((projX - (float) whole) * 128.0);
                        }
                        float x = dotSlots[0].posX + dotSlots[0].fineX / 128.0F;
                        float y = dotSlots[0].posY + dotSlots[0].fineY / 128.0F;
                        if (Math.sqrt((slotXs[1] - x) * (slotXs[1] - x) + (slotYs[1] - y) * (slotYs[1] - y)) / lenBC > 3.0) {
                            rejectFlags[0] = true;
                        }
                        // Leaves the labelled block and skips the rejection that follows.
                        break projection;
                    }
                }
                //不纠正第一个点
                rejectFlags[0] = true;
                xHistory[0] = xHistory[1];
                yHistory[0] = yHistory[1];
                xHistory[1] = xHistory[2];
                yHistory[1] = yHistory[2];
                xHistory[2] = xHistory[3];
                yHistory[2] = yHistory[3];
                segmentCount = 3;
                if (hasEnoughDots) {
                    prevX = xHistory[0];
                    prevY = yHistory[0];
                    currX = xHistory[1];
                    currY = yHistory[1];
                    nextX = xHistory[2];
                    nextY = yHistory[2];
                } else {
                    prevX = xHistory[1];
                    prevY = yHistory[1];
                    currX = xHistory[2];
                    currY = yHistory[2];
                }
            }
            // Runs after both the projected and the rejected case, so its prev, curr, next and
            // history assignments replace those made just above.
            segmentCount = 3;
            if (hasEnoughDots) {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
                nextX = xHistory[3];
                nextY = yHistory[3];
            } else {
                prevX = xHistory[2];
                prevY = yHistory[2];
                currX = xHistory[3];
                currY = yHistory[3];
            }
            xHistory[0] = xHistory[1];
            yHistory[0] = yHistory[1];
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
            return;
        }
        Geometry.angleDifference(slotAngles[0], slotAngles[1]);
        Geometry.angleDifference(slotAngles[1], slotAngles[2]);
        Geometry.angleDifference(slotAngles[2], slotAngles[0]);
        // From here the first three dots get the filterThreePoints tests with added limits. Five
        // alternative conditions mark dot 0 as a stray; the last of them also uses the 0 to 1
        // against 2 to 3 ratio of the four-dot set.
        int angleFirst = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
        currentAngle = Geometry.angleDifference(angleFirst, Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]));

        double len01 = Math.sqrt((slotXs[1] - slotXs[0]) * (slotXs[1] - slotXs[0]) + (slotYs[1] - slotYs[0]) * (slotYs[1] - slotYs[0]));
        double len12 = Math.sqrt((slotXs[2] - slotXs[1]) * (slotXs[2] - slotXs[1]) + (slotYs[2] - slotYs[1]) * (slotYs[2] - slotYs[1]));
        double len02 = Math.sqrt((slotXs[2] - slotXs[0]) * (slotXs[2] - slotXs[0]) + (slotYs[2] - slotYs[0]) * (slotYs[2] - slotYs[0]));
        if (len01 == 0.0) {
            len01 = 1e-06;
        }
        if (len12 == 0.0) {
            len12 = 1e-06;
        }
        if (len02 == 0.0) {
            len02 = 1e-06;
        }
        double divisor = 1;
        double dist10 = len01 / divisor;
        double ratio01To12 = dist10 / len12;
        double ratio02To12 = len02 / len12;
        double ratio01To02 = dist10 / len02;
        double ratio12To02 = len12 / len02;
        if (ratio01To12 > 3.0 && ratio02To12 > 3.0 && (currentAngle > 45 && len12 > 0.08)
                || (ratio01To12 > 5.0 && ratio02To12 > 5.0 && currentAngle > 30 && len12 > 0.1
                || ratio01To12 > 15.0 && ratio02To12 > 15.0 && len12 > 0.08
                || ratio01To12 > 10.0 && ratio02To12 > 10.0 && len12 > 0.6
                || ratio01To12 > 3.0 && ratio02To12 > 3.0 && lenAB / lenCD > 3.0 && dist10 > 1.5 && len12 < 0.6)) {
            // As in filterThreePoints, dot 0 is projected onto the 1 to 2 line when the shape
            // allows. The projected case advances the window and returns at once. The fall-through
            // case below rejects dot 0 and goes on to the dot 1 and dot 2 tests.
            if (slotXs[0] != slotXs[1] || slotXs[1] != slotXs[2]) {
                if ((slotYs[0] != slotYs[1] || slotYs[1] != slotYs[2]) && (slotXs[1] != slotXs[2] || slotYs[1] != slotYs[2])) {
                    if (currentAngle >= 20 && currentAngle <= 160) {
                        double slope;
                        if (slotXs[1] == slotXs[2]) {
                            slope = (slotYs[2] - slotYs[1]) / 1e-06;
                        } else {
                            slope = (slotYs[2] - slotYs[1]) / (slotXs[2] - slotXs[1]);
                        }
                        double intercept = slotYs[1] - slotXs[1] * slope;
                        double yOnSegment = slotXs[0] * slope + intercept;
                        double xOnSegment = (slotYs[0] - intercept) / slope;
                        if (Math.abs(slotXs[0] - xOnSegment) > Math.abs(slotYs[0] - yOnSegment)) {
                            int whole = (int) yOnSegment;
                            dotSlots[0].posY = whole;
                            dotSlots[0].fineY = (int) ((yOnSegment - (float) whole) * 128.0);
                        } else {
                            int whole = (int) xOnSegment;
                            dotSlots[0].posX = whole;
                            dotSlots[0].fineX = (int) ((xOnSegment - (float) whole) * 128.0);
                        }
                        float newX = dotSlots[0].posX + dotSlots[0].fineX / 128.0F;
                        float newY = dotSlots[0].posY + dotSlots[0].fineY / 128.0F;
                        if (Math.sqrt((slotXs[1] - newX) * (slotXs[1] - newX) + (slotYs[1] - newY) * (slotYs[1] - newY)) / lenBC > 3.0) {
                            rejectFlags[0] = true;
                        }
                        segmentCount = 3;
                        if (hasEnoughDots) {
                            prevX = xHistory[1];
                            prevY = yHistory[1];
                            currX = xHistory[2];
                            currY = yHistory[2];
                            nextX = xHistory[3];
                            nextY = yHistory[3];
                        } else {
                            prevX = xHistory[2];
                            prevY = yHistory[2];
                            currX = xHistory[3];
                            currY = yHistory[3];
                        }
                        xHistory[0] = xHistory[1];
                        yHistory[0] = yHistory[1];
                        xHistory[1] = xHistory[2];
                        yHistory[1] = yHistory[2];
                        xHistory[2] = xHistory[3];
                        yHistory[2] = yHistory[3];
                        Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
                        return;
                    }
                }
            }
            rejectFlags[0] = true;
            if (hasEnoughDots) {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
                nextX = xHistory[3];
                nextY = yHistory[3];
            } else {
                prevX = xHistory[2];
                prevY = yHistory[2];
                currX = xHistory[3];
                currY = yHistory[3];
            }
            xHistory[0] = xHistory[1];
            yHistory[0] = yHistory[1];
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            segmentCount = 3;
        }
        // Dot 1 counts as a spike under any of six conditions, all built from 0 to 2 being short
        // against 0 to 1 and 1 to 2. The fourth condition also catches a reversal at dot 1 (turn
        // over 150) after a 0 to 1 step above 1.
        if (ratio12To02 > 3.0 && ratio01To02 > 3.0 && currentAngle > 45 && len02 > 0.08
                || ratio12To02 > 15.0 && ratio01To02 > 15.0 && len02 > 0.06
                || ratio12To02 > 100.0 && ratio01To02 > 100.0 && len02 > 0.03
                || dist10 > 1.0 && len02 < len12 && currentAngle > 150
                || Math.max(ratio12To02, ratio01To02) * len02 > 3.5 && len02 > 2.0 && currentAngle > 45
                || Math.max(ratio12To02, ratio01To02) * len02 > 6.0 && len02 <= 0.03 && dist10 > 3.0 && len12 > 3.0) {
            rejectFlags[1] = true;
        }
        // With both first dots kept but a reversal over 135 at dot 1, one of them is still dropped
        // by the same ratio rules as in filterThreePoints, here with an extra 0.08 floor on 1 to 2
        // for dot 0.
        if (!rejectFlags[0] && !rejectFlags[1]) {
            int angleStart = Geometry.angleFromPoints(slotXs[0], slotYs[0], slotXs[1], slotYs[1]);
            if ((currentAngle = Geometry.angleDifference(
                    angleStart, Geometry.angleFromPoints(slotXs[1], slotYs[1], slotXs[2], slotYs[2]))) > 135) {
                if (ratio01To12 > 3.0 && ratio12To02 > 3.0 && len12 > 0.08) {
                    rejectFlags[0] = true;
                } else if (ratio12To02 > 3.0 && ratio01To02 > 3.0 && len02 > 0.08) {
                    rejectFlags[1] = true;
                }
            }
        }
        // Dot 2 is rejected when 1 to 2 and 0 to 2 both exceed 0 to 1 by 3 times (turn over 45) or
        // by 15 times, with 1 to 2 above 1.5. The exception is when 1 to 2 and 2 to 3 have similar
        // lengths (ratio between 0.66 and 1.5) and the turn at dot 2 is under 20.
        if ((ratioBCToAB > 3.0 && ratioACToAB > 3.0 && angleAB > 45 && lenBC > 1.5 || ratioBCToAB > 15.0 && ratioACToAB > 15.0 && lenBC > 1.5)
                && (!(ratioBCToCD > 0.66) || !(ratioBCToCD < 1.5) || angleB >= 20)) {
            rejectFlags[2] = true;
            segmentCount = 3;
            if (hasEnoughDots) {
                prevX = xHistory[0];
                prevY = yHistory[0];
                currX = xHistory[1];
                currY = yHistory[1];
                nextX = xHistory[3];
                nextY = yHistory[3];
            } else {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[3];
                currY = yHistory[3];
            }
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
        }
        // Each rejection shifts the history to close the gap and re-derives prev, curr and next
        // from it. With hasEnoughDots three points are set, otherwise two, since only the lift
        // path needs a next point.
        if (rejectFlags[0]) {
            xHistory[0] = xHistory[1];
            yHistory[0] = yHistory[1];
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            segmentCount = 3;
            if (hasEnoughDots) {
                prevX = xHistory[0];
                prevY = yHistory[0];
                currX = xHistory[1];
                currY = yHistory[1];
                nextX = xHistory[2];
                nextY = yHistory[2];
            } else {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
            }
        }
        if (rejectFlags[1]) {
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            if (hasEnoughDots) {
                prevX = xHistory[0];
                prevY = yHistory[0];
                currX = xHistory[1];
                currY = yHistory[1];
                nextX = xHistory[2];
                nextY = yHistory[2];
            } else {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
            }
            segmentCount = 3;
        }
        if (rejectFlags[2]) {
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            segmentCount = 3;
            if (hasEnoughDots) {
                prevX = xHistory[0];
                prevY = yHistory[0];
                currX = xHistory[1];
                currY = yHistory[1];
                nextX = xHistory[2];
                nextY = yHistory[2];
            } else {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
            }
        }
        // With nothing rejected, the window simply advances by one entry.
        if (!rejectFlags[0] && !rejectFlags[1] && !rejectFlags[2]) {
            segmentCount = 3;
            xHistory[0] = xHistory[1];
            yHistory[0] = yHistory[1];
            xHistory[1] = xHistory[2];
            yHistory[1] = yHistory[2];
            xHistory[2] = xHistory[3];
            yHistory[2] = yHistory[3];
            if (hasEnoughDots) {
                prevX = xHistory[0];
                prevY = yHistory[0];
                currX = xHistory[1];
                currY = yHistory[1];
                nextX = xHistory[2];
                nextY = yHistory[2];
            } else {
                prevX = xHistory[1];
                prevY = yHistory[1];
                currX = xHistory[2];
                currY = yHistory[2];
            }
        }
        // Lift only: the up dot is the last slot. start, mid and end are the last three kept dots,
        // skipping a rejected dot 1 or 2. turnAngle is the difference between the start-to-mid and
        // start-to-end headings.
        if (hasEnoughDots) {
            float startX = slotXs[1];
            float startY = slotYs[1];
            float midX = slotXs[2];
            float midY = slotYs[2];
            float endX = slotXs[3];
            float endY = slotYs[3];
            if (rejectFlags[2]) {
                startX = slotXs[0];
                startY = slotYs[0];
                midX = slotXs[1];
                midY = slotYs[1];
                endX = slotXs[3];
                endY = slotYs[3];
            } else if (rejectFlags[1]) {
                startX = slotXs[0];
                startY = slotYs[0];
                midX = slotXs[2];
                midY = slotYs[2];
                endX = slotXs[3];
                endY = slotYs[3];
            }
            int turnAngle = Geometry.angleDifference(Geometry.angleFromPoints(startX, startY, midX, midY), Geometry.angleFromPoints(startX, startY, endX, endY));
            float firstDx = midX - startX;
            float firstDy = midY - startY;
            double firstLen = Math.sqrt(firstDx * firstDx + firstDy * firstDy);
            if (firstLen == 0.0) {
                firstLen = 1e-06;
            }
            float secondDx = endX - midX;
            float secondDy = endY - midY;
            double secondLen = Math.sqrt(secondDx * secondDx + secondDy * secondDy);
            if (secondLen != 0.0) {
                minDist = secondLen;
            }
            double lenRatio = minDist / divisor / firstLen;
            // A much longer end leg on a nearly straight line reads as an overshoot. That means a
            // ratio over 15 with a first leg over 0.1, or over 6 with an end leg over 3, at a turn
            // under 30. The up dot goes to 2*mid - start, one start-to-mid step beyond mid, or to
            // mid if that lands at a negative coordinate.
            if (lenRatio > 15.0 && turnAngle < 30 && firstLen > 0.1 || lenRatio > 6.0 && turnAngle < 30 && minDist > 3.0) {
                // 沿前一段方向外推
                float ex = 2.0F * midX - startX * 1.0F;
                float ey = 2.0F * midY - 1.0F * startY;
                if (ex < 0.0F || ey < 0.0F) {
                    ex = midX;
                    ey = midY;
                }
                // Float to whole plus 1/128 fraction through hundredths: ex 12.34 gives 1234, so
                // screenX is 12 and xFraction is 34*128/100 = 43.
                int hundredthsX = (int) (ex * 100.0F);
                screenX = hundredthsX / 100;
                xFraction = hundredthsX % 100 * 128 / 100;
                int hundredthsY = (int) (ey * 100.0F);
                screenY = hundredthsY / 100;
                yFraction = hundredthsY % 100 * 128 / 100;
            }
            // A turn of straightLimit (65) or more pulls the up dot back onto mid. It runs after
            // the extrapolation and overrides it.
            if (turnAngle >= straightLimit) {
                int hundredthsX = (int) (midX * 100.0F);
                screenX = hundredthsX / 100;
                xFraction = hundredthsX % 100 * 128 / 100;
                int hundredthsY = (int) (midY * 100.0F);
                screenY = hundredthsY / 100;
                yFraction = hundredthsY % 100 * 128 / 100;
            }
        }
    }

    /**
     * Appends "0" to a one-character string and returns any other unchanged: "5" becomes "50" and
     * "12" stays "12".
     */
    public static String padTwoDigits(String src) {
        return src.length() == 1 ? src + "0" : src;
    }

    /**
     * Brings penMode, sampleRate and useAltMode in line with PenConfig and AppConfig, and sets
     * needsSend when something changed; after the first call it changes at most one value per
     * call. The first call (penMode still 0) installs 130, 12 and false whatever the model, so the
     * model's mode (201 for model 16, 111 for model 1, 130 otherwise) arrives on the next call.
     * Later calls fix the sample rate (16 when getPenVersion() equals 2.031, else 12), then
     * useAltMode, which tracks whether lastStatus is 18, 19 or 51.
     */
    private void updateDeviceMode() {
        int mode = penMode;
        if (mode == 0) {
            penMode = 130;
            sampleRate = 12;
            useAltMode = false;
            needsSend = true;
        } else {
            needsSend = false;
            int model = PenConfig.penModel;
            if (model == 16 && mode != 201) {
                penMode = 201;
                needsSend = true;
            } else if (model == 1 && mode != 111) {
                penMode = 111;
                needsSend = true;
            } else if (model != 1 && model != 16 && mode != 130) {
                penMode = 130;
                needsSend = true;
            } else if (sampleRate != (AppConfig.getPenVersion() == 2.031 ? 16 : 12)) {
                sampleRate = AppConfig.getPenVersion() == 2.031 ? 16 : 12;
                needsSend = true;
            } else if (useAltMode) {
                int status = PenConfig.lastStatus;
                if (status != 18 && status != 19 && status != 51) {
                    // In this branch the status is none of the three values, so useAltMode becomes
                    // false. The mirrored branch below sets it true.
                    useAltMode = status == 18 || status == 19 || status == 51;
                    needsSend = true;
                }
            } else {
                int status = PenConfig.lastStatus;
                if (status == 18 || status == 19 || status == 51) {
                    useAltMode = status == 18 || status == 19 || status == 51;
                    needsSend = true;
                }
            }
        }
    }

    /**
     * Lazily creates the single instance with a double-checked test on the volatile field. Only
     * the first call's agent is used.
     */
    public static PenProcessor getInstance(PenCommAgent penCommAgent) {
        if (instance == null) {
            synchronized (emptyText) {
                if (instance == null) {
                    instance = new PenProcessor(penCommAgent);
                }
            }
        }
        return instance;
    }

    /**
     * Sums the last five entries of distanceLog. It needs at least five entries, which both
     * callers ensure by first requiring more than 13. Example: entries ending 0.1, 0.2, 0.1, 0.3,
     * 0.2 sum to 0.9.
     */
    private double sumRecentDistances() {
        double sum = 0.0;
        //distanceLog最近五个距离的总和
        for (int j = distanceLog.size() - 1; j >= distanceLog.size() - 5; j--) {
            sum += distanceLog.get(j).doubleValue();
        }
        return sum;
    }

    /**
     * Thinning path used when lastStatus is 18, 19 or 51 with autoOnEnabled set. Every dot reaches
     * smoothStroke except pressed moves (force above 1) within 0.2 of prevDot, which are kept in
     * currentStroke only. Moves of force 1 always pass. A move of force 0 or less matches no
     * branch and is dropped.
     */
    private void handleStrokeEvent(PenPoint dot, boolean online) {
        PenPoint.PenAction action = dot.action;
        if (action == PenPoint.PenAction.PEN_DOWN) {
            currentStroke = new ArrayList<>();
            currentStroke.add(dot);
            smoothStroke(dot, online);
        } else if (action == PenPoint.PenAction.PEN_MOVE && dot.force > 1) {
            currentStroke.add(dot);
            // prevDot is the dot continueStroke saw before this one, because it shifts lastDot
            // into prevDot before routing. The step is therefore measured from the previous
            // continued dot even when that dot was itself thinned out.
            float dx = dot.absX - prevDot.absX;
            float dy = dot.absY - prevDot.absY;
            //距离大于0.2才平滑上报
            if (Math.sqrt(dx * dx + dy * dy) > 0.2) {
                smoothStroke(dot, online);
            }
        } else if (action == PenPoint.PenAction.PEN_MOVE && dot.force == 1) {
            smoothStroke(dot, online);
        } else if (action == PenPoint.PenAction.PEN_UP) {
            smoothStroke(dot, online);
        }
    }

    /**
     * Real-time check for the third and later pressed dots of a stroke. At the third dot it picks
     * which held dots open the stroke. A near-straight start (angle under 20) keeps dots 0 and 1
     * when the first step is at most 0.3 and dataMode is not 1, else starts at dot 1. It then
     * drops dot 2 only when dot 2 jumps over 0.5 after a step under 0.5. A bent start drops the
     * dot that sits apart. Later dots are tested against prevDot and lastDot before
     * continueStroke.
     */
    private void processWindowedDot(PenPoint dot, boolean online) {
        int start = windowStart;
        int count = dotCounter;
        if (start + 2 == count) {
            window3[2] = dot;
            // Distances here use absX and absY, which emitDot filled in.
            double distM12 = Math.sqrt((window3[1].absX - window3[0].absX) * (window3[1].absX - window3[0].absX)
                    + (window3[1].absY - window3[0].absY) * (window3[1].absY - window3[0].absY));
            double distM23 = Math.sqrt((window3[2].absX - window3[1].absX) * (window3[2].absX - window3[1].absX)
                    + (window3[2].absY - window3[1].absY) * (window3[2].absY - window3[1].absY));
            Logger.debug("", "" + dot.counter + " / dist12 = " + distM12 + " / dist23 = " + distM23
                    + " / getAngleByThreeP() = " + getAngleOfLastThree());
            distanceLog.add(Double.valueOf(distM12));
            distanceLog.add(Double.valueOf(distM23));
            // getAngleOfLastThree returns NaN when a step has zero length, and NaN is never below
            // 20, so such a start takes the bent-start branches.
            if (getAngleOfLastThree() < 20.0 && getAngleOfLastThree() != Double.NaN) {
                if (!(distM12 > 0.3) && AppConfig.dataMode != 1) {
                    startStroke(window3[0], online);
                    continueStroke(window3[1], online);
                } else {
                    startStroke(window3[1], online);
                }
                if (!(distM23 > 0.5) || !(distM12 < 0.5)) {
                    continueStroke(dot, online);
                }
            } else if (distM23 > 0.5 && distM12 < 0.5) {
                Logger.warn("", "\u5934\u90e8  dist23 \u88ab\u5e72\u6389\u7684\u7b2c\u4e09\u70b9" + dot.counter + " / dist23 = "
                        + distM23 + " / dist12= " + distM12);
                startStroke(window3[0], online);
                continueStroke(window3[1], online);
            } else if (distM12 > 0.5 && distM23 > 0.5) {
                Logger.warn("", "\u5934\u90e8 \u88ab\u5e72\u6389\u7684\u7b2c\u4e8c\u70b9" + window3[1].counter + " dist12 = " + distM12
                        + " / dist23 = " + distM23);
                startStroke(window3[0], online);
                continueStroke(window3[2], online);
            } else {
                if (distM12 > 0.5 && distM23 < 0.5) {
                    Logger.warn("", "\u5934\u90e8 \u88ab\u5e72\u6389\u7684\u7b2c\u4e00\u70b9" + window3[0].counter + " dist12 = "
                            + distM12 + " / dist12 = " + distM12);
                    startStroke(window3[1], online);
                } else {
                    startStroke(window3[0], online);
                    continueStroke(window3[1], online);
                }
                continueStroke(dot, online);
            }
        } else if (start + 2 < count) {
            // From the fourth dot on, the window slides over the two previous continued dots and
            // this one. Only the new distance is logged, so distanceLog holds consecutive steps.
            window3[0] = prevDot;
            window3[1] = lastDot;
            window3[2] = dot;
            float x0 = toCoordinate(window3[1].posX, window3[1].fineX) - toCoordinate(window3[0].posX, window3[0].fineX);
            float y0 = toCoordinate(window3[1].posY, window3[1].fineY) - toCoordinate(window3[0].posY, window3[0].fineY);
            double distM12 = Math.sqrt(x0 * x0 + y0 * y0);
            float x1 = toCoordinate(window3[2].posX, window3[2].fineX) - toCoordinate(window3[1].posX, window3[1].fineX);
            float y1 = toCoordinate(window3[2].posY, window3[2].fineY) - toCoordinate(window3[1].posY, window3[1].fineY);
            double dist23 = Math.sqrt(x1 * x1 + y1 * y1);
            distanceLog.add(Double.valueOf(dist23));
            double three = getAngleOfLastThree();
            Logger.debug("", "\u7b2c\u56db\u70b9\u5f00\u59cb  \u6570\u636e" + dot.counter + " / dist12 = " + distM12 + " / dist23 = "
                    + dist23 + " / isMoveCumulative = " + isMoveCumulative);
            int force = dot.force;
            // A heavy dot right after a force-1 dot means the lift between two strokes was lost.
            // The force-1 dot becomes a PEN_UP with force 0 and ends the stroke, and this dot
            // starts the next one.
            if (force > 10 && lastDot.force == 1) {
                // 没有UP点 补UP点和Down点
                lastDot.action = PenPoint.PenAction.PEN_UP;
                lastDot.force = 0;
                endStroke(lastDot, online);
                startStroke(dot, online);
                Logger.warn("", "\u6ca1\u6709UP\u70b9  \u8865UP\u70b9\u548cDown\u70b9");
                return;
            }
            // In dataMode 1 a force-1 dot is pinned onto lastDot instead of being drawn in two
            // cases. One is when more than 13 steps are logged and the last five sum under 0.9,
            // among other conditions. The other is when it bends over 20 with a step between 0.2
            // and 3 that is at least twice the previous one.
            if (force == 1 && AppConfig.dataMode == 1) {
                if (distanceLog.size() > 13 && dist23 < AppConfig.getPenVersion() && sumRecentDistances() < 0.9) {
                    Logger.warn("", " \u8fd9\u79cd\u60c5\u51b5\u4e0b\u4e0d\u8981up\u70b9 dist23 = " + dist23 + " / counter = "
                            + dot.counter);
                    dot.posX = lastDot.posX;
                    dot.fineX = lastDot.fineX;
                    dot.posY = lastDot.posY;
                    dot.fineY = lastDot.fineY;
                    dot.absX = lastDot.absX;
                    dot.absY = lastDot.absY;
                } else if (lastDot.force == 1 && getAngleOfLastThree() > 20.0 && dist23 > 0.2 && dist23 < 3.0 && dist23 / distM12 >= 2.0) {
                    dot.posX = lastDot.posX;
                    dot.fineX = lastDot.fineX;
                    dot.posY = lastDot.posY;
                    dot.fineY = lastDot.fineY;
                    dot.absX = lastDot.absX;
                    dot.absY = lastDot.absY;
                    Logger.warn("", "\u4e24\u4e2aup\u70b9\u5939\u89d2\u4e0d\u5bf9  \u6bd4\u503c\u4e0d\u5bf9 getAngleByThreeP() = "
                            + getAngleOfLastThree() + " / dist23 = " + dist23 + " / dist12 = " + distM12);
                }
            }
            // After a dot was dropped as a jump, the next one skips the jump tests and the flag is
            // cleared, so a real fast move loses at most one dot.
            boolean cumulative = isMoveCumulative;
            if (cumulative) {
                //累计一个点后 重置该点为false
                isMoveCumulative = false;
            } else {
                // A step over five times maxDistance (40) is dropped outright without changing any
                // state.
                if (dist23 > maxDistance * 5.0) {
                    Logger.warn("", " lastDot.Counter = " + lastDot.counter + " / dist23 = " + dist23 + " / dot.Counter = " + dot.counter);
                    return;
                }
                // A jump over 0.8 after a near-stationary step under 0.1, with a turn over 40, is
                // dropped and isMoveCumulative set, so the following dot is accepted. With a turn
                // of 40 or less the dot is continued.
                if (distM12 < 0.1 && dist23 > 0.8 && !cumulative) {
                    if (three > 40.0) {
                        isMoveCumulative = true;
                        Logger.warn("", " isMoveCumulative\u4e3afalse \u975e\u524d\u4e09\u70b9 \u7b2c\u56db\u70b9\u8ddd\u79bb\u7b2c\u4e09\u70b9\u592a\u8fdc\u4e86 dist12 =  "
                                + distM12 + " / dist23 = " + dist23 + " / dot.Counter = " + dot.counter);
                        return;
                    }
                } else {
                    int counter = dot.counter;
                    //不是连续数据
                    if (counter > 1 && counter - lastDot.counter == 2 && dist23 > 1.0 && cumulative) {
                        Logger.warn("", " \u4e0d\u662f\u8fde\u7eed\u6570\u636e  lastDot.Counter = " + lastDot.counter + " / dist23 = "
                                + dist23 + " / dot.Counter = " + dot.counter);
                        isMoveCumulative = true;
                        return;
                    }
                    if (counter == 1 && lastDot.counter == 246 && dist23 > 1.0 && cumulative) {
                        Logger.warn("", " \u4e0d\u662f\u8fde\u7eed\u6570\u636e  lastDot.Counter = " + lastDot.counter + " / dist23 = "
                                + dist23 + " / dot.Counter = " + dot.counter);
                        isMoveCumulative = true;
                        return;
                    }
                    if (counter == 0 && lastDot.counter == 245 && dist23 > 1.0 && cumulative) {
                        Logger.warn("", " \u4e0d\u662f\u8fde\u7eed\u6570\u636e  lastDot.Counter = " + lastDot.counter + " / dist23 = "
                                + dist23 + " / dot.Counter = " + dot.counter);
                        isMoveCumulative = true;
                        return;
                    }
                }
            }
            continueStroke(dot, online);
        }
    }

    /**
     * Turns one packed 21-byte record (the outputPacket layout) into a PenPoint and hands it to
     * emitDot. Multi-byte values are little-endian, except bytes 1 and 3, which hold sectionBook
     * high then low. sectionId is sectionBook / 1024 and bookId sectionBook % 1024, so penType 1
     * with dotKind 5 packs as 1029 and returns as section 1, book 5. Fine values are rescaled from
     * 1/128 to hundredths (64 becomes 50), and force goes through PenConfig.scaleByMode.
     */
    private void decodePacket(byte[] graphPacket, Boolean bIsOnline, Boolean bIsUp) {
        PenPoint pDot = new PenPoint();
        int sectionBook = (graphPacket[1] & 0xff) * 256 + (graphPacket[3] & 0xff);
        pDot.sectionId = sectionBook / 1024;
        pDot.ownerId = graphPacket[2] & 0xff;
        int bookId = sectionBook % 1024;
        pDot.bookId = bookId;
        pDot.counter = graphPacket[0] & 0xff;
        int pageId = graphPacket[4] & 0xff;
        pDot.pageId = pageId;
        int posX = pDot.posX = (graphPacket[5] & 0xff) + (graphPacket[6] & 0xff) * 256;
        pDot.fineX = (graphPacket[7] & 0xff) * 100 / 128;
        int posY = pDot.posY = (graphPacket[8] & 0xff) + (graphPacket[9] & 0xff) * 256;
        pDot.fineY = (graphPacket[10] & 0xff) * 100 / 128;
        int force = pDot.force = ((graphPacket[12] & 0xff) << 8) + (graphPacket[11] & 0xff);
        // Angle from bytes 19 and 20. The 0xff00 mask keeps the sign extension of byte 20 out of
        // the result.
        int angle = pDot.angle = graphPacket[19] & 0xff | graphPacket[20] << 8 & 0xff00;
        if (pageId >= 0 && bookId >= 0) {
            // Modes 0 and 2 fold book and page into one plane: page = bookId*256 + pageId, laid
            // out 74 pages per row, each 221 wide and 217 high. Example: book 1, page 10 gives
            // page 266, row 3 and column 44, so X gains 9724 and Y gains 651, and book and page
            // become 0. Mode 2 then re-cuts that plane into 315 by 309 pages, 52 per row, giving a
            // new book, page and local position.
            int mode = coordinateMode;
            if (mode == 0 || mode == 2) {
                // 离线数据 由页码换算成绝对坐标
                int page = bookId * 256 + pageId;
                int row = page / 74;
                int absX = posX + page % 74 * 221;
                pDot.posX = absX;
                int absY = posY + row * 217;
                pDot.posY = absY;
                pDot.bookId = 0;
                pDot.pageId = 0;
                if (mode == 2) {
                    int column = absX / 315;
                    int pageIndex = absY / 309 * 52 + column;
                    pDot.bookId = pageIndex / 256;
                    pDot.pageId = pageIndex % 256;
                    pDot.posX = absX % 315;
                    pDot.posY = absY % 309;
                }
            }
            // Bytes 13..16 are whole seconds and bytes 17..18 milliseconds, matching how the
            // parsers split packetTime; seconds 5 with ms 250 gives 5250.
            pDot.timestamp = ((long) (graphPacket[13] & 0xff) + ((graphPacket[14] & 0xff) << 8) + ((graphPacket[15] & 0xff) << 16)
                    + ((graphPacket[16] & 0xff) << 24)) * 1000L + (graphPacket[17] & 0xff) + ((graphPacket[18] & 0xff) << 8);
            pDot.force = PenConfig.scaleByMode(PenConfig.penLevel, force);
            lastPacketTime = pDot.timestamp;
            emitDot(bIsOnline, pDot, angle);
            return;
        }
        Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389");
    }

    /**
     * Front of the dot pipeline for both the parsers (through decodePacket) and
     * onDotReceivedDirect. It drops a dot matching one of the last ten by counter and position,
     * records it, subtracts the angle offset, computes absX and absY, and passes it to handleDot.
     * A dot left with posX or posY at 0 is dropped after being counted.
     */
    private void emitDot(Boolean bIsOnline, PenPoint pDot, int angle) {
        isDuplicate = false;
        for (PenPoint recent : recentDots) {
            if (recent.counter != pDot.counter || recent.posX != pDot.posX || recent.fineX != pDot.fineX) {
                continue;
            }
            if (recent.posY == pDot.posY && recent.fineY == pDot.fineY) {
                isDuplicate = true;
                Logger.debug("\u6392\u91cd  \u6700\u7ec8 \u53d1\u9001\u7684\u6570\u636e ", "" + pDot.counter);
                break;
            }
        }
        if (isDuplicate) {
            return;
        }
        // Both lists are trimmed before the add: recentDots keeps ten dots and historyDots at most
        // 31.
        if (recentDots.size() >= 10) {
            recentDots.poll();
        }
        if (historyDots.size() > 30) {
            historyDots.remove(0);
        }
        recentDots.offer(pDot);
        historyDots.add(pDot);

        Logger.debug("", "\u6700\u7ec8 \u5f53\u524d\u70b9\u7684\u6570\u636e \u672a\u8fdb\u5165\u4f18\u5316\u7b97\u6cd5: " + pDot.toString());

        dotCounter++;
        // The offset stays stable inside a stroke. While a stroke is active (or for a lift), and
        // no light-to-heavy jump occurs, a new offset is taken only when the angle is over 45 from
        // the one the offset came from and within 5 of the tracked angle. At a stroke's first dot,
        // or when a force-1 dot is followed by one above 10, the offset is recomputed at once and
        // both angles reset.
        if ((strokeActive || pDot.force <= 0) && (lastDot == null || lastDot.force != 1 || pDot.force <= 10)) {
            // 角度变化较大且稳定时 重新计算偏移
            int fromReference = Geometry.angleDifference(angle, referenceAngle);
            int fromTracked = Geometry.angleDifference(angle, trackedAngle);
            if (fromReference > 45 && fromTracked < 5) {
                int status = PenConfig.lastStatus;
                // lastStatus 18, 19 or 51 selects Geometry.xFromAngle and yFromAngle. Any other
                // status, including 2 and -1, uses the ratio variants.
                if (status != 18 && status != 19 && status != 51 && status != -1 && status != 2) {
                    offsetX = Geometry.ratioXFromAngle(angle);
                    offsetY = Geometry.ratioYFromAngle(angle);
                } else if (status != 2 && status != -1) {
                    offsetX = Geometry.xFromAngle(angle);
                    offsetY = Geometry.yFromAngle(angle);
                } else {
                    offsetX = Geometry.ratioXFromAngle(angle);
                    offsetY = Geometry.ratioYFromAngle(angle);
                }
                referenceAngle = angle;
            }
            // trackedAngle follows changes under 10 per dot, so after a turn the angle counts as
            // settled once consecutive dots agree within 5.
            if (fromTracked < 10) {
                trackedAngle = angle;
            }
        } else {
            int status = PenConfig.lastStatus;
            if (status != 18 && status != 19 && status != 51 && status != 2 && status != -1) {
                offsetX = Geometry.ratioXFromAngle(angle);
                offsetY = Geometry.ratioYFromAngle(angle);
            } else if (status != 2 && status != -1) {
                offsetX = Geometry.xFromAngle(angle);
                offsetY = Geometry.yFromAngle(angle);
            } else {
                offsetX = Geometry.ratioXFromAngle(angle);
                offsetY = Geometry.ratioYFromAngle(angle);
            }
            referenceAngle = angle;
            trackedAngle = angle;
        }
        // The offset is split into whole and hundredths, then subtracted with borrow and carry.
        // Example: posX 120, fineX 30 and offsetX 2.5 give 118 and -20, borrowed to 117 and 80,
        // that is 117.80. A borrow below 0 clamps posX to 0, which the zero test below then drops.
        double ox = offsetX;
        int wholeX = (int) ox;
        baseX = wholeX;
        int fracX = baseXFrac = (int) ((ox - (float) wholeX) * 100.0);
        double oy = offsetY;
        int wholeY = (int) oy;
        baseY = wholeY;
        int fracY = baseYFrac = (int) ((oy - (float) wholeY) * 100.0);
        int newPosX = pDot.posX - wholeX;
        pDot.posX = newPosX;
        int newFineX = pDot.fineX - fracX;
        pDot.fineX = newFineX;
        if (newFineX < 0) {
            pDot.fineX = newFineX + 100;
            if ((pDot.posX = newPosX - 1) < 0) {
                pDot.posX = 0;
            }
        } else if (newFineX >= 100) {
            pDot.fineX = newFineX - 100;
            pDot.posX = newPosX + 1;
        }
        int newPosY = pDot.posY - wholeY;
        pDot.posY = newPosY;
        int newFineY = pDot.fineY - fracY;
        pDot.fineY = newFineY;
        if (newFineY < 0) {
            pDot.fineY = newFineY + 100;
            if ((pDot.posY = newPosY - 1) < 0) {
                pDot.posY = 0;
            }
        } else if (newFineY >= 100) {
            pDot.fineY = newFineY - 100;
            pDot.posY = newPosY + 1;
        }

        Logger.debug("", "penDotType\u7684\u503c =  " + PenConfig.lastStatus);
        Logger.debug("", "\u6700\u7ec8 \u5f53\u524d\u70b9\u7684\u6570\u636e \u7ecf\u8fc7\u4e86\u4fee\u6b63\u540e: " + pDot.toString());

        if (pDot.posX != 0 && pDot.posY != 0) {
            pDot.absX = toCoordinate(pDot.posX, pDot.fineX);
            pDot.absY = toCoordinate(pDot.posY, pDot.fineY);
            handleDot(pDot, bIsOnline);
            return;
        }
        Logger.debug("\u6392\u9664 \u6700\u7ec8\u53d1\u9001\u7684\u6570\u636e ",
                " dot.x == 0 || dot.y == 0 \u6392\u9664\u6389\u4e86!" + pDot.counter);
    }

    /**
     * Real-time exit toward smoothing, locked on this instance. It skips dots with no action and
     * zero force and fills absX and absY when both are 0. Every dot then goes to smoothStroke,
     * unless lastStatus is 18, 19 or 51 with autoOnEnabled, in which case handleStrokeEvent thins
     * the stroke first.
     */
    private void routeDot(PenPoint dot, boolean online) {
        synchronized (this) {
            if (dot.action == null && dot.force == 0) {
                return;
            }
            int status = PenConfig.lastStatus;
            if (status != 18 && status != 19 && status != 51 || !PenConfig.autoOnEnabled) {
                if (dot.absX == 0.0F && dot.absY == 0.0F) {
                    dot.absX = toCoordinate(dot.posX, dot.fineX);
                    dot.absY = toCoordinate(dot.posY, dot.fineY);
                }
                smoothStroke(dot, online);
            } else {
                handleStrokeEvent(dot, online);
            }
        }
    }

    /**
     * Stroke state machine for each corrected dot: force above 0 starts or continues a stroke, and
     * force 0 or less ends it. In real time the first pressed dot is only held in window3[0], with
     * the stroke marked active but nothing sent, and the second goes to window3[1]. The third and
     * later go through processWindowedDot; if that throws, the dot is continued unchecked so the
     * stroke goes on.
     */
    private void handleDot(PenPoint pDot, boolean bIsOnline) {
        //将负数强转为0
        if (pDot.posX < 0) {
            pDot.posX = 0;
        }
        if (pDot.posY < 0) {
            pDot.posY = 0;
        }
        if (pDot.force > 0) {
            if (!strokeActive) {
                if (isRealTime) {
                    window3[0] = pDot;
                    windowStart = dotCounter;
                    strokeActive = true;
                } else {
                    startStroke(pDot, bIsOnline);
                }
            } else if (isRealTime) {
                int start = windowStart;
                int count = dotCounter;
                // dotCounter was already incremented in emitDot, so the second pressed dot arrives
                // with dotCounter one past windowStart.
                if (start + 1 == count) {
                    window3[1] = pDot;
                } else {
                    start += 2;
                    if (start <= count) {
                        try {
                            processWindowedDot(pDot, bIsOnline);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Logger.warn("", "" + pDot.counter + "");
                            continueStroke(pDot, bIsOnline);
                        }
                    }
                }
            } else {
                continueStroke(pDot, bIsOnline);
            }
        } else {
            endStroke(pDot, bIsOnline);
        }
    }

    /**
     * Last step before the listener. A PEN_UP resets dotCounter, strokeActive, distanceLog,
     * historyDots and recentDots before delivery, so the next stroke's dots are compared only with
     * each other. Online dots go to onRealtimePoint and all others to onOfflinePoint.
     */
    private void sendDot(PenPoint dot, boolean bIsOnline) {
        if (dot.action == PenPoint.PenAction.PEN_UP) {
            dotCounter = 0;
            strokeActive = false;
            distanceLog.clear();
            historyDots.clear();
            recentDots.clear();
        }

        Logger.debug("", new StringBuilder().append(Looper.getMainLooper() == Looper.myLooper())
                .append(" /\u6700\u7ec8\u53d1\u9001\u7684\u6570\u636e :").append(dot.toString()).append(",bIsOnline:")
                .append(bIsOnline).toString());

        if (bIsOnline) {
            callback.onRealtimePoint(dot);
        } else {
            callback.onOfflinePoint(dot);
        }
    }

    /**
     * Opens a stroke at this dot. It marks the stroke active, records the dot's book and page for
     * continueStroke, tags it PEN_DOWN and resets lastDistance. Real-time dots go through routeDot
     * for smoothing; others are sent directly.
     */
    private void startStroke(PenPoint pDot, boolean bIsOnline) {
        strokeActive = true;
        lastBookId = pDot.bookId;
        lastPageId = pDot.pageId;
        pDot.action = PenPoint.PenAction.PEN_DOWN;
        lastDot = pDot;
        lastDistance = 1.0;
        if (isRealTime) {
            routeDot(pDot, bIsOnline);
        } else {
            sendDot(pDot, bIsOnline);
        }
    }

    /**
     * Continues the stroke with a PEN_MOVE, but only for a dot on the stroke's page and book. Any
     * other dot is dropped without a trace.
     */
    private void continueStroke(PenPoint pDot, boolean bIsOnline) {
        if (lastPageId == pDot.pageId && lastBookId == pDot.bookId) {
            lastBookId = pDot.bookId;
            lastPageId = pDot.pageId;
            pDot.action = PenPoint.PenAction.PEN_MOVE;

            // fineX / 100 is integer division, so for fine values below 100 this is the whole-unit
            // Chebyshev step plus one. From (10, 5) to (13, 6) it gives max(3, 1) + 1 = 4.
            lastDistance = Math.max(
                    Math.abs(pDot.posX + pDot.fineX / 100 - lastDot.posX - lastDot.fineX / 100),
                    Math.abs(pDot.posY + pDot.fineY / 100 - lastDot.posY - lastDot.fineY / 100)
            ) + 1;
            prevDot = lastDot;
            lastDot = pDot;

            // Drops the oldest entry once there are 20. Entries are added in processWindowedDot,
            // so the log stays near 20 long.
            if (distanceLog.size() >= 20) {
                distanceLog.remove(0);
            }

            if (isRealTime) {
                routeDot(pDot, bIsOnline);
            } else {
                sendDot(pDot, bIsOnline);
            }
        }
    }

    /**
     * Closes the stroke at this zero-force dot. If fewer than four dots, this one included,
     * reached emitDot since the last lift, they are first replayed as a start and moves, since the
     * real-time window may still hold them. When a stroke is active, the up dot is pinned onto
     * lastDot if its last step looks unreliable, then tagged PEN_UP and sent to sendDot.
     */
    private void endStroke(PenPoint pDot, boolean bIsOnline) {
        if (historyDots.size() < 4) {
            Logger.debug(" \u6570\u91cf\u4e0d\u591f\u8fdb\u5165\u8fd9\u91cc", "" + historyDots.size());
            for (int i = 0; i < historyDots.size(); i++) {
                if (i == 0) {
                    startStroke(historyDots.get(0), bIsOnline);
                } else {
                    continueStroke(historyDots.get(i), bIsOnline);
                }
            }
        }

        if (strokeActive) {
            if (isRealTime) {
                //进行相关的修正
                if (prevDot != null && lastDot != null) {
                    window3[0] = prevDot;
                    window3[1] = lastDot;
                    window3[2] = pDot;
                    double dist12 = Math.sqrt((window3[1].absX - window3[0].absX) * (window3[1].absX - window3[0].absX)
                            + (window3[1].absY - window3[0].absY) * (window3[1].absY - window3[0].absY));
                    double dist23 = Math.sqrt((window3[2].absX - window3[1].absX) * (window3[2].absX - window3[1].absX)
                            + (window3[2].absY - window3[1].absY) * (window3[2].absY - window3[1].absY));

                    // Real time: the up dot takes lastDot's position in three cases. In dataMode
                    // 1, when the last five steps sum under 1.5. On a straight end, when the last
                    // step is at least twice the previous one after a force-1 dot. Or after a
                    // force-1 dot, when the path bends over 20 or jumps further than maxDistance.
                    if (distanceLog.size() > 13 && AppConfig.dataMode == 1 && sumRecentDistances() < 1.5) {
                        //这种情况下不要up点
                        pDot.posX = lastDot.posX;
                        pDot.fineX = lastDot.fineX;
                        pDot.posY = lastDot.posY;
                        pDot.fineY = lastDot.fineY;
                        pDot.absX = lastDot.absX;
                        pDot.absY = lastDot.absY;
                        Logger.warn("", " up\u4e2d  --- > \u8fd9\u79cd\u60c5\u51b5\u4e0b\u4e0d\u8981up\u70b9 dist23 = "
                                + dist23 + " / counter = " + pDot.counter);
                    } else if (getAngleOfLastThree() < 20.0) {
                        double ratio = dist23 / dist12;
                        if (ratio >= 2.0 && window3[1].force == 1) {
                            Logger.warn("", " up\u70b9\u7684\u8ddd\u79bb\u4e0d\u6ee1\u8db3 dist23/dist12 = " + ratio
                                    + "  dist23 = " + dist23 + " / dist12 = " + dist12 + " / counter = " + pDot.counter);
                            pDot.posX = lastDot.posX;
                            pDot.fineX = lastDot.fineX;
                            pDot.posY = lastDot.posY;
                            pDot.fineY = lastDot.fineY;
                            pDot.absX = lastDot.absX;
                            pDot.absY = lastDot.absY;
                        }
                    } else if (window3[1].force == 1 && (getAngleOfLastThree() > 20.0 || dist23 > maxDistance)) {
                        Logger.warn("", " up\u70b9\u7684\u8ddd\u79bb getAngleByThreeP() = " + getAngleOfLastThree() + " / dist23 = " + dist23);
                        pDot.posX = lastDot.posX;
                        pDot.fineX = lastDot.fineX;
                        pDot.posY = lastDot.posY;
                        pDot.fineY = lastDot.fineY;
                        pDot.absX = lastDot.absX;
                        pDot.absY = lastDot.absY;
                    }
                }
                routeDot(pDot, bIsOnline);
            } else {
                // Not real time: upDistance and its ratio to lastDistance are only logged. The up
                // dot moves onto lastDot when lastDot has force 1 and the end bends over 20 or
                // jumps further than maxDistance. Without a prevDot, it moves when the last step
                // exceeds 0.8. Only the pos and fine values are copied here, not absX and absY.
                double distM21 = upDistance = Math.max(Math.abs(pDot.posX + pDot.fineX / 100 - lastDot.posX - lastDot.fineX / 100),
                        Math.abs(pDot.posY + pDot.fineY / 100 - lastDot.posY - lastDot.fineY / 100)) + 1;
                double last = lastDistance;
                double distMDiff = distM21 / last;
                if (distMDiff > 5.0 && last < 40.0) {
                    Logger.warn("", " up\u70b9\u7684\u8ddd\u79bb DistMDiff = " + distMDiff + " / lastDistence = " + lastDistance);
                }

                window3[1] = lastDot;
                window3[2] = pDot;
                double xM1 = window3[1].posX + window3[1].fineX / 100.0F;
                double yM1 = window3[1].posY + window3[1].fineY / 100.0F;
                double xM2 = window3[2].posX + window3[2].fineX / 100.0F;
                double yM2 = window3[2].posY + window3[2].fineY / 100.0F;
                double stepDist = Math.sqrt((xM2 - xM1) * (xM2 - xM1) + (yM2 - yM1) * (yM2 - yM1));
                if (prevDot != null && lastDot != null) {
                    window3[0] = prevDot;
                    window3[1] = lastDot;
                    window3[2] = pDot;
                    xM1 = window3[1].posX + window3[1].fineX / 100.0F;
                    yM1 = window3[1].posY + window3[1].fineY / 100.0F;
                    xM2 = window3[2].posX + window3[2].fineX / 100.0F;
                    yM2 = window3[2].posY + window3[2].fineY / 100.0F;
                    double distM23 = Math.sqrt((xM2 - xM1) * (xM2 - xM1) + (yM2 - yM1) * (yM2 - yM1));

                    if (lastDot.force == 1 && (getAngleOfLastThree() > 20.0 || distM23 > maxDistance)) {
                        Logger.warn("", " up\u70b9\u7684\u8ddd\u79bb getAngleByThreeP() = " + getAngleOfLastThree() + " / dist23 = " + distM23);
                        pDot.posX = lastDot.posX;
                        pDot.fineX = lastDot.fineX;
                        pDot.posY = lastDot.posY;
                        pDot.fineY = lastDot.fineY;
                    }
                } else if (stepDist > 0.8) {
                    Logger.warn("", "" + stepDist);
                    pDot.posX = lastDot.posX;
                    pDot.fineX = lastDot.fineX;
                    pDot.posY = lastDot.posY;
                    pDot.fineY = lastDot.fineY;
                }
            }
            // After the checks the up dot becomes lastDot and is always handed to sendDot, which
            // resets the per-stroke state.
            strokeActive = false;
            pDot.action = PenPoint.PenAction.PEN_UP;
            lastDot = pDot;
            sendDot(pDot, bIsOnline);
        }
    }

    /**
     * Entry for the native path. It records the online flag, which the native dot callbacks read
     * later, refreshes the NativeFilter settings and listener, keeps a hex copy, and passes the
     * raw bytes to NativeFilter.filter. Dots then come back through the DataListener to
     * onDotReceived.
     */
    public void initWithPayload(byte[] graphPacket, boolean bOnline) {
        isConnected = bOnline;
        applyDeviceConfig();
        encodedPayload = HexUtil.bytesToSpacedHex(graphPacket);
        NativeFilter.INSTANCE.filter(graphPacket, graphPacket.length);
    }

    /**
     * Angle in degrees between the step window3[0] to window3[1] and the step window3[1] to
     * window3[2], from the arccosine of their normalised dot product: 0 is straight on and 180 a
     * full reversal. Example: (0,0), (1,0), (2,1) give a cosine of 1/sqrt(2), so 45. A zero-length
     * step yields NaN, and so does a cosine pushed just past 1 or -1 by rounding.
     */
    public double getAngleOfLastThree() {
        float x1 = toCoordinate(window3[0].posX, window3[0].fineX);
        float y1 = toCoordinate(window3[0].posY, window3[0].fineY);
        float x2 = toCoordinate(window3[1].posX, window3[1].fineX);
        float y2 = toCoordinate(window3[1].posY, window3[1].fineY);
        float x3 = toCoordinate(window3[2].posX, window3[2].fineX);
        float y3 = toCoordinate(window3[2].posY, window3[2].fineY);
        float a = x2 - x1;
        float b = y2 - y1;
        double dis1 = Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0));
        float c = x3 - x2;
        float d = y3 - y2;
        return Math.acos((a * c + b * d) / (dis1 * Math.sqrt(Math.pow(c, 2.0) + Math.pow(d, 2.0)))) * 180.0 / Math.PI;
    }

    /**
     * The same angle computation for three given dots, taken in order.
     */
    public double getAngleOfThreeDots(PenPoint p1, PenPoint p2, PenPoint p3) {
        float x1 = toCoordinate(p1.posX, p1.fineX);
        float y1 = toCoordinate(p1.posY, p1.fineY);
        float x2 = toCoordinate(p2.posX, p2.fineX);
        float y2 = toCoordinate(p2.posY, p2.fineY);
        float x3 = toCoordinate(p3.posX, p3.fineX);
        float y3 = toCoordinate(p3.posY, p3.fineY);
        float a = x2 - x1;
        float b = y2 - y1;
        double dis1 = Math.sqrt(Math.pow(a, 2.0) + Math.pow(b, 2.0));
        float c = x3 - x2;
        float d = y3 - y2;
        return Math.acos((a * c + b * d) / (dis1 * Math.sqrt(Math.pow(c, 2.0) + Math.pow(d, 2.0)))) * 180.0 / Math.PI;
    }

    /**
     * Callback target for dots coming out of NativeFilter. It copies the fields into a new
     * PenPoint and maps action codes 0, 1, 2 to down, move, up; any other code leaves the action
     * unset. The dot goes straight to the listener, with isConnected from the last initWithPayload
     * as the online flag. No repeat check, offset or smoothing applies.
     */
    public void onDotReceived(int sectionId, int ownerId, int bookId, int pageId, int posX, int fineX, int posY, int fineY,
            int counter, int angle, int actionCode, float absX, float absY, int force, int timestamp) {
        PenPoint dot = new PenPoint();
        dot.sectionId = sectionId;
        dot.ownerId = ownerId;
        dot.bookId = bookId;
        dot.pageId = pageId;
        dot.counter = counter;
        dot.posX = posX;
        dot.fineX = fineX;
        dot.posY = posY;
        dot.fineY = fineY;
        dot.force = force;
        dot.angle = angle;
        switch (actionCode) {
            case 0:
                dot.action = PenPoint.PenAction.PEN_DOWN;
                break;
            case 1:
                dot.action = PenPoint.PenAction.PEN_MOVE;
                break;
            case 2:
                dot.action = PenPoint.PenAction.PEN_UP;
                break;
        }
        dot.absX = absX;
        dot.absY = absY;
        dot.timestamp = timestamp;
        sendDot(dot, isConnected);
    }

    /**
     * Same mapping as onDotReceived, but the dot enters at emitDot. It therefore gets the repeat
     * check, the offset correction driven by the given angle, and the stroke handling.
     */
    public void onDotReceivedDirect(int sectionId, int ownerId, int bookId, int pageId, int posX, int fineX, int posY, int fineY,
            int counter, int angle, int actionCode, float absX, float absY, int force, int timestamp) {
        PenPoint dot = new PenPoint();
        dot.sectionId = sectionId;
        dot.ownerId = ownerId;
        dot.bookId = bookId;
        dot.pageId = pageId;
        dot.counter = counter;
        dot.posX = posX;
        dot.fineX = fineX;
        dot.posY = posY;
        dot.fineY = fineY;
        dot.force = force;
        dot.angle = angle;
        switch (actionCode) {
            case 0:
                dot.action = PenPoint.PenAction.PEN_DOWN;
                break;
            case 1:
                dot.action = PenPoint.PenAction.PEN_MOVE;
                break;
            case 2:
                dot.action = PenPoint.PenAction.PEN_UP;
                break;
        }
        dot.absX = absX;
        dot.absY = absY;
        dot.timestamp = timestamp;
        emitDot(isConnected, dot, angle);
    }

    /**
     * Installs a fresh anonymous DataListener in NativeFilter that forwards every native dot to
     * onDotReceived of this instance.
     */
    public void registerListener() {
        dataListener = new DataListener() {
            @Override
            public void onDot(int sectionId, int ownerId, int bookId, int pageId, int posX, int fineX, int posY,
                    int fineY, int counter, int angle, int actionCode, float absX, float absY, int force, int timestamp) {
                PenProcessor.this.onDotReceived(sectionId, ownerId, bookId, pageId, posX, fineX, posY, fineY, counter,
                        angle, actionCode, absX, absY, force, timestamp);
            }
        };
        NativeFilter.INSTANCE.setDotListener(dataListener);
    }

    /**
     * Pushes the mode chosen by updateDeviceMode to NativeFilter only when it changed, passing
     * useAltMode inverted. It then registers the dot listener while registeredListener is null.
     */
    public void applyDeviceConfig() {
        updateDeviceMode();
        if (needsSend) {
            NativeFilter.INSTANCE.configure(penMode, !useAltMode, sampleRate);
        }
        if (registeredListener == null) {
            registerListener();
        }
    }

    public void setCallback(RobotEventListener callback) {
        this.callback = callback;
    }

    /**
     * Non-real-time decoder for one raw packet; it clears isRealTime. A 254 header carries either
     * a stroke header (subtype 1: colour, pen type, code, dotKind, subCodeS and origin) or a time
     * packet (subtype 2) that tags a pen-down. A 252 header is a delta whose kind is the high
     * nibble of byte 2; it gives a position relative to the origin, force, angle and counter.
     * Accepted packets update prevX, currX and nextX and go to decodePacket, without parsePacket's
     * start filtering.
     */
    public synchronized void parseLegacyPacket(byte[] dPacket, boolean bIsOnline) {
        isRealTime = false;
        String histStr = "";
        int header = dPacket[0] & 0xff;
        short angle;
        short force;
        byte counter;
        boolean bValidate;
        parse:
        {
            if (header != 252) {
                if (header == 254) {
                    int subType = dPacket[1] & 0xf;
                    if (subType != 1) {
                        if (subType == 2) {
                            yFraction += (dPacket[2] & 0xf8) >> 3;
                            angle = (short) (((dPacket[2] & 7) << 6) + ((dPacket[3] & 0xfc) >> 2));
                            force = (short) (((dPacket[3] & 3) << 8) + (dPacket[4] & 0xff));
                            counter = dPacket[5];
                            penUpSeen = false;
                            upCount = 0;
                            // Bytes 6..9 are whole seconds, little-endian, with masks undoing sign
                            // extension. The value becomes milliseconds and, if it is not after
                            // lastTime, is bumped to lastTime + 8.
                            packetTime = (dPacket[6] & 0xff) + (dPacket[7] << 8 & 0xff00) + (dPacket[8] << 16 & 0xff0000)
                                    + (dPacket[9] << 24 & ~0xffffff);
                            packetTime = packetTime * 1000L + timeBase;
                            long time = packetTime;
                            long last = lastTime;
                            if (time <= last) {
                                packetTime = last + 8L;
                            }
                            histStr = TAG_DOWN;
                            bValidate = true;
                            break parse;
                        }
                    } else {
                        penColor = (dPacket[1] & 0xf0) >> 4;
                        Logger.info("", "lpDcata[1]=" + (int) dPacket[1] + ",color=" + penColor);
                        // The high nibble of byte 2 picks the header kind. Kind 96 sets a 14-bit
                        // origin directly and kind 160 carries pen type, codes and origin; both
                        // only set state and fall through to bValidate false below. Kinds 64, 128
                        // and any other emit a zero-force record at the current position.
                        if ((dPacket[2] & 0xf0) == 96) {
                            lastWasDown = false;
                            int startX = originX = ((dPacket[4] & 0x3f) << 8) + (dPacket[5] & 0xff);
                            xFraction = (dPacket[6] & 0xfe) >> 1;
                            int startY = originY = ((dPacket[8] & 0xff) << 6) + ((0xfc & dPacket[9]) >> 2);
                            yFraction = (dPacket[9] & 3) << 5;
                            screenX = startX;
                            screenY = startY;
                        } else {
                            if ((dPacket[2] & 0xf0) == 64) {
                                lastWasDown = false;
                                angle = 0;
                                force = 0;
                                counter = 0;
                                bValidate = true;
                                break parse;
                            }
                            if ((dPacket[2] & 0xf0) == 128) {
                                lastWasDown = true;
                                angle = 0;
                                force = 0;
                                counter = 0;
                                bValidate = true;
                                break parse;
                            }
                            if ((dPacket[2] & 0xf0) != 160) {
                                angle = 0;
                                force = 0;
                                counter = 0;
                                bValidate = true;
                                break parse;
                            }
                            lastWasDown = true;
                            if ((dPacket[2] & 8) == 8) {
                                dataFlag = true;
                            } else {
                                dataFlag = false;
                            }
                            int high = flagH = (dPacket[3] & 0x40) >> 6;
                            int low = flagL = dPacket[6] & 1;
                            int code = (dotTypeI = (dPacket[3] & 0x3c) >> 2) + (flagM = (dPacket[7] & 0xf0) >> 4) * 16;
                            penCode = code;
                            int type = low * 2 + high;
                            penType = type;
                            // penType (0..3) and penCode decide how bytes 3..9 split between
                            // dotKind, subCodeS and the origin. Type 3, and type 2 with code 200
                            // or more, give 12-bit origin coordinates. Type 1 with code 200 or
                            // more gives 11 bits. Every other case gives 9 bits, leaving more bits
                            // for dotKind.
                            if (type != 0 && type != 1 && type != 2) {
                                if (type == 3) {
                                    int j = subTypeJ = dPacket[3] & 3;
                                    int n = subTypeN = (dPacket[7] & 0xc) >> 2;
                                    int k = subTypeK = (dPacket[4] & 0xf0) >> 4;
                                    int o = subTypeO = ((dPacket[7] & 3) << 2) + ((dPacket[8] & 0xc0) >> 6);
                                    dotKind = n * 4 + j;
                                    subCodeS = o * 16 + k;
                                    originX = ((dPacket[4] & 0xf) << 8) + (dPacket[5] & 0xff);
                                    originY = ((dPacket[8] & 0x3f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                                }
                            } else {
                                if (type == 1 && code >= 200) {
                                    int j = subTypeJ = ((dPacket[3] & 3) << 1) + ((dPacket[4] & 0x80) >> 7);
                                    int n = subTypeN = (dPacket[7] & 0xe) >> 1;
                                    int k = subTypeK = (dPacket[4] & 0x78) >> 3;
                                    int o = subTypeO = ((dPacket[7] & 1) << 3) + ((dPacket[8] & 0xe0) >> 5);
                                    dotKind = n * 8 + j;
                                    subCodeS = o * 16 + k;
                                    originX = ((dPacket[4] & 7) << 8) + (dPacket[5] & 0xff);
                                    originY = ((dPacket[8] & 0x1f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                                } else if (type == 2 && code >= 200) {
                                    int j = subTypeJ = dPacket[3] & 3;
                                    int n = subTypeN = (dPacket[7] & 0xc) >> 2;
                                    int k = subTypeK = (dPacket[4] & 0xf0) >> 4;
                                    int o = subTypeO = ((dPacket[7] & 3) << 2) + ((dPacket[8] & 0xc0) >> 6);
                                    dotKind = n * 4 + j;
                                    subCodeS = o * 16 + k;
                                    originX = ((dPacket[4] & 0xf) << 8) + (dPacket[5] & 0xff);
                                    originY = ((dPacket[8] & 0x3f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                                } else {
                                    int j = subTypeJ = ((dPacket[3] & 3) << 3) + ((dPacket[4] & 0xe0) >> 5);
                                    int n = subTypeN = ((dPacket[7] & 0xf) << 1) + ((0x80 & dPacket[8]) >> 7);
                                    int k = subTypeK = (dPacket[4] & 0x1e) >> 1;
                                    int o = subTypeO = (dPacket[8] & 0x78) >> 3;
                                    dotKind = n * 32 + j;
                                    subCodeS = o * 16 + k;
                                    originX = ((dPacket[4] & 1) << 8) + (dPacket[5] & 0xff);
                                    originY = ((dPacket[8] & 7) << 6) + ((dPacket[9] & 0xfc) >> 2);
                                }
                                Logger.debug("", "" + dotKind + ",gPID=" + subCodeS);
                            }
                            xFraction = (dPacket[6] & 0xfe) >> 1;
                            yFraction = (dPacket[9] & 3) << 5;
                            screenX = originX;
                            screenY = originY;
                        }
                    }
                }
                angle = 0;
                force = 0;
                counter = 0;
                bValidate = false;
            } else {
                // Delta packets: the step byte in byte 1 advances packetTime, and lastTime follows
                // it.
                byte step = (byte) (dPacket[1] & 0xff);
                lastTime = packetTime += (long) step;
                if ((dPacket[2] & 0xf0) == 96) {
                    lastWasDown = false;
                    // 对左右条件进行赋值，并进行正负判断
                    if ((dPacket[2] & 4) == 4) {
                        screenX = originX + ((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2);
                    } else if ((dPacket[2] & 4) == 0) {
                        screenX = originX - (((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2));
                    }
                    // The X fraction has 7 bits, two from byte 3 and five from byte 4, in 1/128
                    // units; Y is built the same way from bytes 5 and 6.
                    xFraction = ((dPacket[3] & 3) << 5) + ((dPacket[4] & 0xf8) >> 3);
                    // 对上下条件进行赋值，并进行正负判断
                    if ((dPacket[4] & 4) == 4) {
                        screenY = originY + ((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2);
                    } else if ((dPacket[4] & 4) == 0) {
                        screenY = originY - (((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2));
                    }
                    yFraction = ((dPacket[5] & 3) << 5) + ((dPacket[6] & 0xf8) >> 3);
                    angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    counter = dPacket[9];
                    // Only the first zero-force 96 delta after a time packet becomes the up tag.
                    // Later ones carry an empty tag and are emitted without touching prevX, currX
                    // or nextX.
                    if (force == 0) {
                        if (!penUpSeen) {
                            penUpSeen = true;
                            histStr = TAG_UP;
                        }
                    } else {
                        histStr = TAG_MOVE;
                    }
                    bValidate = true;
                } else if ((dPacket[2] & 0xf0) == 112) {
                    lastWasDown = false;
                    counter = dPacket[9];
                    angle = (short) (((dPacket[6] & 7) << 6) + ((0xfc & dPacket[7]) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    bValidate = true;
                } else if ((dPacket[2] & 0xf0) == 64) {
                    lastWasDown = false;
                    angle = 0;
                    force = 0;
                    counter = 0;
                    bValidate = true;
                } else if ((dPacket[2] & 0xf0) == 128) {
                    lastWasDown = true;
                    angle = 0;
                    force = 0;
                    counter = 0;
                    bValidate = true;
                } else if ((dPacket[2] & 0xf0) == 160) {
                    lastWasDown = true;
                    if ((dPacket[2] & 8) == 8) {
                        dataFlag = true;
                    } else {
                        dataFlag = false;
                    }
                    if ((dPacket[2] & 4) == 4) {
                        screenX = originX + ((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2);
                    } else if ((dPacket[2] & 4) == 0) {
                        screenX = originX - (((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2));
                    }
                    xFraction = ((dPacket[3] & 3) << 5) + ((dPacket[4] & 0xf8) >> 3);
                    if ((dPacket[4] & 4) == 4) {
                        screenY = originY + ((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2);
                    } else if ((dPacket[4] & 4) == 0) {
                        screenY = originY - (((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2));
                    }
                    yFraction = ((dPacket[5] & 3) << 5) + ((dPacket[6] & 0xf8) >> 3);
                    angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    counter = dPacket[9];
                    Logger.info("", "-------1111 bValidate-------true=====Force=====" + (int) force + "" + penUpSeen);
                    // Unlike kind 96, every zero-force 160 delta is tagged up and counted in
                    // upCount.
                    if (force == 0) {
                        penUpSeen = true;
                        upCount++;
                        histStr = TAG_UP;
                    } else {
                        histStr = TAG_MOVE;
                    }
                    bValidate = true;
                } else if ((dPacket[2] & 0xf0) == 176) {
                    lastWasDown = true;
                    counter = dPacket[9];
                    angle = (short) (((dPacket[6] & 7) << 6) + ((0xfc & dPacket[7]) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    Logger.info("", "-------2222 bValidate-------false=====Force=====" + (int) force + "" + penUpSeen);
                    // Zero-force 176 deltas only count up, unemitted, until the third one after a
                    // time packet. That one, if no other lift set penUpSeen, becomes the up dot,
                    // placed one step past currX along prevX to currX.
                    if (force <= 0 && force == 0) {
                        if (!penUpSeen && upCount == 2) {
                            penUpSeen = true;
                            histStr = TAG_UP;
                            // 沿前一段方向外推一个点
                            float ex = extrapolatedX = currX * 2.0F - prevX;
                            float ey = extrapolatedY = currY * 2.0F - prevY;
                            int hundredthsX = (int) (ex * 100.0F);
                            screenX = hundredthsX / 100;
                            xFraction = hundredthsX % 100 * 128 / 100;
                            int hundredthsY = (int) (ey * 100.0F);
                            screenY = hundredthsY / 100;
                            yFraction = hundredthsY % 100 * 128 / 100;
                            bValidate = true;
                        } else {
                            upCount++;
                            bValidate = false;
                        }
                    } else {
                        bValidate = false;
                    }
                } else {
                    // Any other delta kind is emitted as a zero-force record at the current
                    // position.
                    angle = 0;
                    force = 0;
                    counter = 0;
                    bValidate = true;
                }
            }
        }

        Logger.info("", "-------bValidate-------" + bValidate + "=====Force=====" + (int) force + "" + lastWasDown);
        // The tag decides how the float history moves. Down sets both prevX and currX to the new
        // position, and move shifts currX into prevX first. Up stores the position as nextX unless
        // it is exactly (0, 0). An empty tag leaves them alone.
        if (bValidate) {
            int tagType = -1;
            int hashCode = histStr.hashCode();
            if (hashCode != TAG_UP.hashCode()) {
                if (hashCode != TAG_DOWN.hashCode()) {
                    if (hashCode == TAG_MOVE.hashCode() && histStr.equals(TAG_MOVE)) {
                        tagType = 1;
                    }
                } else if (histStr.equals(TAG_DOWN)) {
                    tagType = 0;
                }
            } else if (histStr.equals(TAG_UP)) {
                tagType = 2;
            }
            if (tagType == 0) {
                float x = currX = screenX + xFraction / 128.0F;
                float y = currY = screenY + yFraction / 128.0F;
                prevX = x;
                prevY = y;
            } else if (tagType == 1) {
                prevX = currX;
                prevY = currY;
                currX = screenX + xFraction / 128.0F;
                currY = screenY + yFraction / 128.0F;
            } else if (tagType == 2) {
                Logger.info("", "" + screenX + ", " + xFraction + ", " + screenY + ", " + yFraction);
                int x = screenX;
                if (x != 0 || screenY != 0) {
                    nextX = x + xFraction / 128.0F;
                    nextY = screenY + yFraction / 128.0F;
                }
            }

            // Repack in the layout decodePacket reads: packetTime splits into whole seconds over
            // bytes 13..16 and milliseconds over bytes 17..18, so 5250 ms packs seconds 5 and ms
            // 250. Force and angle go low byte first.
            long pkttime = packetTime;
            int millisec = (int) (pkttime % 1000L);
            long seconds = pkttime / 1000L;
            int sectionBook = penType * 1024 + dotKind;
            outputPacket[0] = counter;
            outputPacket[1] = (byte) (sectionBook / 256);
            outputPacket[2] = (byte) penCode;
            outputPacket[3] = (byte) (sectionBook % 256);
            outputPacket[4] = (byte) subCodeS;
            outputPacket[5] = (byte) (screenX % 256);
            outputPacket[6] = (byte) (screenX / 256);
            outputPacket[7] = (byte) xFraction;
            outputPacket[8] = (byte) (screenY % 256);
            outputPacket[9] = (byte) (screenY / 256);
            outputPacket[10] = (byte) yFraction;
            outputPacket[11] = (byte) (force % 256);
            outputPacket[12] = (byte) (force / 256);
            outputPacket[13] = (byte) (int) (seconds % 256L);
            long seconds2 = seconds / 256L;
            outputPacket[14] = (byte) (int) (seconds2 % 256L);
            long seconds3 = seconds2 / 256L;
            outputPacket[15] = (byte) (int) (seconds3 % 256L);
            outputPacket[16] = (byte) (int) (seconds3 / 256L);
            outputPacket[17] = (byte) (millisec % 256);
            outputPacket[18] = (byte) (millisec / 256);
            outputPacket[19] = (byte) (angle % 256);
            outputPacket[20] = (byte) (angle / 256);
            Logger.info("", "" + screenX + ", " + xFraction + ", " + screenY + ", " + yFraction);
            decodePacket(outputPacket, bIsOnline, lastWasDown);
        }
    }

    /**
     * Real-time decoder; it sets isRealTime. It knows the packet kinds of parseLegacyPacket but
     * has its own lift rules and a start filter. After a pen-down the first dots go into dotSlots
     * and nothing is sent until four are held or the pen lifts. filterFourPoints or
     * filterThreePoints then fixes or rejects them, and the survivors are replayed. Each later
     * move is checked against xHistory and may be dropped, extrapolated or held. At the lift the
     * up position may be moved. Dots that pass are repacked into outputPacket.
     */
    public synchronized void parsePacket(byte[] dPacket, Boolean bIsOnline) {
        isRealTime = true;
        String histStr = "";
        PenPoint pDot = new PenPoint();
        boolean bValidate = false;
        int header = dPacket[0] & 0xff;
        byte counter;
        short force;
        short angle;
        parse:
        {
            if (header != 252) {
                if (header == 254) {
                    int subType = dPacket[1] & 0xf;
                    if (subType == 1) {
                        // 时间戳，划线开始
                        penColor = (dPacket[1] & 0xf0) >> 4;
                        // As in parseLegacyPacket, kind 96 and 160 headers only set state, and
                        // kinds 64, 128 and any other emit a zero-force record. The 160 header
                        // also clears anchorSet, so the next 160 delta records the new origin as
                        // the anchor.
                        if ((dPacket[2] & 0xf0) == 96) {
                            lastWasDown = false;
                            int startX = originX = ((dPacket[4] & 0x3f) << 8) + (dPacket[5] & 0xff);
                            xFraction = (dPacket[6] & 0xfe) >> 1;
                            int startY = originY = ((dPacket[8] & 0xff) << 6) + ((dPacket[9] & 0xfc) >> 2);
                            yFraction = (dPacket[9] & 3) << 5;
                            screenX = startX;
                            screenY = startY;
                            histStr = "";
                            angle = 0;
                            bValidate = false;
                        } else if ((dPacket[2] & 0xf0) == 64) {
                            lastWasDown = false;
                            histStr = "";
                            angle = 0;
                            bValidate = true;
                        } else if ((dPacket[2] & 0xf0) == 128) {
                            lastWasDown = true;
                            histStr = "";
                            angle = 0;
                            bValidate = true;
                        } else if ((dPacket[2] & 0xf0) != 160) {
                            histStr = "";
                            angle = 0;
                            bValidate = true;
                        } else {
                            lastWasDown = true;
                            int high = flagH = (dPacket[3] & 0x40) >> 6;
                            int low = flagL = dPacket[6] & 1;
                            int typeLow = dotTypeI = (dPacket[3] & 0x3c) >> 2;
                            penCode = (flagM = (dPacket[7] & 0xf0) >> 4) * 16 + typeLow;
                            penType = low * 2 + high;
                            Logger.info("", "" + flagH + "" + flagL);
                            Logger.info("", "" + dotTypeI + "" + flagM);
                            Logger.info("", "" + penType + "" + penCode);
                            int type = penType;
                            if (type != 0 && type != 1 && type != 2) {
                                if (type == 3) {
                                    int j = subTypeJ = dPacket[3] & 3;
                                    int n = subTypeN = (dPacket[7] & 0xc) >> 2;
                                    int k = subTypeK = (dPacket[4] & 0xf0) >> 4;
                                    int o = subTypeO = ((dPacket[7] & 3) << 2) + ((dPacket[8] & 0xc0) >> 6);
                                    dotKind = n * 4 + j;
                                    subCodeS = o * 16 + k;
                                    originX = ((dPacket[4] & 0xf) << 8) + (dPacket[5] & 0xff);
                                    originY = ((dPacket[8] & 0x3f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                                }
                            } else if (type == 1 && penCode >= 200) {
                                int j = subTypeJ = ((dPacket[3] & 3) << 1) + ((dPacket[4] & 0x80) >> 7);
                                int n = subTypeN = (dPacket[7] & 0xe) >> 1;
                                int k = subTypeK = (dPacket[4] & 0x78) >> 3;
                                int o = subTypeO = ((dPacket[7] & 1) << 3) + ((dPacket[8] & 0xe0) >> 5);
                                dotKind = n * 8 + j;
                                subCodeS = o * 16 + k;
                                originX = ((dPacket[4] & 7) << 8) + (dPacket[5] & 0xff);
                                originY = ((dPacket[8] & 0x1f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                            } else if (type == 2 && penCode >= 200) {
                                int j = subTypeJ = dPacket[3] & 3;
                                int n = subTypeN = (dPacket[7] & 0xc) >> 2;
                                int k = subTypeK = (dPacket[4] & 0xf0) >> 4;
                                int o = subTypeO = ((dPacket[7] & 3) << 2) + ((dPacket[8] & 0xc0) >> 6);
                                dotKind = n * 4 + j;
                                subCodeS = o * 16 + k;
                                originX = ((dPacket[4] & 0xf) << 8) + (dPacket[5] & 0xff);
                                originY = ((dPacket[8] & 0x3f) << 6) + ((dPacket[9] & 0xfc) >> 2);
                            } else {
                                int j = subTypeJ = ((dPacket[3] & 3) << 3) + ((dPacket[4] & 0xe0) >> 5);
                                int n = subTypeN = ((dPacket[7] & 0xf) << 1) + ((dPacket[8] & 0x80) >> 7);
                                int k = subTypeK = (dPacket[4] & 0x1e) >> 1;
                                int o = subTypeO = (dPacket[8] & 0x78) >> 3;
                                dotKind = n * 32 + j;
                                subCodeS = o * 16 + k;
                                originX = ((dPacket[4] & 1) << 8) + (dPacket[5] & 0xff);
                                originY = ((dPacket[8] & 7) << 6) + ((dPacket[9] & 0xfc) >> 2);
                            }
                            xFraction = (dPacket[6] & 0xfe) >> 1;
                            yFraction = (dPacket[9] & 3) << 5;
                            screenX = originX;
                            screenY = originY;
                            anchorSet = false;
                            histStr = "";
                            angle = 0;
                            bValidate = false;
                        }
                        force = 0;
                        counter = 0;
                    } else if (subType == 2) {
                        yFraction += (dPacket[2] & 0xf8) >> 3;
                        angle = (short) (((dPacket[2] & 7) << 6) + ((dPacket[3] & 0xfc) >> 2));
                        force = (short) (((dPacket[3] & 3) << 8) + (dPacket[4] & 0xff));
                        counter = dPacket[5];
                        lastStrokeTag = "";
                        penUpSeen = false;
                        upCount = 0;
                        packetTime = (dPacket[6] & 0xff) + (dPacket[7] << 8 & 0xff00) + (dPacket[8] << 16 & 0xff0000)
                                + (dPacket[9] << 24 & ~0xffffff);
                        long time = packetTime * 1000L + timeBase;
                        packetTime = time;
                        long last = lastTime;
                        //再次确认不会出错
                        if (time <= last && last - time < 1000L) {
                            packetTime = last + 8L;
                        }
                        histStr = TAG_DOWN;
                        bValidate = true;
                    } else {
                        histStr = "";
                        angle = 0;
                        force = 0;
                        counter = 0;
                    }
                } else {
                    histStr = "";
                    angle = 0;
                    force = 0;
                    counter = 0;
                }
            } else {
                byte step = (byte) (dPacket[1] & 0xff);
                lastTime = packetTime += (long) step;
                if ((dPacket[2] & 0xf0) == 96) {
                    lastWasDown = false;
                    // 对左右条件进行赋值，并进行正负判断
                    if ((dPacket[2] & 4) == 4) {
                        screenX = originX + ((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2);
                    } else if ((dPacket[2] & 4) == 0) {
                        screenX = originX - (((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2));
                    }
                    int xFine = xFraction = ((dPacket[3] & 3) << 5) + ((dPacket[4] & 0xf8) >> 3);
                    // 对上下条件进行赋值，并进行正负判断
                    if ((dPacket[4] & 4) == 4) {
                        screenY = originY + ((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2);
                    } else if ((dPacket[4] & 4) == 0) {
                        screenY = originY - (((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2));
                    }
                    int yFine = yFraction = ((dPacket[5] & 3) << 5) + ((dPacket[6] & 0xf8) >> 3);
                    angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    counter = dPacket[9];
                    // The first zero-force 96 delta is the lift, and further zero-force deltas are
                    // ignored. upCount is set to 3 so that later 160 lifts take the up tag at
                    // once.
                    if (force == 0) {
                        if (penUpSeen) {
                            bValidate = false;
                        } else {
                            penUpSeen = true;
                            upCount = 3;
                            histStr = TAG_UP;
                            bValidate = true;
                        }
                    } else {
                        // The last pressed position is kept so that a later delta which comes out
                        // negative can fall back to it.
                        savedX = screenX;
                        savedY = screenY;
                        savedXFraction = xFine;
                        savedYFraction = yFine;
                        histStr = TAG_MOVE;
                        bValidate = true;
                    }
                } else if ((dPacket[2] & 0xf0) == 112) {
                    //time stamp  笔拿开的时候
                    lastWasDown = false;
                    counter = dPacket[9];
                    angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                    force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                    // A zero-force 112 delta, when no lift was seen yet, becomes the up dot. The
                    // packet has no position, so the up goes one step past currX along prevX to
                    // currX. With force above zero it is ignored.
                    if (force <= 0) {
                        if (force == 0) {
                            histStr = "";
                            if (penUpSeen) {
                                bValidate = false;
                            } else {
                                penUpSeen = true;
                                upCount = 3;
                                histStr = TAG_UP;
                                float ex = extrapolatedX = currX * 2.0F - prevX;
                                float ey = extrapolatedY = currY * 2.0F - prevY;
                                int hundredthsX = (int) (ex * 100.0F);
                                screenX = hundredthsX / 100;
                                xFraction = hundredthsX % 100 * 128 / 100;
                                int hundredthsY = (int) (ey * 100.0F);
                                screenY = hundredthsY / 100;
                                yFraction = hundredthsY % 100 * 128 / 100;
                                bValidate = true;
                            }
                        } else {
                            bValidate = true;
                        }
                    } else {
                        bValidate = false;
                    }
                } else {
                    if ((dPacket[2] & 0xf0) == 64) {
                        lastWasDown = false;
                    } else if ((dPacket[2] & 0xf0) == 128) {
                        lastWasDown = true;
                    } else {
                        if ((dPacket[2] & 0xf0) == 160) {
                            lastWasDown = true;
                            if ((dPacket[2] & 4) == 4) {
                                screenX = originX + ((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2);
                            } else if ((dPacket[2] & 4) == 0) {
                                screenX = originX - (((dPacket[2] & 3) << 6) + ((dPacket[3] & 0xfc) >> 2));
                            }
                            xFraction = ((dPacket[3] & 3) << 5) + ((dPacket[4] & 0xf8) >> 3);
                            if ((dPacket[4] & 4) == 4) {
                                screenY = originY + ((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2);
                            } else if ((dPacket[4] & 4) == 0) {
                                screenY = originY - (((dPacket[4] & 3) << 6) + ((dPacket[5] & 0xfc) >> 2));
                            }
                            yFraction = ((dPacket[5] & 3) << 5) + ((dPacket[6] & 0xf8) >> 3);
                            angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                            force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                            counter = dPacket[9];
                            // The first 160 delta after a stroke header fixes the anchor that the
                            // next pen-down compares its origin with.
                            if (!anchorSet) {
                                anchorX = originX;
                                anchorY = originY;
                                anchorSet = true;
                            }
                            if (lastStrokeTag == "" && force > 0) {
                                Logger.warn("",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + (counter & 0xff));
                                return;
                            }
                            // These deltas are emitted only between a pen-down and its lift, while
                            // downPending is set.
                            bValidate = downPending;
                            if (force == 0) {
                                if (screenX < 0 || screenY < 0) {
                                    screenX = savedX;
                                    screenY = savedY;
                                    xFraction = savedXFraction;
                                    yFraction = savedYFraction;
                                }
                                penUpSeen = true;
                                // The first two zero-force 160 deltas after a time packet are kept
                                // as light moves with force 1. From the third on, or at once after
                                // a 96 lift set upCount to 3, the tag is up.
                                int count = upCount + 1;
                                upCount = count;
                                if (count != 1 && count != 2) {
                                    histStr = TAG_UP;
                                    break parse;
                                }
                                histStr = TAG_MOVE;
                                force = 1;
                                break parse;
                            }
                            if (screenX < 0 || screenY < 0) {
                                screenX = savedX;
                                screenY = savedY;
                                xFraction = savedXFraction;
                                yFraction = savedYFraction;
                            }
                            savedX = screenX;
                            savedY = screenY;
                            savedXFraction = xFraction;
                            savedYFraction = yFraction;
                            histStr = TAG_MOVE;
                            break parse;
                        }
                        // Kinds 176 and 224 are ignored while pressed. With zero force they are
                        // lifts placed at currX and currY, the last accepted position.
                        if ((dPacket[2] & 0xf0) == 176 || (dPacket[2] & 0xf0) == 224) {
                            lastWasDown = true;
                            counter = dPacket[9];
                            angle = (short) (((dPacket[6] & 7) << 6) + ((dPacket[7] & 0xfc) >> 2));
                            force = (short) (((dPacket[7] & 3) << 8) + (dPacket[8] & 0xff));
                            if (force > 0) {
                                bValidate = false;
                                break parse;
                            }
                            if (force == 0) {
                                //在全局进行补点
                                penUpSeen = true;
                                upCount++;
                                histStr = TAG_UP;
                                float ex = extrapolatedX = currX;
                                float ey = extrapolatedY = currY;
                                int hundredthsX = (int) (ex * 100.0F);
                                screenX = hundredthsX / 100;
                                xFraction = hundredthsX % 100 * 128 / 100;
                                int hundredthsY = (int) (ey * 100.0F);
                                screenY = hundredthsY / 100;
                                yFraction = hundredthsY % 100 * 128 / 100;
                            }
                            bValidate = true;
                            break parse;
                        }
                    }
                    // Kinds 64, 128 and any other delta emit a zero-force record at the current
                    // position.
                    histStr = "";
                    angle = 0;
                    bValidate = true;
                    force = 0;
                    counter = 0;
                }
            }
        }
        Logger.info("", "-------bValidate-------" + bValidate + "=====Force=====" + (int) force + "" + lastWasDown);
        if (bValidate) {
            int counterValue = counter & 0xff;
            pDot.counter = counterValue;
            pDot.sectionId = penType;
            pDot.ownerId = penCode;
            pDot.bookId = dotKind;
            pDot.pageId = subCodeS;
            pDot.posX = screenX;
            pDot.fineX = xFraction * 100 / 128;
            pDot.posY = screenY;
            pDot.fineY = yFraction * 100 / 128;
            pDot.force = force;
            pDot.angle = angle;
            int tagType = -1;
            int hashCode = histStr.hashCode();
            if (hashCode != TAG_UP.hashCode()) {
                if (hashCode != TAG_DOWN.hashCode()) {
                    if (hashCode == TAG_MOVE.hashCode() && histStr.equals(TAG_MOVE)) {
                        tagType = 1;
                    }
                } else if (histStr.equals(TAG_DOWN)) {
                    tagType = 0;
                }
            } else if (histStr.equals(TAG_UP)) {
                tagType = 2;
            }
            if (tagType == 0) {
                // 起笔点
                sampleCount = 0;
                prevCounter = -1;
                lastCounter = counterValue;
                strokeCounter = counterValue;
                // A new pen-down while the previous stroke is still open (downPending set, no lift
                // handled) and near the same anchor first closes that stroke. The last packed
                // record is sent again with force 0 and counter + 1, where a value above 246 wraps
                // to 0, so 245 becomes 246 and 246 becomes 0.
                if (downPending && !strokeStarted && Math.abs(originX - anchorX) < 127 && Math.abs(originY - anchorY) < 127) {
                    byte[] upPacket = outputPacket;
                    upPacket[11] = 0;
                    upPacket[12] = 0;
                    upPacket[0]++;
                    if ((upPacket[0] & 0xff) > 246) {
                        upPacket[0] = 0;
                    }
                    decodePacket(upPacket, bIsOnline, lastWasDown);
                }
                firstDotCount = 0;
                stepState = 0;
                hasEnoughDots = false;
                for (int f = 0; f < 5; f++) {
                    rejectFlags[f] = false;
                }
                // Slot 0 takes the down dot with its fraction in 1/128 units. segmentCount 1 and
                // xHistory[0] start the history window at this point, and the down dot waits in
                // the slot for the replay.
                dotSlots[0].counter = counterValue;
                Logger.warn("", "\u5f53\u524d\u8ba1\u7b97\u51fa\u6765\u7684\u662f " + dotSlots[0].counter);
                int startX = dotSlots[0].posX = screenX;
                int startXFine = dotSlots[0].fineX = xFraction;
                int startY = dotSlots[0].posY = screenY;
                int startYFine = dotSlots[0].fineY = yFraction;
                dotSlots[0].force = force;
                dotSlots[0].angle = angle;
                dotSlots[0].timestamp = packetTime;
                firstDotCount++;
                downPending = true;
                strokeStarted = false;
                float startPosX = startX + startXFine / 128.0F;
                currX = startPosX;
                float startPosY = startY + startYFine / 128.0F;
                currY = startPosY;
                prevX = startPosX;
                prevY = startPosY;
                firstX = startPosX;
                firstY = startPosY;
                segmentCount = 1;
                shiftPending = false;
                xHistory[0] = startPosX;
                yHistory[0] = startPosY;
                lastStrokeTag = "";
                pendingLift = false;
            } else if (tagType == 1) {
                // 连续数据
                float oldX = currX;
                prevX = oldX;
                float oldY = currY;
                prevY = oldY;
                float newX = screenX + xFraction / 128.0F;
                currX = newX;
                float newY = screenY + yFraction / 128.0F;
                currY = newY;
                double thisSpeed = Math.sqrt((newX - oldX) * (newX - oldX) + (newY - oldY) * (newY - oldY));
                sampleCount++;
                strokeCounter = counterValue;
                int last = lastCounter;
                prevCounter = last;
                lastCounter = counterValue;
                if (counterValue > last) {
                    counterDelta = counterValue - last;
                } else {
                    counterDelta = counterValue + 247 - last;
                }
                counterDelta = 1;
                if (thisSpeed == 0.0) {
                    thisSpeed = 1e-06;
                }
                if (thisSpeed > 3.2) {
                    angleThreshold = 60;
                } else if (thisSpeed > 1.6) {
                    angleThreshold = 45;
                } else {
                    angleThreshold = 30;
                }
                // A gap flagged by filterFourPoints is settled by this dot. If its step is longer
                // than the distance back to history entry 1, slots 2 and 3 are rejected and the
                // window rolls back to entries 0 and 1. Otherwise slots 0 and 1 are rejected and
                // entries 2 and 3 become the window.
                if (pendingLift) {
                    pendingLift = false;
                    float hx = xHistory[1];
                    float hy = yHistory[1];
                    float cx = currX;
                    float cy = currY;
                    if (thisSpeed > Math.sqrt((cx - hx) * (cx - hx) + (cy - hy) * (cy - hy))) {
                        rejectFlags[2] = true;
                        rejectFlags[3] = true;
                        segmentCount = 3;
                        prevX = xHistory[0];
                        prevY = yHistory[0];
                        currX = xHistory[1];
                        currY = yHistory[1];
                    } else {
                        rejectFlags[0] = true;
                        rejectFlags[1] = true;
                        xHistory[0] = xHistory[2];
                        yHistory[0] = yHistory[2];
                        xHistory[1] = xHistory[3];
                        yHistory[1] = yHistory[3];
                        segmentCount = 3;
                        prevX = xHistory[0];
                        prevY = yHistory[0];
                        currX = xHistory[1];
                        currY = yHistory[1];
                    }
                }
                // The new position is appended at index segmentCount, which is 1..3 here, so it
                // lands in history entries 1..3.
                int seg = segmentCount + 1;
                segmentCount = seg;
                xHistory[seg - 1] = currX;
                yHistory[seg - 1] = currY;
                int samples = sampleCount;
                // The first three moves fill slots 1..3 and return without output until four slots
                // are held. The fourth dot then runs filterFourPoints with hasEnoughDots false and
                // sets stepState 1, so the end of this method replays the surviving slots. Slot 3
                // is this very dot, which the final packet sends, so it is excluded from the
                // replay.
                if (samples <= 3) {
                    dotSlots[samples].counter = counterValue;
                    dotSlots[samples].posX = screenX;
                    dotSlots[samples].fineX = xFraction;
                    dotSlots[samples].posY = screenY;
                    dotSlots[samples].fineY = yFraction;
                    dotSlots[samples].force = force;
                    dotSlots[samples].angle = angle;
                    dotSlots[samples].timestamp = packetTime;
                    if (++firstDotCount != 4) {
                        Logger.warn("", firstDotCount + " = gFirstDotsCnt != 4 / \u5f53\u524d\u88ab\u6392\u9664\u7684 / Counter  = "
                                + counterValue);
                        return;
                    }
                    hasEnoughDots = false;
                    stepState = 1;
                    filterFourPoints();
                    rejectFlags[3] = true;
                    // When filterFourPoints found a gap, nothing is sent until the next dot
                    // settles it.
                    if (pendingLift) {
                        Logger.warn("", "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                + counterValue);
                        return;
                    }
                }
                // Streaming check on the newest history entry. segmentAngles[0] is the turn at
                // entry 1, and ratio compares the newest step, per counterDelta, with the previous
                // segment.
                int angleStart = Geometry.angleFromPoints(xHistory[0], yHistory[0], xHistory[1], yHistory[1]);
                segmentAngles[0] = Geometry.angleDifference(angleStart,
                        Geometry.angleFromPoints(xHistory[1], yHistory[1], xHistory[2], yHistory[2]));
                double lenPrev = Math.sqrt((xHistory[1] - xHistory[0]) * (xHistory[1] - xHistory[0]) + (yHistory[1] - yHistory[0]) * (yHistory[1] - yHistory[0]));
                if (lenPrev == 0.0) {
                    lenPrev = 1e-06;
                }
                double lenNext = Math.sqrt((xHistory[2] - xHistory[1]) * (xHistory[2] - xHistory[1]) + (yHistory[2] - yHistory[1]) * (yHistory[2] - yHistory[1]));
                double lenSpan = Math.sqrt((xHistory[2] - xHistory[0]) * (xHistory[2] - xHistory[0]) + (yHistory[2] - yHistory[0]) * (yHistory[2] - yHistory[0]));
                int delta = counterDelta;
                double stepDist = lenNext / delta;
                if (stepDist == 0.0) {
                    stepDist = 1e-06;
                }
                double ratio = stepDist / lenPrev;
                int segNow = segmentCount;
                // The jump tests run once the window holds three entries after at least three
                // moves and the span is long enough: over 1.4, or over 0.4 with a ratio over 1.4.
                // They also run whenever four entries are held. Otherwise a three-entry window
                // just drops its oldest entry.
                if (segNow > 2 && sampleCount >= 3 && lenSpan > 1.4 || segNow > 2 && sampleCount >= 3 && ratio > 1.4 && lenSpan > 0.4
                        || segNow == 4) {
                    // Three entries: a step that dwarfs the previous segment is not sent. That
                    // covers a ratio over 60 at a turn of 20 or more, over 15 or 30 on a reversal
                    // of 150 or more, or over 20 or 40 after a segment above 0.1 or 0.05. currX
                    // rolls back to entry 1 and the window shifts, keeping the new point as its
                    // newest entry.
                    if (segNow == 3) {
                        if (ratio > 60.0 && lenPrev > 1e-06 && segmentAngles[0] >= 20 || ratio > 2E06 && lenPrev >= 1e-06) {
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[2];
                            yHistory[1] = yHistory[2];
                            segmentCount = 2;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        if (ratio > 15.0 && lenPrev > 0.1 && segmentAngles[0] >= 150 || ratio > 30.0 && lenPrev > 0.05 && segmentAngles[0] >= 150) {
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[2];
                            yHistory[1] = yHistory[2];
                            segmentCount = 2;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        if (ratio > 20.0 && lenPrev > 0.1 || ratio > 40.0 && lenPrev > 0.05) {
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[2];
                            yHistory[1] = yHistory[2];
                            segmentCount = 2;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        // At a turn of angleThreshold or more, a large and long step is dropped
                        // and left as entry 2, which the next move overwrites. A modest step at
                        // such a turn is held as the pending dot instead of being sent.
                        if (segmentAngles[0] >= angleThreshold) {
                            if (!(ratio * delta < ratioThreshold) && !(stepDist < distanceThreshold) || stepDist == 1e-06) {
                                segmentCount = 2;
                                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + counterValue);
                                return;
                            }
                            // 暂存该点 待后续确认
                            pendingCounter = counter;
                            pendingX = screenX;
                            pendingXFraction = xFraction;
                            pendingY = screenY;
                            pendingYFraction = yFraction;
                            pendingForce = force;
                            pendingAngle = angle;
                            pendingTime = packetTime;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        int ratioLimit = ratioThreshold;
                        // A large and long step on a gentle turn is replaced by one extrapolated
                        // step along entries 0 to 1, or by entry 1 if that would be negative. The
                        // window shifts onto it, currX follows, and nothing is sent for this
                        // packet.
                        if (!(ratio < ratioLimit) && !(stepDist < distanceThreshold)) {
                            segmentCount = 2;
                            xHistory[2] = xHistory[1] * 2.0F - xHistory[0];
                            yHistory[2] = yHistory[1] * 2.0F - yHistory[0];
                            if (xHistory[2] < 0.0F || yHistory[2] < 0.0F) {
                                xHistory[2] = xHistory[1];
                                yHistory[2] = yHistory[1];
                            }
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[2];
                            yHistory[1] = yHistory[2];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        if (ratio > ratioLimit * 2 && lenPrev > 0.3) {
                            segmentCount = 2;
                            xHistory[2] = xHistory[1] * 2.0F - xHistory[0];
                            yHistory[2] = yHistory[1] * 2.0F - yHistory[0];
                            if (xHistory[2] < 0.0F || yHistory[2] < 0.0F) {
                                xHistory[2] = xHistory[1];
                                yHistory[2] = yHistory[1];
                            }
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[2];
                            yHistory[1] = yHistory[2];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        // A moderate ratio (3 up to ratioThreshold, after a segment over 0.5) or
                        // one above ratioThreshold + 2 holds the dot as pending.
                        if (ratio <= ratioLimit && ratio >= 3.0 && lenPrev > 0.5 || ratio > ratioLimit + 2) {
                            pendingCounter = counter;
                            pendingX = screenX;
                            pendingXFraction = xFraction;
                            pendingY = screenY;
                            pendingYFraction = yFraction;
                            pendingForce = force;
                            pendingAngle = angle;
                            pendingTime = packetTime;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        // Otherwise the step is accepted: the window drops its oldest entry and
                        // the dot is sent below.
                        xHistory[0] = xHistory[1];
                        yHistory[0] = yHistory[1];
                        xHistory[1] = xHistory[2];
                        yHistory[1] = yHistory[2];
                        segmentCount = 2;
                    } else if (segNow == 4) {
                        double len01 = Math.sqrt((xHistory[1] - xHistory[0]) * (xHistory[1] - xHistory[0]) + (yHistory[1] - yHistory[0]) * (yHistory[1] - yHistory[0]));
                        if (len01 == 0.0) {
                            len01 = 1e-06;
                        }
                        int angleMid = Geometry.angleFromPoints(xHistory[1], yHistory[1], xHistory[2], yHistory[2]);
                        segmentAngles[1] = Geometry.angleDifference(angleMid,
                                Geometry.angleFromPoints(xHistory[2], yHistory[2], xHistory[3], yHistory[3]));
                        double len12 = Math.sqrt((xHistory[2] - xHistory[1]) * (xHistory[2] - xHistory[1]) + (yHistory[2] - yHistory[1]) * (yHistory[2] - yHistory[1]));
                        if (len12 == 0.0) {
                            len12 = 1e-06;
                        }
                        double len23 = Math.sqrt((xHistory[3] - xHistory[2]) * (xHistory[3] - xHistory[2]) + (yHistory[3] - yHistory[2]) * (yHistory[3] - yHistory[2]));
                        int deltaNow = counterDelta;
                        double step23 = len23 / deltaNow;
                        if (step23 == 0.0) {
                            step23 = 1e-06;
                        }
                        double ratio23 = step23 / len12;
                        if (len12 / len01 > 4.0 && len12 > 0.5 && step23 == 1e-06) {
                            segmentCount = 3;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        if (ratio23 > 60.0 && len12 > 1e-06 && segmentAngles[1] >= 20 || ratio23 > 2E06 && len12 >= 1e-06
                                || ratio23 > 12.0 && len12 >= 0.1 && segmentAngles[1] >= 56) {
                            segmentCount = 3;
                            skipFlag = 1;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        skipFlag = 0;
                        if (ratio23 > 15.0 && len12 > 0.1 && segmentAngles[1] >= 150 || ratio23 > 30.0 && len12 > 0.05 && segmentAngles[1] >= 150) {
                            segmentCount = 3;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        if (ratio23 > 20.0 && len12 > 0.1 || ratio23 > 40.0 && len12 > 0.05) {
                            segmentCount = 3;
                            Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                    "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                            + counterValue);
                            return;
                        }
                        // At a sharp turn, a step that passes is accepted by replacing entry 2
                        // with one extrapolated step along 0 to 1 and keeping it with entry 3 as
                        // the new pair. A gentle turn keeps entries 2 and 3 and sets shiftPending,
                        // so the held pending dot goes out before this one.
                        if (segmentAngles[1] >= angleThreshold) {
                            double scaled = ratio23 * deltaNow;
                            int ratioLimit = ratioThreshold;
                            if (!(scaled < ratioLimit) && !(step23 < distanceThreshold)) {
                                segmentCount = 3;
                                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + counterValue);
                                return;
                            }
                            if (scaled > 3.0 && step23 > 1.5) {
                                segmentCount = 3;
                                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + counterValue);
                                return;
                            }
                            if (scaled > ratioLimit * 2 && len12 > 0.1) {
                                segmentCount = 3;
                                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + counterValue);
                                return;
                            }
                            shiftPending = false;
                            xHistory[2] = xHistory[1] * 2.0F - xHistory[0];
                            yHistory[2] = yHistory[1] * 2.0F - yHistory[0];
                            if (xHistory[2] < 0.0F || yHistory[2] < 0.0F) {
                                xHistory[2] = xHistory[1];
                                yHistory[2] = yHistory[1];
                            }
                            xHistory[0] = xHistory[2];
                            yHistory[0] = yHistory[2];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                            segmentCount = 2;
                        } else {
                            if (!(ratio23 < ratioThreshold) && !(step23 < distanceThreshold)) {
                                segmentCount = 3;
                                Logger.warn("\u7b97\u6cd5\u6700\u7ec8\u8fc7\u6ee4",
                                        "\u7b97\u6cd5\u6392\u9664\u70b9\u5f53\u524d\u88ab\u6392\u9664\u7684\u5730\u70b9\u8fc7\u6ee4\u6389 Counter = "
                                                + counterValue);
                                return;
                            }
                            xHistory[0] = xHistory[2];
                            yHistory[0] = yHistory[2];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                            shiftPending = true;
                            segmentCount = 2;
                        }
                    }
                } else if (segNow == 3) {
                    xHistory[0] = xHistory[1];
                    yHistory[0] = yHistory[1];
                    xHistory[1] = xHistory[2];
                    yHistory[1] = yHistory[2];
                    segmentCount = 2;
                }
            } else if (tagType == 2) {
                downPending = false;
                int count = sampleCount + 1;
                sampleCount = count;
                if (count == 1) {
                    strokeStarted = true;
                    stepState = 1;
                    rejectFlags[2] = true;
                    rejectFlags[3] = true;
                } else if (count <= 3) {
                    //前三次直接收录
                    strokeStarted = true;
                    dotSlots[count].counter = counterValue;
                    dotSlots[count].posX = screenX;
                    dotSlots[count].fineX = xFraction;
                    dotSlots[count].posY = screenY;
                    dotSlots[count].fineY = yFraction;
                    dotSlots[count].force = force;
                    dotSlots[count].angle = angle;
                    dotSlots[count].timestamp = packetTime;
                    stepState = 1;
                    hasEnoughDots = true;
                    int slots = firstDotCount + 1;
                    firstDotCount = slots;
                    if (slots == 3) {
                        filterThreePoints();
                    } else if (slots == 4) {
                        filterFourPoints();
                    }
                    rejectFlags[3] = true;
                } else {
                    // The up position becomes nextX and nextY, and thisSpeed is its distance from
                    // currX.
                    strokeStarted = true;
                    currentCounter = counterValue;
                    float newX = screenX + xFraction / 128.0F;
                    nextX = newX;
                    float newY = screenY + yFraction / 128.0F;
                    nextY = newY;
                    float cx = currX;
                    float cy = currY;
                    double thisSpeed = Math.sqrt((newX - cx) * (newX - cx) + (newY - cy) * (newY - cy));
                    if (pendingLift) {
                        pendingLift = false;
                        float hx = xHistory[1];
                        float hy = yHistory[1];
                        float cx2 = currX;
                        float cy2 = currY;
                        if (thisSpeed > Math.sqrt((cx2 - hx) * (cx2 - hx) + (cy2 - hy) * (cy2 - hy))) {
                            rejectFlags[2] = true;
                            rejectFlags[3] = true;
                            segmentCount = 3;
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                        } else {
                            rejectFlags[0] = true;
                            rejectFlags[1] = true;
                            xHistory[0] = xHistory[2];
                            yHistory[0] = yHistory[2];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                            segmentCount = 3;
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                        }
                    }
                    // A fast final step (over 1.5) with three history entries gets one more turn
                    // test at entry 2. A sharp turn drops entry 2 and rolls currX back to entry 1;
                    // a gentle one sets shiftPending so the held dot goes out first.
                    if (segmentCount == 3 && thisSpeed > 1.5) {
                        xHistory[3] = nextX;
                        yHistory[3] = nextY;
                        int angleFirst = Geometry.angleFromPoints(xHistory[1], yHistory[1], xHistory[2], yHistory[2]);
                        segmentAngles[1] = Geometry.angleDifference(angleFirst,
                                Geometry.angleFromPoints(xHistory[2], yHistory[2], xHistory[3], yHistory[3]));
                        if (segmentAngles[1] >= angleThreshold) {
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                            shiftPending = false;
                            xHistory[0] = xHistory[1];
                            yHistory[0] = yHistory[1];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                        } else {
                            xHistory[0] = xHistory[2];
                            yHistory[0] = yHistory[2];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                            shiftPending = true;
                        }
                    }
                    if (segmentCount == 3 && !shiftPending || skipFlag == 1) {
                        skipFlag = 0;
                    }
                    // turn is the angle between the prev-to-curr and prev-to-next headings, and
                    // fraction compares the final leg with the previous one. When both legs have
                    // zero length, the up goes to history entry 1.
                    int turn = Geometry.angleDifference(Geometry.angleFromPoints(prevX, prevY, currX, currY),
                            Geometry.angleFromPoints(prevX, prevY, nextX, nextY));
                    double dist1 = Math.sqrt((currX - prevX) * (currX - prevX) + (currY - prevY) * (currY - prevY));
                    if (dist1 == 0.0) {
                        dist1 = 1e-06;
                    }
                    double dist2 = Math.sqrt((nextX - currX) * (nextX - currX) + (nextY - currY) * (nextY - currY));
                    if (dist2 == 0.0) {
                        dist2 = 1e-06;
                    }
                    double fraction = dist2 / 1 / dist1;
                    if (dist1 == 1e-06 && dist2 == 1e-06) {
                        float ex = extrapolatedX = xHistory[1];
                        float ey = extrapolatedY = yHistory[1];
                        int hundredthsX = (int) (ex * 100.0F);
                        screenX = hundredthsX / 100;
                        xFraction = hundredthsX % 100 * 128 / 100;
                        int hundredthsY = (int) (ey * 100.0F);
                        screenY = hundredthsY / 100;
                        yFraction = hundredthsY % 100 * 128 / 100;
                    }
                    // A final leg much longer than the previous one is cut back to one step past
                    // currX along prevX to currX, or to currX if that is negative. One case is a
                    // fraction over 15 at a turn under 30, with a previous leg over 0.1 and a
                    // final leg over 1.5.
                    if (fraction > 15.0 && turn < 30 && dist1 > 0.1 && dist2 > 1.5 || fraction > 6.0 && turn < angleThreshold && dist2 > 3.0
                            || fraction > 15.0 && dist1 > 0.1 && dist2 > 3.0
                            || fraction > 100.0 && dist1 > 0.01 && dist1 < 0.1 && dist2 > 3.0) {
                        // 沿前一段方向外推
                        float sx = currX;
                        float tx = extrapolatedX = 2.0F * sx - prevX * 1.0F;
                        float sy = currY;
                        float ty = extrapolatedY = 2.0F * sy - 1.0F * prevY;
                        if (tx < 0.0F || ty < 0.0F) {
                            extrapolatedX = sx;
                            extrapolatedY = sy;
                        }
                        int hundredthsX = (int) (extrapolatedX * 100.0F);
                        screenX = hundredthsX / 100;
                        xFraction = hundredthsX % 100 * 128 / 100;
                        int hundredthsY = (int) (extrapolatedY * 100.0F);
                        screenY = hundredthsY / 100;
                        yFraction = hundredthsY % 100 * 128 / 100;
                    }
                    // A turn of straightLimit or more with a final leg over 1.5 places the up at
                    // currX, overriding the extrapolation above.
                    if (turn >= straightLimit && dist2 > 1.5) {
                        float ex = extrapolatedX = currX;
                        float ey = extrapolatedY = currY;
                        int hundredthsX = (int) (ex * 100.0F);
                        screenX = hundredthsX / 100;
                        xFraction = hundredthsX % 100 * 128 / 100;
                        int hundredthsY = (int) (ey * 100.0F);
                        screenY = hundredthsY / 100;
                        yFraction = hundredthsY % 100 * 128 / 100;
                    }
                    if (pendingLift) {
                        pendingLift = false;
                        float hx = xHistory[1];
                        float hy = yHistory[1];
                        float cx2 = currX;
                        float cy2 = currY;
                        if (thisSpeed > Math.sqrt((cx2 - hx) * (cx2 - hx) + (cy2 - hy) * (cy2 - hy))) {
                            rejectFlags[2] = true;
                            rejectFlags[3] = true;
                            segmentCount = 3;
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                        } else {
                            rejectFlags[0] = true;
                            rejectFlags[1] = true;
                            xHistory[0] = xHistory[2];
                            yHistory[0] = yHistory[2];
                            xHistory[1] = xHistory[3];
                            yHistory[1] = yHistory[3];
                            segmentCount = 3;
                            prevX = xHistory[0];
                            prevY = yHistory[0];
                            currX = xHistory[1];
                            currY = yHistory[1];
                        }
                    }
                }
            }
            // Output stage: stepState 0 means the start dots are still being collected, so nothing
            // is sent.
            int state = stepState;
            if (state == 0) {
                return;
            }
            if (state == 1) {
                // 补发起笔阶段未被排除的点
                for (int f = 0; f < firstDotCount; f++) {
                    // The kept slots are repacked one by one and decoded oldest first, so the
                    // corrected start of the stroke reaches emitDot before the current dot.
                    // stepState 2 then makes later packets skip this loop.
                    if (!rejectFlags[f]) {
                        int millisec = (int) (dotSlots[f].timestamp % 1000L);
                        long seconds = dotSlots[f].timestamp / 1000L;
                        int sectionBook = penType * 1024 + dotKind;
                        byte[] packet = outputPacket;
                        packet[0] = (byte) dotSlots[f].counter;
                        packet[1] = (byte) (sectionBook / 256);
                        packet[2] = (byte) penCode;
                        packet[3] = (byte) (sectionBook % 256);
                        packet[4] = (byte) subCodeS;
                        packet[5] = (byte) (dotSlots[f].posX % 256);
                        packet[6] = (byte) (dotSlots[f].posX / 256);
                        packet[7] = (byte) dotSlots[f].fineX;
                        packet[8] = (byte) (dotSlots[f].posY % 256);
                        packet[9] = (byte) (dotSlots[f].posY / 256);
                        packet[10] = (byte) dotSlots[f].fineY;
                        packet[11] = (byte) (dotSlots[f].force % 256);
                        packet[12] = (byte) (dotSlots[f].force / 256);
                        packet[13] = (byte) (int) (seconds % 256L);
                        long seconds2 = seconds / 256L;
                        packet[14] = (byte) (int) (seconds2 % 256L);
                        long seconds3 = seconds2 / 256L;
                        packet[15] = (byte) (int) (seconds3 % 256L);
                        packet[16] = (byte) (int) (seconds3 / 256L);
                        packet[17] = (byte) (millisec % 256);
                        packet[18] = (byte) (millisec / 256);
                        packet[19] = (byte) (dotSlots[f].angle % 256);
                        packet[20] = (byte) (dotSlots[f].angle / 256);
                        lastStrokeTag = histStr;
                        decodePacket(packet, bIsOnline, lastWasDown);
                    }
                }
                stepState = 2;
            }
            if (shiftPending) {
                // 发送暂存的点
                long time = pendingTime;
                int millisec = (int) (time % 1000L);
                long seconds = time / 1000L;
                int sectionBook = penType * 1024 + dotKind;
                byte[] packet = outputPacket;
                packet[0] = pendingCounter;
                packet[1] = (byte) (sectionBook / 256);
                packet[2] = (byte) penCode;
                packet[3] = (byte) (sectionBook % 256);
                packet[4] = (byte) subCodeS;
                packet[5] = (byte) (pendingX % 256);
                packet[6] = (byte) (pendingX / 256);
                packet[7] = (byte) pendingXFraction;
                packet[8] = (byte) (pendingY % 256);
                packet[9] = (byte) (pendingY / 256);
                packet[10] = (byte) pendingYFraction;
                packet[11] = (byte) (pendingForce % 256);
                packet[12] = (byte) (pendingForce / 256);
                packet[13] = (byte) (int) (seconds % 256L);
                long seconds2 = seconds / 256L;
                packet[14] = (byte) (int) (seconds2 % 256L);
                long seconds3 = seconds2 / 256L;
                packet[15] = (byte) (int) (seconds3 % 256L);
                packet[16] = (byte) (int) (seconds3 / 256L);
                packet[17] = (byte) (millisec % 256);
                packet[18] = (byte) (millisec / 256);
                packet[19] = (byte) (pendingAngle % 256);
                packet[20] = (byte) (pendingAngle / 256);
                lastStrokeTag = "";
                decodePacket(packet, bIsOnline, lastWasDown);
                shiftPending = false;
            }
            // The current dot is packed last. lastStrokeTag takes its tag, which ends the dropping
            // of pressed 160 deltas once a tagged dot has gone out.
            long pkttime = packetTime;
            int millisec = (int) (pkttime % 1000L);
            long seconds = pkttime / 1000L;
            int sectionBook = penType * 1024 + dotKind;
            byte[] packet = outputPacket;
            packet[0] = counter;
            packet[1] = (byte) (sectionBook / 256);
            packet[2] = (byte) penCode;
            packet[3] = (byte) (sectionBook % 256);
            packet[4] = (byte) subCodeS;
            int x = screenX;
            packet[5] = (byte) (x % 256);
            packet[6] = (byte) (x / 256);
            packet[7] = (byte) xFraction;
            int y = screenY;
            packet[8] = (byte) (y % 256);
            packet[9] = (byte) (y / 256);
            packet[10] = (byte) yFraction;
            packet[11] = (byte) (force % 256);
            packet[12] = (byte) (force / 256);
            packet[13] = (byte) (int) (seconds % 256L);
            long seconds2 = seconds / 256L;
            packet[14] = (byte) (int) (seconds2 % 256L);
            long seconds3 = seconds2 / 256L;
            packet[15] = (byte) (int) (seconds3 % 256L);
            packet[16] = (byte) (int) (seconds3 / 256L);
            packet[17] = (byte) (millisec % 256);
            packet[18] = (byte) (millisec / 256);
            packet[19] = (byte) (angle % 256);
            packet[20] = (byte) (angle / 256);
            lastStrokeTag = histStr;
            decodePacket(packet, bIsOnline, lastWasDown);
        }
    }

    /**
     * Joins a whole coordinate and a fine part in hundredths: (12, 50) gives 12.5. Callers must
     * pass hundredths, not the 1/128 fractions kept in xFraction and dotSlots.
     */
    public static float toCoordinate(int whole, int fine) {
        return (float) ((float) fine / 100.0) + whole;
    }
}
