/*
 * Exposes the teacher's pending student bind requests and the accept and reject actions on them.
 * Each action starts one StudentInviteApi request, hands the subscription to addSubscription, and
 * posts the outcome as a success or error Resource into its own LiveData field for screens to
 * observe. queryStudents is the exception: it returns the paged observable unsubscribed and leaves
 * subscribing to the caller.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;
import android.util.Pair;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.StudentInviteApi;
import com.orange.note.home.http.model.BindStudentModel;
import com.orange.note.home.http.model.StudentModel;

import rx.Observable;
import rx.Subscriber;

import java.util.List;

public class BindStudentVM extends BaseVM {
    /**
     * 拒绝绑定请求的结果
     */
    public MutableLiveData<Resource<Pair<Object, Integer>>> rejectResult = new MutableLiveData<>();

    /**
     * 接受绑定请求的结果
     */
    public MutableLiveData<Resource<Object>> acceptResult = new MutableLiveData<>();

    /**
     * 待请求绑定的列表
     */
    public MutableLiveData<Resource<BindStudentModel>> studentListResult = new MutableLiveData<>();

    /**
     * 查询待邀请请求列表
     */
    public Observable<List<StudentModel>> queryStudents(int pageNo, int pageSize) {
        // Each page response is cut down to its studentList and the rest of BindStudentModel is
        // dropped; no LiveData is updated here.
        return new StudentInviteApi().queryTodoPage(pageNo, pageSize, "com.orange.note.teacher.manager.query.todo")
                .map(new rx.functions.Func1<BindStudentModel, List<StudentModel>>() {
                    @Override
                    public List<StudentModel> call(BindStudentModel model) {
                        return model.studentList;
                    }
                });
    }

    /**
     * 加载待处理的绑定学生列表信息
     */
    public void loadBindStudents() {
        // Unlike queryStudents, this asks for the pending list without paging and posts the whole
        // BindStudentModel.
        addSubscription(new StudentInviteApi()
                .queryTodo("com.orange.note.teacher.manager.query.todo")
                .subscribe(new Subscriber<BindStudentModel>() {
                    @Override
                    public void onNext(BindStudentModel bindStudentModel) {
                        studentListResult.setValue(Resource.success(bindStudentModel));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // LiveData.setValue must run on the main thread, so these callbacks depend
                        // on the api observable delivering there.
                        studentListResult.setValue(Resource.error(e));
                    }

                    // Completion posts nothing; observers only see the onNext or onError value.
                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 拒绝绑定请求
     */
    public void rejectInvitation(int invitationId, int position) {
        // position is not sent to the server; the subscriber captures it and pairs it with the
        // reply, so rejecting the row at position 2 posts success(Pair(reply, 2)), while an error
        // carries no position.
        addSubscription(new StudentInviteApi()
                .rejectInvitation(invitationId, "com.orange.note.teacher.manager.reject.invitation")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object student) {
                        rejectResult.setValue(Resource.success(new Pair<>(student, position)));
                    }

                    @Override
                    public void onError(Throwable e) {
                        rejectResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    /**
     * 接受邀请绑定，需要给出一些维度属性
     *
     * @param head         头像
     */
    public void acceptInvitation(int invitationId, String name, String phone, String head) {
        // name, phone and head are sent together with the invitation id, and the reply is posted
        // without any position, unlike rejectInvitation.
        addSubscription(new StudentInviteApi()
                .acceptInvitation(invitationId, name, phone, head, "com.orange.note.teacher.manager.accept.invitation")
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onNext(Object student) {
                        acceptResult.setValue(Resource.success(student));
                    }

                    @Override
                    public void onError(Throwable e) {
                        acceptResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }
}
