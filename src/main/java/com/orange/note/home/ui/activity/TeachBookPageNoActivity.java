package com.orange.note.home.ui.activity;

import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseWebActivity;
import com.orange.note.home.R;

/**
 * The pages of a book not taught in class (/home/teach_book_page_no): the page of setting
 * page.no.teach.book.h5.url for the book's ISBN and the students (JSON) it is shown for.
 */
@Route(path = "/home/teach_book_page_no")
public class TeachBookPageNoActivity extends BaseWebActivity {

    @Autowired
    String isbn;
    @Autowired
    String studentJson;

    @Override
    protected String getWebUrl() {
        String page = AppSettings.getString(AppSettings.NO_TEACH_BOOK_H5_URL);
        if (page == null) {
            return null;
        }
        Uri.Builder url = Uri.parse(page).buildUpon();
        if (isbn != null) {
            url.appendQueryParameter("isbn", isbn);
        }
        if (studentJson != null) {
            url.appendQueryParameter("studentJson", studentJson);
        }
        return url.build().toString();
    }

    @Override
    public int getWebViewId() {
        return R.id.wv_content;
    }

    @Override
    public String getTitleText() {
        return "未教书籍详情";
    }

    @Override
    public int getLayoutId2() {
        return R.layout.home_activity_web;
    }
}
