package com.orange.note.common.cache;

import android.util.Pair;

/**
 * The pictures of the problem being added or edited, kept in memory between the capture, crop,
 * edit and problem screens: two parts each of the problem, its original and its answer, each as
 * (height-to-width ratio, local path or URL).
 */
public final class CacheManager {

    private static final CacheManager INSTANCE = new CacheManager();

    private Pair<Float, String> problemPartOne;
    private Pair<Float, String> problemPartTwo;
    private Pair<Float, String> originalPartOne;
    private Pair<Float, String> originalPartTwo;
    private Pair<Float, String> rightPartOne;
    private Pair<Float, String> rightPartTwo;

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public Pair<Float, String> getProblemPartOne() {
        return problemPartOne;
    }

    public Pair<Float, String> getProblemPartTwo() {
        return problemPartTwo;
    }

    public Pair<Float, String> getOriginalPartOne() {
        return originalPartOne;
    }

    public Pair<Float, String> getOriginalPartTwo() {
        return originalPartTwo;
    }

    public Pair<Float, String> getRightPartOne() {
        return rightPartOne;
    }

    public Pair<Float, String> getRightPartTwo() {
        return rightPartTwo;
    }

    public void setProblemPart1(Pair<Float, String> part) {
        problemPartOne = part;
    }

    public void setProblemPart2(Pair<Float, String> part) {
        problemPartTwo = part;
    }

    public void setOriginalPart1(Pair<Float, String> part) {
        originalPartOne = part;
    }

    public void setOriginalPart2(Pair<Float, String> part) {
        originalPartTwo = part;
    }

    public void setRightPart1(Pair<Float, String> part) {
        rightPartOne = part;
    }

    public void setRightPart2(Pair<Float, String> part) {
        rightPartTwo = part;
    }

    /** The cropped first part of a new problem, before it is edited. */
    public void saveCropPartOne(Pair<Float, String> part) {
        problemPartOne = part;
    }

    public void saveCropPartTwo(Pair<Float, String> part) {
        problemPartTwo = part;
    }

    /** The picture the server matched no question for: it stands as the problem's first part. */
    public void saveMatchResult(float ratio, String imgUrl) {
        problemPartOne = new Pair<>(ratio, imgUrl);
    }

    public void clear() {
        problemPartOne = problemPartTwo = originalPartOne = originalPartTwo = rightPartOne = rightPartTwo = null;
    }
}
