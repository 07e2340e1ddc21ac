/*
 * Builds the basket page address: the configured basket address with the route's type added as a
 * query parameter. The page shows in the web view wv_content of home_activity_web under the title
 * 组卷篮.
 */
package com.orange.note.home.ui.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.home.R;

/**
 * The question basket (组卷篮, /home/zujuan_basket, the page action "zujuan.basket"): the basket page
 * (setting page.zujuan.basket.h5.url) for the basket type the action names.
 */
@Route(path = "/home/zujuan_basket")
public class ZujuanBasketActivity extends BaseWebActivity {

    /**
     * Stays 1 when the route gives no type. Otherwise the route's value replaces it before the
     * page address is built.
     */
    @Autowired
    int type = 1;

    @Override
    protected String getWebUrl() {
        // Returns null when the setting is absent. Example: with type 2, the address gets
        // "type=2", joined with "?" or, if it already has a query, with "&".
        String page = AppSettings.getString(AppSettings.ZUJUAN_BASKET_H5_URL);
        if (page == null) {
            return null;
        }
        Uri.Builder url = Uri.parse(page).buildUpon();
        url.appendQueryParameter("type", String.valueOf(type));
        return url.build().toString();
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public String getTitleText() {
        return "组卷篮";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_web;
    }
}
