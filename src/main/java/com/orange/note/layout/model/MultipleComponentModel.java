/*
 * Declares nothing of its own; options and selectLimit come from SelectComponentModel.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

@Keep
public class MultipleComponentModel extends SelectComponentModel {
}
