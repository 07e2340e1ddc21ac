/*
 * Tells the data binding framework which binder mappers to consult and keeps this module's own
 * lookup tables empty. collectDependencies returns the mappers of the base adapters library and of
 * the camera, common, home and pen modules, so layouts are resolved through them. The tag, layout
 * and id tables declared at the bottom are read by the overridden lookups.
 */
package com.orange.note.teacher;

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
    // The capacity of 5 matches the five mappers added below.
    List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(5);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.orange.note.camera.DataBinderMapperImpl());
    result.add(new com.orange.note.common.DataBinderMapperImpl());
    result.add(new com.orange.note.home.DataBinderMapperImpl());
    result.add(new com.orange.note.pen.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // tagRequiredLayouts is empty, so get returns the SparseIntArray default 0 and the tag check
    // never throws; either way the method returns null.
    if (tagRequiredLayouts.get(layoutId) > 0) {
      if (view.getTag() == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before views[0] is read.
    if (views == null || views.length == 0) {
      return null;
    }
    if (tagRequiredLayouts.get(layoutId) > 0) {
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
    // tagToIdMap holds no entries, so every non-null tag also resolves to 0.
    Integer tmpVal = TagIdHolder.tagToIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // Only id 0 is mapped, to "_all"; any other id returns null from the SparseArray.
    return LocalIdNameHolder.idToNameMap.get(id);
  }

  private static class TagIdHolder {
    static final HashMap<String, Integer> tagToIdMap = new HashMap<String, Integer>(0);
  }

  private static class LocalIdNameHolder {
    static final android.util.SparseArray<String> idToNameMap = new android.util.SparseArray<String>(
      1
    );

    static {
      idToNameMap.put(0, "_all");
    }
  }

  private static final SparseIntArray tagRequiredLayouts = new SparseIntArray(0);
}
