/*
 * Filters a live stream of pen points, dropping isolated fly points that jump far from their
 * neighbours before passing points on. correctPoint must be called once per point, in arrival
 * order. It fills in absolute coordinates and keeps the current stroke's pending points in a
 * window of up to three. It asks detectFlyPoint to judge each full window and releases the oldest
 * point when none is found. A small cache of recent strokes feeds averageDistance, which sets the
 * distance limit that every fly test scales from, and flushStroke copies the released points and
 * counts them for logging.
 */
package app.pen.correct;

import android.util.Log;

import app.pen.model.PenPoint;
import app.pen.model.PenPoint.PenAction;

import java.util.ArrayList;
import java.util.List;

/**
 * All state is plain mutable instance data with no synchronization, so each instance should serve
 * one point stream fed in order.
 */
public class StrokeCorrector {

    public static final String VERSION = "StrokeCorrector v0.6 2017/09/01 12:08";

    /**
     * Once the cache holds this many strokes, the next ordinary pen-down recomputes the distance
     * limit and evicts the oldest stroke.
     */
    private static final int MIN_CACHE_SIZE = 3;
    /**
     * Eviction bound for the path that adds a missing pen-up; both paths evict before adding, so
     * the cache never holds more than three strokes.
     */
    private static final int MAX_CACHE_SIZE = 3;

    /**
     * Minimum turn in radians at the neck, between the head-neck and neck-tail legs, used by the
     * angle-based fly tests.
     */
    private static final double ANGLE_THRESHOLD = 0.6981317007977318d; // 40 degree
    /**
     * Multiplier from average point spacing to maxLimitDist; a spacing of 5 gives a limit of 50.
     */
    private static final double DISTANCE_LIMIT = 10.0d;

    private static final PenAction DOWN_TYPE = PenAction.PEN_DOWN;
    private static final PenAction MOVE_TYPE = PenAction.PEN_MOVE;
    private static final PenAction UP_TYPE   = PenAction.PEN_UP;

    /**
     * Pending points of the stroke in progress that have not been emitted yet; the window holds at
     * most three before it slides or flushes.
     */
    private List<PenPoint> currentStroke;

    /**
     * Raw points of the most recent strokes, including points already emitted, used only to
     * measure average spacing; the newest entry is the stroke in progress.
     */
    private List<List<PenPoint>> cachedStrokes;

    /**
     * Counters for the periodic log: flush calls, points received and points emitted.
     */
    private int callCount;
    private int inCount;
    private int outCount;

    /**
     * Mean spacing of the cached points, never below 5; maxLimitDist is always ten times it.
     */
    private double avgDistance;
    private double maxLimitDist;

    private String tag;

    /**
     * Starts with a spacing of 5, so the limit stays 50 until three strokes have been cached.
     */
    public StrokeCorrector() {
        this.tag = "ocr";

        this.callCount = 0;
        this.inCount = 0;
        this.outCount = 0;

        this.avgDistance = 5.0d;
        this.maxLimitDist = avgDistance * DISTANCE_LIMIT;

        this.currentStroke = new ArrayList<>();
        this.cachedStrokes = new ArrayList<>();
    }

    /**
     * Gives the direction from p2 to p1 in radians, within (-π, π]; detectFlyPoint maps it to [0,
     * 2π) before comparing.
     */
    private static double angleBetween(PenPoint p1, PenPoint p2) {
        final double dx = p1.absX - p2.absX;
        final double dy = p1.absY - p2.absY;
        return Math.atan2(dy, dx);
    }

    /**
     * Mean length of consecutive segments across all cached strokes; one-point strokes add nothing
     * and an empty cache yields 0, which the caller raises to 5. Example: (0,0),(3,4),(6,8) give
     * segments 5 and 5, so the mean is 5.
     */
    private static double averageDistance(List<List<PenPoint>> strokes) {
        double sum = 0;
        int count = 0;
        for(int i = 0; i < strokes.size(); i ++) {
            List<PenPoint> stroke = strokes.get(i);
            for(int j = 1; j < stroke.size(); j ++) {
                sum += distance(stroke.get(j-1), stroke.get(j));
                count ++;
            }
        }
        return (count > 0) ? sum / count : 0.0;
    }

