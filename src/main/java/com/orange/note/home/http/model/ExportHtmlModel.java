/*
 * Result of an HTML export: the page markup and title, three string-to-string maps and an untyped
 * question payload.
 */
package com.orange.note.home.http.model;

import java.util.Map;

public class ExportHtmlModel {

    public String html;
    public String title;
    public Map<String, String> resourceUrlMap;
    public Map<String, String> imgUrlMap;
    public Map<String, String> urlMd5Map;
    public Object newQuestionList;
}
