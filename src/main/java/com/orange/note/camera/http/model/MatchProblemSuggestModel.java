/*
 * Model with one public field, nextAction, that holds an ActionEntity.Dialog.
 */
package com.orange.note.camera.http.model;

import androidx.annotation.Keep;

import com.orange.note.common.http.model.ActionEntity;

@Keep
public class MatchProblemSuggestModel {

  public ActionEntity.Dialog nextAction;

}
