package com.bytedance.ttgame.module.gamevideoplayer.impl.vkrender;

public final class R {
    private R() {
    }

    public final static class dimen {
        private dimen(){}

        public final static int mohist_utility_large_pad_min_height = 0x7f070135;
        public final static int mohist_utility_large_pad_min_width = 0x7f070136;
    }

    public final static class string {
        private string(){}

        public final static int hours_ago = 0x7f1101eb;
        public final static int app_name = 0x7f11003e;
        public final static int just_now = 0x7f1101f2;
        public final static int minutes_ago = 0x7f110210;
    }
}
