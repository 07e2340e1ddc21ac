/*
 * Holds config strings appid, redirect_uri, scope, state, style, href and id, plus a self_redirect
 * flag, with no logic.
 */
package com.orange.note.home.http.model;

public class WxConfigModel {

    public String appid;
    public String href;
    public String id;
    public String redirect_uri;
    public String scope;
    public boolean self_redirect;
    public String state;
    public String style;
}
