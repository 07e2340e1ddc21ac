package com.dalrilor.bpen.common;

import com.dalrilor.bpen.model.LegacyPointData;

import java.util.ArrayList;
import java.util.List;

/** Strokes the pen sent in the store-and-acknowledge mode (ackmode 2), kept in the order received until taken. */
public class PointStore {
    private static final List<List<LegacyPointData>> strokes = new ArrayList<>();

    public static synchronized void save(List<LegacyPointData> points) {
        strokes.add(new ArrayList<>(points));
    }

    /** The strokes saved so far; the store is empty afterwards. */
    public static synchronized List<List<LegacyPointData>> takeAll() {
        List<List<LegacyPointData>> all = new ArrayList<>(strokes);
        strokes.clear();
        return all;
    }
}
