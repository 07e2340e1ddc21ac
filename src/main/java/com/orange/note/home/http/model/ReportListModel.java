/*
 * Report list with a show flag, check and total counts, and student rows of id, name and checked
 * flag; every boxed field may be null.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ReportListModel {

    public Boolean showReportFlag;
    public List<StudentListModel> studentList;
    public Integer reportCheckCount;
    public Integer reportTotalCount;

    public static class StudentListModel {
        public Integer studentId;
        public String name;
        public Boolean check;
    }

}
