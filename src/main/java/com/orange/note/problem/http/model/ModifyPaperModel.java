/*
 * Paper edit form: the paper id and name plus content settings. Each setting is a form field with
 * type, label, tips, a selectLimit count, untyped placeholder and value objects, and options
 * carrying a value, display name and checked flag.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ModifyPaperModel {

    public int paperId;
    public String paperName;
    public List<ContentSettingsBean> contentSettings;

    @Keep
    public static class ContentSettingsBean {

        public String name;
        public String type;
        public Object placeholder;
        public String label;
        public String tips;
        public int selectLimit;
        public Object value;
        public List<OptionsBean> options;

        @Keep
        public static class OptionsBean {

            public String value;
            public String displayName;
            public boolean checked;
        }
    }
}
