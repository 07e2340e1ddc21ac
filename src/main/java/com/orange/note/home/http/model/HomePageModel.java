/*
 * Home screen summary holding one student work entry and one test paper entry; each has a
 * corrected value and a title behind plain accessors.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

/**
 * Kept from shrinking so its private fields keep their names for reflection-based mapping.
 */
@Keep
public class HomePageModel {

    private StudentWorkBean studentWork;
    /**
     * Either entry stays null until it is set.
     */
    private TestPaperBean testPaper;

    public StudentWorkBean getStudentWork() {
        return studentWork;
    }

    public TestPaperBean getTestPaper() {
        return testPaper;
    }

    public void setStudentWork(StudentWorkBean studentWork) {
        this.studentWork = studentWork;
    }

    public void setTestPaper(TestPaperBean testPaper) {
        this.testPaper = testPaper;
    }

    public static class StudentWorkBean {
        /**
         * 1：有更新提醒，0：无更新提醒
         */
        private int corrected;
        /**
         * 标题名称， null 表示无任务或无未完成作业
         */
        private String title;

        public int getCorrected() {
            return corrected;
        }

        public String getTitle() {
            return title;
        }

        public void setCorrected(int corrected) {
            this.corrected = corrected;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    /**
     * Has the same two fields as StudentWorkBean, but no meaning is given here for its corrected
     * values, so the 1/0 rule documented there does not carry over.
     */
    public static class TestPaperBean {

        private int corrected;
        private String title;

        public int getCorrected() {
            return corrected;
        }

        public String getTitle() {
            return title;
        }

        public void setCorrected(int corrected) {
            this.corrected = corrected;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
