/*
 * Purchase response with the method, trade number and pay info, plus the wxpay fields that
 * PayJavaScriptInterface copies into a WxPayRequest.
 */
package com.orange.note.home.http.model;

import androidx.annotation.Keep;

/**
 * @description: 购买后获取授权信息
 */
@Keep
public class BuyAuthModel {
    public String paymethod;
    public String tradeNo;
    public String payinfo;
    // 微信支付
    public String wxpayAppId;
    public String wxpayPartnerId;
    public String wxpayPrepayId;
    public String wxpayPackageValue;
    public String wxpayNonceStr;
    public String wxpayTimeStamp;
    public String wxpaySign;
}
