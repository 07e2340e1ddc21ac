/*
 * One page of problem reports; all paging fields are boxed and may be null.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ProblemReportListModel {

    public Integer pageCount;
    public Integer pageSize;
    public Integer total;
    public Integer pageNo;
    public Boolean hasNext;
    public List<ProblemReportModel> dataList;
}
