/*
 * Wraps a single MainAdsModel under the mainAds field.
 */
package com.orange.note.home.http.model;

public class MainAdsContentModel {

    public MainAdsModel mainAds;

}
