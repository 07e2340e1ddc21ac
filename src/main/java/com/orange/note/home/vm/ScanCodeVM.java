/*
 * Binds to the teacher whose id is given and posts the reply, or the failure, into bindResult as a
 * Resource for the screen to observe.
 */
package com.orange.note.home.vm;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.ScanCodeApi;

import d.n;

public class ScanCodeVM extends BaseVM {
    /**
     * 绑定老师结果
     */
    public MutableLiveData<Resource<Object>> bindResult = new MutableLiveData<>();

    /**
     * 绑定老师
     *
     * @param teacherId 老师id
     */
    public void bindTeacher(String teacherId) {
        // teacherId goes to ScanCodeApi as given; the reply goes to the first callback and any
        // Throwable to the second, and both end up in bindResult.
        addSubscription(new ScanCodeApi()
                .bindTeacher(teacherId, "com.orange.note.bindteacher")
                .b(new n<Object>() {
                    @Override
                    public void d_(Object entity) {
                        bindResult.setValue(Resource.success(entity));
                    }

                    @Override
                    public void a(Throwable e) {
                        bindResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void v_() {

                    }
                }));
    }
}
