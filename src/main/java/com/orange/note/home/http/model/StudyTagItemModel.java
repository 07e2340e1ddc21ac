/*
 * One tag list item for a multi-type adapter: type selects TYPE_SINGLE or TYPE_LIST, and a title
 * heads the tag items.
 */
package com.orange.note.home.http.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

public class StudyTagItemModel implements MultiItemEntity {
    public Integer type;
    public String title;
    public List<TagCoreModel> itemList;

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_LIST = 1;

    /**
     * Returns the Integer type unboxed, so type must be set before the adapter asks for the item
     * type.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
