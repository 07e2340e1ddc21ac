// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.model;

public class GradientColor {
    private int startColor;
    private int endColor;

    public GradientColor(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }
}
