// Stand-in for Firebase's com.google.firebase.dynamiclinks.FirebaseDynamicLinks: the link is the data Uri of the
// Intent that launched the app (no link server resolves short links here).
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    /** A completed task whose result is the Intent's link, or null when it has none. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        // Any data Uri counts here, dynamic link or not.
        if (intent == null || intent.getData() == null) return new Task<>(null, null);
        return new Task<>(new PendingDynamicLinkData(intent.getData()), null);
    }
}
