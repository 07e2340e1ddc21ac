/*
 * Finds the four corners of a document-like quadrilateral in a bitmap with OpenCV, returning them
 * as fractions of the image width and height, or null. detectRectCorners shrinks the image,
 * thresholds it and cleans it morphologically to find contours, then, largest first, takes each
 * contour covering at least a quarter of the image and runs a Hough line search on the whole image
 * until corners are found. clusterLines splits the lines into two angle groups, lineIntersections
 * crosses each line of one group with each of the other through intersectLines, and averagePoint
 * merges the crossings in each image quadrant into one corner. Native Mats are released in finally
 * blocks.
 */
package com.orange.note.common.util;

import android.graphics.Bitmap;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Size;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;

/**
 * 文档检测工具类
 */
public class RectDetector {
    static {
        // the OpenCV native library, loaded once before any Mat is made
        OpenCVLoader.initDebug();
    }


    /**
     * Returns null when no contour is found or no large contour leads to a crossing in every
     * quadrant; the listener fires only when corners are returned. Utils.bitmapToMat gives a
     * four-channel RGBA Mat, which the RGBA2GRAY conversion below expects.
     */
    public static Point[] detectRectCorners(Bitmap inputBitmap, FoundRectListener foundRectResultListener) {
        // Mat导入的原图（彩色）
        Mat originalMat = new Mat();
        // 导入的图片灰度化
        Mat grey = new Mat();
        // 二值化后的图片
        Mat binary = new Mat();
        // 闭运算后的图片
        Mat morph = new Mat();
        // 5x5 结构元素
        Mat openElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(5, 5));
        // 开运算后的图片
        Mat closeImg = new Mat();
        // 6x6 结构元素
        Mat closeElement = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, new Size(6, 6));

        // 轮廓层级
        Mat hierarchyMat = new Mat();

        // 找到的边界
        List<MatOfPoint> matOfPoints = new LinkedList<>();

        // 二值化后的mat
        Mat lineMat = new Mat();
        // 形态学梯度后的mat
        Mat finalMat = new Mat();

        // 点转线
        Mat linesMat = new Mat();

        // 浮点类型的轮廓点
        MatOfPoint2f tempMat = new MatOfPoint2f();
        // 近似轮廓
        MatOfPoint2f approxMatOfPoint2f = new MatOfPoint2f();

        try {
            Utils.bitmapToMat(inputBitmap, originalMat);
            // Every later figure is in this 224x224 space: the area is 50176, a quarter of it
            // 12544, and the centre sits at (112, 112).
            Imgproc.resize(originalMat, originalMat, new Size(224, 224));

            double allArea = originalMat.width() * originalMat.height();// 获取矩阵面积

            float middleWH = originalMat.width() / 2.0f;// 中间点的位置
            float middleHH = originalMat.height() / 2.0f;
            int imgW = originalMat.width();
            int imgH = originalMat.height();

            /* 1：先进行灰度转换，进行转换成灰度，以灰度的颜色强度为参考 */
            Imgproc.cvtColor(originalMat, grey, Imgproc.COLOR_RGBA2GRAY);

            /* 2：对灰度图进行二值化---> 二值图 */
            /*
             * THRESH_BINARY 如果像素值超过了阈值，则变为最大值，如果没有达到阈值，则变为0
             * */

            /* ------------------------根据二值化之后的图像，开始进行边缘检测并且进行简单的筛选-------------------- */

            // 在二值化基础上进行闭运算
            Imgproc.threshold(grey, binary, 200, 255, Imgproc.THRESH_BINARY);
            // After the cut at 200, pixels become 255 or 0; closing with the 5x5 element fills
            // small dark gaps inside bright areas, and the following opening with the 6x6 element
            // removes small bright specks.
            Imgproc.morphologyEx(binary, morph, Imgproc.MORPH_CLOSE, openElement);

            // 对闭运算后的图像进行开运算
            Imgproc.morphologyEx(morph, closeImg, Imgproc.MORPH_OPEN, closeElement);

            // 查找轮廓
            Imgproc.findContours(closeImg, matOfPoints, hierarchyMat, Imgproc.RETR_TREE, Imgproc.CHAIN_APPROX_SIMPLE);

            // The finally block still releases every Mat on this early return.
            if (matOfPoints.size() <= 0) {
                return null;
            }

            // 对这些边界进行排序（按面积由大到小排序)
            Collections.sort(matOfPoints, (o1, o2) -> {
                // Largest area first, so the loop below tries the biggest candidate first; equal
                // areas compare as 0.
                if (Imgproc.contourArea(o1) == Imgproc.contourArea(o2)) {
                    return 0;
                } else {
                    return Imgproc.contourArea(o1) > Imgproc.contourArea(o2) ? -1 : 1;
                }
            });

            Point[] rectCorners = null;

            for (int i = 0; i < matOfPoints.size(); i++) {
                MatOfPoint contour = matOfPoints.get(i);
                // 跳过面积小于图片四分之一的轮廓
                if (Imgproc.contourArea(contour) < allArea / 4) {
                    continue;
                }

                // 近似轮廓
                contour.convertTo(tempMat, CvType.CV_32F);
                // The tolerance is 2% of the closed perimeter, e.g. a 600-pixel outline allows 12
                // pixels of deviation when simplifying to a polygon.
                double epsilon = Imgproc.arcLength(tempMat, true) * 0.02;
                Imgproc.approxPolyDP(tempMat, approxMatOfPoint2f, epsilon, true);

                /* ------------------------四点检测算法----------------------- */

                // 二值化
                Imgproc.threshold(originalMat, lineMat, 230, 255, Imgproc.THRESH_BINARY);
                // This step works on the whole resized colour image, not on the contour: each
                // channel is cut at 230, and the morphological gradient (dilation minus erosion)
                // keeps only the borders of bright regions. HoughLines then reports each line as
                // (rho, theta) using 1-pixel and 1-degree steps and requiring 80 votes.
                Imgproc.morphologyEx(lineMat, finalMat, Imgproc.MORPH_GRADIENT, openElement);

                // 转成灰度图
                Imgproc.cvtColor(finalMat, finalMat, Imgproc.COLOR_RGB2GRAY);


                // 进行霍夫线变换
                Imgproc.HoughLines(finalMat, linesMat, 1, Math.PI / 180, 80);

                /* 开始筛选图片的周边的线段 */
                // 使用kmeans 将线段按角度进行聚类 分为两个聚类，这样就能够将横线归于一类 竖线归于一类。
                Pair<List<double[]>, List<double[]>> clustered = clusterLines(linesMat, 2);
                // 求两类直线之间的交点
                List<Point> inters = lineIntersections(clustered);
                // 如果交点达到了至少4个点，就继续计算
                if (inters.size() < 4) {
                    continue;
                }

                // 进行归类
                List<Point> topLeftPointList = new ArrayList<>();
                List<Point> bottomLeftPointList = new ArrayList<>();
                List<Point> topRightPointList = new ArrayList<>();
                List<Point> bottomRightPointList = new ArrayList<>();

                // 对候选的交点进行边界筛选
                for (Point point : inters) {
                    // Crossings can fall far outside the image; only those within pixel bounds 0
                    // to 223 are kept.
                    if (point.x < 0 || point.x > imgW - 1 || point.y < 0 || point.y > imgH - 1) {
                        continue;
                    }
                    // 这里可以看做是以图片的中心为原点，建立了一个平面直角坐标系
                    if (point.x < middleWH) {// 在y轴的左侧
                        // A point exactly on a centre line, x == 112 or y == 112, counts as right
                        // or bottom respectively.
                        if (point.y < middleHH) {// 左上角
                            topLeftPointList.add(point);
                        } else { // 左下角
                            bottomLeftPointList.add(point);
                        }
                    } else { // 右侧
                        if (point.y < middleHH) {
                            topRightPointList.add(point);
                        } else {
                            bottomRightPointList.add(point);
                        }
                    }
                }

                // Each quadrant needs at least one crossing, otherwise that corner cannot be
                // placed and the next contour is tried.
                if (topLeftPointList.size() == 0 ||
                        bottomLeftPointList.size() == 0 ||
                        topRightPointList.size() == 0 ||
                        bottomRightPointList.size() == 0) {
                    continue;
                }

                // 取聚类后 四个点的Point 分别求均值
                Point topLeftPoint = new Point();
                Point bottomLeftPoint = new Point();
                Point topRightPoint = new Point();
                Point bottomRightPoint = new Point();

                averagePoint(topLeftPointList, topLeftPoint);
                averagePoint(bottomLeftPointList, bottomLeftPoint);
                averagePoint(topRightPointList, topRightPoint);
                averagePoint(bottomRightPointList, bottomRightPoint);

                // Order runs clockwise from top-left.
                rectCorners = new Point[]{topLeftPoint, topRightPoint, bottomRightPoint, bottomLeftPoint};

                for (Point point : rectCorners) { // 坐标按宽高归一化
                    // Dividing by 224 maps pixel positions into the 0 to 1 range, e.g. a top-left
                    // average of (22.4, 44.8) becomes (0.1, 0.2), so the caller can scale them to
                    // its own bitmap size.
                    point.x /= imgW;
                    point.y /= imgH;
                }
                // The first contour that yields all four corners ends the search.
                break;
            }

            if (foundRectResultListener != null && rectCorners != null) {
                foundRectResultListener.onRectFound();
            }

            return rectCorners;
        } finally {
            /* 释放MAT */
            originalMat.release();
            grey.release();
            binary.release();
            morph.release();
            openElement.release();
            closeImg.release();
            closeElement.release();

            hierarchyMat.release();

            // Contours from findContours are native Mats too, so each is released.
            if (matOfPoints.size() > 0) {
                for (MatOfPoint point : matOfPoints) {
                    point.release();
                }
            }

            lineMat.release();
            finalMat.release();
            linesMat.release();

            tempMat.release();
            approxMatOfPoint2f.release();
        }
    }

    /**
     * Each Hough line satisfies x*cos(theta) + y*sin(theta) = rho, and denom equals sin(theta1 -
     * theta2), so nearly parallel pairs give null. Example: theta1 = 0, rho1 = 50 (line x = 50)
     * and theta2 = pi/2, rho2 = 80 (line y = 80) give denom = -1, number = -50 and x = 50; since
     * sin(0) is 0, y comes from the second line as 80.
     */
    private static Point intersectLines(double line1Rho, double line1Theta, double line2Rho, double line2Theta) {
        Point inter = new Point();
        // Compute intersection
        double sinT1 = Math.sin(line1Theta);
        double cosT1 = Math.cos(line1Theta);
        double r1 = -line1Rho;
        double sinT2 = Math.sin(line2Theta);
        double cosT2 = Math.cos(line2Theta);
        double r2 = -line2Rho;
        double denom = sinT1 * cosT2 - cosT1 * sinT2;
        if (Math.abs(denom) > 0.00001) {
            double number = r1 * sinT2 - r2 * sinT1;
            inter.x = number / denom;
            if (Math.abs(sinT1) > 0.00001) {
                inter.y = -1 * ((cosT1 * inter.x + r1) / sinT1);
            } else {
                inter.y = -1 * ((cosT2 * inter.x + r2) / sinT2);
            }
            return inter;
        } else {
            return null;
        }
    }

    /**
     * Writes the mean into inAndOut instead of returning a new Point; the list must be non-empty,
     * which the quadrant check in detectRectCorners ensures.
     */
    private static void averagePoint(List<Point> pointList, Point inAndOut) {
        double tempX = 0;
        double tempY = 0;
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            tempX += point.x;
            tempY += point.y;
        }
        inAndOut.x = tempX / pointList.size();
        inAndOut.y = tempY / pointList.size();
    }

    /**
     * Fewer lines than clusters returns two empty lists, which give no crossings; otherwise a line
     * goes to the first list when its label is 0 and to the second for any other label.
     */
    private static Pair<List<double[]>, List<double[]>> clusterLines(Mat lines, int clu) {
        // k-means stops after 10 iterations or once the centres move less than 1.0; the call below
        // runs it 10 times from random centres, keeps the most compact result and writes one label
        // per row into centers.
        TermCriteria criteria = new TermCriteria(TermCriteria.COUNT | TermCriteria.EPS, 10, 1.0);
        int sampleCount = lines.rows();
        Mat points = new Mat(sampleCount, 1, CvType.CV_32FC1);
        Mat centers = new Mat(sampleCount, 1, CvType.CV_8UC1);

        List<double[]> mostLines = new LinkedList<>();
        List<double[]> secondLines = new LinkedList<>();
        try {
            if (sampleCount < clu) {
                return Pair.create(mostLines, secondLines);
            }
            for (int i = 0; i < sampleCount; i++) {
                double[] data = lines.get(i, 0);
                double theta = data[1];
                // Hough theta lies in [0, pi), so lines at 1 and 179 degrees point almost the same
                // way yet are far apart as numbers; doubling to 2 and 358 degrees and taking
                // cosine and sine puts them next to each other on the unit circle.
                theta *= 2;
                points.put(i, 0, Math.cos(theta), Math.sin(theta)); // 转换到标准空间  单位圆
            }
            Core.kmeans(points, clu, centers, criteria, 10, Core.KMEANS_RANDOM_CENTERS);
            for (int i = 0; i < sampleCount; i++) {
                double[] clusterLabel = centers.get(i, 0);
                if ((int) clusterLabel[0] == 0) {
                    mostLines.add(lines.get(i, 0));
                } else {
                    secondLines.add(lines.get(i, 0));
                }
            }
        } finally {
            points.release();
            centers.release();
        }

        return Pair.create(mostLines, secondLines);
    }

    /**
     * Only pairs across the two groups are crossed, so m and n lines give at most m*n points, with
     * parallel pairs left out.
     */
    private static List<Point> lineIntersections(Pair<List<double[]>, List<double[]>> twoLinesClusters) {
        List<Point> inters = new ArrayList<>();

        List<double[]> mostLines = twoLinesClusters.first;
        List<double[]> secondLines = twoLinesClusters.second;

        for (int i = 0; i < mostLines.size(); i++) {
            double rho = mostLines.get(i)[0];
            double theta = mostLines.get(i)[1];
            for (int j = 0; j < secondLines.size(); j++) {
                double rho2 = secondLines.get(j)[0];
                double theta2 = secondLines.get(j)[1];
                Point point = intersectLines(rho, theta, rho2, theta2);
                if (point != null) {
                    inters.add(point);
                }
            }
        }

        return inters;
    }

    /**
     * Called synchronously on the detecting thread before detectRectCorners returns its corners.
     */
    public interface FoundRectListener {
        /**
         * 自动识别到文档区域回调接口
         */
        void onRectFound();
    }
}
