/*
 * Shows a paged list of students through BaseListActivity. Pages come from
 * BindStudentVM.queryStudents, and one refresh is started in onCreate. The refuse button on a row
 * asks the view model to reject that invitation together with the row position, and the reject
 * result removes that row. The agree button and a tap on a row both open the student info page for
 * a result, and RESULT_OK from it closes this screen. The send-invite button loads invite data,
 * and the result is dispatched as a "share" action. Every path that calls showLoading before a
 * view-model request has a matching hideLoading in the observer that receives the result.
 */
package com.orange.note.home.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseListActivity;
import com.orange.note.common.action.ActionDispatcher;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.http.model.ActionEntity;
import com.orange.note.home.R;
import com.orange.note.home.http.model.BindStudentModel;
import com.orange.note.home.http.model.StudentModel;
import com.orange.note.home.ui.adapter.BindStudentAdapter;
import com.orange.note.home.vm.BindStudentVM;

import rx.Observable;

import java.util.List;

@Route(path = "/home/bind_student")
public class BindStudentActivity extends BaseListActivity<StudentModel, BaseViewHolder> implements View.OnClickListener, BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener {

    /**
     * Matched in onActivityResult to tell replies from the student info page apart from other
     * results.
     */
    private static final int REQUEST_CODE_STUDENT_INFO = 1;

    private BindStudentVM bindStudentVM;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before onRefresh, because loadPage calls it.
        bindStudentVM = ViewModelProviders.of(this).get(BindStudentVM.class);
        bindStudentVM.rejectResult.observe(this, new Observer() {
                    @Override
                    public void onChanged(@Nullable Object result) {
                        onDeleteResult((Resource<Pair<Object, Integer>>) result);
                    }

                    public void onDeleteResult(@Nullable Resource<Pair<Object, Integer>> result) {
                        hideLoading();
                        if (result == null) return;
                        Throwable throwable = result.getError();
                        if(throwable != null){
                            ToastUtils.showToast(BindStudentActivity.this, throwable.getMessage());
                            return;
                        }
                        // The pair's second value is the position passed to rejectInvitation; for
                        // example, rejecting row 2 yields second = 2, and index 2 is removed from
                        // the adapter's data.
                        int pos = result.getData().second;
                        adapter.getData().remove(pos);
                        adapter.notifyItemRemoved(pos);
                        // After the removal, the item that was at pos + 1 now sits at pos, and
                        // this call rebinds it.
                        adapter.notifyItemChanged(pos);
                    }
                });
        // Receives the invite data requested by the send-invite button, not the page data, which
        // comes through loadPage.
        bindStudentVM.studentListResult.observe(this, new Observer() {
                                            @Override
                                            public void onChanged(@Nullable Object result) {
                                                onInviteResult((Resource<BindStudentModel>) result);
                                            }

                                            public void onInviteResult(@Nullable Resource<BindStudentModel> result) {
                                                hideLoading();
                                                if (result == null) return;
                                                Throwable throwable = result.getError();
                                                if(throwable != null){
                                                    ToastUtils.showToast(BindStudentActivity.this, throwable.getMessage());
                                                    return;
                                                }
                                                BindStudentModel bindStudentModel = result.getData();
                                                // The invite share content is wrapped as a "share"
                                                // action so that ActionDispatcher can run the share.
                                                ActionEntity actionEntity = new ActionEntity();
                                                actionEntity.type = "share";
                                                actionEntity.share = bindStudentModel.inviteShare;
                                                ActionDispatcher.execute(BindStudentActivity.this, actionEntity);
                                            }
                                        });
        // Starts the first load only after both observers are registered.
        onRefresh();
    }

    @Override
    public int getRecyclerViewId() {
        return R.id.bind_student_list;
    }

    @Override
    public int getRefreshLayoutId() {
        return R.id.swipeRefreshLayout;
    }

    @Override
    public int getEmptyViewId() {
        return R.id.empty_view;
    }

    @Override
    @NonNull
    protected BaseQuickAdapter<StudentModel, BaseViewHolder> createAdapter() {
        return new BindStudentAdapter();
    }

    @Override
    @NonNull
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected Observable<List<StudentModel>> loadPage(int pageNO, int pageSize) {
        // Page number and size are passed through unchanged; how pages are numbered is left to the
        // base class and the view model.
        return bindStudentVM.queryStudents(pageNO, pageSize);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.home_activity_bind_student;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.home_bind_student);
    }

    @Override
    protected void initViews() {
        super.initViews();
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        adapter.setOnItemChildClickListener(this);
        adapter.setOnItemClickListener(this);
        findViewById(R.id.send_invite).setOnClickListener(this);
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int id = view.getId();
        // BaseQuickAdapter.getItem returns null for a position outside its data, and that case is
        // ignored here.
        StudentModel studentModel = (StudentModel) adapter.getItem(position);
        if(studentModel == null){
            return;
        }
        if(id == R.id.refuse){
            // 拒绝
            showLoading();
            // The position travels with the request so that onDeleteResult knows which row to
            // remove; the loading shown just above is hidden there.
            bindStudentVM.rejectInvitation(studentModel.studentId, position);
        }else if(id == R.id.agree){
            // 同意
            ARouter.getInstance().build("/home/student_info")
                    .withString("studentName", studentModel.studentName)
                    .withInt("studentId", studentModel.studentId)
                    .navigation(this, REQUEST_CODE_STUDENT_INFO);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.send_invite){
            showLoading();
            // The loading indicator is hidden in onInviteResult on both success and error.
            bindStudentVM.loadBindStudents();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the student info page closes this screen; a cancel leaves the
        // list open.
        if(requestCode == REQUEST_CODE_STUDENT_INFO && resultCode == Activity.RESULT_OK){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        StudentModel studentModel = (StudentModel) adapter.getItem(position);
        if(studentModel == null){
            return;
        }
        // Opens the same page with the same extras as the agree button, so both lead into the one
        // onActivityResult path.
        ARouter.getInstance().build("/home/student_info")
                .withString("studentName", studentModel.studentName)
                .withInt("studentId", studentModel.studentId)
                .navigation(this, REQUEST_CODE_STUDENT_INFO);
    }
}
