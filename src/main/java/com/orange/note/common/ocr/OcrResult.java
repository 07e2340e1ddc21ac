/*
 * Holds one recognition result: label, score, confidence, a float index and text, plus a point
 * list and an integer index list that grow through addPoint and addIndex. The lists start empty
 * and are returned directly, so changes made by callers alter this result.
 */
package com.orange.note.common.ocr;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class OcrResult {
    private String label; // 类别
    private float score; // 得分(可能性)
    private float confidence; // 置信度
    private float index;
    private String text;

    /**
     * The lists are created with the object, so addPoint and addIndex never meet null.
     */
    private List<Point> points = new ArrayList<>();
    private List<Integer> indexes = new ArrayList<>();

    public OcrResult() {

    }

    /**
     * Each call wraps the coordinates in a new Point; duplicates are kept in insertion order.
     */
    public void addPoint(int x, int y) {
        Point point = new Point(x, y);
        points.add(point);
    }

    public void addIndex(int index) {
        this.indexes.add(index);
    }

    public float getConfidence() {
        return confidence;
    }

    /**
     * This float index is separate from the integer indexes list.
     */
    public float getIndex() {
        return index;
    }

    public String getText() {
        return text;
    }

    public float getScore() {
        return score;
    }

    public String getLabel() {
        return label;
    }

    public List<Point> getPoints() {
        return points;
    }

    public List<Integer> getIndexes() {
        return indexes;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setIndex(float index) {
        this.index = index;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setLabel(String label) {
        this.label = label;
    }



}
