/*
 * Grouped report entry: date text, group id, problem count, name, status code, version and the
 * report ids it covers.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ProblemReportModel {

    public String dateStr;
    public Integer groupId;
    public Integer problemCount;
    public String reportName;
    public Integer reportStatus;//1.审核中，2.审核通过，3.审核不通过
    public Integer reportVersion;
    public List<Integer> reportIdList;
}
