package com.orange.note.layout.model;

import androidx.annotation.Keep;

/**
 * A number changed by steps between min and max, shown with its unit.
 */
@Keep
public class StepComponentModel extends BaseComponentModel {
    public int min;
    public int max;
    public int step;
    public String unit;
}
