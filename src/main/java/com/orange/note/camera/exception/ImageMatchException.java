package com.orange.note.camera.exception;

/** Matching a cropped picture failed; the picture was already saved at filePath. */
public class ImageMatchException extends Exception {

    public final String filePath;

    public ImageMatchException(String message, String filePath) {
        super(message);
        this.filePath = filePath;
    }
}
