package com.orange.note.common.util;

import org.opencv.core.Point;

/**
 * Plane geometry on OpenCV points.
 */
public class PointUtils {
    public static double distance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }
}
