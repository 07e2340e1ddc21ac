/*
 * Wraps a workbookLevelList of WorkBookLevelModel items, with no logic of its own.
 */
package com.orange.note.home.http.model;

import java.util.List;

public class WorkBookLevelListModel {

    public List<WorkBookLevelModel> workbookLevelList;
}
