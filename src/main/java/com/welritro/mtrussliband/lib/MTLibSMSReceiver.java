package com.welritro.mtrussliband.lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.welritro.mtrussliband.core.LicenseMenu;

/**
 * Receives SMS: a licence answer is recorded through LicenseMenu.handleSmsResponse and reported
 * to the SDK (ifStatus 1 granted, 2 refused); a message from a TPC shortcode is handed on as it is
 * (ifStatus 5 with mysender and mybody).
 */
public class MTLibSMSReceiver extends BroadcastReceiver {
	/**
	 * Empty hands on no message. The match is a substring test, so any sender contained in the
	 * list matches.
	 */
	public static String TPC_SHORTCODES = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		// A long SMS can arrive as several parts. Each part is handled and broadcast on its own.
		for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			String from = sms.getOriginatingAddress();
			String body = sms.getMessageBody();
			Intent status = new Intent("SmsMessage.intent.MAIN");
			if (TPC_SHORTCODES.length() > 0 && TPC_SHORTCODES.contains(from)) {
				status.putExtra("ifStatus", 5).putExtra("mysender", from).putExtra("mybody", body);
			} else {
				int result = LicenseMenu.handleSmsResponse(from, body, context);
				// Results other than 1 and 2 send no broadcast.
				if (result != 1 && result != 2)
					continue;
				status.putExtra("ifStatus", result);
			}
			context.sendBroadcast(status);
		}
	}
}
