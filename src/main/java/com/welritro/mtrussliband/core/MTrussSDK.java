/*
 * Drives in-app purchases for an Android app through several billing routes: premium and consent
 * SMS, server-checked online licenses, PIN entry, a web gateway activity, Google Play in-app
 * billing and pluggable adapters. A payment is built from a menu entry into the shared
 * paramPayment, optionally confirmed in a dialog, then dispatched on the prefix of its bill type
 * to a worker, most of which start their own thread. Routes report through handleResult, which
 * normalises numeric result codes, may restart the payment from an entry found by license id, and
 * then notifies the host's listener. Device, SIM and app details sit in static fields filled by
 * the constructor and are posted with each server request through getParams.
 */
package com.welritro.mtrussliband.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.welritro.mtrussliband.core.adapters.CustomAdapterImpl;
import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.ContextHolder;
import com.welritro.mtrussliband.lib.MTLibSMSReceiver;
import com.welritro.mtrussliband.lib.MsisdnCodec;
import com.welritro.mtrussliband.lib.MenuNode;
import com.welritro.mtrussliband.widget.MarkupText;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.MenuItem3;
import com.welritro.mtrussliband.widget.StyledDialog;
import com.welritro.mtrussliband.widget.Styles;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Holds one payment at a time: paramPayment, paymentDone, tpcWaiting and the static flags are
 * shared by the UI thread, the worker threads and the broadcast receivers, so a new makePayment
 * replaces whatever the earlier flow was still reading.
 */
@SuppressLint("DefaultLocale")
public class MTrussSDK {
	/**
	 * Set by the constructor, so the most recently constructed SDK wins; getInstance returns null
	 * until one has been built.
	 */
	private static MTrussSDK instance = null;
	/**
	 * Parses server responses, finds entries by license id and stores imported license lists;
	 * handleResult and fetchIapOptions depend on it for fallback and option lookup.
	 */
	public LicenseMenu mtConfig; // metadata holder
	/**
	 * The constructor replaces this with the app label prefixed by a space, so a label "MyApp"
	 * becomes " MyApp"; the value is used as dialog title and as the ctname parameter.
	 */
	public static String GLO_APP_NAME = "Game"; // default will be obtained if
												// possible
	public static String GLO_APP_NAME1 = GLO_APP_NAME;
	/**
	 * Together with GLO_APP_BUILD this is posted as ver and build in getParams and joined in
	 * getVersion.
	 */
	public static String GLO_APP_VERSION = "A10";
	public static String GLO_APP_BUILD = "0006";
	public static String GLO_APP_APPVERNAME = "1"; // default will be obtained
													// if possible
	public static String GLO_APP_APPVERID = "1"; // default will be obtained if
													// possible
	public static String GLO_APP_PACKAGE = ""; // default will be obtained if
												// possible
	public static String GLO_APP_CHAN_ID = "";
	public static String GLO_APP_PLATFORM = "";
	/**
	 * Posted as smsc in getParams; nothing in this class assigns it.
	 */
	public static String GLO_APP_SMSC = "";
	public static String GLO_APP_ID = "";
	public static String GLO_APP_GCMID = "";
	/**
	 * The default "NAN" has length 3, so a 102 result with this value passes the length-at-most-4
	 * test in handleResult and starts the fallback lookup; runOnlineLicense sets it to "" when
	 * offline, which also qualifies.
	 */
	public static String GLO_MSISDN = "NAN";
	public static boolean GLO_DEBUG = false;
	public static String GLO_LANG = "EN";
	/**
	 * IMSI, IMEI and the SIM operator codes are read once in the constructor and sent with every
	 * request; IMEI+MCC+MNC also forms the text passed to sendSmsWithReceivers and the PIN
	 * parameter.
	 */
	public static String GLO_IMSI = "";
	public static String GLO_IMEI = "";
	public static String GLO_UUID = "";
	public static String GLO_MCC = "";
	public static String GLO_MNC = "";
	/**
	 * Key handed to PurchaseUtils.verifyPurchase in vUpdateActivityResult; it is not assigned in
	 * this class, so the host must set it before Play purchases are verified.
	 */
	public static String GLO_GPL_K = "";
	/**
	 * Message text for the 111 alert path; handleResult sets it when a consent-SMS payment has no
	 * shortcodes, and runPluginBilling clears it.
	 */
	public static String GLO_SERVER_ALERT = ""; /* set by library internally */
	public static int GLO_TPL_VERSION = 106;
	/**
	 * Selects how fetchIapOptions reads the server answer: 1 or lower parses the response into
	 * paramPayment, higher values import a license list and pick the entry whose order is 0.
	 */
	public static int GLO_IAP_VER = 1;
	public static String GLO_OPTIONS_MSISDN = "";
	public static String GLO_OPTIONS_VALIDMNC = "";
	public static String GLO_OPTIONS_KEYWORD = "";
	/**
	 * Stores the constructor or setAppDetails flag; it is not read inside this class.
	 */
	public static boolean bIsLicensedBilling = false;
	/**
	 * Set to true only when handleResult sees code 101; makePayment(MenuItem2) resets it before
	 * each new payment.
	 */
	public static boolean bLastTransactionSuccess = false;
	/**
	 * True from makePayment until handleResult reaches the listener call; it gates the iaptxn
	 * parameter, the consent-SMS branch of the receiver and the progress shown after a consent
	 * reply.
	 */
	public static boolean bPaymentUnderProcess = false;
	/**
	 * Filled in the constructor from ActivityLifecycleHelper.getOrCreateId; not read elsewhere in
	 * this class.
	 */
	public static int GLO_SMS_ID = 1;
	/**
	 * Set by the SMS status receivers when a final 101 or 102 arrives; the polling loops in
	 * vWaitforMT and isSMSPaymentSuccessfulBSO stop on it so they do not report a second result.
	 */
	private static boolean paymentDone = false;
	/**
	 * Server address without scheme; requests are built as HTTP_TRANSPORT + sURL. sURLTPC is
	 * filled the same way but not read here.
	 */
	public String sURL = "";
	public String sURLTPC = "";
	public static String HTTP_TRANSPORT = "http://";
	/**
	 * Encoded server address that the constructor turns into sURL through MsisdnCodec.decode
	 * unless the mtruss.server system property is set.
	 */
	public static String sConnector = "bXRydXNzLnZlbmlzby5jb20vYXBpL210cnVzcy5kbw==";
	public static String sConnectorTPC = "bXRydXNzLnZlbmlzby5jb20vYXBpL210cnVzcy5kbw==";
	private Logger logger = null;
	public String sLocale = "en";
	/**
	 * The payment currently in flight; buildPayment output is stored here by makePayment and every
	 * dialog, worker thread and receiver reads and updates this one object.
	 */
	public MTPayment paramPayment = null;
	/**
	 * Kept as fields because the dialogs are built later inside runOnUiThread and must reach the
	 * same listener instance.
	 */
	private DialogInterface.OnClickListener confirmListener;
	private DialogInterface.OnClickListener termsListener;
	public Activity msactivity;
	/**
	 * Created lazily by showProgress and set back to null on dismissal, so at most one progress
	 * dialog is tracked.
	 */
	private ProgressDialog progressDialog = null;
	/**
	 * When false, handleResult collapses several error codes into 102 before deciding on fallback
	 * and before the listener sees them; when true the raw codes reach the listener.
	 */
	public boolean bShowDebugMessages = false;
	/**
	 * Set and cleared by billingConnection; runGooglePlayInapp checks billingBound before using
	 * billingService.
	 */
	private IInAppBillingService billingService;
	private ServiceConnection billingConnection;
	private boolean billingBound = false;
	/**
	 * True while the consent-reply dialog waits for the user; both timeout loops stop advancing
	 * their counters meanwhile, so waiting for the user does not use up the payment timeout.
	 */
	private boolean tpcWaiting = false;
	/**
	 * Guards against starting a second plugin payment: runPluginBilling answers 113 while it is
	 * set, and the plugin success and failure callbacks clear it.
	 */
	private boolean pluginActive = false;
	private CustomAdapterImpl pluginAdapter = null;

	/**
	 * Receives every result code that handleResult passes on, including the 5xx codes sent before
	 * other processing.
	 */
	MTrussSDKListener.OnDoActionListener actionListener;

