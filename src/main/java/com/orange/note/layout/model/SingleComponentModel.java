/*
 * Adds no fields; its options and selectLimit are inherited from SelectComponentModel.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

@Keep
public class SingleComponentModel extends SelectComponentModel {
}
