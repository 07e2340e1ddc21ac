/*
 * Builds Android form screens from JSON. Each component object is turned by Gson into a model
 * subclass chosen by its "type" field, and each model becomes the matching component view, tagged
 * with the model's name. buildForm accepts either one module object or an array of modules. It
 * adds the views to the FormView's linear layout and registers them with the FormView under each
 * module's "formId". One shared instance holds lookup maps keyed by formId, which views receive
 * only when they are created, so the maps must be registered before building; it also holds a
 * selected date that DatePickerDialog reads.
 */
package com.orange.note.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.orange.note.layout.model.BaseComponentModel;
import com.orange.note.layout.model.FilterComponentModel;
import com.orange.note.layout.model.MultipleComponentModel;
import com.orange.note.layout.model.MultipleFunctionComponentModel;
import com.orange.note.layout.model.NumberComponentModel;
import com.orange.note.layout.model.SelectComponentModel;
import com.orange.note.layout.model.SingleComponentModel;
import com.orange.note.layout.model.StepComponentModel;
import com.orange.note.layout.model.SwitchComponentModel;
import com.orange.note.layout.model.TextComponentModel;
import com.orange.note.layout.view.FilterComponentView;
import com.orange.note.layout.view.FormView;
import com.orange.note.layout.view.MultipleFunctionComponentView;
import com.orange.note.layout.view.NumberComponentView;
import com.orange.note.layout.view.SelectComponentView;
import com.orange.note.layout.view.StepComponentView;
import com.orange.note.layout.view.SwitchComponentView;
import com.orange.note.layout.view.TextComponentView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class FormViewFactory {
    /**
     * Created eagerly with the class, so getInstance needs no null check, and every caller shares
     * the maps and selected date below.
     */
    private static FormViewFactory INSTANCE = new FormViewFactory();
    /**
     * One Gson instance is reused for every component element.
     */
    private Gson gson = new Gson();
    /**
     * Flat lookup maps keyed by the caller's formId; createView hands the matching one to text,
     * filter and multifunction views.
     */
    private Map<String, Map<String, String>> stringMaps = new HashMap<>();
    /**
     * Two-level lookup maps keyed by formId; only filter views receive one.
     */
    private Map<String, Map<String, Map<String, String>>> nestedMaps = new HashMap<>();
    /**
     * Hyphen-separated year-month-day string; DatePickerDialog splits it on '-' and parses three
     * integer parts to preset its picker.
     */
    private String selectedDate;

    private FormViewFactory() {
    }

    /**
     * 支持的控件类型：
     * 数字输入框(number)
     * 文本输入框（text）
     * 单项选择框（single）
     * 单筛选阶梯框（change）
     * 双筛选阶梯框（multifunction）
     * 筛选框（screen）
     * 多选框（multiple）
     * 开关(switch)
     */
    private BaseComponentModel parseModel(@NonNull JSONObject element) {
        // Hidden elements yield null, and the callers skip them without building a view.
        if (element.optBoolean("hidden")) {
            return null;
        }
        // optString returns an empty string when "type" is missing, which matches no case, so
        // absent and unknown types both end with a null model.
        final String type = element.optString("type");
        BaseComponentModel componentModel = null;
        switch (type) {
            case "single":
                componentModel = gson.fromJson(element.toString(), SingleComponentModel.class);
                break;
            case "switch":
                componentModel = gson.fromJson(element.toString(), SwitchComponentModel.class);
                break;
            case "screen":
                componentModel = gson.fromJson(element.toString(), FilterComponentModel.class);
                break;
            case "change":
                componentModel = gson.fromJson(element.toString(), StepComponentModel.class);
                break;
            case "multiple":
                componentModel = gson.fromJson(element.toString(), MultipleComponentModel.class);
                break;
            case "multifunction":
                componentModel = gson.fromJson(element.toString(), MultipleFunctionComponentModel.class);
                break;
            case "number":
                componentModel = gson.fromJson(element.toString(), NumberComponentModel.class);
                break;
            case "text":
                componentModel = gson.fromJson(element.toString(), TextComponentModel.class);
                break;
        }
        return componentModel;
    }

    /**
     * Walks the array in order, skipping hidden or unknown elements and any model createView can't
     * map. A JSONException, for example from an element that isn't an object, is printed and ends
     * the loop, but views built before it are still returned.
     */
    private List<View> buildViews(Context context, String formId, JSONArray jsonArray, OnMoreClickListener moreClickListener) {
        List<View> views = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject element = jsonArray.getJSONObject(i);
                final BaseComponentModel componentModel = parseModel(element);
                if (componentModel == null) {
                    continue;
                }
                View view = createView(context, formId, componentModel, moreClickListener);
                if (view != null) {
                    // Stores the model's name as a keyed tag on each view; createViewFromJson tags
                    // its single view the same way.
                    view.setTag(R.string.module_layout_string_key, componentModel.name);
                    views.add(view);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return views;
    }

    /**
     * Looks up the maps only when formId is non-empty; otherwise every view gets null maps.
     * Returns null for a model subclass not listed here, and both callers then drop it.
     */
    private View createView(Context context, String formId, @NonNull BaseComponentModel componentModel, OnMoreClickListener moreClickListener) {
        Map<String, Map<String, String>> nestedMap = null;
        Map<String, String> stringMap = null;
        if (!TextUtils.isEmpty(formId)) {
            nestedMap = nestedMaps.get(formId);
            stringMap = stringMaps.get(formId);
        }

        if (componentModel instanceof TextComponentModel) {
            return new TextComponentView(context, (TextComponentModel) componentModel, stringMap);
        } else if (componentModel instanceof NumberComponentModel) {
            return new NumberComponentView(context, (NumberComponentModel) componentModel);
        } else if (componentModel instanceof SingleComponentModel || componentModel instanceof MultipleComponentModel) {
            return new SelectComponentView(context, (SelectComponentModel) componentModel);
        } else if (componentModel instanceof FilterComponentModel) {
            return new FilterComponentView(context, (FilterComponentModel) componentModel, nestedMap, stringMap, moreClickListener);
        } else if (componentModel instanceof SwitchComponentModel) {
            return new SwitchComponentView(context, (SwitchComponentModel) componentModel);
        } else if (componentModel instanceof StepComponentModel) {
            return new StepComponentView(context, (StepComponentModel) componentModel);
        } else if (componentModel instanceof MultipleFunctionComponentModel) {
            return new MultipleFunctionComponentView(context, (MultipleFunctionComponentModel) componentModel, stringMap);
        }
        return null;
    }

    public static FormViewFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A null map is ignored and leaves any earlier registration in place. A second call with the
     * same formId replaces the first map. Register before building, because views get the map only
     * when they are created.
     */
    public void registerNestedMap(String formId, Map<String, Map<String, String>> map) {
        if (map != null) {
            nestedMaps.put(formId, map);
        }
    }

    public void registerStringMap(String formId, Map<String, String> map) {
        if (map != null) {
            stringMaps.put(formId, map);
        }
    }

    /**
     * Passes no formId, so created views get no lookup maps and no more-click listener.
     */
    @NonNull
    public FormView createForm(Context context, String json) {
        return createFormWithKey(context, null, json);
    }

    /**
     * The listener reaches filter views; with no formId the views get no lookup maps.
     */
    @NonNull
    public FormView createFormWithListener(Context context, String json, OnMoreClickListener moreClickListener) {
        return buildForm(context, null, json, moreClickListener);
    }

    @NonNull
    public FormView createFormWithKey(Context context, String formId, String json) {
        return buildForm(context, formId, json, null);
    }


    /**
     * The formId argument only selects registered lookup maps; the ids stored in FormView come
     * from each module's own "formId" field. Parse errors are printed, and the form comes back
     * holding whatever views were added before the error.
     */
    @NonNull
    public FormView buildForm(Context context, String formId, String json, OnMoreClickListener moreClickListener) {
        FormView formView = new FormView(context);
        final LinearLayout linearLayout = formView.findViewById(R.id.linearLayout);
        try {
            final Object object = new JSONTokener(json).nextValue();
            if (object instanceof JSONObject) {//单个模块
                final String singleId = ((JSONObject) object).optString("formId");
                JSONArray jsonArray = ((JSONObject) object).optJSONArray("inputList");
                // An object without "inputList" is treated as one component and wrapped in a
                // one-element array.
                if (jsonArray == null) {
                    jsonArray = new JSONArray();
                    jsonArray.put(object);
                }
                List<View> views = buildViews(context, formId, jsonArray, moreClickListener);
                if (views != null) {
                    for (View view : views) {
                        linearLayout.addView(view);
                    }
                    // Registered under the module's "formId", which is an empty string when that
                    // field is missing.
                    formView.putComponentViews(singleId, views);
                }
            } else if (object instanceof JSONArray) {//含有标签的多个模块
                // First pass: if any module is marked checked, only checked modules are shown;
                // otherwise only the first module that produced views is shown.
                boolean anyChecked = false;
                for (int i = 0; i < ((JSONArray) object).length(); i++) {
                    JSONObject module = ((JSONArray) object).getJSONObject(i);
                    boolean checked = module.optBoolean("checked");
                    if (checked) {
                        anyChecked = true;
                    }
                }
                // Tracks whether a module has been shown yet when none is checked. Example:
                // modules with 0, 2 and 3 views and none checked shows only the 2-view module.
                boolean checkedAdd = false;
                for (int i = 0; i < ((JSONArray) object).length(); i++) {
                    JSONObject module = ((JSONArray) object).getJSONObject(i);
                    String id = module.optString("formId");
                    boolean checked = module.optBoolean("checked");
                    // getJSONArray throws when "inputList" is missing, which ends the loop;
                    // modules handled before it stay in the form.
                    JSONArray jsonArray = module.getJSONArray("inputList");
                    List<View> views = buildViews(context, formId, jsonArray, moreClickListener);
                    if (views != null) {
                        if (anyChecked) {// 有标签
                            if (checked && views.size() > 0) {// 选中的标签
                                for (View view : views) {
                                    linearLayout.addView(view);
                                }
                            }
                        } else {
                            if (!checkedAdd && views.size() > 0) {// 第一个标签的控件
                                for (View view : views) {
                                    linearLayout.addView(view);
                                }
                                checkedAdd = true;
                            }
                        }
                        // Every module's views are registered, including those not added to the
                        // layout.
                        formView.putComponentViews(id, views);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return formView;
    }

    /**
     * Builds one view outside any form, with no formId maps and the same hidden and type rules as
     * buildViews. Returns null when the element is hidden, has an unknown type or maps to no view.
     */
    public View createViewFromJson(Context context, JSONObject jsonObject, OnMoreClickListener moreClickListener) {
        BaseComponentModel componentModel = parseModel(jsonObject);
        if (componentModel != null) {
            View view = createView(context, null, componentModel, moreClickListener);
            if (view != null) {
                view.setTag(R.string.module_layout_string_key, componentModel.name);
                return view;
            }
        }
        return null;
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    /**
     * Removing a formId that was never registered changes nothing.
     */
    public void removeNestedMap(String formId) {
        nestedMaps.remove(formId);
    }

    public void removeStringMap(String formId) {
        stringMaps.remove(formId);
    }

    public void setSelectedDate(String selectedDate) {
        this.selectedDate = selectedDate;
    }
}
