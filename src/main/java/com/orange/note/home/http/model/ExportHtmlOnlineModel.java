/*
 * Holds the title and url of an exported page that is available online.
 */
package com.orange.note.home.http.model;

public class ExportHtmlOnlineModel {

    public String title;
    public String url;
}
