// Stand-in for the AF pen SDK's stroke renderer (com.afpensdk, a vendor SDK no registry serves): a plain pressure-width outline.
package com.afpensdk.pen.mod;

import android.graphics.Path;

import com.afpensdk.structure.AFDot;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a stroke's dots into the outline of a line whose width follows the pressure: each dot
 * is offset to both sides, across the direction of travel, by half its width (size times
 * pressure / 1023, at least a quarter of size); the outline runs down one side and back up the
 * other. A single dot becomes a small square.
 */
public class AFStrokeBuilder {
    private static final double FULL_PRESSURE = 1023.0;
    private AFStrokeOptions options = new AFStrokeOptions();

    public void setOptions(AFStrokeOptions options) {
        this.options = options;
    }

    /** The outline points {x, y}; null when there are no dots. */
    public ArrayList<ArrayList<Double>> getStrokePoints(List<AFDot> dots) {
        if (dots == null || dots.isEmpty()) {
            return null;
        }
        int n = dots.size();
        List<double[]> left = new ArrayList<>();
        List<double[]> right = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            AFDot a = dots.get(Math.max(0, i - 1));
            AFDot b = dots.get(Math.min(n - 1, i + 1));
            double dx = b.X - a.X;
            double dy = b.Y - a.Y;
            double len = Math.hypot(dx, dy);
            double nx = len == 0 ? 0 : -dy / len;
            double ny = len == 0 ? 1 : dx / len;
            AFDot d = dots.get(i);
            double half = halfWidth(d);
            if (n == 1) {
                left.add(new double[]{d.X - half, d.Y - half});
                left.add(new double[]{d.X + half, d.Y - half});
                right.add(new double[]{d.X - half, d.Y + half});
                right.add(new double[]{d.X + half, d.Y + half});
            } else {
                left.add(new double[]{d.X + nx * half, d.Y + ny * half});
                right.add(new double[]{d.X - nx * half, d.Y - ny * half});
            }
        }
        ArrayList<ArrayList<Double>> outline = new ArrayList<>();
        for (double[] p : left) {
            outline.add(point(p));
        }
        for (int i = right.size() - 1; i >= 0; i--) {
            outline.add(point(right.get(i)));
        }
        return outline;
    }

    /** A closed path through the outline points. */
    public Path buildPath(ArrayList<ArrayList<Double>> points) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).get(0).floatValue();
            float y = points.get(i).get(1).floatValue();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }

    private double halfWidth(AFDot dot) {
        double pressure = Math.max(0, Math.min(FULL_PRESSURE, dot.reserved1)) / FULL_PRESSURE;
        return Math.max(options.size / 4, options.size * pressure) / 2;
    }

    private static ArrayList<Double> point(double[] p) {
        ArrayList<Double> point = new ArrayList<>(2);
        point.add(p[0]);
        point.add(p[1]);
        return point;
    }
}
