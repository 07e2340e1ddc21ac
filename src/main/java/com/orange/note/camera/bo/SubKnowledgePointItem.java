/*
 * Level 1 node between a SectionItem parent and SubLeafItem children, with item type 1.
 * getKnowledgeName and isSelected hand back the title and selected fields directly, with nothing
 * computed.
 */
package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SubKnowledgePointItem extends AbstractExpandableItem<SubLeafItem> implements MultiItemEntity {

    public static final int TYPE_SUB_POINT = 1;

    public String title;
    public String subtitle;

    public boolean selected;
    public boolean checked;

    /** The knowledge picker's name for title (displayName). */
    public String getKnowledgeName() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int getItemType() {
        return TYPE_SUB_POINT;
    }

    @Override
    public int getLevel() {
        return 1;
    }

}
