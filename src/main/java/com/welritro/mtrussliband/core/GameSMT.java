/*
 * Shows a splash image, writes shared static settings into Styles and the SDK handler classes,
 * then after a delay starts one of two SDK handler activities. The choice depends on whether the
 * asset mtgal.json can be opened. A background thread does the waiting and posts a message to
 * UiHandler, which runs on the main thread, starts the chosen activity, hands over sMessage and
 * cancels the shared static timer. Exit is signalled by re-launching this activity with an "exit"
 * extra. onCreate or onNewIntent then finishes, and onNewIntent first shows any pending sMessage
 * in a dialog.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welritro.mtrussliband.lib.ContextHolder;
import com.welritro.mtrussliband.widget.Styles;
import com.welritro.mtrussliband.widget.StyledDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GameSMT extends Activity {
	/**
	 * Created in onCreate on the main thread, so it posts to the main looper; worker threads in
	 * vStartMain and vShowMessageAndExit send to it so that activity starts and dialogs happen on
	 * the UI thread. It stays null until onCreate has run.
	 */
	private Handler uiHandler = null;
	
	private class UiHandler extends Handler {
		/**
		 * Message codes; they only need to be distinct within this handler.
		 */
		private static final int MSG_LAUNCH_SDK = 0;
		private static final int MSG_LAUNCH_SDK_GALN = 1;
		private static final int MSG_EXIT_APP = 2;
		private static final int MSG_SHOW_MESSAGE_AND_EXIT = 3;
		
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_LAUNCH_SDK:
				// Both launch cases pass the pending sMessage as the "msg" extra and then reset it
				// to empty, so a message is handed over once.
				Intent intDoTrial = new Intent(GameSMT.this,MTrussSDKHandler.class);
				intDoTrial.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intDoTrial.putExtra("msg", sMessage);
				sMessage = "";
				GameSMT.this.startActivity(intDoTrial);
				super.handleMessage(msg);
				// timer stays null until vEnableExitTmr has run, so the cancel sits in an empty
				// catch.
				try {
					timer.cancel();
				} catch (Exception eCancel) {}
			break;
			
			case MSG_LAUNCH_SDK_GALN:
				Intent intDoTrialGalN = new Intent(GameSMT.this,MTrussSDKHandlerGalN.class);
				intDoTrialGalN.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intDoTrialGalN.putExtra("msg", sMessage);
				sMessage = "";
				GameSMT.this.startActivity(intDoTrialGalN);
				super.handleMessage(msg);
				try {
					timer.cancel();
				} catch (Exception eCancel) {}
			break;
			
			case MSG_EXIT_APP:
				try {
					// Uses the application context kept by ContextHolder and the last created
					// instance, so an exit can be requested without a reference to a live
					// activity; the "exit" extra is read by onCreate or onNewIntent, and both
					// finish.
					Intent exit3 = new Intent(ContextHolder.getInstance().getContext(),GameSMT.class);
					exit3.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					exit3.putExtra("exit", true);
					mInstance.startActivity(exit3);
				} catch (Exception e) {}
			break;
			
			case MSG_SHOW_MESSAGE_AND_EXIT:
				// vSetupStyles sets STYLE_DIALOG_CUSTOM to false, so by default the AlertDialog
				// branch runs. Both dialogs are non-cancelable, so OK, which finishes the
				// activity, is the only way out; msg.obj must be non-null.
				if(Styles.STYLE_DIALOG_CUSTOM) {
					StyledDialog nyd = new StyledDialog(GameSMT.this, MTrussSDK.GLO_APP_NAME, msg.obj.toString(), Styles.getText("TXT_OK"), "", ""); 
					nyd.setClickListener(new DialogInterface.OnClickListener() {	
						public void onClick(DialogInterface dialog, int コード) {
							GameSMT.this.finish();
						}
					});
					nyd.setCancelable(false);
					nyd.show();
				}else{
	                AlertDialog.Builder builder = new AlertDialog.Builder(GameSMT.this);
	                builder.setTitle(MTrussSDK.GLO_APP_NAME);
	                builder.setMessage(msg.obj.toString())
	                       .setCancelable(false)
	                       .setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
	                           public void onClick(DialogInterface _dialogInterface, int コード) {
		                           GameSMT.this.finish();
	                           }
	                       });
	                builder.show();
				}
			break;
			
			}
			
		}
		
	}
	
	/**
	 * Set to true in onDestroy and back to false in onCreate; the timer task reads it to skip
	 * starting MTHudSvc once the activity is going away.
	 */
	public static boolean bInExitMode = false;
	public static boolean bIsWrapperInitialized = false;
	/**
	 * Pending text shared across activities: consumed by the launch cases as the "msg" extra, or
	 * shown by vShowMessageAndExit before exit.
	 */
	public static String sMessage = "";
	public static String GLO_APP_ID = "0000000";
	public static String GLO_APP_RES_ID = "0000000";
	public static String GLO_APP_VESIGHT_ID = "";
	public static String sConfigDefault = "NDU2NXh8dw8CBwcDYFlSQBJ2Q11XFGBHX1RZDwIDAQ8CAwgAC3p9cA4PeHp4ZnQDAA8DAwhqC2RceH10DAIHAAl7RUwTflNdVBhUW0YVZEYbFQIDAg8CCQIAAQIDBAQFBg98e2EDAw8Jd319Yn8IBA4FDA9vD29Xf2VnA0gKS2RceXd2DHt0e29XfXtwA3xxf2RceWd8DHt0e29XdXpn";
	public static String sConfigODPDefault = "";
	/**
	 * Static and shared by every instance: created by vEnableExitTmr and cancelled by the launch
	 * cases, onCreate, vStartMain, onNewIntent and onDestroy.
	 */
	private static Timer timer;
	/**
	 * These five values are copied into MTrussSDKHandler and MTrussSDKHandlerGalN by vSetupStyles.
	 */
	private static int iModel = 2;
	/**
	 * Milliseconds to wait before launching. It is raised to 3000 when the splash loads, and reset
	 * to 300 after each wait, so a later vStartMain without a splash waits only 300 ms.
	 */
	private static int iDelay = 300; 
	private static boolean bDoSMSCheckforSub = false;
	private static boolean bDoOnlineCheckforSub = true;
	private static String sPlayOnCreateL = "1";
	private static String sPlayonValidLC = "0";
	/**
	 * Last instance created; used by the exit message and by notify to reach the activity from
	 * static code.
	 */
	private static GameSMT mInstance;
	private static int iTmrTime = 0;
	/**
	 * Set only by onNewIntent and read by onRestart to tell a restart caused by a new intent from
	 * a return to the app.
	 */
	private static boolean bNewIntent = false;
	
	public static String GLO_APP_ADSDK_APPID = "YOUR_ADSDK_APPID";
	public static String GLO_APP_ADSDK_APPID1 = "YOUR_ADSDK_APPID1";
	public static String GLO_APP_ADSDK_GCMID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		com.welritro.mtrussliband.setup.Bootstrap.init(this);
		com.welritro.analytics.AnalyticsSession.getInstance().start(this, GLO_APP_VESIGHT_ID);
		Logger.getInstance().logDebug("DEBUG:GameSMT:onCreate:Started");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		bNewIntent = false;
		uiHandler = new UiHandler();
		
		bInExitMode = false;
		try {
			timer.cancel();//cancel potential old timer task
		} catch (Exception eCancel) {}
			
		// The exit check comes before vSetupStyles and the splash, so an exit request never draws
		// anything.
		if (getIntent().getBooleanExtra("exit", false)) {
			//exit requested via intent
			getIntent().removeExtra("exit");
			Logger.getInstance().logDebug("DEBUG:GameSMT:onCreate:Got Exit");
			finish();
			return;
		} 
		
		try {
			if (savedInstanceState != null && savedInstanceState.getBoolean("exit", false)) {
				finish();
				return;
			}			
		} catch (Exception eGSinin) {}
		
		// Must run before the splash is built, because the splash reads
		// STYLE_SPLASH_COLOR_BACKGROUND and vSetupStyles also initialises ContextHolder.
		vSetupStyles(this);
		
		//Load Splash Screen
        LinearLayout mLinearLayout = new LinearLayout(this);
        WindowManager.LayoutParams mLinearParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,1);
        mLinearLayout.setOrientation(LinearLayout.VERTICAL);
        mLinearLayout.setLayoutParams(mLinearParams);
        
    	// If mtsplash.png is missing or fails to decode, the exception is swallowed, no content
    	// view is set and iDelay keeps its value (300 on a first run). With the splash, the launch
    	// waits 3000 ms.
    	try {
   	        InputStream ims = this.getAssets().open("mtsplash.png");
   	        Drawable d = new BitmapDrawable(ims);
   	        Bitmap bm = ((BitmapDrawable)d).getBitmap();
   	        ImageView mImageView = new ImageView(this);
   	        mImageView.setImageBitmap(bm);
   	        mImageView.setBackgroundColor(Styles.STYLE_SPLASH_COLOR_BACKGROUND);
   	        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);  
   	        mImageView.setLayoutParams(new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT,	1)) ;
   	        mLinearLayout.addView(mImageView);
   	        iDelay = 3000;
   	        mLinearLayout.setBackgroundColor(Styles.STYLE_SPLASH_COLOR_BACKGROUND);
   	        this.setContentView(mLinearLayout); 
        } catch (Exception e1) {}  
  
		vStartMain();
		Logger.getInstance().logDebug("DEBUG:GameSMT:onCreate:Completed");

	}
	
	/**
	 * Writes static configuration into MTrussSDK, both handler classes and Styles, marking the
	 * wrapper initialised. The GalN fields are copied from MTrussSDKHandler, so those assignments
	 * must come after the MTrussSDKHandler ones and the two handlers end up with identical values.
	 */
	public static void vSetupStyles(Activity activity){
		bIsWrapperInitialized = true;
		MTrussSDK.sConnector = "bXRydXNzLnZlbmlzby5jb20vYXBpL210cnVzcy5kbw==";
		MTrussSDK.sConnectorTPC = "bXRydXNzLnZlbmlzby5jb20vYXBpL210cnVzcy5kbw==";
		
		// The context stored here is later used by the exit message and by the timer task to start
		// MTHudSvc.
		ContextHolder.getInstance().init(activity);
		
		MTrussSDKHandler.canRetryPayment = bDoSMSCheckforSub;
		MTrussSDKHandler.needOnlineOptions = bDoOnlineCheckforSub;
		MTrussSDKHandler.phase = iModel;
		MTrussSDKHandler.retryMode = sPlayOnCreateL;
		MTrussSDKHandler.skipCode = sPlayonValidLC;
		
		MTrussSDKHandlerGalN.retryPending = MTrussSDKHandler.canRetryPayment;
		MTrussSDKHandlerGalN.useOnlineOptions = MTrussSDKHandler.needOnlineOptions;
		MTrussSDKHandlerGalN.menuState = MTrussSDKHandler.phase;
		MTrussSDKHandlerGalN.trialEnabledFlag = MTrussSDKHandler.retryMode;
		MTrussSDKHandlerGalN.trialShowFlag = MTrussSDKHandler.skipCode;
		
		Styles.AUTO_CONSUME_FREE_TRIAL = false;
		Styles.SHOW_MTHANDLER_DURING_TRIAL = true;
		Styles.STYLE_UI_PROVIDER = "DEFAULT";
		
		Styles.IS_GAME_MTRUSS_CONTROLLED = false;
		Styles.MTRUSS_SEND_PAYMENT_CONFIRM_BY_SMS = false;

		Styles.STYLE_DISPLAY_GAMEICON = true;
		Styles.STYLE_MENU_SHOW_EXIT = false;
		Styles.ANDROID_CONNECTION_FORCE_DATA = false;
		Styles.STYLE_DISPLAY_INVALID_NETWORK_ITEMS = false;
		
		Styles.STYLE_COLOR_BACKGROUND = Color.argb(255, 255, 255, 255);
		Styles.STYLE_HEIGHT_BUTTON_SPACING = 15;
		Styles.STYLE_MENU_DIVIDER_HEIGHT = 1;
		
		Styles.STYLE_SPLASH_COLOR_BACKGROUND = Color.argb(255, 255, 255, 255);
		Styles.STYLE_HEADERIMG_ALIGN = Styles.ALIGN_CENTER;
		Styles.STYLE_HEADERIMG_BACKGROUND_COLOR = Color.argb(255, 255, 255, 255);
		Styles.STYLE_GAMEICON_BACKGROUND_COLOR = Color.argb(255, 44, 62, 80);
		Styles.STYLE_GAMEICON_TEXT_COLOR = Color.WHITE;
		
		Styles.STYLE_OPTIONBOX_BACKGROUND_COLOR = Color.argb(255, 167, 167, 167);
		Styles.STYLE_OPTIONBOX_TEXT_COLOR = Color.BLACK;
		Styles.STYLE_OPTIONBOX_TEXT_ALIGN = Styles.ALIGN_CENTER;
		Styles.STYLE_OPTIONBOX_TEXT_FONT = "";
		
		Styles.STYLE_MENU = Styles.STYLE_TYPE_BUTTON;
		Styles.STYLE_MENU_BACKGROUND_COLOR = Color.argb(255, 238, 120, 58);
		Styles.STYLE_MENU_BACKGROUND_COLOR_HI = Color.argb(255, 207, 207, 207);
		Styles.STYLE_MENU_TEXT_ALIGN = Styles.ALIGN_CENTER;
		Styles.STYLE_MENU_TEXT_FONT = "";
		Styles.STYLE_MENU_TEXT1_COLOR = Color.WHITE;
		Styles.STYLE_MENU_TEXT1_COLOR_HI = Color.BLACK;
		Styles.STYLE_MENU_TEXT2_COLOR = Color.DKGRAY;
		Styles.STYLE_MENU_TEXT3_COLOR = Color.BLACK;
		Styles.STYLE_MENU_LINK_ALT = false;
		
		// Copies STYLE_COLOR_BACKGROUND, so it has to follow the assignment of that colour above.
		Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR = Styles.STYLE_COLOR_BACKGROUND;
		Styles.STYLE_FOOTERIMG_ALIGN = Styles.ALIGN_CENTER;
		
		Styles.STYLE_RECO_BACKGROUND_COLOR = Color.argb(170, 150, 150, 150);
		Styles.STYLE_RECO_TEXT1_COLOR = Color.BLACK;
		Styles.STYLE_RECO_TEXT2_COLOR = Color.DKGRAY;
		Styles.STYLE_RECO_TEXT3_COLOR = Color.GRAY;
		
		Styles.STYLE_DIALOG_CUSTOM = false;
		Styles.STYLE_DIALOG_HEADER_COLOR = Color.argb(255, 12, 90, 138);
		Styles.STYLE_DIALOG_HEADER_BACK = Color.argb(255, 236, 236, 236);
		Styles.STYLE_DIALOG_HEADER_FONT = "";
		Styles.STYLE_DIALOG_HEADER_SIZE = 20;
		Styles.STYLE_DIALOG_TEXT_COLOR = Color.argb(255, 51, 51, 51);
		Styles.STYLE_DIALOG_TEXT_BACK = Color.argb(255, 255, 255, 255);
		Styles.STYLE_DIALOG_TEXT_FONT = "";
		Styles.STYLE_DIALOG_TEXT_SIZE = 22;
		Styles.STYLE_DIALOG_BUTTON_COLOR = Color.argb(255, 28, 141, 217);
		Styles.STYLE_DIALOG_BUTTON_TEXT_COLOR = Color.argb(255, 255, 255, 255);
		Styles.STYLE_DIALOG_BUTTON_FONT = "";
		Styles.STYLE_DIALOG_BUTTON_TEXT_SIZE = 20;
		Styles.STYLE_DIALOG_BACK = Color.argb(255, 255, 255, 255);
		
		//Default language will be device language, if not available English
		Styles.setLangPack("en",activity);
		Styles.setLangPack("hi",activity);
		
		// The language code is lower-cased with Locale.US so locale-specific case rules cannot
		// change it; if setDefaultLang returns false for the device language, English is set
		// instead.
		if(!Styles.setDefaultLang(Locale.getDefault().getLanguage().toLowerCase(Locale.US))) Styles.setDefaultLang("en");
		
	}
	
	/**
	 * Clears any old timer, then waits iDelay on a worker thread so the splash stays visible, and
	 * posts the launch message to uiHandler. It relies on onCreate having created uiHandler.
	 */
	private void vStartMain() {
		try {
			timer.cancel();
			timer = null;
		} catch (Exception eCancel) {}
		
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(iDelay);
					iDelay = 300;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Message message;

				// Pick the handler depending on whether mtgal.json is bundled
				Resources resources = getResources();
				AssetManager assetManager = resources.getAssets();
				InputStream streamTrial = null;
				// Only whether the asset opens matters: it is closed at once; an IOException
				// selects the default handler.
				try {
					streamTrial = assetManager.open("mtgal.json");
					streamTrial.close();
					message = Message.obtain(uiHandler, UiHandler.MSG_LAUNCH_SDK_GALN);
				} catch (final IOException e) {
					message = Message.obtain(uiHandler, UiHandler.MSG_LAUNCH_SDK);
				}	
				
				message.obj = "START";
				uiHandler.sendMessage(message);

				
			}
		}.start();

	}
	
    /**
     * Only logs; onDestroy calls it.
     */
    public static void doRestart(Activity activity) {
		Logger.getInstance().logDebug("DEBUG:GameSMT:doRestart");
    }
	
	/**
	 * After 500 ms, posts sMessage to the handler and clears it there. The dialog's OK button
	 * finishes the activity.
	 */
	private void vShowMessageAndExit() {
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Message message = Message.obtain(uiHandler, UiHandler.MSG_SHOW_MESSAGE_AND_EXIT);
				message.obj = sMessage;
				sMessage = "";
				
				uiHandler.sendMessage(message);
			}
		}.start();
	}
 
	@Override
	public void onRestart() {
		Logger.getInstance().logDebug("DEBUG:onRestart:Init");
		super.onRestart();
		timer = null;
		
		try {
			timer.cancel();
		} catch (Exception eCancel) {}
		
		// A restart that was not preceded by onNewIntent finishes the activity. The flag is then
		// cleared so the next restart is judged afresh.
		if(!bNewIntent) finish(); //if not via OnNewIntent, auto pause detected exit
		bNewIntent = false;
		
	}
	
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		bNewIntent = true;
		Logger.getInstance().logDebug("DEBUG:onNewIntent:Init");
		
		if (intent.getBooleanExtra("exit", false)) {
			//exit requested via intent
			intent.removeExtra("exit");
			Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
			try {
				timer.cancel();//cancel exit timer
			} catch (Exception eCancel) {}
			
			// With a pending message the user sees it in a dialog before finishing; otherwise the
			// activity finishes at once.
			if (sMessage != "") {
				vShowMessageAndExit();
			} else {
				finish();
			}
			return;
			
		} else if (intent.getBooleanExtra("restart", false)) {
			intent.removeExtra("restart");
			Logger.getInstance().logDebug("DEBUG:onNewIntent restart");
			vStartMain();
			return;
		}
		vStartMain();
		Logger.getInstance().logDebug("DEBUG:onNewIntent:Completed");
	}
	
	@Override
	public void onDestroy() {
		Logger.getInstance().logDebug("DEBUG:onDestroy:Init");
		// Set before the timer is cleared, so a task already running still skips starting
		// MTHudSvc.
		bInExitMode = true;
		try {
			timer.cancel();
			timer = null;
		} catch (Exception eCancel) {} 
		
		doRestart(this);
		super.onDestroy();
	}

	
	/**
	 * Ends the process with System.exit(0); the return value is reached only if that call returns
	 * or throws.
	 */
	public static boolean vKillApp(boolean fullExit) {
		try {
			System.exit(0);
		} catch (Exception e2) {
		}

		return true;
	}

	@Override
	public void onResume() {
		Logger.getInstance().logDebug("DEBUG:onResume:Init");
		super.onResume();
		Logger.getInstance().logDebug("onResume Called");
	}
	
    /**
     * Starts ClientGame; only when IS_GAME_MTRUSS_CONTROLLED is true (vSetupStyles sets it false)
     * is limit passed as "mtlimit". With openNewIntent it finishes the last GameSMT instance,
     * ignoring the failure when there is none.
     */
    public static void notify(Activity activity, boolean openNewIntent, int limit) { 
    	Intent mainIntent = new Intent(activity, ClientGame.class);
    	if (Styles.IS_GAME_MTRUSS_CONTROLLED) {
    		Bundle bundle = new Bundle();
    		bundle.putInt("mtlimit", limit);
    		mainIntent.putExtras(bundle);
    	}
    	activity.startActivity(mainIntent);
		if (openNewIntent) {
			try {
				mInstance.finish();
			} catch (Exception eFin) {}
		}
     }

	
	/*
	 * Starts a one-shot timer that launches MTHudSvc after iTmrTime seconds,
	 * unless the app is exiting by then.
	 * */
	public static void vEnableExitTmr(int iTmrTime) {
		// The seconds are kept in the static field for the task's delay; for example, 5 becomes a
		// 5000 ms delay.
		GameSMT.iTmrTime = iTmrTime;
		new Thread() {
			@Override
			public void run() {
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						try {
							// The task cancels its own timer first, so it fires once. A timer
							// cleared by vStartMain or onDestroy, or a set exit mode, prevents the
							// service start.
							if(timer != null) {
								timer.cancel();
								if(!bInExitMode) { 
									Logger.getInstance().logDebug("DEBUG:Into Timer Run");
									Context context = ContextHolder.getInstance().getContext();
									context.startService(new Intent(context,MTHudSvc.class));
								}
							}
						} catch (Exception eTimr) {}
					}
				}, GameSMT.iTmrTime * 1000);
			}
		}.start();
	}

	
}
