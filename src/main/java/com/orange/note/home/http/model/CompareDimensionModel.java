/*
 * A comparison option; the transient current flag marks the selected option locally.
 */
package com.orange.note.home.http.model;

public class CompareDimensionModel {
	public String type;
	public String label;
	public String value;
	public transient boolean current;
}
