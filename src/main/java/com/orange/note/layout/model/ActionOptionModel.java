/*
 * Option that carries two action entities; the filter view renders it as its trailing "more" tag.
 */
package com.orange.note.layout.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ActionEntity;

@Keep
public class ActionOptionModel extends OptionModel {
    public ActionEntity action;
    public ActionEntity apiAction;
}
