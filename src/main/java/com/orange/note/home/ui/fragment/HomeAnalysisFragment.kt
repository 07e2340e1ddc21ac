/*
 * Hosts two analysis child fragments under a two-tab TabLayout and switches between them by
 * showing and hiding, so neither is recreated when the user changes tabs. The tab titles start as
 * two built-in strings and are overwritten by index when HomeViewModel2, shared across the
 * activity, publishes homeClassInfoData. A detail row reads the current courseware selection from
 * the global AppSettings. It then opens a paper or a workbook detail route and passes the selected
 * tab position.
 */
package com.orange.note.home.ui.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.tabs.TabLayout
import com.orange.note.common.AppSettings as GlobalSettings
import com.orange.note.common.base.BaseFragment
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.home.viewmodel.HomeViewModel2

class HomeAnalysisFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.home_fragment_home_analysis

    /**
     * Index 0 and index 1 line up with the tab positions and with the order of fragmentList. The
     * observer in onCreate overwrites the titles by these indexes.
     */
    private val titleList = mutableListOf("成绩分析", "订正分析")

    /**
     * The list is built on first use in initView. Each child is the same route with a different
     * position argument, and the cast assumes the route resolves to a Fragment.
     */
    private val fragmentList: List<Fragment> by lazy {
        mutableListOf<Fragment>(
            ARouter.getInstance().build("/home/home_analysis_item")
                .withInt("position", 0).navigation() as Fragment,
            ARouter.getInstance().build("/home/home_analysis_item")
                .withInt("position", 1).navigation() as Fragment
        )
    }

    /**
     * The ViewModel is scoped to the activity's store, so this fragment shares the instance and
     * its data with other fragments of the same activity.
     */
    private val homeVM: HomeViewModel2 by createViewModelLazy(
        HomeViewModel2::class,
        storeProducer = {
            requireActivity().viewModelStore
        },
        factoryProducer = {
            requireActivity().defaultViewModelProviderFactory
        })

    override fun initView(view: View?) {
        titleList.forEach {
            // The tab layout is passed as the parent only so the custom view gets layout params;
            // attachToRoot is false because addTab does the attaching.
            val tabView = LayoutInflater.from(requireContext())
                .inflate(R.layout.home_view_home_analusis_tab, requireView().findViewById(R.id.tab_layout), false)
            tabView.findViewById<TextView>(R.id.tv_tab).text = it
            requireView().findViewById<TabLayout>(R.id.tab_layout).addTab(
                requireView().findViewById<TabLayout>(R.id.tab_layout).newTab().setCustomView(
                    tabView
                )
            )

        }
        // Removes any children the manager already holds, such as ones restored after recreation,
        // so the adds below do not stack duplicates. Failures are only printed.
        try {
            if (childFragmentManager.fragments.size != 0) {
                val transaction = childFragmentManager.beginTransaction()
                childFragmentManager.fragments.forEach {
                    transaction.remove(it)
                }
                transaction.commit()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The add and the show/hide go in separate transactions. The first fragment starts visible
        // and the second hidden, which matches tab 0 being selected at the start.
        fragmentList.forEachIndexed {index, fragment ->
            childFragmentManager.beginTransaction().add(R.id.fl_contain_analysis_item, fragment).commit()
            if (index == 0) {
                childFragmentManager.beginTransaction().show(fragment).commit()
            } else {
                childFragmentManager.beginTransaction().hide(fragment).commit()
            }
        }

        requireView().findViewById<TabLayout>(R.id.tab_layout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                // Together with onTabUnselected, a tab switch hides the old position and shows the
                // new one, so one child stays visible. Positions index straight into fragmentList.
                override fun onTabSelected(tab: TabLayout.Tab?) {
                    tab?.position?.let { index ->
                        childFragmentManager.beginTransaction().apply {
                            show(fragmentList[index])
                            commit()
                        }
                    }
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.position?.let { index ->
                        childFragmentManager.beginTransaction().apply {
                            hide(fragmentList[index])
                            commit()
                        }
                    }
                }
            })
        requireView().findViewById<LinearLayout>(R.id.ll_detail).setOnClickListener {
            try {
                // Without a stored courseware id, a toast is shown and no navigation happens.
                if (TextUtils.isEmpty(
                        GlobalSettings.getString(
                            "courseware_id"
                        )
                    )
                ) {
                    ToastUtils.showMessage(requireContext(), "请先选择作业")
                    return@setOnClickListener
                }


                val type = GlobalSettings.getInt("workbook_type", 0)
                val broadcastType = GlobalSettings.getInt("broadcast_type", 0)
                val tabPos = requireView().findViewById<TabLayout>(R.id.tab_layout).selectedTabPosition

                // Either condition chooses the paper route, which takes coursewareId as an Int.
                // Otherwise the workbook route reads coursewareId and chapterId as strings. For
                // example, workbook_type 1 with broadcast_type 10 still goes to the paper route.
                if (type == 2 || broadcastType == 10) {
                    ARouter.getInstance().build("/home/paper_detail")
                        .withInt("classId", GlobalSettings.getInt("class_id", 0))

                        .withInt("coursewareId", GlobalSettings.getInt("courseware_id", 0))
                        .withInt("position", tabPos)
                        .navigation()
                } else {
                    ARouter.getInstance().build("/home/work_book_detail")
                        .withInt("classId", GlobalSettings.getInt("class_id", 0))

                        .withString("coursewareId", GlobalSettings.getStringOrDefault("courseware_id", ""))
                        .withString("chapterId", GlobalSettings.getStringOrDefault("chapter_id", ""))
                        .withInt("position", tabPos)
                        .navigation()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Rewrites the text of tabs that already exist. getTabAt returns null before the tabs are
     * built, and the safe calls then skip the update.
     */
    private fun updateView() {
        titleList.forEachIndexed { index, title ->
            requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(index)?.customView?.findViewById<TextView>(R.id.tv_tab)?.text = title

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with this fragment as owner, so the observer is removed when it is destroyed. A
        // result arriving while it has no view makes requireView throw, and the catch absorbs it.
        // Titles changed before initView are used when the tabs are built.
        homeVM.homeClassInfoData.observe(this) { result ->

            try {
                result.data?.scoreAnalyse?.title?.let {
                    titleList.set(0, it)
                }
                result.data?.reviseAnalyse?.title?.let {
                    titleList.set(1, it)
                }
                updateView()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


}
