/*
 * Edits one student's name, classes and tags, and can unbind the student. The studentId argument
 * drives an initial loadStudentInfo call, and every SelectTagVM request (load, add, edit, save,
 * unbind) is answered through a LiveData observer registered in onCreate. Each observer hides the
 * loading indicator, toasts any error, and otherwise updates classList or tagList and refreshes
 * the matching adapter. The two lists are shared with the adapters created in initView and are
 * only mutated in place, never reassigned. Tag taps add entries, long presses rename them, and a
 * successful save or unbind posts a MODIFY_STUDENT_INFO Intent on RxBus before finishing.
 */
package com.orange.note.home.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.orange.note.common.arch.Resource;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.common.util.CollectionUtils;
import com.orange.note.common.util.DialogUtils;
import com.orange.note.common.util.ToastUtils;
import com.orange.note.common.RxBus;
import com.orange.note.common.widget.IconEditView;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.StudentTagModel;
import com.orange.note.home.http.model.TagModel;
import com.orange.note.home.vm.SelectTagVM;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * description：修改学生信息
 */
@Route(path = "/home/student_info_modify")
public class ModifyStudentInfoActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener, TagFlowLayout.OnTagLongClickListener {


    /**
     * Filled from the launching Intent by the injector and stays 0 when the extra is missing; it
     * is passed unchanged to loadStudentInfo, saveStudentInfo, unbindStudent and both RxBus
     * notifications.
     */
    @Autowired(name = "studentId")
    int studentId;

    private SelectTagVM viewModel;
    private TagFlowLayout classTagsLayout;
    private TagFlowLayout moreTagsLayout;
    private com.orange.note.home.ui.adapter.ClassAdapter classAdapter;
    private com.orange.note.home.ui.adapter.TagAdapter tagAdapter;

    /**
     * Backing list of class chips, handed to ClassAdapter in initView; selection positions and the
     * positions in editClassTag results index into this list, so it is refilled with clear/addAll
     * rather than replaced.
     */
    private List<ClassModel> classList = new ArrayList<>();
    /**
     * Backing list of tag chips for TagAdapter, kept in step with moreTagsLayout the same way
     * classList is.
     */
    private List<TagModel> tagList = new ArrayList<>();
    private IconEditView studentNameView;

