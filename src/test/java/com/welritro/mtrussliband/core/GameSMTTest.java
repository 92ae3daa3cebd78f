/*
 * Drives the licensing SDK end to end under Robolectric. Each test starts a LicenceServer, puts
 * its address in the mtruss.server system property and launches GameSMT, whose splash hands an
 * Intent on to MTrussSDKHandler. Tests then read the menu built from the server's options, tap
 * items, fill dialogs and check which requests were logged in server.calls. Asynchronous steps are
 * awaited with waitFor, which runs the main looper between polls so that work posted to the main
 * thread gets done.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.welritro.mtruss.iap.IMtrussBillingService;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.Styles;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.licence.LicenceServer;

/** Each job of the licensing SDK, started from GameSMT against the licence server's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GameSMTTest {
	/**
	 * A new server is made before each test, so server.calls only holds that test's requests.
	 */
	private LicenceServer server;

	@Before
	public void startServer() throws Exception {
		server = new LicenceServer(0);
		// The property is set before startSdk runs and cleared after each test, so it names only a
		// server that is up.
		System.setProperty("mtruss.server", server.address());
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("mtruss.server");
	}

	/**
	 * Polls up to 200 times, 50 ms apart (about 10 s in all), idling the main looper before each
	 * probe. It returns the first value that is neither null nor Boolean.FALSE, so a Boolean probe
	 * works as a condition and any other probe as a lookup. If no such value comes, it fails the
	 * test with "timed out".
	 */
	static <T> T waitFor(Callable<T> probe) throws Exception {
		for (int i = 0; i < 200; i++) {
			ShadowLooper.idleMainLooper();
			T v = probe.call();
			if (v != null && !Boolean.FALSE.equals(v)) return v;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** GameSMT's splash hands on to the SDK's menu screen, which loads the server's options. */
	private MTrussSDKHandler startSdk() throws Exception {
		final Activity splash = Robolectric.buildActivity(GameSMT.class).setup().get();
		// GameSMT starts the next screen itself; the test only captures that Intent and builds
		// MTrussSDKHandler from it.
		Intent next = waitFor(() -> shadowOf(splash).getNextStartedActivity());
		assertEquals(MTrussSDKHandler.class.getName(), next.getComponent().getClassName());
		final MTrussSDKHandler h = Robolectric.buildActivity(MTrussSDKHandler.class, next).setup().get();
		// "More games" shows up once the server's options are in the menu, and every test starts
		// from that point.
		waitFor(() -> titles(h).contains("More games"));
		return h;
	}

	private static List<String> titles(MTrussSDKHandler h) {
		List<String> t = new ArrayList<String>();
		// Titles come in the order of mtConfig.menuItems, and tap relies on that order matching
		// the list's row positions.
		for (MenuItem2 item : h.sdk.mtConfig.menuItems) t.add(item.getText());
		return t;
	}

	private static void tap(MTrussSDKHandler h, String title) {
		ListView list = (ListView) h.findViewById(1);
		// tap finds the list under view id 1 and clicks the row whose position is the title's
		// index in menuItems.
		int pos = titles(h).indexOf(title);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	@Test
	public void menuShowsTheServersOptionsAndRecommendationsButNoGame() throws Exception {
		MTrussSDKHandler h = startSdk();
		List<String> t = titles(h);
		assertTrue(t.contains("Full game/Pay online"));
		assertTrue(t.indexOf(Styles.getText("TXT_RECOMMEND")) < t.indexOf("More games"));
		assertFalse(t.contains(Styles.getText("TXT_STARTGAME")));
		// The options request must be the first call the SDK makes to the server.
		assertEquals("MTrussOp", server.calls.get(0));
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void paymentReachesTheServerAndIsRefused() throws Exception {
		final MTrussSDKHandler h = startSdk();
		tap(h, "Full game/Pay with a PIN");
		AlertDialog pin = waitFor(() -> {
			// ProgressDialog is a subclass of AlertDialog, so a waiting spinner is skipped until
			// the PIN prompt is the latest dialog.
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
			return d instanceof ProgressDialog ? null : d;
		});
		((EditText) ((ViewGroup) pin.findViewById(android.R.id.custom)).getChildAt(0)).setText("1234");
		// The PIN goes into the first child of the dialog's custom view before the positive button
		// sends it.
		pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the refusal ends the wait; with no licensed item on offer the menu replaces its alert with an empty text
		waitFor(() -> server.calls.contains("mtrussepin") && !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// After the refusal, no licence can be used.
		assertFalse(LicenseMenu.useLicense(false, 0));
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void inAppBillingAnswersUnpaid() throws Exception {
		startSdk();
		IMtrussBillingService billing = IMtrussBillingService.Stub.asInterface(
				Robolectric.setupService(IMtrussBillingService.BillingService.class).onBind(null));
		assertEquals(0, billing.isBillingSupported(3, "com.econet.musicplayer", "inapp"));
		Bundle buy = billing.getBuyIntent(3, "com.econet.musicplayer", "KAR_INAPP_10", "inapp", "12345");
		// The buy Bundle carries a PendingIntent, and its saved Intent is the one that launches
		// MTrussIAPActivity, so the test builds that activity from it directly.
		Intent intent = shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
		final ActivityController<MTrussIAPActivity> iap = Robolectric.buildActivity(MTrussIAPActivity.class, intent).setup();
		// The IAP screen finishes on its own; a cancelled result means nothing was bought, and the
		// gettoken call shows the server was asked.
		waitFor(() -> iap.get().isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(iap.get()).getResultCode());
		assertTrue(server.calls.contains("MTrussIAP3/gettoken"));
	}
}
