/*
 * Pairs an ad id with an ActionEntity.Dialog value.
 */
package com.orange.note.home.http.model;

import com.orange.note.common.http.model.ActionEntity;

public class MainAdsModel {

    public ActionEntity.Dialog dialog;
    public String adsId;
}
