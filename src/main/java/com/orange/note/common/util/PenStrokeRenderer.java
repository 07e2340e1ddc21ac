package com.orange.note.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.orange.note.pen.internal.BBBDotModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Point;

/**
 * Provide path rendering capacity.
 */
public class PenStrokeRenderer {
    /**
     * Sample the quadratic bezier curve according to start, ctrl and end points.
     *
     * @param startDot start point
     * @param ctlDot   ctrl point
     * @param endDot   end point
     * @return sampled dot list on curve
     */
    private static List<Point> sampleQuadraticCurve(List<Integer> startDot,
                                                    List<Integer> ctlDot,
                                                    List<Integer> endDot) {
        List<Point> result = new ArrayList<>();

        // t runs from 0 to 29/30 and never reaches 1. The curve's endpoint becomes the start of
        // the next segment.
        int samplePoints = 30;
        double seg = 1.0 / samplePoints;
        double multiple = 0.0;
        for (int i = 0; i < samplePoints; i++) {
            double xc, yc;
            xc = quadraticBezier(startDot.get(0), ctlDot.get(0), endDot.get(0), multiple);
            yc = quadraticBezier(startDot.get(1), ctlDot.get(1), endDot.get(1), multiple);
            result.add(new Point(xc, yc));
            multiple += seg;
        }
        return result;
    }

    /**
     * Renders the strokes to a white JPEG that is cropped to the strokes' bounding box, then
     * returns the new file. Each stroke must keep at least one dot after filtering, because
     * stroke.get(0) is read unconditionally.
     */
    public static File renderStrokesToFile(List<List<BBBDotModel>> stroke_list) {
        int dpi = 96;
        float density = 6;
        float mmPerInch = 25.4f;

        // convert BBBDotModel with bx, by in mm to Integer dot list in px so that we can render with Android APIs.
        List<List<List<Integer>>> realStrokeList = new ArrayList<>(stroke_list.size());
        for (List<BBBDotModel> dotList : stroke_list) {
            List<List<Integer>> realDotList = new ArrayList<>();
            for (BBBDotModel dot : dotList) {
                // filter illegal points
                if (Float.compare(dot.bx, 0f) <= 0 && Float.compare(dot.by, 0f) <= 0) {
                    continue;
                }
                List<Integer> realDot = new ArrayList<>(dotList.size());
                // bx, by is in mm, convert to px
                int x = (int) ((dot.bx * dpi / mmPerInch) * density);
                int y = (int) ((dot.by * dpi / mmPerInch) * density);
                realDot.add(x);
                realDot.add(y);
                realDotList.add(realDot);
            }
            realStrokeList.add(realDotList);
        }

        // determine the real page size (width, height)
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
        for (List<List<Integer>> stroke : realStrokeList) {
            for (List<Integer> dot : stroke) {
                minX = Math.min(minX, dot.get(0));
                minY = Math.min(minY, dot.get(1));
                maxX = Math.max(maxX, dot.get(0));
                maxY = Math.max(maxY, dot.get(1));
            }
        }
        // pad the bounding box by the stroke width so dots at the edges and thick strokes fit
        int pad = 8;
        minX -= pad;
        minY -= pad;
        int width = maxX + pad - minX, height = maxY + pad - minY;
        // createBitmap throws when width or height is 0 or less, for example when there are no
        // dots.
        Bitmap renderBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas rendCanvas = new Canvas(renderBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        rendCanvas.drawRect(0, 0, width, height, paint);
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(8);
        paint.setStyle(Paint.Style.STROKE);

        // after we got page size, we draw the canvas
        Path path = new Path();
        for (List<List<Integer>> stroke : realStrokeList) {
            List<Integer> MidDot = null;
            int dotCount = stroke.size();
            List<Integer> startDot, preDot;
            // A stroke with a single dot only gets moveTo, and MidDot stays null, so nothing is
            // drawn for it.
            List<Integer> curDot = preDot = startDot = stroke.get(0);
            List<Integer> endDot = stroke.get(dotCount-1);
            int k = 0;
            while (k < dotCount) {
                curDot = stroke.get(k);
                if (k == 0) {
                    // moveTo starts a new subpath, so consecutive strokes on the shared path are
                    // not joined.
                    path.moveTo(curDot.get(0)-minX, curDot.get(1)-minY);
                } else {
                    MidDot = new ArrayList<>();
                    // Integer division truncates the midpoint. For example, (3 + 6) / 2 gives 4.
                    MidDot.add((preDot.get(0) + curDot.get(0)) / 2);
                    MidDot.add((preDot.get(1) + curDot.get(1)) / 2);
                    // Each segment runs from the previous midpoint to the new midpoint, with the
                    // previous raw dot as the control point. This gives a smooth curve through the
                    // midpoints.
                    List<Point> samplePoints = sampleQuadraticCurve(startDot, preDot, MidDot);
                    for (int i = 0; i < samplePoints.size(); i++) {
                        Point point = samplePoints.get(i);
                        path.lineTo((float)(point.x-minX), (float)(point.y-minY));
                        rendCanvas.drawPath(path, paint);
                    }
                    startDot = MidDot;
                }
                preDot = curDot;
                k++;
            }
            // connect the last midpoint to the end dot
            if (MidDot != null) {
                Path linePath = new Path();
                linePath.moveTo(MidDot.get(0)-minX, MidDot.get(1)-minY);
                linePath.lineTo(endDot.get(0)-minX, endDot.get(1)-minY);
                rendCanvas.drawPath(linePath, paint);
            }
        }


        File resultFile = FileUtils.newImageFileWithPostfix(".jpg");
        BitmapUtils.saveAsJpeg(renderBitmap, resultFile.getAbsolutePath());
        return resultFile;
    }

    /**
     * calculate quadratic bezier equation.
     *
     * @param start start value
     * @param mid   control value
     * @param end   end value
     * @param seg   curve parameter t in [0, 1]
     * @return quadratic bezier equation result
     */
    private static double quadraticBezier(double start, double mid, double end, double seg) {
        // Example with start 0, control 10, end 20 and t 0.5: 0.25*0 + 2*0.5*0.5*10 + 0.25*20 =
        // 10.
        return (1 - seg) * (1 - seg) * start + 2 * seg * (1 - seg) * mid + seg * seg * end;
    }
}
