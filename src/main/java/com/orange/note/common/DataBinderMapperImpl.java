/*
 * Maps data-binding requests for a module that has no binding layouts of its own. Its layout
 * tables are empty, so every binding request returns null. The actual bindings come from the two
 * mappers listed in collectDependencies, which the data-binding runtime also consults.
 */
package com.orange.note.common;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Empty, so get returns 0 for every layout id and the tag checks below never throw.
   */
  private static final SparseIntArray layoutsRequiringTag;

  static  {
    layoutsRequiringTag = new SparseIntArray(0);
  }

  /**
   * The nested holder classes are initialized on first use, so these tables are built only when a
   * lookup needs them.
   */
  private static class LayoutNameHolder {
    static final SparseArray<String> idToLayoutName = new SparseArray(1);

    static {
      idToLayoutName.put(0, "_all");
    }
  }

  private static class TagLayoutIdHolder {
    static final HashMap<String, Integer> tagToLayoutId = new HashMap(0);

  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.orange.note.pen.DataBinderMapperImpl());
    return result;
  }

  @Override
  public String convertBrIdToString(int localId) {
     // Only id 0 is known; any other id returns null.
     return LayoutNameHolder.idToLayoutName.get(localId);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    if(layoutsRequiringTag.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
        return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent,
      View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    if(layoutsRequiringTag.get(layoutId) > 0) {
      if (views[0].getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = TagLayoutIdHolder.tagToLayoutId.get(tag);
    // The tag table is empty, so every tag maps to 0, the same result as a null tag.
    return tmpVal == null ? 0 : tmpVal;
  }
}
