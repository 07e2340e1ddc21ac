/*
 * Holds a finished flag and a document URL string.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

@Keep
public class PrintFinishModel {
    public boolean finish;
    public String wordUrl;
}
