/*
 * Pairs a file name with a url string.
 */
package com.orange.note.home.http.model;

public class HtmlFileModel {
    public String fileName;
    public String url;
}
