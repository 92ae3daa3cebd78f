/*
 * A test screen with three buttons that binds to an in-app billing service in this app's own
 * package and can launch a purchase through it. onCreate binds the service, and the connection
 * callback stores the binder proxy in billingService, which the purchase button reads later.
 * postMessage queues work for the nested MessageHandler, which uses the integer codes to choose
 * among the activity's progress, toast, alert, exit and browser helpers on the main thread.
 * onDestroy cleans up the SDK object if one is set and unbinds the service.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welritro.mtruss.iap.IMtrussBillingService;
import com.welritro.mtrussliband.widget.StyledDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClientGame extends Activity {

    // Private Objects
    private MTrussSDK sdk = null;
    /**
     * Created in onCreate, so postMessage only works after onCreate has run.
     */
    private Handler mHandler = null;
    /**
     * Message what codes that MessageHandler switches on; any other code reaches the default
     * branch and does nothing.
     */
    private static final int progressCode = 0;
    private static final int toastCode = 1;
    private static final int exitAlertCode = 3;
    private static final int urlCode = 5;
    private static final int alertCode = 6;
    /**
     * Kept between showProgress calls; null means no progress dialog is on screen.
     */
    private ProgressDialog pDialog = null;


    /**
     * Null until onServiceConnected runs, and null again after a disconnect or onDestroy; a
     * purchase click while it is null throws inside that button's try and does nothing.
     */
    private IMtrussBillingService billingService;
    private ServiceConnection billingConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is built on the main thread, so its messages run on the main looper; it
        // holds the activity only weakly, so queued messages don't keep the activity alive.
        mHandler = new MessageHandler(this);

        // Set Main Layout
        LinearLayout mainLayout = new LinearLayout(this);
        android.widget.LinearLayout.LayoutParams mainLayoutParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1);
        // Each button has weight 1 with wrap_content height, so the layout shares its spare
        // vertical space equally among the three buttons.
        android.widget.LinearLayout.LayoutParams buttonParms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);

        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(mainLayoutParms);


        // Bind to the billing service
        billingConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Clearing the field makes later calls through billingService see null until the
                // service connects again.
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {

                // asInterface wraps the binder in an AIDL proxy, or returns the local object when
                // the service runs in the same process.
                billingService = IMtrussBillingService.Stub.asInterface(service);

                String packageName = getPackageName();
                try
                {
                    Logger.getInstance().logDebug("Checking for in-app billing 3 support.");
                    // Asks whether API version 3 supports the "inapp" type; only 0 counts as
                    // supported, and on any other value the method returns with billingService
                    // still assigned.
                    int response = billingService.isBillingSupported(3, packageName, "inapp");
                    if (response != 0)
                    {
                        return;
                    }
                }
                catch (RemoteException e)
                {
                }
            }
        };

        // The intent is limited to this app's package, so only a service declared here can match;
        // BIND_AUTO_CREATE starts it if needed. A false result means the connection callbacks
        // never fire.
        boolean bindResult = bindService(
                new Intent("com.welritro.mtruss.iap.IMtrussBillingService.BIND").setPackage(this.getPackageName()), billingConnection, BIND_AUTO_CREATE);
        if (!bindResult) {
            Logger.getInstance().logError("Failed to bind to Service with name com.android.vending.billing.InAppBillingService.BIND");
        }

        // Resolves the same intent through PackageManager to see whether any service handles it;
        // the result is only logged.
        Intent serviceIntent = new Intent ("com.welritro.mtruss.iap.IMtrussBillingService.BIND");
        serviceIntent.setPackage (getApplicationContext ().getPackageName ());
        PackageManager pm = getPackageManager ();
        List<ResolveInfo> handlers = pm.queryIntentServices (serviceIntent, 0);
        if (handlers!=null) {
            if (!handlers.isEmpty ()) {
                Logger.getInstance().logError ("ABCD");
            } else {
                Logger.getInstance().logError ("ABCD");
            }
        }

        Button action = new Button(this);
        action.setLayoutParams(buttonParms);
        action.setText("In App Purchase");
        action.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try
                {
                    Bundle skuDetails = new Bundle();
                    ArrayList<String> skuList = new ArrayList<String>() ;
                    skuDetails.putStringArrayList("ITEM_ID_LIST", skuList);
                    // Requests a buy intent for the fixed product ID with API version 3, the
                    // "inapp" type and a fixed payload string; a RESPONSE_CODE of 0 means the
                    // bundle holds a launchable intent.
                    Bundle buy_intent_bundle = billingService.getBuyIntent(3, getPackageName(), "KAR_INAPP_10", "inapp", "12345");
                    int response = buy_intent_bundle.getInt("RESPONSE_CODE");
                    if (response != 0)
                    {
                        return;
                    }
                    PendingIntent pendingIntent = buy_intent_bundle.getParcelable("BUY_INTENT");
                    // Request code 12356 comes back to onActivityResult, which only passes it to
                    // super; each of the three flag arguments evaluates to plain 0.
                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                            12356, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(),
                            Integer.valueOf(0).intValue());
                }
                catch(Exception e){}

            }
        });

        Button action1 = new Button(this);
        action1.setLayoutParams(buttonParms);
        action1.setText("Run Wrapper UI");
        action1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                StyledDialog dialog = new StyledDialog (ClientGame.this, "Game Title: Terms","Confirm Purchase? Confirm Purchase? Confirm Purchase? Confirm Purchase? Abra ca dabra hsh hshs", "OK", "OkTedd","Billyy");
                dialog.setCancelable(false);
                dialog.show();
            }
        });

        Button action2 = new Button(this);
        action2.setLayoutParams(buttonParms);
        action2.setText("Force Exit");
        action2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ends the process at once, so onDestroy does not run and neither the unbind nor
                // the SDK cleanup happens.
                System.exit(0);
            }
        });
        mainLayout.addView(action);
        mainLayout.addView(action1);
        mainLayout.addView(action2);
        setContentView(mainLayout);
    }

    @Override
    public void onDestroy() {
        // The SDK cleanup runs only if sdk was set; setting billingConnection to null afterwards
        // stops a second unbind, and any exception is swallowed so super.onDestroy still runs.
        try {
            if (sdk != null) {
                sdk.vCleanupSDK();
            }
            if (billingConnection != null) {
                unbindService(billingConnection);
                billingConnection = null;
                billingService = null;
            }
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Show Dialogue Message Box
    private void showAlert(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ClientGame.this);
            builder.setTitle("CGAlert:" + MTrussSDK.GLO_APP_NAME);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                }
                            });
            builder.show();
        } catch (Exception ex) {

        }
    }

    // Show Toast Message
    private void showToast(final String message) {
        // Posted to the UI thread, so a toast can be requested from any thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(ClientGame.this, message,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }


    // Show Progress
    private void showProgress(String message) {
        try {
            if (pDialog == null)
                pDialog = new ProgressDialog(this);

            // An empty message means hide: the dialog is dismissed and dropped, so the next call
            // builds a new one. For example, showProgress("Loading") shows a spinner and
            // showProgress("") removes it; a null message throws and the error is swallowed.
            if (message.length() > 0) {
                pDialog.setMessage(message);
                pDialog.setIndeterminate(true);
                pDialog.setCancelable(false);
                pDialog.show();
            } else {
                pDialog.dismiss();
                pDialog = null;
            }
        } catch (Exception ex) {

        }
    }

    // Post Messages
    private void postMessage(String message, int mode) {
        // Message.obtain takes a pooled message whose what is the mode code; it runs later in
        // MessageHandler.handleMessage, not during this call.
        Message msg = Message.obtain(mHandler, mode);
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    /*Shows the received action type in an alert*/
    class ActionForwarder implements MTrussSDKListener.OnDoActionListener {

        public void onAction(int actionType, Object actionMessage) {
            // Only the action type is shown, as text in an alert; for example onAction(5, x) posts
            // "5" with alertCode, and actionMessage is ignored.
            postMessage(String.valueOf(actionType), alertCode);
        }
    }


    /*Payment callback for in-app purchases*/
    class PaymentCallback implements MTrussSDKListener.OnDoActionListener {

        public void onAction(int actionType, Object paymentStatus) {
            System.out.println("Payment Callback");
            // 101 prints success, and 102, 106 and 107 print failure; any other type prints only
            // the first line, and paymentStatus is never read.
            switch(actionType)
            {
                case 101: System.out.println("Payment Success");
                    break;
                case 102: System.out.println("Payment Failed");
                    break;
                case 106: System.out.println("Payment Failed");
                    break;
                case 107: System.out.println("Payment Failed");
                    break;
                default:
                    break;
            }
        }
    }






    // Handler Methods
    static class MessageHandler extends Handler {

        // Private Objects
        private final WeakReference<ClientGame> activityRef;

        MessageHandler(ClientGame act) {
            activityRef = new WeakReference<ClientGame>(act);
        }

        private void finishActivity() {
            // Used by the exit alert's Ok button to close the activity that posted the message.
            activityRef.get().finish();
        }

        // Handle Calls
        @Override
        public void handleMessage(Message msg) {
            // get() gives null once the activity has been collected; none of the branches below
            // checks for that.
            ClientGame activity = activityRef.get();
            switch (msg.what) {
            // Only this branch checks obj for null; the others call toString on it directly.
            case progressCode:
                if (msg.obj != null)
                    activity.showProgress(msg.obj.toString());
                break;
            case toastCode:
                activity.showToast(msg.obj.toString());
                break;
            case exitAlertCode:
                // An empty text finishes the activity at once, while any other text shows a
                // non-cancelable alert whose Ok button finishes it.
                if (msg.obj.toString().isEmpty()) {
                    activity.finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(MTrussSDK.GLO_APP_NAME);
                    builder.setMessage(msg.obj.toString())
                            .setCancelable(false)
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int id) {
                                            finishActivity();
                                        }
                                    });
                    builder.show();
                }
                break;
            case urlCode:
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://" + msg.obj.toString())));
                break;
            case alertCode:
                activity.showAlert(msg.obj.toString());
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }

    }
}
