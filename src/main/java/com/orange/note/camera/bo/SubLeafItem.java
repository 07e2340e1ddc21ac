package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SubLeafItem implements MultiItemEntity {

    /**
     * Innermost row under a sub knowledge point, with no children and type 2.
     */
    public static final int TYPE_SUB_LEAF = 2;

    public String title;
    public String subtitle;

    public boolean selected;
    public boolean checked;

    /** The knowledge picker's name for subtitle (the knowledge id). */
    public String getKnowledgeId() {
        return subtitle;
    }

    /** The knowledge picker's name for title (displayName). */
    public String getKnowledgeName() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getItemType() {
        return TYPE_SUB_LEAF;
    }
}
