/*
 * Callback for PushBridge, receiving text events, binary events and messages, each tagged with an
 * sdk name.
 */
package com.tornero.push.tppoosh.bridge;

public interface PushListener {
    void onEvent(String sdk, String response);

    void onBinaryEvent(String sdk, byte[] response);

    void onMessage(String sdk, String message);
}
