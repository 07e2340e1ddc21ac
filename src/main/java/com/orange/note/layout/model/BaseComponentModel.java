package com.orange.note.layout.model;

import androidx.annotation.Keep;

/**
 * One input of a server-built form: its type (TypeModel), the key it is sent under (name), what the
 * user sees (label, tips, placeholder) and its starting value.
 */
@Keep
public class BaseComponentModel {
    public String type;
    public String name;
    public String label;
    public String tips;
    public String placeholder;
    public Object value;
    public boolean hidden;
}
