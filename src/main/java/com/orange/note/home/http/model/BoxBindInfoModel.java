/*
 * Describes a device binding by MAC: box type, bound user and display text.
 */
package com.orange.note.home.http.model;

public class BoxBindInfoModel {

    public Integer id;
    public String mac;
    public Integer boxType;
    public Object userName;
    public String showBindUserInfo;
    public Integer userType;
    public Integer userId;

}
