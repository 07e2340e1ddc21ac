/*
 * Shows the user's profile and opens the pages that view or change it. onCreate subscribes to
 * MineVM's user info and starts the first load. A success fills in the VIP days, name, subject and
 * avatar, and keeps the model in userInfo for later clicks. Clicks navigate with ARouter, and the
 * entries that can change the profile set needsRefresh, so onResume reloads once on return. Logout
 * clears the login flag and the token in AppConfig, starts the login flow and closes this page.
 */
package com.orange.note.mine.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ImageLoader;
import com.orange.note.common.util.JsonUtils;
import com.orange.note.common.util.QqUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.IconTextView;
import com.orange.note.mine.R;
import com.orange.note.mine.http.model.UserInfoModel;
import com.orange.note.mine.vm.MineVM;

@Route(path = "/mine/mine")
public class MineActivity extends BaseActivity2 implements View.OnClickListener {

    private IconTextView vipView;

    private IconTextView subjectView;

    private IconTextView nameView;

    private ImageView avatarView;

    private MineVM viewModel;

    /**
     * Null until the first successful load; while it is null, the name and subject clicks do
     * nothing.
     */
    private UserInfoModel userInfo;

    // Set when a page that may change the user info was opened; reloads on resume
    private boolean needsRefresh;

    @Override
    public int getLayoutId() {
        return R.layout.mine_activity_mine;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.mine_mine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(MineVM.class);
        viewModel.userInfoResult.observe(this, new Observer<Resource<UserInfoModel>>() {
            @Override
            public void onChanged(@Nullable Resource<UserInfoModel> resource) {
                // A null resource is ignored and leaves the current views unchanged.
                if (resource == null) {
                    return;
                }
                Throwable throwable = resource.getError();
                if (throwable != null) {
                    ToastUtils.show(MineActivity.this, throwable.getMessage());
                } else {
                    // The stored model is what the name and subject clicks later pass on to their
                    // pages.
                    userInfo = resource.getData();
                    vipView.setRightTextColor(ContextCompat.getColor(MineActivity.this, R.color.common_theme_color));
                    vipView.setRightText(getString(R.string.mine_vip_days, userInfo.remainingDays));
                    nameView.setRightText(userInfo.teacherName);
                    subjectView.setRightText(userInfo.subjectName);
                    // A null or empty avatar URL skips the load, so avatarView keeps whatever it
                    // already shows.
                    if (!TextUtils.isEmpty(userInfo.wxImgUrl)) {
                        ImageLoader.load(MineActivity.this, userInfo.wxImgUrl, avatarView);
                    }
                }
            }
        });
        // The first load always runs here; later loads happen only through onResume when
        // needsRefresh is set.
        viewModel.loadUserInfo();
    }

    @Override
    protected void initView() {
        vipView = findViewById(R.id.tv_vip);
        vipView.setOnClickListener(this);
        // The feedback entry is always shown; without a configured number it opens the in-app
        // feedback form.
        findViewById(R.id.tv_feedback).setVisibility(View.VISIBLE);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        subjectView = findViewById(R.id.tv_subject);
        subjectView.setOnClickListener(this);
        nameView = findViewById(R.id.tv_name);
        nameView.setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        findViewById(R.id.tv_train).setOnClickListener(this);
        avatarView = findViewById(R.id.iv_avatar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared after the reload is requested, so returning again without another
        // navigation does not reload. For example, opening the name page and coming back gives
        // exactly one extra load.
        if (needsRefresh) {
            viewModel.loadUserInfo();
            needsRefresh = false;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_vip) {
            // The VIP page URL comes from AppConfig and opens in the home module's web page with
            // the VIP title.
            ARouter.getInstance().build("/home/home_web")
                    .withString("url", AppConfig.getString(AppConfig.VIP_URL))
                    .withString("title", getString(R.string.mine_vip))
                    .navigation();
            needsRefresh = true;

        } else if (id == R.id.tv_feedback) {
            // A non-empty configured number opens a chat through QqUtils instead of the in-app
            // feedback form.
            String qqNumber = AppConfig.getString(AppConfig.FEEDBACK_QQ);
            if (TextUtils.isEmpty(qqNumber)) {
                ARouter.getInstance().build("/mine/feedback").navigation();
            } else {
                QqUtils.startChat(this, qqNumber);
            }

        } else if (id == R.id.tv_about) {
            ARouter.getInstance().build("/mine/about").navigation();

        } else if (id == R.id.tv_name) {
            // Ignores the click until user info has loaded, because the current name is needed for
            // the next page.
            if (userInfo != null) {
                ARouter.getInstance().build("/mine/modify_name")
                        .withString("username", userInfo.teacherName)
                        .navigation();
                needsRefresh = true;
            }

        } else if (id == R.id.tv_subject) {
            if (userInfo != null) {
                // fromMine=true makes the subject page save the choice itself, and the subject
                // list travels as JSON under the "subjectList" key that page expects.
                ARouter.getInstance().build("/mine/choose_subject")
                        .withBoolean("fromMine", true)
                        .withString("subjectList", JsonUtils.toJson(userInfo.subjectList))
                        .navigation();
                needsRefresh = true;
            }

        } else if (id == R.id.tv_train) {
            // The help URL is read by its literal key. No title is passed, and needsRefresh is not
            // set because this page does not change the profile.
            ARouter.getInstance().build("/home/home_web")
                    .withString("url", AppConfig.getString("h5.help.url"))
                    .navigation();

        } else if (id == R.id.tv_logout) {
            // The login flag and token are cleared before goToLogin, so the stored state already
            // reads as logged out when the login flow starts.
            AppConfig.putBoolean(AppConfig.IS_LOGIN, false);
            AppConfig.putString(AppConfig.USER_TOKEN, (String) null);
            AppConfig.goToLogin(1);
            finish();
        }
    }

}
