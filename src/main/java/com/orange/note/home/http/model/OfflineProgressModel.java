/*
 * Offline processing progress: pending and total dot counts, a done flag, a percent to display and
 * an interval.
 */
package com.orange.note.home.http.model;

public class OfflineProgressModel {

    //待处理点数
    public int waitToDealDotCount;
    //总点数
    public int totalDotCount;
    //是否所有点数已处理完成
    public boolean allDone;
    //需要展示的百分比
    public int showPercentValue;
    //间隔时间
    public int timeSpan;
}
