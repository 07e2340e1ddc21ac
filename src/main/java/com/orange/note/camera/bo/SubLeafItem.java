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

    @Override
    public int getItemType() {
        return TYPE_SUB_LEAF;
    }
}
