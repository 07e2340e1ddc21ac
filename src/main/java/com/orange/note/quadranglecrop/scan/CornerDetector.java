/*
 * Finds the four corners of the largest quadrilateral outline in a 3-channel BGR image.
 * findCorners shrinks the image so its longest side is at most 500 pixels, then walks a grid of
 * Canny thresholds and blur sizes. Each time it takes the largest outer contour, simplifies it to
 * a polygon and reduces it to at most four extreme points; the first four-point result whose
 * bounding box covers at least 1/20 of the image wins. If the grid yields nothing, it repeats once
 * with histogram equalization and then falls back to the image's own corners. The points are
 * scaled back by the shared scale field and ordered leftTop, rightTop, rightBottom, leftBottom;
 * the equalize flag stays set after a retry.
 */
package com.orange.note.quadranglecrop.scan;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

class CornerDetector implements Comparator<MatOfPoint> {
    /**
     * Not released here; the caller keeps ownership. findCorners releases only the resized copy,
     * and only when it is a different Mat from this one.
     */
    private final Mat image;
    private boolean equalize;// equalize tries to correct the contrast of the image before binarization
    /**
     * Longest side, in pixels, at which detection runs.
     */
    private static final int MAX_SIZE = 500;
    /**
     * Multiplier from detection coordinates back to image coordinates; it stays 1 when the image
     * needs no shrinking.
     */
    float scale = 1;

    public CornerDetector(Mat image) {
        this.image = image;
    }

    /**
     * cornerType picks a quadrant around originPoint, in image coordinates where y grows downward:
     * 0 is up-left, 1 down-left, 2 up-right, 3 down-right. Comparisons are strict, so points on
     * the center's row or column never qualify. Distances are truncated to int, and ties keep the
     * earlier point. When the quadrant is empty it returns (0, 0), which toPointList reads as no
     * corner.
     */
    private Point findFarthestCorner(Point originPoint , List<Point> pointList , int cornerType) {
        int distance = 0;
        int resultPoint = -1;
        if (cornerType == 0) {
            for (int i = 0 ; i < pointList.size() ; i++) {
                if (pointList.get(i).x < originPoint.x && pointList.get(i).y < originPoint.y) {
                    int dis = (int) Math.sqrt(Math.pow(pointList.get(i).x - originPoint.x,2) + Math.pow(pointList.get(i).y - originPoint.y , 2));
                    if (dis > distance) {
                        distance = dis;
                        resultPoint = i;
                    }
                }
            }
        } else if (cornerType == 1){
            for (int i = 0 ; i < pointList.size() ; i++) {
                if (pointList.get(i).x < originPoint.x && pointList.get(i).y > originPoint.y) {
                    int dis = (int) Math.sqrt(Math.pow(pointList.get(i).x - originPoint.x,2) + Math.pow(pointList.get(i).y - originPoint.y , 2));
                    if (dis > distance) {
                        distance = dis;
                        resultPoint = i;
                    }
                }
            }
        } else if (cornerType == 2){
            for (int i = 0 ; i < pointList.size() ; i++) {
                if (pointList.get(i).x > originPoint.x && pointList.get(i).y < originPoint.y) {
                    int dis = (int) Math.sqrt(Math.pow(pointList.get(i).x - originPoint.x,2) + Math.pow(pointList.get(i).y - originPoint.y , 2));
                    if (dis > distance) {
                        distance = dis;
                        resultPoint = i;
                    }
                }
            }
        } else if (cornerType == 3){
            for (int i = 0 ; i < pointList.size() ; i++) {
                if (pointList.get(i).x > originPoint.x && pointList.get(i).y > originPoint.y) {
                    int dis = (int) Math.sqrt(Math.pow(pointList.get(i).x - originPoint.x,2) + Math.pow(pointList.get(i).y - originPoint.y , 2));
                    if (dis > distance) {
                        distance = dis;
                        resultPoint = i;
                    }
                }
            }
        }
        if (resultPoint != -1) {
            return new Point(pointList.get(resultPoint).x, pointList.get(resultPoint).y);
        } else {
            return new Point(0 , 0);
        }
    }

