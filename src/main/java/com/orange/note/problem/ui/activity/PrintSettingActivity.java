/*
 * Lets the user pick print settings. A PrintSettingsVM loads the available configs, the list shows
 * them through PrintConfigAdapter, and the save button sends the adapter's selection back.
 * onCreate registers both observers before it starts the query. Each showLoading call is paired
 * with the hideLoading at the top of the matching observer. A successful save closes the screen,
 * and any error is shown as a toast.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.PrintConfigEntity;
import com.orange.note.problem.http.model.PrintConfigModel;
import com.orange.note.problem.ui.adapter.PrintConfigAdapter;
import com.orange.note.problem.vm.PrintSettingsVM;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/problem/print_settings")
public class PrintSettingActivity extends BaseActivity2 implements View.OnClickListener {

    private PrintSettingsVM viewModel;
    private PrintConfigAdapter adapter;
    /**
     * Given to the adapter in initViews and only appended to afterwards, each time followed by
     * notifyDataSetChanged.
     */
    private List<PrintConfigEntity> printConfigs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(PrintSettingsVM.class);
        viewModel.printConfigResult.observe(this, new Observer<Result2<PrintConfigModel>>() {
            @Override
            public void onChanged(@Nullable Result2<PrintConfigModel> printConfigResource) {
                // Hides the spinner first so it ends on success and error alike; a null result
                // does nothing more.
                hideLoading();
                if (printConfigResource != null) {
                    Throwable error = printConfigResource.getError();
                    if (error != null) {
                        ToastUtils.showShortToast(PrintSettingActivity.this, error.getMessage());
                    } else {
                        PrintConfigModel data = printConfigResource.getData();
                        // Appends rather than replaces, and relies on adapter having been created
                        // in initViews before a result arrives.
                        printConfigs.addAll(data.printConfigs);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        viewModel.saveResult.observe(this, new Observer<Result2<Object>>() {
            @Override
            public void onChanged(@Nullable Result2<Object> saveResult) {
                hideLoading();
                if (saveResult != null) {
                    Throwable error = saveResult.getError();
                    if (error != null) {
                        ToastUtils.showShortToast(PrintSettingActivity.this, error.getMessage());
                    } else {
                        // Only a successful save closes the screen; after an error the user stays
                        // and can save again.
                        finish();
                    }
                }
            }
        });
        showLoading();
        viewModel.queryPrintConfig();
    }

    @Override
    protected void initViews() {
        RecyclerView rvSetting = findViewById(R.id.rv_setting);
        adapter = new PrintConfigAdapter(this, printConfigs);
        rvSetting.setLayoutManager(new LinearLayoutManager(this));
        rvSetting.setAdapter(adapter);
        findViewById(R.id.tv_save).setOnClickListener(this);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.problem_activity_print_setting;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_print_setting);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            showLoading();
            // The spinner stays up until saveResult reports back to its observer.
            viewModel.savePrintConfig(adapter.getSelectedConfigs());
        }
    }
}
