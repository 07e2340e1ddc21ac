package com.orange.note.home.http.model;

import java.util.List;

/**
 * One student's homework result (/home/student_work_student_statistics): score, time cost and
 * revise results, the counts per score category and the student's task list.
 */
public class StudentWorkStudentStatisticsModel {

    public String studentName;
    public ResultBean scoreResult;
    public ResultBean timeCostResult;
    public ResultBean reviseResult;
    public List<ScoreCategoryListBean> scoreCategoryList;
    public List<StudentTaskListBean> studentTaskList;

    public static class ResultBean {
        public String label;
        public String value;
        public String color;
        public String taskName;
    }

    public static class ScoreCategoryListBean {
        public int count;
        public String score;
        public String color;
    }

    public static class StudentTaskListBean {
        public String taskName;
        public String value;
        public String color;
    }
}
