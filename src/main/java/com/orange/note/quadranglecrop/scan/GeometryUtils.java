package com.orange.note.quadranglecrop.scan;

import android.graphics.Point;

/**
 * Plane geometry on the crop corners.
 */
public class GeometryUtils {
    public static double distance(Point p1, Point p2) {
        return Math.hypot(p1.x - p2.x, p1.y - p2.y);
    }
}