    /**
     * The sign tells which side of the line from a through b the point c lies on, and is zero when
     * they are collinear. Example: a=(0,0), b=(10,0), c=(0,10) gives 0*0 - 10*10 = -100.
     * Coordinates are widened to long before multiplying.
     */
    private long crossProduct(Point a, Point b, Point c) {
        long ax = a.x;
        long ay = a.y;
        long bx = b.x;
        long by = b.y;
        long cx = c.x;
        long cy = c.y;
        return (cx - ax) * (by - ay) - (cy - ay) * (bx - ax);
    }

    /**
     * Produces a 0/255 edge mask in these steps: grayscale, optional histogram equalization, a
     * Gaussian blur with a blur-by-blur kernel, Canny with lower threshold 50 and upper threshold
     * edge, then an Otsu threshold. GaussianBlur needs an odd kernel size, and every value in the
     * blurs array of findCorners is odd. The caller owns the returned Mat and must release it.
     */
    private Mat preprocess(Mat img, int edge, int blur) {
        Mat src = new Mat();
        Imgproc.cvtColor(img, src, Imgproc.COLOR_BGR2GRAY);
        if (equalize) {
            Imgproc.equalizeHist(src, src);
        }
        Mat blury = new Mat();
        Imgproc.GaussianBlur(src, blury, new Size(blur, blur), 0);
        Mat canny = new Mat();
        Imgproc.Canny(blury, canny, 50, edge, 3, false);
        src.release();
        blury.release();

        Mat threshold = new Mat();
        Imgproc.threshold(canny, threshold, 0, 255, Imgproc.THRESH_OTSU);
        canny.release();
        return threshold;
    }

    /**
     * Example: a 2000x1500 image gives s=2000, scale=4 and a 500x375 copy. An image whose longest
     * side is at most 500 comes back as the same object, and scale is left unchanged.
     */
    private Mat resizeForDetection(Mat src) {
        int w = src.cols();
        int h = src.rows();
        int s = Math.max(w, h);
        if (s > MAX_SIZE) {
            scale = s * 1.0f / MAX_SIZE;
            w = (int) (w / scale);
            h = (int) (h / scale);
            Size size = new Size(w, h);
            Mat resize = new Mat(size, CvType.CV_8UC3);
            Imgproc.resize(src, resize, size);
            return resize;
        }
        return src;
    }

    /**
     * Coordinates are truncated to int. Four or fewer vertices pass through unchanged. More than
     * four are replaced by the farthest vertex in each quadrant around the bounding-box center, so
     * the result can hold fewer than four points when a quadrant is empty.
     */
    private List<Point> toPointList(MatOfPoint2f src) {
        List<org.opencv.core.Point> cvList = src.toList();
        List<Point> points = new ArrayList<>();
        for (org.opencv.core.Point p : cvList) {
            Point dst = new Point((int) p.x, (int) p.y);
            points.add(dst);
        }
        if (points.size() > 4) {
            Point init = points.get(0);
            int minX = init.x , maxX = init.x , minY = init.y , maxY = init.y;
            for (int i = 1 ; i < points.size() ; i++) {
                if (points.get(i).x < minX) minX = points.get(i).x;
                if (points.get(i).x > maxX) maxX = points.get(i).x;
                if (points.get(i).y < minY) minY = points.get(i).y;
                if (points.get(i).y > maxY) maxY = points.get(i).y;
            }
            // This is the center of the bounding box, not the mean of the vertices.
            Point centerPoint = new Point((minX + maxX) / 2, (minY + maxY) / 2);
            Point leftTop = findFarthestCorner(centerPoint, points, 0);
            Point leftBottom = findFarthestCorner(centerPoint, points, 1);
            Point rightTop = findFarthestCorner(centerPoint, points, 2);
            Point rightBottom = findFarthestCorner(centerPoint, points, 3);
            points.clear();
            if (leftTop.x != 0 || leftTop.y != 0) {
                points.add(leftTop);
            }
            if (leftBottom.x != 0 || leftBottom.y != 0) {
                points.add(leftBottom);
            }
            if (rightTop.x != 0 || rightTop.y != 0) {
                points.add(rightTop);
            }
            if (rightBottom.x != 0 || rightBottom.y != 0) {
                points.add(rightBottom);
            }
        }
        return points;
    }

