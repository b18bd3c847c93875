/*
 * Stand-in for the Unity engine's host activity: like Unity's template it runs the launch
 * intent's "unity" extra through updateUnityCommandLineArguments and puts the result back into
 * that extra. It starts no engine and loads no native library.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {

    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        getIntent().putExtra("unity", cmdLine);
        UnityPlayer.currentActivity = this;
    }
}
