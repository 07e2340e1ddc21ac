/*
 * Carries one show flag; as a data class, equal flags give equal events.
 */
package com.orange.note.common.event

data class HomePageOnlineDotTipEvent(val show:Boolean)
