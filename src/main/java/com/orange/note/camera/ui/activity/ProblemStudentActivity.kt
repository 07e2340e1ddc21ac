/*
 * Shows a grade, class and student tree loaded through GradeTreeViewModel and lets the user tick
 * students from one grade. It then writes the picks onto the shared ImageSubmitter request and
 * opens the tag screen for a result. Loading starts in onCreate, and treeLiveData and
 * filterLiveData both feed the same adapter, with the search text choosing which one publishes.
 * Selection lives in the adapter's list and in each model's checked flag. A RESULT_OK from the tag
 * screen is handed back to this activity's caller before it finishes.
 */
package com.orange.note.camera.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orange.note.camera.R
import com.orange.note.camera.http.model.GradeStudentTreeModel
import com.orange.note.camera.upload.ImageSubmitter
import com.orange.note.camera.viewmodel.GradeTreeViewModel
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.help.DialogSizeHelper
import com.orange.note.common.util.CollectionUtils
import com.orange.note.common.util.ToastUtils
import com.orange.note.common.widget.EmptyView

@Route(path = "/camera/problem_student")
class ProblemStudentActivity : BaseActivity(), DialogSizeHelper.SizeProvider {
	private val helper: DialogSizeHelper by lazy { DialogSizeHelper() }
	private val viewModel: GradeTreeViewModel by viewModels()
	/**
	 * Used both to start the tag screen and to recognise its result in onActivityResult.
	 */
	val tagRequestCode = 0x111
	private lateinit var studentAdapter: StudentAdapter
	override fun getLayoutId(): Int {
		return R.layout.camera_activity_problem_student
	}

	override fun initViews(savedInstanceState: Bundle?) {
		helper.attachToActivity(this, this)
		findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
		studentAdapter = StudentAdapter()
		findViewById<RecyclerView>(R.id.recyclerView).adapter = studentAdapter
		findViewById<EditText>(R.id.et_search).addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
			}

