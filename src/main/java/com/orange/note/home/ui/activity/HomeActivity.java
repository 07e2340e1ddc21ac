package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.RxBus;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.base.BaseActivity;
import com.orange.note.common.event.HomeTabCheckEvent;
import com.orange.note.common.event.ResourceTabCheckEvent;
import com.orange.note.common.event.StudentIdentity;
import com.orange.note.home.HomeInfoPrefs;
import com.orange.note.home.R;
import com.orange.note.home.viewmodel.HomeViewModel2;
import com.orange.note.home.viewmodel.LoginViewModel;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The home page: the tab host the app lands on after login (/home/home_page). Each tab is the
 * fragment of its route, made on first selection and kept; HomeTabCheckEvent selects a tab by index.
 * The tabs share this activity's view models: it loads the teacher and the home info (the current
 * class, subject and courseware, stored in the settings the tabs read) once on start, for the
 * stored choice, or the server's default after a fresh login (a task started anew), and again when
 * the subject or school year changes. It is the task's one home page (singleTask): a route to it
 * brings it forward, and a push payload in its "custom" extra runs as an action.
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
    /** An event for a tab that had not loaded (registered) yet: posted again once it has resumed. */
    private Object pendingEvent;

    @Override
    protected int getLayoutId() {
        return R.layout.home_activity_home;
    }

    @Override
    protected void initViews(@Nullable Bundle savedInstanceState) {
        for (int id : TAB_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        HomeViewModel2 homeVM = new ViewModelProvider(this).get(HomeViewModel2.class);
        // Registered before the tabs' observers, so the settings are stored before they read them.
        homeVM.homeInfoData.observe(this, result -> {
            if (result.error() == null) {
                HomeInfoPrefs.INSTANCE.saveHomeInfo(result.data());
            }
        });
        for (int i = 0; i < TAB_PATHS.length; i++) {
            fragments[i] = getSupportFragmentManager().findFragmentByTag(TAB_PATHS[i]);
        }
        selectTab(0);
        // After the first tab, so a sticky StudentIdentity selects its own tab.
        EventBus.getDefault().register(this);
        addSubscription(RxBus.getInstance().observeEvent(Intent.class).subscribe(intent -> {
            if ("CHANGE_SUBJECT".equals(intent.getAction()) || "CHANGE_SCHOOL_YEAR_ID".equals(intent.getAction())) {
                homeVM.loadHomeInfo(AppSettings.getString("subject_id"), AppSettings.getString("schoolYearId"),
                        AppSettings.getString("class_id"));
            }
        }, Throwable::printStackTrace));
        new ViewModelProvider(this).get(LoginViewModel.class).loadTeacherInfo();
        if ((getIntent().getFlags() & android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            homeVM.loadDefaultHomeInfo();
        } else {
            homeVM.loadHomeInfo(AppSettings.getString("subject_id"), AppSettings.getString("schoolYearId"),
                    AppSettings.getString("class_id"));
        }
        XiaoChengActivity.checkAppUpgrade(this);
        runPush(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        runPush(intent);
    }

    /** A clicked push's payload (PushHandler, MiPushActivity go_custom) is an action. */
    private void runPush(Intent intent) {
        try {
            ActionDispatcher.executeJson(this, intent.getStringExtra("custom"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        if (pendingEvent != null) {
            Object event = pendingEvent;
            pendingEvent = null;
            EventBus.getDefault().post(event);
        }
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

    /** Posted sticky by the add-success page's 查看: the wrong-book tab, on its 拍录 page. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StudentIdentity identity) {
        EventBus.getDefault().removeStickyEvent(identity);
        selectTab(2);
        keepForTab(identity, 2);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResourceTabCheckEvent event) {
        keepForTab(event, 3);
    }

    /** A tab registers for its events when it loads (resumed), which a tab just selected has not. */
    private void keepForTab(Object event, int index) {
        if (current == index && !EventBus.getDefault().isRegistered(fragments[index])) {
            pendingEvent = event;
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
        for (int i = 0; i < fragments.length; i++) {
            if (i != index && fragments[i] != null) {
                transaction.hide(fragments[i]);
            }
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
