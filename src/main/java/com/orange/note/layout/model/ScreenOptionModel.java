package com.orange.note.layout.model;

import androidx.annotation.Keep;

/**
 * A choice of a filter ("screen") input: "all" clears the others, system choices come from the
 * server, customType "time" asks for a date range, href switches the form shown.
 */
@Keep
public class ScreenOptionModel extends OptionModel {
    public boolean all;
    public boolean system;
    public String customType;
    public String href;
}