    /**
     * Relies on image coordinates with y growing downward. leftTop is the point nearest the
     * origin. rightBottom is the point whose line from leftTop separates the other two, and the
     * remaining pair is split by which side of the leftTop–rightBottom diagonal each lies on.
     * Entries are removed from points as they are assigned, and any early return hands back that
     * shortened list.
     */
    private List<Point> orderCorners(List<Point> points) {
        if (points.size() != 4) {
            return points;
        }
        // order points by leftTop、rightTop、rightBottom、 leftBottom
        List<Point> result = new ArrayList<>();
        // A single shared sentinel compared by reference, so a real point at (0, 0) can still be
        // told apart from an unassigned slot.
        Point zero = new Point();
        result.add(zero);
        result.add(zero);
        result.add(zero);
        result.add(zero);
        // calulate leftTop
        long leftTop_dis = -1;
        for (Point p : points) {
            int x = p.x;
            int y = p.y;
            // Squared distance from the origin; for example, (10, 20) gives 500.
            long dis = x * x + y * y;
            if (leftTop_dis == -1 || dis < leftTop_dis) {
                leftTop_dis = dis;
                result.set(0, p);
            }
        }
        if (result.get(0) != zero) {
            Point leftTop = result.get(0);
            points.remove(leftTop);
            long rightBottom_dis = crossProduct(leftTop, points.get(0), points.get(1));
            long leftBottom_dis = crossProduct(leftTop, points.get(0), points.get(2));
            // A negative product means points 1 and 2 lie on opposite sides of the line from
            // leftTop to point 0, so point 0 is the diagonal corner. Example: with leftTop (0,0)
            // and candidates (10,10), (10,0), (0,10), the cross products are 100 and -100, so
            // (10,10) becomes rightBottom.
            if (rightBottom_dis * leftBottom_dis < 0) {
                result.set(2, points.get(0));
            } else {
                rightBottom_dis = crossProduct(leftTop, points.get(1), points.get(0));
                leftBottom_dis = crossProduct(leftTop, points.get(1), points.get(2));
                if (rightBottom_dis * leftBottom_dis < 0) {
                    result.set(2, points.get(1));
                } else {
                    rightBottom_dis = crossProduct(leftTop, points.get(2), points.get(0));
                    leftBottom_dis = crossProduct(leftTop, points.get(2), points.get(1));
                    if (rightBottom_dis * leftBottom_dis < 0) {
                        result.set(2, points.get(2));
                    }
                }
            }
        }
        // Reached when no diagonal corner was found, for example when the candidates are collinear
        // with leftTop.
        if (result.get(0) == zero || result.get(2) == zero) {
            return points;
        }
        Point leftTop = result.get(0);
        Point rightBottom = result.get(2);
        points.remove(rightBottom);
        // With leftTop (0,0) and rightBottom (10,10), the point (10,0) gives 10*10 - 0*10 = 100 >
        // 0 and becomes rightTop, which leaves (0,10) as leftBottom.
        long rightTopCross = crossProduct(leftTop, rightBottom, points.get(0));
        if (rightTopCross > 0) {
            result.set(1, points.get(0));
            result.set(3, points.get(1));
        } else {
            result.set(1, points.get(1));
            result.set(3, points.get(0));
        }
        if (result.get(0) == zero || result.get(1) == zero || result.get(2) == zero || result.get(3) == zero) {
            return points;
        }

        return result;
    }

    /**
     * compare contours
     *
     * @param c1 contour 1
     * @param c2 contour 2
     * @return -1 if c1 < c2, 0 if c1 = c2, 1 if c1 > c2
     */
    @Override
    public int compare(MatOfPoint c1, MatOfPoint c2) {
        // compare area
        double area1 = Math.abs(Imgproc.contourArea(c1));
        // Areas are taken as absolute values, so contour orientation does not affect the order.
        double area2 = Math.abs(Imgproc.contourArea(c2));
        if (area1 == area2) {
            return 0;
        } else {
            return (area1 > area2) ? 1 : -1;
        }
    }

