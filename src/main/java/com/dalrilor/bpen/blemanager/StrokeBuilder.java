/*
 * Turns a stream of pen points into smoothed strokes and hands them out in batches through
 * BleManager.BatchCallback. addPoint holds each point back by one step in inputQueue, so that the
 * next point can still mark it as a stroke end. Held points go through the strokePoints buffer
 * into the committed points list. addStrokeTail, addStrokePoint or flushStroke handles a point
 * depending on whether zero, one or more points are committed, and appendStrokeTail flushes the
 * buffer when a new stroke begins. filterPoints cuts each batch from emitIndex onward. All of this
 * is unsynchronized instance state, so calls depend on the order of earlier ones.
 */
package com.dalrilor.bpen.blemanager;

import com.dalrilor.bpen.common.DebugLog;
import com.dalrilor.bpen.common.GeometryUtil;
import com.dalrilor.bpen.model.PointData;
import com.dalrilor.bpen.service.BluetoothLEService;

import java.util.ArrayList;
import java.util.List;

/**
 * Stroke builder with smooth point buffering state.
 */
public class StrokeBuilder {

    /**
     * Committed points of the current stroke. Batches are cut from this list starting at
     * emitIndex, and it is cleared whenever a finished stroke is emitted.
     */
    List points = new ArrayList();

    /**
     * Snapshots of the committed-list and buffer sizes. Each stroke-building method refreshes them
     * on entry and reads them only within that call; a nested call overwrites them.
     */
    int pendingCount = 0;
    int bufferSize = 0;
    final int maxBacktrack = 10;
    final int nearDistance = 4;
    final int jumpDistanceSq = 2500;
    /**
     * Index in points of the first point the next batch covers, since filterPoints runs from it to
     * the last index inclusive. addPoints leaves it on the last emitted index, so that point opens
     * the next batch again. It returns to 0 whenever the committed list is cleared.
     */
    int emitIndex = 0;

    /**
     * One-point delay queue. addPoint keeps at most one raw point here and processes it only after
     * the following point has arrived, so the follower can still flag it as a stroke end.
     */
    List inputQueue = new ArrayList();
    /**
     * Buffer of points not yet committed. Its tail is the pt3 of the handlers, and its earlier
     * entries are usually repositioned before they move into points.
     */
    List strokePoints = new ArrayList();

    /**
     * Feeds each point through addPoint, which may already emit finished strokes, then emits the
     * still-open stroke from emitIndex to its last point. Nothing is emitted unless at least two
     * committed points lie at or after emitIndex. E.g. 5 committed points with emitIndex 0 send
     * indices 0..4 and set emitIndex to 4, so a later call holding 9 points sends 4..8. An empty
     * list only runs this trailing check.
     */
    public void addPoints(List points, int localStatus, BleManager.BatchCallback batchCallback) {
        for (int i = 0; i < points.size(); i++) {
            PointData pointData = (PointData) points.get(i);
            addPoint(pointData, localStatus, batchCallback);
        }
        if (this.points.size() > 0) {
            int last_count = this.points.size();
            if (emitIndex < last_count - 1) {
                batchCallback.onBatch(filterPoints(this.points, emitIndex, this.points.size() - 1), localStatus);
                emitIndex = last_count - 1;
            }
        }
    }

    /**
     * Handles a new point when exactly one point is committed. With one buffered point it commits
     * that point or averages it. With more, it realigns the run before pt3 between the committed
     * point behind it and the new point ahead of it, then commits the run and pt3. The new point
     * is then committed as the stroke end or buffered. The buffer must not be empty, since its
     * tail is read first.
     */
    public void addStrokePoint(List stoke, List tempStoke, PointData pointData) {
        pendingCount = stoke.size();
        bufferSize = tempStoke.size();
        PointData pt3 = (PointData) tempStoke.get(tempStoke.size() - 1);
        new PointData();
        // A single buffered point is settled directly against the new point: a real pt3 is
        // committed, a virtual pt3 followed by a real point is moved before being committed, and
        // two virtual points in a row both stay buffered.
        if (bufferSize == 1) {
            //笔迹内有一个不确定点
            if (!pt3.isIsvirtual()) {//一个真实点后跟一个不确定点
                DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add11 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                stoke.add(pt3);
                tempStoke.remove(tempStoke.size() - 1);
                DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd22 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                tempStoke.add(pointData);
            } else {
                if (!pointData.isIsvirtual()) {//两个不确定点后跟一个真实点
                    PointData last = (PointData) stoke.get(stoke.size() - 1);

                    // pt3 moves to the midpoint between the last committed point and the new one,
                    // e.g. (10, 10) and (14, 12) put it at (12, 11).
                    pt3.setX((last.get_x() + pointData.get_x()) / 2);
                    pt3.setY((last.get_y() + pointData.get_y()) / 2);

                    DebugLog.verbose("DrawStroke", "DrawStroke AddStoke11 stoke.add33 " + last.get_x() + "  " + last.get_y() + "  " + pointData.get_x() + "  " + pointData.get_y() + "  ");

                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add44 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());

                    stoke.add(pt3);
                    tempStoke.remove(tempStoke.size() - 1);
                    DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd55 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    tempStoke.add(pointData);
                } else {//连续两个不确定点
                    DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd66 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    tempStoke.add(pointData);
                }
            }

            // A real stroke end is committed at once. In every branch above where it can be real,
            // it was just appended as the buffer tail, so removing the tail takes it back out of
            // the buffer.
            if (pointData.isStroke_end() && !pointData.isIsvirtual()) {
                DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add77 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                stoke.add(pointData);
                tempStoke.remove(tempStoke.size() - 1);
            }
        } else if (bufferSize > 1) {
            // count covers the buffered points before pt3; pt3 and the new point are handled on
            // their own below.
            int count = bufferSize - 1;

            // Here stoke holds exactly one point, so this is the only committed point.
            PointData last = (PointData) stoke.get(stoke.size() - 1);
            if (!pt3.isIsvirtual() && !pointData.isIsvirtual()) {
                //没有不确定点
                if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 2) {
                    PointData pt1 = (PointData) tempStoke.get(0);
                    PointData pt2 = (PointData) tempStoke.get(1);
                    // pt0 lies half a segment before the buffer head: t = -0.5 gives head - 0.5 *
                    // (second - head), e.g. head (4, 0) and second (6, 0) give (3, 0).
                    float[] pt0 = interpolate(pt1, pt2, -0.5f);

                    PointData last2 = (PointData) tempStoke.get(tempStoke.size() - 2);
                    PointData last1 = (PointData) tempStoke.get(tempStoke.size() - 1);
                    float[] pt00 = interpolate(last2, last1, 1.5f);
                    float add_x = pt0[0] - last.get_x();
                    float add_y = pt0[1] - last.get_y();
                    float tmp_add_x = pt00[0] - pointData.get_x();
                    float tmp_add_y = pt00[1] - pointData.get_y();

                    // pt00 lies half a step past the buffer tail. Both ends must ask for the same
                    // offset within 0.2 per axis: from the last committed point at the front and
                    // from the new point at the back; the buffer is then moved by the mean of the
                    // two offsets and committed.
                    if (Math.abs(add_x - tmp_add_x) < 0.2 && Math.abs(add_y - tmp_add_y) < 0.2) {
                        float eli_x = (add_x + tmp_add_x) / 2;
                        float eli_y = (add_y + tmp_add_y) / 2;
                        for (int i = 0; i < count; i++) {
                            PointData tmp = (PointData) tempStoke.get(i);
                            tmp.setX(tmp.get_x() - eli_x);
                            tmp.setY(tmp.get_y() - eli_y);

                            DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add88 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                            stoke.add(tmp);
                        }
                        tempStoke.clear();
                    }
                }

                // Reached when the two offsets disagreed. The run before pt3 is laid on the line
                // through pt3 and the new point, behind pt3, at t = -(count - i) / 2. With count 2
                // the entries land at t = -1 and -0.5, one and then half a segment back from pt3.
                if (tempStoke.size() > 0) {
                    for (int i = 0; i < count; i++) {
                        float[] mid = interpolate(pt3, pointData, -(count - i) / 2.0f);
                        PointData tmp = (PointData) tempStoke.get(i);
                        tmp.setX(mid[0]);
                        tmp.setY(mid[1]);
                        stoke.add(tmp);
                    }
                }

                DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add99 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                stoke.add(pt3);//添加点到笔迹
                tempStoke.clear();

                // A real stroke end is committed, but no batch is emitted here. Any other point
                // becomes the only entry of the freshly cleared buffer.
                if (pointData.isStroke_end()) {
                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add100 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    stoke.add(pointData);
                } else {
                    DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd111 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    tempStoke.add(pointData);
                }
            } else if (!pt3.isIsvirtual() && pointData.isIsvirtual()) {
                //缓冲区点位线段末尾有1个不确定点
                if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                    float[] pt0 = interpolate((PointData) tempStoke.get(0), (PointData) tempStoke.get(1), -0.5f);
                    float[] pt00 = interpolate((PointData) tempStoke.get(tempStoke.size() - 2), (PointData) tempStoke.get(tempStoke.size() - 1), 1.5f);
                    float add_x = pt0[0] - last.get_x();
                    float add_y = pt0[1] - last.get_y();
                    float tmp_add_x = pt00[0] - pointData.get_x();
                    float tmp_add_y = pt00[1] - pointData.get_y();
                    if (Math.abs(add_x - tmp_add_x) < 0.2f && Math.abs(add_y - tmp_add_y) < 0.2f) {
                        float eli_x = (add_x + tmp_add_x) / 2;
                        float eli_y = (add_y + tmp_add_y) / 2;
                        for (int i = 0; i < count; i++) {
                            PointData tmp = (PointData) tempStoke.get(i);
                            tmp.setX(tmp.get_x() - eli_x);
                            tmp.setY(tmp.get_y() - eli_y);
                            DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add122 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                            stoke.add(tmp);
                        }

                        tempStoke.clear();
                    }
                }

