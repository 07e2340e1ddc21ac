/*
 * Top-level (level 0) node of an expandable list whose children are KnowledgePointItem entries.
 * getItemType reports 0 so a multi-type adapter can pick the chapter row, and the public flags
 * carry row state.
 */
package com.orange.note.camera.bo;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 描述: 章节
 */
public class ChapterItem extends AbstractExpandableItem<KnowledgePointItem> implements MultiItemEntity {

    public static final int TYPE_CHAPTER = 0;

    public String title;
    public String subtitle;

    public boolean selected;
    public boolean expanded;
    public boolean enabled;
    public boolean checked;

    @Override
    public int getItemType() {
        return TYPE_CHAPTER;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
