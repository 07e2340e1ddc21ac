/*
 * Holds one url string, with no logic of its own.
 */
package com.orange.note.home.http.model;

public class UrlModel {

    public String url;
}