                // Fallback spreads the run from the last committed point toward pt3 at t = i /
                // bufferSize. With four buffered points, the three before pt3 land at 0, 1/4 and
                // 1/2 of the way, the first exactly on the committed point.
                if (tempStoke.size() > 0) {
                    for (int i = 0; i < count; i++) {
                        float[] mid = interpolate(last, pt3, (float) i / bufferSize);
                        PointData tmp = (PointData) tempStoke.get(i);
                        tmp.setX(mid[0]);
                        tmp.setY(mid[1]);

                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add133 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                        stoke.add(tmp);
                    }
                }

                DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add144 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                stoke.add(pt3);
                tempStoke.clear();

                // A virtual stroke end is not committed. Its line width and the end flag move onto
                // the last committed point, which is pt3; reassigning the local pointData leaves
                // the caller's object unchanged.
                if (pointData.isStroke_end()) {
                    float strokeWidth = pointData.getlinewidth();
                    pointData = (PointData) stoke.get(stoke.size() - 1);
                    pointData.setLinewidth(strokeWidth);

                    pointData.setStroke_end(true);

                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add155 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                } else {
                    DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd 166 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    tempStoke.add(pointData);
                }
            } else if (pointData.isStroke_end()) {
                //最后一个点，真实
                if (!pointData.isIsvirtual()) {
                    // The run before pt3 is translated by pt3 - mid, where mid lies half a segment
                    // past pt3 along the last buffered segment. This moves the run back by half
                    // that segment, e.g. last segment (5, 5) to (6, 5) shifts every entry by
                    // (-0.5, 0). Because eliminate is 0, countCorners may adjust the tail as well.
                    if (countCorners(tempStoke, 0) <= 2 && bufferSize > 3) {
                        PointData last2 = (PointData) tempStoke.get(tempStoke.size() - 2);
                        PointData last1 = (PointData) tempStoke.get(tempStoke.size() - 1);
                        float[] mid = interpolate(last2, last1, 1.5f);
                        for (int i = 0; i < count; i++) {
                            PointData tmp = (PointData) tempStoke.get(i);
                            tmp.setX(tmp.get_x() - mid[0] + pt3.get_x());
                            tmp.setY(tmp.get_y() - mid[1] + pt3.get_y());

                            DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add177 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                            stoke.add(tmp);
                        }
                        tempStoke.clear();
                    }

                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add188 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                    stoke.add(pointData);
                } else {
                    if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                        float[] pt0 = interpolate((PointData) tempStoke.get(0), (PointData) tempStoke.get(1), -0.5f);

                        float add_x = pt0[0] - last.get_x();
                        float add_y = pt0[1] - last.get_y();
                        // With a virtual end, the run is committed unchanged only if the half-step
                        // point before its head lies within 1.2 of the last committed point on
                        // both axes.
                        if (Math.abs(add_x) < 1.2 && Math.abs(add_y) < 1.2) {
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add199 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }
                    }

                    // Otherwise the run collapses onto the last committed point, entry i offset by
                    // i * 0.02 on both axes, e.g. the third entry sits 0.04 larger in x and y.
                    if (tempStoke.size() > 0) {
                        for (int i = 0; i < count; i++) {
                            PointData tmp = (PointData) tempStoke.get(i);
                            tmp.setX(last.get_x() + (float) (i * 0.02f));
                            tmp.setY(last.get_y() + (float) (i * 0.02f));
                            DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add200 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                            stoke.add(tmp);
                        }
                    }

                    // pt3 is committed, and the virtual end point is left as the only entry of the
                    // new buffer.
                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke11 stoke.add211 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                    stoke.add(pt3);
                    tempStoke.clear();
                    tempStoke.add(pointData);
                }
            } else {
                DebugLog.info("DrawStroke", "DrawStroke AddStoke11 tempadd 222 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                tempStoke.add(pointData);
            }
        }
    }

    // Filters points begin..end: drops outliers near stroke ends and inserts virtual break points
    public List filterPoints(List filterPoints, int begin, int end) {
        // Builds a new list; the input list keeps its members, but flags on the points it outputs
        // are changed. Indices run from begin to end inclusive, clipped to the list size, so a
        // begin past the end gives an empty result. strokeStart and lastPointX/Y carry over from
        // the previous call.
        int i = 0;
        List normal_path = new ArrayList();

        // Squared per-axis jump limit: a move of more than 50 units in x or in y from the last
        // output point counts as a break, e.g. (100, 100) to (160, 110) gives 60 * 60 = 3600 >
        // 2500.
        float dis_eliminate = 2500.0f;
        for (i = 0; i + begin < filterPoints.size() && i + begin < end + 1; i++) {
            PointData current = (PointData) filterPoints.get(begin + i);
            // A point with a negative coordinate is dropped and changes no state.
            if (current.get_x() < 0 || current.get_y() < 0) {
                continue;
            }
            // Only a stroke end gets the look-back checks. They read neighbours from the input
            // list by absolute index, so points before begin take part too, while only points
            // output in this call can be removed.
            if (current.isStroke_end()) {
                DebugLog.debug("DrawStroke", "DrawStroke printPoint " + filterPoints.size() + "  " + begin + "  " + (begin + i) + "  " + normal_path.size());
                // Level n tests n triples of preceding points and needs n + 1 earlier points in
                // the list. Any other level, or too few points, goes straight to the output step
                // below.
                int level = BluetoothLEService.filterLevel;
                if (level == 4 && begin + i - 5 >= 0) {
                    PointData pt0 = current;
                    PointData pt1 = (PointData) filterPoints.get(begin + i - 1);
                    PointData pt2 = (PointData) filterPoints.get(begin + i - 2);
                    PointData pt3 = (PointData) filterPoints.get(begin + i - 3);
                    PointData pt4 = (PointData) filterPoints.get(begin + i - 4);
                    PointData pt5 = (PointData) filterPoints.get(begin + i - 5);

                    // Triples are tested from the farthest back. The first abnormal one drops the
                    // end point and as many trailing outputs as the index of the triple's nearest
                    // point, then adds one placeholder, e.g. at level 4 a bad turn at pt3, pt4,
                    // pt5 with 5 outputs leaves 2 outputs plus the placeholder. Each removal needs
                    // that many outputs to exist, and the nearest triple removes none.
                    if (GeometryUtil.isAbnormalTurn(pt3.get_x(), pt3.get_y(), pt4.get_x(), pt4.get_y(), pt5.get_x(), pt5.get_y()) && normal_path.size() >= 3) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  4 ");
                        normal_path.remove(normal_path.size() - 1);
                        normal_path.remove(normal_path.size() - 1);
                        normal_path.remove(normal_path.size() - 1);

                        // The placeholder is a new PointData built from the end point's paper
                        // type, page id and time stamp, with zeros and fixed flags, plus its
                        // decode rate; this method emits one wherever it breaks a stroke.
                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt2.get_x(), pt2.get_y(), pt3.get_x(), pt3.get_y(), pt4.get_x(), pt4.get_y()) && normal_path.size() >= 2) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  3 ");
                        normal_path.remove(normal_path.size() - 1);
                        normal_path.remove(normal_path.size() - 1);

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y(), pt3.get_x(), pt3.get_y()) && normal_path.size() >= 1) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  2 ");
                        normal_path.remove(normal_path.size() - 1);

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt0.get_x(), pt0.get_y(), pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y())) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  1");

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    // An end point with a line width under 0.005 is dropped without a placeholder.
                    if (current.getlinewidth() < 0.005) {
                        continue;
                    }
                } else if (level == 3 && begin + i - 4 >= 0) {
                    PointData pt0 = current;
                    PointData pt1 = (PointData) filterPoints.get(begin + i - 1);
                    PointData pt2 = (PointData) filterPoints.get(begin + i - 2);
                    PointData pt3 = (PointData) filterPoints.get(begin + i - 3);
                    PointData pt4 = (PointData) filterPoints.get(begin + i - 4);

                    if (GeometryUtil.isAbnormalTurn(pt2.get_x(), pt2.get_y(), pt3.get_x(), pt3.get_y(), pt4.get_x(), pt4.get_y()) && normal_path.size() >= 2) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  3 ");
                        normal_path.remove(normal_path.size() - 1);
                        normal_path.remove(normal_path.size() - 1);

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y(), pt3.get_x(), pt3.get_y()) && normal_path.size() >= 1) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  2 ");
                        normal_path.remove(normal_path.size() - 1);

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt0.get_x(), pt0.get_y(), pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y())) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  1 ");

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (current.getlinewidth() < 0.005) {
                        continue;
                    }
                } else if (level == 2 && begin + i - 3 >= 0) {
                    PointData pt0 = current;
                    PointData pt1 = (PointData) filterPoints.get(begin + i - 1);
                    PointData pt2 = (PointData) filterPoints.get(begin + i - 2);
                    PointData pt3 = (PointData) filterPoints.get(begin + i - 3);

                    if (GeometryUtil.isAbnormalTurn(pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y(), pt3.get_x(), pt3.get_y()) && normal_path.size() >= 1) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  2 ");
                        normal_path.remove(normal_path.size() - 1);

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (GeometryUtil.isAbnormalTurn(pt0.get_x(), pt0.get_y(), pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y())) {
                        DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  1 ");

                        PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                        tmp.setDecoderate(current.getDecoderate());
                        normal_path.add(tmp);
                        continue;
                    }
                    if (current.getlinewidth() < 0.005) {
                        continue;
                    }
                } else if (level == 1) {
                    if (begin + i - 2 >= 0) {
                        PointData pt0 = current;
                        PointData pt1 = (PointData) filterPoints.get(begin + i - 1);
                        PointData pt2 = (PointData) filterPoints.get(begin + i - 2);
                        if (GeometryUtil.isAbnormalTurn(pt0.get_x(), pt0.get_y(), pt1.get_x(), pt1.get_y(), pt2.get_x(), pt2.get_y())) {
                            DebugLog.debug("DrawStroke", "DrawStroke printPoint  丢  1 ");

                            PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                            tmp.setDecoderate(current.getDecoderate());
                            normal_path.add(tmp);
                            continue;
                        }
                        if (current.getlinewidth() < 0.005) {
                            continue;
                        }
                    }
                }

                // Signals that the next point opens a new stroke. The flag stays set until a
                // non-end point is output, including across calls.
                strokeStart = true;
                // The end point is always followed by a placeholder. If it jumped more than 50 in
                // x or y from the previous output, a placeholder also goes before it and it is
                // flagged as a stroke start, so it stands alone. Otherwise its end flag is cleared
                // on the shared object and the trailing placeholder alone closes the stroke.
                if (lastPointX > 0 && lastPointY > 0
                        && ((current.get_x() - lastPointX) * (current.get_x() - lastPointX) > dis_eliminate
                        || (current.get_y() - lastPointY) * (current.get_y() - lastPointY) > dis_eliminate)) {
                    PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                    tmp.setDecoderate(current.getDecoderate());
                    normal_path.add(tmp);
                    current.setStroke_start(true);
                    normal_path.add(current);

                    PointData tmp2 = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                    tmp2.setDecoderate(current.getDecoderate());
                    normal_path.add(tmp2);
                } else {
                    current.setStroke_end(false);
                    normal_path.add(current);
                    PointData tmp = new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false);
                    tmp.setDecoderate(current.getDecoderate());
                    normal_path.add(tmp);
                }
                // -1 disables the jump test for the next point, since that test needs both
                // coordinates above 0.
                lastPointX = -1;
                lastPointY = -1;
            } else {
                // A point that neither follows an end point nor carries a start flag is split from
                // the path only by a jump over 50 in x or y, which inserts a placeholder and flags
                // it as a start. Every other point is flagged as a start, so the first point after
                // an end always opens a stroke.
                if (!strokeStart && !current.isStroke_start()) {
                    if (lastPointX > 0 && lastPointY > 0
                            && ((current.get_x() - lastPointX) * (current.get_x() - lastPointX) > dis_eliminate
                            || (current.get_y() - lastPointY) * (current.get_y() - lastPointY) > dis_eliminate)) {
                        //有一些点连不上，强行添加一个不确定点，
                        normal_path.add(new PointData(current.getPaper_type(), current.getPage_id(), 0, 0, 0, false, current.getTime_stamp(), true, false));
                        current.setStroke_start(true);
                    }
                } else {
                    current.setStroke_start(true);
                }
                strokeStart = false;

                normal_path.add(current);
                // This output becomes the reference for the next jump test; a coordinate of 0
                // disables that test as well.
                lastPointX = current.get_x();
                lastPointY = current.get_y();
            }
        }
        return normal_path;
    }

    /**
     * Flushes the buffer of a stroke being closed because a new stroke began; addPoint calls it
     * only with a non-empty buffer. The buffer tail is flagged as the stroke end, then the run is
     * committed according to how many points are already committed. Nothing is emitted here.
     */
    public void appendStrokeTail(List stoke, List tempStoke) {
        pendingCount = stoke.size();
        bufferSize = tempStoke.size();
        ((PointData) tempStoke.get(tempStoke.size() - 1)).setStroke_end(true);
        PointData pt3 = (PointData) tempStoke.get(tempStoke.size() - 1);
        int count = bufferSize;
        new PointData();
        // A buffer of more than 9386 entries is left as it is, apart from the end flag just set.
        if (bufferSize > 9386) {
            return;
        } else if (pendingCount == 0) {
            tempStoke.clear();
            tempStoke = new ArrayList();
        } else if (pendingCount == 1) {
            PointData last = (PointData) stoke.get(stoke.size() - 1);

            // With one committed point, the run before pt3 is committed unchanged if the half-step
            // point before its head lies within 0.2 of that point on both axes.
            if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                float[] pt0 = interpolate((PointData) tempStoke.get(0), (PointData) tempStoke.get(1), -0.5f);

                float add_x = pt0[0] - last.get_x();
                float add_y = pt0[1] - last.get_y();
                if (Math.abs(add_x) < 0.2 && Math.abs(add_y) < 0.2) {
                    for (int i = 0; i < count - 1; i++) {
                        PointData tmp = (PointData) tempStoke.get(i);
                        DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                        stoke.add(tmp);
                    }
                    tempStoke.clear();
                }
            }

            if (tempStoke.size() > 0) {
                // Otherwise the points before pt3 are stacked in 0.02 steps, taking x from the
                // committed point and y from pt3; pt3 is added after them.
                for (int i = 0; i < count - 1; i++) {
                    PointData tmp = (PointData) tempStoke.get(i);
                    tmp.setX(last.get_x() + (float) (i * 0.02f));
                    tmp.setY(pt3.get_y() + (float) (i * 0.02f));
                    DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add00 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                    stoke.add(tmp);
                }
            }

            DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add11 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
            stoke.add(pt3);
            tempStoke.clear();
        } else {
            // last1 is the second-to-last committed point and last2 the last one.
            PointData last1 = (PointData) stoke.get(stoke.size() - 2);
            PointData last2 = (PointData) stoke.get(stoke.size() - 1);
            if (countCorners(tempStoke, 0) <= 2 && bufferSize > 3) {
                DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt1  " + last1.get_x() + "  " + last1.get_y() + "  " + last1.getlinewidth() + "  " + last1.isStroke_start() + "  " + last1.isIsvirtual());
                DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt2  " + last2.get_x() + "  " + last2.get_y() + "  " + last2.getlinewidth() + "  " + last2.isStroke_start() + "  " + last2.isIsvirtual());

                // mid lies half a segment past the committed tail, e.g. committed (0, 0) then (2,
                // 0) give (3, 0). The run, pt3 included, is then translated relative to its head
                // pt0 toward mid and committed whole.
                float[] mid = interpolate(last1, last2, 1.5f);

                DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add22## " + mid[0] + "  " + mid[1]);

                PointData pt0 = (PointData) tempStoke.get(0);
                DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add22##pt3  " + pt0.get_x() + "  " + pt0.get_y() + "  " + pt0.getlinewidth() + "  " + pt0.isStroke_start() + "  " + pt0.isIsvirtual());

                for (int i = 0; i < count; i++) {
                    PointData tmp = (PointData) tempStoke.get(i);
                    tmp.setX(tmp.get_x() + mid[0] - pt0.get_x());
                    tmp.setY(tmp.get_y() + mid[1] - pt0.get_y());

                    DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add22 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                    stoke.add(tmp);
                }
                tempStoke.clear();
            }

            // If the buffer still holds only a real pt3, it is committed as it is.
            if (!pt3.isIsvirtual() && tempStoke.size() == 1) {
                DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add33 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isStroke_end() + "  " + pt3.isIsvirtual());
                stoke.add(pt3);
            } else if (tempStoke.size() > 0) {
                for (int i = 0; i < count; i++) {
                    PointData tmp = (PointData) tempStoke.get(i);

                    float[] mid = interpolate(last1, last2, i / 8.0f + 1.0f);

                    if (mid[0] < 0 || mid[1] < 0) continue;

                    tmp.setX(mid[0]);
                    tmp.setY(mid[1]);

                    DebugLog.debug("DrawStroke", "DrawStroke AddStokeX stoke.add44 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                    stoke.add(tmp);
                }
            }
            tempStoke.clear();
        }
    }

    /**
     * filterPoints state kept between calls: whether the next point opens a stroke, and the last
     * output coordinates for the jump test, with -1 meaning none.
     */
    boolean strokeStart = false;
    float lastPointX = -1;
    float lastPointY = -1;

    /**
     * Handles a new point while nothing is committed yet, so a stroke's first points settle here.
     * A single real buffered point is committed as the stroke start; a virtual one passes its
     * start flag on to the new point instead. With more buffered points, the run is realigned and
     * committed, followed by pt3, and the new point is committed as a real end or buffered.
     * addPoint calls it only with a non-empty buffer.
     */
    public void addStrokeTail(List stoke, List tempStoke, PointData pointData) {
        pendingCount = stoke.size();
        bufferSize = tempStoke.size();
        PointData pt3 = (PointData) tempStoke.get(tempStoke.size() - 1);
        new PointData();
        if (bufferSize == 1) {
            //笔迹内有一个不确定点
            if (!pt3.isIsvirtual()) {//一个真实点后跟一个不确定点
                pt3.setStroke_start(true);

                stoke.add(pt3);

                tempStoke.remove(tempStoke.size() - 1);

                tempStoke.add(pointData);
            } else {
                if (pt3.isStroke_start()) pointData.setStroke_start(true);

                tempStoke.add(pointData);
            }

            // As in addStrokePoint, the new point was just appended, so a real end moves from the
            // buffer tail into the committed list.
            if (pointData.isStroke_end() && !pointData.isIsvirtual()) {

                stoke.add(pointData);
                tempStoke.remove(tempStoke.size() - 1);
            }
        } else if (bufferSize > 1) {
            int count = bufferSize - 1;

            if (!pt3.isIsvirtual() && !pointData.isIsvirtual()) {
                //没有不确定点
                if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                    // The run before pt3 is moved back by half of the last buffered segment and
                    // committed whole.
                    float[] mid = interpolate((PointData) tempStoke.get(tempStoke.size() - 2), (PointData) tempStoke.get(tempStoke.size() - 1), 1.5f);
                    for (int i = 0; i < count; i++) {
                        PointData tmp = (PointData) tempStoke.get(i);
                        tmp.setX(tmp.get_x() - mid[0] + pt3.get_x());
                        tmp.setY(tmp.get_y() - mid[1] + pt3.get_y());

                        stoke.add(tmp);
                    }
                    tempStoke.clear();
                }

                // Scans back from the buffer tail for the first entry that the new point exceeds
                // by more than 4 in x or in y; a tail index of 10 or more stops the scan at once.
                // An empty buffer leaves index at -1, so the loop below adds nothing.
                int index;//缓存区起点，位于末尾，往前遍历
                for (index = tempStoke.size() - 1; index > 0; index--) {
                    PointData tmp = (PointData) tempStoke.get(index);
                    if (pointData.get_x() - tmp.get_x() > 4.0f || pointData.get_y() - tmp.get_y() > 4.0f || index >= 10) {
                        break;
                    }
                }

                // Entries from index on are re-placed on the line through pt3 and the new point,
                // behind pt3, at t = -(count - i + 1) / 2 - 1. With count 3, i = 2 gives t = -2
                // and i = 3 gives -1.5. Earlier entries are committed unchanged.
                for (int i = 0; i < tempStoke.size() && i >= 0; i++) {
                    PointData tmp = (PointData) tempStoke.get(i);
                    if (i >= index) {
                        float[] mid = interpolate(pt3, pointData, -(count - i + 1) / 2.0f - 1.0f);
                        tmp.setX(mid[0]);
                        tmp.setY(mid[1]);
                        stoke.add(tmp);
                    } else {
                        stoke.add(tmp);
                    }
                }

                stoke.add(pt3);//添加点到笔迹
                tempStoke.clear();

                if (pointData.isStroke_end()) {
                    stoke.add(pointData);
                } else {
                    tempStoke.add(pointData);
                }
            } else if (!pt3.isIsvirtual() && pointData.isIsvirtual()) {
                //缓冲区点位线段末尾有1个不确定点
                if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 4) {
                    float[] mid = interpolate((PointData) tempStoke.get(tempStoke.size() - 2), (PointData) tempStoke.get(tempStoke.size() - 1), 1.5f);
                    for (int i = 0; i < count; i++) {
                        PointData tmp = (PointData) tempStoke.get(i);
                        tmp.setX(tmp.get_x() - mid[0] + pt3.get_x());
                        tmp.setY(tmp.get_y() - mid[1] + pt3.get_y());
                        stoke.add(tmp);
                    }
                }
                stoke.add(pt3);
                tempStoke.clear();
                // A virtual end is not committed; only the end flag goes onto pt3, the last
                // committed point.
                if (pointData.isStroke_end()) {
                    pointData.getlinewidth();
                    ((PointData) stoke.get(stoke.size() - 1)).setStroke_end(true);
                } else {
                    tempStoke.add(pointData);
                }

            } else {

                // With a virtual pt3, only a real end point leads to a commit. A virtual end point
                // is not kept, and any other point is buffered.
                if (pointData.isStroke_end()) {
                    if (!pointData.isIsvirtual()) {
                        if (countCorners(tempStoke, 1) <= 2 && bufferSize > 1) {
                            PointData last2 = (PointData) tempStoke.get(tempStoke.size() - 2);
                            PointData last1 = (PointData) tempStoke.get(tempStoke.size() - 1);
                            float[] mid = interpolate(last2, last1, 1.5f);
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() - mid[0] + pt3.get_x());
                                tmp.setY(tmp.get_y() - mid[1] + pt3.get_y());
                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }

                        // If the run stayed buffered, only its head is committed, placed 0.05 less
                        // in x and y than the end point, just before the end point itself.
                        if (tempStoke.size() > 0) {
                            PointData tmp = (PointData) tempStoke.get(0);
                            tmp.setX(pointData.get_x() - 0.05f);
                            tmp.setY(pointData.get_y() - 0.05f);
                            stoke.add(tmp);
                        }
                        stoke.add(pointData);
                    }
                } else {
                    tempStoke.add(pointData);
                }
            }
        }
    }

    /**
     * Processes the point held in inputQueue once its successor arrives. A successor that is a
     * stroke end at (0, 0) marks the held point as the end and is then discarded. A successor that
     * starts a stroke marks the held point as the end and is queued. The held point is then routed
     * by stroke state. While the queue is empty, only non-end points with non-zero x and y are
     * queued; others are dropped.
     */
    public void addPoint(PointData pointData, int localStatus, BleManager.BatchCallback batchCallback) {
        boolean stroke_end_pt = false;
        if (pointData.isStroke_end()) stroke_end_pt = true;
        PointData last = new PointData();
        if (inputQueue.size() > 0) {
            last = (PointData) inputQueue.remove(0);
            if (pointData.isStroke_end() && pointData.get_x() == 0 && pointData.get_y() == 0) {
                last.setStroke_end(true);
                last.setDecoderate(pointData.getDecoderate());
            } else {
                if (pointData.isStroke_start()) {
                    last.setStroke_end(true);
                }
                inputQueue.add(pointData);
            }

            pendingCount = points.size();
            bufferSize = strokePoints.size();
            // A held point that starts a stroke closes the previous one. Its buffer is flushed,
            // the committed points from emitIndex on are emitted, both lists are cleared, and the
            // held point becomes the only entry of the new buffer.
            if (last.isStroke_start()) {
                DebugLog.debug("DrawStroke", "DrawStroke 00  " + bufferSize + "  " + points.size());
                if (bufferSize > 0) {
                    appendStrokeTail(points, strokePoints);
                }
                DebugLog.debug("DrawStroke", "DrawStroketemp_count  " + points.size());
                if (points.size() > 0) {
                    int last_count = points.size();
                    if (last_count > emitIndex) {
                        batchCallback.onBatch(filterPoints(points, emitIndex, this.points.size() - 1), localStatus);
                    }
                }
                emitIndex = 0;
                strokePoints.clear();
                points.clear();
                strokePoints.add(last);
                return;
            } else if (bufferSize == 0 && pendingCount == 0) {
                strokePoints.add(last);
            } else if (pendingCount == 0) {
                addStrokeTail(points, strokePoints, last);
            } else if (pendingCount == 1) {
                this.addStrokePoint(points, strokePoints, last);
            } else {
                flushStroke(points, strokePoints, last, localStatus, batchCallback);
            }
        } else if (!pointData.isStroke_end() && pointData.get_x() != 0 && pointData.get_y() != 0) {
            inputQueue.add(pointData);
        }
    }

    /**
     * Returns (1 - t) * v0 + t * v1 for x and y. t from 0 to 1 stays on the segment, above 1
     * extrapolates past v1 and below 0 before v0, e.g. v0 (0, 0) and v1 (2, 2) give (3, 3) at t =
     * 1.5 and (-1, -1) at t = -0.5.
     */
    public float[] interpolate(PointData v0, PointData v1, float t) {
        float[] mid = new float[2];
        float t0 = 1 - t;
        mid[0] = t0 * v0.get_x() + t * v1.get_x();
        mid[1] = t0 * v0.get_y() + t * v1.get_y();
        return mid;
    }

    /**
     * Handles a new point once two or more points are committed, so the last two committed points
     * can be read. It settles the buffer against the new point as the other handlers do. When the
     * new point ends the stroke, it emits the committed points from emitIndex, resets emitIndex
     * and clears both lists. With an empty buffer the call changes nothing and the new point is
     * not kept.
     */
    public void flushStroke(List stoke, List tempStoke, PointData pointData, int localStatus, BleManager.BatchCallback batchCallback) {
        pendingCount = stoke.size();
        bufferSize = tempStoke.size();
        if (bufferSize > 0) {
            PointData pt3 = (PointData) tempStoke.get(tempStoke.size() - 1);
            new PointData();
            if (bufferSize == 1) {
                //笔迹内有一个不确定点
                if (!pt3.isIsvirtual()) {//一个真实点后跟一个不确定点
                    stoke.add(pt3);
                    // The real pt3 is committed and the new point takes its slot in the buffer.
                    tempStoke.set(tempStoke.size() - 1, pointData);
                } else {
                    if (!pointData.isIsvirtual()) {//两个不确定点后跟一个真实点
                        PointData last = (PointData) stoke.get(stoke.size() - 1);
                        pt3.setX((last.get_x() + pointData.get_x()) / 2);
                        pt3.setY((last.get_y() + pointData.get_y()) / 2);
                        stoke.add(pt3);
                        tempStoke.remove(tempStoke.size() - 1);

                        tempStoke.add(pointData);
                    } else {//连续两个不确定点
                        // Two virtual points in a row. pt3 is committed if the stroke keeps its
                        // last committed step steadily (lengths within 0.1 and a turn under 10
                        // degrees). It is also committed if that step is more than five times
                        // (next step + 0.05) while the next step is under 0.1. Otherwise pt3 stays
                        // and the new point joins it.
                        PointData point21 = (PointData) stoke.get(stoke.size() - 2);
                        PointData point22 = (PointData) stoke.get(stoke.size() - 1);
                        PointData point1 = (PointData) tempStoke.get(0);
                        double mod_radian = turnAngle(point21, point22, point1);
                        double dis1 = distance(point21, point22);
                        double dis2 = distance(point22, point1);
                        if (Math.abs(dis1 - dis2) < 0.1 && Math.abs(mod_radian) < 10) {
                            stoke.add(pt3);
                            tempStoke.remove(tempStoke.size() - 1);

                            tempStoke.add(pointData);
                        } else if (dis1 > (dis2 + 0.05) * 5 && dis2 < 0.1) {
                            interpolate(point21, point22, (float) (dis2 / dis1) + 1.0f);
                            stoke.add(pt3);
                            tempStoke.remove(tempStoke.size() - 1);

                            tempStoke.add(pointData);
                        } else {
                            tempStoke.add(pointData);
                        }
                    }
                }

                // The new point ends the stroke. A real end is committed, while a virtual one only
                // moves the end flag onto the last committed point. Either way the stroke is
                // emitted from emitIndex and everything is reset.
                if (pointData.isStroke_end()) {
                    //最后一个点，真实
                    if (!pointData.isIsvirtual()) {
                        stoke.add(pointData);

                        if (stoke.size() > 0) {
                            int last_count = stoke.size();
                            if (last_count > emitIndex) {
                                batchCallback.onBatch(filterPoints(stoke, emitIndex, stoke.size() - 1), localStatus);
                            }
                        }
                        emitIndex = 0;
                        tempStoke.clear();
                        stoke.clear();
                    } else {
                        //最后一个点，不确定
                        PointData pt4 = (PointData) stoke.get(stoke.size() - 1);
                        pt4.setStroke_end(true);

                        if (stoke.size() > 0) {
                            int last_count = stoke.size();
                            if (last_count > emitIndex) {
                                batchCallback.onBatch(filterPoints(stoke, emitIndex, stoke.size() - 1), localStatus);
                            }
                        }
                        emitIndex = 0;
                        tempStoke.clear();
                        stoke.clear();
                    }
                }
            } else if (bufferSize > 1) {
                int count = bufferSize - 1;

                PointData last = (PointData) stoke.get(stoke.size() - 1);
                if (!pt3.isIsvirtual() && !pointData.isIsvirtual()) {
                    //没有不确定点
                    if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 2) {
                        PointData pt1 = (PointData) tempStoke.get(0);
                        PointData pt2 = (PointData) tempStoke.get(1);
                        // pt0 lies half a segment past the second buffered point and mid half a
                        // segment before the head. So add is 1.5 times the first segment, and
                        // tmp_add is the offset from the second-to-last buffered point to mid.
                        // predict_point and prepredict_point apply these offsets at the opposite
                        // ends of the run; the turn angles and distances measure how well each
                        // fits there.
                        float[] pt0 = interpolate(pt1, pt2, 1.5f);
                        float[] mid = interpolate(pt1, pt2, -0.5f);

                        float add_x = pt0[0] - ((PointData) tempStoke.get(0)).get_x();
                        float add_y = pt0[1] - ((PointData) tempStoke.get(0)).get_y();
                        float tmp_add_x = mid[0] - ((PointData) tempStoke.get(tempStoke.size() - 2)).get_x();
                        float tmp_add_y = mid[1] - ((PointData) tempStoke.get(tempStoke.size() - 2)).get_y();
                        PointData prepredict_point = new PointData();
                        PointData predict_point = new PointData();
                        prepredict_point.setX(((PointData) tempStoke.get(tempStoke.size() - 1)).get_x() + add_x);
                        prepredict_point.setY(((PointData) tempStoke.get(tempStoke.size() - 1)).get_y() + add_y);
                        predict_point.setX(((PointData) tempStoke.get(0)).get_x() + tmp_add_x);
                        predict_point.setY(((PointData) tempStoke.get(0)).get_y() + tmp_add_y);
                        double mod_radian1 = turnAngle(pt1, pt2, predict_point);
                        double mod_radian2 = turnAngle(prepredict_point, pt3, pointData);
                        double dis1 = distance(pt2, predict_point);
                        double dis2 = distance(pt3, prepredict_point);

                        // If the offsets agree within 0.5 in summed absolute difference, the run
                        // moves by their mean. Otherwise it moves by the offset whose prediction
                        // turns less, provided that turn is under 10 degrees and both distances
                        // are under 1.2. If none applies, the run stays buffered.
                        if (Math.abs(add_x - tmp_add_x) + Math.abs(add_y - tmp_add_y) < 0.5) {
                            float eli_x = (add_x + tmp_add_x) / 2;
                            float eli_y = (add_y + tmp_add_y) / 2;
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() + eli_x);
                                tmp.setY(tmp.get_y() + eli_y);

                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        } else if (Math.abs(mod_radian1) < Math.abs(mod_radian2) && Math.abs(mod_radian1) < 10 && dis1 < 1.2 && dis2 < 1.2) {
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() + tmp_add_x);
                                tmp.setY(tmp.get_y() + tmp_add_y);

                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        } else if (Math.abs(mod_radian2) < Math.abs(mod_radian1) && Math.abs(mod_radian2) < 10 && dis1 < 1.2 && dis2 < 1.2) {
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() + add_x);
                                tmp.setY(tmp.get_y() + add_y);

                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }
                    }

                    // Fallback using the last two committed points. The entries go to the
                    // intersection of line point0-point1 with line pt3-new point only if three
                    // tests hold: the turns into and out of the gap share a sign, the turns from
                    // point0 share a sign and each exceeds 10 degrees, and the combined turn is
                    // under 155. Otherwise the run is spread from point1 toward pt3 at t = i /
                    // bufferSize.
                    if (tempStoke.size() > 0) {
                        PointData point0 = (PointData) stoke.get(stoke.size() - 2);
                        PointData point1 = (PointData) stoke.get(stoke.size() - 1);
                        double mod_radian1 = turnAngle(point0, point1, pt3);
                        double mod_radian2 = turnAngle(point1, pt3, pointData);
                        double mod_radian3 = turnAngle(point0, point1, pointData);
                        double mod_radian4 = turnAngle(point0, pt3, pointData);
                        if ((mod_radian1 >= 0 && mod_radian2 >= 0 || mod_radian1 <= 0 && mod_radian2 <= 0)
                                && mod_radian3 * mod_radian4 > 0 && Math.abs(mod_radian3) > 10 && Math.abs(mod_radian4) > 10
                                && Math.abs(mod_radian1 + mod_radian2) < 155) {
                            //取两条线段的交点
                            float[] mid = lineIntersection(point0, point1, pt3, pointData);
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(mid[0]);
                                tmp.setY(mid[1]);

                                stoke.add(tmp);
                            }
                        } else {
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                float[] mid = interpolate(point1, pt3, (float) i / bufferSize);
                                tmp.setX(mid[0]);
                                tmp.setY(mid[1]);

                                stoke.add(tmp);
                            }
                        }
                    }

                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add177 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                    stoke.add(pt3);
                    tempStoke.clear();

                    // A real end after a real pt3 closes the stroke here: it is committed, the
                    // stroke from emitIndex is emitted and both lists are cleared.
                    if (pointData.isStroke_end()) {
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add188 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isStroke_end() + "  " + pointData.isIsvirtual());
                        stoke.add(pointData);

                        if (stoke.size() > 0) {
                            int last_count = stoke.size();
                            if (last_count > emitIndex) {
                                batchCallback.onBatch(filterPoints(stoke, emitIndex, stoke.size() - 1), localStatus);
                            }
                        }
                        emitIndex = 0;
                        tempStoke.clear();
                        stoke.clear();
                    } else {
                        DebugLog.info("DrawStroke", "DrawStroke AddStoke21 temp 199 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                        tempStoke.add(pointData);
                    }
                } else if (!pt3.isIsvirtual() && pointData.isIsvirtual()) {
                    //缓冲区点位线段末尾有1个不确定点
                    if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                        PointData pt1 = (PointData) tempStoke.get(0);
                        PointData pt2 = (PointData) tempStoke.get(1);
                        float[] pt0 = interpolate(pt1, pt2, -0.5f);
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt1 " + pt1.get_x() + "  " + pt1.get_y() + "  " + pt1.getlinewidth() + "  " + pt1.isStroke_start() + "  " + pt1.isIsvirtual());
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt2 " + pt2.get_x() + "  " + pt2.get_y() + "  " + pt2.getlinewidth() + "  " + pt2.isStroke_start() + "  " + pt2.isIsvirtual());

                        PointData last2 = (PointData) tempStoke.get(tempStoke.size() - 3);
                        PointData last1 = (PointData) tempStoke.get(tempStoke.size() - 2);
                        float[] predict_point = interpolate(last2, last1, 1.5f);
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt3 " + last2.get_x() + "  " + last2.get_y() + "  " + last2.getlinewidth() + "  " + last2.isStroke_start() + "  " + last2.isIsvirtual());
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt4 " + last1.get_x() + "  " + last1.get_y() + "  " + last1.getlinewidth() + "  " + last1.isStroke_start() + "  " + last1.isIsvirtual());

                        float add_x = pt0[0] - last.get_x();
                        float add_y = pt0[1] - last.get_y();
                        float tmp_add_x = predict_point[0] - pt3.get_x();
                        float tmp_add_y = predict_point[1] - pt3.get_y();

                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt0 " + last.get_x() + "  " + last.get_y() + "  " + last.getlinewidth() + "  " + last.isStroke_start() + "  " + last.isIsvirtual());
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##pt " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200##&& mx1= " + pt0[0] + "  my1= " + pt0[1] + "  mx2= " + predict_point[0] + "  my2=   " + predict_point[1]);
                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200## " + count + "  " + add_x + "  " + add_y + "  " + tmp_add_x + "  " + tmp_add_y);

                        if (Math.abs(add_x - tmp_add_x) < 0.25f && Math.abs(add_y - tmp_add_y) < 0.25f) {
                            float eli_x = (add_x + tmp_add_x) / 2;
                            float eli_y = (add_y + tmp_add_y) / 2;
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() - eli_x);
                                tmp.setY(tmp.get_y() - eli_y);
                                DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add200 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }
                    }

                    // Fallback continues the last committed segment past its end at t = (i + 1) /
                    // 2 + 1, so the first entry lands half a segment past the last committed point
                    // and each next one half a segment further.
                    if (tempStoke.size() > 0) {
                        PointData point0 = (PointData) stoke.get(stoke.size() - 2);
                        for (int i = 0; i < count; i++) {
                            float[] mid = interpolate(point0, last, (i + 1) / 2.0f + 1);
                            PointData tmp = (PointData) tempStoke.get(i);
                            tmp.setX(mid[0]);
                            tmp.setY(mid[1]);
                            stoke.add(tmp);
                        }
                    }
                    DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add211 " + pt3.get_x() + "  " + pt3.get_y() + "  " + pt3.getlinewidth() + "  " + pt3.isStroke_start() + "  " + pt3.isIsvirtual());
                    stoke.add(pt3);
                    tempStoke.clear();
                    // A virtual end is not committed; the end flag goes onto pt3, then the stroke
                    // is emitted and reset.
                    if (pointData.isStroke_end()) {

                        float strokeWidth = pointData.getlinewidth();
                        ((PointData) stoke.get(stoke.size() - 1)).setStroke_end(true);

                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add222 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());

                        if (stoke.size() > 0) {
                            int last_count = stoke.size();
                            if (last_count > emitIndex) {
                                batchCallback.onBatch(filterPoints(stoke, emitIndex, stoke.size() - 1), localStatus);
                            }
                        }
                        emitIndex = 0;
                        tempStoke.clear();
                        stoke.clear();
                    } else {
                        DebugLog.info("DrawStroke", "DrawStroke AddStoke21 temp 233 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isIsvirtual());
                        tempStoke.add(pointData);
                    }

                } else if (pointData.isStroke_end()) {
                    if (!pointData.isIsvirtual()) {
                        // A real end after a virtual pt3 moves the run back by half its last
                        // segment and commits it. Failing that, the run is laid behind pt3 on the
                        // line to the end point, at t = -(count - i) / 2. The end point is
                        // committed last.
                        if (countCorners(tempStoke, 0) <= 2 && bufferSize > 3) {
                            float[] mid = interpolate((PointData) tempStoke.get(tempStoke.size() - 2), (PointData) tempStoke.get(tempStoke.size() - 1), 1.5f);
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() - mid[0] + pt3.get_x());
                                tmp.setY(tmp.get_y() - mid[1] + pt3.get_y());

                                DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add244 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isIsvirtual());
                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }

                        if (tempStoke.size() > 0) {
                            for (int i = 0; i < count; i++) {
                                float[] mid = interpolate(pt3, pointData, -(count - i) / 2.0f);
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(mid[0]);
                                tmp.setY(mid[1]);
                                stoke.add(tmp);
                            }
                        }

                        DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add255 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isStroke_end() + "  " + pointData.isIsvirtual());
                        stoke.add(pointData);
                        tempStoke.clear();
                    } else {
                        // pt5 and pt6 are the last two committed points. For a virtual end, the
                        // run is either moved relative to its head toward the half-step point past
                        // pt6, or placed along the line from pt3 through the end point, at t = 1 +
                        // i / 6, starting on the end point itself. The end point is not committed.
                        PointData pt5 = (PointData) stoke.get(stoke.size() - 2);
                        PointData pt6 = (PointData) stoke.get(stoke.size() - 1);
                        if (countCorners(tempStoke, 1) <= 2 && bufferSize >= 3) {
                            float[] mid = interpolate(pt5, pt6, 1.5f);
                            PointData tmp2 = (PointData) tempStoke.get(0);
                            DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add266 " + tmp2.get_x() + "  " + tmp2.get_y() + "  " + tmp2.getlinewidth() + "  " + tmp2.isStroke_start() + "  " + tmp2.isStroke_end() + "  " + tmp2.isIsvirtual());

                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                tmp.setX(tmp.get_x() + mid[0] - tmp2.get_x());
                                tmp.setY(tmp.get_y() + mid[1] - tmp2.get_y());
                                stoke.add(tmp);
                            }
                            tempStoke.clear();
                        }

                        if (tempStoke.size() > 0) {
                            for (int i = 0; i < count; i++) {
                                PointData tmp = (PointData) tempStoke.get(i);
                                float[] mid = interpolate(pt3, pointData, i / 6.0f + 1);
                                tmp.setX(mid[0]);
                                tmp.setY(mid[1]);

                                DebugLog.debug("DrawStroke", "DrawStroke AddStoke21 stoke.add277 " + tmp.get_x() + "  " + tmp.get_y() + "  " + tmp.getlinewidth() + "  " + tmp.isStroke_start() + "  " + tmp.isStroke_end() + "  " + tmp.isIsvirtual());
                                stoke.add(tmp);
                            }
                        }

                        tempStoke.clear();
                    }

                    // Every stroke end in this branch, real or virtual, emits the committed points
                    // from emitIndex and resets the state.
                    if (stoke.size() > 0) {
                        int last_count = stoke.size();
                        if (last_count > emitIndex) {
                            batchCallback.onBatch(filterPoints(stoke, emitIndex, stoke.size() - 1), localStatus);
                        }
                    }
                    emitIndex = 0;
                    tempStoke.clear();
                    stoke.clear();
                } else {
                    DebugLog.info("DrawStroke", "DrawStroke AddStoke21 temp 288 " + pointData.get_x() + "  " + pointData.get_y() + "  " + pointData.getlinewidth() + "  " + pointData.isStroke_start() + "  " + pointData.isStroke_end() + "  " + pointData.isIsvirtual());
                    tempStoke.add(pointData);
                }
            }
        }
    }

    //测试角度,v2为转弯点
    public double turnAngle(PointData v1, PointData v2, PointData v3) {
        // Signed turn in degrees between segments v1-v2 and v2-v3: atan2 of their cross and dot
        // products, negated, so it lies between -180 and 180. E.g. (0, 0), (1, 0), (1, 1) gives
        // -90; a straight continuation gives 0, and so does a zero-length segment, since atan2(0,
        // 0) is 0.
        float x1, x2, x3, y1, y2, y3;
        x1 = v1.get_x();
        y1 = v1.get_y();
        x2 = v2.get_x();
        y2 = v2.get_y();
        x3 = v3.get_x();
        y3 = v3.get_y();

        float dx1 = x2 - x1;
        float dx2 = x3 - x2;
        float dy1 = y2 - y1;
        float dy2 = y3 - y2;
        return Math.atan2(dx1 * dy2 - dx2 * dy1, dx1 * dx2 + dy1 * dy2) * -1.0 * 180.0 / 3.141592653589793;
    }

    /**
     * Euclidean distance; the squares are formed in float before the square root.
     */
    public double distance(PointData v1, PointData v2) {
        float x1, x2, y1, y2;
        x1 = v1.get_x();
        y1 = v1.get_y();
        x2 = v2.get_x();
        y2 = v2.get_y();
        double dis_value = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
        return dis_value;
    }

    /**
     * Intersects the infinite lines through v1, v2 and through v3, v4 by slope and intercept,
     * treating a vertical line as x = constant. Two vertical lines, or equal slopes, give (0, 0).
     * E.g. (0, 0)-(2, 2) and (0, 2)-(2, 0) have slopes 1 and -1, intercepts 0 and 2, and meet at
     * (1, 1).
     */
    public float[] lineIntersection(PointData v1, PointData v2, PointData v3, PointData v4) {//求交点
        float[] mid = new float[2];
        if (v1.get_x() == v2.get_x() && v3.get_x() == v4.get_x()) {

            mid[0] = (v1.get_x() + v3.get_x()) / 2;

            mid[1] = (v1.get_y() + v3.get_y()) / 2;

            mid[0] = 0;
            mid[1] = 0;
            return mid;
        }
        // Only v1-v2 is vertical: x is fixed at its x and y comes from the other line's
        // slope-intercept form.
        if (v1.get_x() == v2.get_x()) {

            mid[0] = v1.get_x();
            float a3 = (v4.get_y() - v3.get_y()) / (v4.get_x() - v3.get_x());
            float b3 = v3.get_y() - v3.get_x() * a3;
            mid[1] = a3 * mid[0] + b3;
            return mid;
        }
        if (v3.get_x() == v4.get_x()) {

            mid[0] = v3.get_x();
            float a1 = (v1.get_y() - v2.get_y()) / (v1.get_x() - v2.get_x());
            float b1 = v1.get_y() - v1.get_x() * a1;
            mid[1] = a1 * mid[0] + b1;
            return mid;
        }
        float a1 = (v1.get_y() - v2.get_y()) / (v1.get_x() - v2.get_x());
        float a2 = (v3.get_y() - v4.get_y()) / (v3.get_x() - v4.get_x());
        float b1 = v1.get_y() - v1.get_x() * a1;
        float b2 = v3.get_y() - v3.get_x() * a2;

        if (a1 == a2) {
            mid[0] = 0;
            mid[1] = 0;
            return mid;
        }

        mid[0] = (b2 - b1) / (a1 - a2);
        mid[1] = a1 * mid[0] + b1;
        return mid;
    }

    //检测转折点个数
    public int countCorners(List path, int eliminate) {

        // Scores sharp corners in the path, and callers treat a score of 2 or less as smooth.
        // Before scoring, it rewrites point coordinates in place in three correction passes.
        // eliminate is how many tail points most loops stop short of; callers pass 0 or 1. A path
        // of two or fewer points returns 1 unchanged.
        int num = 0;
        DebugLog.debug("DrawStroke", "DrawStroke##  getSmoothCurve " + path.size() + "  " + eliminate);
        if (path.size() <= 2) {
            return 1;
        } else {
            // First pass, over four consecutive points. The middle-step test fires when v23
            // exceeds ten times (v12 + v34 + 0.5) and the combined turn is under 100 degrees. It
            // then subtracts mid - v3 from every point from v3 up to the eliminate limit, mid
            // being a point on segment v1-v2, and skips the second test.
            if (path.size() >= 4) {
                for (int i = 1; i < path.size() - 1 - eliminate; i++) {
                    if (i + 2 >= path.size()) break;
                    PointData v1 = ((PointData) path.get(i - 1));
                    PointData v2 = ((PointData) path.get(i));
                    PointData v3 = ((PointData) path.get(i + 1));
                    PointData v4 = ((PointData) path.get(i + 2));
                    double v12 = distance(v1, v2);
                    double v23 = distance(v2, v3);
                    double v34 = distance(v3, v4);

                    double mod_radian1 = turnAngle(v1, v2, v3);
                    double mod_radian2 = turnAngle(v2, v3, v4);
                    if (Math.abs(mod_radian1 + mod_radian2) < 100) {
                        if (v23 > (v12 + v34 + 0.5) * 10) {
                            float[] mid = interpolate(v1, v2, (float) ((v12 + v34) / 2 / v23));
                            float dx3 = mid[0] - v3.get_x();
                            float dy4 = mid[1] - v3.get_y();
                            for (int j = i + 1; j < path.size() - eliminate; j++) {
                                ((PointData) path.get(j)).setX(((PointData) path.get(j)).get_x() - dx3);
                                ((PointData) path.get(j)).setY(((PointData) path.get(j)).get_y() - dy4);
                            }
                            continue;
                        }
                    }
                    // An oversized last step v34 shifts the points from v4 on by mid - v3, where
                    // mid lies one segment past v2 along v1-v2.
                    if (v34 > (v12 + v23 + 0.5) * 10) {
                        float[] mid = interpolate(v1, v2, (float) (2));
                        float dx4 = mid[0] - v3.get_x();
                        float dy4 = mid[1] - v3.get_y();
                        for (int j = i + 2; j < path.size() - eliminate; j++) {
                            ((PointData) path.get(j)).setX(((PointData) path.get(j)).get_x() - dx4);
                            ((PointData) path.get(j)).setY(((PointData) path.get(j)).get_y() - dy4);
                        }
                    }
                }
            }

            // Second pass, over triples. The middle point moves to the midpoint of its neighbours
            // when both steps are under 0.05 and the turn is over 40 and up to 90 degrees. It also
            // moves when both steps exceed 2.5 times (v13 + 0.1) with a turn over 80 degrees, a
            // spike that comes back near v1.
            if (path.size() >= 3) {
                for (int i = 1; i < path.size() - eliminate; i++) {
                    if (i + 1 >= path.size()) break;
                    PointData v1 = ((PointData) path.get(i - 1));
                    PointData v2 = ((PointData) path.get(i));
                    PointData v3 = ((PointData) path.get(i + 1));
                    double v12 = distance(v1, v2);
                    double v23 = distance(v2, v3);
                    double v13 = distance(v1, v3);

                    double mod_radian = turnAngle(v1, v2, v3);
                    if (Math.abs(v12) < 0.05 && Math.abs(v23) < 0.05 && Math.abs(mod_radian) > 40 && Math.abs(mod_radian) <= 90) {
                        v2.setX((((PointData) path.get(i - 1)).get_x() + ((PointData) path.get(i + 1)).get_x()) / 2);
                        v2.setY((((PointData) path.get(i - 1)).get_y() + ((PointData) path.get(i + 1)).get_y()) / 2);

                        ((PointData) path.get(i)).setX(v2.get_x());
                        ((PointData) path.get(i)).setY(v2.get_y());
                    } else if (v12 > (v13 + 0.1) * 2.5 && v23 > (v13 + 0.1) * 2.5 && Math.abs(mod_radian) > 80) {
                        v2.setX((((PointData) path.get(i - 1)).get_x() + ((PointData) path.get(i + 1)).get_x()) / 2);
                        v2.setY((((PointData) path.get(i - 1)).get_y() + ((PointData) path.get(i + 1)).get_y()) / 2);

                        ((PointData) path.get(i)).setX(v2.get_x());
                        ((PointData) path.get(i)).setY(v2.get_y());
                    }

                }
            }

            // Third pass, over four points whose ends v1 and v4 are less than 10 apart. pre_radian
            // and after_radian are the turns of the chords v1-v2-v4 and v1-v3-v4. Depending on the
            // pattern, v2 and v3 are pulled to 60% along v1-v2 and 40% along v3-v4, or set to one
            // and two thirds of the way from v1 to v4.
            if (path.size() >= 4) {
                for (int i = 2; i < path.size() - eliminate; i++) {
                    if (i + 1 >= path.size()) break;
                    PointData v1 = ((PointData) path.get(i - 2));
                    PointData v2 = ((PointData) path.get(i - 1));
                    PointData v3 = ((PointData) path.get(i));
                    PointData v4 = ((PointData) path.get(i + 1));
                    double v12 = distance(v1, v2);
                    double v23 = distance(v2, v3);
                    double v34 = distance(v3, v4);
                    double v24 = distance(v2, v4);
                    distance(v1, v3);
                    double v14 = distance(v1, v4);

                    double mod_radian1 = turnAngle(v1, v2, v3);
                    double mod_radian2 = turnAngle(v2, v3, v4);
                    double pre_radian = turnAngle(v1, v2, v4);
                    double after_radian = turnAngle(v1, v3, v4);
                    if (v14 < 10) {

                        if ((v34) + (v12) > (v23) * 5.5 && Math.abs(pre_radian) < 30 && Math.abs(after_radian) < 30 && Math.abs(mod_radian1) > 30 && Math.abs(mod_radian2) > 30) {
                            float[] mid;
                            // The 60/40 pull applies only when the two chord turns have opposite
                            // signs; otherwise v2 and v3 are written back unchanged.
                            if (pre_radian * after_radian < 0) {
                                float per1 = 0.6f;
                                float per2 = 0.4f;
                                mid = interpolate(v1, v2, per1);
                                float[] mid2 = interpolate(v3, v4, per2);
                                v2.setX(mid[0]);
                                v2.setY(mid[1]);
                                v3.setX(mid2[0]);
                                v3.setY(mid2[1]);
                            }
                            ((PointData) path.get(i - 1)).setX(v2.get_x());
                            ((PointData) path.get(i - 1)).setY(v2.get_y());
                            ((PointData) path.get(i)).setX(v3.get_x());
                            ((PointData) path.get(i)).setY(v3.get_y());
                        } else if (v12 + v23 + v34 < 0.2 && v12 < 0.1 && v23 < 0.1 && v34 < 0.1 && v14 < 0.1) {
                            // All four points lie within a tiny span, e.g. v1 (0, 0) and v4 (0.06,
                            // 0) put v2 at (0.02, 0) and v3 at (0.04, 0).
                            float[] mid = interpolate(v1, v4, (2 / 6.0f));
                            float[] mid2 = interpolate(v1, v4, 4 / 6.0f);
                            v2.setX(mid[0]);
                            v2.setY(mid[1]);
                            v3.setX(mid2[0]);
                            v3.setY(mid2[1]);
                            ((PointData) path.get(i - 1)).setX(v2.get_x());
                            ((PointData) path.get(i - 1)).setY(v2.get_y());
                            ((PointData) path.get(i)).setX(v3.get_x());
                            ((PointData) path.get(i)).setY(v3.get_y());
                        } else if (v24 < 0.5 && Math.abs(pre_radian) > 80 && Math.abs(after_radian) > 80) {
                            // Here v2 and v4 nearly coincide, under 0.5 apart, while both chord
                            // turns exceed 80 degrees; v2 and v3 are evened out along v1-v4.
                            float[] mid = interpolate(v1, v4, 2 / 6.0f);
                            float[] mid2 = interpolate(v1, v4, 4 / 6.0f);
                            v2.setX(mid[0]);
                            v2.setY(mid[1]);
                            v3.setX(mid2[0]);
                            v3.setY(mid2[1]);
                            ((PointData) path.get(i - 1)).setX(v2.get_x());
                            ((PointData) path.get(i - 1)).setY(v2.get_y());
                            ((PointData) path.get(i)).setX(v3.get_x());
                            ((PointData) path.get(i)).setY(v3.get_y());
                        } else if (v23 > 0.1 && v34 > 0.1 && Math.abs(pre_radian + after_radian) < 40 && Math.abs(pre_radian) + Math.abs(after_radian) > 200) {
                            // The later steps are each over 0.1 and the chord turns nearly cancel
                            // (sum under 40) while each is large (magnitudes summing over 200); v2
                            // and v3 are again evened out along v1-v4.
                            float[] mid = interpolate(v1, v4, 2 / 6.0f);
                            float[] mid2 = interpolate(v1, v4, 4 / 6.0f);
                            v2.setX(mid[0]);
                            v2.setY(mid[1]);
                            v3.setX(mid2[0]);
                            v3.setY(mid2[1]);
                            ((PointData) path.get(i - 1)).setX(v2.get_x());
                            ((PointData) path.get(i - 1)).setY(v2.get_y());
                            ((PointData) path.get(i)).setX(v3.get_x());
                            ((PointData) path.get(i)).setY(v3.get_y());
                        }
                    }
                    // Head fix, only at i == 3, where v1 is path index 1. If the turn at v2
                    // exceeds 40 degrees but the next stays under 20, v1 becomes v2 - 0.5 * (v3 -
                    // v2), half a segment before v2.
                    if (i == 3 && v12 > 0.02 && v23 > 0.1 && v34 > 0.1 && Math.abs(mod_radian1) > 40 && Math.abs(mod_radian2) < 20) {
                        float[] mid = interpolate(v2, v3, (float) (-0.5));
                        v1.setX(mid[0]);
                        v1.setY(mid[1]);
                        path.set(i - 2, v1);
                    }
                    // Tail fix. The loop's break keeps i at most size - 2, so with eliminate 0
                    // this never matches. With eliminate 1 it moves v4, the final point, half a
                    // segment past v3 along v2-v3.
                    if (i == path.size() - 1 - eliminate && v12 > 0.10 && v23 > 0.1 && v34 > 0.02 && Math.abs(mod_radian2) > 40 && Math.abs(mod_radian1) < 20) {
                        float[] mid = interpolate(v2, v3, (float) (1.5));
                        v4.setX(mid[0]);
                        v4.setY(mid[1]);
                        path.set(i + 1, v4);
                    }
                }
            }

            // Scoring pass over triples up to the eliminate limit. A turn of 40 degrees or more
            // adds 1 when the two steps sum over 1, and another 1, skipping the length check, when
            // one step is more than twice the other (each with 0.05 added). A first step over 20
            // adds 3. E.g. a 45 degree turn scores 1 with steps 1 and 1, and 2 with steps 1 and 3.
            if (path.size() >= 3) {
                for (int i = 1; i < path.size() - 1 - eliminate; i++) {
                    if (i + 1 >= path.size()) break;
                    PointData v1 = ((PointData) path.get(i - 1));
                    PointData v2 = ((PointData) path.get(i));
                    PointData v3 = ((PointData) path.get(i + 1));
                    double v12 = distance(v1, v2);
                    double v23 = distance(v2, v3);
                    double mod_radian = turnAngle(v1, v2, v3);
                    if (Math.abs(mod_radian) >= 40 && v12 + v23 > 1) {
                        num++;
                    }
                    if (Math.abs(mod_radian) >= 40) {
                        if (v12 + 0.05 > (v23 + 0.05) * 2 || v23 + 0.05 > (v12 + 0.05) * 2) {
                            num++;
                            continue;
                        }
                    }
                    if (Math.abs(mod_radian) >= 40) {
                        if (v12 + 0.05 > (v23 + 0.05) * 5 || v23 + 0.05 > (v12 + 0.05) * 5) {
                            num += 2;
                            continue;
                        }
                    }
                    if (v12 > 20) {
                        num += 3;
                    }
                }
            }

            return num;
        }

    }
}
