/*
 * Receives SMS Retriever broadcasts and turns a retrieved message into a numeric one-time code.
 * The code is published through the static fields ActKarbonnSplash.pendingMessage and
 * Act_msisdn_page.receivedOtp. On success both fields get the result of extractCode, which is ""
 * when no 4-to-8 digit run is found. On timeout both are cleared to "", and other status codes
 * leave them unchanged. extractCode tries three regular expressions, from most to least specific,
 * and keeps the first one that matches.
 */
package com.welritro.smsreader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.welritro.cms.front.and.ActKarbonnSplash;
import com.welritro.cms.front.subscription.Act_msisdn_page;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSBroadcastReceiver extends BroadcastReceiver {
    /**
     * Looked up in order: a 4-to-8 digit run at the very end after whitespace (or just before the
     * SMS Retriever's 11-character app hash that ends the message), then one followed by
     * whitespace, then any such run. Longer runs are phone numbers, not codes.
     */
    private static String trailingCodePattern = "\\s+(\\d{4,8})(\\s+\\S{11})?$";
    private static String codePattern = "\\b\\d{4,8}\\b";
    private static String codeWithSpacePattern = "\\b\\d{4,8}\\b(\\s+)";


    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status mStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (mStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    // Both fields end up holding the same string: the splash field is written
                    // first and then copied into the other.
                    ActKarbonnSplash.pendingMessage = extractCode(message).trim();
                    Act_msisdn_page.receivedOtp = ActKarbonnSplash.pendingMessage;
                    break;
                case CommonStatusCodes.TIMEOUT:
                   ActKarbonnSplash.pendingMessage="";
                   Act_msisdn_page.receivedOtp="";
                    break;
            }
        }
    }

    public static String extractCode(String message) {
        // For "Your OTP is 123456", this pattern matches " 123456" at the end, and group 1 gives
        // 123456.
        Matcher m = Pattern.compile(trailingCodePattern).matcher(message);
        boolean trailingMatched = m.find();
        boolean withSpaceMatched;
        boolean plainMatched;
        String code = "";

        if (!trailingMatched) {
            // For "OTP 123456 is valid", the trailing pattern fails because the text ends in a
            // word. This pattern then matches "123456 ", which is trimmed below to 123456.
            m = Pattern.compile(codeWithSpacePattern).matcher(message);
            withSpaceMatched = m.find();
            if (!withSpaceMatched) {
                // For "Your code is 4821, valid 5 min", both earlier patterns fail because a comma
                // follows the digits and the text ends in a word. This plain pattern then finds
                // 4821; the lone 5 is too short to match.
                m = Pattern.compile(codePattern).matcher(message);
                plainMatched = m.find();
            } else {
                plainMatched = false;
            }
        } else {
            plainMatched = false;
            withSpaceMatched = false;
        }

        // When no pattern matched, code keeps its initial "" and is returned as is.
        if ((trailingMatched || withSpaceMatched || plainMatched)
                && m != null && m.group() != null && m.group().length() > 1) {
            if (trailingMatched) { // the code is captured without its leading whitespace
                code = m.group(1).trim();
            } else if (withSpaceMatched) { // whole match, trailing whitespace trimmed
                code = m.group(0).trim();
            } else if (plainMatched) {
                code = m.group(0).trim();
            }
        }
        return code;
    }
}
