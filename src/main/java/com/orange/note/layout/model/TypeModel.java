/*
 * Holds the component type names as string constants, so other code can compare a model's type
 * string against one shared set of values.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

@Keep
public class TypeModel {
    public static final String
            SINGLE = "single"
            , MULTIFUNCTION = "multifunction"
            , SWITCH = "switch"
            , TEXT = "text"
            , NUMBER = "number"
            , MULTIPLE = "multiple"
            , SCREEN = "screen"
            , CHANGE = "change"
            ;
}
