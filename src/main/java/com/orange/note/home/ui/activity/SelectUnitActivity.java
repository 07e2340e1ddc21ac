/*
 * Lists the teacher's units as selectable rows and signs in to the one tapped. The list comes from
 * the unitList route extra or, when that is absent, from UnitService. Either way, showUnits builds
 * one row per unit and marks the unit whose id equals selectedUnitId. A tap calls
 * LoginUnitApi.selectLoginUnit, unwraps the answer with ResponseTransformer and moves to the main
 * thread. It then saves the returned teacher through HomeInfoPrefs, and only inside that save's
 * callback starts the next page in a fresh task.
 */
package com.orange.note.home.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.AppSettings;
import com.orange.note.common.base.BaseTitleActivity;
import com.orange.note.common.util.SchedulerTransformers;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.HomeInfoPrefs;
import com.orange.note.home.R;
import com.orange.note.home.api.LoginUnitApi;
import com.orange.note.home.api2.UnitService;
import com.orange.note.home.http.model.LoginModel;
import com.orange.note.home.http.model.UnitModel;
import com.orange.note.net.ServiceFactory;
import com.orange.note.net.transform.ResponseTransformer;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

/**
 * Choosing the school or institution to sign in to: after a login answered 5103 (the teacher
 * belongs to several units, the list comes with the answer), or from the personal centre
 * (selectedUnitId marks the current one). The chosen unit signs in and the app goes on to the home
 * page, or to the xiaocheng page for an institution (unit_type 2).
 */
@Route(path = "/home/select_unit")
public class SelectUnitActivity extends BaseTitleActivity {

    /**
     * Compared with each unit's id to mark the current one. It stays 0 when not passed, so no row
     * is marked unless some unit has id 0.
     */
    @Autowired
    public int selectedUnitId;
    /**
     * Null means the list was not passed, which triggers a server fetch. An empty list shows no
     * rows and fetches nothing.
     */
    @Autowired
    public ArrayList<UnitModel> unitList;

    private LinearLayout unitContainer;

    @Override
    protected int getLayoutId2() {
        return R.layout.home_activity_select_unit;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.home_select_unit);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        unitContainer = findViewById(R.id.ll_unit_list);
        if (unitList != null) {
            showUnits(unitList);
        } else {
            // From the personal centre no list is handed on: the teacher's units come from the server.
            addSubscription(new UnitService().getUnits().subscribe(new Subscriber<ArrayList<UnitModel>>() {
                @Override
                public void onNext(ArrayList<UnitModel> units) {
                    showUnits(units);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed fetch leaves the list empty and only shows a toast.
                    ToastUtils.showMessage(SelectUnitActivity.this, e.getMessage());
                }

                @Override
                public void onCompleted() {
                }
            }));
        }
    }

    private void showUnits(List<UnitModel> units) {
        // Cleared first, so a repeated call replaces the rows instead of adding to them.
        unitContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (UnitModel unit : units) {
            TextView item = (TextView) inflater.inflate(R.layout.home_item_select_unit, unitContainer, false);
            item.setText(unit.unitName);
            item.setSelected(unit.unitId == selectedUnitId);
            // Each row's lambda captures its own unit.
            item.setOnClickListener(v -> selectUnit(unit));
            unitContainer.addView(item);
        }
    }

    private void selectUnit(UnitModel unit) {
        // Loading stays visible until the answer comes back. Both onNext and onError hide it.
        showLoading();
        addSubscription(ServiceFactory.create(LoginUnitApi.class).selectLoginUnit(unit.unitId)
                .compose(new ResponseTransformer<>())
                .compose(SchedulerTransformers.<LoginModel>ioToMainTransformer())
                .subscribe(new Subscriber<LoginModel>() {
                    @Override
                    public void onNext(LoginModel loginModel) {
                        hideLoading();
                        // The next page is chosen inside the save callback, so unit_type is read
                        // after the save. For example, unit_type 2 opens /home/xiaocheng, and any
                        // other value, or a missing one (read as 0), opens /home/home_page.
                        HomeInfoPrefs.INSTANCE.saveTeacherInfo(loginModel.teacher, () -> {
                            String path = AppSettings.getIntOrDefault("unit_type", 0) == 2 ? "/home/xiaocheng" : "/home/home_page";
                            // NEW_TASK together with CLEAR_TASK replaces the whole existing task,
                            // so back cannot return to this screen or to the ones before it.
                            ARouter.getInstance().build(path)
                                    .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    .navigation();
                            finish();
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed sign-in keeps the list on screen so the user can try another
                        // unit.
                        hideLoading();
                        ToastUtils.showMessage(SelectUnitActivity.this, e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                    }
                }));
    }
}
