/*
 * Empty class whose only content is the e_2 annotation.
 */
package com.orange.note.teacher;

import androidx.databinding.e_2;

@e_2
public class DataBindingKeep {

}
