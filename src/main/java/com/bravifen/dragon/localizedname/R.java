package com.bravifen.dragon.localizedname;

public final class R {
    private R() {}

    public static final class string {
        public static final int app_name = 2131820606;

        private string() {}
    }
}
