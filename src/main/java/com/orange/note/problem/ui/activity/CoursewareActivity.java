/*
 * Shows a courseware's questions and lets the user pick some to submit, reached through
 * "/problem/course_ware" with a courseware id. onCreate observes CoursewareVM, then calls
 * scanCourseware. The result sets the title, stores schoolLevel and subjectName, and installs a
 * CoursewareAdapter whose selection set tracks the chosen question ids. The submit button checks
 * for a selection and a matching school level, asks for confirmation, then sends the comma-joined
 * ids. Success shows a frame and closes after one second, while an error on either call closes the
 * screen at once.
 */
package com.orange.note.problem.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.AppConfig;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.widget.HtmlWebView;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.CoursewareModel;
import com.orange.note.problem.vm.CoursewareVM;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 课件查看Activity
 */

@Route(path = "/problem/course_ware")
public class CoursewareActivity extends BaseActivity2 implements View.OnClickListener {

    @Autowired(name = "COURSEWARE_ID")
    String coursewareId;

    private CoursewareVM viewModel;

    private RecyclerView recyclerView;
    /**
     * Both stay null until the courseware loads; onClick only reads them after the adapter exists,
     * and the adapter is set in the same handler.
     */
    private String schoolLevel;
    private String subjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.viewModel = ViewModelProviders.of(this).get(CoursewareVM.class);

        this.viewModel.coursewareResult.observe(this, new Observer<Resource<CoursewareModel>>() {
            @Override
            public void onChanged(@Nullable Resource<CoursewareModel> coursewareModel) {
                handleCourseware(coursewareModel);
            }

            public void handleCourseware(@Nullable Resource<CoursewareModel> result) {
                hideLoading();
                if (result == null) {
                    return;
                }

                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.show(CoursewareActivity.this, error.getMessage());
                    // A failed load leaves no adapter, and the screen closes after the toast.
                    finish();
                } else {
                    CoursewareModel model = result.getData();
                    setTitle(model.coursewareName);
                    schoolLevel = model.schoolLevel;
                    subjectName = model.subjectName;

                    // A new adapter is built for each result, so any earlier selection is dropped.
                    CoursewareAdapter adapter = new CoursewareAdapter(CoursewareActivity.this, model.questionList);
                    recyclerView.setAdapter(adapter);
                }
            }
        });

        this.viewModel.submitResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                handleSubmitResult(objectResource);
            }

            public void handleSubmitResult(@Nullable Resource<Object> result) {
                hideLoading();
                if (result == null) {
                    return;
                }

                Throwable error = result.getError();
                if (error != null) {
                    ToastUtils.show(CoursewareActivity.this, error.getMessage());
                    finish();
                } else {
                    showSuccessAndFinish();
                }
            }
        });

        showLoading();
        this.viewModel.scanCourseware(coursewareId);
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.rv_courseware);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.iv_submit).setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_courseware;
    }

    @Override
    public String getTitleText() {
        // No title at creation; the courseware name is set once the data arrives.
        return null;
    }

    private void showSuccessAndFinish() {
        View successFrame = findViewById(R.id.fl_success);
        successFrame.setVisibility(View.VISIBLE);
        // new Handler() binds to the calling thread's looper, here the main thread from the
        // observer, so finish runs on it after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CoursewareActivity.this.finish();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_submit) {
            CoursewareAdapter adapter = (CoursewareAdapter) recyclerView.getAdapter();
            // The adapter is null until scanCourseware has returned, so taps before then do
            // nothing.
            if (adapter == null) {
                return;
            }
            final String selectedIds = adapter.getSelectedIds();
            if (TextUtils.isEmpty(selectedIds)) {
                ToastUtils.show(this, R.string.problem_choose_question);
                return;
            }

            // The courseware's school level must equal the level stored in AppConfig; otherwise a
            // tip is shown and nothing is sent.
            if (!this.schoolLevel.equals(AppConfig.getString(AppConfig.SCHOOL_LEVEL))) {
                ToastUtils.show(this, R.string.problem_school_level_tip);
                return;
            }

            // The message fills the courseware's subject name into the problem_choose_tip format
            // string.
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.problem_choose_tip), this.subjectName))
                    .setPositiveButton(R.string.problem_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showLoading();
                            // selectedIds was captured when the button was pressed, so changes
                            // made while the dialog is open are not sent.
                            viewModel.submitProblemIds(selectedIds);
                        }
                    })
                    .setNegativeButton(R.string.problem_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();

            alertDialog.show();
        }
    }

    /**
     * Lists question HTML with a check icon; selection state lives in selectedIds keyed by
     * questionId, not in the views, so it survives view recycling.
     */
    private class CoursewareAdapter extends RecyclerView.Adapter<CoursewareAdapter.QuestionViewHolder> {

        private final Context context;
        private List<CoursewareModel.QuestionBean> questions;
        /**
         * Holds question ids, so a question appears at most once however often it is toggled.
         */
        private Set<Integer> selectedIds;

        public CoursewareAdapter(Context context, List<CoursewareModel.QuestionBean> questions) {
            this.context = context;
            this.questions = questions;
            this.selectedIds = new HashSet<>();
        }

        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.problem_list_item_question, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final QuestionViewHolder holder, int position) {
            // The position is read from the holder; listeners created here close over this holder
            // and question, and rebinding replaces them.
            final int adapterPosition = holder.getAdapterPosition();
            final CoursewareModel.QuestionBean question = questions.get(adapterPosition);
            holder.questionView.setHTML(question.question);
            // The icon is reset from the set on every bind because recycled holders carry the
            // previous item's icon.
            holder.checkIcon.setImageResource(selectedIds.contains(question.questionId) ? R.drawable.cg_choose : R.drawable.cg_choose_grey);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIds.contains(question.questionId)) {
                        selectedIds.remove(question.questionId);
                        holder.checkIcon.setImageResource(R.drawable.cg_choose_grey);
                    } else {
                        selectedIds.add(question.questionId);
                        holder.checkIcon.setImageResource(R.drawable.cg_choose);
                    }
                }
            });

            // The HTML view forwards its taps to the row, so tapping the question text toggles
            // selection the same way.
            holder.questionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.itemView.callOnClick();
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null question list from the model shows as an empty list.
            return this.questions == null ? 0 : this.questions.size();
        }

        /**
         * Joins the ids with commas in HashSet iteration order, which is unspecified; for a set
         * holding 3 and 12 the loop builds "3,12," or "12,3," and the trailing comma is removed.
         * An empty set returns an empty string, which onClick treats as no selection.
         */
        public String getSelectedIds() {
            StringBuilder stringBuilder = new StringBuilder(selectedIds.size() * 4);
            for (Integer id : selectedIds) {
                stringBuilder.append(id).append(',');
            }
            if (stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            }
            return stringBuilder.toString();
        }

        class QuestionViewHolder extends RecyclerView.ViewHolder {
            final HtmlWebView questionView;
            final ImageView checkIcon;

            public QuestionViewHolder(View itemView) {
                super(itemView);
                this.checkIcon = itemView.findViewById(R.id.iv_choose);
                this.questionView = itemView.findViewById(R.id.htv_question);
            }
        }
    }
}
