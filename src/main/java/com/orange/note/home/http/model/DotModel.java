/*
 * Public-field holder with no behavior; every value is read and written directly and stays zero or
 * null until assigned.
 */
package com.orange.note.home.http.model;

public class DotModel {
	
	public int x;
	public int y;
	public int force;
	public int sectionID;
	public int ownerID;
	public int pageID;
	public int bookID;
	public long timelong;
	public long usTimelong;
	public int counter;
	public String type;
	public int angle;
	public int fx;
	public int fy;
}
