/*
 * One page of paper query results with paging figures; each item describes one paper through
 * nullable boxed fields.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class PaperQueryModel {

    public String extraInfo;
    public boolean hasNext;
    public int total;
    public int pageSize;
    public int pageCount;
    public int pageNo;
    public List<PaperQueryItemModel> dataList;

    /**
     * Boxed types let absent values stay null, so sort, id or recordProtected must be null-checked
     * before unboxing.
     */
    public static class PaperQueryItemModel {

        public Integer gradeTerm;
        public String gradeName;
        public Integer subjectId;
        public String paperTypeName;
        public Integer paperTypeId;
        public String createTime;
        public String name;
        public Integer questionCount;
        public String subjectName;
        public Integer id;
        public Integer sort;
        public Boolean recordProtected;
    }
}
