/*
 * Carries one channel code string; @Keep stops shrinking from removing it.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

/**
 * 绑定信息实体类
 */
@Keep
public class BindModel {
    public String channelCode;
}
