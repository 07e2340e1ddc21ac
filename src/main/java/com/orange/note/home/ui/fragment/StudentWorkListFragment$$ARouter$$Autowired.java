/*
 * Injects the classId and subjectId route arguments into StudentWorkListFragment. A missing key
 * keeps the field's current value, which is 0 for classId and null for subjectId unless set
 * earlier. getArguments() must not be null.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentWorkListFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentWorkListFragment substitute = (StudentWorkListFragment)target;
    substitute.classId = substitute.getArguments().getInt("classId", substitute.classId);
    substitute.subjectId = substitute.getArguments().getString("subjectId", substitute.subjectId);
  }
}
