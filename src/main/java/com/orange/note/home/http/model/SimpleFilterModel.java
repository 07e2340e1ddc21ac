package com.orange.note.home.http.model;

import com.orange.note.tagview.Tag;

import java.util.ArrayList;

/** One filter of a list screen: its label and the tags to pick from. */
public class SimpleFilterModel {

    public String label;
    public ArrayList<Tag> options;
}
