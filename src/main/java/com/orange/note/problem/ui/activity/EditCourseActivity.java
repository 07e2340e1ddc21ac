/*
 * Shows the user's chosen courses and all available courses, and lets them add, rename, delete and
 * save the chosen set. onCreate registers observers on EditCourseVM and starts the course-type
 * query. That result is rebuilt into two groups in courseTypes: the chosen courses plus a trailing
 * add item, then all courses. Edits go to EditTagActivity for a result, and onActivityResult turns
 * that result into a delete or an update call. Saving sends the chosen group's courseType keys and
 * closes the screen on success.
 */
package com.orange.note.problem.ui.activity;

import android.app.Activity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.arch.Result2;
import com.orange.note.common.base.BaseActivity2;
import com.orange.note.upgrade.util.ToastUtils;
import com.orange.note.problem.R;
import com.orange.note.problem.http.model.CourseEntity;
import com.orange.note.problem.http.model.CourseTypeEntity;
import com.orange.note.problem.http.model.CourseTypeModel;
import com.orange.note.problem.ui.adapter.CourseAdapter;
import com.orange.note.problem.vm.EditCourseVM;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/problem/edit_course")
public class EditCourseActivity extends BaseActivity2 implements CourseAdapter.OnCourseClickListener {
    /**
     * Used both to launch the tag editor in onCourseEdit and to recognise its reply in
     * onActivityResult; 0xF101 fits in 16 bits, as androidx request codes must.
     */
    private final int requestCode = 0xF101;
    CourseAdapter courseAdapter;
    /**
     * Set in onCourseEdit before the editor opens and read, then cleared, when its result returns.
     */
    CourseEntity editingCourse;
    /**
     * After a load this holds exactly two groups: index 0 is the chosen courses ending with the
     * add item, and index 1 is all courses.
     */
    List<CourseTypeEntity> courseTypes = new ArrayList<>();
    private EditCourseVM viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        viewModel = ViewModelProviders.of(this).get(EditCourseVM.class);
        viewModel.courseTypeResult.observe(this, new Observer<Result2<CourseTypeModel>>() {
            @Override
            public void onChanged(@Nullable Result2<CourseTypeModel> courseList) {
                handleCourseTypes(courseList);
            }
            public void handleCourseTypes(@Nullable Result2<CourseTypeModel> courseList){
                hideLoading();
                // A null result only hides the loading indicator.
                if(courseList != null){
                    Throwable err = courseList.getError();
                    if(err != null ){
                        ToastUtils.showShortToast(EditCourseActivity.this,err.getMessage());
                    }else{
                        CourseTypeModel model = courseList.getData();
                        // Without allCourse the groups are left as they were, so a partial
                        // response never wipes the list.
                        if(model.allCourse != null) {
                            // Refilled in place rather than reassigned, so the list object given
                            // to CourseAdapter in initViews stays the one being changed.
                            courseTypes.clear();
                            CourseTypeEntity chosenType = new CourseTypeEntity();
                            chosenType.onlyAdd=true;
                            chosenType.name= "已选科目";
                            chosenType.valueList = model.chosenCourse;
                            // An empty list stands in for a null one so the add item can still be
                            // appended.
                            if(chosenType.valueList == null){
                                chosenType.valueList = new ArrayList<CourseEntity>();
                            }
                            for(CourseEntity courseEntity:chosenType.valueList){
                                courseEntity.isSelected = true;
                            }
                            // This entry carries only the add-course label, and it must stay last
                            // because onSaveClick drops the last entry.
                            CourseEntity end = new CourseEntity();
                            end.courseTypeChinese = getString(R.string.problem_add_course);
                            chosenType.valueList.add(end);
                            courseTypes.add(chosenType);

                            CourseTypeEntity entity = new CourseTypeEntity();
                            entity.onlyLongClick=true;
                            entity.name = "所有科目";
                            entity.valueList = new ArrayList<CourseEntity>();
                            //已选中的科目沿用已选列表里的对象
                            for(CourseEntity courseEntity:model.allCourse){
                                    boolean hasCopy = false;
                                    for(CourseEntity course : chosenType.valueList){
                                        if(courseEntity.courseType.equals(course.courseType)){
                                            hasCopy = true;
                                            entity.valueList.add(course);
                                            break;
                                        }
                                    }
                                if(!hasCopy) {
                                    entity.valueList.add(courseEntity);
                                }
                            }
                            courseTypes.add(entity);
                            // Redraws both groups after the rebuild.
                            courseAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        viewModel.saveConfigResult.observe(this, new Observer<Result2<CourseTypeModel>>() {
                    @Override
                    public void onChanged(@Nullable Result2<CourseTypeModel> courseList) {
                        handleSaveResult(courseList);
                    }
                    public void handleSaveResult(@Nullable Result2<CourseTypeModel> courseList){
                        hideLoading();
                        if(courseList != null){
                            Throwable err = courseList.getError();
                            if(err != null ){
                                ToastUtils.showShortToast(EditCourseActivity.this,err.getMessage());
                            }else{
                                // Tells the opener that the course set changed before closing.
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        }
                    }
                });
        // The spinner stays up until the query result reaches the observer, which hides it.
        showLoading();
        viewModel.queryCourseTypes();
    }

    @Override
    protected void initViews() {
        saveButton.setBackgroundResource(R.drawable.problem_cg_bg_color_theme1);
        saveButton.setTextColor(ContextCompat.getColor(this,R.color.common_white));
        RecyclerView lvCourse = findViewById(R.id.rv_course);
        courseAdapter = new CourseAdapter(this,courseTypes,this);
        lvCourse.setLayoutManager(new LinearLayoutManager(this));
        lvCourse.setAdapter(courseAdapter);
    }

    @Override
    public String getSaveText() {
        return getString(R.string.problem_save);
    }

    @Override
    public void onSaveClick() {
        // Nothing is loaded yet, so there is nothing to save.
        if(courseTypes.isEmpty()){
            return;
        }
        List<String> courseTypeList = new ArrayList<>();
        // Group 0 is the chosen group; for [math, physics, +] this gathers three keys, and the add
        // item's key is then removed below.
        for(CourseEntity course : courseTypes.get(0).valueList){
            courseTypeList.add(course.courseType);
        }
        courseTypeList.remove(courseTypeList.size()-1);//去掉最后面用于添加科目点击的加号item
        showLoading();
        viewModel.saveCourseTypes(courseTypeList);
    }

    @Override
    public int getLayoutId() {
        return R.layout.problem_activity_edit_course;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.problem_edit_course);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the editor's reply is handled here; other request codes go to the base class.
        if(requestCode == this.requestCode){
            if(resultCode == Activity.RESULT_OK){
                // The editor's delete button returns RESULT_OK without data, so a missing or empty
                // TAG means delete.
                String modifyText = data == null ? null : data.getStringExtra("TAG");
                if(TextUtils.isEmpty(modifyText)){
                    //删除
                    showLoading();
                    viewModel.deleteCourseType(editingCourse.courseTypeChinese);
                }else {
                    //替换
                    showLoading();
                    viewModel.updateCourseType(editingCourse.courseType, modifyText);
                }
            }
            // Cleared on cancel as well, so a later result cannot act on a stale course.
            editingCourse = null;
        }else{
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    public void showAddCourseDialog() {
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setTitle(R.string.problem_add_course_title).setView(
                input).setPositiveButton(R.string.problem_add_now, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String courseName = input.getText().toString();
                // The name is checked before any loading state is shown, so an empty name leaves
                // the screen unchanged.
                if(courseName.equals("")){
                    Toast.makeText(EditCourseActivity.this, "科目名称不能为空！" + courseName, Toast.LENGTH_LONG).show();
                }else{
                    showLoading();
                    viewModel.addCourseType(courseName);
                }

            }
        }).setNegativeButton(R.string.problem_cancel, null).show();
    }

    @Override
    public void onCourseEdit(CourseEntity course) {
        // System courses never reach the editor, so editingCourse only ever holds user courses.
        if(course.system){
            Toast.makeText(this,"系统科目不可编辑！",Toast.LENGTH_LONG).show();
        }else {
            editingCourse = course;
            // The editor opens with the current name and the course flag, and is started for a
            // result with requestCode.
            ARouter.getInstance()
                    .build("/problem/edit_tag")
                    .withString("TAG",course.courseTypeChinese)
                    .withBoolean("isCourse",true)
                    .navigation(this,requestCode);
        }
    }


}
