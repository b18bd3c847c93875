// Stand-in for the AppLog / device-register SDK (com.ss.android.common.util): the logger the app hands the SDK (name kept as the callers spell it).
package com.ss.android.common.util;

public interface a_2 {
    void v(String msg, Throwable t);

    void d(String msg, Throwable t);

    void i(String msg, Throwable t);

    void w(String msg, Throwable t);

    void e(String msg, Throwable t);
}
