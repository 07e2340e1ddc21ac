/*
 * Data-binding mapper for a module with no bound layouts of its own. Its tag-layout table and
 * layout-id map are empty, so both getDataBinder overloads return null and getLayoutId returns 0
 * for any tag. collectDependencies hands back the base-adapters mapper and the common module's
 * mapper. Only binding-resource id 0 has a name.
 */
package com.orange.note.problem;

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

    private static final SparseIntArray tagLayoutIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // tagLayoutIds is empty, so get returns the default 0 and this check does not fire; a
        // layout stored with a positive value would require the root view to carry a tag.
        if (tagLayoutIds.get(layoutId) > 0) {
            Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view, int layoutId) {
        // A null or empty array returns null before view[0] is read.
        if (view == null || view.length == 0) {
            return null;
        }
        if (tagLayoutIds.get(layoutId) > 0) {
            Object tag = view[0].getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer tmpVal = null;
        if (tag == null) {
            return 0;
        }
        tmpVal = LayoutIds.layoutIdMap.get(tag);
        // A tag missing from layoutIdMap gives 0 instead of null.
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Returns "_all" for id 0 and null for any other id.
        return IdNames.idNameMap.get(id);
    }

    //collect sub DataBinderMappers
    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.orange.note.common.DataBinderMapperImpl());
        return result;
    }

    private static class LayoutIds {
        static final HashMap<String, Integer> layoutIdMap = new HashMap<>(0);
    }

    private static class IdNames {
        static final SparseArray<String> idNameMap = new SparseArray<String>(2);

        static {
            idNameMap.put(0, "_all");
        }
    }

}
