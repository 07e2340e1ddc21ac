/*
 * Callback for a long press, given form id, component id, key and position.
 */
package com.orange.note.layout;

/**
 * 长按监听事件
 */
public interface OnLongClickListener {
    void onLongClick(String formId, String componentId, String key, int position);
}
