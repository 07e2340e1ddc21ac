/*
 * Copies the two JSON string arguments "classTagString" and "studentTagString" from
 * StudentFilterActivity's launching Intent into its fields; they must be set before loadFilterData
 * parses them, and a missing extra leaves its field null.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class StudentFilterActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        StudentFilterActivity substitute = (StudentFilterActivity)target;
        substitute.classTagString = substitute.getIntent().getStringExtra("classTagString");
        substitute.studentTagString = substitute.getIntent().getStringExtra("studentTagString");
    }
}
