package com.orange.note.layout.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A choice among tags: selectLimit 1 allows one, anything else many.
 */
@Keep
public class SelectComponentModel extends BaseComponentModel {
    public List<OptionModel> options;
    public int selectLimit;
}
