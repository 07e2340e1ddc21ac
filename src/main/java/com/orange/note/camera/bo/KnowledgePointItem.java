/*
 * Second-level (level 1) node of the expandable list, nested under a ChapterItem and holding
 * LeafItem children. Its item type is 1, between the chapter's 0 and the leaf's 2.
 */
package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 描述:知识点
 */
public class KnowledgePointItem extends AbstractExpandableItem<LeafItem> implements MultiItemEntity {

    public static final int TYPE_POINT = 1;

    public String title;
    public String description;
    public boolean selected;
    public boolean expanded;
    public boolean checked;

    @Override
    public int getItemType() {
        return TYPE_POINT;
    }

    @Override
    public int getLevel() {
        return 1;
    }

}
