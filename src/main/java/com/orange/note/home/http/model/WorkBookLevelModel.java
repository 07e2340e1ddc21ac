/*
 * One level with a label, a sort number and a transient select flag.
 */
package com.orange.note.home.http.model;

public class WorkBookLevelModel {

    public String label;
    //非网络传值
    public transient boolean select;
    public int sort;
}