    /**
     * find corners in image
     */
    public List<Point> findCorners() {
        List<Point> lastRect = new ArrayList<>();
        // Twelve combinations are tried, with edges in the outer loop, so the lowest Canny upper
        // threshold is tried with every blur before the next threshold.
        final int[] edges = {100, 150, 300};
        final int[] blurs = {3, 7, 11, 15};
        Mat resize = resizeForDetection(image);
        // search for corners
        rect:
        for (int edge : edges) {
            for (int blur : blurs) {
                {
                    Mat processed = preprocess(resize, edge, blur);
                    List<MatOfPoint> contours = new ArrayList<>();
                    Mat hierarchy = new Mat();
                    // Keeps only outermost contours, with every boundary pixel.
                    Imgproc.findContours(processed, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_NONE);
                    hierarchy.release();
                    // For a 500x375 image this is 9375 square pixels.
                    int minArea = processed.cols() * processed.rows() / 20;
                    processed.release();
                    // The reversed comparator puts the contour with the largest area first.
                    Collections.sort(contours, Collections.reverseOrder(this));
                    if (contours.size() > 0) {
                        MatOfPoint coord = contours.get(0);
                        MatOfPoint2f mat2 = new MatOfPoint2f(coord.toArray());
                        // All contours are released once the largest one's points are copied into
                        // mat2.
                        for (MatOfPoint c : contours) {
                            c.release();
                        }
                        double peri = Imgproc.arcLength(mat2, true);
                        MatOfPoint2f result = new MatOfPoint2f();
                        // The tolerance is 1% of the closed perimeter; a larger tolerance would
                        // merge more vertices.
                        Imgproc.approxPolyDP(mat2, result, 0.01 * peri, true);
                        mat2.release();
                        lastRect = toPointList(result);
                        result.release();
                        // Any vertex count other than four moves on to the next blur; lastRect
                        // keeps the last result.
                        if (lastRect.size() == 4) {
                            int minX = lastRect.get(0).x , maxX = lastRect.get(0).x , minY = lastRect.get(0).y , maxY = lastRect.get(0).y;
                            for (int i = 0 ; i < 4 ; i++) {
                                if (lastRect.get(i).x < minX) minX = lastRect.get(i).x;
                                if (lastRect.get(i).x > maxX) maxX = lastRect.get(i).x;
                                if (lastRect.get(i).y < minY) minY = lastRect.get(i).y;
                                if (lastRect.get(i).y > maxY) maxY = lastRect.get(i).y;
                            }
                            // the quadrangle must cover at least 1/20 of the processed image
                            if ((maxX - minX) * (maxY - minY) < minArea) {
                                lastRect.clear();
                                // A quadrangle that is too small moves on to the next blur with
                                // the same edge threshold.
                                continue;
                            }
                            // Leaves both loops on the first accepted quadrangle.
                            break rect;
                        }
                    }
                }
            }
        }

        if (lastRect.size() != 4) {
            // Retries once with equalization. The resized copy is released first because the
            // recursive call makes its own from image.
            if (!equalize) {
                equalize = true;
                if (resize != image) {
                    resize.release();
                }
                return findCorners();
            }
            lastRect.clear();
            // These are the corners of the resized image. After scaling back, 500 with scale 4
            // gives 2000, but a non-integer scale can truncate to a pixel short of the edge.
            Point[] corners = {
                    new Point(0, 0),
                    new Point(resize.cols(), 0),
                    new Point(resize.cols(), resize.rows()),
                    new Point(0, resize.rows())
            };
            lastRect.add(corners[0]);
            lastRect.add(corners[1]);
            lastRect.add(corners[2]);
            lastRect.add(corners[3]);
        }

        // Points are scaled in place and truncated; a detection point at (123, 77) with scale 4
        // becomes (492, 308).
        for (Point p : lastRect) {
            p.x = (int) (p.x * scale);
            p.y = (int) (p.y * scale);
        }
        if (resize != image) {
            resize.release();
        }
        // Ordering happens in image coordinates, after scaling.
        return orderCorners(lastRect);
    }
}
