package com.bytedance.ttgame.module.gamevideoplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.bytedance.gmvideoplayer.core.common.GlobalConfig;
import com.bytedance.gmvideoplayer.core.common.MonitorConfig;
import com.bytedance.gmvideoplayer.player.multiprocess.ICommonService;
import com.bytedance.gmvideoplayer.player.multiprocess.sub.PlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

/** Test set-up: the player process's service bound in this process, and media the MediaPlayer shadow knows. */
final class PlayerHost {
    private PlayerHost() {
    }

    /**
     * Makes bindService(PlayerService) connect to a created PlayerService, as the player process
     * would. That process reads the host's parameters from the main process's CommonMainService,
     * which answers from the provider the boot put in GlobalConfig; here the player process's own
     * provider replaces it in the same GlobalConfig, so a host keeping the boot's provider stands in.
     */
    static void bindPlayerServiceInProcess() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, PlayerService.class);
        Bundle binders = new Bundle();
        binders.putBinder(PlayerService.KEY_COMMON_SERVICE, new Host());
        intent.putExtra(PlayerService.KEY_BINDERS, binders);
        IBinder binder = Robolectric.buildService(PlayerService.class, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);
    }

    private static final class Host extends ICommonService.Stub {
        private final MonitorConfig main = GlobalConfig.INSTANCE.getCommonParamsProvider();

        @Override public boolean isDebug() { return GlobalConfig.INSTANCE.isDebug(); }
        @Override public String getDeviceId() { return main.getDeviceId(); }
        @Override public String getHostAid() { return main.getHostAid(); }
        @Override public String getChannel() { return main.getChannel(); }
        @Override public String getHostVersionName() { return main.getAppVersion(); }
        @Override public int getHostVerionCode() { return main.getUpdateVersionCode(); }
        @Override public boolean isCNRegion() { return main.isDomestic(); }
        @Override public List<String> getMonitorConfigUrls() { return main.getConfigUrls(); }
        @Override public List<String> getMonitorReportUrls() { return main.getReportUrls(); }
    }

    /** Lets the MediaPlayer shadow play path as a clip of durationMs. */
    static void knowMedia(String path, int durationMs) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }
}
