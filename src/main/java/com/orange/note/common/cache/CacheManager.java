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

    /** The problem part last removed, until its file is released. */
    private Pair<Float, String> released;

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

    /** The problem picture of a problem already saved: its first part (a URL); a missing one leaves the slot empty. */
    public void putProblemImage(float ratio, String url) {
        problemPartOne = android.text.TextUtils.isEmpty(url) ? null : new Pair<>(ratio, url);
    }

    public void putOriginalImage(float ratio, String url) {
        originalPartOne = android.text.TextUtils.isEmpty(url) ? null : new Pair<>(ratio, url);
    }

    public void putRightImage(float ratio, String url) {
        rightPartOne = android.text.TextUtils.isEmpty(url) ? null : new Pair<>(ratio, url);
    }

    /** Deleting the first part moves the second up into its place. */
    public void removeProblemPartOne() {
        released = problemPartOne;
        problemPartOne = problemPartTwo;
        problemPartTwo = null;
    }

    public void removeProblemPartTwo() {
        released = problemPartTwo;
        problemPartTwo = null;
    }

    public void removeRightPartOne() {
        rightPartOne = rightPartTwo;
        rightPartTwo = null;
    }

    public void removeRightPartTwo() {
        rightPartTwo = null;
    }

    /** Deletes the local file of the problem part just removed (a cropped picture); URLs are left alone. */
    public void releaseProblemPartOne() {
        release();
    }

    public void releaseProblemPartTwo() {
        release();
    }

    private void release() {
        if (released != null && released.second != null && !released.second.startsWith("http")) {
            new java.io.File(released.second).delete();
        }
        released = null;
    }

    public void clear() {
        problemPartOne = problemPartTwo = originalPartOne = originalPartTwo = rightPartOne = rightPartTwo = null;
    }
}
