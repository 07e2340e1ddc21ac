/*
 * Pairs a pen's display name with its penMac value.
 */
package com.orange.note.home.http.model;

public class PenNameModel {

    public String penName;
    public String penMac;
}
