/*
 * Holds one process-wide instance of each host service in static volatile fields, read and written
 * through plain getters and setters. Nothing here creates defaults. MakerCoreService.setUp fills
 * the app log and download slots only while they are still null, so a host that sets them first
 * keeps its own. The other fields stay null until they are set, and callers such as
 * MakerCoreService.monitorEvent check for null.
 */
package com.bytedance.game.showmaker.api.core;

import com.bytedance.game.showmaker.api.core.lib.IMakerAppLog;
import com.bytedance.game.showmaker.api.core.lib.IMakerDownload;
import com.bytedance.game.showmaker.api.core.lib.IMakerLog;
import com.bytedance.game.showmaker.api.core.lib.IMakerNet;
import com.bytedance.game.showmaker.api.core.lib.IMakerSlardar;

/** The implementations the host and MakerCoreService hand to the library. */
public class MakerInjectContainer {
    /**
     * The fields are public as well as behind setters, and volatile makes a write through either
     * path visible to every thread.
     */
    public static volatile IMakerNet makerNet;
    public static volatile IMakerLog makerLog;
    public static volatile IMakerAppLog makerAppLog;
    public static volatile IMakerDownload makerDownload;
    public static volatile IMakerSlardar makerSlardar;

    public static IMakerNet getMakerNet() {
        return makerNet;
    }

    public static void setMakerNet(IMakerNet net) {
        makerNet = net;
    }

    public static IMakerLog getMakerLog() {
        return makerLog;
    }

    public static void setMakerLog(IMakerLog log) {
        makerLog = log;
    }

    public static IMakerAppLog getMakerAppLog() {
        return makerAppLog;
    }

    public static void setMakerAppLog(IMakerAppLog appLog) {
        makerAppLog = appLog;
    }

    public static IMakerDownload getMakerDownload() {
        return makerDownload;
    }

    public static void setMakerDownload(IMakerDownload download) {
        makerDownload = download;
    }

    public static IMakerSlardar getMakerSlardar() {
        return makerSlardar;
    }

    public static void setMakerSlardar(IMakerSlardar slardar) {
        makerSlardar = slardar;
    }
}
