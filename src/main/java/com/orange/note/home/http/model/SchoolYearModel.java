/*
 * One school year: id, name, term number and whether it is current.
 */
package com.orange.note.home.http.model;

public class SchoolYearModel {
    public boolean current;
    public String  name;
    public String schoolYearId;
    public int  term;
}
