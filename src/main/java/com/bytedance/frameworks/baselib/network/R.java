package com.bytedance.frameworks.baselib.network;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 2131820606;
        public static final int hours_ago = 2131821035;
        public static final int just_now = 2131821042;
        public static final int minutes_ago = 2131821072;
    }
}
