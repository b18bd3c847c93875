/*
 * Receives UnityMessage objects once registered through
 * IRNService.registerRNUnityNotificationListener.
 */
package com.bytedance.ttgame.module.rn.api;

import com.bytedance.ttgame.module.rn.api.model.UnityMessage;

public interface IUnityNotificationListener {
    void OnUnityRegisterUpdateListener(UnityMessage unityMessage);
}
