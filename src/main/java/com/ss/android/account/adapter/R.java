package com.ss.android.account.adapter;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int close_popup_textpage = 2131230821;

        private drawable() {}
    }

    public static final class id {
        public static final int log_switcher = 2131296696;
        public static final int x86_support = 2131297206;

        private id() {}
    }

    public static final class layout {
        public static final int activity_show_dialog = 2131492899;
        public static final int network_ttnet_inner_debug_activity = 2131493033;

        private layout() {}
    }

    public static final class string {
        public static final int app_name = 2131820606;
        public static final int config_api_error = 2131820727;
        public static final int hours_ago = 2131821035;
        public static final int invoke_api_error = 2131821040;
        public static final int just_now = 2131821042;
        public static final int key_external_derectory_device_parameter = 2131821043;
        public static final int minutes_ago = 2131821072;
        public static final int sdk_version_params_error = 2131821212;
        public static final int token_host_list_is_not_added = 2131821280;

        private string() {}
    }
}
