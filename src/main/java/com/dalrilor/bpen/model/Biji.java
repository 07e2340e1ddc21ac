package com.dalrilor.bpen.model;

/** Sizes of the pen's printed pages in millimetres, by page type. */
public class Biji {
    private static final float[] A4 = {210f, 297f};
    private static final float[] A5 = {148f, 210f};

    public static float[] getPage(int pageNo) {
        return pageNo == 1 ? A5 : A4;
    }
}
