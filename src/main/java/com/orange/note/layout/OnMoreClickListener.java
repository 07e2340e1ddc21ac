/*
 * Callback taking a key, edit and remove actions and an image; FormViewFactory hands it to filter
 * views.
 */
package com.orange.note.layout;

import com.orange.note.common.http.model.ActionEntity;

/**
 * 控件监听事件
 */
public interface OnMoreClickListener {
    void onClickMore(String key, ActionEntity editActionEntity, ActionEntity removeActionEntity, String image);
}
