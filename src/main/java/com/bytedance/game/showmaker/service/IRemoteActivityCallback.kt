/*
 * Contract for classes hosted by ShowMakerRemoteActivity. They are created by class name and
 * receive the launch intent plus every activity and permission result.
 */
package com.bytedance.game.showmaker.service

import android.app.Activity
import android.content.Intent

interface IRemoteActivityCallback {
    fun handleStart(activity: Activity?, intent: Intent, newActivity: Boolean)
    fun handleActivityResult(activity: Activity?, requestCode: Int, resultCode: Int, data: Intent?)
    fun handlePermissionsResult(
        activity: Activity?,
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray,
    )
}
