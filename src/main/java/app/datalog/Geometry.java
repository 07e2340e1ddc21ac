/*
 * Static helpers for pen geometry: angle differences, angles from points, vectors or triangles,
 * and conversion of a degree angle into x and y parts scaled by PenConfig values. advanceXWrap and
 * advanceYWrap change a PenPoint's fine offsets and carry into its coarse position. Both share the
 * static lastPenAngle, which only a PEN_DOWN point sets, and advanceYWrap forces every later point
 * to that angle, so points must arrive in stroke order with the pen-down first.
 */
package app.datalog;

import app.pen.model.PenPoint;

public class Geometry {

    /**
     * Folds the absolute difference the shorter way round the circle: 350 and 10 give 340, then
     * 360 - 340 = 20, so inputs within 0..360 yield 0..180.
     */
    public static int angleDifference(int angle1, int angle2) {
        int delta = Math.abs(angle1 - angle2);
        if (delta > 180) {
            delta = 360 - delta;
        }
        return delta;
    }

    public static float floatDifference(float a, float b) {
        return Math.abs(a - b);
    }

    public static double xFromAngle(int angle) {
        // PenConfig.penThreshold is added as an offset before the mod 360 and the radian
        // conversion; a negative sum leaves a negative remainder, which cos and sin treat the
        // same.
        double rad = (PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0;
        return PenConfig.pressureMin * Math.cos(rad) / PenConfig.pressureScaleX;
    }

    public static double yFromAngle(int angle) {
        double rad = (PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0;
        return -PenConfig.pressureMax * Math.sin(rad) / PenConfig.pressureScaleY;
    }

    public static double ratioXFromAngle(int angle) {
        double rad = (PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0;
        return PenConfig.penRatio * Math.cos(rad) / PenConfig.pressureScaleX;
    }

    public static double scaledX(int angle, double delta) {
        return delta * Math.cos((PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0) / PenConfig.pressureScaleX;
    }

    public static double rawX(int angle, int delta) {
        return PenConfig.penRatio * Math.cos((angle + delta) * Math.PI / 180.0) / PenConfig.pressureScaleX;
    }

    public static double ratioYFromAngle(int angle) {
        double rad = (PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0;
        return -PenConfig.penRatio * Math.sin(rad) / PenConfig.pressureScaleY;
    }

    public static double scaledY(int angle, double delta) {
        return -delta * Math.sin((PenConfig.penThreshold + angle) % 360 * Math.PI / 180.0) / PenConfig.pressureScaleY;
    }

    public static double rawY(int angle, int delta) {
        return -PenConfig.penRatio * Math.sin((angle + delta) * Math.PI / 180.0) / PenConfig.pressureScaleY;
    }

    /**
     * Gives the angle at vertex (x, y) between the rays to (ax, ay) and (cx, cy), in 0..180
     * degrees; a ray of zero length gives 0 / 0, so the result is NaN.
     */
    public static double angleAt(double ax, double ay, double x, double y, double cx, double cy) {
        double dx = ax - x;
        double dy = ay - y;
        double rx = cx - x;
        double ry = cy - y;
        return Math.acos((dx * rx + dy * ry)
                / (Math.sqrt(dx * dx + dy * dy) * Math.sqrt(rx * rx + ry * ry)))
                * 180.0 / Math.PI;
    }

    public static int angleFromPoints(float ax, float ay, float cx, float cy) {
        // atan2 gives -180..180 degrees and the cast truncates toward zero: from (0,0) to (1,1)
        // gives 45.
        return (int) (Math.atan2(cy - ay, cx - ax) / Math.PI * 180.0);
    }

    public static float slopeAngle(float ax, float ay, float cx, float cy) {
        float dx = cx - ax;
        float dy = cy - ay;
        // A vertical run gets a tiny dx so dy / dx cannot divide by zero: dx 0 and dy 5 give slope
        // 5000, about 89.99 degrees.
        if (dx == 0.0f) dx = 0.001f;
        float slope = dy / dx;
        Math.atan2(dy, dx);
        return Math.abs((float) (Math.atan(slope) / Math.PI * 180.0));
    }

    // Angle captured at the most recent pen-down event.
    private static int lastPenAngle = 0;

    // Moves the fine X offset and carries into posX when it leaves the 0..100 range.
    public static PenPoint advanceXWrap(PenPoint pp) {
        if (pp.action == PenPoint.PenAction.PEN_DOWN) {
            lastPenAngle = pp.angle;
        }
        int a = pp.angle;
        // Angles in (90, 270] take the borrow branch; all others, including values outside 0..360,
        // take the carry branch, and a fineX of exactly 100 does not carry.
        if (a > 90 && a <= 270) {
            pp.fineX = pp.fineX + 0;
            if (pp.fineX < 0) {
                --pp.posX;
                pp.fineX = pp.fineX + 100;
            }
            return pp;
        }
        pp.fineX = pp.fineX + 0;
        if (pp.fineX > 100) {
            ++pp.posX;
            pp.fineX = pp.fineX - 100;
        }
        return pp;
    }

    // Moves the fine Y offset by an angle-dependent step and carries into posY when it leaves the 0..100 range.
    public static PenPoint advanceYWrap(PenPoint pp) {
        if (pp.action == PenPoint.PenAction.PEN_DOWN) {
            lastPenAngle = pp.angle;
        }
        // Every point takes the angle of the last pen-down, so one stroke uses a single step size.
        if (lastPenAngle != pp.angle) {
            pp.angle = lastPenAngle;
        }
        int a = pp.angle;
        if (a >= 0 && a < 90) {
            // Angle 0 is stored back as 1, but a was read before this and stays 0, and the step
            // (int)(1 / 15 * 13.333333) still truncates to 0.
            if (a == 0) {
                pp.angle = 1;
            }
            // The step truncates toward zero: angle 30 gives 2 * 13.333333 = 26.67, so 26 is
            // subtracted. For a in 0..359, steps stay under 100 here and at most 30 in the adding
            // branches, so one borrow or carry keeps fineY within 0..100 if it starts there.
            pp.fineY = pp.fineY - (int) (((float) pp.angle / 15.0f) * 13.333333f);
            if (pp.fineY < 0) {
                --pp.posY;
                pp.fineY = pp.fineY + 100;
            }
            return pp;
        }
        if (a >= 90 && a < 180) {
            pp.fineY = pp.fineY - (int) (((float) (180 - a) / 15.0f) * 13.333333f);
            if (pp.fineY < 0) {
                --pp.posY;
                pp.fineY = pp.fineY + 100;
            }
            return pp;
        }
        if (a >= 180 && a < 270) {
            pp.fineY = pp.fineY + (int) (((float) (270 - a) / 15.0f) * 5.0f);
            if (pp.fineY > 100) {
                ++pp.posY;
                pp.fineY = pp.fineY - 100;
            }
            return pp;
        }
        pp.fineY = pp.fineY + (int) (((float) (360 - a) / 15.0f) * 5.0f);
        if (pp.fineY > 100) {
            ++pp.posY;
            pp.fineY = pp.fineY - 100;
        }
        return pp;
    }

    public static double triangleAngle(float ax, float ay, float bx, float by, float cx, float cy) {
        double a = Math.sqrt(Math.pow(ax - bx, 2.0) + Math.pow(ay - by, 2.0));
        double b = Math.sqrt(Math.pow(cx - bx, 2.0) + Math.pow(cy - by, 2.0));
        double c = Math.sqrt(Math.pow(ax - cx, 2.0) + Math.pow(ay - cy, 2.0));
        double s = (a + b + c) / 2.0;
        // Heron's formula gives the area, and 2 * area / (a * b) is the sine of the angle at B, so
        // obtuse angles fold into 0..90. With A(1,0), B(0,0), C(0,1): a = b = 1, area 0.5, sine 1,
        // asin 1.5708, times 180 / 3.14 is 90.05, which rounds to 90.
        return Math.round(Math.asin(Math.sqrt(s * (s - a) * (s - b) * (s - c)) * 2.0 / (a * b)) * 180.0 / 3.14);
    }

    public static double angleBetweenVectors(double x1, double y1, double x2, double y2) {
        return Math.acos((x1 * x2 + y1 * y2)
                / (Math.sqrt(x1 * x1 + y1 * y1) * Math.sqrt(x2 * x2 + y2 * y2)))
                * 180.0 / Math.PI;
    }
}
