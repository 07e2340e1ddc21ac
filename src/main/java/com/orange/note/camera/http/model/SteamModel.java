/*
 * Plain holder for a message, an event type, a function name, an old-data flag and a
 * talkbackRounds string.
 */
package com.orange.note.camera.http.model;

public class SteamModel {


    public String message;
    public String eventType;
    public boolean oldData;
    public String functionName;

    public String talkbackRounds;


}
