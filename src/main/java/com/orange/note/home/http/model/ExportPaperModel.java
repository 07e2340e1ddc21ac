/*
 * Holds the single url returned for an exported paper.
 */
package com.orange.note.home.http.model;

public class ExportPaperModel {

    public String url;
}
