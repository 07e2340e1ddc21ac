package com.orange.note.camera.http.model;

/**
 * The custom tag the server created or renamed.
 */
public class AddCustomTagModel {
    public String tagId;
    public String tagValue;
}
