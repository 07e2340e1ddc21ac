/*
 * Copies SmartClassActivity's launch extras into its fields when inject is called with that
 * activity. Each missing int extra leaves its field at its current value. The extra named type
 * fills workbookType.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class SmartClassActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    SmartClassActivity substitute = (SmartClassActivity)target;
    // For example, an intent with classId 7 and no chapterId sets classId to 7 and leaves
    // chapterId as it was.
    substitute.classId = substitute.getIntent().getIntExtra("classId", substitute.classId);
    substitute.coursewareId = substitute.getIntent().getIntExtra("coursewareId", substitute.coursewareId);
    substitute.chapterId = substitute.getIntent().getIntExtra("chapterId", substitute.chapterId);
    substitute.workbookType = substitute.getIntent().getIntExtra("type", substitute.workbookType);
  }
}
