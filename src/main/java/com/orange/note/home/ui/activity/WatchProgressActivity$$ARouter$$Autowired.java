/*
 * Copies the launching intent's extras into the fields of a WatchProgressActivity when ARouter
 * injects it. A missing extra leaves coursewareType, coursewareId or classId at the value the
 * field already holds.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.orange.note.common.http.model.ActionEntity;

public class WatchProgressActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WatchProgressActivity substitute = (WatchProgressActivity)target;
    substitute.coursewareType = substitute.getIntent().getIntExtra("coursewareType", substitute.coursewareType);
    // A cast of whatever Serializable is stored under "action"; null when that extra is absent.
    substitute.action = (ActionEntity) substitute.getIntent().getSerializableExtra("action");
    // getExtras() is checked first because there is no Bundle to call getString on when the intent
    // has no extras.
    substitute.coursewareId = substitute.getIntent().getExtras() == null ? substitute.coursewareId : substitute.getIntent().getExtras().getString("coursewareId", substitute.coursewareId);
    substitute.classId = substitute.getIntent().getExtras() == null ? substitute.classId : substitute.getIntent().getExtras().getString("classId", substitute.classId);
  }
}
