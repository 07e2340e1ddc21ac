/*
 * Fetches a grade, class and student tree for the current school year, stamps each node with its
 * parent's value and label, and caches the result in gradeTree. filterTree and publishTree both
 * read that cache, so they only see data once loadTree's request has finished. Filtered results go
 * to filterLiveData, and the full tree goes to treeLiveData.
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

class GradeTreeViewModel : BaseViewModel() {

    var selectedIds: HashSet<String> = HashSet()
    var treeLiveData = MutableLiveData<Result2<List<GradeStudentTreeModel>>>()
    var gradeTree: List<GradeStudentTreeModel>? = null
    var filterLiveData = MutableLiveData<Result2<List<GradeStudentTreeModel>>>()

    fun loadTree() {

        requestToLiveData(treeLiveData) {
            // The response is forced non-null, so a null body throws before gradeTree is assigned.
            GradeTreeApi().fetchGradeTree(true, AppSettings.getInt("schoolYearId"))!!.apply {

                content.forEach {
                    // Roots start at level 1, so their children are classes (leaf false) and their
                    // grandchildren are students (leaf true).
                    propagateToChildren(it, 1)
                }
                gradeTree = content
            }
        }

    }

    // Copies each node's value and label onto its children; nodes on the third level are leaves
    // and also receive the value and label of the root.
    private fun propagateToChildren(parent: GradeStudentTreeModel, level: Int) {

        if (CollectionUtils.isCollectionEmpty(parent.children)) {
            return
        }

        parent.children!!.forEach {
            it.parentValue = parent.value ?: ""
            it.parentLabel = parent.label ?: ""
            // Example: for grade G, class C gets leaf=false. The level-2 call then gives student S
            // parentValue=C.value, leaf=true and rootValue=C.parentValue, which already holds
            // G.value. A null value becomes an empty string.
            it.leaf = level == 2

            if (level == 2) {
                it.rootLabel = parent.parentLabel
                it.rootValue = parent.parentValue
            }

            propagateToChildren(it, level + 1)

        }

    }


    // Keeps only the grades and classes holding a student whose label contains the key.
    fun filterTree(key: String?) {

        ioToLiveData(filterLiveData) {

            // A null or empty key returns the whole cache, or an empty list if nothing has loaded.
            if (TextUtils.isEmpty(key)) {
                return@ioToLiveData gradeTree ?: ArrayList()
            }

            val tempList = ArrayList<GradeStudentTreeModel>()
            gradeTree?.forEach { gradeTreeModel ->
                val cloneModel = gradeTreeModel.copy()
                gradeTreeModel.children?.forEach { classTreeModel ->
                    val cloneClassModel = classTreeModel.copy()
                    classTreeModel.children?.forEach { studentTreeModel ->
                        if (studentTreeModel.label?.contains(key!!) == true) {
                            cloneClassModel.children?.add(studentTreeModel)
                            // These checks keep each class once per grade and each grade once in
                            // the result, however many students match.
                            if(!cloneModel.children!!.contains(cloneClassModel)) {
                                cloneModel.children!!.add(cloneClassModel)
                            }
                            if(!tempList.contains(cloneModel)) {
                                tempList.add(cloneModel)
                            }
                        }
                    }
                }
            }
            tempList

        }

    }

    fun publishTree() {

        // Posts success even while gradeTree is still null.
        treeLiveData.postValue(Result2.success(gradeTree))

    }


}
