/*
 * Copies the "COURSEWARE_ID" string extra of a CoursewareActivity's launching intent into
 * coursewareId after looking up ARouter's SerializationService; the field is null when the extra
 * is absent.
 */
package com.orange.note.problem.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CoursewareActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    CoursewareActivity substitute = (CoursewareActivity)target;
    substitute.coursewareId = substitute.getIntent().getStringExtra("COURSEWARE_ID");
  }
}
