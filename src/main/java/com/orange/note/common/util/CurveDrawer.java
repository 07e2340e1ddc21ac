/*
 * Draws a smoothed polyline onto an OpenCV image by turning a list of [x, y] points into a chain
 * of quadratic Bezier curves. Each curve runs from one segment midpoint to the next, using the
 * point they share as its control. Each curve is sampled into 31 points and drawn with
 * Imgproc.polylines, and a straight line then closes the path to the last point.
 */
package com.orange.note.common.util;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class CurveDrawer {
    public static void drawSmoothPolyline(Mat image, List<List<Integer>> dot, Integer thickness, Scalar color) {
        if (thickness == null) {
            thickness = 5;
        }
        if (color == null) {
            color = new Scalar(255, 255, 255);
        }
        // An empty list throws here; each inner list must hold x at index 0 and y at index 1.
        List<Integer> startDot = dot.get(0);
        //最后一个点
        List<Integer> endDot = dot.get(dot.size() - 1);
        List<Integer> current, before;
        List<Integer> start = null, ctl = null, end;
        for (int i = 0; i < dot.size(); i++) {
            before = ctl;
            ctl = current = dot.get(i);
            if (start == null) {
                //第一个点
                start = current;
            } else {
                //从第二点开始画曲线，以前一个点为控制点
                end = new ArrayList<>();
                // Integer division truncates the midpoint. For dots (0,0), (10,0), (10,10) the
                // curves are (0,0)-(0,0)-(5,0) and (5,0)-(10,0)-(10,5), followed by a line to
                // (10,10).
                end.add((before.get(0) + current.get(0)) / 2);
                end.add((before.get(1) + current.get(1)) / 2);

                drawCurve(image, start, before, end, thickness, color);
                start = end;
            }
        }
        //画一条直线结束最后两个点
        List<MatOfPoint> ppt = new ArrayList<>();
        MatOfPoint l1 = new MatOfPoint();
        Point[] points = new Point[2];
        points[0] = new Point(start.get(0), start.get(1));
        points[1] = new Point(endDot.get(0), endDot.get(1));
        l1.fromArray(points);
        ppt.add(l1);
        // With a single point, start equals that point, so only a zero-length line is drawn.
        Imgproc.polylines(image, ppt, false, color, thickness);
        l1.release();
    }

    private static void drawCurve(Mat backgroundImage, List<Integer> start, List<Integer> ctl, List<Integer> end, Integer thickness, Scalar color) {
        if (thickness == null) {
            thickness = 5;
        }
        if (color == null) {
            color = new Scalar(255, 255, 255);
        }
        List<MatOfPoint> ppt = new ArrayList<>();
        //分30份取值
        final List<Point> pointList = quadraticCurvePoints(start, ctl, end);
        MatOfPoint l1 = new MatOfPoint();
        l1.fromList(pointList);
        ppt.add(l1);
        Imgproc.polylines(backgroundImage, ppt, false, color, thickness);

        // release points
        for (MatOfPoint matOfPoint : ppt) {
            // Each MatOfPoint holds native OpenCV memory, so it is released once drawn.
            matOfPoint.release();
        }
    }

    private static List<Point> quadraticCurvePoints(List<Integer> start, List<Integer> ctl, List<Integer> end) {
        List<Point> points = new ArrayList<>();
        //分30份取值
        double step = 1.0 / 30;
        double t = 0.0;

        // The inclusive bound gives 31 samples from t = 0 up to about 1, so each curve becomes 30
        // straight pieces.
        for (int i = 0; i <= 30; i++) {
            double x = quadraticBezier(start.get(0), ctl.get(0), end.get(0), t);
            double y = quadraticBezier(start.get(1), ctl.get(1), end.get(1), t);
            points.add(new Point(x, y));
            t += step;
        }
        return points;
    }

    private static double quadraticBezier(double a, double b, double c, double t) {
        double s = 1 - t;
        // Quadratic Bezier for one coordinate; for a=5, b=10, c=10 and t=0.5 it gives 1.25 + 5 +
        // 2.5 = 8.75.
        return s * s * a + 2 * t * s * b + t * t * c;
    }

}
