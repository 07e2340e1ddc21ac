/*
 * Wraps a list of ClassModel entries.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class TotalClassModel {
    public List<ClassModel> classList;
}
