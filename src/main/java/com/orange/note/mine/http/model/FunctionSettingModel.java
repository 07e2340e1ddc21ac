package com.orange.note.mine.http.model;

import android.support.annotation.Keep;

@Keep
public class FunctionSettingModel {
    public boolean matchProblem;
    public boolean adjustSkew;
}
