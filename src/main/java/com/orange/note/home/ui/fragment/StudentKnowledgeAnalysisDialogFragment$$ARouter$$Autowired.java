/*
 * Copies the dialog fragment's launch arguments into its fields: class and subject ids as ints,
 * and four lists read by key. Exam ids and names come from "checkedIdList" and "checkedNameList",
 * and workbook ids and names from "checkedHomeworkIdList" and "checkedHomeworkNameList". A missing
 * int key reads as 0.
 */
package com.orange.note.home.ui.fragment;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;

public class StudentKnowledgeAnalysisDialogFragment$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    StudentKnowledgeAnalysisDialogFragment substitute = (StudentKnowledgeAnalysisDialogFragment)target;
    substitute.classId = substitute.getArguments().getInt("classId");
    substitute.subjectId = substitute.getArguments().getInt("subjectId");
    // The argument keys differ from the field names, so callers must use the checked list keys,
    // not examIds or workbookIds.
    substitute.examIds = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("checkedIdList");
    substitute.examNames = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("checkedNameList");
    substitute.workbookIds = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("checkedHomeworkIdList");
    substitute.workbookNames = (java.util.ArrayList<java.lang.String>)substitute.getArguments().getSerializable("checkedHomeworkNameList");
  }
}
