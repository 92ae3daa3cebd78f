/*
 * Shows a subscription web page in a WebView and turns its outcome into a status and message for a
 * static listener. setupWebView builds the page URL from a base URL plus a fresh transaction id,
 * the session key, the install source, the optional mlink extra and a stored push token. The page
 * reports back by calling moveToNextScreen on the "Android" JavaScript bridge with a JSON string,
 * which reports a status and message to resultListener and finishes the activity. Leaving with
 * back or the toolbar home button instead runs SubscribeTask, which checks the subscription status
 * off the main thread and then finishes. Both paths share the exiting flag, so once either starts,
 * the bridge ignores further results and another back press starts no second task.
 */
package com.welritro.cms.front.subscription;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.tornero.analytics.AnalyticsTracker;

import java.util.HashMap;

import org.json.JSONObject;

public class ActUserCGPage extends AppCompatActivity {
	
	// Until a screen registers its listener, a result has no one to go to and the page just finishes.
	private static SubscriptionResult.SubscriptionListener resultListener = new SubscriptionResult.SubscriptionListener() {
		public void onResult(String status, String message) {
		}
	};
	private WebView webView = null;
	private String url = "";
	ApiManager subscriptionManager = null;
	/**
	 * Rebuilt by setupWebView from the current time in milliseconds plus "a", so a clock value of
	 * 12345 gives "12345a".
	 */
	String transactionId = "";
	/**
	 * Set by the first exit path to start, either the JSON callback or a back or home press, and
	 * never cleared for this instance.
	 */
	private boolean exiting = false;
	private ProgressDialog progressDialog = null;
	private boolean loadingFlag = false;
	private String fcmToken = "";
	/**
	 * Appended directly after the locale value with no separator, so its content joins that
	 * parameter unless it begins with "&".
	 */
	private String mLink = "";
	private String pageTitle = "Subscription";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_cg_page);
		Intent intent = getIntent();
		// Both extras are optional; without them mLink stays empty and the title stays
		// "Subscription".
		if(intent != null && intent.hasExtra("mlink")){
			mLink = intent.getStringExtra("mlink");
		}
		// A failed preference read is only logged, leaving fcmToken empty, so the URL then ends
		// with an empty fcmtoken value.
		try {
			SharedPreferences prefs = getApplicationContext().getSharedPreferences("MUSIC_FCM_TOKEN", MODE_PRIVATE);
			if (prefs != null && prefs.contains("token")) {
				fcmToken = prefs.getString("token", "");
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		if(intent != null && intent.hasExtra("title")){
			pageTitle = intent.getStringExtra("title");
		}

		TextView textView = (TextView) (findViewById(R.id.toolbartext));
		TextView skippView = (TextView) (findViewById(R.id.skipp));
		skippView.setVisibility(View.VISIBLE);

		// Skipping finishes at once without calling resultListener or running the status check.
		skippView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					AnalyticsTracker.getInstance().trackEvent("SUBSCRIPTION_SKIP", null, 1);
				}catch (Exception e){
					e.printStackTrace();
				}
				finish();
			}
		});

		try {
			TypefaceHelper.applyRegularFontKeepStyle(textView, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(skippView, getApplicationContext().getAssets());
		}catch (Exception e){
			e.printStackTrace();
		}
		textView.setText(pageTitle);

		setupToolbar();
		
		// Order matters here: setupWebView uses webView and calls showProgress, so both the view
		// lookup and the dialog must come first.
		subscriptionManager = ApiManager.getInstance(getApplicationContext());
		webView = (WebView)findViewById(R.id.cgpage_image);
		progressDialog = new ProgressDialog(this, R.style.myCustomDialog);	
		setupWebView();
	}
	
	private void setupToolbar(){
		VCmsUtils.setupToolbar(this, (Toolbar)findViewById(R.id.toolbar));
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			// A first press starts the status check like the back key; a second press while it
			// runs closes through the default back handling.
			if(exiting){
				super.onBackPressed();
			}else {
				exiting = true;
				new SubscribeTask().execute("");
			}
			break;
		}
		// Returns true for every item, not only home, so no menu item falls through to default
		// handling.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().pauseTracking();
	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().resumeTracking();
	}
	
	public static void setResultListener(SubscriptionResult.SubscriptionListener listener){
		// A null listener is ignored and the previous one stays in place.
		if(listener != null) {
			resultListener = listener;
		}
	}
	
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" }) 
	private void setupWebView(){
		
		webView.getSettings().setBuiltInZoomControls(false);
		webView.getSettings().setDisplayZoomControls(false);
		
		// The page reaches the bridge under the name "Android", so its script calls
		// Android.moveToNextScreen with a JSON string.
		webView.addJavascriptInterface(new JavascriptBridge(this), "Android");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAppCacheMaxSize(8 * 1024);
		webView.getSettings().setAppCacheEnabled(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.setWebChromeClient(new WebChromeClient());
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@SuppressLint("NewApi")
			@Override
			public void onPageFinished(WebView view, String url) {
				// The dialog shown after loadUrl is closed here, once a page load finishes.
				super.onPageFinished(view, url);

				try {
					if(progressDialog != null && progressDialog.isShowing()){
						progressDialog.dismiss();
						progressDialog.cancel();
					}
				}catch (Exception ex){
					ex.printStackTrace();
				}

			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
			}
		});

		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.requestFocus(View.FOCUS_DOWN);
		webView.getSettings().setLoadsImagesAutomatically(true);		
		transactionId = String.valueOf(System.currentTimeMillis()) + "a";

		// If the base URL already has a query, the parameters are joined with "&"; otherwise "?&"
		// starts a new query. For a base without "?" the URL becomes base +
		// "?&transactionid=12345a&msisdn=" + appKey and so on. Values are concatenated as they
		// are, without URL encoding.
		if (AppStrings.baseUrl.indexOf("?") > -1) {
			url = AppStrings.baseUrl + "&transactionid=" + transactionId + "&msisdn="
					+ AppSession.appKey + "&locale=" + AppSession.installSource + mLink + "&fcmtoken=" + fcmToken;
		} else {
			url = AppStrings.baseUrl + "?&transactionid=" + transactionId + "&msisdn="
					+ AppSession.appKey + "&locale=" + AppSession.installSource + mLink + "&fcmtoken=" + fcmToken;
		}

		webView.loadUrl(url);
		showProgress("Please wait...");
	}
	
	@Override
	public void onBackPressed() {
		// Never calls super, so back alone cannot close the page; the task's finishLoading does
		// that, and presses after the first are ignored.
		if(!exiting) {
			exiting = true;
			new SubscribeTask().execute("");
		}
	}
	
	public class JavascriptBridge{
		Context context;
		String status = "", doApiRequest = "", message = "", msisdn = "", custParam1 ="", custParam2 ="", custParam3 = "", custParam4 ="";
		
		JavascriptBridge(Context con){
			context = con;
		}
		
		@JavascriptInterface
		public void moveToNextScreen(String jsonResponse){	
			
			JSONObject jsonObject = null;
			
			try{	
				// Stops a result that arrives after an exit has begun from reaching the listener a
				// second time.
				if(exiting){
					return;
				}
				
				if(jsonResponse != null && !jsonResponse.equalsIgnoreCase("")){
					
					// Set before parsing; if parsing throws, the catch at the end only logs, so
					// the activity stays open with exiting already true.
					exiting = true;
					
					jsonObject = new JSONObject(jsonResponse);
					status = VCmsUtils.getJsonString(jsonObject, "status");
					message = VCmsUtils.getJsonString(jsonObject, "msg");
					msisdn = VCmsUtils.getJsonString(jsonObject, "msisdn");
					doApiRequest = VCmsUtils.getJsonString(jsonObject, "doapirequest");
					custParam1 = jsonObject.optString("custparam1","");
					custParam2 = jsonObject.optString("custparam2","");
					custParam3 = jsonObject.optString("custparam3","");
					custParam4 = jsonObject.optString("custparam4","");
					
					// The comparisons ignore case, so "Close", "SUCCESS" or "Failed" take the same
					// branches.
					if(status.equalsIgnoreCase("close")){
						
						if(!message.equalsIgnoreCase("")) {
							resultListener.onResult("close", message);
							finish();
						}else{
							resultListener.onResult("close", "Please try again!");
							finish();
						}
						
					}else if(status.equalsIgnoreCase("success")){
						
						// Rejects an empty msisdn, one of four characters or fewer, or one with no
						// digit: "1234" fails on length, "abcde" fails on the digit test, "12345"
						// passes.
						if(msisdn.equalsIgnoreCase("") || msisdn.length() <= 4 || !msisdn.matches(".*\\d+.*")){
                            resultListener.onResult("fail", "please try again!");
                            finish();
                            return;
                        }

                        // Later status checks and any URL built after this use the new key, and
                        // savePhoneNumber below also receives it.
                        AppSession.appKey = msisdn;

						try {
                            HashMap<String, String> properties = new HashMap<String, String>();
                            properties.put("msisdn", AppSession.appKey);

                            AnalyticsTracker.getInstance().trackEvent("SUBSCRIPTION_SUCCESS", properties, 1);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
						ApiManager.savePhoneNumber(AppSession.appKey, getApplicationContext());
						
						if(!message.equals("")){
							resultListener.onResult("success", message);
						}else{
							resultListener.onResult("success", "You are successfully subscribed.");
						}
						
						finish();			
						
					}else if(status.equalsIgnoreCase("failed") && !message.equals("")){
						 try {
							 HashMap<String, String> properties = new HashMap<String, String>();
							 properties.put("msisdn", AppSession.appKey);
							 AnalyticsTracker.getInstance().trackEvent("SUBSCRIPTION_FAILED", properties, 1);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
                        resultListener.onResult("fail", message);
                        finish();
                        return;
					}
					else{
						 try {
							 HashMap<String, String> properties = new HashMap<String, String>();
							 properties.put("msisdn", AppSession.appKey);
							 AnalyticsTracker.getInstance().trackEvent("SUBSCRIPTION_FAILED", properties, 1);
						 } catch (Exception e) {
							 e.printStackTrace();
						 }
                        resultListener.onResult("fail", "please try again!");
                        finish();
					}

				}else{
					try {
						HashMap<String, String> properties = new HashMap<String, String>();
						properties.put("msisdn", AppSession.appKey);
						AnalyticsTracker.getInstance().trackEvent("SUBSCRIPTION_FAILED", properties, 1);
					}catch (Exception e){
						e.printStackTrace();
					}
					resultListener.onResult("fail", "please try again!");
					finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * The string passed to execute is never read; doInBackground runs off the main thread and the
	 * other callbacks run on it.
	 */
	private class SubscribeTask extends AsyncTask<String, Void, String> { 
		
		@Override
		protected String doInBackground(String... params) {		
			return checkSubscription(params);
		}

		@Override
		protected void onPostExecute(String result) {
			finishLoading(result);
		}

		@Override
		protected void onPreExecute() {
			showProgress(ApiManager.pleaseWaitText);
		}    

		/**
		 * The check's result only decides whether fetchUserStatus runs, for status STATUS_ACTIVE;
		 * any other or null result, or an exception, still returns "".
		 */
		protected String checkSubscription(String... vals){	
			try {
				SubscriptionResult result = ApiManager.getInstance(getApplicationContext()).checkSubscriptionStatus(AppSession.appKey);
				
				if(result != null && result.getStatus() == SubscriptionResult.STATUS_ACTIVE){
					subscriptionManager.fetchUserStatus(ActUserCGPage.this);
				}
			}catch (Exception e){
				e.printStackTrace();
			}

			return "";
		}

		/**
		 * Finishes whatever the check found and never calls resultListener, so the earlier screen
		 * hears no outcome from this path.
		 */
		protected void finishLoading(String result){
			try{	
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				finish();				
			}catch(Exception ex){
				ex.printStackTrace();
			}		
		}  		
	}
	
	private void showProgress(String message) {
		try {		
			// show comes before setContentView because a ProgressDialog installs its own content
			// when first shown, which would replace a layout set earlier. Any failure, such as the
			// progress bar view being absent, is only logged.
			progressDialog.show();
			progressDialog.setCancelable(true);
			progressDialog.setIndeterminate(true);
			progressDialog.setContentView(R.layout.custom_progressdialog);
			ProgressBar progressBar = ((ProgressBar) progressDialog.findViewById(R.id.progressbar));
			progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF2B358C"), PorterDuff.Mode.SRC_IN);
		}catch(Exception ex){
			ex.printStackTrace();
		}	
	}
}
