/*
 * Tab entry pairing a nullable Integer tag id with a tab name.
 */
package com.orange.note.home.http.model;

public class QueryTabModel {
    public Integer tagId;
    public String tabName;
}
