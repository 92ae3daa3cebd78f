/*
 * Runs a dialog-themed purchase screen for one MTPayment read from the launching intent. A
 * background thread asks IapHelper for alternative SKUs, then either shows a list of choices or
 * goes straight to fetching a transaction ID and calling MTrussSDK.makePayment. Payment statuses
 * arrive through SdkActionHandler, which turns them into numbered messages for UiHandler, so
 * result and view work runs on the main thread. The screen ends by setting RESULT_OK with decoded
 * purchase data and signature, or RESULT_CANCELED with empty fields, then finishing; both paths
 * set MTrussSDK.bIsLicensedBilling.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welritro.mtrussliband.widget.Styles;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MTrussIAPActivity extends Activity {

	
	/**
	 * Created in onCreate with SdkActionHandler as its callback and released in onDestroy through
	 * vCleanupSDK.
	 */
	public MTrussSDK 			sdk 	 			= null;
	private ProgressDialog 		progressDlg   		= null;
	private Handler 			uiHandler 			= null;
	
	private IapHelper			mIapHelper;
	private MTPayment			mPayment 			= null;
	private SkuListAdapter 		mAdapter;
	
	/**
	 * Raw JSON strings of alternative SKUs, filled by vStartFlow's callback and handed to
	 * SkuListAdapter when the choice view is built.
	 */
	private ArrayList<String> mtAltPayment       		= new ArrayList<String>();
	
    /**
     * Read only on the success path: when a second success arrives within this activity, the
     * global server alert is cleared first.
     */
    private boolean            bLastTransactionSuccessful 		= false;
    private LinearLayout	totalMenu;
    
    /**
     * Cleared once the choice view shows its own confirm text, so processPayment then blanks the
     * payment's confirmation message instead of showing a second one.
     */
    private boolean ShowNextPayConfirmation	= true;
    //-Overriding----
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme has to be set before super.onCreate for the dialog style to take effect.
		setTheme(android.R.style.Theme_Dialog);
        super.onCreate(savedInstanceState);
		
        // The launching intent must carry an MTPayment under MTRUSS_PAY_OBJ, because the next line
        // reads its IDs.
        mPayment	= getIntent().getExtras().getParcelable("MTRUSS_PAY_OBJ");
        mIapHelper  = IapHelper.getInstance(mPayment.sAppID, mPayment.sChanID, this);
        
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Built on the main thread, so messages posted from the worker threads below are handled
        // there.
        uiHandler     = new UiHandler(this);
        
		SdkActionHandler sCallback  = new SdkActionHandler();
		sdk				 			= new MTrussSDK(mPayment.sAppID, mPayment.sChanID,this,sCallback,false);
		
		// Must come before setContentView, or the platform rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
    	totalMenu    = new LinearLayout(this);
		 LinearLayout.LayoutParams mainparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
		
		totalMenu.setOrientation(LinearLayout.VERTICAL);
		totalMenu.setLayoutParams(mainparams);
		totalMenu.setBackgroundColor(Color.argb(0xff, 0xE1, 0xE1, 0xE1));
		
		// The first thing shown is the processing layout; the choice view replaces it only if
		// alternative SKUs come back.
		enableProcessingView();
		
		setContentView(totalMenu);
        // Touches outside the dialog are ignored, so leaving goes through onBackPressed, which
        // reports a cancel.
        setFinishOnTouchOutside(false);
        
        vStartFlow();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	//-Activity State methods/methods----
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		
	}

	@Override
	public void onDestroy() {
		// Cleanup errors are swallowed so that super.onDestroy always runs.
		try {
			sdk.vCleanupSDK();
		} catch (Exception e) {
			;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed(){
		// Back counts as a user abort: code 4 ends with a canceled result, and code 0 with an
		// empty string dismisses any progress dialog.
		sendUIMessage("0", 4);
		sendUIMessage("", 0);
	}
	
	
	
	
	/**
	 * Any thread may call this; the message is delivered on uiHandler's thread, the main thread.
	 * Only code 0 uses info.
	 */
	public void sendUIMessage(String info,int iEvt) {
        final Message msg = Message.obtain(uiHandler, iEvt);
        msg.obj = info;
        uiHandler.sendMessage(msg);
	}

    //---miscellaneous functions----
	private void processPayment(){
		// For example, if the choice view already showed confirm text, the message becomes ""
		// here; a value of "NOMSG" is likewise turned into "".
		if(!ShowNextPayConfirmation)
			mPayment.sConfMessage = "";
		if(mPayment.sConfMessage.equals("NOMSG"))
			mPayment.sConfMessage = "";
		sdk.makePayment(mPayment);
	}
	
	
	//---handlers and controllers
    class SdkActionHandler implements MTrussSDKListener.OnDoActionListener {
        
		@Override
        public void onAction(int iEvt, Object arg1) {
            // The numbers sent here match UiHandler's constants by value, not by name. Every
            // failure-side code (2 through 6) ends in vReturnFailure, and the extra code-0 message
            // with "" dismisses the progress dialog.
            switch(iEvt) {
                case MTrussSDKListener.STATUS_PAYMENT_SUCCESS:    // 101
                case MTrussSDKListener.STATUS_PAYMENT_FREE_TRIAL_SUCCESS:  // 108
                    if(bLastTransactionSuccessful){
						MTrussSDK.GLO_SERVER_ALERT = "";
                    }
                    bLastTransactionSuccessful = true;
                    
                    sendUIMessage("0", 1);
                    sendUIMessage("", 0);
                    break;
                    
                case MTrussSDKListener.STATUS_PAYMENT_FREE_TRIAL_FAILED: 
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_GEN:
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_ISSUE_TIMEOUT:
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_ISSUE_HTTP: 
                    // A generic timeout alert is set only when no alert text is pending and the
                    // SDK's last transaction did not succeed; existing server text is kept.
                    if(MTrussSDK.GLO_SERVER_ALERT.length() == 0 && MTrussSDK.bLastTransactionSuccess == false){
                       MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_TIMEOUT");
                    }
                    sendUIMessage("0", 3);
                    sendUIMessage("", 0);
                    break;
                    
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_ISSUE_SMS:
                    if(MTrussSDK.GLO_SERVER_ALERT.length() == 0 && MTrussSDK.bLastTransactionSuccess == false){
                       MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_SMS");
                    }
                    sendUIMessage("0", 2);
                    sendUIMessage("", 0);
                    break;
                    
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_ISSUE_USER_ABORT: 
                    sendUIMessage("0", 4);
                    sendUIMessage("", 0);
                    break;  
                    
                // Unlike the other failures, this case always overwrites the alert text.
                case MTrussSDKListener.STATUS_PAYMENT_FAILURE_UNSUPPORTED:
                    MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_UNSUPPORTED");
                    sendUIMessage("0", 5);
                    sendUIMessage("", 0);
                    break;
                    
                    
                // The order is reversed here: the progress dialog is dismissed first, then code 6
                // carries the alert text, which UiHandler ignores before cancelling.
                case MTrussSDKListener.STATUS_PAYMENT_PENDING_TPC_SMS:
                    sendUIMessage("", 0);
                    sendUIMessage(MTrussSDK.GLO_SERVER_ALERT, 6);
                    break;
                    
                // An unknown status ends the same way as an HTTP failure (code 3).
                case MTrussSDKListener.STATUS_PAYMENT_UNKNOWN:
                    sendUIMessage("0", 3);
                    sendUIMessage("", 0);
                    break;
            }
        }
	}
    
    
    
    //---UI handles screens and Messages
	static class UiHandler extends Handler {
        private static final int MSG_PROGRESS 			= 0;
        private static final int MSG_SUCCESS			= 1;
        private static final int MSG_FAILURE_SMS		= 2;
        private static final int MSG_FAILURE_HTTP		= 3;
        private static final int MSG_FAILURE_ABORT		= 4;
        private static final int MSG_FAILURE_TIMEOUT	= 5;
        private static final int MSG_FAILURE_UNSUPPORTED= 6;
        /**
         * Codes 8 and 9 only swap the layout; vStartFlow posts 9 when alternative SKUs exist.
         */
        private static final int MSG_PROCESSING_VIEW	= 8;
        private static final int MSG_CHOICE_VIEW	    = 9;
        
        private final WeakReference<MTrussIAPActivity> activityRef;
        UiHandler(MTrussIAPActivity activity) 	{
            activityRef = new WeakReference<MTrussIAPActivity>(activity);
        }
        private void sendToBackground() {
        	MTrussIAPActivity activity = activityRef.get();
        	activity.moveTaskToBack(true);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	MTrussIAPActivity activity  = activityRef.get();
        	switch (msg.what) {
        		case MSG_PROGRESS:
        			// A non-empty text shows the progress dialog; an empty text dismisses it.
        			if (msg.obj != null)
        			activity.showProcessDailog(msg.obj.toString());
        			break;
            	case MSG_SUCCESS:
            		activity.vReturnSuccess();
            		break;
            	case MSG_FAILURE_SMS:
            	case MSG_FAILURE_ABORT:
            		activity.vReturnFailure();
            		break;
            	case MSG_FAILURE_TIMEOUT:
            	case MSG_FAILURE_HTTP:
            	case MSG_FAILURE_UNSUPPORTED:
            		activity.vReturnFailure();
            		break;
            	case MSG_PROCESSING_VIEW:
            		activity.enableProcessingView();
            		break;
            	case MSG_CHOICE_VIEW:
            		activity.enableCoiceView();
            		break;
            	default:
            		break;
            }
            super.handleMessage(msg);
        }

    }
    
    /**
     * Calls getSecondarySku on a new thread. Callback code 1 with a non-empty ALT_DETAILS_LIST
     * shows the choice view through message 9. Any other result calls vGetTxnID with an empty
     * trial key. An exception from the call ends the activity with a canceled result.
     */
    public void vStartFlow(){
    	new Thread() {
	        @Override
	    	public void run() {
	        	try{
	        		mIapHelper.getSecondarySku(mPayment, new IapHelper.ActionListener() {
					
						@Override
						public void onAction(int code, Bundle data) {
							if (code == 1) {
								// continue with normal activity flow
								mtAltPayment = data.getStringArrayList("ALT_DETAILS_LIST");
								if (mtAltPayment.size() > 0) {
									sendUIMessage("", 9);
								} else {
									vGetTxnID("");
								}
							} else {
								// No Secondary SKU
								vGetTxnID("");
							}
						}
					});
	        	}catch(Exception e){
	        		vReturnFailure();
	        	}
	    	}}.start();
	}
    
    /**
     * Each call starts its own thread. trialKey is "" on the direct path or the tapped row's
     * skuid. On code 1, the returned MTPayment replaces mPayment before processPayment, so
     * makePayment sees the updated object; any other code cancels.
     */
    private void vGetTxnID(final String trialKey)
    {
    	new Thread() {
	        @Override
	    	public void run() {
	        	try{
	        	mIapHelper.getTxnId(trialKey,mPayment, new IapHelper.ActionListener() {
	    			
					@Override
					public void onAction(int code, Bundle data) {
						if (code == 1) {
							
							mPayment = (MTPayment)data.getParcelable("MTRUSS_PAY_OBJ");
									
							processPayment();
  
						} else {
							vReturnFailure();
						}
					}
	        		});
	        	}catch(Exception e){
	        		vReturnFailure();
	        	}
	    	}}.start();
    
    }
    
    
    /**
     * PDATA is base64-decoded and rebuilt as a UTF-8 string for INAPP_PURCHASE_DATA, and SDATA is
     * passed through as the signature. If decoding throws, the failure result is sent instead.
     */
    private void vReturnSuccess(){
    	try{
    		Intent intent = new Intent();
	        byte[] data=Base64.decode(mPayment.PDATA, Base64.DEFAULT);
	        
			intent.putExtra("RESPONSE_CODE", 0);
			intent.putExtra("INAPP_PURCHASE_DATA", new String(data, "UTF-8"));
			intent.putExtra("INAPP_DATA_SIGNATURE", mPayment.SDATA);

			setResult(Activity.RESULT_OK, intent);
			
			MTrussSDK.bIsLicensedBilling = true;
			finish();
    	}catch(Exception e){
    		vReturnFailure();
    	}
    }
    
    /**
     * RESPONSE_CODE is 0 here as on success, so callers tell the outcomes apart only by RESULT_OK
     * versus RESULT_CANCELED and the empty data fields.
     */
    private void vReturnFailure(){
    	Intent intent = new Intent();
        
		intent.putExtra("RESPONSE_CODE", 0);
		intent.putExtra("INAPP_PURCHASE_DATA", "");
		intent.putExtra("INAPP_DATA_SIGNATURE", "");

		setResult(Activity.RESULT_CANCELED, intent);
		
		MTrussSDK.bIsLicensedBilling = true;
		finish();
    }
    
	/**
	 * The dialog is created lazily. Non-empty text shows it as non-cancelable with that message.
	 * Empty text dismisses it and drops the reference, so the next show builds a new one. Errors
	 * are swallowed.
	 */
	private void  showProcessDailog(String sMsg){
		try{	
			if(progressDlg == null)
				progressDlg = new ProgressDialog(this);
				if(sMsg.length()>0){
					progressDlg.setMessage(sMsg);
					progressDlg.setIndeterminate(true);
					progressDlg.setCancelable(false);
					progressDlg.show();
				}else{
					progressDlg.dismiss();
					progressDlg = null;
				}
		}catch(Exception e){
			;
		}
	}
	
	//----UI Components
	
		public Drawable getButtonStyle(){
			RoundRectShape rs 	= new RoundRectShape(new float[]{5,5,5,5,5,5,5,5}, null, null);
	    	
	    	ShapeDrawable fore 	= new ShapeDrawable(rs);
	    	fore.getPaint().setColor(Color.argb(0xFF, 0x1c, 0x8d, 0xd9));
	    	ShapeDrawable pres 	= new ShapeDrawable(rs);
	    	pres.getPaint().setColor(Color.argb(0xFF, 0x1c, 0x8d, 0xFF));
	    	
	    	StateListDrawable sldf 	= new StateListDrawable();
	    	sldf.addState(new int[]{android.R.attr.state_pressed}, pres);
	    	sldf.addState(new int[]{}, fore);
	    	return sldf;
		}
	     
	     
		/**
		 * Replaces everything in totalMenu with a header, a wait text and a small spinner. It is
		 * used at start, for UiHandler code 8, and when a SKU row is tapped.
		 */
		private void enableProcessingView(){
	    	totalMenu.removeAllViews();
	    	
	    	TextView tvHeader = new TextView(MTrussIAPActivity.this);
	    	tvHeader.setGravity(Gravity.LEFT);
	    	tvHeader.setTextColor(Styles.STYLE_DIALOG_HEADER_COLOR);
	    	tvHeader.setText("Payment");
	    	tvHeader.setPadding(10, 10, 10, 10);
	    	tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    	tvHeader.setTypeface(null, Typeface.BOLD);
	    	tvHeader.setBackgroundColor(Styles.STYLE_DIALOG_HEADER_BACK);

	    	TextView tvProcessing = new TextView(MTrussIAPActivity.this);
	    	tvProcessing.setText("Under Process. Please wait.");
	    	tvProcessing.setTextColor(Styles.STYLE_DIALOG_TEXT_COLOR);
	    	tvProcessing.setPadding(15, 15, 15, 15);
	    	tvProcessing.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
	    	tvProcessing.setGravity(Gravity.CENTER);

	    	    
	    	ProgressBar pBar = new ProgressBar(this,null, android.R.attr.progressBarStyleSmall);
		    pBar.setPadding(10, 10, 10, 10);
		    
	    	totalMenu.addView(tvHeader);
	    	totalMenu.addView(tvProcessing);
	    	totalMenu.addView(pBar);
	    }
		 
		 /**
		  * Rebuilds the adapter from mtAltPayment, shows its confirm text above the list, and on a
		  * tap switches back to the processing view and requests a transaction ID for that row's
		  * skuid.
		  */
		 private void enableCoiceView(){
		    	totalMenu.removeAllViews();
		    	
		    	mAdapter = new SkuListAdapter(MTrussIAPActivity.this,mtAltPayment);			    
			    
		    	TextView tvHeader = new TextView(MTrussIAPActivity.this);
		    	tvHeader.setGravity(Gravity.LEFT);
		    	tvHeader.setTextColor(Styles.STYLE_DIALOG_HEADER_COLOR);
		    	tvHeader.setText("Payment");
		    	tvHeader.setPadding(10, 10, 10, 10);
		    	tvHeader.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    	tvHeader.setTypeface(null, Typeface.BOLD);
		    	tvHeader.setBackgroundColor(Styles.STYLE_DIALOG_HEADER_BACK);
		  
		    	String sConfirmMsg = mAdapter.getConfirmText();
		    	// Non-empty confirm text means the user has already been asked, so later
		    	// confirmation is suppressed in processPayment.
		    	if(sConfirmMsg.length()>0){
		    		ShowNextPayConfirmation = false;
		    	}
		    	
		    	TextView tvChoice = new TextView(MTrussIAPActivity.this);
		    	tvChoice.setText(sConfirmMsg);
		    	tvChoice.setTextColor(Styles.STYLE_DIALOG_TEXT_COLOR);
		    	tvChoice.setPadding(15, 15, 15, 15);
		    	tvChoice.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		    	tvChoice.setGravity(Gravity.TOP | Gravity.LEFT);
		    	
		  
			    ListView overflowList = new ListView(this);
		      	overflowList.setDividerHeight(1);
		      	overflowList.setDivider(new ColorDrawable(0x99F10529));
			    overflowList.setCacheColorHint(Color.argb(0x00, 0x00, 0x00, 0x00));
			    overflowList.setDivider(getResources().getDrawable(android.R.color.transparent));
			    overflowList.setAdapter(mAdapter);
			    overflowList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			    			@Override
							public void onItemClick(
									AdapterView<?> l, View v,
									int position, long id) {
			    				enableProcessingView();
			         			vGetTxnID(mAdapter.getSkuId(position));
			         		}
			    		});
		
		    	totalMenu.addView(tvHeader);
		    	totalMenu.addView(tvChoice);
		    	totalMenu.addView(overflowList); 
		    }
}
