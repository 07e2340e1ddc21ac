package com.orange.note.layout.model;

import androidx.annotation.Keep;

/**
 * An on/off input: the option sent when on and the one sent when off.
 */
@Keep
public class SwitchComponentModel extends BaseComponentModel {
    public OptionModel openOption;
    public OptionModel closeOption;
}
