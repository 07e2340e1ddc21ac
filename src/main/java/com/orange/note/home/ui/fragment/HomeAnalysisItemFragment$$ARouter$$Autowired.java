/*
 * Copies the "position" route argument into HomeAnalysisItemFragment.position during ARouter
 * injection. A missing key keeps the field's current value.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class HomeAnalysisItemFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    HomeAnalysisItemFragment substitute = (HomeAnalysisItemFragment)target;
    // getArguments() is dereferenced directly, so the fragment must carry an arguments bundle.
    substitute.position = substitute.getArguments().getInt("position", substitute.position);
  }
}
