package com.orange.note.push;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131099908;
        public static final int emui_color_gray_10 = 2131099909;
        public static final int emui_color_gray_7 = 2131099910;
        public static final int upush_notification_content_color = 2131100076;
        public static final int upush_notification_title_color = 2131100077;

        private color() {
        }
    }

    public static final class drawable {
        public static final int push_pure_close = 2131231643;
        public static final int stat_sys_third_app_notify = 2131231660;
        public static final int umeng_p_btn_blue = 2131231671;
        public static final int umeng_p_fb_close = 2131231672;
        public static final int umeng_p_fb_mark = 2131231673;
        public static final int umeng_p_fi_close = 2131231674;
        public static final int umeng_p_fi_mark = 2131231675;
        public static final int umeng_p_interstitial_mark = 2131231676;
        public static final int umeng_p_sound_off = 2131231677;
        public static final int umeng_p_sound_on = 2131231678;

        private drawable() {
        }
    }

    public static final class id {
        public static final int enable_service_text = 2131296652;
        public static final int notification_bar_image = 2131297108;
        public static final int notification_large_icon1 = 2131297109;
        public static final int notification_large_icon2 = 2131297110;
        public static final int notification_text = 2131297113;
        public static final int notification_title = 2131297114;
        public static final int push_big_bigtext_defaultView = 2131297190;
        public static final int push_big_bigview_defaultView = 2131297191;
        public static final int push_big_defaultView = 2131297192;
        public static final int push_big_notification = 2131297193;
        public static final int push_big_notification_content = 2131297194;
        public static final int push_big_notification_date = 2131297195;
        public static final int push_big_notification_icon = 2131297196;
        public static final int push_big_notification_icon2 = 2131297197;
        public static final int push_big_notification_title = 2131297198;
        public static final int push_big_pic_default_Content = 2131297199;
        public static final int push_big_text_notification_area = 2131297200;
        public static final int push_pure_bigview_banner = 2131297201;
        public static final int push_pure_bigview_expanded = 2131297202;
        public static final int push_pure_close = 2131297203;
        public static final int um_interstitial_bottom = 2131297850;
        public static final int um_interstitial_btn_detail = 2131297851;
        public static final int um_interstitial_content = 2131297852;
        public static final int um_interstitial_frame = 2131297853;
        public static final int um_interstitial_iv_close = 2131297854;
        public static final int um_interstitial_iv_logo = 2131297855;
        public static final int um_interstitial_mark = 2131297856;
        public static final int um_interstitial_tv_content = 2131297857;
        public static final int um_interstitial_tv_title = 2131297858;
        public static final int umeng_fi_close = 2131297861;
        public static final int umeng_fi_img = 2131297862;
        public static final int umeng_fi_mark = 2131297863;
        public static final int upush_notification1 = 2131297882;
        public static final int upush_notification2 = 2131297883;
        public static final int upush_notification_app_name = 2131297884;
        public static final int upush_notification_banner = 2131297885;
        public static final int upush_notification_content = 2131297886;
        public static final int upush_notification_content_layout = 2131297887;
        public static final int upush_notification_date = 2131297888;
        public static final int upush_notification_large_iv = 2131297889;
        public static final int upush_notification_shade_iv = 2131297890;
        public static final int upush_notification_small_icon = 2131297891;
        public static final int upush_notification_title = 2131297892;
        public static final int upush_notification_top_layout = 2131297893;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_endisable_service = 2131492895;
        public static final int hwpush_trans_activity = 2131493333;
        public static final int push_expandable_big_image_notification = 2131493406;
        public static final int push_expandable_big_text_notification = 2131493407;
        public static final int push_pure_pic_notification_f6 = 2131493408;
        public static final int push_pure_pic_notification_f7 = 2131493409;
        public static final int push_pure_pic_notification_f8 = 2131493410;
        public static final int push_pure_pic_notification_f9 = 2131493411;
        public static final int push_pure_pic_notification_f9_275 = 2131493412;
        public static final int push_pure_pic_notification_f9_337 = 2131493413;
        public static final int umeng_p_fi_layout = 2131493437;
        public static final int umeng_p_interstitial_btm_layout = 2131493438;
        public static final int umeng_p_interstitial_layout = 2131493439;
        public static final int upush_bar_image_notification = 2131493443;
        public static final int upush_notification = 2131493444;
        public static final int upush_notification_banner_layout = 2131493445;
        public static final int upush_notification_shade_layout = 2131493446;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131820698;
        public static final int hms_apk_not_installed_hints = 2131820864;
        public static final int hms_bindfaildlg_message = 2131820865;
        public static final int hms_bindfaildlg_title = 2131820866;
        public static final int hms_confirm = 2131820867;
        public static final int hms_is_spoof = 2131820868;
        public static final int hms_push_channel = 2131820869;
        public static final int hms_spoof_hints = 2131820870;
        public static final int push_cat_body = 2131821033;
        public static final int push_cat_head = 2131821034;
        public static final int security_public_key = 2131821040;
        public static final int system_default_channel = 2131821085;
        public static final int umeng_p_btn_detail = 2131821094;

        private string() {
        }
    }

    public static final class style {
        public static final int Base_Translucent = 2131886307;

        private style() {
        }
    }
}