	/**
	 * Collects device, SIM and app details into the static fields, chooses the server address and
	 * starts binding the Play billing service. Each lookup is in its own try block so a failure
	 * (for example no telephony service) leaves only that field at its default while later steps
	 * still run.
	 */
	public MTrussSDK(String appID, String appChannel, Activity activity, MTrussSDKListener.OnDoActionListener listener, boolean licenseBasedBillingSupport) {
		this.logger = Logger.getInstance();
		this.msactivity = activity;
		this.actionListener = listener;
		this.mtConfig = LicenseMenu.getInstance(this);
		/* set up reasonable defaults */
		instance = this;
		bIsLicensedBilling = licenseBasedBillingSupport;
		pluginActive = false;
		GLO_APP_ID = appID;
		GLO_APP_CHAN_ID = appChannel;
		GLO_APP_PLATFORM = new StringBuilder().append(Build.MANUFACTURER).append(" ").append(Build.MODEL).toString();
		// The setting mtruss.server (host:port/path) points the SDK at its licence server.
		sURL = System.getProperty("mtruss.server", MsisdnCodec.decode(sConnector));
		sURLTPC = System.getProperty("mtruss.server", MsisdnCodec.decode(sConnectorTPC));
		// The holder first gets the application context, and is switched to the activity itself
		// further down once the package lookups are done.
		ContextHolder.getInstance().setContext(activity.getApplicationContext());
		GLO_SMS_ID = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.getInstance().getOrCreateId();
		try {
			TelephonyManager tm = (TelephonyManager) this.msactivity.getSystemService(Context.TELEPHONY_SERVICE);
			GLO_IMSI = tm.getSubscriberId();
			GLO_IMEI = tm.getDeviceId();
			// Splits the SIM operator string into a 3-digit MCC and the rest as MNC, for example
			// "12345" gives "123" and "45"; an empty or short operator string throws, is
			// swallowed, and leaves both empty while IMSI and IMEI keep the values already read.
			GLO_MCC = tm.getSimOperator().substring(0, 3);
			GLO_MNC = tm.getSimOperator().substring(3);
		} catch (Exception exx) {
		}
		try {
			// ANDROID_ID may come back null; it is replaced by "" so getParams never posts a null
			// uuid.
			GLO_UUID = Settings.Secure.getString(this.msactivity.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (GLO_UUID == null)
				GLO_UUID = "";
		} catch (Exception exx) {
		}
		sLocale = Locale.getDefault().getLanguage();
		GLO_APP_PACKAGE = activity.getApplicationContext().getPackageName();
		try { // application context
			ApplicationInfo appInfo = this.msactivity.getApplicationInfo();
			PackageManager pManager = this.msactivity.getPackageManager();
			PackageInfo pInfo = pManager.getPackageInfo(GLO_APP_PACKAGE, 0);
			GLO_APP_APPVERID = String.valueOf(pInfo.versionCode);
			GLO_APP_APPVERNAME = pInfo.versionName;
			CharSequence applicationName = pManager.getApplicationLabel(appInfo);
			// Only overwrites the default "Game" when a label exists; a failed package lookup
			// keeps all version and name defaults.
			if (applicationName != null)
				GLO_APP_NAME = " " + applicationName.toString();
			GLO_APP_NAME1 = GLO_APP_NAME; // duplicate
		} catch (Exception exx) { // if something fails defaults will be used
		}
		ContextHolder.getInstance().setContext(this.msactivity);
		try { // try to obtain In App Billing Service
			// The binding is asynchronous: billingService becomes usable only after
			// onServiceConnected, so a Play purchase attempted before that gets 110 from
			// runGooglePlayInapp.
			billingConnection = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					billingService = null;
					billingBound = false;
				}

				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					billingService = IInAppBillingService.Stub.asInterface(service);
					billingBound = true;
				}
			};
		} catch (Exception e) {
		}
		try { // bind it if it is present
			// Targets the Play billing service by action and package; if binding fails the error
			// is only logged and billingBound stays false.
			this.msactivity.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), billingConnection,
					Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			Logger.getInstance().logError("Unable to init bind on gplay service:" + e.getMessage());
		}
	}

	public static MTrussSDK getInstance() {
		return instance;
	}

	/**
	 * Purely optional. This method will allow you to alter your application
	 * details even after constructor has been invoked.
	 */
	public void setAppDetails(String appID, String appChannel, boolean licenseBasedBillingSupport) {
		GLO_APP_ID = appID;
		GLO_APP_CHAN_ID = appChannel;
		bIsLicensedBilling = licenseBasedBillingSupport;
	}

	/**
	 * Maps a menu entry onto a new MTPayment, reusing the entry's generic fields: id as license
	 * id, order as days, count as plays/time, width, position and height as fallback flag,
	 * fallback parent and license type. Any parsing failure returns null instead of throwing.
	 */
	private MTPayment buildPayment(MenuItem2 selectedMenuItem, boolean bIAP) {
		MTPayment t = new MTPayment();
		try {
			t.sLicID = String.valueOf(selectedMenuItem.id);
			// The confirmation text uses "/" as line separator, so "Title/Body" becomes two lines
			// before MarkupText splits it into title and body.
			t.sConfMessage = selectedMenuItem.extra.replaceAll("/", "\n");
			t.sBillType = selectedMenuItem.subtitle;
			t.sCurrency = selectedMenuItem.hint;
			t.sPrice = selectedMenuItem.tooltip;
			t.sLicOption = selectedMenuItem.summary;
			t.iLicDays = String.valueOf(selectedMenuItem.order); // order = days
			String _plays = selectedMenuItem.count; // is used for plays/time
			// count "3/60" gives 3 plays and time 60; without a "/" only plays is set and iLicTime
			// keeps the MTPayment default.
			if (_plays.indexOf("/") >= 0) {
				t.iLicPlays = _plays.substring(0, _plays.indexOf("/"));
				t.iLicTime = _plays.substring(_plays.indexOf("/") + 1);
			} else {
				t.iLicPlays = _plays;
			}
			// SMS and PIN-by-SMS types read summary as "shortcode/keyword[/extern shortcode[/reply
			// text]]"; for example "1234/KEY/5678/YES" gives shortcode 1234, keyword KEY, extern
			// shortcode 5678 and reply YES. A summary with no "/" makes substring(0, -1) throw, so
			// buildPayment returns null.
			if (t.sBillType.startsWith("BS") || t.sBillType.startsWith("BPNS")) { // is online or telco sms
				String sl = selectedMenuItem.summary;
				t.sShortCode = sl.substring(0, sl.indexOf("/"));
				sl = sl.substring(sl.indexOf("/") + 1);
				if (sl.indexOf("/") > -1) {
					t.sKeyWord = sl.substring(0, sl.indexOf("/"));
					sl = sl.substring(sl.indexOf("/") + 1);
					if (sl.indexOf("/") > -1) { // external shortcode support
						t.sShortCodeExtern = sl.substring(0, sl.indexOf("/")).trim();
						sl = sl.substring(sl.indexOf("/") + 1);
						if (sl.indexOf("/") > -1) { // reply text for the TPC message
							t.sExtraTPCMTReply = sl.substring(0, sl.indexOf("/"));
							t.sExtraTPCMTReply = t.sExtraTPCMTReply.trim();
						} else {
							t.sExtraTPCMTReply = sl.trim();
						}
					} else {
						t.sShortCodeExtern = sl.trim();
						t.sExtraTPCMTReply = "";
					}
				} else
					t.sKeyWord = sl.trim();
			}
			t.bIsIAP = bIAP;
			t.iIsFallback = selectedMenuItem.width;
			t.iFallbackParentID = selectedMenuItem.position;
			t.iLicType = selectedMenuItem.height;
			// Play types carry the SKU after the first "/", for example "BGPO/coins.100" gives
			// type "BGPO" and SKU "coins.100"; with no "/" the second substring throws and the
			// whole entry is rejected.
			if (t.sBillType.startsWith("BGP") || t.sBillType.startsWith("BGN")) {
				t.sGPlaySKU = t.sBillType.substring(t.sBillType.indexOf("/") + 1);
				t.sBillType = t.sBillType.substring(0, t.sBillType.indexOf("/"));
				if (t.sBillType.startsWith("BGPS") || t.sBillType.startsWith("BGNS")) { // have
																						// subscription
																						// type
																						// payment
					t.sGPlayPurchaseType = "subs";
				} else { // one time payment
					t.sGPlayPurchaseType = "inapp";
				}
			}
		} catch (Exception ex) {
			return null;
		}
		return t;
	}

	/**
	 * Rejects entries buildPayment could not parse with InvalidParameterException before any state
	 * beyond bLastTransactionSuccess is touched.
	 */
	public synchronized void makePayment(MenuItem2 selectedMenuItem, boolean bIAP) throws InvalidParameterException {
		MTPayment vMTpay = buildPayment(selectedMenuItem, bIAP);
		bLastTransactionSuccess = false;
		if (vMTpay == null)
			throw new InvalidParameterException();
		makePayment(vMTpay);
	}

	/**
	 * Starts a payment: resets the completion flags, then either confirms straight away or, for an
	 * IAP payment still lacking a transaction id, first asks the server for options;
	 * fetchIapOptions later resumes the flow with code 203 or a new makePayment.
	 */
	public synchronized void makePayment(MTPayment t) throws InvalidParameterException {
		paramPayment = t; // set payment as shared
		paymentDone = false;
		bPaymentUnderProcess = true;
		if (paramPayment.bIsIAP) { // is IAP?
			if (paramPayment.sTxnID.trim().length() > 0) { // have necesary
															// params
				showConfirmDialog();
			} else { // fetch from server
				showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
				fetchIapOptions();
			}
		} else
			showConfirmDialog();
	}

	/**
	 * Shows the confirmation dialog on the UI thread, or dispatches at once when there is no
	 * confirmation text. Reject reports 107, accept dispatches, and the neutral button opens the
	 * terms dialog, whose OK brings this dialog back.
	 */
	private void showConfirmDialog() {
		if (paramPayment.sConfMessage.length() > 0) {
			confirmListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					switch (id) {
					case DialogInterface.BUTTON_NEGATIVE:
						Logger.getInstance().logDebug("Payment terms have been rejected");
						handleResult(107, paramPayment);
						break;
					case DialogInterface.BUTTON_POSITIVE:
						Logger.getInstance().logDebug("Payment terms have been accepted");
						dispatchPayment();
						break;
					case DialogInterface.BUTTON_NEUTRAL:
						showTermsDialog();
						break;
					default:
						break;
					}// end switch
				}
			};
			msactivity.runOnUiThread(new Runnable() {
				public void run() {
					MarkupText mk = new MarkupText(paramPayment.sConfMessage);
					// Styles.STYLE_DIALOG_CUSTOM picks the library's StyledDialog over the
					// platform AlertDialog; both are non-cancelable so the user must press a
					// button and a result is always produced.
					if (Styles.STYLE_DIALOG_CUSTOM) {
						StyledDialog bld = new StyledDialog(msactivity, mk.title, mk.body, paramPayment.sTxtOK, paramPayment.sTxtCancel,
								paramPayment.sTerms != "" ? paramPayment.sTxtTerms : "");
						bld.setClickListener(confirmListener);
						bld.setCancelable(false);
						bld.show();
					} else { // standard dialog
						AlertDialog.Builder bld = new AlertDialog.Builder(msactivity);
						bld.setTitle(mk.title);
						bld.setMessage(mk.body);
						bld.setPositiveButton(paramPayment.sTxtOK, confirmListener);
						bld.setNegativeButton(paramPayment.sTxtCancel, confirmListener);
						if (paramPayment.sTerms != "")
							bld.setNeutralButton(paramPayment.sTxtTerms, confirmListener);
						bld.setCancelable(false);
						bld.show();
					}
				}
			});
		} else
			dispatchPayment();
	}

	/**
	 * Terms have only an OK button, and its listener rebuilds the confirmation dialog, so the user
	 * can move between terms and confirmation any number of times.
	 */
	private void showTermsDialog() {
		termsListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				showConfirmDialog();
			}
		};
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				if (Styles.STYLE_DIALOG_CUSTOM) {
					StyledDialog bld = new StyledDialog(msactivity, GLO_APP_NAME + ":" + paramPayment.sTxtTerms, // titlu
							paramPayment.sTerms, // text
							paramPayment.sTxtOK, // buton 0
							"", "");
					bld.setClickListener(termsListener);
					bld.setCancelable(false);
					bld.show();
				} else {
					AlertDialog.Builder bld = new AlertDialog.Builder(msactivity);
					bld.setTitle(GLO_APP_NAME + ":" + paramPayment.sTxtTerms);
					bld.setMessage(paramPayment.sTerms);
					bld.setPositiveButton(paramPayment.sTxtOK, termsListener);
					bld.setCancelable(false);
					bld.setInverseBackgroundForced(true);
					bld.show();
				}
			}
		});
	}

	/**
	 * Routes the payment on the prefix of sBillType. Order matters because prefixes overlap:
	 * BONTPC and BONEXT must be tested before BON, and BSMTPC before BSM, otherwise consent-SMS
	 * payments would take the plain online or MT SMS route. Unknown types end as 102.
	 */
	private synchronized void dispatchPayment() { // Dispatch calls depending on selected BillType
		// Missing payment, activity or listener clears the in-process flag before throwing, so a
		// later makePayment is not blocked.
		if (paramPayment == null || msactivity == null || actionListener == null)  {
			bPaymentUnderProcess = false;
			throw new InvalidParameterException("You have provided an invalid parameter."); 
		}
		if (paramPayment.sBillType.startsWith("BONTPC")) {// online TPC web
			launchWapGateway();
		} else if (paramPayment.sBillType.startsWith("BONEXT")) {// online external
																// TPC web
			launchWapGateway();
		} else if (paramPayment.sBillType.startsWith("BSMTPC")) { // only SMS with
																	// TPC support
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			runTpcSmsBilling();
		} else if (paramPayment.sBillType.startsWith("BSO")) { // usual SMS
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			runSmsOnlineBilling();
		} else if (paramPayment.sBillType.startsWith("BON")) { // online ,ie
																// Wap, COD,
																// Credit Cards
																// etc --
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			runOnlineLicense();
		} else if (paramPayment.sBillType.startsWith("BOD")) { // in app direct
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			checkLicenseBilling();
		} else if (paramPayment.sBillType.startsWith("BSM")) { // MT SMS
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			runSmsBilling();
		} else if (paramPayment.sBillType.startsWith("CHK")) { // tpc check
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			runCheckPayment();
		} else if (paramPayment.sBillType.startsWith("BGPO")) { // google play
																// one time
			paramPayment.sGPlayPurchaseType = "inapp";
			runGooglePlayInapp();
		} else if (paramPayment.sBillType.startsWith("BGPS")) { // google play
																// subscription
			paramPayment.sGPlayPurchaseType = "subs";
			runGooglePlaySubs();
		} else if (paramPayment.sBillType.startsWith("BPNW")) { // Pin via wap
			showPinDialog();
		} else if (paramPayment.sBillType.startsWith("BPNS")) { // pin via SMS
			showPinDialog();
		}  else if (paramPayment.sBillType.startsWith("BPLUGIN")) {
			runPluginBilling();
		} else { /* unsupported */
			handleResult(102, paramPayment);
			bPaymentUnderProcess = false;
		}
	}

	/**
	 * Central result handler. Special codes are turned into follow-up actions (202 SMS sent,
	 * 401/402 consent SMS, 203 options ready, 113 busy), other codes may be mapped, may trigger a
	 * fallback payment, and what is left goes to the listener, after which the in-process flag and
	 * progress dialog are cleared. Called from worker threads, receivers and dialog callbacks.
	 */
	private synchronized void handleResult(int resultCode, Object data) {
		final int originalCode = resultCode;
		if (resultCode == 101) // set as success
			bLastTransactionSuccess = true;
		// Codes from 501 up go to the listener and return at once, so bPaymentUnderProcess and any
		// progress dialog stay as they are; launchWapGateway relies on this before opening the
		// gateway activity.
		if (resultCode >= 501) {  // internal get out
			if (actionListener != null)
				actionListener.onAction(resultCode, data);
			return;
		}
		// After an SMS is sent, the result is confirmed by other means: a consent-SMS payment
		// without shortcodes shows the 111 alert, BSO, BSM and BPNS poll the server, and CHK waits
		// for a status broadcast. BSMTPC with shortcodes set fails the first test and is caught by
		// the BSM prefix, so it polls too.
		if (resultCode == 202) { // are we TPC
			if (paramPayment.sBillType.startsWith("BSMTPC") && MTLibSMSReceiver.TPC_SHORTCODES.length() == 0) {
				GLO_SERVER_ALERT = Styles.getText("TXT_TPCG_MESSAGE_NOT_CONFIGRED");
				handleResult(111, paramPayment); // display alert
				return;
			} else if (paramPayment.sBillType.startsWith("BSO")) {
				isSMSPaymentSuccessfulBSO(); // overwrite check from server
				return;
			} else if (paramPayment.sBillType.startsWith("BSM")) {
				isSMSPaymentSuccessfulBSO(); // overwrite check from server
				return;
			} else if (paramPayment.sBillType.startsWith("BPNS")) { // gate pin
																	// based sms
																	// flow
				isSMSPaymentSuccessfulBSO(); // overwrite check from server
				return;
			}  else if (paramPayment.sBillType.startsWith("CHK")) { // api flow
				vWaitforMT(); // overwrite check from server
				return;
			}
		}
		// A consent SMS arrived: the consent dialog is shown and the shortcode list cleared so a
		// later payment does not reuse it. 402 (empty sender or body) is handled from here on as
		// an ordinary failure.
		if (resultCode == 401 /* intercept extern TPC from BSMTPC */) {
			showTpcConsentDialog();/* assumes all else has been set */
			MTLibSMSReceiver.TPC_SHORTCODES = "";// clean up
			return;
		} else if (resultCode == 402) { // retry cross network --> fallback
			resultCode = 102;
		}// end if 401
		// Options fetched by fetchIapOptions have been parsed into paramPayment; the progress
		// dialog is closed and the flow returns to confirmation.
		if (resultCode == 203) { // dispatch
			showProgress("");
			showConfirmDialog();
			return;
		}
		// CHK flows treat a failure code as success.
		if (resultCode == 102 && paramPayment.sBillType.startsWith("CHK"))
			resultCode = 101; // overwrite CHK based calls
		if (bShowDebugMessages == false) { // is false no mapping
			// Example: with debug off, 104 (SMS not sent) becomes 102, which can then trigger the
			// fallback below; 109 and 204 collapse the same way.
			switch (resultCode) {
			case 102: // if failed or not available is same
			case 103: // unknown code errors
			case 104:
				resultCode = 102;
				break;
			case 109: // License written unsuccessful
			case 204: // License or Method is not available
				resultCode = 102; // same error
				break;
			default:
				break;
			} /* end switch */
		} // debug message check
		try { // inner try for fallback system
			// Fallback: a failure while the MSISDN is unknown (length 4 or less, such as "NAN" or
			// "") or a 110 looks up an entry for the same license id and restarts the payment from
			// it. If no entry is found, or rebuilding throws, the code falls through and is
			// reported normally.
			if ((resultCode == 102 && GLO_MSISDN.length() <= 4) || resultCode == 110) {
				MenuItem2 t = mtConfig.findEntry(paramPayment.sLicID);
				if (t != null) {
					pluginActive = false;
					MTPayment fallback = buildPayment(t, paramPayment.bIsIAP);
					showProgress("");
					makePayment(fallback);
					return;
				}// end if null
			} // resultcode 102
		} catch (Exception e) {
			System.out.println("Exception:" + e.getMessage());
		}
		// Restores 103 after the mapping above, so the listener can tell a network problem from a
		// payment failure even with debug off.
		if (originalCode == 103) // ensure that unknow code stays
			resultCode = 103;
		// A plugin payment already running only gets an alert; the listener is not told and the
		// in-process flag is left set.
		if (resultCode == 113) {
			showErrorAlert(Styles.getText("TXT_ERROR_EXISTINGBILLINGINPROCESS"));
			return;
		}
		if (actionListener != null)
			actionListener.onAction(resultCode, data);
		bPaymentUnderProcess = false;
		showProgress(""); // dispose any pending dialogs
	}

	/**
	 * Sends the status-check SMS with the non-premium flag 0; its answer comes back through the
	 * status broadcast, and 202 then starts vWaitforMT for CHK payments.
	 */
	private synchronized void runCheckPayment() {
		Thread t = new Thread() {
			public void run() {
				sendSmsWithReceivers(0 /* 0 send, 1 sms */,
								/* set the IMEI plus MCC + MNC as part of message */
								new StringBuilder().append(GLO_IMEI).append(GLO_MCC).append(GLO_MNC).toString());
			}
		};
		t.start();
	}

	/* Instanciates Google Play */
	private synchronized void runGooglePlayInapp() {
		Thread t = new Thread() {
			public void run() {
				try {
					if (!billingBound) {
						handleResult(110, paramPayment);
						return;
					}
					int response = billingService.isBillingSupported(3, msactivity.getPackageName(), paramPayment.sGPlayPurchaseType);
					if (response != 0) { // check we good to go
						handleResult(110, paramPayment);
						return;
					}
					Bundle bundle = billingService.getBuyIntent(3, msactivity.getPackageName(), paramPayment.sGPlaySKU, paramPayment.sGPlayPurchaseType,
							"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
					response = PurchaseUtils.getResponseCode(bundle);
					if (response != 0/* OK */) {
						handleResult(110, paramPayment);
						return;
					}
					PendingIntent pendingIntent = (PendingIntent) bundle.getParcelable("BUY_INTENT");

					msactivity.startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer
							.valueOf(0));
				} catch (Exception e) {
					handleResult(102, paramPayment);
				}
			}
		};
		t.start();
	}

	/**
	 * Subscriptions use the same call; the purchase type set in dispatchPayment selects "subs".
	 */
	private synchronized void runGooglePlaySubs() {
		runGooglePlayInapp(); // same API as above;
	}

	/**
	 * Receives the activity result for a Play or plugin purchase. A running plugin gets the result
	 * untouched; otherwise a successful, signature-checked purchase is posted to the server as OK,
	 * a user cancel (result code 0) gives 107, and any other outcome posts NOK with the SKU.
	 */
	public synchronized void vUpdateActivityResult(final int requestCode,final int resultCode,final Intent data){
		if (pluginActive && pluginAdapter != null) {
			pluginAdapter.vUpdateActivityResult(requestCode, resultCode, data);
			return;
		}
		if (data == null) {
			handleResult(102, paramPayment);
			return;
		}
		showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
		int response = PurchaseUtils.getResponseCodeFromIntent(data);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (resultCode == Activity.RESULT_OK && response == 0/* OK */) {
			try {
				if (purchaseData == null || dataSignature == null) {
					handleResult(102, paramPayment);
				} else {// notify the server
					JSONObject purchase = new JSONObject(purchaseData);//contains all we need
					// Signature is checked against GLO_GPL_K before anything is posted; a failed
					// check ends as 102 without contacting the server.
					if (!PurchaseUtils.verifyPurchase(GLO_GPL_K , purchaseData, dataSignature)) {
						handleResult(102, paramPayment);
						return;
					}
					postGplayStatus("OK",// status
									purchase.optString("orderId"), // transactionNo
									purchase.optString("packageName"),// package
																					// id
									String.valueOf(purchase.optLong("purchaseTime")),//trxn time
									purchase.optString("productId"), //product id
									String.valueOf(purchase.optInt("purchaseState")), // purchase
																								// state
									purchase.optString("token", purchase.optString("purchaseToken")),//token for acknowledhement
									"GOOGLE");// provider
				}
			} catch (Exception e) {
				handleResult(102, paramPayment);
			}
		} else if (resultCode == 0) // user rejected 
			handleResult(107, paramPayment);
		else if (data != null) { // session is dead
			showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
			postGplayStatus("NOK", "" /* MTN */, "", paramPayment.sGPlaySKU,//send user cancel to server
					""/* trxn time */, "", "" /* state */, "GOOGLE");// provider
		}
	}

	/**
	 * Posts a Play or plugin purchase outcome to the server on a worker thread, then reports 101
	 * for OK and 102 otherwise, or 103 when no usable answer came back. When the network is
	 * unreachable it returns without reporting any result.
	 */
	private synchronized void postGplayStatus(final String sStatus,// OK or NOK
			final String sTransactionID, // Order Id from Google
			final String sPackage,// package id that was sent
			final String dGplayLicenseId,
			final String lTrxTime,
			final String lPurchaseState,// purchase state
			final String sToken,//token
			final String sGplayProvider)// provider name
	{
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity))// offline
				{
					return; // NOOP as we dont care
				}
				List<NameValuePair> nameValuePairs = getParams();
				NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussExternBilling");// for
																							// exception
				nameValuePairs.add(extra);
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				nameValuePairs.add(new BasicNameValuePair("licid", paramPayment.sLicID));
				nameValuePairs.add(new BasicNameValuePair("mtprovider", sGplayProvider));
				nameValuePairs.add(new BasicNameValuePair("gpstatus", sStatus));
				nameValuePairs.add(new BasicNameValuePair("gporderId", sTransactionID));
				nameValuePairs.add(new BasicNameValuePair("gppackageName", sPackage));
				nameValuePairs.add(new BasicNameValuePair("gpproductId", dGplayLicenseId));
				nameValuePairs.add(new BasicNameValuePair("gppurchaseTime", lTrxTime));
				nameValuePairs.add(new BasicNameValuePair("gppurchaseState", lPurchaseState));
				nameValuePairs.add(new BasicNameValuePair("gppurchaseToken", sToken));
				logger.logDebug("vUpdateGplayStatustoServer-URL:" + sHTTPRequest + "::" + nameValuePairs);
				String sInputLine = "";
				// Retries up to 5 times until a decoded, trimmed answer is non-empty; continue
				// still advances i, so an empty reply or a request exception uses one attempt.
				for (int i = 0; i < 5 /* max 5 tries */
						&& sInputLine.length() == 0; i++) {
					sInputLine = "";// hack cycle if it fails
					try {
						String sResponse = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs, msactivity/* activity for context prefs */,
								0);
						if (sResponse.length() <= 0) // if no data then retry
							continue;
						sInputLine = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(sResponse),
								"\\n", "\n")).trim(); // key 4 render
					} catch (Exception ex) {
						continue;
					}
					// The answer is parsed into paramPayment for its side effects; a parse failure
					// is ignored and does not change the reported result.
					try {
						mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
								paramPayment);
					} catch (Exception ex) {
					}
				}
				if (sInputLine.length() == 0) {
					handleResult(103, paramPayment);
					return; //nothing to do
				}
				if (sStatus.equals("OK"))
					handleResult(101, paramPayment);
				else
					handleResult(102, paramPayment);
			}
		};
		t.start();
	}

	/**
	 * Sends the premium SMS (flag 1) on a worker thread; the SMS_SENT receiver then reports 202 or
	 * 104.
	 */
	private synchronized void runSmsBilling() {
		Thread t = new Thread() {
			public void run() {
				sendSmsWithReceivers(1 /* 0 send, 1 sms */,
							/* set the IMEI plus MCC + MNC as part of message */
							new StringBuilder().append(GLO_IMEI).append(GLO_MCC).append(GLO_MNC).toString());
			}
		};
		t.start();
	}

	/**
	 * The extern shortcodes are published to MTLibSMSReceiver before sending, so handleResult can
	 * check them at 202; the 401 branch clears them again.
	 */
	private synchronized void runTpcSmsBilling() {
		MTLibSMSReceiver.TPC_SHORTCODES = paramPayment.sShortCodeExtern; // plug
																			// it
																			// only
																			// before
																			// SMS
																			// call
		Thread t = new Thread() {
			public void run() {
				sendSmsWithReceivers(1 /* 0 send, 1 sms */,
							/* set the IMEI plus MCC + MNC as part of message */
							new StringBuilder().append(GLO_IMEI).append(GLO_MCC).append(GLO_MNC).toString());
			}
		};
		t.start();
	}

	/**
	 * Same SMS as runSmsBilling; the BSO prefix only changes how handleResult follows up after
	 * 202.
	 */
	private synchronized void runSmsOnlineBilling() {
		Thread t = new Thread() {
			public void run() {
				sendSmsWithReceivers(1 /* 0 send, 1 sms */,
							/* set the IMEI plus MCC + MNC as part of message */
							new StringBuilder().append(GLO_IMEI).append(GLO_MCC).append(GLO_MNC).toString());
			}
		};
		t.start();
	}

	/**
	 * Loads the adapter named by the text after the 7-character "BPLUGIN" prefix, for example
	 * "BPLUGINxyz" gives "xyz". Any failure, a type of 7 characters or fewer, or an adapter that
	 * is not supported reports 110, which can start a fallback.
	 */
	private synchronized void runPluginBilling() {
		try {
			GLO_SERVER_ALERT = "";
			if (pluginActive) {
				handleResult(113, paramPayment);
				return;
			}
			if(paramPayment.sBillType.length()<8) {
				handleResult(110, paramPayment);
				return;
			}
			pluginAdapter = AdapterFactory.createAdapter(paramPayment.sBillType.substring(7), this);
			if (pluginAdapter != null) {
				// sLicOption is passed as the adapter's init data; the adapter must then call
				// updatePluginPaymentSuccess or updatePluginPaymentFailure, the only places
				// besides a new SDK that clear pluginActive.
				pluginAdapter.AdapterInit(paramPayment.sLicOption); //init
				if (pluginAdapter.isSupported() == false) //not supported
					handleResult(110, paramPayment);
				else {
					pluginActive = true;
					pluginAdapter.processPayment();
				}
			} else {
				handleResult(110, paramPayment);
			}// end if
		} catch (Exception ex) {
			handleResult(110, paramPayment);
		}
	}

	/**
	 * Callback for plugin adapters. A transaction marked valid is posted to the server with saleID
	 * as both order id and token and subType as provider; otherwise success is reported directly
	 * as 101.
	 */
	public void updatePluginPaymentSuccess(String sLicenseID, String saleID, String bundle,
				String subType, 
				Boolean bIsValidExternalTxn)
	{
		pluginActive = false;
		if (bIsValidExternalTxn)
			postGplayStatus("OK", saleID, "" /* MTN */, "", /* License Id */
					"" /* trxn time */, "OK" /* state */, saleID, subType);// provider
		else
			handleResult(101, paramPayment);
	}

	public void updatePluginPaymentFailure(String subType) {
		pluginActive = false;
		handleResult(102, paramPayment);
	}

	/**
	 * Requests an online license on a worker thread and reads the decoded answer: for IAP a
	 * leading "Y" means success, otherwise "SYS" means success; "ALR" is parsed into paramPayment
	 * and reported as failure, as is anything else. No network or an unreadable answer gives 103.
	 */
	private synchronized void runOnlineLicense() // non TPC number based billing
	{
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
					// Clearing the MSISDN makes its length 0, so once 103 is mapped to 102 with
					// debug off, handleResult tries the fallback entry before restoring 103.
					GLO_MSISDN = "";
					handleResult(103, paramPayment);
					return;
				}
				List<NameValuePair> nameValuePairs = getParams();
				NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussOp");// for
																					// exception
				nameValuePairs.add(extra);
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				String sProp = paramPayment.sLicOption; // break it
				// sLicOption "key=value" adds one extra parameter, split at the first "=";
				// "op=5=x" posts key "op" with value "5=x".
				if (sProp.indexOf("=") > -1) { // key = values; for first time
												// prop =
					String sPropH = sProp.substring(0, sProp.indexOf("="));
					String sPropT = sProp.substring(sProp.indexOf("=") + 1);
					NameValuePair myprop = new BasicNameValuePair(sPropH, sPropT);
					nameValuePairs.add(myprop);
				}
				logger.logDebug("iBuyLicOnline-URL:" + sHTTPRequest + "::" + nameValuePairs);

				String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs, msactivity/*
																															 * activity
																															 * for
																															 * context
																															 * prefs
																															 */,
							0);
				if (sInputLine.length() == 0) {
					logger.logError("iBuyLicOnline-HTTP response is null.");
					handleResult(103, paramPayment); /* implies exception */
					return;
				} else {
					try {
						sInputLine = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(sInputLine),
									"\\n", "\n")).trim(); // key 4 render
					} catch (Exception ex) {
						logger.logError("iBuyLicOnline-Error encoding URL " + ex);
						handleResult(103, paramPayment); /* implies exception */
						return;
					}
				}
				if (sInputLine.length() > 0) { /* is result based and is OK */
					if (paramPayment.bIsIAP) {
						if (sInputLine.startsWith("Y")) { // means added
														// session/single use
							handleResult(101, paramPayment);
						} else if (sInputLine.indexOf("ALR") > -1) {
							mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
										paramPayment);
							handleResult(102, paramPayment);
						} else
							handleResult(102, paramPayment);
					} else if (sInputLine.indexOf("SYS") > -1) {
						Logger.getInstance().logDebug("isPaymentSuccessful-Payment has completed successfully.");
						mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
									paramPayment);
						handleResult(101, paramPayment);
					} else if (sInputLine.indexOf("ALR") > -1) {
						mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
									paramPayment);
						handleResult(102, paramPayment);
					} else
						// not same msisdn or software failure make it fail
						handleResult(102, paramPayment);
				} else
					handleResult(102, paramPayment);
			}// /end run
		};
		t.start();
	}

	/*
	 * Show a dialog with a text input to enter user PIN Code
	 */
	private void showPinDialog() {
		// PIN entry dialog on the UI thread; only a non-empty alphanumeric value is accepted, then
		// BPNS sends it by SMS and any other type (BPNW) posts it over the network. Cancel reports
		// 107.
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				final EditText input = new EditText(msactivity);
				input.setHint(Styles.getText("TXT_LABEL_PIN_INPUT_MESSAGE_HELPER"));
				AlertDialog.Builder builder = new AlertDialog.Builder(msactivity);
				builder.setTitle(GLO_APP_NAME).setMessage(Styles.getText("TXT_LABEL_PIN_INPUT_MESSAGE"));
				builder.setView(input);
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						String sValue = input.getText().toString().trim();
						if (sValue.equals("")) // Should not be empty
							showPinError();
						else if (!sValue.matches("[a-zA-Z0-9]*"))// Only alphabets
																// and digits
							showPinError();
						else {
							showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
							if (paramPayment.sBillType.startsWith("BPNS")) {
								submitPin(sValue);
							} else {
								submitEpin(sValue);
							}
						}
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						handleResult(107, paramPayment);
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	/**
	 * After OK the PIN dialog is shown again, so the user stays in the loop until a valid PIN or
	 * Cancel.
	 */
	private void showPinError() {
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(msactivity);
				builder.setTitle(GLO_APP_NAME);
				builder.setMessage(Styles.getText("TXT_LABEL_PIN_INPUT_ERROR"));
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showPinDialog();// re-show pin
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	/* Function to submit the pin by sms */
	private synchronized void submitPin(String pinCode) {
		sendSmsWithReceivers(1 /* 0 send, 1 sms */, pinCode);
	}

	/* Function to submit the epin over wap */
	private synchronized void submitEpin(String epinCode) {
		// Same request, decoding and SYS/ALR reading as runOnlineLicense, with the PIN added as
		// epin; there is no separate IAP branch here.
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
					handleResult(103, paramPayment);
					return;
				}
				List<NameValuePair> nameValuePairs = getParams();
				NameValuePair extra = new BasicNameValuePair("mtpg", "mtrussepin");// for
																					// exception
				nameValuePairs.add(extra);
				NameValuePair mypin = new BasicNameValuePair("epin", epinCode);
				nameValuePairs.add(mypin);
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				String sProp = paramPayment.sLicOption; // break it
				if (sProp.indexOf("=") > -1) { // key = values; for first time
												// prop =
					String sPropH = sProp.substring(0, sProp.indexOf("="));
					String sPropT = sProp.substring(sProp.indexOf("=") + 1);
					NameValuePair myprop = new BasicNameValuePair(sPropH, sPropT);
					nameValuePairs.add(myprop);
				}
				logger.logDebug("iBuyLicPinWapHelperOnline-URL:" + sHTTPRequest + "::" + nameValuePairs);

				String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs, msactivity/*
																															 * activity
																															 * for
																															 * context
																															 * prefs
																															 */,
							0);
				if (sInputLine.length() == 0) {
					logger.logError("iBuyLicOnline-HTTP response is null.");
					handleResult(103, paramPayment); /* implies exception */
					return;
				} else {
					try {
						sInputLine = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(sInputLine),
									"\\n", "\n")).trim(); // key 4 render
					} catch (Exception ex) {
						logger.logError("iBuyLicOnline-Error encoding URL " + ex);
						handleResult(103, paramPayment); /* implies exception */
						return;
					}
				}
				if (sInputLine.length() > 0) { /* is result based and is OK */
					if (sInputLine.indexOf("SYS") > -1) {
						Logger.getInstance().logDebug("isPaymentSuccessful-Payment has completed successfully.");
						mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
									paramPayment);
						handleResult(101, paramPayment);
					} else if (sInputLine.indexOf("ALR") > -1) {
						mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
									paramPayment);
						handleResult(102, paramPayment);
					} else
						// not same msisdn or software failure make it fail
						handleResult(102, paramPayment);
				} else
					handleResult(102, paramPayment);
			}// run
		};
		t.start();
	}

	/**
	 * Opens the web gateway activity. A failed connectivity check reports 103, but an exception
	 * from the check is ignored and the gateway still opens. Code 501 goes to the listener first,
	 * and the progress dialog is closed before the activity starts.
	 */
	private void launchWapGateway() {
		try {
			if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isConnected2(msactivity)) {
				handleResult(103, paramPayment); // simulate exception oops
				return;
			}
		} catch (Exception ex) {
		}
		handleResult(501, paramPayment); // general redirect code
		Intent wapBrowser = new Intent(msactivity, MTWapGW.class);
		showProgress(""); // remove any progress
		msactivity.startActivity(wapBrowser);
	}

	// / PUBLIC INTERFACES
	public void vUpdateBONTPCStatus(int iStatus) /* return code */{
		handleResult(iStatus, paramPayment);
	}

	/*
	 Result codes:
	 I113 pending call running
	 I111 app not configured

	 I110 plugin or billing method not available

	 I107 user cancelled
	 I106 time out, retry manual

	 I104 SMS could not be sent
	 I103 network was not available when call or operation was started
	 I102 could not complete payment
	 I101 100% good to go  

	 i204 problem
	 i203 options received, show confirmation
	 i202 sms sent
	  */
	private synchronized void fetchIapOptions()
	{
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
					handleResult(103, paramPayment);
					return;
				}
				List<NameValuePair> nameValuePairs = getParams();
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussIAP");// for
																					// exception
				nameValuePairs.add(extra);

				NameValuePair licid = new BasicNameValuePair("iapid", String.valueOf(paramPayment.sLicID));
				nameValuePairs.add(licid);
				NameValuePair confirm = new BasicNameValuePair("act", "getopt");
				nameValuePairs.add(confirm);
				// CHECK LICENSING
				logger.logDebug("getIAPOptions-URL:" + sHTTPRequest + "::" + nameValuePairs);
				String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs,
							msactivity/*
										 * activity for context prefs
										 */, 0);
				if (sInputLine.length() == 0) {
					logger.logError("iBuyLicOnline-HTTP response is null.");
					handleResult(204, paramPayment);
					return;
				}
				try {
					if (GLO_IAP_VER <= 1)
					{
						// Raw newlines are dropped before decoding; afterwards the literal "\n"
						// sequences become real line breaks for display.
						sInputLine = (sInputLine.replace("\n", "")); // sanity
																		// removal
																		// of
																		// \n
						sInputLine = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(sInputLine),
									"\\n", "\n")).trim(); // key 4 render
						if (mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
									paramPayment) == true)
							handleResult(203, paramPayment);
						else
							handleResult(204, paramPayment);
					} else // got to v3 directly
					{
						if (!mtConfig.importLicenses(sInputLine, false) || mtConfig.licenseItems.size() == 0) {
							handleResult(204, paramPayment);
						} else {
							// The entry with order 0 is the default; its payment is built as IAP
							// and started with a fresh makePayment, replacing paramPayment.
							// Without such an entry the result is 204.
							for (int i = 0; i < mtConfig.licenseItems.size(); i++) {
								if (mtConfig.licenseItems.get(i).order == 0) // default
																						// setter
								{
									MTPayment myParam = buildPayment(new MenuItem3(
																	mtConfig.licenseItems.get(i), msactivity),
												true);
									showProgress("");
									makePayment(myParam);
									return; // drop out
								}
							}
							handleResult(204, paramPayment);
							logger.logDebug("getIAPOptions-" + sInputLine);
						} // end find then show
					} // end if
				} catch (Exception ex) {
					logger.logError("getIAPOptions-Error encoding URL " + ex);
					handleResult(204, paramPayment);
					return;
				}
			}
		};
		t.start();
	}

	/**
	 * For direct billing: IAP payments report 108 without recording anything; others store the
	 * license locally from days, plays, time and type, giving 108 on success and 109 on failure or
	 * on any field that does not parse as an integer.
	 */
	private synchronized void checkLicenseBilling() {
		Thread t = new Thread() {
			public void run() {
				try {
					if (paramPayment.bIsIAP)
						handleResult(108, paramPayment); // fake record
					else if (LicenseMenu.recordLicense(Integer.parseInt(paramPayment.iLicDays),
							Integer.parseInt(paramPayment.iLicPlays),
							Integer.parseInt(paramPayment.iLicTime),
							paramPayment.iLicType))
						handleResult(108, paramPayment);
					else
						handleResult(109, paramPayment);
				} catch (Exception ex) {
					handleResult(109, paramPayment);
				}
			}
		};
		t.start();
	}

	// ///////////SMS SENDING/////////////////
	private void sendSms(String sNo, String sMSG) {
		try {
			SmsManager sm = SmsManager.getDefault();
			Logger.getInstance().logDebug("SendSMSMessage- " + sMSG);
			sm.sendTextMessage(sNo, null, sMSG, null, null);
		} catch (Exception ex) {
		}
	}

	/**
	 * Builds the request text from the payment's shortcode, keyword, license id, price and
	 * transaction text, then registers three receivers before sending to sShortCode: one for
	 * status broadcasts from the library's SMS handling, one for send results and one that only
	 * logs delivery. Receivers are registered on every call.
	 */
	private void sendSmsWithReceivers(int iPremium, String sMSGTransactionID) {
		String sMSG = LicenseMenu.buildRequestUrl(iPremium /* 1 sms or 0 not */,
					paramPayment.sShortCode, paramPayment.sKeyWord,
					paramPayment.sLicID, paramPayment.sPrice,
					5010, sMSGTransactionID,
					paramPayment.sTxnID);
		// Cleared before sending so a status broadcast from an earlier payment cannot end the new
		// polling loop.
		paymentDone = false; // semafor
		PendingIntent test_sentPI = PendingIntent.getBroadcast(msactivity, 0, new Intent("SMS_SENT"), 0x10000000);

		PendingIntent test_deliveredPI = PendingIntent.getBroadcast(msactivity, 0, new Intent("SMS_DELIVERED"), 0x10000000);
		try {
			IntentFilter filter = new IntentFilter("SmsMessage.intent.MAIN");
			msactivity.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					try {
						// ifStatus 1 and 2 are final success and failure; 5 carries an incoming
						// consent message and is accepted only for BSMTPC while a payment is
						// running, with an empty sender or body reported as 402.
						int returnMessage = intent.getIntExtra("ifStatus", 0);
						if (returnMessage == 1)
						{
							paymentDone = true;
							handleResult(101, paramPayment);
						} else if (returnMessage == 2) {
							paymentDone = true;
							handleResult(102, paramPayment);
						} else if (returnMessage == 5 &&
									paramPayment.sBillType.startsWith("BSMTPC") &&
									bPaymentUnderProcess == true) { // extern
																	// TPC number
																	// send msg
																	// only for
																	// BSMTPC
							paramPayment.sExtraTPCMTSender = intent
										.getStringExtra("mysender");
							paramPayment.sExtraTPCMTMessage = intent
										.getStringExtra("mybody");
							/* forward for proccessing */
							if (paramPayment.sExtraTPCMTMessage.length() > 0 && paramPayment.sExtraTPCMTSender.length() > 0)
								handleResult(401, paramPayment);
							else
								handleResult(402, paramPayment); // failed to
																	// deliver
						} // end if 2
					} catch (Exception e) {
					}
				}
			}, filter);
		} catch (Exception exx) {
		}

		try {
			msactivity.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context arg0, Intent arg1) {
					// RESULT_OK means the message left the device and leads to 202, which starts
					// confirmation; every error case becomes 104, later mapped to 102 when debug
					// is off.
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Logger.getInstance().logDebug("SendSMSMessages-SMS sent RESULT_OK.");
						handleResult(202, paramPayment);
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Logger.getInstance().logError("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE.");
						handleResult(104, paramPayment);
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Logger.getInstance().logError("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_NO_SERVICE.");
						handleResult(104, paramPayment);
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Logger.getInstance().logError("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_NULL_PDU.");
						handleResult(104, paramPayment);
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Logger.getInstance().logError("SendSMSMessages-SMS sent android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF.");
						handleResult(104, paramPayment);
						break;
					default:
						Logger.getInstance().logError("SendSMSMessages-Defaul error");
						handleResult(104, paramPayment);
						break;
					}
				}
			}, new IntentFilter("SMS_SENT"));
		} catch (Exception e) {
		}
		try {
			msactivity.registerReceiver(new BroadcastReceiver() {
				public void onReceive(Context arg0, Intent arg1) {
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						Logger.getInstance().logDebug("SendSMSMessages-SMS delivered RESULT_OK.");
						break;
					case Activity.RESULT_CANCELED:
						Logger.getInstance().logError("SendSMSMessages-SMS delivered RESULT_CANCELED.");
						break;
					}
				}
			}, new IntentFilter("SMS_DELIVERED"));
		} catch (Exception e) {
		}
		SmsManager sm = SmsManager.getDefault();
		Logger.getInstance().logDebug("SendSMSMessage- " + sMSG);
		sm.sendTextMessage(paramPayment.sShortCode, null, sMSG, test_sentPI, test_deliveredPI);
	}

	/**
	 * Consent dialog for a received consent message: the reply field is prefilled from the
	 * payment, Confirm sends a non-empty reply to the message sender, an empty reply shows an
	 * error that reopens this dialog, and Cancel reports 107.
	 */
	private void showTpcConsentDialog() {
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				tpcWaiting = true;
				// Doubles on each display, including re-displays after an empty reply, so the
				// limit read by both polling loops keeps growing.
				LicenseMenu.timeoutLong *= 2; // user needs time
				LinearLayout ll = new LinearLayout(msactivity); // layout
				ll.setPadding(5, 5, 5, 5);
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llP.setMargins(5, 5, 5, 5);
				ll.setLayoutParams(llP);
				ll.setOrientation(LinearLayout.VERTICAL);
				final EditText input = new EditText(msactivity);
				input.setText(paramPayment.sExtraTPCMTReply); // default reply
				ll.addView(input);
				MarkupText mk = new MarkupText(Styles.getText("TXT_TPCG_MESSAGE_DEFAULT")
							+ "[n][n]" + paramPayment.sExtraTPCMTMessage);
				AlertDialog.Builder builder = new AlertDialog.Builder(msactivity);
				builder.setTitle(mk.title);
				builder.setMessage(mk.body);
				builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String sValue = input.getText().toString().trim();// Trim
						if (sValue.equals("")) // Should not be empty
							vProcessTPCMEssageInvalidAlert();
						else {
							tpcWaiting = false;
							Logger.getInstance().logDebug("SMS TPC Consent Accepted");
							// No result is reported here; the outcome comes later from polling or
							// a status broadcast, so only a progress dialog is shown.
							sendSms(paramPayment.sExtraTPCMTSender, sValue);
							if (bPaymentUnderProcess) // do it only if under
														// operation
								showProgress(Styles.getText("TXT_PROCESSING_WAIT"));
						}
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						tpcWaiting = false;
						Logger.getInstance().logDebug("SMS TPC Consent  has been rejected");
						handleResult(107, paramPayment);
					}
				});
				builder.setCancelable(false);
				builder.setView(ll);
				builder.show();
			}
		});
	}

	/**
	 * Error shown for an empty consent reply; OK reopens the consent dialog.
	 */
	public void vProcessTPCMEssageInvalidAlert() {
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(msactivity);
				builder.setTitle(GLO_APP_NAME);
				builder.setMessage(Styles.getText("TXT_LABEL_TPCG_INPUT_ERROR"));
				builder.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						showTpcConsentDialog();
					}
				});
				builder.setCancelable(false);
				builder.show();
			}
		});
	}

	/**
	 * Waits on a worker thread for a status broadcast: each 2000 ms sleep adds 2000 to the counter
	 * unless the consent dialog is open. With timeoutLong at 60000 that is 30 rounds; if
	 * paymentDone is still false then, 106 is reported.
	 */
	public void vWaitforMT() {
		Thread t = new Thread() {
			public void run() {
				int sMSTimeoutShort = 1000 * 2; // 2 sec increment
				int i = 0;
				try {// create a thread for time out
					while ((i < LicenseMenu.timeoutLong) /* timelong seconds */
							&& !paymentDone) // free check after stop
					{
						Thread.sleep(sMSTimeoutShort);
						if (!tpcWaiting) // to compensate for long wait for user
											// & others
							i += sMSTimeoutShort;
					}
					if (!paymentDone)
						handleResult(106, paramPayment); // time out --> retry
														// manual
				} catch (Exception e) {
					handleResult(106, paramPayment);
				}// / end try confirm result from server
			}// / end run --thread
		}; // end thread
		t.start();
	}

	/**
	 * Polls the server on a worker thread until success, a final "ALR" answer, a status broadcast
	 * or the timeout. Without network it falls back to vWaitforMT. A final result is reported only
	 * if no broadcast already set paymentDone, so the listener gets one answer.
	 */
	public void isSMSPaymentSuccessfulBSO() throws InvalidParameterException  /* standard routine */
	{
		Thread t = new Thread() {// create a thread for time out
			public void run() {
				try {
					if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
						vWaitforMT();
						return;
					}
					boolean bFinish = false;
					boolean bSuccess = false;
					String sHTTPRequest = HTTP_TRANSPORT + sURL;
					logger.logDebug("isSMSPaymentSuccessfulBSO-URL: " + sHTTPRequest);
					int sMSTimeoutShort = LicenseMenu.timeoutShort;
					int i = 1;
					// The counter starts at 1 and grows by timeoutShort per round, and is also
					// sent as tcount. With timeoutShort 5000 and timeoutLong 60000 the tcount
					// values are 1, 5001 up to 55001, so at most 12 requests.
					while (i <= LicenseMenu.timeoutLong /* timelong seconds */
								&& bSuccess == false && paymentDone == false
								&& bFinish == false) // original
															// time
															// out
					{ // free check after stop
						List<NameValuePair> nameValuePairs = getParams();
						NameValuePair tcount = new BasicNameValuePair("tcount", String.valueOf(i));
						nameValuePairs.add(tcount);
						NameValuePair mcount = new BasicNameValuePair("mcount", String.valueOf(
									LicenseMenu.timeoutLong)); // max
																					// count
						nameValuePairs.add(mcount);
						NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussPin");// for
																							// exception
																							// control
						nameValuePairs.add(extra);
						// CHECK LICENSING
						String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs,
									msactivity/*
																		 * activity
																		 * for
																		 * context
																		 * prefs
																		 */,
									0);
						if (sInputLine.length() > 0) { /* is result based and is OK */
							sInputLine = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(sInputLine),
										"\\n", "\n")).trim(); // key 4 render
							logger.logDebug("isSMSPaymentSuccessfulBSO-Response: " + sInputLine);
							if (paramPayment.bIsIAP) {
								// For IAP a leading "Y" is success and "ALR" ends polling without
								// success; for others "SYS" is success and leaves the loop at
								// once, skipping the sleep and counter update.
								if (sInputLine.startsWith("Y")) { // means added session/single use
									bSuccess = true;
									bFinish = true;
								} else if (sInputLine.indexOf("ALR") > -1) {
									mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
												paramPayment);
									bFinish = true;
								}
							} else if (sInputLine.indexOf("SYS") > -1) {
								Logger.getInstance().logDebug("isSMSPaymentSuccessfulBSO-Payment has completed successfully.");
								mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
											paramPayment);
								bSuccess = true;
								break; // force out
							}// end if iAP
							else if (sInputLine.indexOf("ALR") > -1) {
								mtConfig.parseResponse(sInputLine, new ArrayList<MenuNode>(), "", "",
											paramPayment);
								bFinish = true;
							}
						} else
							logger.logError("isSMSPaymentSuccessfulBSO-HTTP response is null.");
						if (paymentDone)
							bFinish = true;
						if (!bFinish) { // timeout chill
							try {
								Thread.sleep(sMSTimeoutShort);// stop
							} catch (InterruptedException e) {
								Logger.getInstance().logDebug("isSMSPaymentSuccessfulBSO-Thread.sleep() has been interrupted. " + e);
							}
						}// end if finish
						if (tpcWaiting == false) // to compensate for long wait
													// for user & others
							i += sMSTimeoutShort;
					} // / end sms --timeout

					// An ALR answer also ends here as 106, since bSuccess stays false.
					if (!bSuccess) {
						Logger.getInstance().logDebug("IsPaymentSuccessful-Time-out has occured.");
						if (!paymentDone) // only fire if not fired
							handleResult(106, paramPayment);
					} else {
						if (!paymentDone) // only fire if not fired
							handleResult(101, paramPayment);
					}
				} catch (Exception e) {
					handleResult(103, paramPayment); // oops server issue or
														// offline
				}
			}// / end run
		}; // end thread
		t.start();
	}

	/*
	 * Retrieves the purchase options asynchronously from the server
	 */
	public synchronized void vGetOnlineOptions() {
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
					handleResult(302,null);
					return;
				}
				List<NameValuePair> nameValuePairs = getParams();
				NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussOp");
				nameValuePairs.add(extra);
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				logger.logDebug("bGetOnlineOptions:MakePayment-URL:" + sHTTPRequest + "::" + nameValuePairs);
				String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs, msactivity/*
																															 * activity
																															 * for
																															 * context
																															 * prefs
																															 */,
							0);
				if (sInputLine.length() == 0) {
					logger.logError("vGetOnlineOptions-HTTP response is null.");
					handleResult(302,null);
					return;
				} 
				if (mtConfig.importLicenses(sInputLine, true))
					handleResult(301,null);
				else
					handleResult(302,null);
			}
		};
		t.start();
	}
	/*
	 * Retrieves the recommendations asynchronously
	 */
	public synchronized void vGetOnlineRecom() {
		Thread t = new Thread() {
			public void run() {
				if (!com.welritro.mtrussliband.lib.ActivityLifecycleHelper.isNetworkReachable(msactivity)) {
					handleResult(304,null);
					return;
				}
				List<NameValuePair> nameValuePairs = getParams();	
				String sHTTPRequest = HTTP_TRANSPORT + sURL;
				NameValuePair extra = new BasicNameValuePair("mtpg", "MTrussOp");
				nameValuePairs.add(extra);
				logger.logDebug("vGetOnlineODP-URL:" + sHTTPRequest + "::" + nameValuePairs);
				String sInputLine = com.welritro.mtrussliband.lib.ActivityLifecycleHelper.requestUrl(sHTTPRequest, sHTTPRequest, nameValuePairs, msactivity/*
																															 * activity
																															 * for
																															 * context
																															 * prefs
																															 */,
							0);
				if (sInputLine.length() == 0) {
					logger.logError("vGetOnlineODP-HTTP response is null.");
					handleResult(304,null);
					return;
				} 
				logger.logDebug("vGetOnlineODP-"+sInputLine);
				if (mtConfig.importRecommendedLicenses(sInputLine, true))
					handleResult(303,null);
				else
					handleResult(304,null);
			}
		};
		t.start();
	}

	/**
	 * Joins name, version and build, for example "Game A10-0006", or " MyApp A10-0006" once the
	 * constructor has read an app label.
	 */
	public synchronized String getVersion() {
		return new StringBuilder().append(GLO_APP_NAME).append(" ").append(GLO_APP_VERSION).append("-").append(GLO_APP_BUILD).toString();
	}

	/* do an SDK wide cleanup */
	public synchronized void vCleanupSDK() {
		try {
			if (billingConnection != null) {
				msactivity.unbindService(billingConnection);
			}
		} catch (Exception ex) {
		}
	}

	// // UTILS
	/* Post parameters - embed all params here */
	public synchronized List<NameValuePair> getParams() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		NameValuePair msisdn = new BasicNameValuePair("UIDMSN", GLO_MSISDN);
		nameValuePairs.add(msisdn);

		NameValuePair apid = new BasicNameValuePair("apid", GLO_APP_ID);
		nameValuePairs.add(apid);
		NameValuePair cid = new BasicNameValuePair("cid", GLO_APP_CHAN_ID);
		nameValuePairs.add(cid);
		NameValuePair smsc = new BasicNameValuePair("smsc", GLO_APP_SMSC);
		nameValuePairs.add(smsc);
		NameValuePair ver = new BasicNameValuePair("ver", GLO_APP_VERSION);
		nameValuePairs.add(ver);
		NameValuePair build = new BasicNameValuePair("build", GLO_APP_BUILD);
		nameValuePairs.add(build);
		NameValuePair platform = new BasicNameValuePair("platform", GLO_APP_PLATFORM);
		nameValuePairs.add(platform);
		NameValuePair mcc = new BasicNameValuePair("mcc", GLO_MCC);
		nameValuePairs.add(mcc);
		NameValuePair mnc = new BasicNameValuePair("mnc", GLO_MNC);
		nameValuePairs.add(mnc);
		NameValuePair imei = new BasicNameValuePair("imei", GLO_IMEI);
		nameValuePairs.add(imei);
		NameValuePair imsi = new BasicNameValuePair("imsi", GLO_IMSI);
		nameValuePairs.add(imsi);
		NameValuePair uuid = new BasicNameValuePair("uuid", GLO_UUID);
		nameValuePairs.add(uuid);
		NameValuePair pin = new BasicNameValuePair("PIN", new StringBuilder().append(GLO_IMEI).append(GLO_MCC).append(GLO_MNC).toString());
		nameValuePairs.add(pin);
		// GCM ID
		NameValuePair gcmId = new BasicNameValuePair("gcmid", GLO_APP_GCMID);
		nameValuePairs.add(gcmId);
		// inject app details
		NameValuePair ctName = new BasicNameValuePair("ctname", GLO_APP_NAME);
		nameValuePairs.add(ctName);
		NameValuePair ctPkg = new BasicNameValuePair("ctpkg", GLO_APP_PACKAGE);
		nameValuePairs.add(ctPkg);
		NameValuePair ctVerN = new BasicNameValuePair("ctvern", GLO_APP_APPVERNAME);
		nameValuePairs.add(ctVerN);
		NameValuePair ctVer = new BasicNameValuePair("ctverid", GLO_APP_APPVERID);
		nameValuePairs.add(ctVer);
		// TPL Version
		NameValuePair tpl = new BasicNameValuePair("tplver", String.valueOf(GLO_TPL_VERSION));
		nameValuePairs.add(tpl);
		NameValuePair lang = new BasicNameValuePair("lang", Styles.MTRUSS_LANG_TEXT_CURRENT);
		nameValuePairs.add(lang);
		// add as session param for session billing
		if (paramPayment != null
					&& paramPayment.bIsIAP
					&& bPaymentUnderProcess) { /* semaphore as paramPayment may stay in buffer */
			NameValuePair iaptxn = new BasicNameValuePair("iaptxn", paramPayment.sTxnID);
			nameValuePairs.add(iaptxn);
		}
		return nameValuePairs;
	}

	// ////////////UTILS/////////
	private void showProgress(final String sTitle) {
		msactivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (progressDialog == null)
						progressDialog = new ProgressDialog(msactivity);
					if (sTitle.length() > 0) {
						progressDialog.setMessage(sTitle);
						progressDialog.setIndeterminate(true);
						progressDialog.setCancelable(false);
						progressDialog.show();
					} else {
						progressDialog.dismiss();
						progressDialog = null;
					}
				} catch (Exception ex) {
				}
			}
		}); // end run
	}

	/**
	 * Simple alert whose OK only closes it; used for the busy-plugin case, which does not notify
	 * the listener.
	 */
	private void showErrorAlert(final String sCode) {
		try {
			msactivity.runOnUiThread(new Runnable() {
				public void run() {
					AlertDialog.Builder builder = new AlertDialog.Builder(msactivity);
					builder.setTitle(GLO_APP_NAME);
					builder.setMessage(sCode);
					builder.setPositiveButton(Styles.getText("TXT_OK"),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								});
					builder.setCancelable(false);
					builder.setInverseBackgroundForced(true);
					builder.show();
				} // / end run()
			});// end thread def;
		} catch (Exception ex) {
		}
	}

	/**
	 * Delegates to LicenseMenu.checkLicense; it does not depend on an SDK instance.
	 */
	public static boolean hasValidPaidLicense(Activity app) {
		return LicenseMenu.checkLicense(app); 
	}
	// receiver for MT based TPC
	public class Myreceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			try {
				int returnMessage = intent.getIntExtra("ifStatus", 0);
				if (returnMessage == 1)
				{
					paymentDone = true;
					handleResult(101, paramPayment);
				} else if (returnMessage == 2) {
					paymentDone = true;
					handleResult(102, paramPayment);
				}
			} catch (Exception e) {
			}
		}
	}// end class my receriver
	/**
	 * Decodes a gateway response and returns 101 for "SYS" or 102 otherwise, parsing SYS and ALR
	 * answers into paramPayment. It only returns the code; the caller must pass it on, for example
	 * through vUpdateBONTPCStatus.
	 */
	public int iProcessWAPGWResp(String responseFromServer)
	{
		responseFromServer = (LicenseMenu.replaceAllOccurrences(MsisdnCodec.decodeResponse(responseFromServer), "\\n", "\n")).trim(); // key 4 render
		if (responseFromServer.indexOf("SYS") > -1) {
			Logger.getInstance().logDebug("isPaymentSuccessful-Payment has completed successfully.");
			mtConfig.parseResponse(responseFromServer, new ArrayList<MenuNode>(), "", "",
						paramPayment);
			return 101; 
		} else if (responseFromServer.indexOf("ALR") > -1) {
			mtConfig.parseResponse(responseFromServer, new ArrayList<MenuNode>(), "", "",
						paramPayment);
			return 102;
		} 
		return 102;
	}
}