    @Override
    public int getLayoutId() {
        return R.layout.home_activity_modify_student_info;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.home_modify_student_info);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The callbacks registered below use classAdapter, tagAdapter and studentNameView, which
        // are assigned in initView rather than here.
        viewModel = ViewModelProviders.of(this).get(SelectTagVM.class);
        viewModel.classResult.observe(this, new Observer<Resource<ClassModel>>() {
            @Override
            public void onChanged(@Nullable Resource<ClassModel> classModelResource) {
                onClassAdded(classModelResource);
            }

            public void onClassAdded(@Nullable Resource<ClassModel> classModelResource) {
                // Every callback first hides the loading indicator shown before its request,
                // whether the result is an error or data.
                hideLoading();
                if (classModelResource != null) {
                    // A Resource carries either an error or data; an error is shown as a toast
                    // with its message and leaves the lists untouched.
                    Throwable throwable = classModelResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        ClassModel result = classModelResource.getData();
                        // Inserts before the current last entry so that entry stays at the end:
                        // with [A, B, +] (size 3) the new class goes to index 2, giving [A, B,
                        // new, +].
                        classList.add(classList.size() - 1, result);
                        classAdapter.notifyDataChanged();
                    }
                }
            }

        });
        viewModel.tagResult.observe(this, new Observer<Resource<TagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<TagModel> tagModelResource) {
                onTagAdded(tagModelResource);
            }

            public void onTagAdded(@Nullable Resource<TagModel> tagModelResource) {
                hideLoading();
                if (tagModelResource != null) {
                    Throwable throwable = tagModelResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        TagModel result = tagModelResource.getData();
                        // Same insertion rule as for classes: the new tag lands just before the
                        // last tag entry.
                        tagList.add(tagList.size() - 1, result);
                        tagAdapter.notifyDataChanged();
                    }
                }
            }
        });
        viewModel.saveResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                onSaved(objectResource);
            }

            public void onSaved(@Nullable Resource<Object> objectResource) {
                hideLoading();
                if (objectResource != null) {
                    Throwable throwable = objectResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        ToastUtils.show(ModifyStudentInfoActivity.this, "修改成功");

                        //通知
                        Intent intent = new Intent("MODIFY_STUDENT_INFO");
                        // The broadcast carries the id, the current text of the name field and
                        // operatorType 0 for a save, while the unbind observer sends 1, so
                        // listeners can tell the two apart.
                        intent.putExtra("studentId", studentId);
                        intent.putExtra("studentName", studentNameView.getText());
                        intent.putExtra("operatorType", 0);
                        RxBus.getInstance().post(intent);

                        // The screen closes only after a successful save; on error it stays open
                        // for another attempt.
                        finish();
                    }
                }
            }
        });
        viewModel.unbindResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objectResource) {
                onUnbound(objectResource);
            }

            public void onUnbound(@Nullable Resource<Object> objectResource) {
                hideLoading();
                if (objectResource != null) {
                    Throwable throwable = objectResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        ToastUtils.show(ModifyStudentInfoActivity.this, "解绑成功");
                        //通知
                        Intent intent = new Intent("MODIFY_STUDENT_INFO");
                        intent.putExtra("studentId", studentId);
                        intent.putExtra("studentName", studentNameView.getText());
                        // operatorType 1 marks an unbind; the rest of the payload matches the save
                        // notification.
                        intent.putExtra("operatorType", 1);
                        RxBus.getInstance().post(intent);

                        finish();
                    }
                }
            }
        });
        viewModel.studentInfoResult.observe(this, new Observer<Resource<StudentTagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<StudentTagModel> studentTagModelResource) {
                onStudentInfoLoaded(studentTagModelResource);
            }

            public void onStudentInfoLoaded(@Nullable Resource<StudentTagModel> studentTagModelResource) {
                hideLoading();
                if (studentTagModelResource != null) {
                    Throwable throwable = studentTagModelResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        StudentTagModel result = studentTagModelResource.getData();
                        // Both lists are replaced with the server's class and tag lists, and the
                        // name field takes studentName; later selection positions index into these
                        // refreshed lists.
                        classList.clear();
                        classList.addAll(result.classList);
                        classAdapter.notifyDataChanged();

                        tagList.clear();
                        tagList.addAll(result.tagList);
                        tagAdapter.notifyDataChanged();

                        studentNameView.setText(result.studentName);
                    }
                }

            }
        });
        viewModel.editClassResult.observe(this, new Observer<Resource<Pair<ClassModel, Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<ClassModel, Integer>> pairResource) {
                onClassEdited(pairResource);
            }

            public void onClassEdited(@Nullable Resource<Pair<ClassModel, Integer>> pairResource) {
                hideLoading();
                if (pairResource != null) {
                    Throwable throwable = pairResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        Pair<ClassModel, Integer> result = pairResource.getData();
                        // result.second is the position that onTagLongClick passed to
                        // editClassTag, so the renamed class replaces the entry at that same
                        // index; for example, long-pressing position 1 ends in classList.set(1,
                        // updated).
                        classList.set(result.second, result.first);
                        classAdapter.notifyDataChanged();

                    }
                }
            }
        });
        viewModel.editTagResult.observe(this, new Observer<Resource<Pair<TagModel, Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<TagModel, Integer>> pairResource) {
                onTagEdited(pairResource);
            }

            public void onTagEdited(@Nullable Resource<Pair<TagModel, Integer>> pairResource) {
                hideLoading();
                if (pairResource != null) {
                    Throwable throwable = pairResource.getError();
                    if (throwable != null) {//error
                        ToastUtils.show(ModifyStudentInfoActivity.this, throwable.getMessage());
                    } else {
                        Pair<TagModel, Integer> result = pairResource.getData();
                        // Replaces the tag at the long-pressed position, as the class edit
                        // callback does.
                        tagList.set(result.second, result.first);
                        tagAdapter.notifyDataChanged();

                    }
                }
            }
        });

        // Shows the loading indicator for the initial load; the studentInfoResult observer hides
        // it on success or error.
        showLoading();
        viewModel.loadStudentInfo(studentId);
    }

    @Override
    public String getRightButtonText() {
        // Label of the title bar's right button, whose tap reaches onRightButtonClick.
        return "解除绑定";
    }

    @Override
    protected void initView() {
        rightButton.setBackgroundResource(R.drawable.home_cg_bg_color_theme1);
        rightButton.setTextColor(ContextCompat.getColor(this, R.color.common_white));

        classTagsLayout = findViewById(R.id.class_tags);
        moreTagsLayout = findViewById(R.id.more_tags);

        // Both adapters wrap the activity's own lists, which the observers later mutate before
        // calling notifyDataChanged.
        classAdapter = new com.orange.note.home.ui.adapter.ClassAdapter(classList);
        classTagsLayout.setAdapter(classAdapter);

        tagAdapter = new com.orange.note.home.ui.adapter.TagAdapter(tagList);
        moreTagsLayout.setAdapter(tagAdapter);

        // The activity handles taps and long presses for both layouts and tells them apart by the
        // parent's id.
        classTagsLayout.setOnTagClickListener(this);
        classTagsLayout.setOnTagLongClickListener(this);
        moreTagsLayout.setOnTagClickListener(this);
        moreTagsLayout.setOnTagLongClickListener(this);

        findViewById(R.id.confirm).setOnClickListener(this);

        studentNameView = findViewById(R.id.student_name);
    }

    @Override
    public void onRightButtonClick() {
        // The dialog warns that after unbinding, the student's mistakes can no longer be viewed or
        // entered; only the positive button starts unbindStudent, and the negative button gets no
        // listener.
        DialogUtils.createTwoButtonDialog(this, "解除绑定后将不可再查看及录入该学生的错题", getString(R.string.common_ok), getString(R.string.common_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoading();
                viewModel.unbindStudent(studentId);
            }
        }, null, true);
    }

    @Override
    public boolean onTagClick(View view, int position, FlowLayout parent) {
        // Returns true only when the tapped chip is an add entry (moreTag) in either layout and a
        // name dialog is shown; any other chip or parent yields false.
        boolean result = true;
        int id = parent.getId();
        if (id == R.id.class_tags) {
            ClassModel model = classAdapter.getItem(position);
            // The add entry opens an input dialog; an empty name only shows a toast and sends
            // nothing, otherwise addClassTag runs and onClassAdded inserts the result.
            if (model.moreTag) {
                EditText editText = new EditText(this);
                DialogUtils.createViewDialog(this, editText, "请输入班级名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtils.show(ModifyStudentInfoActivity.this, "班级名称不能为空");

                                } else {
                                    showLoading();
                                    viewModel.addClassTag(text);
                                }

                            }
                        }, null, true).show();
            } else {
                result = false;
            }
        } else if (id == R.id.more_tags) {
            TagModel model = tagAdapter.getItem(position);
            // Same flow for tags: a non-empty name goes to addStudentTag and is inserted by the
            // tagResult observer.
            if (model.moreTag) {
                EditText editText = new EditText(this);
                DialogUtils.createViewDialog(this, editText, "请输入标签名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtils.show(ModifyStudentInfoActivity.this, "标签名称不能为空");

                                } else {
                                    showLoading();
                                    viewModel.addStudentTag(text);
                                }

                            }
                        }, null, true).show();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Validation order: the name must be non-empty, then at least one class must be selected;
        // tags are optional, so tagIds is null when none are selected.
        if (id == R.id.confirm) {
            String studentName = studentNameView.getText();
            if (TextUtils.isEmpty(studentName)) {
                ToastUtils.show(this, "请输入学生姓名");
                return;
            }

            String classIds = getSelectedClassIds();
            if (TextUtils.isEmpty(classIds)) {
                ToastUtils.show(this, "请选择学生班级");
                return;
            }

            String tagIds = getSelectedTagIds();
            showLoading();
            // The reply arrives in the saveResult observer, which notifies listeners and finishes.
            viewModel.saveStudentInfo(studentId, studentName, classIds, tagIds);
        }
    }

    /**
     * Joins the classId of each selected position with commas and drops the trailing comma,
     * returning null when nothing is selected; selected positions {0, 2} holding classIds 5 and 9
     * give "5,9", in the set's iteration order.
     */
    public String getSelectedClassIds() {
        StringBuilder builder = new StringBuilder();
        Set<Integer> checkedList = classTagsLayout.getSelectedList();
        if (CollectionUtils.isEmpty(checkedList)) {
            return null;
        }
        ClassModel model;
        for (Integer index : checkedList) {
            model = classAdapter.getItem(index);
            builder.append(model.classId).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    /**
     * Same joining as getSelectedClassIds, but over the tagId values of moreTagsLayout's
     * selection; null means no tags.
     */
    public String getSelectedTagIds() {
        StringBuilder builder = new StringBuilder();
        Set<Integer> checkedList = moreTagsLayout.getSelectedList();
        if (CollectionUtils.isEmpty(checkedList)) {
            return null;
        }
        TagModel model;
        for (Integer index : checkedList) {
            model = tagAdapter.getItem(index);
            builder.append(model.tagId).append(",");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    // long click on a tag: edit its name
    @Override
    public boolean onTagLongClick(View view, int position, FlowLayout parent) {
        // Returns true only for a long press on a regular (non-moreTag) chip, which opens a rename
        // dialog; the add entry and unknown parents return false.
        boolean result = true;
        int id = parent.getId();
        if (id == R.id.class_tags) {
            final ClassModel model = classAdapter.getItem(position);
            if (!model.moreTag) {
                EditText editText = new EditText(this);
                // Prefills the current name and puts the cursor after it, so the user edits it
                // rather than retyping it.
                editText.setText(model.className);
                editText.setSelection(model.className.length());
                DialogUtils.createViewDialog(this, editText, "请输入班级名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtils.show(ModifyStudentInfoActivity.this, "班级名称不能为空");

                                } else {
                                    showLoading();
                                    // position travels with the request and comes back as
                                    // Pair.second, telling onClassEdited which list entry to
                                    // replace.
                                    viewModel.editClassTag(model.classId, text, position);
                                }

                            }
                        }, null, true).show();
            } else {
                result = false;
            }
        } else if (id == R.id.more_tags) {
            final TagModel model = tagAdapter.getItem(position);
            if (!model.moreTag) {
                EditText editText = new EditText(this);
                editText.setText(model.tagName);
                // Same prefill and position round trip for tags, answered by onTagEdited.
                editText.setSelection(model.tagName.length());
                DialogUtils.createViewDialog(this, editText, "请输入标签名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String text = editText.getText().toString();
                                if (TextUtils.isEmpty(text)) {
                                    ToastUtils.show(ModifyStudentInfoActivity.this, "标签名称不能为空");

                                } else {
                                    showLoading();
                                    viewModel.editStudentTag(model.tagId, text, position);
                                }

                            }
                        }, null, true).show();
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

}
