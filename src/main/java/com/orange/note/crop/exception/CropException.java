package com.orange.note.crop.exception;

/** The crop window gives no picture (no picture loaded, or the window lies outside it). */
public class CropException extends Exception {

    public CropException(String message) {
        super(message);
    }
}
