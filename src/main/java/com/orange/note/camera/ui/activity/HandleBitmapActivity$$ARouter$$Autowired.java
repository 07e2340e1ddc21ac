/*
 * Copies the launch Intent's "mode" and "filePath" extras into the matching fields of the
 * HandleBitmapActivity passed to inject, after fetching the router's SerializationService.
 */
package com.orange.note.camera.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HandleBitmapActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HandleBitmapActivity substitute = (HandleBitmapActivity)target;
    // If the Intent has no "mode" extra, sourceMode keeps the value it already held.
    substitute.sourceMode = substitute.getIntent().getIntExtra("mode", substitute.sourceMode);
    substitute.imagePath = substitute.getIntent().getStringExtra("filePath");
  }
}
