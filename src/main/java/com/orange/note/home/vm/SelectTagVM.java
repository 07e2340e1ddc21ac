/*
 * Backs the screen that edits one bound student: loading their classes and tags, creating and
 * renaming classes and tags, saving name, phone and avatar, and unbinding. Each method runs one
 * SelectTagApi request under addSubscription and posts a success or error Resource to its own
 * LiveData. loadStudentInfo is the only one that reshapes the reply, appending an add entry to
 * each list before it is published; the edit methods echo the caller's list position so the
 * observer can update that item in place.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.BaseApp;
import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.R;
import com.orange.note.home.http.api.SelectTagApi;
import com.orange.note.home.http.model.ClassModel;
import com.orange.note.home.http.model.StudentTagModel;
import com.orange.note.home.http.model.TagModel;

import rx.Subscriber;

public class SelectTagVM extends BaseVM {
    /**
     * 学生信息
     */
    public MutableLiveData<Resource<StudentTagModel>> studentInfoResult = new MutableLiveData<>();

    /**
     * 添加班级
     */
    public MutableLiveData<Resource<ClassModel>> classResult = new MutableLiveData<>();

    /**
     * 添加标签
     */
    public MutableLiveData<Resource<TagModel>> tagResult = new MutableLiveData<>();

    /**
     * 保存学生信息
     */
    public MutableLiveData<Resource<Object>> saveResult = new MutableLiveData<>();

    /**
     * 解绑学生
     */
    public MutableLiveData<Resource<Object>> unbindResult = new MutableLiveData<>();

    /**
     * 修改班级
     */
    public MutableLiveData<Resource<Pair<ClassModel, Integer>>> editClassResult = new MutableLiveData<>();

    /**
     * 修改标签
     */
    public MutableLiveData<Resource<Pair<TagModel, Integer>>> editTagResult = new MutableLiveData<>();

    /**
     * 加载学生信息
     */
    public void loadStudentInfo(int studentId) {
        // The map step runs before the subscriber, so a successful studentInfoResult always holds
        // the lists with their extra trailing entry.
        addSubscription(new SelectTagApi()
                .queryStudentInfo(studentId, "com.orange.note.teacher.manager.query.studentinfo")
                .map(new rx.functions.Func1<StudentTagModel, StudentTagModel>() {
                    @Override
                    public StudentTagModel call(StudentTagModel model) {
                        // Because it is appended last, the moreTag entry sits after every real
                        // class: three classes from the server become four items, with the
                        // add-class label at index 3, and code reading classList must skip entries
                        // that have moreTag set.
                        ClassModel last = new ClassModel();
                        last.moreTag = true;
                        // Labels are read from the app's string resources through BaseApp.get(),
                        // so they follow the current locale.
                        last.className = BaseApp.get().getString(R.string.home_add_class);
                        model.classList.add(last);

                        // The same marker is added to tagList with the add-tag label, so tagList
                        // is likewise one longer than the server returned.
                        TagModel lastTag = new TagModel();
                        lastTag.moreTag = true;

                        lastTag.tagName = BaseApp.get().getString(R.string.home_add_tag);
                        model.tagList.add(lastTag);
                        // The model is changed in place and returned; a null classList or tagList
                        // throws inside map, which RxJava routes to onError, so studentInfoResult
                        // then gets an error Resource.
                        return model;
                    }
                })
                .subscribe(new Subscriber<StudentTagModel>() {
                    @Override
                    public void onNext(StudentTagModel model) {
                        studentInfoResult.setValue(Resource.success(model));
                    }

                    @Override
                    public void onError(Throwable e) {
                        studentInfoResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 添加班级
     */
    public void addClassTag(String className) {
        // The created ClassModel is posted whole to classResult, without a position, unlike
        // editClassTag.
        addSubscription(new SelectTagApi()
                .addClassTag(className, "com.orange.note.teacher.manager.add.classtag")
                .subscribe(new Subscriber<ClassModel>() {
                    @Override
                    public void onNext(ClassModel classModel) {
                        classResult.setValue(Resource.success(classModel));
                    }

                    @Override
                    public void onError(Throwable e) {
                        classResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 添加标签
     */
    public void addStudentTag(String tagName) {
        // Same shape as addClassTag but for student tags, with the result going to tagResult.
        addSubscription(new SelectTagApi()
                .addStudentTag(tagName, "com.orange.note.teacher.manager.add.studenttag")
                .subscribe(new Subscriber<TagModel>() {
                    @Override
                    public void onNext(TagModel tagModel) {
                        tagResult.setValue(Resource.success(tagModel));
                    }

                    @Override
                    public void onError(Throwable e) {
                        tagResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 保存学生信息
     */
    public void saveStudentInfo(int id, String name, String phone, String head) {
        // id, name, phone and head go to the server in one request, and the reply is forwarded
        // untyped as Object.
        addSubscription(new SelectTagApi()
                .saveStudentInfo(id, name, phone, head, "com.orange.note.teacher.manager.save.studentinfo")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        saveResult.setValue(Resource.success(o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        saveResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }


    /**
     * 解绑学生
     */
    public void unbindStudent(Integer id) {
        // The boxed Integer id is passed on as is, and the reply is posted to unbindResult.
        addSubscription(new SelectTagApi()
                .unbindStudent(id, "com.orange.note.teacher.manager.unbind.student")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object o) {
                        unbindResult.setValue(Resource.success(o));
                    }

                    @Override
                    public void onError(Throwable e) {
                        unbindResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 编辑班级标签
     */
    public void editClassTag(Integer classId, String name, int position) {
        // position is not sent to the server; it is captured and paired with the returned
        // ClassModel, so renaming the class at index 1 posts success(Pair(model, 1)), while an
        // error carries no position.
        addSubscription(new SelectTagApi()
                .editClassTag(classId, name, "com.orange.note.teacher.manager.edit.classtag")
                .subscribe(new Subscriber<ClassModel>() {
                    @Override
                    public void onNext(ClassModel classModel) {
                        editClassResult.setValue(Resource.success(new Pair<>(classModel, position)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        editClassResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 编辑学生标签
     */
    public void editStudentTag(Integer tagId, String name, int position) {
        // Mirrors editClassTag for tags: tagId and name are sent, and position comes back in the
        // Pair posted to editTagResult.
        addSubscription(new SelectTagApi()
                .editStudentTag(tagId, name, "com.orange.note.teacher.manager.edit.studenttag")
                .subscribe(new Subscriber<TagModel>() {
                    @Override
                    public void onNext(TagModel tagModel) {
                        editTagResult.setValue(Resource.success(new Pair<>(tagModel, position)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        editTagResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
