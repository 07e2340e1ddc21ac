/*
 * Sends tag edits and deletions to TagRepository as string maps of request parameters and posts
 * each outcome to updateResult or deleteResult.
 */
package com.orange.note.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.match.repository.TagRepository
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.requestToLiveData

class TagViewModel : BaseViewModel() {

  var updateResult = MutableLiveData<Result2<Any>>()
  var deleteResult = MutableLiveData<Result2<Any>>()

  /**
   * Each call builds a new parameter map and a fresh TagRepository; value and tagId are passed
   * through unchecked.
   */
  fun updateTag(value: String, tagId: String) {
    requestToLiveData(liveData = updateResult) {
      val params: MutableMap<String, String> = mutableMapOf()
      params["value"] = value
      params["tagId"] = tagId
      return@requestToLiveData TagRepository().saveTag(params)
    }
  }

  fun deleteTag(tagId: String) {
    requestToLiveData(liveData = deleteResult) {
      val params: MutableMap<String, String> = mutableMapOf()
      params["tagId"] = tagId
      return@requestToLiveData TagRepository().deleteTag(params)
    }
  }
}
