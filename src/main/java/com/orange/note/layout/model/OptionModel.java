package com.orange.note.layout.model;

import androidx.annotation.Keep;

/**
 * One choice of a select, switch or filter input: the text shown and the value sent.
 */
@Keep
public class OptionModel {
    public String displayName;
    public Object value;
    public boolean checked;
    public int selectLimit;
}
