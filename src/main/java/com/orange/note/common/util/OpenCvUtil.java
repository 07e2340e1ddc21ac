/*
 * Wraps OpenCV for Android bitmaps and image files: adaptive binarization with optional bilateral
 * smoothing, four-corner perspective cropping, skew detection and correction, rendering pen
 * strokes to a cropped JPEG, counting ink crossings on the centre row and column, vertical
 * stitching, resizing and right-angle rotation. Each method turns its input into Mats with
 * Utils.bitmapToMat or Imgcodecs.imread, runs a fixed pipeline, then returns a Bitmap or writes a
 * file. The static block loads the native library first, and no state survives between calls. Both
 * stroke methods share coordinate scaling and a bounding box with a 10-pixel margin; both
 * stitchers share width equalisation and an AppSettings size cap.
 */
package com.orange.note.common.util;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.orange.note.common.AppSettings;
import com.orange.note.pen.internal.BBBDotModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.elvishew.xlog.XLog;

import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCvUtil {
    static {
        // the OpenCV native library, loaded once before any Mat is made
        OpenCVLoader.initDebug();
    }

    /**
     * Tag for the XLog debug lines that measureCrossings writes.
     */
    private static final String TAG = "OpenCVUtil";
    private static final boolean DEBUG = false;


    /**
     * Only static helpers live here, so the private constructor blocks instances.
     */
    private OpenCvUtil() {
    }


    /**
     * Grays the image, then applies a mean adaptive threshold over 25x25 blocks with offset 10: a
     * pixel turns white (255) only when it exceeds its block mean minus 10, else black. With a
     * block mean of 200, a pixel of 195 becomes white and 185 black, so slow lighting changes
     * across a page do not blacken whole regions. Null in gives null out; the result is a new
     * ARGB_8888 bitmap of the same size.
     */
    public static Bitmap binarize(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // matToBitmap needs a destination of exactly the Mat's size, so the output is allocated
        // from the source dimensions.
        Bitmap destBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Mat sourceMat = new Mat();
        Mat grayMat = new Mat();
        Mat destMat = new Mat();
        // 将Bitmap转换为Mat
        Utils.bitmapToMat(bitmap, sourceMat);
        // 将图像转换为灰度图像
        Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY);
        // 自适应阈值方法
        Imgproc.adaptiveThreshold(grayMat, destMat, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY, 25, 10);
        // 保存降噪后的图片
        Utils.matToBitmap(destMat, destBitmap);
        // 释放Mat对象
        sourceMat.release();
        grayMat.release();
        destMat.release();
        return destBitmap;
    }

    /**
     * Finds the mean tilt, in degrees, of near-horizontal lines. Canny edges feed HoughLines,
     * whose vote threshold starts at 300 and drops by 50 until at least three lines are found,
     * trying 300, 250, 200, 150 and 100 at most. Only lines whose normal angle theta lies within
     * angleDegree of 90 degrees count, since a horizontal line has theta exactly 90. Throws
     * IllegalStateException when fewer than three lines appear or none fall in the window, which
     * deskew catches.
     */
    private static double detectSkewAngle(Mat inputImage, int angleDegree) {
        Mat edgesMat = new Mat();
        Mat binaryMat = new Mat();
        Imgproc.Canny(inputImage, edgesMat, 50, 200, 3, false);

        Mat lines = new Mat();

        double angleTolerance = 20.0; // 20°的偏差允许

        // Zero or negative tolerances fall back to 20 degrees, giving a window of 70 to 110
        // degrees.
        if (angleDegree < 1) {
            angleDegree = (int) angleTolerance;
        }

        // Hough theta is in radians, so the window bounds are converted; 20 degrees gives about
        // 1.2217 to 1.9199.
        double minAngle = (90 - angleDegree) * Math.PI / 180.0;
        double maxAngle = (90 + angleDegree) * Math.PI / 180.0;

        int threshold = 300;

        // 以步长为50递减, 直到检测到的线数量>=3
        Imgproc.HoughLines(edgesMat, lines, 1, Math.PI / 180, threshold);
        threshold -= 50;
        // The check runs after the decrement, so the last attempt uses 100 and the loop then stops
        // with threshold at 50.
        while (lines.rows() < 3 && threshold >= 100) {
            Imgproc.HoughLines(edgesMat, lines, 1, Math.PI / 180, threshold);
            threshold -= 50;
        }
        if (lines.rows() < 3) {
            throw new IllegalStateException("没有检测到直线");
        }

        float sumTheta = 0;
        int validCount = 0;

        for (int i = 0; i < lines.rows(); i++) {
            double rho = lines.get(i, 0)[0];
            double theta = lines.get(i, 0)[1];

            if (theta >= minAngle && theta <= maxAngle) {
                sumTheta += theta;
                validCount++;
            }
        }
        if (validCount == 0) {
            throw new IllegalStateException("没有有效的直线");
        }
        lines.release();
        edgesMat.release();
        binaryMat.release();
        // 返回倾斜角度
        float averageTheta = sumTheta / validCount;
        // Averaging theta values of 92 and 94 degrees gives 93, returned as a skew of 3 degrees;
        // lines tilted the other way give negative results.
        return toDegrees(averageTheta) - 90;
    }


    /**
     * PI/2 gives 90, the same result as Math.toDegrees.
     */
    private static double toDegrees(double radians) {
        return radians / Math.PI * 180.0;
    }

    // 定义函数计算曲线穿过矩阵中间的次数
    private static int countCrossings(List<Point> line, Mat image) {
        // Walks consecutive points and counts every change of pixel value between neighbours; a
        // stroke crossed by the line yields one change entering and one leaving, hence the
        // halving. White, white, black, black, white gives 2 changes and 1 crossing; an odd count
        // such as 3 truncates to 1. Only the first channel is compared, and a null or empty read
        // counts as 0.
        int crossingCount = 0;
        for (int i = 1; i < line.size(); i++) {
            int x1 = (int) line.get(i - 1).x;
            int y1 = (int) line.get(i - 1).y;
            int x2 = (int) line.get(i).x;
            int y2 = (int) line.get(i).y;
            // 使用 get 方法获取像素值
            double pixel1 = image.get(y1, x1) == null || image.get(y1, x1).length == 0 ? 0 : image.get(y1, x1)[0];
            double pixel2 = image.get(y2, x2) == null || image.get(y2, x2).length == 0 ? 0 : image.get(y2, x2)[0];
            if (pixel1 != pixel2) {
                crossingCount++;
            }
        }
        return crossingCount / 2;
    }

    /**
     * Output size averages opposite edges: top 400 and bottom 380 give width 390, left 300 and
     * right 310 give height 305, both truncated to int. Corners that coincide can make a side 0,
     * which Bitmap.createBitmap rejects.
     */
    public static Bitmap cropPerspective(Bitmap srcBmp, Point[] cropPoints) {
        if (srcBmp == null || cropPoints == null) {
            throw new IllegalArgumentException("srcBmp and cropPoints cannot be null");
        }
        if (cropPoints.length != 4) {
            throw new IllegalArgumentException("The length of cropPoints must be 4 , and sort by leftTop, rightTop, rightBottom, leftBottom");
        }

        Point p1 = cropPoints[0];
        Point p2 = cropPoints[1];
        Point p3 = cropPoints[2];
        Point p4 = cropPoints[3];

        int width = (int) ((PointUtils.distance(p1, p2) + PointUtils.distance(p4, p3)) / 2d);
        int height = (int) ((PointUtils.distance(p1, p4) + PointUtils.distance(p2, p3)) / 2d);

        Bitmap cropBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        warpCropInto(srcBmp, cropPoints, cropBitmap);

        return cropBitmap;
    }


    /**
     * Maps the four source corners onto the corners of cropBitmap and writes the warped pixels
     * into it. getPerspectiveTransform pairs points by index, so source and destination lists are
     * pushed in the same order: left-top, right-top, left-bottom, right-bottom.
     */
    private static void warpCropInto(Bitmap srcBmp, Point[] cropPoints, Bitmap cropBitmap) {
        Mat srcMat = new Mat();
        Utils.bitmapToMat(srcBmp, srcMat);
        // Sizing dstMat to the crop bitmap and passing its size to warpPerspective makes the
        // result exactly the size matToBitmap requires.
        Mat dstMat = Mat.zeros(cropBitmap.getHeight(), cropBitmap.getWidth(), srcMat.type());
        // 透视变换
        Point p1 = cropPoints[0];
        Point p2 = cropPoints[1];
        Point p3 = cropPoints[2];
        Point p4 = cropPoints[3];

        Mat srcCrops = new Mat();
        Mat dstCrops = new Mat();
        srcCrops.push_back(new MatOfPoint2f(p1));
        srcCrops.push_back(new MatOfPoint2f(p2));
        srcCrops.push_back(new MatOfPoint2f(p4));
        srcCrops.push_back(new MatOfPoint2f(p3));
        Point p11 = new Point(0, 0);
        Point p22 = new Point(cropBitmap.getWidth(), 0);
        Point p33 = new Point(cropBitmap.getWidth(), cropBitmap.getHeight());
        Point p44 = new Point(0, cropBitmap.getHeight());
        dstCrops.push_back(new MatOfPoint2f(p11));
        dstCrops.push_back(new MatOfPoint2f(p22));
        dstCrops.push_back(new MatOfPoint2f(p44));
        dstCrops.push_back(new MatOfPoint2f(p33));
        Mat transMat = Imgproc.getPerspectiveTransform(srcCrops, dstCrops);
        Imgproc.warpPerspective(srcMat, dstMat, transMat, dstMat.size());
        Utils.matToBitmap(dstMat, cropBitmap);
        srcMat.release();
        dstMat.release();
        srcCrops.release();
        dstCrops.release();
        transMat.release();
    }

    public static Bitmap denoise(Bitmap bitmap, int d) {
        // Ties both bilateral sigmas to the neighbourhood diameter: d = 9 gives sigmaColor 18 and
        // sigmaSpace 4.5.
        int sigmaColor = d * 2;
        double sigmaSpace = d / 2.0;
        return bilateralBinarize(bitmap, d, sigmaColor, sigmaSpace);
    }


    /**
     * Same gray-then-threshold pipeline as binarize, but a bilateral filter first smooths noise
     * while keeping stroke edges, and the threshold uses a Gaussian-weighted 25x25 mean minus 10.
     * A larger sigmaColor lets more distant gray levels blend; a larger sigmaSpace widens the
     * spatial weighting. Null in gives null out.
     */
    public static Bitmap bilateralBinarize(Bitmap bitmap, int d, double sigmaColor, double sigmaSpace) {
        if (bitmap == null) {
            return null;
        }
        Bitmap destBitmap;
        // From Android N the output uses RGB_565, two bytes per pixel instead of four, which still
        // holds a black-and-white result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            destBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
        } else {
            destBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Mat sourceMat = new Mat();
        Mat grayMat = new Mat();
        // bilateralFilter cannot run in place, so the filtered image gets its own Mat.
        Mat filterMat = new Mat();
        Mat destMat = new Mat();
        // 将Bitmap转换为Mat
        Utils.bitmapToMat(bitmap, sourceMat);
        // 将图像转换为灰度图像
        Imgproc.cvtColor(sourceMat, grayMat, Imgproc.COLOR_RGB2GRAY);
        // 双边滤波
        Imgproc.bilateralFilter(grayMat, filterMat, d, sigmaColor, sigmaSpace);
        // 二值化, 自适应阈值方法
        Imgproc.adaptiveThreshold(filterMat, destMat, 255, Imgproc.ADAPTIVE_THRESH_GAUSSIAN_C, Imgproc.THRESH_BINARY, 25, 10);
        // 保存降噪后的图片
        Utils.matToBitmap(destMat, destBitmap);
        // 释放Mat对象
        sourceMat.release();
        grayMat.release();
        filterMat.release();
        destMat.release();
        return destBitmap;
    }

    /**
     * Draws each stroke with CurveDrawer in black on white, crops to the ink plus a margin, and
     * writes the crop as a new JPEG whose File is returned, or null when drawing or cropping
     * throws.
     */
    public static File writeStrokesToImage(List<List<BBBDotModel>> allStroke) {
        // 创建用于存储itemX和itemY的二维数组
        List<List<List<Integer>>> array = new ArrayList<>(allStroke.size());

        // Converts each dot to pixels by multiplying by 96 / 25.4 * 3, about 11.34, and
        // truncating: bx 10 becomes 113. Dots with both coordinates at or below 0 are dropped, so
        // a stroke can end up empty while still being added.
        for (List<BBBDotModel> sublist : allStroke) {
            List<List<Integer>> subarray = new ArrayList<>();
            for (BBBDotModel bbbDotModel : sublist) {
                if (Float.compare(bbbDotModel.bx, 0f) <= 0 && Float.compare(bbbDotModel.by, 0f) <= 0) {
                    continue;
                }
                List<Integer> itemXY = new ArrayList<>(sublist.size());
                int x = (int) (bbbDotModel.bx * 96 / 25.4f * 3);
                int y = (int) (bbbDotModel.by * 96 / 25.4f * 3);
                itemXY.add(x);
                itemXY.add(y);
                subarray.add(itemXY);
            }
            array.add(subarray);
        }
        // minX and minY track the ink's top-left; W and H hold the largest x and y rather than
        // sizes, because the canvas starts at the origin.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int W = 0;
        int H = 0;

        // 求解W和H
        for (List<List<Integer>> stroke : array) {
            for (List<Integer> item : stroke) {
                minX = Math.min(minX, item.get(0));
                minY = Math.min(minY, item.get(1));
                W = Math.max(W, item.get(0));
                H = Math.max(H, item.get(1));
            }
        }
        File imageFile = FileUtils.newImageFileWithPostfix(".jpg");
        Mat mat = null, image = null;
        try {
            // 默认扩10像素
            H += 10;
            W += 10;
            // 创建白色背景的灰度图
            // 灰度图. CV_8U 值表示每个像素通道是无符号的8位整数 (0-255)
            image = new Mat(H, W, CvType.CV_8UC1, new Scalar(255, 255, 255));

            for (List<List<Integer>> stroke : array) {
                // 绘制线，连通点之间
                CurveDrawer.drawSmoothPolyline(image, stroke, 2, new Scalar(0, 0, 0));
            }
            // 如果剪裁范围超出了范围, 麻溜的把手收回来
            int mySubY = minY - 10;
            int mySubX = minX - 10;
            // submat ends are exclusive; continuing the example, rows 40 to 210 and columns 90 to
            // 410 are kept, a 320 by 170 crop. When ink lies within 10 pixels of an edge, such as
            // minY 5, the crop starts at the ink itself instead of a negative index. The crop is a
            // view sharing image's memory, not a copy.
            mat = image.submat(mySubY >= 0 ? mySubY : minY, H, mySubX >= 0 ? mySubX : minX, W);
            // 保存图片
            Imgcodecs.imwrite(imageFile.getAbsolutePath(), mat);
        } catch (Exception ex) {
            // With no usable dots, minX and minY stay at Integer.MAX_VALUE and submat throws. The
            // exception is printed and null is returned, as no image was written.
            ex.printStackTrace();
            return null;
        } finally {
            // The finally block also runs on the null return, so both Mats are released on every
            // path that created them.
            if (image != null){
                image.release();
            }
            if (mat != null) {
                mat.release();
            }
        }
        return imageFile;
    }

    /**
     * Renders the strokes as writeStrokesToImage does, then counts how often the ink crosses the
     * crop's middle row and middle column, returned as (horizontal, vertical). Crops under 30
     * pixels on either side, and any exception, give (0, 0).
     */
    public static Pair<Integer, Integer> measureCrossings(List<List<BBBDotModel>> allStroke) {
        // 创建用于存储itemX和itemY的二维数组
        List<List<List<Integer>>> array = new ArrayList<>(allStroke.size());

        for (List<BBBDotModel> sublist : allStroke) {
            List<List<Integer>> subArray = new ArrayList<>();
            for (BBBDotModel bbbDotModel : sublist) {
                if (Float.compare(bbbDotModel.bx, 0f) <= 0 && Float.compare(bbbDotModel.by, 0f) <= 0) {
                    continue;
                }
                List<Integer> itemXY = new ArrayList<>(sublist.size());
                int x = (int) (bbbDotModel.bx * 96 / 25.4f * 3);
                int y = (int) (bbbDotModel.by * 96 / 25.4f * 3);
                itemXY.add(x);
                itemXY.add(y);
                subArray.add(itemXY);
            }
            array.add(subArray);
        }

        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int W = 0;
        int H = 0;

        // 求解W和H
        for (List<List<Integer>> stroke : array) {
            for (List<Integer> item : stroke) {
                minX = Math.min(minX, item.get(0));
                minY = Math.min(minY, item.get(1));

                W = Math.max(W, item.get(0));
                H = Math.max(H, item.get(1));
            }
        }
        Mat image = null, mat = null;
        try {

            // 默认扩10像素
            H += 10;
            W += 10;
            // 创建白色背景的灰度图
            // 灰度图. CV_8U 值表示每个像素通道是无符号的8位整数 (0-255)
            image = new Mat(H, W, CvType.CV_8UC1, new Scalar(255, 255, 255));

            for (List<List<Integer>> subArray : array) {
                // 绘制线，连通点之间
                CurveDrawer.drawSmoothPolyline(image, subArray, 2, new Scalar(0, 0, 0));
            }

            // 如果剪裁范围超出了范围, 麻溜的把手收回来
            int mySubY = minY - 10;
            int mySubX = minX - 10;
            mat = image.submat(mySubY >= 0 ? mySubY : minY, H, mySubX >= 0 ? mySubX : minX, W);

            XLog.tag(TAG).d("宽度: " + mat.width() + "; 高度: " + mat.height());

            if (mat.width() < 30 || mat.height() < 30) {
                // 文字的宽度或者高度不能小于30, 否则直接返回0
                return new Pair<>(0, 0);
            }

            // 计算中点坐标
            int midX = mat.width() / 2;
            int midY = mat.height() / 2;

            // 创建线
            List<Point> horizontalLine = new ArrayList<>();
            for (int i = 0; i < mat.width(); i++) {
                // 同行扫描
                horizontalLine.add(new Point(i, midY));
            }

            List<Point> verticalLine = new ArrayList<>();
            for (int i = 0; i < mat.height(); i++) {
                // 同列扫描
                verticalLine.add(new Point(midX, i));
            }

            // 计算曲线穿过矩阵中间的次数
            int horizontalCrossings = countCrossings(horizontalLine, mat);
            int verticalCrossings = countCrossings(verticalLine, mat);

            XLog.tag(TAG).d("水平交点: " + horizontalCrossings + "; 垂直交点: " + verticalCrossings);

            return new Pair<>(horizontalCrossings, verticalCrossings);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (image != null){
                image.release();
            }
            if (mat != null) {
                mat.release();
            }
        }
        // Reached only after an exception, which has been printed.
        return new Pair<>(0, 0);
    }

    /**
     * Returns the input bitmap itself, not a copy, when the measured skew is 0 or detection
     * throws. Otherwise the image is rotated by the skew onto a larger white canvas.
     * allowDeviationAngleDegree is the window passed to detectSkewAngle, where values under 1 mean
     * 20 degrees.
     */
    public static Bitmap deskew(Bitmap bitmap, int allowDeviationAngleDegree) {
        if (bitmap == null) {
            return null;
        }
        Mat sourceMat = new Mat();
        Mat destMat = new Mat();
        // 将Bitmap转换为Mat
        Utils.bitmapToMat(bitmap, sourceMat);
        // 关键: 纠正图片
        double skewAngle = 0;
        try {
            skewAngle = detectSkewAngle(sourceMat, allowDeviationAngleDegree);
        } catch (IllegalStateException e) {
            // 没有检测到直线是个异常状态, 打印错误就行
            e.printStackTrace();
        }
        if (skewAngle == 0) {
            return bitmap;
        }
        Bitmap deskewedBitmap = rotateImage(sourceMat, destMat, skewAngle);
        sourceMat.release();
        destMat.release();
        return deskewedBitmap;
    }

    /**
     * Rotates about the image centre by angle degrees, counter-clockwise for positive values in
     * OpenCV's convention, onto a canvas just big enough for the rotated bounds. For 1000 by 800
     * at 3 degrees, sin is about 0.0523 and cos 0.9986, giving exWidth 1040 and exHeight 851.
     */
    private static Bitmap rotateImage(Mat srcMat, Mat destMat, double angle) {

        int width = srcMat.width();
        int height = srcMat.height();

        Point center = new Point();
        center.x = width / 2f;
        center.y = height / 2f;
        double sinAngle = Math.sin(Math.toRadians(angle));
        double cosAngle = Math.cos(Math.toRadians(angle));
        // 计算exBitmap的尺寸.能够容纳原图旋转后的边界的尺寸
        int exWidth = (int) (height * Math.abs(sinAngle) + width * Math.abs(cosAngle));
        int exHeight = (int) (width * Math.abs(sinAngle) + height * Math.abs(cosAngle));

        //获得该角度的2D旋转矩阵
        Mat mat2D = Imgproc.getRotationMatrix2D(center, angle, 1.0);

        // getRotationMatrix2D keeps the centre fixed, so the translation column is shifted by half
        // the growth, 20 and 25.5 in the example, to centre the rotated image on the larger
        // canvas.
        double[] mat2Ds = new double[]{mat2D.get(0, 2)[0] + (exWidth - width) / 2f};
        // 将目标移至平面中心
        mat2D.put(0, 2, mat2Ds);
        mat2Ds = new double[]{mat2D.get(1, 2)[0] + (exHeight - height) / 2f};
        mat2D.put(1, 2, mat2Ds);

        //进行仿射变换
        Imgproc.warpAffine(srcMat, destMat, mat2D, new Size(exWidth, exHeight), Imgproc.INTER_LINEAR | Imgproc.WARP_FILL_OUTLIERS, Core.BORDER_CONSTANT, new Scalar(255, 255, 255));

        Bitmap deskewedBitmap;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            deskewedBitmap = Bitmap.createBitmap(exWidth, exHeight, Bitmap.Config.RGB_565);
        } else {
            deskewedBitmap = Bitmap.createBitmap(exWidth, exHeight, Bitmap.Config.ARGB_8888);
        }
        Utils.matToBitmap(destMat, deskewedBitmap);

        mat2D.release();
        return deskewedBitmap;
    }

    /**
     * Parses an embedded JSON stroke list with fastjson and renders it through
     * writeStrokesToImage, discarding the returned File. The anonymous TypeReference subclass
     * carries the nested generic type so elements become BBBDotModel objects rather than plain
     * maps.
     */
    public static void demoStrokesToImage(String[] args) {
        String json = "[[{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":1,\\\"bx\\\":162.52023315429688,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0.5133928656578064,\\\"by\\\":201.3193359375,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876221},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.49905395507812,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0.5625,\\\"by\\\":201.19233703613281,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876221},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.47789001464844,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0.59821426868438721,\\\"by\\\":201.04415893554688,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876221},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.49905395507812,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0.78571426868438721,\\\"by\\\":200.93832397460938,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876221},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.52023315429688,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0.97321426868438721,\\\"by\\\":200.81132507324219,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876222},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.60488891601562,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.70549011230469,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876222},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.64723205566406,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.70549011230469,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876222},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.64723205566406,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.70549011230469,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876222},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.66839599609375,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.72665405273438,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876296},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.66839599609375,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.74783325195312,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876296},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.64723205566406,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.7901611328125,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876296},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.64723205566406,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.83248901367188,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876296},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.62606811523438,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":200.91716003417969,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876297},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.62606811523438,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":201.02299499511719,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876297},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.54139709472656,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":201.3193359375,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876297},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.45672607421875,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":201.91201782226562,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876297},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.39321899414062,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":202.71635437011719,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876447},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.26622009277344,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":203.83821105957031,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876447},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.18154907226562,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":204.96006774902344,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876447},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":0,\\\"strokeStart\\\":0,\\\"bx\\\":162.13922119140625,\\\"pageId\\\":1957618,\\\"lineWidth\\\":1,\\\"by\\\":204.89656066894531,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":1,\\\"usTimelong\\\":1739861876447},{\\\"id\\\":-999,\\\"timeStamp\\\":1739861876,\\\"isLast\\\":1,\\\"strokeStart\\\":0,\\\"bx\\\":-1,\\\"pageId\\\":1957618,\\\"lineWidth\\\":0,\\\"by\\\":-1,\\\"paperType\\\":0,\\\"timeStampV2\\\":0,\\\"isVirtual\\\":0,\\\"usTimelong\\\":1739861876447}]]";
        List<List<BBBDotModel>> allStroke = JSON.parseObject(json, new TypeReference<List<List<BBBDotModel>>>() {
        });
        writeStrokesToImage(allStroke);
    }

    /**
     * 垂直调整图片宽度, 再垂直合并图片
     */
    public static Bitmap stitchBitmapsVertically(List<Bitmap> bitmapList) {
        // Null or empty input gives null, and a single bitmap is returned unchanged, skipping the
        // size cap applied below.
        if (CollectionUtils.isCollectionEmpty(bitmapList)) {
            return null;
        } else if (bitmapList.size() == 1) {
            return bitmapList.get(0);
        }

        Bitmap combinedBitmap = null;

        Mat combinedMat = new Mat();

        List<Mat> imageMatList = new ArrayList<>(bitmapList.size());

        int targetWidth = 0;

        // Null bitmaps are skipped; targetWidth becomes the widest of the rest.
        for (int i = 0; i < bitmapList.size(); i++) {
            Bitmap destBitmap = bitmapList.get(i);
            if (destBitmap == null) {
                continue;
            }

            // 将 Bitmap 转换为 Mat
            Mat imageMat = new Mat();
            Utils.bitmapToMat(destBitmap, imageMat);

            imageMatList.add(imageMat);

            targetWidth = Math.max(imageMat.width(), targetWidth);
        }

        // vconcat needs equal widths, so narrower images are scaled to targetWidth keeping aspect:
        // 600 by 400 with target 800 becomes 800 by about 533.
        for (int i = 0; i < imageMatList.size(); i++) {
            Mat imageMat = imageMatList.get(i);
            if (imageMat.width() == targetWidth) {
                continue;
            }
            // 这里统一按照宽度进行缩放
            Imgproc.resize(imageMat, imageMat, new Size(targetWidth, imageMat.height() * targetWidth * 1f / imageMat.width()));
        }

        // 纵向垫接图片
        Core.vconcat(imageMatList, combinedMat);

        // The longer side is capped at image.upload.maxSize, default 1700, keeping aspect: 800 by
        // 2400 becomes about 567 by 1700.
        int maxImageSize = AppSettings.getIntOrDefault("image.upload.maxSize", 1700);
        if (combinedMat.width() > maxImageSize || combinedMat.height() > maxImageSize) {
            // 如果宽度或者高度大于指定的值就缩小至指定值
            // 按照最大边来调整大小
            if (combinedMat.width() > combinedMat.height()) {
                Imgproc.resize(combinedMat, combinedMat, new Size(maxImageSize, maxImageSize * combinedMat.height() * 1f / combinedMat.width()));
            } else {
                Imgproc.resize(combinedMat, combinedMat, new Size((combinedMat.width() * maxImageSize * 1f / combinedMat.height()), maxImageSize));
            }
        }

        // ARGB_8888 matches the four-channel Mat that bitmapToMat produces.
        combinedBitmap = Bitmap.createBitmap(combinedMat.width(), combinedMat.height(), Bitmap.Config.ARGB_8888);

        Utils.matToBitmap(combinedMat, combinedBitmap);

        for (int i = 0; i < imageMatList.size(); i++) {
            imageMatList.get(i).release();
        }
        combinedMat.release();

        return combinedBitmap;
    }

    /**
     * Path-based twin of stitchBitmapsVertically: files are read with imread, empty paths skipped,
     * and the stack is width-equalised and capped the same way, then written to a new JPEG whose
     * absolute path is returned. A single path comes back as given, without being read or resized.
     */
    public static String stitchImagePaths(List<String> filePathList) {
        if (CollectionUtils.isCollectionEmpty(filePathList)) {
            return null;
        } else if (filePathList.size() == 1) {
            return filePathList.get(0);
        }
        Mat combinedMat = new Mat();
        List<Mat> imageMatList = new ArrayList<>(filePathList.size());
        int targetWidth = 0;
        for (int i = 0; i < filePathList.size(); i++) {
            String filePath = filePathList.get(i);
            if (TextUtils.isEmpty(filePath)) {
                continue;
            }
            // imread loads color files as three-channel BGR, so the images share one type for
            // vconcat.
            Mat imageMat = Imgcodecs.imread(filePath);
            imageMatList.add(imageMat);
            targetWidth = Math.max(imageMat.width(), targetWidth);
        }
        for (int i = 0; i < imageMatList.size(); i++) {
            Mat imageMat = imageMatList.get(i);
            if (imageMat.width() == targetWidth) {
                continue;
            }
            Imgproc.resize(imageMat, imageMat, new Size(targetWidth, imageMat.height() * targetWidth * 1f / imageMat.width()));
        }
        // 纵向垫接图片
        Core.vconcat(imageMatList, combinedMat);
        int maxImageSize = AppSettings.getIntOrDefault("image.upload.maxSize", 1700);
        if (combinedMat.width() > maxImageSize || combinedMat.height() > maxImageSize) {
            // 如果宽度或者高度大于指定的值就缩小至指定值
            // 按照最大边来调整大小
            if (combinedMat.width() > combinedMat.height()) {
                Imgproc.resize(combinedMat, combinedMat, new Size(maxImageSize, maxImageSize * combinedMat.height() * 1f / combinedMat.width()));
            } else {
                Imgproc.resize(combinedMat, combinedMat, new Size((combinedMat.width() * maxImageSize * 1f / combinedMat.height()), maxImageSize));
            }
        }
        File imageFile = FileUtils.newImageFileWithPostfix(".jpg");
        Imgcodecs.imwrite(imageFile.getAbsolutePath(), combinedMat);
        for (int i = 0; i < imageMatList.size(); i++) {
            imageMatList.get(i).release();
        }
        combinedMat.release();
        return imageFile.getAbsolutePath();
    }

    /**
     * Scales so the longer side equals maxSize, whether that shrinks or enlarges: 3000 by 2000
     * with maxSize 1500 gives 1500 by 1000, and 600 by 400 gives 1500 by 1000 too. A square image
     * goes through the second branch.
     */
    public static void resizeImageFile(String srcFilePath, String destFilePath, int maxSize) {
        Mat imageMat = Imgcodecs.imread(srcFilePath);
        if (imageMat.size().width > imageMat.size().height) {
            Imgproc.resize(imageMat, imageMat, new Size(maxSize, imageMat.size().height * maxSize / imageMat.size().width));
        } else {
            Imgproc.resize(imageMat, imageMat, new Size((imageMat.size().width * maxSize / imageMat.size().height), maxSize));
        }
        Imgcodecs.imwrite(destFilePath, imageMat);
        imageMat.release();
    }

    /**
     * Turns by a right angle using transpose and flip instead of a general warp, so no pixels are
     * interpolated. Transposing swaps rows and columns; flipping that around the vertical axis
     * gives a clockwise quarter turn, around the horizontal axis a counter-clockwise one, and
     * flipping the original on both axes gives a half turn. Angles other than 90, 180, 270 and
     * their negatives write nothing.
     */
    public static void rotateImageFile(String srcFilePath, String destFilePath, int degrees) {
        Mat spreadMat = Imgcodecs.imread(srcFilePath);
        Mat spreadTransposeMat = new Mat();

        // 转置
        Core.transpose(spreadMat, spreadTransposeMat);
        Mat rotateMat = new Mat();
        switch (degrees) {
            case 90:
                // 顺时针旋转90
                Core.flip(spreadTransposeMat, rotateMat, 1);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;

            case 180:
                // 旋转180
                Core.flip(spreadMat, rotateMat, -1);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;

            case 270:
                // 逆时针旋转90
                Core.flip(spreadTransposeMat, rotateMat, 0);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;

            // Negative angles are counter-clockwise, so -90 matches 270 and -270 matches 90.
            case -90:
                // 逆时针旋转90
                Core.flip(spreadTransposeMat, rotateMat, 0);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;

            case -180:
                // 旋转180
                Core.flip(spreadMat, rotateMat, -1);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;

            case -270:
                // 顺时针旋转90
                Core.flip(spreadTransposeMat, rotateMat, 1);
                Imgcodecs.imwrite(destFilePath, rotateMat);
                break;
        }
        spreadTransposeMat.release();
        rotateMat.release();
        spreadMat.release();
    }
}
