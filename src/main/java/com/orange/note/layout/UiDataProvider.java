/*
 * Sets UI data from string pairs or a map and reads it back as pairs.
 */
package com.orange.note.layout;

import android.util.Pair;

import java.util.List;
import java.util.Map;

public interface UiDataProvider {
    void setUiData(List<Pair<String, String>> pairs);

    void setUiData(Map<String, String> map);

    List<Pair<String, String>> getUiData();
}
