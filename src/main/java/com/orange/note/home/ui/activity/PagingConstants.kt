/*
 * Shared paging sizes, exposed to Java as static fields of PagingConstants.
 */
@file:JvmName("PagingConstants")

package com.orange.note.home.ui.activity

const val PAGE_SIZE = 35

const val PAGE_SIZE_LARGE = 50

private const val TIMEOUT_MS = 2000
