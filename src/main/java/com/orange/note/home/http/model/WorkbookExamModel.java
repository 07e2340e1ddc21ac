/*
 * Models a chapter tree as four levels of items for the expandable adapter entities of
 * com.chad.library. Each level returns a fixed item type, 0 to 3 through the TYPE_ constants, and
 * the three expandable levels return depth 0, 1 and 2 from getLevel. ChildrenBean3 is the leaf and
 * does not extend AbstractExpandableItem. Each level's children field holds the next level down,
 * as in the sample JSON.
 */
package com.orange.note.home.http.model;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class WorkbookExamModel extends AbstractExpandableItem<WorkbookExamModel.ChildrenBean> implements MultiItemEntity {

    /**
     * Item type codes, one per depth; getItemType at each level returns exactly one of them.
     */
    public static final int TYPE_FIRST = 0;
    public static final int TYPE_SECOND = 1;
    public static final int TYPE_THIRD = 2;
    public static final int TYPE_FOUR = 3;

    /**
     * label : 第一章内容
     * value : 1
     * chapterId : 3989
     * children : [{"label":"1.1单元测试数据","value":1,"checked":false,"children":[{"label":"1.2单元测试数据","value":1,"chapterId":2936,"checked":false,"children":null},{"label":"sdfdsfdsf","value":1,"chapterId":2936,"checked":false,"children":null}]}]
     */

    public String label;
    public String value;

    public Integer chapterId;
    public List<ChildrenBean> children;

    @Override
    public int getItemType() {
        return TYPE_FIRST;
    }

    /**
     * The top level reports depth 0, and ChildrenBean and ChildrenBean2 report 1 and 2.
     */
    @Override
    public int getLevel() {
        return 0;
    }

    public static class ChildrenBean extends AbstractExpandableItem<ChildrenBean2> implements MultiItemEntity {
        /**
         * label : 1.1单元测试数据
         * value : 1
         * checked : false
         * children : [{"label":"1.2单元测试数据","value":1,"chapterId":2936,"checked":false,"children":null},{"label":"sdfdsfdsf","value":1,"chapterId":2936,"checked":false,"children":null}]
         */

        public String label;
        public String value;

        public Integer chapterId;

        public Boolean checked;
        public List<ChildrenBean2> children;

        @Override
        public int getItemType() {
            return TYPE_SECOND;
        }

        @Override
        public int getLevel() {
            return 1;
        }
    }

    public static class ChildrenBean2 extends AbstractExpandableItem<ChildrenBean3> implements MultiItemEntity {
        /**
         * label : 1.2单元测试数据
         * value : 1
         * chapterId : 2936
         * checked : false
         * children : null
         */

        public String label;
        public String value;

        public Integer chapterId;

        public Boolean checked;
        public List<ChildrenBean3> children;

        @Override
        public int getItemType() {
            return TYPE_THIRD;
        }

        @Override
        public int getLevel() {
            return 2;
        }
    }

    /**
     * Leaf level: it only implements MultiItemEntity and has no getLevel, and its children list is
     * typed as ChildrenBean3 itself, null in the sample.
     */
    public static class ChildrenBean3 implements MultiItemEntity {
        /**
         * label : 1.2单元测试数据
         * value : 1
         * chapterId : 2936
         * checked : false
         * children : null
         */

        public String label;
        public String value;

        public Integer chapterId;

        public Boolean checked;
        public List<ChildrenBean3> children;

        @Override
        public int getItemType() {
            return TYPE_FOUR;
        }
    }
}
