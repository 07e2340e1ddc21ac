package com.orange.note.singleclick;

/**
 *
 * Desc : set the click interval
 */
public class ClickInterval {


    /**
     * Created eagerly, so every caller of getInstance shares one interval.
     */
    private static ClickInterval instance = new ClickInterval();
    private long interval = 500;

    private ClickInterval() {

    }

    public static ClickInterval getInstance() {
        return instance;
    }

    public long getInterval() {
        return interval;
    }

    /**
     *
     * @param interval the click interval
     */
    public void setInterval(long interval) {
        // Stored as given; zero or negative values are not rejected.
        this.interval = interval;
    }
}
