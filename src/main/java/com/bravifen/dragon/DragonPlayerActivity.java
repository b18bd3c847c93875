/*
 * Hosts the Unity player on Android and adjusts how it starts and how results are handled. Before
 * the player starts, updateUnityCommandLineArguments logs device hardware fields and appends four
 * fixed platform arguments to Unity's command line through appendCommandLineArgument. Permission
 * and activity results go to the superclass first, then to the Rocket singleton and, when Rocket
 * returns one, its IShareService component.
 */
package com.bravifen.dragon;

import android.os.Bundle;
import android.util.Log;

import com.bytedance.ttgame.module.share.api.IShareService;
import com.bytedance.ttgame.rocketapi.Rocket;
import com.unity3d.player.UnityPlayerActivity;

public class DragonPlayerActivity extends UnityPlayerActivity {

    /**
     * Joins two argument strings with one space and drops a null or empty piece, so no stray
     * separator appears: ("-a", "-b") gives "-a -b", (null, "-b") gives "-b", ("-a", "") gives
     * "-a", and if both are null the result is null.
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
     * Despite its name it returns nothing; it only logs the manufacturer, model and hardware name
     * under the Unity tag.
     */
    private void getHardwareInfo() {
        String manufacture = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String cpu = android.os.Build.HARDWARE;
        Log.e("Unity", String.format("manufacture is %s, model is %s, cpu is %s", manufacture, model, cpu));
    }

    /**
     * The arguments are appended in this fixed order, so with an empty cmdLine the result starts
     * with the cpucapacity argument and the three affinity arguments follow, one space apart.
     */
    @Override protected String updateUnityCommandLineArguments(String cmdLine) {
        getHardwareInfo();
        String updateCommandLine = cmdLine;
        String newCommandLine1 = "-platform-android-cpucapacity-threshold 870";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, newCommandLine1);

        String newCommandLine2 = "-platform-android-unitymain-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, newCommandLine2);

        String newCommandLine3 = "-platform-android-gfxdeviceworker-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, newCommandLine3);

        String newCommandLine4 = "-platform-android-jobworker-affinity any";
        updateCommandLine = appendCommandLineArgument(updateCommandLine, newCommandLine4);

        Log.e("Unity", String.format("all Command Line is %s", updateCommandLine));
        return updateCommandLine;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The share component is looked up again on every call; when it is absent the result is
        // only logged.
        IShareService shareService = Rocket.getInstance().getComponent(IShareService.class);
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
        // Rocket receives every result before the share component does.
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
