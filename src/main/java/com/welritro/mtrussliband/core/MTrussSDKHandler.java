/*
 * Runs a menu-driven licensing and payment screen on top of MTrussSDK. onCreate builds a ListView
 * bound to the SDK's menu adapter, inside either a default layout built from asset images or a
 * themed layout, and onResume starts the startup flow once. Worker threads call the SDK and post a
 * string payload with an integer code through sendUiMessage. MessageHandler handles those on the
 * main thread: it shows progress and dialogs, rebuilds the menu, opens links or finishes. The SDK
 * reports outcomes through ActionListener, and the workers and the handler share the static flags
 * and MTrussSDK.GLO_SERVER_ALERT, which the handler clears once it has shown it.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.LicenseInfo;
import com.welritro.mtrussliband.lib.MsisdnCodec;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.MarkupText;
import com.welritro.mtrussliband.widget.StyledDialog;
import com.welritro.mtrussliband.widget.Styles;
import com.welritro.mtrussliband.widget.ThemeBuilder;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

public class MTrussSDKHandler extends Activity {

    /**
     * These constants are keys passed to Styles.getText, which returns the text to show, not the
     * text itself.
     */
    private static final String TXT_ERROR_REQ_NONETWORK = "TXT_ERROR_REQ_NONETWORK";
    private static final String TXT_DISCLAIMER = "TXT_DISCLAIMER";
    private static final String TXT_FAILED_GEN = "TXT_FAILED_GEN";
    private static final String TXT_ERROR_REQ_UNSUPPORTED = "TXT_ERROR_REQ_UNSUPPORTED";
    private static final String TXT_ERROR_REQ_SMS = "TXT_ERROR_REQ_SMS";
    private static final String TXT_ERROR_REQ_TIMEOUT = "TXT_ERROR_REQ_TIMEOUT";
    private static final String TXT_ERROR_GEN = "TXT_ERROR_GEN";
    private static final String TXT_ERROR_NOCONNECTIVITY = "TXT_ERROR_NOCONNECTIVITY";
    private static final String TXT_PROCESSING_WAIT = "TXT_PROCESSING_WAIT";
    public static Activity activity = null;

    public MTrussSDK sdk = null;
    private ProgressDialog progressDialog = null;
    private Handler handler = null;
    /**
     * Selects the startup branch in runStartupFlow: 1 rebuilds the menu locally, 2 fetches online
     * options, 3 either fetches options, retries a check payment or falls back to stored config.
     * It is forced to 1 when LicenseMenu.useLicense(false, 0) returns true.
     */
    public static int phase = 2;
    /**
     * When "1", SDK codes 101 and 108 finish the screen as soon as useLicense(false, 0) is true,
     * instead of rebuilding the menu.
     */
    public static String retryMode = "1";
    /**
     * When "1" and useLicense(false, 0) is true at startup, the flow posts code 4
     * (MSG_FINISH_EXIT) and skips every other step.
     */
    public static String skipCode = "0";
    /**
     * needOnlineOptions and canRetryPayment are read only when phase is 3 (and canRetryPayment
     * again for SDK codes 301 and 302).
     */
    public static boolean needOnlineOptions = true;
    public static boolean canRetryPayment = false;
    /**
     * The item last tapped; the worker thread started by processMenuItem reads it rather than its
     * own parameter.
     */
    private MenuItem2 pendingAction = null;
    /**
     * Set on create and by SDK code 501, so the next onResume runs runStartupFlow again.
     */
    public boolean startPending = true;
    /**
     * True only while a check payment runs; it turns SDK failure codes into a check-failed alert
     * that exits. Cleared by a menu tap and by MSG_LOAD_RESULT.
     */
    public static boolean paymentPending = false;
    /**
     * Set at startup when the disclaimer text is empty, so the first MSG_LOAD_RESULT skips the
     * disclaimer dialog.
     */
    public static boolean disclaimerShown = false;
    /**
     * Reset on each menu tap; the second and later 101/108 reports after a tap clear the server
     * alert, so it is shown only once.
     */
    private static boolean alertShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first onResume after creation run the startup flow.
        this.startPending = true;

        Intent intent = getIntent();
        // An "exit" extra finishes at once, before any SDK object or layout is created.
        boolean exit = intent.getBooleanExtra("exit", false);
        if (exit) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            this.finish();
            return;
        }
        // Styles fields are read throughout the layout code below, so they must be set up first.
        if (!GameSMT.bIsWrapperInitialized) {
            GameSMT.vSetupStyles(this);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Created before the SDK so that listener callbacks have somewhere to post messages.
        handler = new MessageHandler(this);

        ActionListener actionListener = new ActionListener();
        sdk = new MTrussSDK(GameSMT.GLO_APP_ID, GameSMT.GLO_APP_RES_ID,
                this, actionListener, true);

        // A "msg" extra becomes the server alert, which the first MSG_LOAD_RESULT shows in a
        // dialog.
        if (this.getIntent().getStringExtra("msg") != null) {
            sdk.GLO_SERVER_ALERT = this.getIntent().getStringExtra("msg");
        }
        // Get the application name
        PackageManager pm = null;
        ApplicationInfo ai = null;
        // pm and ai are kept for the icon lookups further down. Any failure leaves the SDK's
        // default app name; a found label gets a leading space.
        try {
            ai = this.getApplicationInfo();
            pm = this.getPackageManager();
            CharSequence c = pm.getApplicationLabel(ai);
            if (c != null) {
                sdk.GLO_APP_NAME = " " + c.toString();
            }
        } catch (Exception ex) {
        }

        // Must run before setContentView, or the window feature request throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


        ListView listView = new ListView(this);
        // Weight 1 lets the list take the space left between the header, banner and footer views.
        LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1f);
        listView.setLayoutParams(lp);
        listView.setAdapter(sdk.mtConfig.menuAdapter);
        listView.setId(1);

        // A transparent cache hint keeps the list from painting a solid colour over the custom
        // background while scrolling.
        listView.setCacheColorHint(Color.argb(0, 0, 0, 0));
        listView.setDivider(this.getResources().getDrawable(android.R.color.transparent));
        if (Styles.STYLE_MENU_DIVIDER_HEIGHT > 0) {
            listView.setDividerHeight(Styles.STYLE_MENU_DIVIDER_HEIGHT);
        }
        // The click position indexes menuItems directly, so the adapter's items and menuItems must
        // stay in the same order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                processMenuItem(sdk.mtConfig.menuItems.get(position));
            }
        });
        listView.setClickable(true);
        listView.setEnabled(true);
        listView.setFocusable(true);
        listView.setFocusableInTouchMode(true);
        listView.setSelector(android.R.color.transparent);
        GameSMT.GLO_APP_ADSDK_GCMID.length();
        // The default style stacks header image, optional icon and name row, banner, menu list and
        // footer. Each asset that fails to open is silently left out.
        if (ThemeBuilder.getInstance(this).isDefaultStyle()) {

            InputStream is = null;
            LinearLayout ll = new LinearLayout(this);
            LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1f);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setLayoutParams(lp1);

            try {
                is = this.getAssets().open("mtheader.png");
                BitmapDrawable bmd = new BitmapDrawable(is);
                Bitmap sourceBitmap = bmd.getBitmap();
                sourceBitmap = ThemeBuilder.scaleBitmap(metrics, sourceBitmap);
                ImageView iv = new ImageView(this);
                iv.setImageBitmap(sourceBitmap);
                iv.setBackgroundColor(Styles.STYLE_HEADERIMG_BACKGROUND_COLOR);
                // ALIGN_LEFT maps to FIT_START, ALIGN_RIGHT to FIT_END, and any other value
                // centres the header unscaled.
                if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_LEFT) {
                    iv.setScaleType(ScaleType.FIT_START);
                } else if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_RIGHT) {
                    iv.setScaleType(ScaleType.FIT_END);
                } else {
                    iv.setScaleType(ScaleType.CENTER);
                }
                ll.addView(iv);
            } catch (Exception ex) {
            } 

            LinearLayout tvll = new LinearLayout(this);
            if (Styles.STYLE_DISPLAY_GAMEICON) {
                try {
                    ImageView iv = new ImageView(this);
                    // If the label lookup failed, pm is null here and the exception drops the
                    // whole icon row.
                    iv.setImageDrawable(pm.getApplicationIcon(ai));
                    // Caps the icon at 50 dp; at density 2.0 that is 100 pixels.
                    iv.setMaxHeight((int) (50f * metrics.density));
                    iv.setMaxWidth((int) (50f * metrics.density));
                    iv.setAdjustViewBounds(true);
                    iv.setPadding(10, 10, 10, 10);
                    tvll.addView(iv);
                    tvll.setGravity(Gravity.CENTER);

                    TextView tv = new TextView(this);
                    tv.setText(MTrussSDK.GLO_APP_NAME);
                    tv.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                    tv.setTextColor(Styles.STYLE_GAMEICON_TEXT_COLOR);
                    tv.setGravity(Gravity.CENTER);
                    tvll.addView(tv);
                    tvll.setBackgroundColor(Styles.STYLE_GAMEICON_BACKGROUND_COLOR);
                    ll.addView(tvll);
                } catch (Exception ex) {
                }
            }

            try {
                is = this.getAssets().open("mtbanner.png");
                BitmapDrawable bmd = new BitmapDrawable(is);
                Bitmap sourceBitmap = bmd.getBitmap();
                ImageView iv = new ImageView(this);
                iv.setImageBitmap(sourceBitmap);
                iv.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
                iv.setScaleType(ScaleType.CENTER);
                ll.addView(iv);
            } catch (Exception ex) {
            } 
             //add menu
            ll.addView(listView);
            
            try {
                is = this.getAssets().open("mtfooter.png");
                BitmapDrawable bmd = new BitmapDrawable(is);
                Bitmap sourceBitmap = bmd.getBitmap();
                ImageView iv = new ImageView(this);
                iv.setImageBitmap(sourceBitmap);
                iv.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
                iv.setScaleType(ScaleType.CENTER);
                RelativeLayout rl = new RelativeLayout(this);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                rl.setGravity(Gravity.CENTER_HORIZONTAL);
                rl.setBackgroundColor(Styles.STYLE_FOOTERIMG_BACKGROUND_COLOR);
                rl.addView(iv);
                ll.addView(rl);
            } catch (Exception ex) {
            }
            // The plain colour is set first so it remains when mtbackground.png is absent.
            ll.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
            try {
                is = this.getAssets().open("mtbackground.png");
                Drawable drbkg = new BitmapDrawable(is);
                ll.setBackgroundDrawable(drbkg);
            } catch (Exception ex) {
            }
            this.setContentView(ll);
        } else {
            // The themed builder gets the prepared list and the app icon, and returns the full
            // content view.
            View layout = ThemeBuilder.getInstance(this).createMenuLayout(this, listView, pm.getApplicationIcon(ai));
            this.setContentView(layout);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag before starting keeps ordinary resumes from rerunning the network and
        // licence flow.
        if (this.startPending) {
            this.startPending = false;
            runStartupFlow();
        }

    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.getInstance().logDebug("DEBUG:onNewIntent Called");
        // An "exit" extra sent to an existing instance finishes it, as onCreate does for a new
        // one.
        boolean exit = intent.getBooleanExtra("exit", false);
        if (exit) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            this.finish();
            return;
        }
        Logger.getInstance().logDebug("DEBUG:onNewIntent:Completed");
    }

    @Override
    public void onDestroy() {
        // Cleanup errors are ignored so that super.onDestroy always runs.
        try {
            sdk.vCleanupSDK();
        } catch (Exception ex) {
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results, for example from an SMS or payment screen, go straight to the SDK.
        sdk.vUpdateActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any thread may call this: the handler was created on the main thread in onCreate, so
     * handleMessage runs there. aNewId becomes msg.what and picks the case.
     */
    public void sendUiMessage(String aMessage, int aNewId) {
        Message msg = Message.obtain(handler, aNewId);
        msg.obj = aMessage;
        handler.sendMessage(msg);
    }

    public void runStartupFlow() {
        // Each call starts a new thread, including calls from SDK code 112.
        final Thread invokeSDKThread = new Thread() {
            @Override
            public void run() {
                // Stored "OPT" config, or the default, is imported before the licence check so the
                // check sees current data.
                sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false);
                if(Styles.getText(MTrussSDKHandler.TXT_DISCLAIMER).length() == 0){
                    disclaimerShown = true;
                }

                // A true result here moves the flow to phase 1 for the rest of this run.
                if (LicenseMenu.useLicense(false, 0)) {
                    phase = 1;
                    if (skipCode.equals("1")) {
                        sendUiMessage("", 4);
                        return;
                    }
                }
                // Stored recommended config ("OPTR"); an empty string skips the import.
                GameSMT.sConfigODPDefault = ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPTR", GameSMT.sConfigODPDefault);
                if (GameSMT.sConfigODPDefault.length() > 0) {
                    sdk.mtConfig.importRecommendedLicenses(GameSMT.sConfigODPDefault, false);
                }
                // Phase 1 shows progress, rebuilds the menu from local data and closes progress,
                // all queued in that order without any network call.
                if (phase == 1) {
                    sendUiMessage(Styles.getText(TXT_PROCESSING_WAIT), MessageHandler.MSG_PROGRESS);
                    // "0" is the item count given to buildMainMenu through
                    // ActivityLifecycleHelper.parseIntSafe.
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                } else if (phase == 2) {
                    sendUiMessage(Styles.getText(TXT_PROCESSING_WAIT), MessageHandler.MSG_PROGRESS);
                    // Progress stays up here; an onAction callback later posts the empty
                    // MSG_PROGRESS that closes it.
                    sdk.vGetOnlineOptions();
                } else if (phase == 3) {
                    if (needOnlineOptions) {
                        sendUiMessage(Styles.getText(TXT_PROCESSING_WAIT), MessageHandler.MSG_PROGRESS);
                        sdk.vGetOnlineOptions();
                    } else if (canRetryPayment) {
                        startCheckPayment();
                    } else {
                        // Fallback: reload stored config and set a warning alert, which
                        // MSG_LOAD_RESULT shows over the rebuilt menu.
                        sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false);
                        sdk.GLO_SERVER_ALERT = "ALERT: Something is not right with this app. Please reinstall!!";
                        sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    }
                }
            }
        };
        invokeSDKThread.start();
    }

    private void processMenuItem(final MenuItem2 aMenuItem) {
        // Cleared so a failed purchase is reported as a normal failure, not as a failed check
        // payment.
        paymentPending = false;
        pendingAction = aMenuItem;

        // SDK calls may block, so the item is handled on its own thread.
        final Thread invokeSDKThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Cleared so that only alerts produced by this action are shown.
                    sdk.GLO_SERVER_ALERT = "";
                    alertShown = false;
                    String subTitle = pendingAction.subtitle;
                    // The subtitle prefix picks the action: STG finishes, LIA and SOCMNU rebuild
                    // the menu, ODP fetches recommendations, LNK runs a link command, EXI posts an
                    // exit alert with empty text, B pays.
                    if (subTitle.startsWith("STG")) {
                        sendUiMessage("", MessageHandler.MSG_FINISH_EXIT);
                        return;
                    } else if (subTitle.startsWith("LIA")) {
                        // The summary is parsed by parseIntSafe and passed to buildMainMenu as the
                        // item count.
                        sendUiMessage(pendingAction.summary, MessageHandler.MSG_LOAD_RESULT);
                        return;
                    } else if (subTitle.startsWith("SOCMNU")) {
                        sendUiMessage(pendingAction.summary, MessageHandler.MSG_LOAD_RESULT);
                        return;
                    } else if (subTitle.startsWith("ODP")) {
                        sdk.vGetOnlineRecom();
                    } else if (subTitle.startsWith("LNK")) {
                        String summary = pendingAction.summary;
                        handleLinkCommand(summary);
                        return;
                    } else if (subTitle.startsWith("EXI")) {
                        sendUiMessage("", MessageHandler.MSG_ALERT_EXIT);
                        return;
                    } else if (subTitle.startsWith("B")) {
                        // A B item is paid only when its url matches the network according to
                        // LicenseMenu; otherwise an unsupported-method alert is shown.
                        boolean licMatchNw = LicenseMenu.matchesNetwork(pendingAction.url);
                        if (licMatchNw) {
                            sdk.makePayment(pendingAction, false);
                        } else {
                            sendUiMessage(Styles.getText("TXT_CHECK_METHOD_NOT_SUPPORTED"), MessageHandler.MSG_ALERT);
                        }
                    } else {
                        // Unknown prefixes, and any exception such as a null subtitle, produce the
                        // generic error alert.
                        sendUiMessage(Styles.getText(TXT_ERROR_GEN), MessageHandler.MSG_ALERT);
                    }
                } catch (Exception ex) {
                    Logger.getInstance().logDebug("Error:" + ex.getMessage());
                    sendUiMessage(Styles.getText(TXT_ERROR_GEN), MessageHandler.MSG_ALERT);
                }

            }
        };
        invokeSDKThread.start();
    }

    /**
     * "POPUP=Hi" gives parsePos 6 (indexOf("=") + 1) and the alert "Hi". ANDMKT= sends the rest to
     * the market handler. PLUGINAPP= drops its 10-character prefix and launches the named package.
     * Anything else is treated as a URL without a scheme.
     */
    private void handleLinkCommand(String aCommand) {
        try {
            if (aCommand.startsWith("POPUP=")) {
                int parsePos = aCommand.indexOf("=") + 1;
                sendUiMessage(aCommand.substring(parsePos), MessageHandler.MSG_ALERT);
            } else if (aCommand.startsWith("ANDMKT=")) {
                int parsePos = aCommand.indexOf("=") + 1;
                sendUiMessage(aCommand.substring(parsePos), MessageHandler.MSG_OPEN_MARKET);
            } else if (aCommand.startsWith("PLUGIN=APPSDAILY")) {
                openAppsDailyStore();
            } else if (aCommand.startsWith("PLUGINAPP=")) {
                launchPackage(aCommand.substring(10));
            } else {
                sendUiMessage(aCommand, MessageHandler.MSG_OPEN_URL);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * getPackageInfo succeeds only if the store package is installed, which picks the
     * custom-scheme link. NameNotFoundException picks the web page, and any other failure is
     * ignored.
     */
    public void openAppsDailyStore() {
        try {
            PackageManager pmman = this.getPackageManager();
            Uri u = null;
            try {
                pmman.getPackageInfo("com.appsdaily.platform", PackageManager.GET_ACTIVITIES);
                u = Uri.parse("ad://ad.com/appstore/games");
            } catch (PackageManager.NameNotFoundException e) {
                u = Uri.parse("https://appsdaily.in/ad.jsp");
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, u);
            startActivity(intent);
        } catch (Exception ex) {
        }
    }

    /**
     * Launches the package when a launch intent exists. Otherwise it opens a redirect page on the
     * SDK host with the package name as pkg.
     */
    public void launchPackage(String aPackageName) {
        try {
            PackageManager manager = this.getPackageManager();
            Intent sIntent = null;
            try {
                sIntent = manager.getLaunchIntentForPackage(aPackageName);
                if (sIntent != null) {
                    sIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
            } catch (Exception ex) {
                sIntent = null;
            }

            if (sIntent == null) {
                sIntent = new Intent(Intent.ACTION_VIEW);
                String mtUrl = "http://" + sdk.sURL + "?mtpg=MtrussRedirect&pkg=" + aPackageName;
                sIntent.setData(Uri.parse(mtUrl));
            }
            startActivity(sIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * paymentPending is set so that SDK failure codes 102, 103, 109, 204 and 106 show the
     * check-failed alert and exit.
     */
    private void startCheckPayment() {
        final Thread invokeSDKThread = new Thread() {
            @Override
            public void run() {
                try {
                    sdk.GLO_SERVER_ALERT = "";
                    paymentPending = true;
                    // A short code under 5 characters (for example empty, length 0) means the
                    // options are not loaded, so the stored config is imported first.
                    if (sdk.GLO_OPTIONS_MSISDN.length() < 5) {
                        sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false);
                    }
                    // A check payment is a non-IAP payment of bill type CHK with a fixed licence
                    // id, using the configured short code and keyword.
                    MTPayment checkProfile = new MTPayment();
                    checkProfile.bIsIAP = false;
                    checkProfile.sShortCode = sdk.GLO_OPTIONS_MSISDN;
                    checkProfile.sKeyWord = sdk.GLO_OPTIONS_KEYWORD;
                    checkProfile.sLicID = "10000";
                    checkProfile.sBillType = "CHK";
                    sdk.makePayment(checkProfile);
                } catch (Exception ex) {
                }
            }
        };
        invokeSDKThread.start();
    }

    private void showToast(final String aMessage) {
        // Posts to the UI thread, so it also works from a worker thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MTrussSDKHandler.this, aMessage,
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A non-empty message shows one shared, non-cancelable dialog, creating it if needed. An empty
     * message dismisses the dialog and drops it, so the next progress message creates a new one.
     */
    private void showProgress(String aMessage) {
        try {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            if (aMessage.length() > 0) {
                progressDialog.setMessage(aMessage);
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

    private void showMessageDialog(String aTitle, String aMessage) {
        try {
            String alertMsg = aMessage;
            // Text beginning with "[" is replaced as a whole by a macro text keyed on its second
            // character: "[3 whatever" becomes TXT_MACRO_3.
            if (alertMsg.startsWith("[") && alertMsg.length() > 1) {
                try {
                    alertMsg = Styles.getText("TXT_MACRO_" + alertMsg.substring(1, 2));
                } catch (Exception e) {
                }
            }

            // Both branches show a non-cancelable dialog whose OK button only dismisses it.
            if (Styles.STYLE_DIALOG_CUSTOM) {
                StyledDialog dlg = new StyledDialog(this, aTitle, alertMsg, Styles.getText("TXT_OK"), "", "");
                dlg.setClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }//end onClick()
                });
                dlg.setCancelable(false);
                dlg.show();
            } else {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setTitle(aTitle);
                dialogBuilder.setMessage(alertMsg).setCancelable(false)
                        .setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                dialogBuilder.show();
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Maps SDK state codes to alert texts and UI messages. It changes only fields and posts
     * through sendUiMessage, and does not touch views.
     */
    class ActionListener implements MTrussSDKListener.OnDoActionListener {

        // Action codes are the state values reported by MTrussSDK
        public void onAction(int actionType, Object object) {
            switch (actionType) {
                // Failure group: an alert is filled in only when the SDK gave none and the last
                // transaction did not succeed. Code 103 gets the no-network text, the others the
                // generic failure text.
                case 102:
                case 103:
                case 109:
                case 204:
                    if ((sdk.GLO_SERVER_ALERT.length() == 0) && !sdk.bLastTransactionSuccess) {
                        if (paymentPending) {
                            sdk.GLO_SERVER_ALERT = Styles.getText("TXT_CHECK_SMS_FAILED");
                            sendUiMessage(sdk.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_EXIT);
                            return;
                        } else {
                            if (sdk.GLO_SERVER_ALERT.length() == 0) {
                                if (actionType == 103) {
                                    sdk.GLO_SERVER_ALERT = Styles.getText(TXT_ERROR_REQ_NONETWORK);
                                } else {
                                    sdk.GLO_SERVER_ALERT = Styles.getText(TXT_FAILED_GEN);
                                }
                            }
                        }
                    }
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // When a licence is usable and retryMode is "1", progress closes and the screen
                // finishes; otherwise the menu is rebuilt.
                case 101:
                case 108:
                    if (alertShown) {
                        sdk.GLO_SERVER_ALERT = "";
                    }
                    alertShown = true;
                    if (LicenseMenu.useLicense(false, 0) && retryMode.equals("1")) {
                        sendUiMessage("", MessageHandler.MSG_PROGRESS);
                        sendUiMessage("", MessageHandler.MSG_FINISH_EXIT);
                        return;
                    }
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // SMS failure: the SMS error text is used unless the SDK already set an alert or
                // the transaction succeeded.
                case 104:
                    if ((sdk.GLO_SERVER_ALERT.length() == 0) && !sdk.bLastTransactionSuccess) {
                        sdk.GLO_SERVER_ALERT = Styles.getText(TXT_ERROR_REQ_SMS);
                    }
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // Timeout: during a check payment it exits with the check-failed alert; otherwise
                // it shows the timeout text.
                case 106:
                    if ((sdk.GLO_SERVER_ALERT.length() == 0) && !sdk.bLastTransactionSuccess) {
                        if (paymentPending) {
                            sdk.GLO_SERVER_ALERT = Styles.getText("TXT_CHECK_SMS_FAILED");
                            sendUiMessage(sdk.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_EXIT);
                            return;
                        }
                        sdk.GLO_SERVER_ALERT = Styles.getText(TXT_ERROR_REQ_TIMEOUT);
                    }
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // Rebuilds the menu and closes progress without changing the alert.
                case 107:
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // Unsupported always overwrites any alert the SDK set.
                case 110:
                    sdk.GLO_SERVER_ALERT = Styles.getText(TXT_ERROR_REQ_UNSUPPORTED);
                    sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    break;
                // Closes progress, then shows the server alert; OK moves the task to the
                // background, and an empty alert does so at once.
                case 111:
                    sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    sendUiMessage(sdk.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_BACK);
                    break;
                // Reruns the whole startup flow on a new thread.
                case 112:
                    runStartupFlow();
                    break;
                // Only marks the flag; the restart happens at the next onResume.
                case 501:
                    startPending = true;
                    break;
                case 301:
                    // An MSISDN shorter than 4 characters counts as unknown; only phase 3 with
                    // retries allowed starts a check payment.
                    if (sdk.GLO_MSISDN.length() < 4) {
                        if (phase == 3 && canRetryPayment == true) {
                            sendUiMessage("", MessageHandler.MSG_PROGRESS);
                            startCheckPayment();
                        } else {
                            sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                            sendUiMessage("", MessageHandler.MSG_PROGRESS);
                        }
                    } else {
                        sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                        sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    }
                    break;
                case 302:
                    // Phase 2 falls back to the stored config. Phase 3 either retries the check
                    // payment or exits with the no-connectivity alert.
                    if (phase == 2) {
                        sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false);
                        sendUiMessage("0", MessageHandler.MSG_LOAD_RESULT);
                        sendUiMessage("", MessageHandler.MSG_PROGRESS);
                    } else if (phase == 3) {
                        if (canRetryPayment) {
                            startCheckPayment();
                        } else {
                            sendUiMessage("", MessageHandler.MSG_PROGRESS);
                            sendUiMessage(Styles.getText(TXT_ERROR_NOCONNECTIVITY), MessageHandler.MSG_ALERT_EXIT);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Static with a WeakReference, so queued messages do not hold a finished activity. The MSG_
     * codes must match the literal ids posted elsewhere: runStartupFlow posts 4 for
     * MSG_FINISH_EXIT.
     */
    static class MessageHandler extends Handler {

        private static final int MSG_PROGRESS = 0;
        private static final int MSG_TOAST = 1;
        private static final int MSG_LOAD_RESULT = 2;
        private static final int MSG_ALERT_EXIT = 3;
        private static final int MSG_FINISH_EXIT = 4;
        private static final int MSG_OPEN_URL = 5;
        private static final int MSG_ALERT = 6;
        private static final int MSG_OPEN_MARKET = 7;
        private static final int MSG_REFRESH_LIST = 8;
        private static final int MSG_ALERT_BACK = 9;
        private final WeakReference<MTrussSDKHandler> activityRef;

        MessageHandler(MTrussSDKHandler activity) {
            activityRef = new WeakReference<MTrussSDKHandler>(activity);
        }

        /**
         * Starts GameSMT with CLEAR_TOP and the "exit" extra, clears GameSMT.sMessage, then
         * finishes this screen.
         */
        private void exitApp() {
            MTrussSDKHandler context = activityRef.get();
            Intent exitInt = new Intent(context, GameSMT.class);
            exitInt.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            exitInt.putExtra("exit", true);
            GameSMT.sMessage = "";
            context.startActivity(exitInt);
            context.finish();
        }

        /**
         * Moves the whole task to the background without finishing this screen.
         */
        private void sendToBack() {
            MTrussSDKHandler context = activityRef.get();
            context.moveTaskToBack(true);
        }

        
        public void handleMessage(Message msg) {
            MTrussSDKHandler context = activityRef.get();
            switch (msg.what) {
                case MSG_PROGRESS: {
                    // A null payload is ignored; an empty string closes the progress dialog.
                    if (msg.obj != null) {
                        context.showProgress(msg.obj.toString());
                    }
                    break;
                }
                case MSG_TOAST: {
                    context.showToast(msg.obj.toString());
                    break;
                }
                case MSG_LOAD_RESULT: {
                    // The payload is the item count for buildMainMenu; startup and SDK callbacks
                    // send "0".
                    int itemSize = ActivityLifecycleHelper.parseIntSafe(msg.obj.toString());
                    context.sdk.mtConfig.menuAdapter.setItems(context.sdk.mtConfig.buildMainMenu(itemSize));
                    paymentPending = false;

                    String alertMsg = MTrussSDK.GLO_SERVER_ALERT;
                    if (alertMsg.length() > 0) {
                        context.showMessageDialog(MTrussSDK.GLO_APP_NAME, alertMsg);
                    }
                    // The disclaimer shows at most once per process, and only when there is no
                    // licence or its limit is 1. MarkupText splits the text into title and body.
                    if (!disclaimerShown) {
                        disclaimerShown = true;
                        LicenseInfo lInfo = LicenseMenu.getLicense();
                        if (lInfo == null || lInfo.getLimit() == 1) {
                            disclaimerShown = true;
                            MarkupText tc = new MarkupText(Styles.getText(TXT_DISCLAIMER));
                            context.showMessageDialog(tc.title, tc.body);
                        }
                    }
                    // Cleared last so later menu rebuilds do not show the same alert again.
                    MTrussSDK.GLO_SERVER_ALERT = "";

                    break;
                }
                case MSG_ALERT_EXIT: {
                    // An empty message exits without a dialog; otherwise OK in the dialog calls
                    // exitApp.
                    if ((msg.obj.toString() == "")) {
                        exitApp();
                        break;
                    }
                    if (Styles.STYLE_DIALOG_CUSTOM) {
                        StyledDialog dlg = new StyledDialog(context, MTrussSDK.GLO_APP_NAME, msg.obj.toString(), Styles.getText("TXT_OK"), "", "");
                        dlg.setClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MessageHandler.this.exitApp();
                            }//end onClick()
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(MTrussSDK.GLO_APP_NAME);
                        builder.setMessage(msg.obj.toString());
                        builder.setCancelable(false);
                        builder.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MessageHandler.this.exitApp();
                            }
                        });
                        builder.show();
                    }
                    break;
                }
                case MSG_FINISH_EXIT: {
                    int min = 0;
                    boolean doAutoExit = true;
                    // Example: if getLicenseCount then returns 3, the exit timer gets 3 (unless
                    // the game is MTruss-controlled) and doAutoExit is false. A count of 0 leaves
                    // doAutoExit true.
                    LicenseMenu.useLicense(true, 1);
                    min = LicenseMenu.getLicenseCount();
                    if (min > 0) {
                        if (!Styles.IS_GAME_MTRUSS_CONTROLLED) {
                            GameSMT.vEnableExitTmr(min);
                        }
                        doAutoExit = false;
                    }
                    GameSMT.notify(context, doAutoExit, min);
                    context.finish();
                    break;
                }
                case MSG_OPEN_URL: {
                    String urlOpen = msg.obj.toString();
                    urlOpen = urlOpen.replaceAll("GLOMTMSISDN", URLEncoder.encode(MsisdnCodec.encode(MTrussSDK.GLO_MSISDN)));
                    urlOpen = urlOpen.replaceAll("GLOMTAPPID", MTrussSDK.GLO_APP_ID);
                    urlOpen = urlOpen.replaceAll("GLOMTCHANID", MTrussSDK.GLO_APP_CHAN_ID);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + urlOpen)));
                    break;
                }
                case MSG_ALERT: {
                    context.showMessageDialog(MTrussSDK.GLO_APP_NAME, msg.obj.toString());
                    break;
                }
                case MSG_OPEN_MARKET: {
                    String packageName = msg.obj.toString();
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                    marketIntent.setData(Uri.parse("market://" + packageName));
                    try {
                        context.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                }
                case MSG_REFRESH_LIST: {
                    // Redraws the current items without rebuilding the menu.
                    context.sdk.mtConfig.menuAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_ALERT_BACK: {
                    // Same pattern as MSG_ALERT_EXIT, but it only moves the task to the
                    // background.
                    if ((msg.obj.toString() == "")) {
                        sendToBack();
                        break;
                    }
                    if (Styles.STYLE_DIALOG_CUSTOM) {
                        StyledDialog dlg = new StyledDialog(context, MTrussSDK.GLO_APP_NAME, msg.obj.toString(), Styles.getText("TXT_OK"), "", "");
                        dlg.setClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MessageHandler.this.sendToBack();
                            }//end onClick()
                        });
                        dlg.setCancelable(false);
                        dlg.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(MTrussSDK.GLO_APP_NAME);
                        builder.setMessage(msg.obj.toString());
                        builder.setCancelable(false);
                        builder.setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MessageHandler.this.sendToBack();
                            }
                        });
                        builder.show();
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    }
}
