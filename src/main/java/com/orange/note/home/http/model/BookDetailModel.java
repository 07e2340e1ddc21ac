/*
 * Carries a book's id, name and school-year id.
 */
package com.orange.note.home.http.model;

public class BookDetailModel {

	public int bookId;
	public String bookName;
	public int schoolYearId;
}
