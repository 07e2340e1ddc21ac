/*
 * Component model whose only own field is a list of multi-function options.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class MultipleFunctionComponentModel extends BaseComponentModel {
    public List<MultipleFunctionOptionModel> options;
}
