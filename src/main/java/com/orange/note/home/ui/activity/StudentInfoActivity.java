/*
 * Shows a student's name, classes and tags, lets the user edit them, and submits the binding.
 * onCreate registers result handlers on two view models and then requests the student's class and
 * tag lists by studentId. The handlers fill classList and tagList, and these lists back the two
 * adapters that initViews gives to the two flow layouts. Tapping a moreTag entry opens a dialog to
 * add a class or tag, and long-pressing any other entry opens a rename dialog. Each reply is
 * merged into the matching list. The confirm button collects the typed name and the selected ids,
 * passes them to acceptInvitation, and closes the screen with RESULT_OK on success.
 */
package com.orange.note.home.ui.activity;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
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
import com.orange.note.common.widget.IconEditView;
import com.orange.note.home.R;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.StudentTagModel;
import com.orange.note.home.http.model.TagModel;
import com.orange.note.home.ui.adapter.ClassAdapter;
import com.orange.note.home.ui.adapter.TagAdapter;
import com.orange.note.home.vm.BindStudentVM;
import com.orange.note.home.vm.SelectTagVM;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Reached through this router path, with studentId and studentName expected as extras.
 */
@Route(path = "/home/student_info")
public class StudentInfoActivity extends BaseActivity2 implements View.OnClickListener, TagFlowLayout.OnTagClickListener,
        TagFlowLayout.OnTagLongClickListener {


    /**
     * Serves the initial student load and the add and rename requests for classes and tags. Each
     * result arrives on its own LiveData, which onCreate observes.
     */
    private SelectTagVM selectTagViewModel;
    /**
     * Sends the final acceptInvitation request, whose reply arrives on acceptResult.
     */
    private BindStudentVM bindStudentViewModel;
    /**
     * Filled from the launch intent's studentId extra and sent to both loadStudentInfo and
     * acceptInvitation.
     */
    @Autowired(name = "studentId")
    int studentId;
    /**
     * Used only to prefill the name box. The name actually submitted is whatever the box holds
     * when confirm is tapped.
     */
    @Autowired(name = "studentName")
    String studentName;
    private IconEditView nameEdit;
    private TagFlowLayout classTagsLayout;
    private TagFlowLayout moreTagsLayout;
    private ClassAdapter classAdapter;
    private TagAdapter tagAdapter;

    /**
     * Backing list shared by reference with classAdapter, so each change here must be followed by
     * notifyDataChanged before the layout redraws. Entries with moreTag set are action entries
     * rather than real classes, and they are skipped when ids are collected.
     */
    private List<ClassModel> classList = new ArrayList<>();
    /**
     * Backing list shared by reference with tagAdapter, under the same rules as classList.
     */
    private List<TagModel> tagList = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.home_activity_student_info;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.home_student_info);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindStudentViewModel = ViewModelProviders.of(this).get(BindStudentVM.class);
        selectTagViewModel = ViewModelProviders.of(this).get(SelectTagVM.class);
        // Every result handler below hides the loading indicator first, even for a null resource,
        // to pair with the showLoading call made before each request. A non-null error is shown as
        // a toast and leaves the lists unchanged.
        bindStudentViewModel.acceptResult.observe(this, new Observer<Resource<Object>>() {
            @Override
            public void onChanged(@Nullable Resource<Object> objects) {
                onResult(objects);
            }

            public void onResult(@Nullable Resource<Object> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        ToastUtils.show(StudentInfoActivity.this, "成功绑定该学生");
                        // RESULT_OK tells the launching screen that the binding succeeded before
                        // this screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                }
            }
        });
        selectTagViewModel.studentInfoResult.observe(this, new Observer<Resource<StudentTagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<StudentTagModel> studentTagModels) {
                onResult(studentTagModels);
            }

            public void onResult(@Nullable Resource<StudentTagModel> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        final StudentTagModel result = resource.getData();
                        // The server's lists replace the current contents instead of being
                        // appended, so a repeated load does not duplicate entries.
                        classList.clear();
                        classList.addAll(result.classList);
                        classAdapter.notifyDataChanged();
                        tagList.clear();
                        tagList.addAll(result.tagList);
                        tagAdapter.notifyDataChanged();
                    }
                }
            }
        });
        selectTagViewModel.classResult.observe(this, new Observer<Resource<ClassModel>>() {
            @Override
            public void onChanged(@Nullable Resource<ClassModel> classModelResource) {
                onResult(classModelResource);
            }

            public void onResult(@Nullable Resource<ClassModel> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        final ClassModel result = resource.getData();
                        // 添加班级标签
                        classList.add(classList.size() - 1, result);
                        classAdapter.notifyDataChanged();
                    }
                }
            }
        });
        selectTagViewModel.tagResult.observe(this, new Observer<Resource<TagModel>>() {
            @Override
            public void onChanged(@Nullable Resource<TagModel> tagModelResource) {
                onResult(tagModelResource);
            }

            public void onResult(@Nullable Resource<TagModel> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        final TagModel result = resource.getData();
                        // 更多标签
                        tagList.add(tagList.size() - 1, result);
                        tagAdapter.notifyDataChanged();
                    }
                }
            }
        });
        selectTagViewModel.editClassResult.observe(this, new Observer<Resource<Pair<ClassModel, Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<ClassModel, Integer>> tagModelResource) {
                onResult(tagModelResource);
            }

            public void onResult(@Nullable Resource<Pair<ClassModel, Integer>> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        final Pair<ClassModel, Integer> result = resource.getData();
                        // Pair.second is the position captured when the rename dialog opened (see
                        // onTagLongClick). The item at that index is replaced, so the list must not have been
                        // reordered since then.
                        classList.set(result.second, result.first);
                        classAdapter.notifyDataChanged();
                    }
                }
            }
        });
        selectTagViewModel.editTagResult.observe(this, new Observer<Resource<Pair<TagModel, Integer>>>() {
            @Override
            public void onChanged(@Nullable Resource<Pair<TagModel, Integer>> tagModelResource) {
                onResult(tagModelResource);
            }

            public void onResult(@Nullable Resource<Pair<TagModel, Integer>> resource) {
                hideLoading();
                if (null != resource) {
                    final Throwable exception = resource.getError();
                    if (null != exception) {
                        ToastUtils.show(StudentInfoActivity.this, exception.getMessage());
                    } else {
                        final Pair<TagModel, Integer> result = resource.getData();
                        // Replaces the tag at the position captured by onTagLongClick, so the list
                        // must not have been reordered since that dialog opened.
                        tagList.set(result.second, result.first);
                        tagAdapter.notifyDataChanged();
                    }
                }
            }
        });
        // Sent only after all observers are registered. The reply handler writes through
        // classAdapter and tagAdapter, so initViews must have created them before the reply is
        // handled.
        showLoading();
        selectTagViewModel.loadStudentInfo(studentId);
    }


    @Override
    protected void initViews() {
        nameEdit = findViewById(R.id.student_name);
        nameEdit.setText(studentName);
        classTagsLayout = findViewById(R.id.class_tags);
        moreTagsLayout = findViewById(R.id.more_tags);
        // The adapters wrap the same list objects that the observers fill, so those lists must
        // only be cleared and refilled, never reassigned.
        classAdapter = new ClassAdapter(classList);
        // This activity handles clicks and long clicks for both layouts. onTagClick and onTagLongClick below
        // tell the two layouts apart by parent id.
        classTagsLayout.setOnTagLongClickListener(this);
        classTagsLayout.setAdapter(classAdapter);
        tagAdapter = new TagAdapter(tagList);
        moreTagsLayout.setOnTagLongClickListener(this);
        moreTagsLayout.setAdapter(tagAdapter);
        classTagsLayout.setOnTagClickListener(this);
        moreTagsLayout.setOnTagClickListener(this);
        // Only the confirm button is routed to onClick; tag taps go to onTagClick and
        // onTagLongClick.
        findViewById(R.id.agree_invite).setOnClickListener(this);
    }

    /**
     * Tapping the trailing "more" tag opens a dialog to add a new class or tag.
     */
    @Override
    public boolean onTagClick(View view, final int position, com.zhy.view.flowlayout.FlowLayout parent) {
        // The parent's id shows which layout the tap came from, and position indexes that layout's
        // adapter.
        final int id = parent.getId();
        boolean ret = true;
        if (id == R.id.class_tags) {
            final ClassModel model = classAdapter.getItem(position);
            // Only a moreTag entry opens the add dialog. A tap on any other entry returns false.
            if (model.moreTag) {
                final EditText editText = new EditText(this);
                DialogUtils.createViewDialog(this, editText, "请输入班级名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String content = editText.getText().toString();
                                // An empty name shows a toast and sends nothing. The reply to
                                // addClassTag arrives at the classResult handler, which inserts
                                // the new class.
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtils.show(StudentInfoActivity.this, "班级名称不能为空");
                                    return;
                                } else {
                                    showLoading();
                                    selectTagViewModel.addClassTag(content);
                                }
                            }
                        },
                        null, true).show();
            } else {
                ret = false;
            }
        } else if (id == R.id.more_tags) {
            final TagModel model = tagAdapter.getItem(position);
            if (model.moreTag) {
                final EditText editText = new EditText(this);
                DialogUtils.createViewDialog(this, editText, "请输入标签名称", getString(R.string.common_ok),
                        getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String content = editText.getText().toString();
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtils.show(StudentInfoActivity.this, "标签名称不能为空");
                                    return;
                                } else {
                                    showLoading();
                                    // The reply arrives at the tagResult handler, which inserts
                                    // the new tag before the last entry.
                                    selectTagViewModel.addStudentTag(content);
                                }
                            }
                        },
                        null, true).show();
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.agree_invite) {
            // 学生姓名
            final String studentName = nameEdit.getText();
            if (TextUtils.isEmpty(studentName)) {
                ToastUtils.show(this, "请输入学生姓名");
                return;
            }
            // 选择班级
            final String classIds = getSelectedClassIds();
            if (TextUtils.isEmpty(classIds)) {
                ToastUtils.show(this, "请输入选择学生班级");
                return;
            }
            // 学生标签
            final String tagId = getSelectedTagIds();
            showLoading();
            // The reply arrives at the acceptResult handler, which closes the screen on success.
            bindStudentViewModel.acceptInvitation(studentId, studentName, classIds, tagId);
        }
    }

    /**
     * Builds a comma-separated list of classId values for the selected positions in
     * classTagsLayout, in the set's iteration order, skipping moreTag entries. For example,
     * selected positions {0, 2} whose classIds are 5 and 9 give "5,9". Returns null when nothing
     * is selected and "" when every selected entry is a moreTag one.
     */
    public String getSelectedClassIds() {
        StringBuilder builder = new StringBuilder();
        final Set<Integer> list = classTagsLayout.getSelectedList();
        String ret;
        if (CollectionUtils.isEmpty(list)) {
            ret = null;
        } else {
            final Iterator<Integer> iterator = list.iterator();
            Integer index;
            while (iterator.hasNext()) {
                index = iterator.next();
                final ClassModel classModel = classAdapter.getItem(index);
                if (!classModel.moreTag) {
                    builder.append(classModel.classId).append(",");
                }
            }
            // Drops the trailing comma left by the loop. The length check keeps deleteCharAt from
            // running on an empty builder when only moreTag entries were selected.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Works like getSelectedClassIds but reads moreTagsLayout and joins tagId values; null means
     * no tag was selected.
     */
    public String getSelectedTagIds() {
        StringBuilder builder = new StringBuilder();
        final Set<Integer> list = moreTagsLayout.getSelectedList();
        String ret;
        if (CollectionUtils.isEmpty(list)) {
            ret = null;
        } else {
            final Iterator<Integer> iterator = list.iterator();
            Integer index;
            while (iterator.hasNext()) {
                index = iterator.next();
                final TagModel tagModel = tagAdapter.getItem(index);
                if (!tagModel.moreTag) {
                    builder.append(tagModel.tagId).append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            ret = builder.toString();
        }
        return ret;
    }

    /**
     * Opens a dialog to rename an existing class or tag.
     */
    @Override
    public boolean onTagLongClick(View view, final int position,
                     com.zhy.view.flowlayout.FlowLayout parent) {
        boolean ret = true;
        final int id = parent.getId();
        if (id == R.id.class_tags) {
            final ClassModel classModel = classAdapter.getItem(position);
            // moreTag entries cannot be renamed, so the long press returns false.
            if (classModel.moreTag) {
                ret = false;
            } else {
                final EditText editText = new EditText(this);
                editText.setText(classModel.className);
                // Places the cursor after the prefilled name so typing continues at its end.
                editText.setSelection(classModel.className.length());
                DialogUtils.createViewDialog(this, editText, "请输入班级名称",
                        getString(R.string.common_ok), getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String content = editText.getText().toString();
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtils.show(StudentInfoActivity.this, "班级名称不能为空");
                                    return;
                                } else {
                                    showLoading();
                                    // position travels with the request and comes back in the
                                    // editClassResult pair, where it picks the entry to replace.
                                    selectTagViewModel.editClassTag(classModel.classId, content,
                                            position);
                                }
                            }
                        },
                        null, true).show();
            }
        } else if (id == R.id.more_tags) {
            final TagModel tagModel = tagAdapter.getItem(position);
            if (tagModel.moreTag) {
                ret = false;
            } else {
                final EditText editText = new EditText(this);
                editText.setText(tagModel.tagName);
                // Places the cursor after the prefilled tag name.
                editText.setSelection(tagModel.tagName.length());
                DialogUtils.createViewDialog(this, editText, "请输入标签名称",
                        getString(R.string.common_ok), getString(R.string.common_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                final String content = editText.getText().toString();
                                if (TextUtils.isEmpty(content)) {
                                    ToastUtils.show(StudentInfoActivity.this, "标签名称不能为空");
                                    return;
                                } else {
                                    showLoading();
                                    // tagId names the tag to rename, and position comes back in
                                    // editTagResult for the in-place replacement.
                                    selectTagViewModel.editStudentTag(tagModel.tagId, content,
                                            position);
                                }
                            }
                        },
                        null, true).show();
            }
        } else {
            ret = false;
        }
        return ret;
    }
}
