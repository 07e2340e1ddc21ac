/*
 * Holds one sampled pen position with its page identifiers, time, pressure, tilt and stroke
 * action. It also holds absolute coordinates derived from the raw grid and fine offsets. The full
 * constructor fills every raw field and computes absX and absY through computeCoord. The
 * no-argument constructor leaves everything at defaults until callers set them.
 */
package app.pen.model;

import android.graphics.Color;

import java.io.Serializable;

public class PenPoint implements Serializable, Cloneable {

    public enum PenAction {
        PEN_DOWN, PEN_MOVE, PEN_UP
    }

    public long timestamp; // timestamp since 2010/1/1 (1262275200 in Posix
    // time)
    public int counter;
    public int sectionId;
    public int ownerId;
    public int bookId;
    public int pageId;
    public int posX;
    public int posY;
    public int fineX;
    public int fineY;
    public int force;
    public PenAction action;

    /**
     * Not a constructor parameter, so points made by the full constructor always start black.
     */
    public int color = Color.BLACK;

    /**
     * These are derived values and go stale if posX, fineX, posY or fineY change without being
     * recomputed through computeCoord.
     */
    public float absX = 0.0f;
    public float absY = 0.0f;

    public int angle;

    public PenPoint() {

    }

    /**
     * Returns an empty string when action is null.
     */
    public String getActionName(){
        if(action == PenAction.PEN_DOWN){
            return "PEN_DOWN";
        }else if(action == PenAction.PEN_MOVE){
            return "PEN_MOVE";
        }else if(action == PenAction.PEN_UP){
            return "PEN_UP";
        }else {
            return "";
        }
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * Makes a shallow field copy; the catch is never reached because the class implements
     * Cloneable.
     */
    @Override
    protected Object clone() {
        PenPoint p = null;
        try {
            p = (PenPoint) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return p;
    }

    @Override
    public String toString() {
        // Adds a fixed millisecond offset to timestamp before printing it.
        return "{Counter:" + counter + ", SectionID:" + sectionId
                + ", OwnerID:" + ownerId + ", BookID:" + bookId + ", PageID:"
                + pageId + ", timelong:" + (timestamp + 1262275200000L) + ", x:" + posX + ", y:" + posY
                + ", fx:" + fineX + ", fy:" + fineY + ", ab_x:" + absX
                + ", ab_y:" + absY + ", force:" + force + ", type:" + action + ", angle:" + angle + "}";
    }

    public PenPoint(int counter, int sectionId, int ownerId, int bookId,
                    int pageId, long timestamp, int x, int y, int fx, int fy, int force, int angle, PenAction type) {

        this.counter = counter;
        this.sectionId = sectionId;
        this.ownerId = ownerId;
        this.bookId = bookId;
        this.pageId = pageId;
        this.timestamp = timestamp;

        this.posX = x;
        this.posY = y;
        this.fineX = fx;
        this.fineY = fy;
        this.force = force;
        this.angle = angle;

        this.action = type;
        this.absX = computeCoord(x, fx);
        this.absY = computeCoord(y, fy);
    }

    /**
     * Adds the fine offset in hundredths to the grid value, then scales by 15. Example: x 10 and
     * fx 50 give 15 × 10.5 = 157.5.
     */
    public static float computeCoord(int _x, int _fx) {
        float res =  15f * ((float)_x + (float)_fx / 100f);
        return res;
    }
}
