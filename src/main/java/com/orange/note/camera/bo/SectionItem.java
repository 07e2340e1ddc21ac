/*
 * Level 0 node of a second expandable tree whose children are SubKnowledgePointItem entries, with
 * item type 0. getKnowledgeName exposes title under the name the knowledge picker reads.
 */
package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SectionItem extends AbstractExpandableItem<SubKnowledgePointItem> implements MultiItemEntity {

    public static final int TYPE_SECTION = 0;

    public String title;
    public String subtitle;

    public boolean selected;
    public boolean checked;

    /** The knowledge picker's name for title (displayName). */
    public String getKnowledgeName() {
        return title;
    }

    @Override
    public int getItemType() {
        return TYPE_SECTION;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
