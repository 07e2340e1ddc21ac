/*
 * Shows the user's points history as a paged list, with the current points total in the header.
 * The activity acts as its own data source for PagedListHelper: attach in initViews wires the
 * helper to the RecyclerView, layout manager and adapter that the overrides supply, and detach in
 * onDestroy releases it. loadData requests one page from IntegralRepository. On the way it writes
 * the total from the response's extra info into the header and passes on only the row list.
 * ItemAdapter draws each entry and gives the first and last rows their own card backgrounds.
 */
package com.orange.note.home.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.base.BaseActivity
import com.orange.note.common.help.PagedListHelper
import com.orange.note.common.util.StatusBarUtils
import com.orange.note.home.R
import com.orange.note.home.api2.IntegralRepository
import com.orange.note.home.http.model.IntegralListModel.Data
import com.orange.note.home.widget.IntegralRuleDialog
import com.orange.note.pen.util.ScreenUtils
import rx.Observable
import java.math.BigDecimal

@Route(path = "/user/integral_list")
class IntegralListActivity : BaseActivity() , PagedListHelper.PagedDataSource<Data, BaseViewHolder> {

    /**
     * Built on first use, which is the attach call in initViews; its type arguments must match the
     * adapter's Data rows and BaseViewHolder.
     */
    private val presenter by lazy {
        PagedListHelper<Data, BaseViewHolder>()
    }


    override fun getLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    override fun getLayoutId(): Int = R.layout.home_activity_integral_list

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarUtils.setTranslucentStatus(this)
        StatusBarUtils.setStatusBarDarkText(this,true)
        StatusBarUtils.addStatusBarHeightPadding(findViewById<LinearLayout>(R.id.ll_title_contain))
        presenter.attach(this,this)

        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener {
            finish()
        }

        findViewById<LinearLayout>(R.id.ll_menu).setOnClickListener {
            IntegralRuleDialog(this).show()
        }

        // keep the header image at a 1125:768 aspect ratio of the screen width
        var layoutParams = findViewById<ImageView>(R.id.iv_bg).layoutParams
        // For example, a 1080 px wide screen gives 1080 * 768 / 1125 = 737.28, truncated to 737
        // px.
        layoutParams.height = (ScreenUtils.getScreenWidth(this) * 768 / 1125f).toInt()
    }

    /**
     * Page number and page size are sent as strings under pageNo and pageSize.
     */
    override fun loadData(page: Int, size: Int): Observable<List<Data>> = IntegralRepository()
        .getIntegralList(mutableMapOf("pageNo" to page.toString(), "pageSize" to size.toString()))
        .map {
            // The map step may run off the main thread, so the header view is only touched through
            // runOnUiThread.
            runOnUiThread {
                try {
                    // The points value goes through toString and BigDecimal, and the fraction is
                    // dropped, so "120.5" shows as 120. A missing or non-numeric value throws, is
                    // caught, and leaves the previous total on screen.
                    findViewById<TextView>(R.id.tv_integral).text = BigDecimal(it.extraInfo["points"].toString()).toInt().toString()
                }catch (e : java.lang.Exception){
                    e.printStackTrace()
                }
            }
            // Only the row list reaches the helper; the extra info is used for the header alone.
            it.dataList
        }

    override fun getAdapter(): BaseQuickAdapter<Data, BaseViewHolder> = ItemAdapter()

    override fun onDestroy() {
        super.onDestroy()
        presenter.detach()
    }

    override fun getRecyclerView() = findViewById<RecyclerView>(R.id.recycler_view)

    private class ItemAdapter : BaseQuickAdapter<Data, BaseViewHolder>(R.layout.home_item_integral_list) {
        override fun convert(helper: BaseViewHolder, item: Data?) {
            item?.let {
                try {
                    helper
                        .setText(R.id.tv_title,it.detail)
                        .setText(R.id.tv_time,it.createTime)
                        .setText(R.id.tv_count,when{
                            // A gain gets an explicit plus sign, so 5 shows as "+5", while -3
                            // shows as "-3" and 0 as "0".
                            it.changePoint > 0 ->"+${it.changePoint}"
                            else-> it.changePoint.toString()
                        })


                    val view = helper.getView<View>(R.id.view_line)
                    // The last-row case is tested before the first-row case. With a single row,
                    // position 0 equals data.size - 1, so that row gets the bottom background and
                    // no divider.
                    when (helper.layoutPosition) {
                        data.size-1 -> {
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_bottom)
                            view?.visibility = View.GONE
                        }
                        0 -> {
                            helper.itemView.setBackgroundResource(R.drawable.home_shape_workbook_select_bg_top)
                            view?.visibility = View.VISIBLE
                        }
                        else -> {
                            // Middle rows are plain white and keep their divider.
                            helper.itemView.setBackgroundColor(Color.parseColor("#ffffff"))
                            view?.visibility = View.VISIBLE
                        }
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                }
            }
        }
    }

}
