package com.orange.note.home.http.model;

/**
 * Holds a single public string field that is null until assigned; there is no other state or
 * behavior.
 */
public class DrawDotModel {
	
	public String imgBase64;
}
