package com.orange.note.home.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.event.HomeTabCheckEvent;
import com.orange.note.home.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home page: the tab host the app lands on after login (/home/home_page). Each tab is the
 * fragment of its route, made on first selection and kept; HomeTabCheckEvent selects a tab by index.
 */
@Route(path = "/home/home_page")
public class HomeActivity extends BaseActivity implements View.OnClickListener {

    /** Tab routes, in the order of the tab bar (HomeTabCheckEvent indexes). */
    static final String[] TAB_PATHS = {
            "/home/home_fragment",
            "/study/study_fragment",
            "/wrong/wrong_fragment",
            "/resource/resource_fragment",
            "/homework/homework_fragment",
    };
    private static final int[] TAB_IDS = {R.id.tv_tab_home, R.id.tv_tab_study, R.id.tv_tab_wrong,
            R.id.tv_tab_resource, R.id.tv_tab_homework};

    private final Fragment[] fragments = new Fragment[TAB_PATHS.length];
    private int current = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_home;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        EventBus.getDefault().register(this);
        selectTab(0);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HomeTabCheckEvent event) {
        if (event != null && event.getIndex() >= 0 && event.getIndex() < TAB_PATHS.length) {
            selectTab(event.getIndex());
        }
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == v.getId()) {
                selectTab(i);
            }
        }
    }

    public int getCurrentTab() {
        return current;
    }

    private void selectTab(int index) {
        if (index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current >= 0 && fragments[current] != null) {
            transaction.hide(fragments[current]);
        }
        if (fragments[index] == null) {
            Object target = ARouter.getInstance().build(TAB_PATHS[index]).navigation(this);
            if (target instanceof Fragment) {
                fragments[index] = (Fragment) target;
                transaction.add(R.id.fl_container, fragments[index], TAB_PATHS[index]);
            }
        } else {
            transaction.show(fragments[index]);
        }
        transaction.commitAllowingStateLoss();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        current = index;
    }
}
