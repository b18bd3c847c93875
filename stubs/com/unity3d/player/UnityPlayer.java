/*
 * Stand-in for the Unity engine's player (the engine is not part of this project): it holds the
 * activity that hosts the game and, like the engine, loads the game's native library "main"
 * (here the stand-in built from stubs/native/main.c).
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;

    static {
        System.loadLibrary("main");
    }
}
