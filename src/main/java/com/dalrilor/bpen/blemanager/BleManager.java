package com.dalrilor.bpen.blemanager;

import com.dalrilor.bpen.model.PointData;

import java.util.List;

/** Holds the callback through which the stroke builder hands on finished dots. */
public class BleManager {
    /** Dots ready to be delivered, with the sequence number of their packet. */
    public interface BatchCallback {
        void onBatch(List<PointData> list, int seq);
    }
}
