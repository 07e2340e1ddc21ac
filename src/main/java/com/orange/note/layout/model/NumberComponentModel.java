/*
 * Declares nothing of its own; it carries only BaseComponentModel's fields.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

@Keep
public class NumberComponentModel extends BaseComponentModel {
}
