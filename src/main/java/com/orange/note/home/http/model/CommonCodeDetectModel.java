/*
 * Holds a detected code's value and its type, both as strings.
 */
package com.orange.note.home.http.model;

public class CommonCodeDetectModel {
	public String value;
	public String type;
}
