/*
 * Launch screen that sets up app-wide state, waits about two seconds, and then decides where the
 * user goes next. onCreate reads saved preferences, logs analytics events, and copies deep-link
 * targets into static fields of other classes. It then starts a splash thread, which checks
 * permissions and calls routeToNextScreen. Routing either opens the main screen from a saved
 * number and cached config, or runs StartupTask to fetch app details, which leads to operator
 * setup, an embedded web flow or a number-entry page. The web page reports back through JsBridge
 * and consent pages through SubscriptionResultHandler; both check subscription status on a worker
 * thread before choosing the next activity.
 */
package com.welritro.cms.front.and;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.subscription.ActUserCGPage;
import com.welritro.cms.front.subscription.Act_msisdn_page;
import com.welritro.cms.front.subscription.SubscriptionResult;
import com.tornero.analytics.AnalyticsTracker;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

/**
 * Implements the permission-result callback so that a request made from the splash thread resumes
 * routing once the user answers.
 */
public class ActKarbonnSplash extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

	public static final String logTag = ActKarbonnSplash.class.getSimpleName();

    /**
     * Filled by the splash thread with each listed permission that is not yet granted; only its
     * size decides whether a request is made.
     */
    public List<String> missingPermissions;

	/**
	 * Strict-mode relaxation in onCreate applies only above this level, so at SDK 10 and up.
	 */
	public final static int MIN_STRICT_MODE_SDK = 9;	
	public final static int HONEYCOMB_SDK = 11;

	/**
	 * Web-flow address built by loadWebFlow from the configured flow URL plus the transaction id
	 * and FCM token, and read later inside a posted runnable.
	 */
	String webUrl="";
	/**
	 * Number reported by the web page through JsBridge, written from the bridge's thread rather
	 * than the UI thread.
	 */
	String msisdn="";
		
	Dialog dialog=null;
	/**
	 * Kept as a field so onBackPressed can interrupt it.
	 */
	Thread splashThread;

	RelativeLayout splashLayout = null;
	LinearLayout webviewLayout = null;	
	WebView visibleWebView = null;

	ApiManager appSessionManager = null;
	ProgressDialog progressDialog = null;
	/**
	 * Current time in milliseconds with an "a" suffix, set once for each web-flow launch.
	 */
	String transactionId;
	Spinner countrySpinner=null;
	Spinner operatorSpinner=null;
	TextView messageView=null;	
	/**
	 * Operators object of the first configured country, kept after fetchOperatorInfo parses it.
	 */
	JSONObject operatorsJson = null;
	
	SharedPreferences prefs = null;
	SharedPreferences.Editor prefsEditor = null;
	private ProgressBar progressBar=null;
	public static String pendingMessage="";
	/**
	 * FCM token cached under prefs MUSIC_FCM_TOKEN/token; it stays empty when none is stored and
	 * is appended to the web-flow URL either way.
	 */
	private String fcmToken="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Each setup step below has its own try block, so one failing step, such as analytics,
		// does not stop the rest of onCreate.
		try {
			try {			
				com.sdk.init.SdkInitializer.init(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Window features must be requested before setContentView, which is why this runs well
			// ahead of the layout inflation further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			try {
				// Allow all operations on the main thread
				if (android.os.Build.VERSION.SDK_INT > MIN_STRICT_MODE_SDK) {
					StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
							.permitAll().build();	
					StrictMode.setThreadPolicy(policy);
				}
				
				StrictMode.ThreadPolicy threadPolicy = StrictMode.getThreadPolicy();
				StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder(threadPolicy).permitDiskWrites().build());
				StrictMode.setThreadPolicy(threadPolicy);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// The token is read only if the key exists; otherwise fcmToken keeps its empty
				// default.
				SharedPreferences prefs=getApplicationContext().getSharedPreferences("MUSIC_FCM_TOKEN",Context.MODE_PRIVATE);
				if(prefs!=null&&prefs.contains("token")){
					fcmToken=prefs.getString("token","");
				}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				AnalyticsTracker.getInstance().initFromManifest(getApplicationContext());
			} catch(Exception e){
				e.printStackTrace();
			}

			try {
				// APP_OPEN is logged on every launch of this activity, before the one-shot
				// notification and referrer events.
				AnalyticsTracker.getInstance().trackEvent("APP_OPEN", null, 1);			

				SharedPreferences prefs=getSharedPreferences("notif_event", Context.MODE_PRIVATE);
				if(prefs!=null&&prefs.contains("notifid")){
					String notifId=prefs.getString("notifid", "");
					if(notifId!=null&&!notifId.equals("")){
						HashMap<String,String> map=new HashMap<String,String>();
						map.put("id", notifId);
						AnalyticsTracker.getInstance().trackEvent("notif_open", map, 1);					
					}

					// The stored id is blanked after reading, whether or not it was empty, so the
					// same notification open is reported at most once.
					SharedPreferences.Editor eds=prefs.edit();
					eds.putString("notifid", "");
					eds.commit();
				}			

				try {
					SharedPreferences prfs=getApplicationContext().getSharedPreferences("ESF",Context.MODE_PRIVATE);
					if(prfs!=null&&prfs.contains("eventreferrer")){
						String referrer=prfs.getString("eventreferrer", "");
						String referrerdate=prfs.getString("eventreferrerdt", "");
						
						// Both referrer values must be non-empty for the event to be sent, but the
						// keys are cleared below regardless, so a partial pair is dropped rather
						// than kept for later.
						if(referrer!=null&&!referrer.equals("")&&referrerdate!=null&&!referrerdate.equals("")){
							HashMap<String,String> map=new HashMap<String,String>();
							map.put("referrer", referrer);
							map.put("referrerdt",referrerdate);
							AnalyticsTracker.getInstance().trackEvent("REFERRER", map, 1);
						}
						
						SharedPreferences.Editor eds=getApplicationContext().getSharedPreferences("ESF",Context.MODE_PRIVATE).edit();
						eds.putString("eventreferrer", "");
						eds.putString("eventreferrerdt", "");
						eds.commit();
					}	 	
				}catch(Exception e){
	    			e.printStackTrace();
	    		}
			} catch(Exception e){
				e.printStackTrace();
			}
			
			try {
				prefs=getSharedPreferences("LANG",Context.MODE_PRIVATE);
				// Locale saved under prefs LANG is copied into installSource, with "en" as the
				// default when nothing was saved.
				AppSession.installSource=prefs.getString("locale", "en");
			} catch (Exception e){
				e.printStackTrace();
			}

			// Launch extras naming a content widget or external type are handed to the main screen
			// through its static fields, because the intents built later in this class carry no
			// extras.
			if(getIntent()!=null&&getIntent().getStringExtra("CONTENT_WIDGET")!=null){
				ActMainKScreen.contentWidget=getIntent().getStringExtra("CONTENT_WIDGET");
			}

			if(getIntent()!=null&&getIntent().getStringExtra("CONTENT_EXTERNAL_TYPE")!=null){
				ActMainKScreen.externalContentType=getIntent().getStringExtra("CONTENT_EXTERNAL_TYPE");
			}
			
			ApiManager.getInstance(getApplicationContext());

			// Must run on the main thread because it creates a WebView; onCreate meets that
			// requirement.
			loadUserAgent();
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		try{
			SharedPreferences prfs = null;
			SharedPreferences.Editor edtr=null;
			prfs=getApplicationContext().getSharedPreferences("SF_MLINK", Context.MODE_PRIVATE);
			// A saved mlink takes priority over a dynamic link: a non-empty value becomes the
			// content widget and is blanked so it applies to one launch only, while a missing or
			// empty value falls back to handleDynamicLink.
			if(prfs!=null&&prfs.contains("mlink")){
			String mlink=prfs.getString("mlink", "");
			if(mlink!=null&&!mlink.equals("")){
			ActMainKScreen.contentWidget=mlink;
			edtr=prfs.edit();
			edtr.putString("mlink", "");
			edtr.commit();
			} else {
				handleDynamicLink();
			}
			} else {
				handleDynamicLink();
			}
							
		} catch (Exception e) {
			e.printStackTrace();
		}
			
		setContentView(R.layout.n_splash_layout);
		
		ImageView imgview=(ImageView)findViewById(R.id.image_splash);
		
		// Created up front with a custom style so showProgressDialog can show it later from any
		// thread through runOnUiThread.
		progressDialog = new ProgressDialog(this,R.style.myCustomDialog);
		
		progressBar=(ProgressBar)findViewById(R.id.progressBar1);
		
		splashLayout = (RelativeLayout) findViewById(R.id.splash_layout);
		webviewLayout = (LinearLayout) findViewById(R.id.webview_layout);
		visibleWebView = (WebView) findViewById(R.id.visible_webview);
		appSessionManager = ApiManager.getInstance(getApplicationContext());
		
		ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null)
			actionBar.hide();
		
		ApiManager.getInstance(this).resolveLocationName();
		ApiManager.getInstance(this).loadDownloadQueue(this);
		
		// Number, country and operator saved by earlier runs. appKey is overwritten only when
		// phoneNumber exists, whereas country and operator fall back to empty strings.
		prefs=getApplicationContext().getSharedPreferences("MOBILE", Context.MODE_PRIVATE);
		if(prefs.contains("phoneNumber")){
			AppSession.appKey=prefs.getString("phoneNumber", "");
		}
		
		AppStrings.country=prefs.getString("country", "");
		AppStrings.operator=prefs.getString("operator", "");
		
		startSmsRetriever2();
		
		// Runs off the main thread: it waits two seconds, then either requests missing permissions
		// or routes directly, so routeToNextScreen can start on this thread.
		splashThread = new Thread() {
			@Override
			public void run() {
				try {
					try {
						sleep(2000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} finally {					
					// Below API 21 no permission check is made and routing starts straight away.
					if (Build.VERSION.SDK_INT >= 21) {
						List<String> requestList = new ArrayList<String>();

						requestList.add(Manifest.permission.INTERNET);
						requestList.add(Manifest.permission.ACCESS_NETWORK_STATE);
						requestList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
						requestList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
						requestList.add(Manifest.permission.READ_PHONE_STATE);
						requestList.add(Manifest.permission.VIBRATE);						
						requestList.add(Manifest.permission.WAKE_LOCK);
						

						missingPermissions = new ArrayList<>();
						for (int i = 0; i < requestList.size(); i++) {
							int status = ActivityCompat.checkSelfPermission(ActKarbonnSplash.this, requestList.get(i));
							if (status != PackageManager.PERMISSION_GRANTED) {
								missingPermissions.add(requestList.get(i));
							}
						}

						// When any permission is missing, a request is sent and
						// onRequestPermissionsResult carries on the routing; nothing routes from
						// this thread in that case.
						if (missingPermissions.size() > 0) {							
							ActivityCompat.requestPermissions(ActKarbonnSplash.this, requestList.toArray(new String[missingPermissions.size()]), 0);
						} else {
							routeToNextScreen();
						}

					} else routeToNextScreen();					
				}
			}
		};
		splashThread.start();
	}

	/**
	 * Asks Firebase Dynamic Links for a link carried by the launching intent, with listeners bound
	 * to this activity. The widget is set only when the deep link has both a non-empty utm_source
	 * and a non-empty mlink query parameter: a link with utm_source=sms&mlink=top sets
	 * contentWidget to "top", while one with only mlink is ignored. Failures are only logged.
	 */
	private void handleDynamicLink(){
		try {
			FirebaseDynamicLinks.getInstance()
			        .getDynamicLink(getIntent())
			        .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
			            @Override
			            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
			                handleLink(pendingDynamicLinkData);
			            }
			            public void handleLink(PendingDynamicLinkData pendingDynamicLinkData){
			            	if(pendingDynamicLinkData!=null){
			            		Uri deepLink=pendingDynamicLinkData.getLink();
			            		if(deepLink!=null){
			            			String source=deepLink.getQueryParameter("utm_source");
			            			String widget=deepLink.getQueryParameter("mlink");
			            			
			            			if(source!=null&&!source.equals("")
			            					&&widget!=null&&!widget.equals("")){
			            				
			            				ActMainKScreen.contentWidget=widget;
			            			}
			            		}
			            	}
			            }
			        })
			        .addOnFailureListener(this, new OnFailureListener() {
			            @Override
			            public void onFailure(@NonNull Exception e) {			   
			            	e.printStackTrace();
			            }
			        });
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns one hash string for each signature in this package's signing info, skipping any for
	 * which computeHash returned null; if the package cannot be found, the list comes back empty.
	 */
	public ArrayList<String> getSignatureHashes() {
        ArrayList<String> signatures=new ArrayList<String>();
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                String hash = computeHash(packageName, signature.toCharsString());
                if (hash != null) {
                	signatures.add(String.format("%s", hash));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(logTag, "Unable to find package to obtain hash.", e);
        }
        return signatures;
    }
	
	private static final String HASH_ALGORITHM = "SHA-256";
    /**
     * Hashes "<package> <signature chars>" as UTF-8 with SHA-256, keeps the first 9 of the 32
     * digest bytes, and Base64-encodes them without padding or line breaks. Nine bytes are 72
     * bits, which encode to exactly 12 characters, and the substring keeps the first 11. Any
     * failure is logged and returns null.
     */
    private static String computeHash(String packageName, String signature) {
        String appInfo = packageName + " " + signature;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(HASH_ALGORITHM);
            messageDigest.update(appInfo.getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = messageDigest.digest();

            // keep only the first 9 bytes
            hashSignature = Arrays.copyOfRange(hashSignature, 0, 9);

            // encode into Base64
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);            
            // Cannot go out of range, because the encoded input is always nine bytes and so always
            // yields 12 characters.
            base64Hash = base64Hash.substring(0, 11);
            Log.d(logTag, String.format("pkg: %s -- hash: %s", packageName, base64Hash));
            return base64Hash;

        } catch (NoSuchAlgorithmException e) {
            Log.e(logTag, "hash:NoSuchAlgorithm", e);
        } catch (Exception e) {
            Log.e(logTag, "hash:NoSuchAlgorithm", e);
        }
        return null;
    }
	
	/**
	 * Starts SMS retrieval through Play services; both outcome listeners are empty, so success and
	 * failure have no visible effect here.
	 */
	private void startSmsRetriever2() {
		try {
			Task<Void> task = SmsRetriever.getClient(getApplicationContext()).startSmsRetriever();
			task.addOnSuccessListener(new OnSuccessListener<Void>() {
				@Override
				public void onSuccess(Void aVoid) {
					
				}
			});
			task.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(@NonNull Exception e) {
					
				}
			});
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void loadUserAgent(){
		try {
			// The default user agent of a fresh WebView is stored in a static ApiManager field.
			ApiManager.userAgent = new WebView(this).getSettings().getUserAgentString();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
		
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            routeToNextScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Chooses the first destination. A saved number counts as valid only when it is non-null,
	 * longer than four characters and contains a digit: "12345" passes, while "abcd" and "1234" do
	 * not. Without a valid number, StartupTask runs if a network is up, otherwise an exit dialog
	 * appears. With one, the cached APP_DATA config is tried first; if ApiManager.loadAppConfig
	 * accepts it, the main screen opens at once, otherwise StartupTask fetches fresh details.
	 */
	private void routeToNextScreen(){
        try {
            // The content server's address is a setting (prefs SERVER/baseUrl); apiPath is its host and path up to /appr.
            AppStrings.baseUrl = getSharedPreferences("SERVER", Context.MODE_PRIVATE).getString("baseUrl", "https://api.music-portal.example/mod_cms/api/appr/v.music.php");
            AppStrings.apiPath = AppStrings.baseUrl.replaceFirst("^[a-z]+://", "").replace("/appr/v.music.php", "");
            if(AppSession.appKey==null||AppSession.appKey.equals("")||AppSession.appKey.length()<=4
                    ||!(AppSession.appKey.matches(".*\\d+.*"))){
                if (isNetworkAvailable()) {
                	
					
                    new StartupTask().execute(new String[]{""});
                }
                else if(!isNetworkAvailable()){
                    // The dialog is posted to the main looper because this method may be running
                    // on the splash thread.
                    Handler handler = new Handler(getApplicationContext().getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMessageDialog("No network available,please try again!",true);
                        }
                    });
                }

            } else {
                // Stays false when the prefs entry is absent, empty, unparsable or rejected, which
                // sends the flow to StartupTask.
                boolean status=false;

                try {
                    prefs=getSharedPreferences("APP_DATA", Context.MODE_PRIVATE);
                    if(prefs!=null&&prefs.contains("data")){
                        String data = prefs.getString("data", "");
                        if(data!=null&&!data.equals("")){
                            JSONObject jObject = new JSONObject(data);
                            if (jObject!=null){
                                status = ApiManager.loadAppConfig(jObject);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(!status) {
                	
					
                    new StartupTask().execute(new String[]{""});
                } else {
                    // The splash finishes after starting the main screen, so it is not left in the
                    // back stack.
                    Intent intent = new Intent(this,ActAptifun.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }	
        } catch (Exception e){
            e.printStackTrace();
        }
	}
	
	/**
	 * True only when an active network exists and reports itself connected; a missing service or
	 * any exception gives false.
	 */
	private boolean isNetworkAvailable() {
	    try {
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
	}

	/**
	 * Raw AsyncTask that loads app details in the background and routes on the UI thread. The
	 * String[] passed to execute becomes the varargs array itself, which is why the cast in
	 * doInBackground holds.
	 */
	private class StartupTask extends AsyncTask{

        /**
         * Result of loadAppDetails, carried from the background step to onPostExecute; the
         * returned string is always empty and plays no part in routing.
         */
        boolean success = false;

		@Override
		protected Object doInBackground(Object[] params) {			
				return verifyUser((String[]) params);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			handleVerification((String) result);
		}
		
		@Override
		protected void onPreExecute() {			
			super.onPreExecute();
		}
		
		/**
		 * Ignores its arguments; the network work happens inside ApiManager.loadAppDetails.
		 */
		protected String verifyUser(String... params) {
            
            success = ApiManager.getInstance(ActKarbonnSplash.this).loadAppDetails(ActKarbonnSplash.this);
			return "";
		}
		
		/**
		 * After a successful load, branches in priority order. If operator info is not yet loaded,
		 * it goes to fetchOperatorInfo, which reruns this task. A non-empty appKey opens the main
		 * screen, a non-empty flowType starts the web flow, and a non-empty msisdnEndpoint opens
		 * the number page. Anything else, or a failed load, shows an exit dialog. Unlike
		 * routeToNextScreen, this check only requires appKey to be non-empty.
		 */
		protected void handleVerification(String message) {
            if(success) {
                if(!AppStrings.operatorInfoLoaded){
                    fetchOperatorInfo();
                } else if(AppSession.appKey!=null&&!AppSession.appKey.equalsIgnoreCase("")){
                	
                	Intent intent = new Intent(getApplicationContext(),ActAptifun.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
                }  else if(!AppStrings.flowType.equalsIgnoreCase("")) {
					loadWebFlow();
				} else if(!AppStrings.msisdnEndpoint.equalsIgnoreCase("")){						
                	Intent intent3 = new Intent(ActKarbonnSplash.this,Act_msisdn_page.class);	                    
                	startActivity(intent3);
                	finish();	                
				} else {
					showMessageDialog("Please try again later!",true);	
				}
            } else {
                showMessageDialog("Please try again later!",true);
            }
		}
	}

    /**
     * Shows the shared progress dialog on the UI thread, swaps in a custom layout after show, and
     * tints its spinner; the user cannot cancel it.
     */
    private void showProgressDialog(String message){
        try {
            runOnUiThread(new Runnable() {
               @Override
               public void run() {
            	   progressDialog.show();
                   progressDialog.setCancelable(false);
                   progressDialog.setIndeterminate(false);
                   progressDialog.setContentView(R.layout.custom_progressdialog);
                   ProgressBar progressBar=(ProgressBar)progressDialog.findViewById(R.id.progressbar);
                   progressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF2B358C"), PorterDuff.Mode.SRC_IN);
               }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}
	
	@Override
	protected void onResume() {		
		// Tracking resumes here and pauses in onPause, matching the span in which the activity is
		// in the foreground.
		AnalyticsTracker.getInstance().resumeTracking();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		AnalyticsTracker.getInstance().pauseTracking();
		super.onPause();
	}
	
	/**
	 * Object that loadWebFlow exposes to page script under the name Android; its fields hold the
	 * values parsed from the most recent page call.
	 */
	public class JsBridge{

    	Context context;
    	String statusValue="";
    	String doApiRequest="";
    	String message="";
    	String custParam1="";
    	String custParam2="";
    	String custParam3="";
    	String custParam4="";
    	
    	
        JsBridge(Context c){
        	this.context=c;
        }
        
        /**
         * Called from page script with a JSON string, on a WebView background thread rather than
         * the UI thread, and does nothing for a null or empty argument. Status "close" shows an
         * exit dialog; "success" with a valid number saves it and checks the subscription;
         * "failed" moves to the number page when one is configured; any other status is ignored.
         * For example, {"status":"success","msisdn":"12345"} makes 12345 the appKey.
         */
        @JavascriptInterface
        public void moveToNextScreen(String params) {
        	
        	try {
        		
        		if(params==null||params.equalsIgnoreCase("")){
        			return;
            	}
            	
            	JSONObject json = new JSONObject(params);            	 
            
	        	statusValue = VCmsUtils.getJsonString(json, "status");
	        	message = VCmsUtils.getJsonString(json, "msg");
	        	msisdn=VCmsUtils.getJsonString(json, "msisdn");
	        	doApiRequest=VCmsUtils.getJsonString(json, "doapirequest");
	        	custParam1=json.optString("custparam1","");
	        	custParam2=json.optString("custparam2","");
	        	custParam3=json.optString("custparam3","");
	        	custParam4=json.optString("custparam4","");
	        	
	        	boolean landOnCGPage=json.optBoolean("isLandOnCG",false);
            	
            	if(statusValue.equalsIgnoreCase("close")){
            		
            		// A close without a message gets a default text, so the dialog is never blank.
            		if(message.equalsIgnoreCase(""))
            			message = "MSISDN is not detected,Please try again!";
            		
            		showMessageDialog(message,true);
            		try{
            			HashMap<String,String> mp=new HashMap<>();
            			mp.put("msg",message);
            			AnalyticsTracker.getInstance().trackEvent("HE_FAILED", mp, 1);
            		} catch (Exception e){
            			e.printStackTrace();
            		}
            		
		        	return;
            	} else if(statusValue.equalsIgnoreCase("success")){            		
            	
		        	try{
		        		// Uses the same validity rule as routeToNextScreen: longer than four
		        		// characters and containing a digit.
		        		if(msisdn.equalsIgnoreCase("")||msisdn.length()<=4
		        				||!(msisdn.matches(".*\\d+.*"))){
		        			
		        			if(message!=null&&!message.equals(""))
		        				showMessageDialog(message,true);
		        			else {
		        				message="We are unable to detect your mobile number, try again!";
		        				showMessageDialog(message,true);
		        			}
		        			
		        			try{
		        				HashMap<String,String> map=new HashMap<String,String>();
		        				map.put("msg",message);
		        				AnalyticsTracker.getInstance().trackEvent("HE_FAILED", map, 1);
		        			} catch (Exception e){
		        				e.printStackTrace();
		        			}		        			
		        			
		        		} else {
		        			
		        			// The valid number becomes the session key and is persisted through
		        			// ApiManager before the subscription check.
		        			AppSession.appKey=msisdn;
		        			ApiManager.savePhoneNumber(AppSession.appKey,getApplicationContext());
		        			
		        			try{
		        				HashMap<String,String> map=new HashMap<String,String>();
		        				map.put("msisdn",AppSession.appKey);
		        				AnalyticsTracker.getInstance().trackEvent("HE_SUCCESS", map, 1);
		        			}catch (Exception e) {
		        				e.printStackTrace();
		        			}
		        			
		        			// The subscription check runs on its own thread. ACTIVE or INACTIVE
		        			// opens the main screen, NONE opens ActUserCGPage2, and a null result
		        			// or any other status leaves the user on this screen.
		        			new Thread(new Runnable() {
				                @Override
				                public void run() {
				                    try {
				                        SubscriptionResult result = ApiManager.getInstance(
		                                        getApplicationContext()).checkSubscriptionStatus(AppSession.appKey);
				                        
				                        if(result!=null){
				                            int subStatus = result.getStatus();
				                            if(subStatus == SubscriptionResult.STATUS_ACTIVE
				                                    || subStatus == SubscriptionResult.STATUS_INACTIVE){
				                                Intent intent = new Intent(getApplicationContext(),ActAptifun.class);
				                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                                startActivity(intent);
				                                finish();
				                            } else if(subStatus == SubscriptionResult.STATUS_NONE){
				                                Intent intent2 = new Intent(getApplicationContext(),ActUserCGPage2.class);
				                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				                                startActivity(intent2);
				                                finish();
				                            }
				                        }
				                    } catch (Exception e){
				                        e.printStackTrace();
				                    }
				                }
				            }).start();
		        			
		        			return;		        			
		        		}
		        	} catch(Exception e){
	        			e.printStackTrace();
		        	}
		        	
            	} else if(statusValue.equalsIgnoreCase("failed")){
            		
            		try{
        				HashMap<String,String> mp=new HashMap<>();
        				mp.put("msg",message);
        				AnalyticsTracker.getInstance().trackEvent("HE_FAILED", mp, 1);
        			} catch (Exception ex){
        				ex.printStackTrace();
        			}
            		
            		
            		// If a number-entry endpoint is configured, the failure moves on to that page;
            		// otherwise the page's message, or a default text, is shown in an exit dialog.
            		if(!AppStrings.msisdnEndpoint.equalsIgnoreCase("")) {
            			Intent intent = new Intent(ActKarbonnSplash.this,Act_msisdn_page.class);
		                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		                startActivity(intent);
		                finish();		                
		                return;
            		} else{
            			if(message!=null&&!message.equals(""))
		        			showMessageDialog(message,true);
		        		else {
		        			message="We are unable to detect your mobile number, try again!";
		        			showMessageDialog(message,true);
		        		}
            		}
            	}
		        	              
            } catch (Exception e) {
                e.printStackTrace();
            }        	        	
        }
    }
	
	/**
	 * Opens the configured web flow in the embedded WebView; it is reached from onPostExecute, so
	 * it runs on the UI thread.
	 */
	private void loadWebFlow()  {
        try {   
        	
        	// The transaction id is the current time in milliseconds followed by "a"; for example,
        	// 12345 gives "12345a".
        	transactionId=System.currentTimeMillis()+"a";
        	// the consent pages this flow opens report back to the splash's handler
        	ActUserCGPage.setResultListener(new SubscriptionResultHandler());
        	// The parameters are joined with "&", so webFlowUrl must already carry a query string;
        	// an empty fcmToken is still sent as an empty value.
        	webUrl=AppStrings.webFlowUrl+"&transactionid="+transactionId+"&fcmtoken="+fcmToken;
        	
        	// For flow1 the splash stays visible and the page loads behind it in the hidden
        	// layout; any other flow hides the splash and shows the WebView.
        	if(AppStrings.flowType.equalsIgnoreCase("flow1")){
	        	webviewLayout.setVisibility(View.GONE);
        	} else {
        		splashLayout.setVisibility(View.GONE);            
        		webviewLayout.setVisibility(View.VISIBLE);
        	}

            visibleWebView.getSettings().setJavaScriptEnabled(true);
            visibleWebView.getSettings().setDomStorageEnabled(true);
            // JavaScript must be enabled for the page to reach JsBridge, which is registered under
            // the name Android.
            visibleWebView.addJavascriptInterface(new JsBridge(this),"Android");
            
            visibleWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            visibleWebView.getSettings().setAllowFileAccess(true);
            visibleWebView.getSettings().setAppCacheMaxSize(1024*8);
            visibleWebView.getSettings().setAppCacheEnabled(true);
            visibleWebView.getSettings().setUseWideViewPort(false);
            
            visibleWebView.setWebChromeClient(new WebChromeClient());          
            
            visibleWebView.setWebViewClient(new WebViewClient(){

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    if(progressDialog!=null&&progressDialog.isShowing()) {
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                	try {
	                    if(progressDialog!=null&&progressDialog.isShowing()){
	                    }
                	}catch (Exception e){
                		e.printStackTrace();
                	}
                    super.onPageFinished(view, url);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }       
               
                
            });
            
            try{
                // This client replaces the plain WebChromeClient set above. Alerts become native
                // dialogs that are confirmed at once, so page script does not wait on them, and
                // console messages are consumed.
                visibleWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result)  {
                        android.app.AlertDialog.Builder b = new android.app.AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setCancelable(true);

                        b.show();
                        result.confirm();
                        return true;
                    }

                    @Override
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {

                        return true;
                    }
                    @Override
                    public void onConsoleMessage(String msg, int line, String id) {

                    }
                });
            } catch (Exception e){
                e.printStackTrace();
            }
            
            visibleWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            visibleWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            visibleWebView.requestFocus(View.FOCUS_DOWN);
            // The POST with an empty UTF-8 body is added to the WebView's queue, so it runs after
            // the settings and clients above are applied.
            visibleWebView.post(new Runnable()  {
                public void run()  {
                	visibleWebView.postUrl(webUrl, EncodingUtils.getBytes("", "UTF-8"));
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Picks the country and operator from the operatorsConfig JSON: the first country key the
     * iterator yields, that country's cntrycode, and the value (not the key) of its first
     * operator. For {"X":{"cntrycode":"91","operators":{"op":"7"}}}, country becomes "91" and
     * operator "7". An empty config or operators object throws on get(0), which is only logged, so
     * nothing happens after that.
     */
    public void fetchOperatorInfo(){
    	
        try {
            String localkey="";        	
			ArrayList<String>  countries=new ArrayList<String>();
            ArrayList<String>  operators=new ArrayList<String>();
            JSONObject configJson	=	new JSONObject(AppStrings.operatorsConfig);
            
			if(configJson!=null){
				Iterator<String > iter=configJson.keys();
				while(iter.hasNext()){
					localkey=iter.next();
					countries.add(localkey);
				}
				
				JSONObject jObject=configJson.getJSONObject(countries.get(0));
				AppStrings.country=jObject.optString("cntrycode", "");
				operatorsJson	=	jObject.getJSONObject("operators");
				
				iter=operatorsJson.keys();				
				operators.clear();											
				while(iter.hasNext()){
					localkey=iter.next();
					operators.add(localkey);
				}	
				
				AppStrings.operator=operatorsJson.optString(operators.get(0),"");
					
				try{
	            	// An empty country or operator ends in an exit dialog, and operatorInfoLoaded
	            	// stays false.
	            	if(AppStrings.country==null||AppStrings.country.equalsIgnoreCase("")
	            			||AppStrings.operator==null||AppStrings.operator.equalsIgnoreCase("")){
	    				
            			showMessageDialog("Something wrong,try again!",true);
            			
	            	}  else {
	            		
	            		if(dialog!=null&&dialog.isShowing())
	            			dialog.dismiss();
	            		
	            		// On success the pair is saved to MOBILE prefs, the flag is set and
	            		// StartupTask runs again; the flag keeps handleVerification from coming
	            		// back here, so this loop runs only once.
	            		prefs=getApplicationContext().getSharedPreferences("MOBILE", Context.MODE_PRIVATE);
	                    prefsEditor=prefs.edit();
	                    prefsEditor.putString("country", AppStrings.country);
	                    prefsEditor.putString("operator", AppStrings.operator);
	                    prefsEditor.commit();	                    
	                    AppStrings.operatorInfoLoaded=true;
	                    new StartupTask().execute(new String[]{""});	            		
	            	} 
				} catch(Exception e){
					 e.printStackTrace();
				}
			}			
        }catch(Exception e){
            e.printStackTrace();
        }    	
    }

    /**
     * Shows the app's alert on the UI thread, so it can be called from the splash thread, the JS
     * bridge or worker threads. With isCloseApp, the single EXIT button finishes the activity and
     * the dialog cannot be cancelled or dismissed by an outside touch; otherwise the Ok and
     * negative buttons only close the dialog. Every caller in this class passes true.
     */
    private void showMessageDialog(final String message,final boolean isCloseApp){
        runOnUiThread(new Runnable() { public void run() {
        try {
            AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ActKarbonnSplash.this,3);
            if(isCloseApp){
                dialogBuilder.setTitle(AppStrings.dialogTitle);
                dialogBuilder.setMessage(message);
                dialogBuilder.setButtonText("EXIT");
                dialogBuilder.setAutoDismiss(false);
                dialogBuilder.setPositiveListener(new AlertDialogBuilder.AlertDialogListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialogBuilder) {
                        alertDialogBuilder.cancel();
                        finish();
                    }
                });
                dialogBuilder.setCancelable(false);
                dialogBuilder.setCanceledOnTouchOutside(false);
                dialogBuilder.show();
            } else {
                dialogBuilder.setTitle(AppStrings.dialogTitle);
                dialogBuilder.setMessage(message);
                dialogBuilder.setButtonText("Ok");
                dialogBuilder.setAutoDismiss(false);
                dialogBuilder.setPositiveListener(new AlertDialogBuilder.AlertDialogListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialogBuilder) {
                        alertDialogBuilder.cancel();
                    }
                });

                dialogBuilder.setNegativeListener(new AlertDialogBuilder.AlertDialogListener() {
                    @Override
                    public void onClick(AlertDialogBuilder alertDialogBuilder) {
                        alertDialogBuilder.cancel();
                    }
                });

                dialogBuilder.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        }});
    }	
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {
	  
	  super.onConfigurationChanged(newConfig);
	  
	 }

    @Override
    public void onBackPressed() {
        try {
            splashThread.interrupt();
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
    }
    
    /**
     * Receives results from the consent pages opened by loadWebFlow and by this handler itself.
     * Statuses are matched with contains, in the order close, success, fail, so "failed" takes the
     * fail branch.
     */
    private class SubscriptionResultHandler implements SubscriptionResult.SubscriptionListener{
        @Override
        public void onResult(String status, String message) {
            if(status!=null&&status.contains("close")){
                showMessageDialog(message,true);
            } else if(status!=null&&status.contains("success")) {

                // On success the subscription is rechecked off the UI thread. ACTIVE opens the
                // main screen. Any other status reopens the consent page with a fresh handler when
                // cgUrl is set, leaving the splash underneath; otherwise it opens the number page
                // and finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            SubscriptionResult result = ApiManager.getInstance(
                                            getApplicationContext()).checkSubscriptionStatus(AppSession.appKey);

                            if(result!=null){
                                int status = result.getStatus();

                                if(status == SubscriptionResult.STATUS_ACTIVE) {
                                    Intent intent = new Intent(getApplicationContext(),ActAptifun.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    
                                    if(!AppStrings.cgUrl.equals("")) {
                                        ActUserCGPage.setResultListener(new SubscriptionResultHandler());
                                        Intent intent2 = new Intent(getApplicationContext(),ActUserCGPage.class);
                                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent2);
                                    } else if(!AppStrings.msisdnEndpoint.equals("")) {
                                        Intent intent = new Intent(getApplicationContext(),Act_msisdn_page.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();

                
            } else if(status!=null&&status.contains("fail")) {
            	// On failure the same fallback runs without a status check: the consent page if
            	// cgUrl is set, otherwise the number page; if neither is set, nothing happens.
            	if(!AppStrings.cgUrl.equals("")) {
                    ActUserCGPage.setResultListener(new SubscriptionResultHandler());
                    Intent intent2 = new Intent(getApplicationContext(),ActUserCGPage.class);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent2);
                } else if(!AppStrings.msisdnEndpoint.equals("")) {
                	Intent intent = new Intent(getApplicationContext(),Act_msisdn_page.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }
            }
        }
    }

}
