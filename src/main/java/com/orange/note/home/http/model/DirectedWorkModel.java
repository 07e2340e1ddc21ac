/*
 * One page of directed-work results. It holds paging fields (pageNo, pageSize, total, pageCount,
 * hasNext) and the items in dataList. Each item describes a courseware's work: its arrangement and
 * type, flags for showing the correct and push buttons, and lists of students grouped by status.
 * Only the unsubmitted and full-score lists have typed elements.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class DirectedWorkModel {
    public int pageCount;
    public String extraInfo;
    public int pageNo;
    public List<DirectedWorkItemModel> dataList;
    public boolean hasNext;
    public int total;
    public int pageSize;

    /**
     * Boxed fields stay null when a value is absent, unlike primitive fields that would read 0 or
     * false.
     */
    public static class DirectedWorkItemModel {
        public Boolean correctState;
        public Integer coursewareId;
        public String topLeftText;
        public String coursewareName;
        public String topRightText;
        public Integer arrangementType;
        public String arrangementTypeName;
        public Integer studentCount;
        public Boolean showCorrectButton;
        public String subjectName;
        public Integer workType;
        public Boolean showPushButton;
        public String createTime;
        public Object problemOrigin;
        public List<StudentUnSubmitItemModel> studentUnSubmitList;
        /**
         * Wildcard element types carry no field mapping, so the elements are whatever the parser
         * builds for them.
         */
        public List<?> studentFinishedList;
        public List<StudentFullItemModel> studentFullList;
        public List<?> studentUnCorrectList;
        public List<?> studentUnReviseList;

        /**
         * Has the same fields as StudentFullItemModel: name, directed-work id and student id.
         */
        public static class StudentUnSubmitItemModel {
            public String studentName;
            public Integer directedWorkId;
            public Integer studentId;
        }

        public static class StudentFullItemModel {
            public String studentName;
            public Integer directedWorkId;
            public Integer studentId;
        }
    }
}
