/*
 * Mutable holder for one tab's label text, which can be changed after construction.
 */
package com.orange.note.camera.tab;

public class TabItem {
    private String text;

    public TabItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
