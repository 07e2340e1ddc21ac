/*
 * Holds one wrong-problem number as text.
 */
package com.orange.note.home.http.model;

public class StudentProblemModel {
    public String wrongProblemNumber;
}
