package com.bytedance.ttgame.module.bduploader.api;

public final class R {
    private R() {
    }

    public final static class id {
        private id(){}

        public final static int x86_support = 0x7f0903b6;
        public final static int log_switcher = 0x7f0901b8;}

    public final static class layout {
        private layout(){}

        public final static int network_ttnet_inner_debug_activity = 0x7f0c00a9;
    }

    public final static class string {
        private string(){}

        public final static int key_external_derectory_device_parameter = 0x7f1101f3;
        public final static int hours_ago = 0x7f1101eb;
        public final static int app_name = 0x7f11003e;
        public final static int just_now = 0x7f1101f2;
        public final static int minutes_ago = 0x7f110210;
    }
}
