// Stand-in for MPAndroidChart 3.x (com.github.PhilJay:MPAndroidChart), which no registry here serves: only the members the app calls, drawing the data it is given.
package com.github.mikephil.charting.data;

public class RadarEntry extends Entry {
    public RadarEntry(float value) {
        super(0f, value);
    }

    public RadarEntry(float value, Object data) {
        super(0f, value, data);
    }

    public float getValue() {
        return getY();
    }
}
