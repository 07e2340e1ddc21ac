package com.orange.note.problem.vm;

import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import com.orange.note.common.arch.BaseVM;
import com.orange.note.common.arch.Result2;
import com.orange.note.problem.http.model.NewTagModel;

/**
 * The add-tag screen's state: the tag added, with the name it was added under.
 */
public class AddTagVM extends BaseVM {
    public MutableLiveData<Result2<Pair<NewTagModel, String>>> tagResult = new MutableLiveData<>();
}
