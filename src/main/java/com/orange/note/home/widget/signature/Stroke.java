/*
 * Holds the dots of one pen stroke and turns them into an Android Path through the pen SDK's
 * stroke builder. The path is scaled from the dot space (dw × dh) to frame pixels (fw × fh). After
 * a successful buildPath the stroke is drawn filled (style 2), and static helpers map points and
 * levels.
 */
package com.orange.note.home.widget.signature;

import android.graphics.Matrix;
import android.graphics.Path;

import com.afpensdk.pen.mod.AFStrokeBuilder;
import com.afpensdk.pen.mod.AFStrokeOptions;
import com.afpensdk.structure.AFDot;

import java.util.ArrayList;

public class Stroke {
    private ArrayList<AFDot> dots = null;
    public Path path;
    int index;
    int style = 1; // 1: outlined stroke, 2: filled path
    /**
     * The constructor fills this with four points at (0, 0).
     */
    ArrayList<Point2> corners;

    public static class Point2 {
        public float x;
        public float y;
        public Point2(float x1, float y1) {
            x = x1;
            y = y1;
        }
    }

    public Stroke() {
        dots = new ArrayList<>();
        corners = new ArrayList<>();
        for(int i=0;i< 4;i++){
            corners.add(new Point2(0,0));
        }
    }

    public static Point2 scalePoint(float dw, float dh, float dx, float dy, int fw, int fh) {
        // Each axis is scaled separately, and a coordinate at or past the extent is returned as
        // the extent itself. For example, dw 100, fw 50, dx 40 gives 20, while dx 120 gives 100.
        float x = dx >= dw ? dw : dx * (fw / dw);
        float y = dy >= dh ? dh : dy * (fh / dh);
        return new Point2(x, y);
    }

    public boolean addDot(AFDot dot) {
        dots.add(dot);
        return true;
    }

    public boolean createDot(int xPos, int yPos, int type, int pressure) {
        AFDot dot = new AFDot();

        // Divides by 4 and truncates, so 1003 becomes 250.
        dot.X = (int) (xPos / 4.0);
        dot.Y = (int) (yPos / 4.0);
        dot.type = type;
        dot.reserved1 = pressure;
        dots.add(dot);

        return true;
    }

    public void updatePath(float dw, float dh, int fw, int fh){
        // startIndex is passed as from, and the current dot count as until.
        buildPath(dw, dh, fw, fh, startIndex, dots.size());
    }

    public void buildPath(float dw, float dh, int fw, int fh, int from, int until) {
        AFStrokeOptions options = new AFStrokeOptions();
        options.size = PenConfig.getInstance().getPenSize(PenConfig.getInstance().level);
        AFStrokeBuilder builder = new AFStrokeBuilder();
        builder.setOptions(options);
        // The builder receives the whole dot list; on a null result the path and style stay as
        // they were.
        ArrayList<ArrayList<Double>> strokePoints = builder.getStrokePoints(dots);

        if(strokePoints==null){
            return;
        }
        Path result = builder.buildPath(strokePoints);

        Matrix m = new Matrix();
        // The axes are scaled independently; for example, 1080 / 9922 ≈ 0.1088.
        float scaleW = fw / dw;
        float scaleH = fh / dh;
        float scale = Math.max(scaleW, scaleH);
        m.setScale(scaleW, scaleH);

        result.transform(m);

        path = result;
        // Switching the style makes SignatureView fill this path instead of outlining it.
        style = 2;
    }

    public AFDot getDot(int index) {
        return dots.get(index);
    }

    public ArrayList<AFDot> getDots() {
        return dots;
    }

    public void setDots(ArrayList<AFDot> dots) {
        this.dots = dots;
    }

    public int startIndex;


    // static util functions

    public static float levelToWidth(int level) {
        // Levels 1 to 5 give 9.9, 13.2, 16.5, 21.45 and 24.75; any other level gives 16.5.
        float width = 16.5f;
        if (level == 1) {
            width = 0.006f * 1650;
        } else if (level ==2) {
            width = 0.008f * 1650;
        } else if (level ==3) {
            width = 0.010f * 1650;
        } else if (level ==4) {
            width = 0.013f * 1650;
        } else if (level ==5) {
            width = 0.015f * 1650;
        }
        return width;
    }
}
