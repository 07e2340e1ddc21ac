/*
 * Fills a CropActivity's fields from its launching intent when inject is called with that
 * activity. If the "mode" extra is missing, the field keeps its current value, while a missing
 * "filePath" extra leaves that field null.
 */
package com.orange.note.camera.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class CropActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    // The target must be a CropActivity, or this cast throws ClassCastException.
    CropActivity substitute = (CropActivity)target;
    substitute.mode = substitute.getIntent().getIntExtra("mode", substitute.mode);
    substitute.filePath = substitute.getIntent().getStringExtra("filePath");
  }
}
