// Stand-in for the AppLog / device-register SDK (com.bytedance.bdinstall): the power mode of the id parameters (name kept as the callers spell it).
package com.bytedance.bdinstall;

public enum a_2 {
    L0
}
