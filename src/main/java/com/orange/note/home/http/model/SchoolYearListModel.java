/*
 * Wraps a list of SchoolYearModel entries, one per school year.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class SchoolYearListModel {
    public List<SchoolYearModel> schoolYearList;
}
