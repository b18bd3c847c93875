/*
 * Carries one message: an action, its text, an int type and a parameter map, all set once in the
 * constructor without checks.
 */
package com.bytedance.ttgame.module.rn.api.model;

import java.util.Map;

/** A message from the RN side to the game. */
public class UnityMessage {
    private final String action;
    private final String message;
    private final int messageType;
    private final Map<String, Object> params;

    public UnityMessage(String action, String message, int messageType, Map<String, Object> params) {
        this.action = action;
        this.message = message;
        this.messageType = messageType;
        // The map is stored by reference, so later changes made by whoever holds it show through
        // getParams.
        this.params = params;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
