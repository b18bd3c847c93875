// Stand-in for the AppLog / device-register SDK (com.bytedance.common.utility): string helper (name kept as the callers spell it).
package com.bytedance.common.utility;

public final class o {
    private o() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