			override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
			}

			// Any non-empty text filters the tree, and empty or null text republishes the full
			// tree, so typing "a" and then deleting it restores the unfiltered list.
			override fun afterTextChanged(s: Editable?) {
				if (s?.length ?: 0 > 0) {
					viewModel.filterTree(s?.toString())
				} else {
					viewModel.publishTree()
				}
			}
		})
		// Both buttons close the screen without setting a result.
		findViewById<ImageView>(R.id.tag_config).setOnClickListener { finish() }
		findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
		// With no ticked students only a toast appears; otherwise the selected students and their
		// grade are stored on the request from getOrCreateRequest before the tag screen is opened.
		findViewById<TextView>(R.id.tv_save).setOnClickListener {
			val studentIds = studentAdapter.getSelectedStudents()
			val gradeId = studentAdapter.getSelectedRootValue()
				if (studentIds.isNullOrEmpty()) {
					ToastUtils.showMessage(this, "学生不能为空")
				} else {
					val subject = ImageSubmitter.getOrCreateRequest()
					subject.putStudentIds(studentIds)
					subject.gradeId = gradeId
					ARouter.getInstance().build("/camera/problem_tag").navigation(this, tagRequestCode)
				}

		}
	}

	/**
	 * Only an OK result for the tag request is forwarded; a cancel or another request code leaves
	 * this screen open.
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == tagRequestCode && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK, data)
			finish()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Every emission hides the loader; an error only toasts and keeps the current list, while
		// data toggles the empty view by emptiness and replaces the adapter contents.
		viewModel.treeLiveData.observe(this) {
			hideLoading()
			if (it != null) {
				if (it.error != null) {
					ToastUtils.showMessage(this, it.error?.message)
				} else {
					if (CollectionUtils.isCollectionEmpty(it.data)) {
						findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
					} else {
						findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
					}
					studentAdapter.setNewData(it.data)
				}
			}
		}

		// Same handling as the full tree, plus expandAll so that matches inside collapsed grades
		// or classes become visible.
		viewModel.filterLiveData.observe(this){
			hideLoading()
			if (it != null) {
				if (it.error != null) {
					ToastUtils.showMessage(this, it.error?.message)
				} else {
					if (CollectionUtils.isCollectionEmpty(it.data)) {
						findViewById<EmptyView>(R.id.empty_view).visibility = View.VISIBLE
					} else {
						findViewById<EmptyView>(R.id.empty_view).visibility = View.GONE
					}
					studentAdapter.setNewData(it.data)
					studentAdapter.expandAll()
				}
			}
		}
		// The loader is shown before the request and is hidden by the first emission of either
		// observer.
		showLoading()
		viewModel.loadTree()
	}

	/**
	 * Item type 0 is a grade, 1 a class and 2 a student; selectedRootValue holds the rootValue
	 * shared by every ticked student, or null when none is ticked.
	 */
	private inner class StudentAdapter : BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>(null) {

		private var selectedRootValue: String? = null
		private val selectedStudents = ArrayList<GradeStudentTreeModel>()

		init {
			addItemType(0, R.layout.camera_view_item_grade)
			addItemType(1, R.layout.camera_view_item_class)
			addItemType(2, R.layout.camera_view_item_student)
		}

		override fun convert(helper: BaseViewHolder, item: MultiItemEntity?) {
			when (item?.itemType) {
				0 -> {
					val firstItem = item as GradeStudentTreeModel
					helper.getView<TextView>(R.id.tv_text)?.text = firstItem.label
					val arrow = helper.getView<ImageView>(R.id.iv_arrow)
					// The arrow points right when collapsed and rotates 90 degrees when expanded,
					// redrawn on each bind after expand or collapse.
					if (firstItem.isExpanded) {
						arrow?.rotation = 90f
					} else {
						arrow?.rotation = 0f
					}
					helper.itemView.setOnClickListener { v ->
						onGradeClick(helper, firstItem, v)
					}
				}
				1 -> {
					val secondItem = item as GradeStudentTreeModel
					helper.getView<TextView>(R.id.tv_text).text = secondItem.label
					val arrow = helper.getView<ImageView>(R.id.iv_arrow)
					if (secondItem.isExpanded) {
						arrow?.rotation = 90f
					} else {
						arrow?.rotation = 0f
					}
					helper.itemView.setOnClickListener { v ->
						onClassClick(helper, secondItem, v)
					}
				}
				2 -> {
					val thirdItem = item as GradeStudentTreeModel
					helper.getView<TextView>(R.id.tv_text).text = thirdItem.label
					val arrow = helper.getView<ImageView>(R.id.iv_arrow)
					// For students the arrow view shows a checkbox drawn from the model's checked
					// flag.
					if (thirdItem.checked) {
						arrow?.setImageResource(R.drawable.common_icon_select_rect_choose2)
					} else {
						arrow?.setImageResource(R.drawable.common_icon_select_rect_normal)
					}
					helper.itemView.setOnClickListener { v ->
						onStudentClick(thirdItem, helper, v)
					}
				}
			}
		}

		/**
		 * Example: ticking a student whose rootValue is A sets the root to A, tapping one with
		 * root B then only toasts, and unticking the last A student clears the root and disables
		 * save.
		 */
		private fun onStudentClick(thirdItem: GradeStudentTreeModel, helper: BaseViewHolder, v: View) {
			// Students may only be picked from a single grade at a time
			if (selectedRootValue != null && selectedRootValue != thirdItem.rootValue) {
				ToastUtils.showMessage(this@ProblemStudentActivity, "暂不支持跨年级选择学生")
				return
			}
			// The flag is flipped on the model itself so the next bind draws the matching
			// checkbox.
			thirdItem.checked = !thirdItem.checked
			if (thirdItem.checked) {
				selectedRootValue = thirdItem.rootValue
				selectedStudents.add(thirdItem)
				findViewById<TextView>(R.id.tv_save).isEnabled = true
			} else {
				selectedStudents.remove(thirdItem)
				if (selectedStudents.isEmpty()) {
					selectedRootValue = null
					findViewById<TextView>(R.id.tv_save).isEnabled = false
				}
			}
			// Rebinds only the tapped row to redraw its checkbox.
			refreshNotifyItemChanged(helper.layoutPosition)
		}

		/**
		 * Uses the adapter position so that expand and collapse act on the row's current place in
		 * the flattened list.
		 */
		private fun onClassClick(helper: BaseViewHolder, secondItem: GradeStudentTreeModel, v: View) {
			val pos = helper.adapterPosition
			if (secondItem.isExpanded) {
				collapse(pos)
			} else {
				expand(pos)
			}
		}

		private fun onGradeClick(helper: BaseViewHolder, firstItem: GradeStudentTreeModel, v: View) {
			val pos = helper.adapterPosition
			if (firstItem.isExpanded) {
				collapse(pos)
			} else {
				expand(pos)
			}
		}

		/**
		 * Returns the adapter's own list rather than a copy, so it reflects every later tick and
		 * untick.
		 */
		fun getSelectedStudents(): List<GradeStudentTreeModel> {
			return selectedStudents
		}

		fun getSelectedRootValue(): String? {
			return selectedRootValue
		}
	}
}
