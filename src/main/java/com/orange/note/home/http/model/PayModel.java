package com.orange.note.home.http.model;

import androidx.annotation.Keep;

/**
 * @description: 支付模型
 */
@Keep
public class PayModel {
    public boolean isSuccess;
    // 支付成功 或者 取消后返回的信息 和 源信息
    public String resultInfo;
    public String resultCode;
}
