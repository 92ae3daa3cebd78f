package com.welritro.mtruss.iap;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.welritro.mtrussliband.core.MTPayment;
import com.welritro.mtrussliband.core.MTrussIAPActivity;
import com.welritro.mtrussliband.core.MTrussSDK;

/**
 * The SDK's own in-app billing service, in the form of Play billing v3 (bound in the app's own
 * process through "com.welritro.mtruss.iap.IMtrussBillingService.BIND"). Its buy intent opens
 * MTrussIAPActivity, which runs the purchase against the licence server.
 */
public interface IMtrussBillingService extends IInterface {

	/**
	 * Uses the Play billing v3 response codes: 0 means OK and 3 means billing unavailable.
	 */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
			throws RemoteException;

	abstract class Stub extends Binder implements IMtrussBillingService {
		private static final String DESCRIPTOR = "com.welritro.mtruss.iap.IMtrussBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMtrussBillingService asInterface(IBinder binder) {
			// queryLocalInterface returns only an object in this process. A binder from another
			// process gives null here.
			return binder == null ? null : (IMtrussBillingService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	class BillingService extends android.app.Service {
		private final Stub binder = new Stub() {
			@Override
			public int isBillingSupported(int apiVersion, String packageName, String type) {
				// Returns 0 only for API 3 with type inapp or subs. Anything else gets 3.
				return apiVersion == 3 && ("inapp".equals(type) || "subs".equals(type)) ? 0 : 3;
			}

			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
				MTPayment payment = new MTPayment();
				payment.sAppID = MTrussSDK.GLO_APP_ID;
				payment.sChanID = MTrussSDK.GLO_APP_CHAN_ID;
				payment.sGPlaySKU = sku;
				payment.sGPlayPackage = packageName;
				payment.sGPlayPurchaseType = type;
				payment.sGPlayDeveloperPayload = developerPayload;
				Intent intent = new Intent(BillingService.this, MTrussIAPActivity.class).putExtra("MTRUSS_PAY_OBJ", payment);
				Bundle result = new Bundle();
				// Always 0 here; nothing is checked before the intent is made.
				result.putInt("RESPONSE_CODE", 0);
				// Request code 0 with FLAG_UPDATE_CURRENT means each call replaces the extras of
				// the earlier pending intent. Only the newest payment is kept.
				result.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				return result;
			}
		};

		@Override
		public IBinder onBind(Intent intent) {
			return binder;
		}
	}
}
