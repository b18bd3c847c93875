/*
 * Runs screen work for callback classes named in the launching intent. launch() writes the
 * callback class name and the initializer parameters into the intent, and onCreate or onNewIntent
 * reads that name back, creates the class by reflection and passes the start to it. Callbacks are
 * cached per class name in insertion order, and every cached callback receives each activity
 * result and permission result. A callback leaves through removeListener, and the activity
 * finishes only once the cache is empty.
 */
package com.bytedance.game.showmaker.service

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.bytedance.game.showmaker.service.aab.AabUtil

class ShowMakerRemoteActivity : Activity() {
    /**
     * Keyed by fully qualified class name. Removal looks up listener.javaClass.name, so the
     * runtime class must match the name the listener was launched with.
     */
    private val mActivityListeners = LinkedHashMap<String?, IRemoteActivityCallback>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AabUtil.installSplitCompat(this)
        // Reads the initializer extras that launch() added through addInitializerParams.
        InitializerHelper.initInitializer(intent, this)
        // true marks a freshly created activity; onNewIntent passes false when a running instance
        // receives another launch.
        onStartActivity(intent, true)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        onStartActivity(intent, false)
    }

    private fun onStartActivity(intent: Intent?, newActivity: Boolean) {
        intent?.let {
            val clazz = intent.getStringExtra(ShowMakerKeys.KEY_CLASS)
            val listener = findActivityListener(clazz)
            if (listener != null) {
                listener.handleStart(this, intent, newActivity)
            } else {
                // An unknown or uncreatable class is only logged, and the activity stays open.
                Log.e(TAG, "Didn't found activity listener instance: $clazz")
            }
        }
    }

    // Returns the cached listener for the class name, or creates and caches a new instance of it.
    private fun findActivityListener(clazz: String?): IRemoteActivityCallback? {
        if (clazz.isNullOrEmpty()) {
            return null
        }
        var listener: IRemoteActivityCallback? = mActivityListeners[clazz]
        if (listener != null) {
            return listener
        }
        try {
            Class.forName(clazz)?.let {
                // The map is checked again after taking the lock on the Class object, so a racing
                // caller reuses the instance instead of creating a second one.
                synchronized(it) {
                    listener = mActivityListeners[clazz]
                    if (listener == null) {
                        // The class needs a no-argument constructor. A class that doesn't
                        // implement IRemoteActivityCallback throws ClassCastException, which is
                        // caught below and gives null.
                        val l = it.newInstance() as IRemoteActivityCallback
                        listener = l
                        mActivityListeners[clazz] = l
                    }
                }
            }
        } catch (err: Throwable) {
            Log.e(TAG, "Didn't found activity listener instance: $clazz", err)
            return null
        }
        return listener
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every cached listener receives every result, so each one has to filter by its own
        // request code.
        mActivityListeners.values.toList().forEach {
            it.handleActivityResult(this, requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mActivityListeners.values.toList().forEach {
            it.handlePermissionsResult(this, requestCode, permissions, grantResults)
        }
    }

    private fun removeCallbackAndDestroySelf(listener: IRemoteActivityCallback?) {
        listener?.let {
            mActivityListeners.remove(listener.javaClass.name)
        }
        // From finish() the listener is null, so nothing is removed and the activity finishes only
        // if no listener is cached.
        if (mActivityListeners.isEmpty()) {
            super.finish()
        }
    }

    // The activity only finishes once no listener is left.
    override fun finish() {
        removeCallbackAndDestroySelf(null)
    }

    companion object {
        private val TAG = ShowMakerKeys.makeTag("HiddenActivity")

        fun launch(
            activity: Activity,
            intent: Intent,
            clazz: Class<out IRemoteActivityCallback>,
        ) {
            // onStartActivity reads this name back to choose and create the callback.
            intent.putExtra(ShowMakerKeys.KEY_CLASS, clazz.name)
            InitializerHelper.addInitializerParams(intent)
            activity.startActivity(intent)
        }

        fun removeListener(activity: Activity, listener: IRemoteActivityCallback) {
            if (activity is ShowMakerRemoteActivity) {
                activity.removeCallbackAndDestroySelf(listener)
            }
        }
    }

}
