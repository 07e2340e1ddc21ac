/*
 * Carries one tab index; as a data class, equal indexes give equal events.
 */
package com.orange.note.common.event

data class HomeTabCheckEvent(val index: Int)
