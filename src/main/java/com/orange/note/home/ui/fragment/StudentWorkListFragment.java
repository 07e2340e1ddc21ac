/*
 * Loads a class's student works for one subject through StudentWorkPresenter and lists them. Each
 * row shows corrected over total students and whether correcting is finished. initView must run
 * before initData, because the load callback writes to the adapter and the empty view that
 * initView creates. Tapping a task opens the class statistics route with the injected classId and
 * the task's id.
 */
package com.orange.note.home.ui.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.orange.note.common.base.BaseFragment;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.home.R;
import com.orange.note.home.http.model.StudentWorkModel;
import com.orange.note.home.http.model.TotalStudentWorkModel;
import com.orange.note.home.viewmodel.StudentWorkPresenter;
import com.orange.note.home.widget.ListDividerDecoration;

import rx.Subscriber;

/**
 * A class's student works (学生作品) in one subject: each task with how many of its students are
 * corrected; a task opens its class statistics.
 */
@Route(path = "/home/student_work_list")
public class StudentWorkListFragment extends BaseFragment {
    /**
     * Used for both the load request and the class statistics route.
     */
    @Autowired(name = "classId")
    int classId;
    @Autowired(name = "subjectId")
    String subjectId;

    /**
     * Built in initView and filled only by the load result.
     */
    private BaseQuickAdapter<StudentWorkModel, BaseViewHolder> adapter;
    private View emptyView;

    @Override
    protected int getLayoutId() {
        return R.layout.home_fragment_student_work_list;
    }

    @Override
    protected void initView(View view) {
        // A view in the fragment's own layout, not the adapter's empty view, so it is shown and
        // hidden by hand after each load.
        emptyView = view.findViewById(R.id.empty_view);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.addItemDecoration(new ListDividerDecoration(requireContext(), RecyclerView.VERTICAL, 0, 1));
        adapter = new BaseQuickAdapter<StudentWorkModel, BaseViewHolder>(R.layout.home_item_student_work) {
            // The count reads corrected/total, for example 18/40. correctFinish picks 已批改 when
            // true and 批改中 otherwise.
            @Override
            protected void convert(@NonNull BaseViewHolder helper, StudentWorkModel item) {
                ((TextView) helper.getView(R.id.tv_name)).setText(item.name);
                ((TextView) helper.getView(R.id.tv_count)).setText(item.correctStudentCount + "/" + item.totalStudentCount);
                ((TextView) helper.getView(R.id.tv_state)).setText(item.correctFinish ? "已批改" : "批改中");
            }
        };
        adapter.setOnItemClickListener((a, v, position) -> {
            StudentWorkModel item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            ARouter.getInstance().build("/home/class_statistics")
                    .withInt("classId", classId)
                    .withInt("taskId", item.taskId)
                    .navigation();
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData() {
        showProgress();
        // Scoped to this fragment, so each fragment instance gets its own presenter.
        StudentWorkPresenter presenter = ViewModelProviders.of(this).get(StudentWorkPresenter.class);
        addSubscription(presenter.loadStudentWork(classId, subjectId).subscribe(new Subscriber<TotalStudentWorkModel>() {
            @Override
            public void onNext(TotalStudentWorkModel model) {
                dismissProgress();
                // A null model clears the list. Visibility is then judged from getData() after
                // setNewData, so a null list and an empty list both show the empty view.
                adapter.setNewData(model == null ? null : model.studentWorkList);
                emptyView.setVisibility(adapter.getData().isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // On error the rows and the empty view keep their previous state. Only the
                // progress is closed and the message is shown as a toast.
                dismissProgress();
                ToastUtils.showMessage(requireContext(), e.getMessage());
            }

            @Override
            public void onCompleted() {
            }
        }));
    }
}
