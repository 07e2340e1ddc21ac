/*
 * Maps layouts and binding ids to data-binding objects for this package, and lists three other
 * mappers it depends on. The layout lookup and the tag table are both empty. As a result, both
 * getDataBinder overloads return null, getLayoutId returns 0, and only binding id 0 has a name.
 */
package com.orange.note.camera;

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
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Builds a new list on each call, in the order base adapters, common, then pen.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.orange.note.common.DataBinderMapperImpl());
    result.add(new com.orange.note.pen.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get yields 0 for a missing key, and the lookup holds no keys, so the tag
    // check below is skipped.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
    // A null or empty array returns null before view[0] is read.
    if(view == null || view.length == 0) {
      return null;
    }
     int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view[0].getTag();
      if(tag == null) {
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
    // The null check before unboxing makes an unknown tag give 0 rather than a
    // NullPointerException.
    Integer tmpVal = TagIdHolder.tagIds.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Id 0 maps to "_all"; any other id returns null from SparseArray.
    return LocalIdNameHolder.localIdNames.get(localId);
  }

  private static class LocalIdNameHolder {
    final static SparseArray<String> localIdNames = new SparseArray<String>(1);
    static {
      localIdNames.put(0, "_all");
    }
  }

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(0);
  private static class TagIdHolder {
    static final HashMap<String, Integer> tagIds = new HashMap<String, Integer>(0);
  }
}
