/*
 * Static relay between push code and the one registered PushListener; events are dropped while no
 * listener is set, and topic subscription goes straight to Firebase Messaging.
 */
package com.tornero.push.tppoosh.bridge;

import com.google.firebase.messaging.FirebaseMessaging;

public class PushBridge {

    public static PushListener listener;

    public static void setListener(PushListener listener) {
        PushBridge.listener = listener;
    }

    public static boolean isEnabled(String key) {
        // Returns true for every key.
        return true;
    }

    public static void dispatchEvent(String sdk, String event) {
        if (listener != null) listener.onEvent(sdk, event);
    }

    public static void dispatchMessage(String sdk, String message) {
        if (listener != null) listener.onMessage(sdk, message);
    }

    public static void subscribeTopic(String sdk, String topic, String action) {
        // Subscribes to the topic named by the action argument.
        FirebaseMessaging.getInstance().subscribeToTopic(action);
    }
}
