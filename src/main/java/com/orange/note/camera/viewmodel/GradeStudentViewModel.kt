/*
 * Keeps a three-level grade tree: loadGradeTree fetches it for the stored school year, stamps
 * parent and root data on every node, and caches it in gradeTree. search and expandCheckedNodes
 * read that cache, so both need a finished load first; search returns filtered copies, while
 * expandCheckedNodes changes flags on the cached nodes themselves.
 */
package com.orange.note.camera.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.camera.match.repository.GradeTreeApi
import com.orange.note.common.AppSettings
import com.orange.note.common.arch.BaseViewModel
import com.orange.note.common.arch.Result2
import com.orange.note.common.arch.ioToLiveData
import com.orange.note.common.arch.requestToLiveData
import com.orange.note.common.util.CollectionUtils

class GradeStudentViewModel : BaseViewModel() {

  var loadResult = MutableLiveData<Result2<List<GradeStudentTreeModel>>>()
  var searchResult = MutableLiveData<Result2<List<GradeStudentTreeModel>>>()
  var expandResult = MutableLiveData<Result2<List<GradeStudentTreeModel>>>()

  /**
   * Null until loadGradeTree assigns it, which happens only after buildTreeLevel has run.
   */
  var gradeTree: List<GradeStudentTreeModel>? = null

  /**
   * An empty or null label yields the whole cached tree, or an empty list before any load;
   * otherwise only level-three nodes whose label contains the text, case-sensitively, kept under
   * copies of their ancestors.
   */
  fun search(label: String?) = ioToLiveData(liveData = searchResult) {
    if (TextUtils.isEmpty(label)) {
      gradeTree ?: arrayListOf()
    } else {
      val result = ArrayList<GradeStudentTreeModel>()

      gradeTree?.forEach { rootTree ->
        val tempRootTree = rootTree.copy()
        rootTree.children?.forEach { levelTwoTree ->
          val tempLevelTwoTree = levelTwoTree.copy()
          levelTwoTree.children?.forEach { levelThreeTree ->
            if (levelThreeTree.label?.contains(label!!) == true) {
              tempLevelTwoTree.children?.add(levelThreeTree)
              // These contains checks add a level-two or root copy once, even when several of its
              // children match.
              if (!tempRootTree.children!!.contains(tempLevelTwoTree)) {
                tempRootTree.children!!.add(tempLevelTwoTree)
              }
              if (!result.contains(tempRootTree)) {
                result.add(tempRootTree)
              }
            }
          }
        }
      }
      return@ioToLiveData result
    }
  }

  fun loadGradeTree() {
    requestToLiveData(liveData = loadResult) {
      val result = GradeTreeApi().fetchGradeTree(
          true,
          AppSettings.getInt("schoolYearId").toInt()
      )!!
      result.content.forEach {
        buildTreeLevel(it, 1)
      }
      gradeTree = result.content
      return@requestToLiveData result
    }
  }

  fun expandCheckedNodes() {
    ioToLiveData(liveData = expandResult) {
      // Resetting first collapses nodes that an earlier call expanded unless a checked child still
      // backs them.
      gradeTree?.forEach {
        it.children?.forEach { child -> child.setExpanded(false) }
        it.setExpanded(false)
        it.expandable = false
      }
      gradeTree?.forEach { rootTree ->
        rootTree.children?.forEach { levelTwoTree ->
          levelTwoTree.children?.forEach checked@{ levelThreeTree ->
            if (!levelThreeTree.checked) {
              return@checked
            }
            // 设置二级节点展开
            levelTwoTree.setExpanded(true)
            // 设置一级节点可展开
            rootTree.expandable = true
          }
        }
      }
      // Throws NullPointerException if no tree has been loaded yet.
      return@ioToLiveData gradeTree!!
    }
  }

  /**
   * Called with level 1 on each root. For root R, class C and student S: C gets R's value and
   * label as parent, leaf false; S gets C's as parent, leaf true, and root fields copied from C's
   * parent fields, that is R's.
   */
  private fun buildTreeLevel(tree: GradeStudentTreeModel, level: Int) {
    if (CollectionUtils.isCollectionEmpty(tree.children)) return
    tree.children!!.forEach {
      it.parentValue = tree.value ?: ""
      it.parentLabel = tree.label ?: ""
      it.leaf = level == 2
      if (level == 2) {
        it.rootLabel = tree.parentLabel
        it.rootValue = tree.parentValue
      }
      buildTreeLevel(it, level + 1)
    }
  }
}
