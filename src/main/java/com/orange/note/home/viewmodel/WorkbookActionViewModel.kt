package com.orange.note.home.viewmodel

import com.orange.note.common.arch.BaseViewModel

class WorkbookActionViewModel : BaseViewModel() {
    fun onWorkbookSelected(workbookId: Int?, workbookNo: String) {}
    fun onItemRemoved(itemId: Int?) {}
    fun clearHistory() {}
}
