package com.orange.note.problem.http.model;

import android.support.annotation.Keep;

import java.util.List;

/**
 * Wrapper holding only the printConfigs list.
 */
@Keep
public class PrintConfigModel {
    public List<PrintConfigEntity> printConfigs;
}
