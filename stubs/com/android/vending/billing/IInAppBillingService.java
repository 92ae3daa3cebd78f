// Stand-in for Google Play's in-app billing service interface (com.android.vending.billing.IInAppBillingService).
// There is no store here: any bound binder that is not a test's own Stub answers unpaid - billing is supported but
// every purchase is refused (item unavailable), so nothing is ever bought. Only a test that binds its own Stub
// can answer otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final int ITEM_UNAVAILABLE = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) return (IInAppBillingService) local;
            // The AIDL-generated Stub wraps a remote binder in a proxy that calls it; this one
            // answers locally.
            return new Stub() {
                @Override
                public int isBillingSupported(int apiVersion, String packageName, String type) {
                    return 0;
                }

                @Override
                public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                    Bundle refused = new Bundle();
                    refused.putInt("RESPONSE_CODE", ITEM_UNAVAILABLE);
                    return refused;
                }
            };
        }
    }
}
