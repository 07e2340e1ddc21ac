/*
 * A settings screen with three switches (audio, animation, vibrator) whose states are kept as
 * booleans in AppSettings under the keys "audio_switch", "animation_switch" and "vibrator_switch".
 * initViews sets each switch from its stored value, and onClick flips that stored value. Each tap
 * writes the inverted value, shows an on or off toast, then sets the switch to match.
 */
package com.orange.note.home.ui.activity

import android.os.Bundle
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.orange.note.common.AppSettings as PreferenceUtils
import com.orange.note.common.base.BaseTitleBarActivity
import com.orange.note.common.util.ToastUtils
import com.orange.note.home.R
import com.orange.note.singleclick.SingleClick
import kotlinx.android.synthetic.main.home_activity_swtich.*

@Route(path = "/home/home_switch")
class SwitchActivity : BaseTitleBarActivity(), View.OnClickListener {

    override fun getTitleText(): String {
        return "批改提示设置"
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // The defaults here (true, true, false) must match those in onClick. Otherwise, before any
        // key is stored, the shown state and the value being inverted could differ.
        switch_audio.setChecked(PreferenceUtils.getBoolean("audio_switch",true))
        switch_animation.setChecked(PreferenceUtils.getBoolean("animation_switch",true))
        switch_vibrator.setChecked(PreferenceUtils.getBoolean("vibrator_switch",false))
        switch_audio.setOnClickListener(this)
        switch_animation.setOnClickListener(this)
        switch_vibrator.setOnClickListener(this)
    }

    override fun getContentLayoutId(): Int {
        return R.layout.home_activity_swtich
    }

    @SingleClick
    override fun onClick(v:View?) {

        when(v?.id){
            R.id.switch_audio ->{
                // The stored value, not the switch's own state, is inverted. With no key stored,
                // the default true becomes false, so the toast says audio is off and the switch is
                // unchecked.
                val check = PreferenceUtils.getBoolean("audio_switch",true)
                PreferenceUtils.putBoolean("audio_switch",!check)
                if(!check){
                    ToastUtils.show(this,"语音已打开")
                }else{
                    ToastUtils.show(this,"语音已关闭")
                }
                switch_audio.setChecked(!check)
            }
            R.id.switch_animation ->{
                val check = PreferenceUtils.getBoolean("animation_switch",true)
                PreferenceUtils.putBoolean("animation_switch",!check)
                if(!check){
                    ToastUtils.show(this,"动效已打开")
                }else{
                    ToastUtils.show(this,"动效已关闭")
                }
                switch_animation.setChecked(!check)
            }
            R.id.switch_vibrator ->{
                // Vibrator defaults to false, so the first tap stores true and shows the "on"
                // toast.
                val check = PreferenceUtils.getBoolean("vibrator_switch",false)
                PreferenceUtils.putBoolean("vibrator_switch",!check)
                if(!check){
                    ToastUtils.show(this,"震动已打开")
                }else{
                    ToastUtils.show(this,"震动已关闭")
                }
                switch_vibrator.setChecked(!check)
            }
        }
    }
}
