package com.orange.note.home.http.model;

import java.util.List;

/**
 * Holds only levelList, which stays null until it is assigned.
 */
public class WorkBookTimeCostListModel {

    public List<WorkBookLevelModel> levelList;
}
