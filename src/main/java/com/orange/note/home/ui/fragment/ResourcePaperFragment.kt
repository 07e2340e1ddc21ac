/*
 * Shows a paged, searchable list of papers. Each page is fetched through the paper view model
 * shared with the activity, using the school year, subject and grade from AppSettings plus the
 * accumulated filterMap. The search box and the filter dialog both write into filterMap and then
 * call onRefresh, so the next load uses the new criteria. Tapping a row opens a web page for that
 * paper. A change in the view model's loading data resets the search text, the cached dialog and
 * the filters, and a change in home info reloads the list.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.launcher.ARouter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.AppSettings
import com.orange.note.common.base.BaseListFragment
import com.orange.note.home.R
import com.orange.note.home.api2.ResourceRepository
import com.orange.note.home.http.model.PaperQueryModel.PaperQueryItemModel
import com.orange.note.home.viewmodel.HomeViewModel2
import com.orange.note.home.viewmodel.PaperViewModel2
import com.orange.note.home.widget.DynamicFilterDialog
import rx.Observable

class ResourcePaperFragment : BaseListFragment<PaperQueryItemModel, BaseViewHolder>(), View.OnClickListener {

    // Both view models are shared with the hosting activity
    private val homeVM by lazy { ViewModelProvider(requireActivity()).get(HomeViewModel2::class.java) }
    private val resourceVM by lazy { ViewModelProvider(requireActivity()).get(PaperViewModel2::class.java) }

    /**
     * Criteria sent with every page query. Keys from search and dialog pile up and same-named keys
     * are overwritten; only the loading observer empties it.
     */
    val filterMap = mutableMapOf<String, String>()
    private var dynamicFilterDialog: DynamicFilterDialog? = null

    override fun getLayout() = R.layout.home_fragment_resource_paper
    override fun needLazyLoad() = false
    override fun initContentView(v: View?) {
        super.initContentView(v)

        mTitleBar.visibility = View.GONE

        mAdapter.setOnItemClickListener { _, _, position ->
            val paper = mAdapter.data[position]
            ARouter.getInstance().build("/home/home_web")
                    .withString("title", paper.name)
                    .withString("url", "${AppSettings.getString("page.curated.test.paper.detail.h5.url")}&coursewareId=${paper.id}")
                    .navigation()
        }
        view!!.findViewById<LinearLayout>(R.id.ll_search).setOnClickListener(this)

        view!!.findViewById<LinearLayout>(R.id.ll_filter).setOnClickListener(this)
    }

    override fun loadData(pageIndex: Int, pageSize: Int): Observable<MutableList<PaperQueryItemModel>> {
        val schoolYear = AppSettings.getString("schoolYearId")
        val subject = AppSettings.getString("subject_id")
        val grade = AppSettings.getString("grade_id")
        // pageIndex and pageSize pass straight through, and the response is reduced to its
        // dataList so the base list fragment can append or replace rows.
        return resourceVM.queryPapers(pageIndex, pageSize, schoolYear, subject, grade, filterMap)
                .map { it.dataList }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                R.id.ll_search -> {
                    // An empty box stores "" under paperName rather than removing the key, so the
                    // empty value is still sent with the query.
                    filterMap["paperName"] = view!!.findViewById<EditText>(R.id.et_search).text.toString()
                    onRefresh()
                }
                R.id.ll_filter -> {
                    val schoolYear = AppSettings.getString("schoolYearId")
                    val subject = AppSettings.getString("subject_id")
                    val grade = AppSettings.getString("grade_id")
                    val map = mapOf("schoolYearId" to schoolYear,
                            "subjectId" to subject,
                            "gradeId" to grade)
                    // The dialog is built once and reused, so its map keeps the school year,
                    // subject and grade read at creation until the loading observer nulls it.
                    if (dynamicFilterDialog == null) {
                        dynamicFilterDialog = DynamicFilterDialog(requireContext(), title = "筛选", block = {
                            ResourceRepository().fetchPaperJson(map).content
                        }).apply {
                            setCallback {
                                // Merges the dialog's choices over existing filters, including any
                                // paperName from search, and then reloads from the first page.
                                filterMap.putAll(it as HashMap<String, String>)
                                onRefresh()
                            }
                        }
                    }

                    dynamicFilterDialog?.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the activity as lifecycle owner, so this can run while the fragment has no
        // view. The view!! failure is then swallowed, and the dialog and filters are still
        // cleared.
        resourceVM.loading.observe(requireActivity(), Observer {
            try {
                view!!.findViewById<EditText>(R.id.et_search).setText("")
            } catch (e: Exception) {
            }
            dynamicFilterDialog = null
            filterMap.clear()
        })

        // Any new home info, such as changed settings, triggers a reload with the current
        // AppSettings values.
        homeVM.homeInfoData.observe(requireActivity(), Observer {
            try {
                onRefresh()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })
    }

    override fun getSwipeRefreshLayoutId() = R.id.swipeRefreshLayout

    override fun getRecyclerViewId() = R.id.recycler_view

    override fun getEmptyViewId() = R.id.empty_view

    override fun getLayoutManager() = LinearLayoutManager(requireContext())

    override fun getAdapter(): BaseQuickAdapter<PaperQueryItemModel, BaseViewHolder> = PaperAdapter()


    private class PaperAdapter : BaseQuickAdapter<PaperQueryItemModel, BaseViewHolder>(R.layout.home_item_resource_paper) {

        override fun convert(helper: BaseViewHolder, item: PaperQueryItemModel?) {
            // A null item leaves the row's text as it was.
            item?.let {
                helper.setText(R.id.tv_content, item.name)
            }
        }
    }

    override fun getBarTitle(): String {
        return ""
    }

}
