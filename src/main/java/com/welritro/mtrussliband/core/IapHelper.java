/*
 * Talks to a billing server for in-app purchase work: sku details, owned purchases, transaction
 * tokens, secondary sku details and consuming purchases. The constructor runs once through
 * getInstance and fills static MTrussSDK fields with app, device and SIM data. buildCommonParams
 * copies those fields into the parameter list that every request starts with. Each request method
 * stores its listener in the shared listener field. It then checks connectivity on a new thread,
 * posts the parameters plus an action name to the server URL, and turns the JSON or plain-text
 * reply into a Bundle. notifyListener passes that Bundle to the listener on the background thread,
 * not the caller's.
 */
package com.welritro.mtrussliband.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.MsisdnCodec;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class IapHelper {

	/**
	 * These codes are the first argument of onAction and are separate from the PurchaseUtils codes
	 * that some methods put in the Bundle under RESPONSE_CODE, so RESULT_NO_NETWORK here and
	 * PurchaseUtils.RESULT_OK share the value 0 but mean different things.
	 */
	public interface ActionListener
	{
		public static int RESULT_NO_NETWORK = 0;
		public static int RESULT_OK = 1;
		public static int RESULT_ERROR = 2;
		public static int RESULT_BAD_ARGUMENT = 3;
		public void onAction(int result_code, Bundle data);
	}
	/**
	 * Request URLs are this scheme prefix followed directly by serverHost, with no path appended.
	 */
	private static String BASE_URL = "http://";
	private static IapHelper instance = null;
	/**
	 * Every request method overwrites this field and notifyListener reads it when a thread
	 * finishes, so a request still running reports to whichever listener was set last.
	 */
	ActionListener listener = null;
	Context context;
	String extra = "";
	String serverHost = "";
	private Logger logger = null;
    
	private IapHelper(String appId, String appChannelId, Context context) {
		logger = Logger.getInstance();
		logger.logDebug("MTrussIAPHelper:init");
		this.context = context;
		MTrussSDK.GLO_APP_ID = appId;
		MTrussSDK.GLO_APP_CHAN_ID = appChannelId;
		MTrussSDK.GLO_APP_PLATFORM =  android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
		// A value in the system property mtruss.server takes precedence over the host decoded from
		// MTrussSDK.sConnector.
		serverHost = System.getProperty("mtruss.server", MsisdnCodec.decode(MTrussSDK.sConnector));
		// The first call that throws here, for example on a missing permission or an operator code
		// shorter than three characters, skips the rest of the block and leaves the remaining
		// MTrussSDK fields as they were.
		try {
			TelephonyManager manager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
            MTrussSDK.GLO_IMSI = manager.getSubscriberId();     
            MTrussSDK.GLO_IMEI = manager.getDeviceId();
            // The operator code is split after its third character, so "310260" gives MCC "310"
            // and MNC "260".
            MTrussSDK.GLO_MCC = manager.getSimOperator().substring(0,3);
            MTrussSDK.GLO_MNC = manager.getSimOperator().substring(3);
		} catch (Exception ex) {
			
		}
		
		MTrussSDK.GLO_APP_PACKAGE = this.context.getApplicationContext().getPackageName();
		// Failures in the package lookup are swallowed and leave the version and name fields
		// unchanged; a found label is stored with a leading space.
		try{ 
			final ApplicationInfo applicationInfo = this.context.getApplicationInfo();
            final PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(MTrussSDK.GLO_APP_PACKAGE, 0);
            MTrussSDK.GLO_APP_APPVERID = String.valueOf(packageInfo.versionCode);
            MTrussSDK.GLO_APP_APPVERNAME = packageInfo.versionName;
            CharSequence applicationName =  packageManager.getApplicationLabel(applicationInfo);
            if(applicationName != null) {
            	MTrussSDK.GLO_APP_NAME = " " + applicationName.toString(); 	
            }
		}
		catch(Exception e)
		{
				
		}
	}
	
	/**
	 * Only the first call builds the instance; later calls return it and ignore their arguments,
	 * so the app id, channel id and context are fixed from then on.
	 */
	public static IapHelper getInstance(String appId, String appChannelId, Context context) {
		if (instance == null)
			instance = new IapHelper(appId, appChannelId, context);
		return instance;
	}
	
	public void getSkuDetails(final Bundle extras, ActionListener listener)
	{
		logger.logDebug("MTrussIAPHelper:getSKUDetails");
		this.listener = listener;
		// This check runs on the caller's thread, so a missing list is reported synchronously,
		// with an empty Bundle, before any thread starts.
		if (!extras.containsKey("ITEM_ID_LIST"))
		{
			logger.logDebug("MTrussIAPHelper:getSKUDetails:ERROR:No SKU LISTS");
			notifyListener(ActionListener.RESULT_BAD_ARGUMENT, null);
			return;
		}
		new Thread() 
		{
			public void run() 
			{
				Bundle response = new Bundle();
				// With no connection the listener gets RESULT_NO_NETWORK and an empty Bundle that
				// has no RESPONSE_CODE entry.
				if (!ActivityLifecycleHelper.isConnected2(context))
				{
					notifyListener(ActionListener.RESULT_NO_NETWORK, response);
					return;
				}
				ArrayList<String> skuList = extras.getStringArrayList("ITEM_ID_LIST");
				List<NameValuePair> mDataSet = buildCommonParams();
				String mTrussServletPath = BASE_URL + serverHost;
				mDataSet.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
				mDataSet.add(new BasicNameValuePair("act", "getskudetails"));
				// ArrayList.toString formats the ids, so a list holding a and b is sent as "[a,
				// b]".
				mDataSet.add(new BasicNameValuePair("skus", skuList.toString()));
				logger.logDebug("getIAPOptions-URL:" + mTrussServletPath + "::" + mDataSet);
				String result = ActivityLifecycleHelper.requestUrl(mTrussServletPath, mTrussServletPath, mDataSet, context, 0);
				// An empty reply is reported as RESULT_ERROR, with RESPONSE_CODE set to
				// PurchaseUtils.RESULT_ERROR.
				if (result.length() == 0) {
					logger.logError("getSKUDetails-HTTP response is null.");
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
					return;
				}
				// Each entry of "items" is passed on as a JSON string.
				try 
				{
					JSONObject json = new JSONObject(result);
					JSONArray items = json.getJSONArray("items");
					final ArrayList<String> respSkuList = new ArrayList<String>();
					int items_ctr = items.length();
					for (int i = 0; i < items_ctr; i++) 
					{
    					 JSONObject respItems = items.getJSONObject(i);
    					 respSkuList.add(respItems.toString());
    				}
					// An empty items array still gives the listener code RESULT_OK, but
					// RESPONSE_CODE becomes PurchaseUtils.RESULT_ERROR (6) with an empty
					// DETAILS_LIST, so callers must check both codes.
					if(items_ctr > 0 ) {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_OK);
						response.putStringArrayList(PurchaseUtils.DETAILS_LIST, respSkuList);
					}
					else {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
						response.putStringArrayList(PurchaseUtils.DETAILS_LIST, respSkuList);
					}
					notifyListener(ActionListener.RESULT_OK, response);
					logger.logDebug("getSKUDetails-" + result);
				}
				catch(Exception ex) {
					logger.logError("getSKUDetails-Error encoding URL " + ex);
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
				}
			}				
		}.start();
	}

	public void getPurchases(final ActionListener listener) {
		logger.logDebug("MTrussIAPHelper:getPurchases");
		this.listener = listener;
		new Thread() {
			public void run() 
			{
				Bundle response = new Bundle();
				if (!ActivityLifecycleHelper.isConnected2(context))
				{
					notifyListener(ActionListener.RESULT_NO_NETWORK, response);
					return;
				}
				List<NameValuePair> mDataSet = buildCommonParams(); 
				String mTrussServletPath = BASE_URL + serverHost;
				mDataSet.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
				mDataSet.add(new BasicNameValuePair("act", "getpurchases"));
				logger.logDebug("getIAPOptions-URL:" + mTrussServletPath + "::" + mDataSet);
				String result = ActivityLifecycleHelper.requestUrl(mTrussServletPath, mTrussServletPath, mDataSet, context, 0);
				if (result.length() == 0) {
					logger.logError("getSKUDetails-HTTP response is null.");
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
					return;
				}
				try 
				{
					JSONObject json = new JSONObject(result);
					JSONArray items = json.getJSONArray("items");
					// These three lists are parallel: index i in each one holds the sku, purchase
					// data and signature of the same item. If any item lacks one of the keys,
					// getString throws and the whole reply becomes RESULT_ERROR.
					final ArrayList<String> skuArray = new ArrayList<String>();
					final ArrayList<String> dataArray = new ArrayList<String>();
					final ArrayList<String> sigArray = new ArrayList<String>();
					int items_ctr = items.length();
					for (int i = 0; i < items_ctr; i++) 
					{
    					 JSONObject respItems = items.getJSONObject(i);
    					 skuArray.add(respItems.getString("sku"));
    					 dataArray.add(respItems.getString("pdata"));
    					 sigArray.add(respItems.getString("sdata"));
    				}
					
					// Unlike getSkuDetails, an empty items array is reported as success, with
					// three empty lists.
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_OK);
					response.putStringArrayList(PurchaseUtils.INAPP_PURCHASE_ITEM_LIST_KEY, skuArray);
					response.putStringArrayList(PurchaseUtils.INAPP_PURCHASE_DATA_LIST_KEY, dataArray);
					response.putStringArrayList(PurchaseUtils.INAPP_DATA_SIGNATURE_LIST_KEY, sigArray);		
					notifyListener(ActionListener.RESULT_OK, response);
					logger.logDebug("getSKUDetails-" + result);
				}
				catch(Exception ex) {
					logger.logError("getSKUDetails-Error encoding URL " + ex);
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
				}
			}				
		}.start();
	}

	
	/**
	 * On success the listener receives a filled copy of mtPayObj under MTRUSS_PAY_OBJ. None of
	 * this method's failure replies set RESPONSE_CODE, so callers must rely on the listener code
	 * alone.
	 */
	public void getTxnId(final String skuId, final MTPayment mtPayObj, ActionListener listener)
	{
		logger.logDebug("MTrussIAPHelper:getTxnId");
		this.listener = listener;
		new Thread() 
		{
			public void run() 
			{
				Bundle response = new Bundle();
				if (!ActivityLifecycleHelper.isConnected2(context))
				{
					notifyListener(ActionListener.RESULT_NO_NETWORK, response);
					return;
				}
				List<NameValuePair> mDataSet = buildCommonParams();
				String mTrussServletPath = BASE_URL + serverHost;
				mDataSet.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
				mDataSet.add(new BasicNameValuePair("act", "gettoken"));
				mDataSet.add(new BasicNameValuePair("sku", mtPayObj.sGPlaySKU));
				mDataSet.add(new BasicNameValuePair("gpackage", mtPayObj.sGPlayPackage));
				mDataSet.add(new BasicNameValuePair("gpayload", mtPayObj.sGPlayDeveloperPayload));
				// skuId is sent as its own skuid parameter, next to the sku, package and payload
				// taken from mtPayObj.
				mDataSet.add(new BasicNameValuePair("skuid", skuId));
				logger.logDebug("getTxnId-URL:" + mTrussServletPath + "::" + mDataSet);
				String result = ActivityLifecycleHelper.requestUrl(mTrussServletPath, mTrussServletPath, mDataSet, context, 0);
				if (result.length() == 0) {
					logger.logError("getTxnId-HTTP response is null.");
					notifyListener(ActionListener.RESULT_ERROR, response);
					return;
				}
				// Copies the transaction fields from the response into a copy of the payment.
				try 
				{
					JSONObject json = new JSONObject(result);
					MTPayment pay = mtPayObj.clone1();
					// A non-empty ERROR field selects the failure branch. Otherwise every key read
					// below must be present, because getString throws on a missing one and the
					// catch then reports RESULT_ERROR.
					if (json.optString("ERROR", "").length() == 0) 
					{
						pay.sTxtOK = json.getString("strok");
						pay.sTxtCancel = json.getString("strcancel");
						pay.sTxtTerms = json.getString("strterms");
						pay.sCurrency = json.getString("vcurr");
						pay.sLicOption = json.getString("vlicopt");
						pay.sPrice = json.getString("vprice");
						pay.sTerms = json.getString("vterms").trim();
						pay.sBillType = json.getString("vbill");
						pay.sShortCode = json.getString("sscode");
						pay.sKeyWord = json.getString("skeyw");
						pay.sConfMessage = json.getString("sconfm").trim();
						pay.sLicID = json.getString("sid");
						pay.iLicDays = json.getString("vldays");
						pay.iLicPlays = json.getString("vlplays");
						pay.iLicTime = json.getString("vltime");
						pay.sTxnID = json.getString("vtxnid");
						pay.PDATA = json.getString("PDATA");
						pay.SDATA = json.getString("SDATA");
						pay.bIsIAP = true;
						response.putParcelable("MTRUSS_PAY_OBJ", pay); 
						
						notifyListener(ActionListener.RESULT_OK, response);
					}
					else 
					{
						notifyListener(ActionListener.RESULT_ERROR, response);
						return;
					}
				}
				catch(Exception ex) {
					logger.logError("getTxnId-Error encoding URL " + ex);
					notifyListener(ActionListener.RESULT_ERROR, response);
				}
			}				
		}.start();

	}
	
	/**
	 * Uses the same request and parsing as getSkuDetails, but for the sku in mtPayObj, and stores
	 * the list under ALT_DETAILS_LIST instead of DETAILS_LIST.
	 */
	public void getSecondarySku(final MTPayment mtPayObj, ActionListener listener)
	{
		logger.logDebug("MTrussIAPHelper:getSecondarySKU");
		this.listener = listener;
		new Thread() 
		{
			public void run() 
			{
				Bundle response = new Bundle();
				if (!ActivityLifecycleHelper.isConnected2(context))
				{
					notifyListener(ActionListener.RESULT_NO_NETWORK, response);
					return;
				}
				List<NameValuePair> mDataSet = buildCommonParams();
				String mTrussServletPath = BASE_URL + serverHost;
				mDataSet.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
				mDataSet.add(new BasicNameValuePair("act", "getsecskudetails"));
				mDataSet.add(new BasicNameValuePair("sku", mtPayObj.sGPlaySKU));
				mDataSet.add(new BasicNameValuePair("gpackage", mtPayObj.sGPlayPackage));
				mDataSet.add(new BasicNameValuePair("gpayload", mtPayObj.sGPlayDeveloperPayload));
				logger.logDebug("getTxnId-URL:" + mTrussServletPath + "::" + mDataSet);
				String result = ActivityLifecycleHelper.requestUrl(mTrussServletPath, mTrussServletPath, mDataSet, context, 0);
				if (result.length() == 0) {
					logger.logError("getSecondarySKU-HTTP response is null.");
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
					return;
				}
				try 
				{
					JSONObject json = new JSONObject(result);
					JSONArray items = json.getJSONArray("items");
					final ArrayList<String> respSkuList = new ArrayList<String>();
					int items_ctr = items.length();
					for (int i = 0; i < items_ctr; i++) 
					{
    					 JSONObject respItems = items.getJSONObject(i);
    					 respSkuList.add(respItems.toString());
    				}
					// As in getSkuDetails, the listener gets RESULT_OK even for an empty array,
					// and only RESPONSE_CODE tells the two cases apart.
					if(items_ctr > 0 ) {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_OK);
						response.putStringArrayList("ALT_DETAILS_LIST", respSkuList);
					}
					else {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
						response.putStringArrayList("ALT_DETAILS_LIST", respSkuList);
					}
					notifyListener(ActionListener.RESULT_OK, response);
					logger.logDebug("getSecondarySKU-" + result);
				}
				catch(Exception ex) {
					logger.logError("getSecondarySKU-Error encoding URL " + ex);
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
				}
			}				
		}.start();
	}
	
	/**
	 * Asks the server to consume the purchase identified by sPackage and sToken.
	 */
	public void consumePurchase(final int iDataMode, final String sPackage, final String sToken, final ActionListener listener)
	{
		this.listener = listener;
		logger.logDebug("MTrussIAPHelper:consumePurchase");
		new Thread() 
		{
			public void run() 
			{
				Bundle response = new Bundle();
				if (!ActivityLifecycleHelper.isConnected2(context))
				{
					notifyListener(ActionListener.RESULT_NO_NETWORK, response);
					return;
				}
				List<NameValuePair> mDataSet = buildCommonParams();
				String mTrussServletPath = BASE_URL + serverHost;
				mDataSet.add(new BasicNameValuePair("mtpg", "MTrussIAP3"));
				mDataSet.add(new BasicNameValuePair("act", "conspurchase"));
				mDataSet.add(new BasicNameValuePair("gpackage", sPackage));
				mDataSet.add(new BasicNameValuePair("ptoken", sToken));
				logger.logDebug("getIAPOptions-URL:" + mTrussServletPath + "::" + mDataSet);
				String result = ActivityLifecycleHelper.requestUrl(mTrussServletPath, mTrussServletPath, mDataSet, context, 0);
				if (result.length() == 0) {
					logger.logError("getSKUDetails-HTTP response is null.");
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					notifyListener(ActionListener.RESULT_ERROR, response);
					return;
				}
				try 
				{
					// The reply must be exactly OK, case and whitespace included; any other text,
					// such as OK followed by a newline, is reported as RESULT_ERROR.
					if(result.equals("OK")) {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_OK);
						notifyListener(ActionListener.RESULT_OK, response);
					
					} else {
						response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
						notifyListener(ActionListener.RESULT_ERROR, response);
					}
					logger.logDebug("getSKUDetails-" + result);
				}
				catch(Exception ex) {
					response.putInt(PurchaseUtils.RESPONSE_CODE, PurchaseUtils.RESULT_ERROR);
					logger.logError("getSKUDetails-Error encoding URL " + ex);
					notifyListener(ActionListener.RESULT_ERROR, response);
				}
			}				
		}.start();
	}
	
	/**
	 * Does nothing when no listener is set; a null Bundle is replaced by an empty one, so onAction
	 * never receives null.
	 */
	private void notifyListener(int code, Bundle data) 
	{
		if (listener != null) 
		{
			if (data == null) data = new Bundle();
			listener.onAction(code, data);
		}
	}
	
	/**
	 * Builds a new list on each call so callers can append their own pairs. The values come from
	 * static MTrussSDK fields, several of which, such as GLO_MSISDN and GLO_APP_GCMID, are not set
	 * in this class.
	 */
	public synchronized List<NameValuePair> buildCommonParams()
	{
		    List<NameValuePair> m_ValueArray = new ArrayList<NameValuePair>();
			m_ValueArray.add(new BasicNameValuePair("UIDMSN", MTrussSDK.GLO_MSISDN));
			m_ValueArray.add(new BasicNameValuePair("apid", MTrussSDK.GLO_APP_ID));
			m_ValueArray.add(new BasicNameValuePair("cid", MTrussSDK.GLO_APP_CHAN_ID));
			m_ValueArray.add(new BasicNameValuePair("smsc", MTrussSDK.GLO_APP_SMSC));
			m_ValueArray.add(new BasicNameValuePair("ver", MTrussSDK.GLO_APP_VERSION));
			m_ValueArray.add(new BasicNameValuePair("build", MTrussSDK.GLO_APP_BUILD));
			m_ValueArray.add(new BasicNameValuePair("platform", MTrussSDK.GLO_APP_PLATFORM));
			m_ValueArray.add(new BasicNameValuePair("mcc", MTrussSDK.GLO_MCC));
			m_ValueArray.add(new BasicNameValuePair("mnc", MTrussSDK.GLO_MNC));
			m_ValueArray.add(new BasicNameValuePair("imei", MTrussSDK.GLO_IMEI));
			m_ValueArray.add(new BasicNameValuePair("imsi", MTrussSDK.GLO_IMSI));
			// PIN joins IMEI, MCC and MNC with no separator; string concatenation turns a null
			// part into the text null.
			m_ValueArray.add(new BasicNameValuePair("PIN", MTrussSDK.GLO_IMEI + MTrussSDK.GLO_MCC + MTrussSDK.GLO_MNC));
			m_ValueArray.add(new BasicNameValuePair("gcmid", MTrussSDK.GLO_APP_GCMID));
			m_ValueArray.add(new BasicNameValuePair("ctname", MTrussSDK.GLO_APP_NAME));
			m_ValueArray.add(new BasicNameValuePair("ctpkg", MTrussSDK.GLO_APP_PACKAGE));
			m_ValueArray.add(new BasicNameValuePair("ctvern", MTrussSDK.GLO_APP_APPVERNAME));
			m_ValueArray.add(new BasicNameValuePair("ctverid", MTrussSDK.GLO_APP_APPVERID));
			m_ValueArray.add(new BasicNameValuePair("tplver", String.valueOf(MTrussSDK.GLO_TPL_VERSION)));
			return m_ValueArray;
	}
	
	
}
