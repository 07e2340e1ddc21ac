/*
 * ARouter injector for WebActivity's @Autowired fields: it copies the "title" and "url" extras of
 * the launching intent into pageTitle and pageUrl.
 */
package com.orange.note.home.ui.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity)target;
    // When there are no extras, or a key is absent, the field keeps its current value, because
    // that value is also the getString default.
    substitute.pageTitle = substitute.getIntent().getExtras() == null ? substitute.pageTitle : substitute.getIntent().getExtras().getString("title", substitute.pageTitle);
    substitute.pageUrl = substitute.getIntent().getExtras() == null ? substitute.pageUrl : substitute.getIntent().getExtras().getString("url", substitute.pageUrl);
  }
}
