/*
 * Holds the two feature flags returned by the settings query and submit requests.
 */
package com.orange.note.mine.http.model;

import androidx.annotation.Keep;

@Keep
public class FunctionSettingModel {
    public boolean matchProblem;
    public boolean adjustSkew;
}