    /**
     * Builds the copy through the full constructor, so absX and absY are recomputed from the raw
     * fields and color takes the default instead of being copied.
     */
    private static PenPoint copyPoint(PenPoint pp) {
        PenPoint np = new PenPoint(pp.counter, pp.sectionId, pp.ownerId, pp.bookId, pp.pageId,
                pp.timestamp, pp.posX, pp.posY, pp.fineX, pp.fineY, pp.force, pp.angle, pp.action);
        return np;
    }

    // 返回三个点中飞点的下标，没有飞点时返回 -1
    private int detectFlyPoint(PenPoint head, PenPoint neck, PenPoint tail) {
        // The tests run in order and the first match wins. They are: a far-off head after a
        // pen-down with a sharp turn, a neck that overshoots while head and tail stay close, two
        // pure distance patterns returning the neck, a far tail after a pen-down, and a far head
        // in mid-stroke.
        final double d1 = distance(head, neck);
        final double d2 = distance(head, tail);
        final double d3 = distance(neck, tail);

        double a1 = angleBetween(head, neck);
        double a2 = angleBetween(head, tail);
        double a3 = angleBetween(neck, tail);

        a1 = normalizeAngle(a1);
        a2 = normalizeAngle(a2);
        a3 = normalizeAngle(a3);

        Log.i("Te","detect_fly_point [value] dist_01:" + d1 + ", dist_02:" + d2 + ", dist_12:" + d3);
        Log.i("Te","detect_fly_point [value] angle_01:" + a1 + ", angle_02:" + a2 + ", angle_12:" + a3);

        // All thresholds scale with the current limit; at the starting 50 they are near 25, far
        // 200 and longlong 400.
        double max_limit_dist = this.maxLimitDist;
        double near_dist = max_limit_dist / 2;
        double far_dist = max_limit_dist * 4;
        double longlong_dist = max_limit_dist * 2 * 4;

        Log.i("TEST","detect_fly_point [value] max_limit_dist:" + max_limit_dist + ", near_dist:" + near_dist
                + ", longlong_dist:" + far_dist  + ", very_longlong_dist:" + longlong_dist);

        // Example at limit 50: head (0,0) down, neck (100,0), tail (100,10) gives d1 100, d3 10,
        // d2 about 100.5 and a 90-degree turn, so index 0 is returned.
        if(head.action == DOWN_TYPE) {
            // head is down
            if(exceedsThreshold(a1, a3, ANGLE_THRESHOLD)
                &&((d1 > max_limit_dist && d3 < near_dist && d2 > max_limit_dist)
                    || (d1 > far_dist && d3 < max_limit_dist &&  d2 > far_dist)
                )) {
                Log.i("TEST3","1111111111");
                Log.i("TEST2","detect_fly_point [0], ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                return 0;
            }

            if(head.action == DOWN_TYPE) {
                if((d1 < 4 && d3 > 4 && d2 > 10 )
                    || ((d3 > max_limit_dist && d2 > max_limit_dist ))) {
                    Log.i("TEST3","22222222222");
                    Log.i("TEST2","detect_fly_point [0]111111, ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                    Log.i("TEST2","detect_fly_point [2]111122, ("+ d1 + "),(" + d3 + "),(" + d2 + ")" + tail.counter);
                }
            }
        }

        if(neck.action == MOVE_TYPE) {
            // A sharp turn with both legs long while head and tail stay close means the pen jumped
            // out to the neck and straight back.
            if(exceedsThreshold(a1, a3, ANGLE_THRESHOLD) && d1 > max_limit_dist  && d3 > max_limit_dist
                    && d2 < near_dist ){  // head -> tail -> neck
                // 丢弃 neck
                Log.i("TEST3","3333333333");
                Log.i("TEST2","detect_fly_point [1], ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                return 1;
            }
        }
        // Pure distance patterns with no angle or action check; both return the neck.
        if((d1 > far_dist && d3 > far_dist 
            && d2 < max_limit_dist) || 
            (d1 > longlong_dist && d2 > longlong_dist && d3 < near_dist)) {
            Log.i("TEST3","3333333333");
            Log.i("TEST2","detect_fly_point [1], ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
            return 1;
        }

        if(tail.action == MOVE_TYPE) {
            if(d2 >max_limit_dist) {
                if(cachedStrokes.size() >=3) {
                    Log.i("TEST3","5555555555");
                    Log.i("TEST2","detect_fly_point [2]111111, ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                }
            }
        }
        // Right after a pen-down, a move point farther than the limit from the head is taken as
        // the fly point.
        if(head.action == DOWN_TYPE) {
            if(tail.action == MOVE_TYPE && d2 > max_limit_dist) {
                //tail 有问题需舍弃
                Log.i("TEST3","6666666666");
                Log.i("TEST2"," new ==========detect_fly_point [2]111111, ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                return 2;
            }
        }

        if(tail.action == UP_TYPE) {
            if(d1 < 4 && d3 > 4 && d2 > 10 ) {
                Log.i("TEST3","77777777777");
                Log.i("TEST2","detect_fly_point [2]111111, ("+ head.absX + "," + head.absY + "),(" + neck.absX + "," + neck.absY + "),(" + tail.absX + "," + tail.absY +")");
                Log.i("TEST2","detect_fly_point [2]111122, ("+ d1 + "),(" + d3 + "),(" + d2 + ")" + tail.counter);
            }
        }
        // Same shape as the first head test, applied in mid-stroke when the head is a move point.
        if ((head.action == MOVE_TYPE)) {
            if(exceedsThreshold(a1, a3, ANGLE_THRESHOLD) && d1 > max_limit_dist && d3 < near_dist
                    && d2 > max_limit_dist) {
                Log.i("TEST3","88888888888");
                Log.i("TEST2","find three points all over is pen_move------(dist_01 = " + d1 +") > 50, (dist_12 = "
                        + d3 + ") >25, (dist_02 = " + d2 + ") > 50");
                return 0;
            }
        }
        return -1;
    }

    private static double distance(PenPoint p1, PenPoint p2) {
        final double dx = p1.absX - p2.absX;
        final double dy = p1.absY - p2.absY;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Takes the smaller gap between two angles on the circle. Example: 0.1 and 6.2 differ by 6.1,
     * whose complement is about 0.18, so a threshold of 0.698 is not exceeded.
     */
    private static boolean exceedsThreshold(double a1, double a2, double threshold) {
        final double diff = Math.abs(a1 - a2) % (Math.PI * 2.0);
        return Math.min(diff, Math.PI * 2.0 - diff) > threshold;
    }

    /**
     * Returns copies, so callers never hold the window's own objects; every call counts toward the
     * hundredth-call log, even with an empty list.
     */
    private List<PenPoint> flushStroke(List<PenPoint> input) {
        List<PenPoint> output = new ArrayList<>();
        for(PenPoint inPoint: input) {
            PenPoint outPoint = copyPoint(inPoint);
            output.add(outPoint);
        }
        this.outCount += input.size();
        this.callCount ++;

        if (callCount % 100 == 0)//log打印每100个才打印下总数
            Log.i("ocr", "detect_fly_point, in_points:" + this.inCount + ", out_points:" + this.outCount);

        return output;
    }

    /**
     * Mutates the caller's point in place, so its absolute coordinates are current before any
     * distance is measured.
     */
    private PenPoint updateAbsolute(PenPoint pp) {
        this.inCount ++;

        pp.absX = PenPoint.computeCoord(pp.posX,  pp.fineX);
        pp.absY = PenPoint.computeCoord(pp.posY,  pp.fineY);

        return pp;
    }

    /**
     * Drops pending points and cached strokes but keeps the learned spacing, the limit and the
     * counters.
     */
    public void reset() {
        this.currentStroke.clear();
        this.cachedStrokes.clear();
    }

    /**
     * Returns the points this input releases: usually none or one, and the whole remaining window
     * on pen-up. Output therefore trails input by up to two points.
     */
    public List<PenPoint> correctPoint(PenPoint input) {
        PenPoint _pp = updateAbsolute(input);

        Log.i("ocr","correct_point,max_limit_dist:" + maxLimitDist + ", ab_x:" + _pp.absX + ", ab_y:"
                + _pp.absY);

        // normal points
        List<PenPoint> result = new ArrayList<>();

        // 初始化时， cached_strokes 为空
        if(_pp.action == DOWN_TYPE) {
            // A pen-down that arrives while the previous stroke never got its pen-up closes that
            // stroke with a synthetic up copied from its last point.
            if(this.currentStroke.size() > 0) {
                final PenPoint tail = this.currentStroke.get(this.currentStroke.size() - 1);
                if(tail.action != PenAction.PEN_UP) {
                    Log.i("TEST","add pen_up-------------");
                    PenPoint up = copyPoint(tail); // fake up point
                    up.action = PenAction.PEN_UP;
                    Log.i("TEST","增加一个PenUP，并且flush111---Counter = " + up.counter + "----force = " + up.force);
                    this.currentStroke.add(up);
                    // The synthetic up also goes into the newest cached stroke, so the cache keeps
                    // mirroring the window.
                    this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(up);

                    List<PenPoint> result_up = flushStroke(this.currentStroke);
                    this.currentStroke.clear();

                    if(this.cachedStrokes.size() >= MAX_CACHE_SIZE) {
                        this.cachedStrokes.remove(0);
                    }
                    List<PenPoint> result_down = new ArrayList<>();
                    this.cachedStrokes.add(result_down);
                    this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(_pp);
                    Log.i("TEST","增加一个PenUP，并且flush222------Counter = " + _pp.counter + "---force = " + _pp.force);
                    this.currentStroke.add(_pp);

                    // Returns only the closed stroke; the new down now sits alone in the window
                    // and the cache, and the spacing is not recomputed on this path.
                    return result_up;
                }
            }

            // 密集点阵 >= 3
            if(this.cachedStrokes.size() >= MIN_CACHE_SIZE) {
                Log.i("TEST","密集点阵-------------");
                // Spacing is measured before the oldest stroke is dropped. Example: a mean of 8
                // raises the limit to 80, while a mean of 3 is floored to 5, giving 50.
                this.avgDistance = Math.max(5.0D, averageDistance(this.cachedStrokes));
                this.maxLimitDist = this.avgDistance * DISTANCE_LIMIT;
                this.cachedStrokes.remove(0);
            }

            List<PenPoint> newStroke = new ArrayList<>();
            this.cachedStrokes.add(newStroke);
            this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(_pp);
            
        } else {
            // A stroke that starts without a pen-down still gets a cache entry, so later lookups
            // of the newest stroke find one.
            if(this.cachedStrokes.isEmpty()) {
                Log.i("TEST","cache_strokes.isEmpty()-------------");
                final List<PenPoint> stroke = new ArrayList<>();
                this.cachedStrokes.add(stroke);
                this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(_pp);
            } else {
                Log.i("TEST","cache_strokes.!!!isEmpty()-------------");
                this.cachedStrokes.get(this.cachedStrokes.size() - 1).add(_pp);
            }
        }
Log.i("TEST","normal add point---Counter = " + _pp.counter + "----force = " + _pp.force);
        this.currentStroke.add(_pp);

        // 只有一个点返回时
        if(this.currentStroke.size() == 1) {
            // A lone pen-up is removed from both the window and the cache, and an empty list is
            // returned.
            final PenPoint up = this.currentStroke.get(0);
            if(up.action == UP_TYPE) {
                Log.i("TEST","detect_fly_point [rm 1], (head_point.Conuter = " +  up.counter + "----" + up.absX + "," + up.absY +")");
                this.currentStroke.clear();
                if(!this.cachedStrokes.isEmpty())
                    this.cachedStrokes.get(this.cachedStrokes.size() - 1).remove(this.cachedStrokes.get(this.cachedStrokes.size() - 1).size() - 1);
                return flushStroke(result);
            }
        }

        // 两个点，探测是否为飞点
        if(this.currentStroke.size() == 2) {
            final PenPoint up = this.currentStroke.get(0);
            final PenPoint p2 = this.currentStroke.get(1);
            // A down followed directly by an up farther apart than the limit is dropped together
            // with its cached stroke.
            if(up.action == DOWN_TYPE && p2.action == UP_TYPE && distance(up, p2) > this.maxLimitDist) {
                Log.i("TEST","detect_fly_point [rm 2], (head_point.Conuter = " +  up.counter + "----" + up.absX + "," + up.absY +")," +"(" + p2.absX + "," + p2.absY + ")");
                this.currentStroke.clear();
                this.cachedStrokes.remove(this.cachedStrokes.size() - 1);
                return flushStroke(result);
            }
        }

        // current_stroke == 3
        if(this.currentStroke.size() == 3) {
            final PenPoint p1 = this.currentStroke.get(0);
            final PenPoint p2 = this.currentStroke.get(1);
            final PenPoint p3 = this.currentStroke.get(2);

            final int flyIndex = detectFlyPoint(p1, p2, p3);
            // A three-point stroke of down, move and up that contains any fly point is discarded
            // whole.
            if(p1.action == DOWN_TYPE && p2.action == MOVE_TYPE && p3.action == UP_TYPE && flyIndex != -1) {
                this.currentStroke.clear();
                this.cachedStrokes.remove(this.cachedStrokes.size() - 1);
                Log.i("TEST","detect_fly_point [rm 3], (head_point.Conuter = " + p1.counter + "----"+ p1.absX + "," + p1.absY +")," +"(" + p2.absX + "," + p2.absY + ")"  + "," +"(" + p3.absX + "," + p3.absY + ")");
                return flushStroke(result);
            }
            //current_strokes 有飞点
            if (flyIndex != -1){
                 // Removing a down or an up passes that role to the neighbour; an up removed at
                 // the tail leaves the neck as the up, with zero force.
                 if(this.currentStroke.get(flyIndex).action == DOWN_TYPE && flyIndex < 3){
                     Log.i("TEST","如果删除的是Down点，则置下一个点作为Down点---" +this.currentStroke.get(flyIndex + 1));
                     this.currentStroke.get(flyIndex + 1).action = DOWN_TYPE;
                 }else if (this.currentStroke.get(flyIndex).action == UP_TYPE && flyIndex > 1){
                     Log.i("TEST","如果删除的是Up点，则置上一个点作为Up点---" +this.currentStroke.get(flyIndex - 1));
                     this.currentStroke.get(flyIndex - 1).action = UP_TYPE;
                     this.currentStroke.get(flyIndex - 1).force = 0;
                 }
                  // The window's three points are the last three of the newest cached stroke, so
                  // size minus (3 - flyIndex) finds the same point. Example: a cached stroke of 7
                  // with flyIndex 1 removes index 5.
                  this.cachedStrokes.get(this.cachedStrokes.size() - 1).remove(this.cachedStrokes.get(this.cachedStrokes.size()-1).size() - (3-flyIndex));
                  //清除目标点
                  this.currentStroke.remove(flyIndex);
            }

            if(flyIndex == -1) {
                // With no fly point and no pen-up, the oldest point is released and the window
                // slides back to two points.
                if(_pp.action != UP_TYPE) {
                    if(this.currentStroke.size() > 0) {
                        result.add(this.currentStroke.get(0));
                    }
                    Log.i("TEST","无异常点且非强制刷新，则缓存最前点作为输出---"+result +"---result.size = " + result.size());
                    this.currentStroke.remove(0);
                    return flushStroke(result);
                }
            }
        }

        // A pen-up flushes everything left, including the two survivors after a fly point was
        // removed.
        if(_pp.action == UP_TYPE) {
            result.addAll(this.currentStroke);
            Log.i("TEST","强制刷新缓存---"+result +"---result.size = " + result.size());
            this.currentStroke.clear();
        }



        // Otherwise the result is empty, for example after a fly point is removed in mid-stroke,
        // and the remaining points wait for the next input.
        return flushStroke(result);
    }

    private static double normalizeAngle(double angle) {
        return (angle < 0) ? angle + (Math.PI * 2.0) : angle;
    }
}
