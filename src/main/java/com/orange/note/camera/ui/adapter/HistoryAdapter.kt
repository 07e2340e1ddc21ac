/*
 * Binds each search history record to the tag layout by putting the record's content into the
 * layout's text view.
 */
package com.orange.note.camera.ui.adapter

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orange.note.camera.R
import com.orange.note.common.db.entity.SearchHistory

class HistoryAdapter : BaseQuickAdapter<SearchHistory, BaseViewHolder>(R.layout.camera_view_search_tag) {
    /**
     * A null record sets null text, which leaves the label empty instead of throwing.
     */
    override fun convert(helper: BaseViewHolder, history: SearchHistory?) {
        helper.getView<TextView>(R.id.text).text = history?.content
    }

}
