package com.orange.note.upgrade;

public final class R {
    private R() {}

    public static final class attr {
        public static final int progress_current=0x7f040328;
        public static final int progress_max=0x7f040329;
        public static final int progress_reached_bar_height=0x7f04032a;
        public static final int progress_reached_color=0x7f04032b;
        public static final int progress_text_color=0x7f04032c;
        public static final int progress_text_offset=0x7f04032d;
        public static final int progress_text_size=0x7f04032e;
        public static final int progress_text_visibility=0x7f04032f;
        public static final int progress_unreached_bar_height=0x7f040330;
        public static final int progress_unreached_color=0x7f040331;
        private attr() {}
    }

    public static final class drawable {
        public static final int update_bg_app_info=0x7f0803d1;
        public static final int update_bg_app_top=0x7f0803d2;
        public static final int update_bg_app_top1=0x7f0803d3;
        public static final int update_button_download=0x7f0803d4;
        public static final int update_icon_app_close=0x7f0803d5;
        public static final int update_icon_app_update=0x7f0803d6;
        private drawable() {}
    }

    public static final class id {
        public static final int btn_background_update=0x7f0900d2;
        public static final int btn_update=0x7f0900d5;
        public static final int invisible=0x7f090224;
        public static final int iv_close=0x7f090241;
        public static final int iv_top=0x7f090295;
        public static final int line=0x7f0902ad;
        public static final int ll_close=0x7f0902c7;
        public static final int ll_top=0x7f0902f7;
        public static final int npb_progress=0x7f09035c;
        public static final int tv_title=0x7f09060f;
        public static final int tv_update_info=0x7f090620;
        public static final int visible=0x7f090686;
        private id() {}
    }

    public static final class layout {
        public static final int upgrade_dialog=0x7f0c0242;
        private layout() {}
    }

    public static final class string {
        public static final int app_name=0x7f11009a;
        public static final int no_permission_to_download=0x7f1101ca;
        public static final int update_connecting_service=0x7f11022d;
        public static final int update_download_complete=0x7f11022e;
        public static final int update_lab_background_update=0x7f11022f;
        public static final int update_lab_downloading=0x7f110230;
        public static final int update_lab_ignore=0x7f110231;
        public static final int update_lab_install=0x7f110232;
        public static final int update_lab_new_version_size=0x7f110233;
        public static final int update_lab_ready_update=0x7f110234;
        public static final int update_lab_update=0x7f110235;
        public static final int update_start_download=0x7f110236;
        public static final int update_tip_download_url_error=0x7f110237;
        public static final int update_tip_permissions_reject=0x7f110238;
        private string() {}
    }

    public static final class style {
        public static final int NumberProgressBar_Red=0x7f1200f9;
        public static final int UpgradeDialog=0x7f120211;
        private style() {}
    }

    public static final class styleable {
        public static final int[] NumberProgressBar={
            0x7f040328, 0x7f040329, 0x7f04032a, 0x7f04032b,
            0x7f04032c, 0x7f04032d, 0x7f04032e, 0x7f04032f,
            0x7f040330, 0x7f040331
        };
        public static final int NumberProgressBar_progress_current=0;
        public static final int NumberProgressBar_progress_max=1;
        public static final int NumberProgressBar_progress_reached_bar_height=2;
        public static final int NumberProgressBar_progress_reached_color=3;
        public static final int NumberProgressBar_progress_text_color=4;
        public static final int NumberProgressBar_progress_text_offset=5;
        public static final int NumberProgressBar_progress_text_size=6;
        public static final int NumberProgressBar_progress_text_visibility=7;
        public static final int NumberProgressBar_progress_unreached_bar_height=8;
        public static final int NumberProgressBar_progress_unreached_color=9;
        private styleable() {}
    }

    public static final class xml {
        public static final int upgrade_file_paths=0x7f140008;
        private xml() {}
    }
}
