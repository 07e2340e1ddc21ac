package com.orange.note.singleclick;

/**
 *
 * Desc : the resource for the  lib class
 */
public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820698;
        public static final int com_orange_note_singleclick_tag_key = R.string.app_name + 91;

        private string() {

        }
    }
}
