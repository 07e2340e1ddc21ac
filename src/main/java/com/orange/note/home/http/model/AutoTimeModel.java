/*
 * Plain bean holding a description and a list of time windows. Each window carries int start, end
 * and auto-off values behind getters and setters, so any value can be mapped in or out.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class AutoTimeModel {

    private String des;
    /**
     * Stays null until it is set, so callers must check before iterating.
     */
    private List<OffTimeListBean> offTimeList;

    public String getDes() {
        return des;
    }

    public List<OffTimeListBean> getOffTimeList() {
        return offTimeList;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setOffTimeList(List<OffTimeListBean> offTimeList) {
        this.offTimeList = offTimeList;
    }

    /**
     * One window. Its int fields have no range checks and default to 0 when never set.
     */
    public static class OffTimeListBean {

        private int autoOffTime;
        private int endTime;
        private int startTime;

        public int getAutoOffTime() {
            return autoOffTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getStartTime() {
            return startTime;
        }

        public void setAutoOffTime(int autoOffTime) {
            this.autoOffTime = autoOffTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }
    }
}
