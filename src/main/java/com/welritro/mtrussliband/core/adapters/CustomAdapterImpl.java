package com.welritro.mtrussliband.core.adapters;

import android.content.Intent;

import com.welritro.mtrussliband.core.MTrussSDK;

/**
 * Base of the billing plug-ins (core.adapters.Adapter<Name>, made by AdapterFactory). A plug-in
 * reports back through sdk.updatePluginPaymentSuccess / updatePluginPaymentFailure.
 */
public abstract class CustomAdapterImpl {
	protected MTrussSDK sdk;

	public CustomAdapterImpl(MTrussSDK sdk) {
		this.sdk = sdk;
	}

	/**
	 * Gets the licence option text of the offer this plug-in handles.
	 */
	public abstract void AdapterInit(String licOption);

	public abstract boolean isSupported();

	public abstract void processPayment();

	/**
	 * Does nothing unless a plug-in overrides it.
	 */
	public void vUpdateActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
