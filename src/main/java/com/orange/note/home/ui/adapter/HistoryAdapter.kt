/*
 * Fills each home_view_search_tag row with the search history entry's content text.
 */
package com.orange.note.home.ui.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.common.db.entity.SearchHistory
import com.orange.note.home.R

class HistoryAdapter : BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.home_view_search_tag) {
    override fun convert(helper: BaseViewHolder, keyword: SearchHistory?) {
        // A null item gives a null content, which TextView shows as empty text.
        helper.getView<TextView>(R.id.text).text = keyword?.content
    }
}
