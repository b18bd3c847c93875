/*
 * Extends Unity's Android player activity to change how the player is launched and to pass results
 * on to the Rocket SDK. At startup the command-line hook logs hardware details and adds four fixed
 * platform arguments, each joined by the space-aware helper. Permission and activity results reach
 * the superclass first, then Rocket and its share component, which is fetched fresh on each
 * callback.
 */
package com.bravifen.dragonlite;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.rocketapi.Rocket;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Returns curCommandLine when addCommandLine is null or empty, returns addCommandLine when
     * curCommandLine is, and otherwise joins them with one space; so "x" plus "" stays "x", and ""
     * plus "y" is "y" with no leading space.
     */
    private String appendCommandLineArgument(String curCommandLine, String addCommandLine) {
        if (addCommandLine == null || addCommandLine.isEmpty()) {
            return curCommandLine;
        }
        if (curCommandLine == null || curCommandLine.isEmpty()) {
            return addCommandLine;
        }
        return curCommandLine + " " + addCommandLine;
    }

    /**
     * Logs Build.MANUFACTURER, MODEL and HARDWARE on one line; nothing is stored or returned.
     */
    private void getHardwareInfo() {
        String manufacture = Build.MANUFACTURER;
        String model = Build.MODEL;
        String cpu = Build.HARDWARE;
        Log.e("Unity", String.format("manufacture is %s, model is %s, cpu is %s", manufacture, model, cpu));
    }

    /**
     * The incoming cmdLine stays at the front and the four arguments follow in this order; a null
     * or empty cmdLine leaves just the four arguments joined by spaces.
     */
    @Override protected String updateUnityCommandLineArguments(String cmdLine) {
        getHardwareInfo();
        String updateCommandLine = cmdLine;
        String cpuCapacityThresholdArg = "-platform-android-cpucapacity-threshold 870";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, cpuCapacityThresholdArg);

        String unityMainAffinityArg = "-platform-android-unitymain-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, unityMainAffinityArg);

        String gfxDeviceWorkerAffinityArg = "-platform-android-gfxdeviceworker-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, gfxDeviceWorkerAffinityArg);

        String jobWorkerAffinityArg = "-platform-android-jobworker-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, jobWorkerAffinityArg);

        Log.e("Unity", String.format("all Command Line is %s", updateCommandLine));
        return updateCommandLine;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IShareService shareService = Rocket.getInstance().getComponent(IShareService.class);
        // If the share component is missing, the superclass has still received the permission
        // result, and only a log line records that the share step was skipped.
        if (shareService != null) {
            shareService.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
        else {
            Log.e("Unity", String.format("request permision result share service is null"));
        }
        Log.e("Unity", String.format("request Permission Result"));
    }
    @Override protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Rocket is notified before the share component, and the final log line runs whether or
        // not that component exists.
        Rocket.getInstance().onActivityResult(requestCode, resultCode, data);

        IShareService shareService = Rocket.getInstance().getComponent(IShareService.class);
        if (shareService != null) {
            shareService.handleShareResultOnActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.e("Unity", String.format("activity result share service is null"));
        }

        Log.e("Unity", String.format("activity result is %s", resultCode));
    }
}
