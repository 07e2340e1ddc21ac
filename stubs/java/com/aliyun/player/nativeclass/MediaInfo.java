/* Stand-in for the Aliyun player SDK's MediaInfo (the player SDK is native and not served by any registry):
 * the title and duration of the source, as the player view hands them to its controls. */
package com.aliyun.player.nativeclass;

public class MediaInfo {
    private String title;
    private int duration;

    public String getTitle() { return title; }

    public void setTitle(String title) { this.title = title; }

    /** Duration in ms; 0 when unknown. */
    public int getDuration() { return duration; }

    public void setDuration(int duration) { this.duration = duration; }
}
