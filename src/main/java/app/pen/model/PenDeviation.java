/*
 * Mutable holder for three floats named target, up and diff, with getters, setters and a one-line
 * toString that ends in a newline. Nothing here derives diff from the other two.
 */
package app.pen.model;

public class PenDeviation {

    private float target; // 目标点

    private float up;

    private float diff;//差

    public float getTarget() {
        return target;
    }

    public float getDiff() {
        return diff;
    }

    public float getUp() {
        return up;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void setDiff(float diff) {
        this.diff = diff;
    }

    public void setUp(float backUp) {
        this.up = backUp;
    }

    @Override
    public String toString() {
        return "目:" + target + "上:"+up+",差:"+diff +"\n";
    }
}
