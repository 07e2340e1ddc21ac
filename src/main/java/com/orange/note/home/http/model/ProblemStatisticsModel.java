/*
 * Problem statistics for a class: the class name, its sub-groups and a ranking of problems, with
 * class and grade rates kept as strings.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class ProblemStatisticsModel {

    /**
     * 班级名称
     */
    public String className;
    /**
     * 子分组
     */
    public List<GroupListItemModel> groupList;
    public List<ProblemRankItemModel> problemRankVOS;

    /**
     * Rates are strings, so any arithmetic on them needs parsing first; the numeric fields are
     * boxed and can be null.
     */
    public static class ProblemRankItemModel {
        /**
         * 班级得分率
         */
        public String classScore;
        /**
         * 班级错误人数比例
         */
        public String wrongPeopleNumber;
        /**
         * 班级错误率
         */
        public String classErrorScore;
        /**
         * 年级得分率
         */
        public String gradeScore;
        /**
         * 年级错误率
         */
        public String gradeErrorScore;

        /**
         * 所属知晓分组名称
         */
        public String groupName;
        /**
         * 题干
         */
        public String problemTitle;
        /**
         * 错误知识点数量
         */
        public Integer wrongProblemNumber;
        /**
         * 子题数
         */
        public Integer subNo;
        /**
         * 子分组id
         */
        public Integer groupId;
        public Integer scoreUnitNo;
        /**
         * 题号
         */
        public Integer questionNo;
    }

    /**
     * Sub-group entry. parentId holds the id of its parent group, so the hierarchy is kept in ids
     * rather than in nesting. select is transient, so Java serialization skips it, and it starts
     * false on every new instance.
     */
    public static class GroupListItemModel {
        /**
         * 子分组id
         */
        public Integer groupId;
        /**
         * 子分组名称
         */
        public String groupName;
        /**
         * 排序id
         */
        public Integer groupSort;
        /**
         * 父分组id
         */
        public Integer parentId;
        /**
         * 是否点选中
         */
        public transient boolean select;
    }
}
