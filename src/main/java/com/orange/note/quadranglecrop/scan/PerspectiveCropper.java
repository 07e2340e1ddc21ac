/*
 * Straightens a four-cornered region of a bitmap into an upright rectangle, and can propose those
 * corners itself. crop sizes the output from the averaged lengths of opposite sides, and warpInto
 * maps the four points onto the output's corners with a perspective transform. detectCorners
 * converts the bitmap to a 3-channel BGR Mat for CornerDetector, whose ordering (leftTop,
 * rightTop, rightBottom, leftBottom) is the order crop expects.
 */
package com.orange.note.quadranglecrop.scan;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;

public class PerspectiveCropper {
    static {
        // the OpenCV native library, loaded once before any Mat is made
        OpenCVLoader.initDebug();
    }

    /**
     * Width is the average of the top and bottom edge lengths, and height the average of the left
     * and right ones. If the top measures 300 and the bottom 280, the width is 290. Points that
     * make either average fall below one pixel give a zero size, which Bitmap.createBitmap
     * rejects.
     */
    public static Bitmap crop (Bitmap srcBmp, Point[] cropPoints) {
        if (srcBmp == null || cropPoints == null) {
            throw new IllegalArgumentException(
                    "srcBmp and cropPoints cannot be null");
        }
        if (cropPoints.length != 4) {
            throw new IllegalArgumentException(
                    "The length of cropPoints must be 4 , and sort by leftTop, rightTop, rightBottom, leftBottom");
        }
        Point leftTopOriginalPoint = cropPoints[0];
        Point rightTopOriginalPoint = cropPoints[1];
        Point rightBottomOriginalPoint = cropPoints[2];
        Point leftBottomOriginalPoint = cropPoints[3];
        int desBmpWidth = (int) ((GeometryUtils.distance(leftTopOriginalPoint, rightTopOriginalPoint) + GeometryUtils
                .distance(leftBottomOriginalPoint, rightBottomOriginalPoint)) / 2);
        int desBmpHeight = (int) ((GeometryUtils.distance(leftTopOriginalPoint, leftBottomOriginalPoint) + GeometryUtils
                .distance(rightTopOriginalPoint, rightBottomOriginalPoint)) / 2);
        Bitmap desBmp = Bitmap.createBitmap(desBmpWidth, desBmpHeight,
                Bitmap.Config.ARGB_8888);
        warpInto(srcBmp, cropPoints, desBmp);
        return desBmp;
    }

    private static void warpInto(Bitmap src, Point[] points, Bitmap dest) {
        Mat originalMat = new Mat();
        Utils.bitmapToMat(src, originalMat);
        // Same type as the converted source, RGBA for an ARGB_8888 bitmap, so matToBitmap can
        // write it back.
        Mat resultMat = Mat.zeros(dest.getHeight(), dest.getWidth(), originalMat.type());
        org.opencv.core.Point topLeft = new org.opencv.core.Point(points[0].x, points[0].y);
        org.opencv.core.Point topRight = new org.opencv.core.Point(points[1].x, points[1].y);
        org.opencv.core.Point bottomRight = new org.opencv.core.Point(points[2].x, points[2].y);
        org.opencv.core.Point bottomLeft = new org.opencv.core.Point(points[3].x, points[3].y);
        Mat startM = new Mat();
        Mat endM = new Mat();
        // Source and target points are pushed in the same order (top-left, top-right, bottom-left,
        // bottom-right), because getPerspectiveTransform pairs them by index.
        startM.push_back(new MatOfPoint2f(topLeft));
        startM.push_back(new MatOfPoint2f(topRight));
        startM.push_back(new MatOfPoint2f(bottomLeft));
        startM.push_back(new MatOfPoint2f(bottomRight));

        org.opencv.core.Point outTopLeft = new org.opencv.core.Point(0, 0);
        org.opencv.core.Point outTopRight = new org.opencv.core.Point(dest.getWidth(), 0);
        org.opencv.core.Point outBottomRight = new org.opencv.core.Point(dest.getWidth(), dest.getHeight());
        org.opencv.core.Point outBottomLeft = new org.opencv.core.Point(0, dest.getHeight());
        endM.push_back(new MatOfPoint2f(outTopLeft));
        endM.push_back(new MatOfPoint2f(outTopRight));
        endM.push_back(new MatOfPoint2f(outBottomLeft));
        endM.push_back(new MatOfPoint2f(outBottomRight));


        Mat perspectiveTransform = Imgproc.getPerspectiveTransform(startM, endM);

        // Output pixels that map outside the source get the constant border value instead of edge
        // pixels.
        Imgproc.warpPerspective(originalMat, resultMat, perspectiveTransform, resultMat.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(255 , 255 , 255));
        Utils.matToBitmap(resultMat, dest);

        originalMat.release();
        resultMat.release();
        startM.release();
        endM.release();
        perspectiveTransform.release();
    }

    public static Point[] detectCorners(Bitmap src) {
        Point[] autoPoints = new Point[4];
        Mat camera = new Mat();
        Utils.bitmapToMat(src, camera);
        Mat grayU;
        {
            // Despite its name, this holds a 3-channel BGR image. cvtColor drops the alpha channel
            // of the RGBA input, which matches the COLOR_BGR2GRAY and CV_8UC3 use inside
            // CornerDetector.
            Mat gray = new Mat(camera.rows(), camera.cols(), CvType.CV_8UC3);
            Imgproc.cvtColor(camera, gray, Imgproc.COLOR_RGB2BGR);
            grayU = gray;
        }
        List<Point> corners = new CornerDetector(grayU).findCorners();
        camera.release();
        grayU.release();
        // Slots past the size of the returned list stay null.
        if (corners != null) {
            for (int i = 0 ; i < corners.size() ; i++) {
                autoPoints[i] = corners.get(i);
            }
        }
        return autoPoints;
    }
}
