// Stand-in for Firebase's com.google.firebase.messaging.FirebaseMessaging: topic subscriptions are kept for the
// process; there is no push server to tell.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new CopyOnWriteArraySet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        if (topic == null) return new Task<>(null, new IllegalArgumentException("no topic"));
        topics.add(topic);
        return new Task<>(null, null);
    }
}
