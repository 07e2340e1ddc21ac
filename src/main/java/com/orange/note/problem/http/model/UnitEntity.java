/*
 * Chapter unit with id, name and order, all kept as strings.
 */
package com.orange.note.problem.http.model;

import androidx.annotation.Keep;

@Keep
public class UnitEntity {
    public String unitId;
    public String unitName;
    public String unitOrder;
}
