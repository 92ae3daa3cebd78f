// Stand-in for Google Play services' SmsRetrieverClient: starting the retriever always succeeds.
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {
    SmsRetrieverClient() {
    }

    /** Starts listening for the app's SMS; one arrives through SmsRetriever.deliver. */
    public Task<Void> startSmsRetriever() {
        SmsRetriever.started = true;
        // Done at once; Play services completes it later.
        return new Task<>(null, null);
    }
}
