/*
 * Answers device questions for the recorder: whether Vulkan is available, logging of the device's
 * Vulkan features, and whether a GPU renderer string needs a glFinish call.
 */
package com.bytedance.ttgame.record.video.utils;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.bytedance.ttgame.record.video.Bridge;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceInfoUtils {
    private final static String TAG = "DeviceInfoUtils";

    private static List<String> GPU_RENDERER_LIST = Arrays.asList("Mali-G76", "Mali-T860", "Adreno (TM) 506");
    //验证GPURenderer是否需要之后调用 glFinish 接口
    public static boolean GPU_RENDERER_CHECK = false;

    public static boolean checkDeviceSupportVulkan(Context context) {

        // 判断设备的android版本是否>= android 7.0
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();

            // On API 24 and up the system feature list answers; with no context or an older
            // system, the native library check decides.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                return packageManager.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION);
            }
        }

        return Bridge.nativeCheckVulkanLib();
    }

    public static Map<String, String> getVulkanInfo(Context context) {
        Map<String, String> ret = new HashMap<String, String>();
        if (context != null) {
            PackageManager packageManager = context.getPackageManager();
            FeatureInfo[] infos = packageManager.getSystemAvailableFeatures();
            for (FeatureInfo f : infos) {
                // Only the Vulkan level and version features are logged; other features are
                // skipped.
                if (f.name != null && f.name.equals(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL)) {
                    Log.d(TAG, "vulkan level:" + f.toString());
                }

                if (f.name != null && f.name.equals(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION)) {
                    Log.d(TAG, "vulkan version:" + f.toString());
                }
            }
        }
        return ret;
    }

    public static boolean mustCallGLFinish(String renderer) {
        // Off by default: the check runs only after a caller sets GPU_RENDERER_CHECK, and then it
        // needs an exact match, so "Mali-G76" yields true while "Mali-G76 MP10" or null yields
        // false.
        if (GPU_RENDERER_CHECK) {
            return GPU_RENDERER_LIST.contains(renderer);
        }

        return false;
    }

}
