/*
 * Groups four string IDs; as a plain class, it has no value equality or copy.
 */
package com.orange.note.common.event

class StudentIdentity(val studentId:String,
                      val subjectId:String,
                      val classId:String,
                      val gradeId:String)
