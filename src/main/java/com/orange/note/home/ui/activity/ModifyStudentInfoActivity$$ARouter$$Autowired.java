/*
 * Copies the "studentId" route argument into ModifyStudentInfoActivity: inject casts the target,
 * reads the int extra from its launching Intent, and keeps the field's current value when the
 * extra is absent.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class ModifyStudentInfoActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override
    public void inject(Object target) {
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        ModifyStudentInfoActivity substitute = (ModifyStudentInfoActivity)target;
        substitute.studentId = substitute.getIntent().getIntExtra("studentId", substitute.studentId);
    }
}
