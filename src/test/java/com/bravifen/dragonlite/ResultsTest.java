package com.bravifen.dragonlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.ttgame.library.module_manager.ModuleManager;
import com.bytedance.ttgame.library.module_manager.servicemap.__GSDKServiceMap__;
import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.rocketapi.Rocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    static final List<String> CALLS = new ArrayList<>();

    /** A share module registered the way the SDK maps one: a Proxy__ wrapping the implementation. */
    public static class ShareProxy implements IShareService {
        final Impl impl = new Impl();

        public IShareService getProxy() {
            return impl;
        }

        @Override public void onRequestPermissionsResult(Activity a, int code, String[] p, int[] g) {
            impl.onRequestPermissionsResult(a, code, p, g);
        }

        @Override public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
            impl.handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
    }

    static class Impl implements IShareService {
        @Override public void onRequestPermissionsResult(Activity a, int code, String[] p, int[] g) {
            CALLS.add("permissions " + code + " " + p[0] + " " + g[0]);
        }

        @Override public void handleShareResultOnActivityResult(int requestCode, int resultCode, Intent data) {
            CALLS.add("result " + requestCode + " " + resultCode);
        }
    }

    private static boolean logged(String text) {
        return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void resultsReachRocketAndShareServiceWhenRegistered() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String[] permissions = {"android.permission.RECORD_AUDIO"};
        int[] grants = {0};

        // The map names a share module that is not in the build: no service, the activity logs.
        assertNull(Rocket.getInstance().getComponent(IShareService.class));
        activity.onRequestPermissionsResult(7, permissions, grants);
        activity.onActivityResult(9, Activity.RESULT_OK, null);
        assertTrue(logged("request permision result share service is null"));
        assertTrue(logged("activity result share service is null"));
        assertTrue(logged("onActivityResult requestCode=9 resultCode=-1"));
        assertTrue(CALLS.isEmpty());

        __GSDKServiceMap__.serviceMap.put(IShareService.class.getName(), new String[]{
                "com.bytedance.ttgame.module.share.Proxy__ShareService", ShareProxy.class.getName()});
        IShareService component = Rocket.getInstance().getComponent(IShareService.class);
        assertTrue(component instanceof ShareProxy);
        assertSame(((ShareProxy) component).impl, ModuleManager.INSTANCE.getService(IShareService.class));

        activity.onRequestPermissionsResult(7, permissions, grants);
        activity.onActivityResult(9, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{"permissions 7 android.permission.RECORD_AUDIO 0", "result 9 -1"},
                CALLS.toArray());
        assertEquals(2, CALLS.size());
    }
}
