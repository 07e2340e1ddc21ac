package com.orange.note.home.pay;

/** The WeChat Pay parameters of an order, as the server hands them for the payment app. */
public class WxPayRequest {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
