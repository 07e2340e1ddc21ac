/*
 * Plain data for one multi-function option: a name, an untyped value, unit text, colour strings,
 * type strings, an input type and placeholder text.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

@Keep
public class MultipleFunctionOptionModel {
    public String name;
    public Object value;
    public String unit;
    public String unitBackgroundColor;
    public String strokeColor;
    public String valueBackgroundColor;
    public String type;
    public String unitType;
    public String inputType;
    public String placeholder;
}
