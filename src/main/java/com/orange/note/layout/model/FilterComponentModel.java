/*
 * Data for a filter component: selectable options, an optional trailing action option, a required
 * flag, a name prefix and a service type.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class FilterComponentModel extends BaseComponentModel {
    public List<ScreenOptionModel> options;
    public ActionOptionModel actionOption;
    public boolean required;
    public String prefix;
    public String serviceType;
}
