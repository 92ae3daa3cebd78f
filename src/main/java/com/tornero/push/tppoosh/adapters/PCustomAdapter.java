package com.tornero.push.tppoosh.adapters;

/**
 * An app's handler for push events. Implementations live in this package, have a (Context)
 * constructor and a name containing "PCustomAdapter", and are named in the manifest meta-data
 * PAdapterClass_1 / PAdapterClass_2.
 */
public interface PCustomAdapter {

    void onTokenServiceCreated(String adaptername);

    void onTokenUpdate(String adaptername, String token);

    /**
     * The message comes as text here, or as raw bytes in the overload below.
     */
    void onMessageReceived(String adaptername, String message);

    void onMessageReceived(String adaptername, byte[] data);

    void onMessagingServiceCreated(String adaptername);
}
