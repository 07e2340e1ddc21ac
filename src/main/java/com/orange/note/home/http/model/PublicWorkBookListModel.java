/*
 * Public workbook detail: ids and names, a message for when nothing is corrected, correction
 * progress entries and two lists of tree nodes.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class PublicWorkBookListModel {

    public int id;

    public String latestCorrectId;
    public String workbookName;
    public String subject;

    public int subjectId;

    public String noCorrectToast;

    public List<ProgressVO> correctProgressList;

    /**
     * Both lists hold SubNodeListBean, which has its own subNodeList, so each node can carry
     * children to any depth.
     */
    public List<SubNodeListBean> nodeList;
    public List<SubNodeListBean> subNodeList;

    public static class ProgressVO {

        public int reviseValue;
        public int total;
        public int value;
        public String id;
        public boolean canRevise;
    }

    public static class SubNodeListBean {

        public String name;
        public String data;
        public String id;
        public String parentId;
        public boolean leaf;
        public boolean checked;
        public String coursewareId;
        public List<SubNodeListBean> subNodeList;
    }
}
