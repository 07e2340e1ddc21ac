/*
 * Copies intent extras into SchoolCorrectActivity's @Autowired fields, each under the name in its
 * annotation. Every read passes the field's current value as the default, so a missing extra
 * leaves the field as it was, such as type staying -1 or selectedId staying null. The activity's
 * onNewIntent calls inject again after setIntent, so the fields are refreshed from the newest
 * intent.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SchoolCorrectActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SchoolCorrectActivity substitute = (SchoolCorrectActivity)target;
    substitute.classId = substitute.getIntent().getIntExtra("classId", substitute.classId);
    substitute.coursewareId = substitute.getIntent().getIntExtra("coursewareId", substitute.coursewareId);
    // String extras are read from the Bundle, which getExtras returns as null when the intent
    // carries no extras; the check keeps the current value then.
    substitute.studentId = substitute.getIntent().getExtras() == null ? substitute.studentId : substitute.getIntent().getExtras().getString("studentId", substitute.studentId);
    substitute.contentType = substitute.getIntent().getIntExtra("contentType", substitute.contentType);
    substitute.type = substitute.getIntent().getIntExtra("type", substitute.type);
    substitute.label = substitute.getIntent().getExtras() == null ? substitute.label : substitute.getIntent().getExtras().getString("label", substitute.label);
    substitute.correctMode = substitute.getIntent().getIntExtra("correctMode", substitute.correctMode);
    substitute.selectedId = substitute.getIntent().getExtras() == null ? substitute.selectedId : substitute.getIntent().getExtras().getString("selectedId", substitute.selectedId);
    substitute.reviseStatus = substitute.getIntent().getIntExtra("reviseStatus", substitute.reviseStatus);
    // showAnimation keeps its current value, true from its initializer, unless the extra is
    // present.
    substitute.showAnimation = substitute.getIntent().getBooleanExtra("showAnimation",substitute.showAnimation);
  }
}
