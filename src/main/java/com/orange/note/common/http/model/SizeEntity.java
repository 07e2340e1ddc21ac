/*
 * Serializable width and height pair, both 0 until set.
 */
package com.orange.note.common.http.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class SizeEntity implements Serializable {
    public int width;

    public int height;
}
