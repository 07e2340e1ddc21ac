/*
 * Same shape as StudyCoreModel but keyed by tag: wrong rate and color at class, grade and student
 * level.
 */
package com.orange.note.home.http.model

data class TagCoreModel(
   val tagName:String?,
   val tagId : Int,

   var classColor :String?,
   var classWrongRate : Float?,
   var gradeColor: String?,
   var gradeWrongRate: Float?,
   var studentColor :String?,
   var studentWrongRate :Float?,
   var userInfo : Map<String,String>?

)
