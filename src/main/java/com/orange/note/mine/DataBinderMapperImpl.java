/*
 * Maps data-binding layout ids and tags to binding classes for this module. Its tables are empty,
 * so it creates no bindings itself and only applies the tag check, while collectDependencies hands
 * other lookups to the base-adapters mapper and the common module's mapper. Binding-name lookups
 * resolve only id 0.
 */
package com.orange.note.mine;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Layout ids whose root view must carry a tag. It is created empty in the static block, so
     * get() returns 0 for every id and no tag check fires.
     */
    private static final SparseIntArray tagRequiredLayouts;

    public DataBinderMapperImpl() {
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for an absent key, so only ids stored with a positive value
        // need a tag; otherwise the method returns null.
        if (tagRequiredLayouts.get(layoutId) > 0 && view.getTag() == null) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // A null or empty array, a layout without the tag rule, or a tagged first view each yield
        // null. Only an untagged first view of a tag-requiring layout throws.
        if (view == null || view.length == 0 || tagRequiredLayouts.get(layoutId) <= 0 || view[0].getTag() != null) {
            return null;
        }
        throw new RuntimeException("view must have a tag");
    }

    @Override
    public int getLayoutId(String tag) {
        int code = 0;
        // A null tag and an unknown tag both give 0. The lookup map is empty, so every tag
        // currently maps to 0.
        if (tag != null) {
            Integer tmpVal = LayoutIdLookup.layoutIds.get(tag);
            return tmpVal == null ? 0 : tmpVal.intValue();
        }
        return code;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // Only id 0 is registered, so any other id gives null from SparseArray.get.
        return BindingNameLookup.bindingNames.get(localId);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 2 matches the two dependency mappers added below.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.orange.note.common.DataBinderMapperImpl());
        return result;
    }

    static {
        tagRequiredLayouts = new SparseIntArray(0);
    }

    /**
     * A nested holder, so the map is only built the first time LayoutIdLookup is used.
     */
    private static class LayoutIdLookup {
        static final HashMap<String, Integer> layoutIds;

        private LayoutIdLookup() {
        }

        static {
            layoutIds = new HashMap<String, Integer>(0);
        }
    }

    private static class BindingNameLookup {
        static final SparseArray<String> bindingNames;

        private BindingNameLookup() {
        }

        static {
            bindingNames = new SparseArray<String>(2);
            bindingNames.put(0, "_all");
        }
    }
}
