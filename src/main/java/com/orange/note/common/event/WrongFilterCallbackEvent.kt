/*
 * Carries a map of values; isClear defaults to false, and type and checkedLabel default to null.
 */
package com.orange.note.common.event

data class WrongFilterCallbackEvent(val values: Map<String,Any?>, val isClear:Boolean=false,val type:String?=null,val checkedLabel:String?=null)
