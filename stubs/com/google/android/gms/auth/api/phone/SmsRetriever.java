// Stand-in for Google Play services' SmsRetriever. There is no phone network here: once the app has started the
// retriever, a run or a test hands it an SMS with deliver(...), which sends the SMS_RETRIEVED broadcast to the app
// as Play services would.
package com.google.android.gms.auth.api.phone;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";

    static volatile boolean started;

    public static SmsRetrieverClient getClient(Context context) {
        return new SmsRetrieverClient();
    }

    /**
     * Delivers an SMS (or, for null, the retriever's timeout) to the app, if the app has started the retriever.
     * Returns whether the broadcast was sent; each start is good for one broadcast.
     */
    public static boolean deliver(Context context, String sms) {
        if (!started) return false;
        started = false;
        // Play services passes on only an SMS with the app's hash; any text is delivered here.
        Intent intent = new Intent(SMS_RETRIEVED_ACTION).setPackage(context.getPackageName());
        intent.putExtra(EXTRA_STATUS, new Status(sms != null ? CommonStatusCodes.SUCCESS : CommonStatusCodes.TIMEOUT));
        if (sms != null) intent.putExtra(EXTRA_SMS_MESSAGE, sms);
        context.sendBroadcast(intent);
        return true;
    }
}
