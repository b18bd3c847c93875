package com.bytedance.ttgame.record;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131820606;
        public static final int ulien_monitor_impl_domain_cn = 2131821300;
        public static final int ulien_monitor_impl_domain_sg = 2131821301;
        public static final int ulien_monitor_impl_domain_us = 2131821302;

        private string() {
        }
    }
}
