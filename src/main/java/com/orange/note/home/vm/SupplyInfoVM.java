package com.orange.note.home.vm;

import android.arch.lifecycle.p;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Resource;
import com.orange.note.home.http.api.SupplyInfoApi;

import d.n;

/**
 * Binds a subject for the teacher and posts the outcome to subjectResult as success or error.
 */
public class SupplyInfoVM extends BaseVM {
    /**
     * 绑定科目结果
     */
    public p<Resource<Object>> subjectResult = new p<>();

    /**
     * 绑定科目
     */
    public void bindSubject(String name, int subjectId) {
        // Name and subjectId are sent as given with a fixed key string. Completion posts nothing.
        addSubscription(new SupplyInfoApi()
                .bindSubject(name, subjectId, "com.orange.note.teacher.login.bind.subject")
                .b(new n<Object>() {
                    @Override
                    public void d_(Object stringEntity) {
                        subjectResult.setValue(Resource.success(stringEntity));
                    }

                    @Override
                    public void a(Throwable e) {
                        subjectResult.setValue(Resource.error(e));
                    }

                    @Override
                    public void v_() {
                    }
                }));
    }
}
