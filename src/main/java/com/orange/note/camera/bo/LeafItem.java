/*
 * Bottom row of the chapter tree with item type 2. It is not an expandable item, so it holds no
 * children and defines no level.
 */
package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 描述:知识点
 */
public class LeafItem implements MultiItemEntity {

    public static final int TYPE_LEAF = 2;

    public String title;
    public String description;
    public boolean selected;
    public boolean expanded;
    public boolean checked;

    @Override
    public int getItemType() {
        return TYPE_LEAF;
    }

}
