/*
 * Holds a list of BoxModel objects plus a horizontal min and max, starting as an empty list with
 * both bounds 0. Nothing here derives maxX or minX from the boxes, so callers must keep them in
 * step.
 */
package com.orange.note.camera.bo;

import com.orange.note.camera.http.model.BoxModel;

import java.util.ArrayList;
import java.util.List;

public class BoxCollection {

    private List<BoxModel> boxes = new ArrayList<>();

    private float maxX;

    private float minX;

    public List<BoxModel> getBoxes() {
        return boxes;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMinX() {
        return minX;
    }

    public void setBoxes(List<BoxModel> boxes) {
        this.boxes = boxes;
    }

    public void setMaxX(float maxX) {
        this.maxX = maxX;
    }

    public void setMinX(float minX) {
        this.minX = minX;
    }
}
