package com.orange.note.home.http.model;

import java.util.List;

/**
 * One student's result on a homework task (学生作业统计): the score, time-cost and revise results,
 * the counts per score band and the student's tasks.
 */
public class StudentWorkStudentStatisticsModel {
    public String studentName;
    public ResultBean scoreResult;
    public ResultBean timeCostResult;
    public ResultBean reviseResult;
    public List<ScoreCategoryListBean> scoreCategoryList;
    public List<StudentTaskListBean> studentTaskList;

    /** A result shown as a coloured badge: its value, label, colour and the task it belongs to. */
    public static class ResultBean {
        public String value;
        public String label;
        public String color;
        public String taskName;
    }

    /** One score band: its score label, colour and how many of the student's tasks fall in it. */
    public static class ScoreCategoryListBean {
        public String score;
        public String color;
        public int count;
    }

    /** One task of the student with its result. */
    public static class StudentTaskListBean {
        public String taskName;
        public String value;
        public String color;
    }
}
