package com.dalrilor.bpen.common;

/** Plane geometry for the stroke builder's end-of-stroke filter. */
public class GeometryUtil {
    /**
     * Whether the path p1 → p2 → p3 turns back sharply at p2: the two legs point more than 135
     * degrees apart (this project's own threshold). Legs of zero length are no turn.
     */
    public static boolean isAbnormalTurn(float x1, float y1, float x2, float y2, float x3, float y3) {
        double ax = x2 - x1, ay = y2 - y1, bx = x3 - x2, by = y3 - y2;
        double la = Math.hypot(ax, ay), lb = Math.hypot(bx, by);
        if (la == 0 || lb == 0) {
            return false;
        }
        return (ax * bx + ay * by) / (la * lb) < Math.cos(Math.toRadians(135));
    }
}
