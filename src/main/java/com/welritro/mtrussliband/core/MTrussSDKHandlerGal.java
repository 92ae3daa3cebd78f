/*
 * Shows the SDK's menu screen: a panel with header, game icon, option list and footer beside or
 * above a scrolling widget, depending on orientation. Option loading, menu-item actions and
 * payment checks run on worker threads that never touch views; they queue typed messages through
 * postMessage to MessageHandler, which runs on the main thread and refreshes the list, shows
 * progress or dialogs, opens links or finishes. SDK callbacks reach ActionListener by numeric
 * action id and also end in posted messages. Static flags such as sFlowState, sFirstRun,
 * sRetryAllowed and sPaymentPending are shared by all three and choose which path loading and
 * callbacks take.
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
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.LicenseInfo;
import com.welritro.mtrussliband.widget.MTVScrollIGal;
import com.welritro.mtrussliband.widget.MarkupText;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.StyledDialog;
import com.welritro.mtrussliband.widget.Styles;
import com.welritro.mtrussliband.widget.ThemeBuilder;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Menu screen that lists the SDK options and handles their actions.
 */
public class MTrussSDKHandlerGal extends Activity {

    /**
     * Chooses the branch in loadOptions: 1 only shows saved options, 2 fetches options online, 3
     * depends on sFirstRun and sRetryAllowed. Callback 302 also branches on 2 and 3. loadOptions
     * switches it to 1 whenever a license is usable. Any other value loads data but posts nothing.
     */
    public static int sFlowState = 2;
    public static Activity sActivity;
    /**
     * Compared with "1" on callbacks 101 and 108; when it equals "1" and a license is usable, the
     * screen finishes without showing the menu.
     */
    public static String sAutoFlow = "1";
    /**
     * loadOptions finishes at once only when a license is usable and this equals "1".
     */
    public static String sLastStatus = "0";
    /**
     * In flow 3, true restarts the payment check, while false falls back to saved options or an
     * exit alert.
     */
    public static boolean sRetryAllowed;
    /**
     * In flow 3, true makes loadOptions fetch options online instead of checking payment.
     */
    public static boolean sFirstRun = true;
    /**
     * Set by startCheckPayment and cleared by each menu click and each menu refresh. While it is
     * true, failure callbacks 102, 103, 109, 204 and 106 post an exit alert instead of a normal
     * refresh.
     */
    public static boolean sPaymentPending;
    /**
     * Once true, menu refreshes stop showing the disclaimer; loadOptions sets it when the
     * disclaimer text is empty.
     */
    public static boolean sDisclaimerShown;
    /**
     * Cleared on each menu click; the first 101 or 108 callback afterwards keeps the server alert,
     * and later ones clear it before refreshing.
     */
    private static boolean sErrorShown;
    public MTrussSDK sdk = null;
    /**
     * Created on demand by showProgress and set to null when dismissed, so the next non-empty
     * title builds a new dialog.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Queue used by postMessage; set in onCreate before any worker thread or callback can post.
     */
    private Handler uiHandler = null;
    /**
     * Last clicked item, read by the worker thread started in handleMenuItem.
     */
    private MenuItem2 pendingItem = null;
    /**
     * onResume reloads options only while this is true; onCreate and callback 501 set it, and
     * onResume clears it before loading.
     */
    public boolean needsRefresh = true;
    private LinearLayout rootLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        needsRefresh = true;
        // An "exit" extra finishes the screen before the handler, SDK or views are created.
        if (getIntent().getBooleanExtra("exit", false)) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            finish();
            return;
        }
        uiHandler = new MessageHandler(this);

        //initialize MobileTruss
        ActionListener listener = new ActionListener();
        // The listener receives the SDK's action callbacks. The SDK's mtConfig supplies the
        // adapter and items that buildLayout binds, so sdk must exist before the layout is built.
        sdk = new MTrussSDK(GameSMT.GLO_APP_ID, GameSMT.GLO_APP_RES_ID, this, listener, true);
        // A "msg" extra becomes the server alert; the next menu refresh shows it in a dialog and
        // then clears it.
        if (getIntent().getStringExtra("msg") != null)
            MTrussSDK.GLO_SERVER_ALERT= getIntent().getStringExtra("msg");

        // The title feature has to be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new LinearLayout(this);
        setContentView(rootLayout);
        // Built for the current orientation; onConfigurationChanged rebuilds with the new one.
        buildLayout(getResources().getConfiguration().orientation);
    }

    /**
     * Builds the whole view tree into rootLayout for the given orientation. It removes every
     * existing child first, so calling it again on rotation replaces views instead of adding a
     * second copy. Each optional asset (header, footer, background) and the icon block sit in
     * their own try, so a missing file only drops that piece.
     */
    private void buildLayout(int orientation) {
        rootLayout.removeAllViews();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        PackageManager pckManager = null;
        ApplicationInfo applicationInfo = null;
        // The label, prefixed with one space, becomes GLO_APP_NAME, the title of every dialog. If
        // this fails, the previous name stays and pckManager can remain null, so the icon block
        // below throws and adds nothing.
        try {
            applicationInfo = getApplicationInfo();
            pckManager = getPackageManager();
            CharSequence applicationLabel = pckManager.getApplicationLabel(applicationInfo);
            if (applicationLabel != null) {
                MTrussSDK.GLO_APP_NAME = " " + applicationLabel.toString();
            }
        } catch (Exception e) {
        }

        ListView list = new ListView(this);
        list.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        // The list shares the SDK's adapter, so MSG_REFRESH_MENU can swap its items without
        // rebuilding the view.
        list.setAdapter(sdk.mtConfig.menuAdapter);
        list.setId(1);
        // A transparent cache hint stops the list from painting a solid colour over the background
        // while scrolling.
        list.setCacheColorHint(Color.argb(0, 0, 0, 0));
        list.setDivider(getResources().getDrawable(android.R.color.transparent));
        // Only a positive style height replaces the list's default divider height.
        if (Styles.STYLE_MENU_DIVIDER_HEIGHT > 0)
            list.setDividerHeight(Styles.STYLE_MENU_DIVIDER_HEIGHT);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int i, long id) {
                // The clicked position indexes sdk.mtConfig.menuItems directly, so the adapter's
                // item order must match that list.
                handleMenuItem(sdk.mtConfig.menuItems.get(i));
            }
        });
        list.setClickable(true);
        list.setEnabled(true);
        list.setFocusable(true);
        list.setFocusableInTouchMode(true);
        list.setSelector(android.R.color.transparent);

        GameSMT.GLO_APP_ADSDK_GCMID.length();

        // Initialize the styles only once
        if (!GameSMT.bIsWrapperInitialized)
            GameSMT.vSetupStyles(this);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        // Landscape places the two panels side by side; portrait stacks them.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            rootLayout.setOrientation(LinearLayout.VERTICAL);
        }
        rootLayout.setLayoutParams(params);

        LinearLayout row1_layout = new LinearLayout(this);
        LinearLayout row2_layout = new LinearLayout(this);
        // A size of 0 with weight 1 on both panels splits the free space equally: widths in
        // landscape, heights in portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            row1_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
            row2_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.FILL_PARENT, 1f));
        } else {
            //portrait
            row1_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 0, 1f));
            row2_layout.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, 0, 1f));
        }
        row1_layout.setOrientation(LinearLayout.VERTICAL);
        row2_layout.setOrientation(LinearLayout.VERTICAL);

        try {
            // The header asset is scaled to the display. Left alignment maps to FIT_START, right
            // to FIT_END, and any other value to CENTER.
            InputStream ins = getAssets().open("mtheader.png");
            Bitmap b = ThemeBuilder.scaleBitmap(displayMetrics, new BitmapDrawable(getResources(), ins).getBitmap());
            ImageView image = new ImageView(this);
            image.setImageBitmap(b);
            image.setBackgroundColor(Styles.STYLE_HEADERIMG_BACKGROUND_COLOR);
            if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_LEFT)
                image.setScaleType(ImageView.ScaleType.FIT_START);
            else if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_RIGHT)
                image.setScaleType(ImageView.ScaleType.FIT_END);
            else
                image.setScaleType(ImageView.ScaleType.CENTER);
            row2_layout.addView(image);
        } catch (Exception e) {
        }

        LinearLayout container = new LinearLayout(this);
        // The icon is capped at 50 dp. At density 2.0 that is 100 px, while the padding of 10
        // stays in raw pixels. The app name sits beside it, centred.
        if (Styles.STYLE_DISPLAY_GAMEICON) {
            try {
                ImageView image = new ImageView(this);
                image.setImageDrawable(pckManager.getApplicationIcon(applicationInfo));
                image.setMaxHeight((int) (50 * displayMetrics.density));
                image.setMaxWidth((int) (50 * displayMetrics.density));
                image.setAdjustViewBounds(true);
                image.setPadding(10, 10, 10, 10);
                container.addView(image);
                container.setGravity(Gravity.CENTER);
                TextView title = new TextView(this);
                title.setText(MTrussSDK.GLO_APP_NAME);
                title.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                title.setTextColor(Styles.STYLE_GAMEICON_TEXT_COLOR);
                title.setGravity(Gravity.CENTER);

                container.addView(title);
                row2_layout.addView(container);
            } catch (Exception e1) {
            }
        }

        // The list has weight 1 and wrap-content height, so it takes whatever height the header,
        // icon row and footer leave in this panel.
        row2_layout.addView(list);

        // The footer is added after the list, so it sits below it, centred horizontally.
        try { //Add LibFooter
            InputStream ins = getAssets().open("mtfooter.png");
            Bitmap b = new BitmapDrawable(getResources(), ins).getBitmap();
            ImageView image = new ImageView(this);
            image.setImageBitmap(b);
            image.setScaleType(ImageView.ScaleType.CENTER);
            RelativeLayout footerWrapper = new RelativeLayout(this);
            RelativeLayout.LayoutParams footerLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            footerLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            footerWrapper.setGravity(Gravity.CENTER_HORIZONTAL);
            footerWrapper.addView(image);
            row2_layout.addView(footerWrapper);
        } catch (Exception e) {
        }

        // Set on the root, so the background spans both panels; if the asset is missing, the
        // default background stays.
        try { //Background of the full screen
            InputStream ins = getAssets().open("mtbackground.png");
            BitmapDrawable repeatedBg = new BitmapDrawable(getResources(), ins);
            repeatedBg.setTileModeX(Shader.TileMode.CLAMP);
            repeatedBg.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            rootLayout.setBackgroundDrawable(repeatedBg);
        } catch (Exception e) { //if library resources are missing
        }

        //Main MTVScrollLayout
        row1_layout.addView(new MTVScrollIGal(this, orientation));

        // finally show the mainLayout
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rootLayout.addView(row1_layout);
            rootLayout.addView(row2_layout);
        } else {
            rootLayout.addView(row2_layout);
            rootLayout.addView(row1_layout);
        }
        setContentView(rootLayout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Options load on the first resume after creation and after callback 501, not on every
        // return to the screen.
        if (needsRefresh) {
            needsRefresh = false;
            loadOptions();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds views in place for the new orientation; sdk and its adapter are kept, so the
        // list contents survive.
        buildLayout(newConfig.orientation);
    }

    @Override
    public void onNewIntent(Intent i) {
        super.onNewIntent(i);
        Logger.getInstance().logDebug("DEBUG:onNewIntent Called");
        // A new intent with the "exit" extra finishes this instance; any other new intent only
        // gets logged.
        if (i.getBooleanExtra("exit", false)) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            finish();
            return;
        }
        Logger.getInstance().logDebug("DEBUG:onNewIntent:Completed");
    }

    @Override
    public void onDestroy() {
        // Cleanup errors are swallowed so that super.onDestroy always runs.
        try {
            sdk.vCleanupSDK();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Every activity result goes to the SDK, whatever the request code.
        sdk.vUpdateActivityResult(requestCode, resultCode, data);
    }

    /**
     * Callable from any thread. The text travels in msg.obj and is handled on the main thread in
     * posting order, so a run such as show progress, refresh menu, hide progress happens in that
     * order.
     */
    public void postMessage(String title, int type) {
        Message msg = Message.obtain(uiHandler, type);
        msg.obj = title;
        uiHandler.sendMessage(msg);
    }

    /**
     * Runs on a new thread each call. It loads saved OPT data or the default, then checks for a
     * usable license and may finish at once. Next it loads saved recommended options and finally
     * branches on sFlowState. The views are only touched later, through posted messages.
     */
    public void loadOptions() {
        new Thread() {
            public void run() {
                sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false); //load saved OPT data
                // With no disclaimer text there is nothing to show, so the disclaimer is marked as
                // already shown.
                if (Styles.getText("TXT_DISCLAIMER").length() == 0)
                    sDisclaimerShown = true;

                // A usable license moves this and later loads to flow 1; with last status "1" the
                // screen finishes without loading further.
                if (LicenseMenu.useLicense(false, 0)) {
                    sFlowState = 1;
                    if (sLastStatus.equals("1")) {
                        // only if the last status returned was 1
                        postMessage("", MessageHandler.MSG_NOTIFY_FINISH);
                        return;
                    }
                }
                // The result is written back into the static default, so later loads fall back to
                // the last value read. An empty value skips the import.
                GameSMT.sConfigODPDefault = ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPTR", GameSMT.sConfigODPDefault); //Load local OptResult data
                if (GameSMT.sConfigODPDefault.length() > 0) {
                    sdk.mtConfig.importRecommendedLicenses(GameSMT.sConfigODPDefault, false);
                }

                if (sFlowState == 1) { //Just load saved options
                    // Flow 1 shows progress, refreshes with selection index 0 and then dismisses
                    // progress with an empty title, all queued in that order.
                    postMessage(Styles.getText("TXT_PROCESSING_WAIT"), MessageHandler.MSG_SHOW_PROGRESS); //Processing
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                } else if (sFlowState == 2) {
                    postMessage(Styles.getText("TXT_PROCESSING_WAIT"), MessageHandler.MSG_SHOW_PROGRESS); //Processing
                    // Progress stays up here; the ActionListener cases for the online result post
                    // the empty MSG_SHOW_PROGRESS that dismisses it.
                    sdk.vGetOnlineOptions(); //Fetch Options Online
                } else if (sFlowState == 3) {
                    // First run fetches the options online; later runs check the payment
                    // or fall back to the saved options with an alert
                    if (sFirstRun) {
                        postMessage(Styles.getText("TXT_PROCESSING_WAIT"), MessageHandler.MSG_SHOW_PROGRESS); //Processing
                        sdk.vGetOnlineOptions(); //Fetch Options Online
                    } else {
                        if (sRetryAllowed) {
                            startCheckPayment();
                        } else {
                            // Flow 3 after the first run without retry reloads saved options and
                            // sets a fixed alert, which the refresh posted next shows once.
                            sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false); //load saved OPT data
                            MTrussSDK.GLO_SERVER_ALERT = "ALERT: Something is not right with this app. Please reinstall!!";
                            postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Runs the clicked item's action on a worker thread. The action is chosen by the prefix of its
     * subtitle, checked in order. "LIA" and "SOCMNU" post the summary as the refresh payload,
     * which becomes the selection index; a summary of "3" gives buildMainMenu(3). Any subtitle
     * starting with "B" is a bill item, and unknown prefixes show the generic error. Any
     * exception, such as a null subtitle, shows the same error.
     */
    private void handleMenuItem(MenuItem2 item) {
        sPaymentPending = false;
        pendingItem = item;
        new Thread() {
            public void run() {
                String actionLink = "";
                try {
                    sErrorShown = false;
                    actionLink = pendingItem.subtitle;
                    if (actionLink.startsWith("STG")) {
                        postMessage("", MessageHandler.MSG_NOTIFY_FINISH);
                    } else if (actionLink.startsWith("LIA")) {
                        postMessage(pendingItem.summary, MessageHandler.MSG_REFRESH_MENU);
                    } else if (actionLink.startsWith("SOCMNU")) {
                        postMessage(pendingItem.summary, MessageHandler.MSG_REFRESH_MENU);
                    } else if (actionLink.startsWith("ODP")) {
                        sdk.vGetOnlineRecom();
                    } else if (actionLink.startsWith("LNK")) {
                        handleLink(pendingItem.summary);
                    } else if (actionLink.startsWith("EXI")) {
                        postMessage("", MessageHandler.MSG_ALERT_EXIT);
                    } else if (actionLink.startsWith("B")) {  // bill menu items
                        // A bill item is paid only when its url passes matchesNetwork; otherwise a
                        // "not supported" alert is shown.
                        if (LicenseMenu.matchesNetwork(pendingItem.url))
                            sdk.makePayment(pendingItem, false);
                        else
                            postMessage(Styles.getText("TXT_CHECK_METHOD_NOT_SUPPORTED"), MessageHandler.MSG_ALERT);
                    } else {
                        postMessage(Styles.getText("TXT_ERROR_GEN"), MessageHandler.MSG_ALERT);
                    }
                } catch (Exception e) {
                    Logger.getInstance().logDebug("Error:" + e.getMessage());
                    postMessage(Styles.getText("TXT_ERROR_GEN"), MessageHandler.MSG_ALERT);
                }
            }
        }.start();
    }

    /**
     * Runs on handleMenuItem's worker thread and dispatches on the link prefix. POPUP and ANDMKT
     * take the text after the first '=', so "POPUP=a=b" shows "a=b". Those two and plain URLs go
     * through the handler, while the two plugin branches start activities directly from this
     * thread. Any failure is swallowed.
     */
    private void handleLink(String link) {
        try {
            if (link.startsWith("POPUP=")) {
                postMessage(link.substring(link.indexOf("=") + 1), MessageHandler.MSG_ALERT);
            } else if (link.startsWith("ANDMKT=")) {
                postMessage(link.substring(link.indexOf("=") + 1), MessageHandler.MSG_OPEN_MARKET);
            } else if (link.startsWith("PLUGIN=APPSDAILY")) {
                openAppsDaily();
            } else if (link.startsWith("PLUGINAPP=")) {
                // Everything after "PLUGINAPP=" is the package name passed to launchApp.
                launchApp(link.substring("PLUGINAPP=".length(), link.length()));
            } else //URL
            {
                postMessage(link, MessageHandler.MSG_OPEN_URL);
            }
        } catch (Exception e) {
        }
    }

    /**
     * If the package checked for here is installed, the app's own URI scheme is opened; otherwise,
     * when the lookup throws NameNotFoundException, a web page is opened. Any failure to start
     * either is swallowed.
     */
    public void openAppsDaily() {
        try {
            Uri marketUri;
            PackageManager pm = getPackageManager();
            try {
                pm.getPackageInfo("com.appsdaily.platform", PackageManager.GET_ACTIVITIES);
                marketUri = Uri.parse("ad://ad.com/appstore/games");
            } catch (PackageManager.NameNotFoundException e) {
                marketUri = Uri.parse("https://appsdaily.in/ad.jsp");
            }
            startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
        } catch (Exception e) {
        }
    }

    /**
     * Starts the package's launcher activity. When no launch intent exists or the lookup throws,
     * it opens a redirect URL on sdk.sURL whose query carries the package name. Failures to start
     * are swallowed.
     */
    public void launchApp(String packageName) {
        try {
            Intent LaunchIntent = null;
            PackageManager pm = getPackageManager();
            try {
                LaunchIntent = pm.getLaunchIntentForPackage(packageName);
                if (LaunchIntent != null)
                    LaunchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            } catch (Exception e) {
                LaunchIntent = null;
            }
            if (LaunchIntent == null) {
                //Redirect to AppsDaily
                String aUrl = "http://" + sdk.sURL + "?mtpg=MtrussRedirect&pkg=" + packageName;
                LaunchIntent = new Intent(Intent.ACTION_VIEW);
                LaunchIntent.setData(Uri.parse(aUrl));
            }
            startActivity(LaunchIntent);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a payment check on a worker thread. It clears the server alert and sets
     * sPaymentPending, so failure callbacks then show an exit alert instead of the menu. The check
     * is a non-IAP payment with bill type "CHK" and license id "10000", sent through the
     * makePayment(MTPayment) overload. The flag is cleared by the next menu refresh or click.
     */
    private void startCheckPayment() {
        new Thread() {
            public void run() {
                try {
                    MTrussSDK.GLO_SERVER_ALERT = "";
                    sPaymentPending = true;
                    // A stored short code shorter than 5 characters triggers a reload of saved
                    // options before it is read below.
                    if (MTrussSDK.GLO_OPTIONS_MSISDN.length() < 5)
                        sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false); //load saved OPT data
                    MTPayment payMethod = new MTPayment();
                    payMethod.bIsIAP = false;
                    payMethod.sShortCode = MTrussSDK.GLO_OPTIONS_MSISDN;
                    payMethod.sKeyWord = MTrussSDK.GLO_OPTIONS_KEYWORD;
                    payMethod.sLicID = "10000";
                    payMethod.sBillType = "CHK";
                    sdk.makePayment(payMethod);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    private void showToast(String title) {
        final String fTitle = title;
        // runOnUiThread lets this be called from any thread; from the main thread, for example
        // through MSG_TOAST, it runs immediately.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MTrussSDKHandlerGal.this, fTitle, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Called on the main thread through MSG_SHOW_PROGRESS. A non-empty title shows an
     * indeterminate, non-cancelable dialog, updating the message if one is already up. An empty
     * title dismisses it and drops the reference.
     */
    private void showProgress(String title) {
        try {
            if (progressDialog == null) progressDialog = new ProgressDialog(this);
            if (title.length() > 0) {
                progressDialog.setMessage(title);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            } else {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows a non-cancelable one-button dialog, so the back key does not close it, using the
     * custom or the platform style. The OK button only closes it.
     */
    private void showDialog(String title, String message) {
        try {
            final String fTitle = title;
            final String fMsg = message;
            String newMessage = fMsg;

            // "[n..." messages are replaced by the TXT_MACRO_n text
            if (fMsg.startsWith("[") && (fMsg.length() > 1)) {
                try {
                    newMessage = Styles.getText("TXT_MACRO_" + fMsg.substring(1, 2));
                } catch (Exception ex) {
                    newMessage = fMsg;
                }
            }

            if (Styles.STYLE_DIALOG_CUSTOM) {
                StyledDialog dialog = new StyledDialog(MTrussSDKHandlerGal.this, fTitle, newMessage, Styles.getText("TXT_OK"), "", "");
                dialog.setClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                dialog.setCancelable(false);
                dialog.show();
            } else {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(fTitle);
                dialog.setMessage(newMessage)
                        .setCancelable(false)
                        .setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Handles the SDK action callbacks and refreshes the menu or shows the result.
     */
    class ActionListener implements MTrussSDKListener.OnDoActionListener {
        @Override
        public void onAction(int actionId, Object arg) {
            // Touches views only through postMessage. Most cases end by refreshing the menu with
            // selection index 0 and then posting an empty progress title, which dismisses
            // progress, so any alert set here is shown by that refresh.
            switch (actionId) {
                // On a usable license with sAutoFlow "1", progress is dismissed and the screen
                // finishes instead of refreshing.
                case 101:
                case 108:
                    if (MTrussSDKHandlerGal.sErrorShown) {
                        MTrussSDK.GLO_SERVER_ALERT = "";
                    }
                    MTrussSDKHandlerGal.sErrorShown = true;
                    if (LicenseMenu.useLicense(false, 0) && MTrussSDKHandlerGal.sAutoFlow.equals("1")) {
                        // License available - finish right away
                        postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                        postMessage("", MessageHandler.MSG_NOTIFY_FINISH);
                        return;
                    }
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                // An alert is set only when none is set yet and the last transaction did not
                // succeed. During a pending payment check this exits with the check-failed text.
                // Otherwise 103 gets the no-network text and the other ids get the generic failure
                // text.
                case 102:
                case 103:
                case 109:
                case 204:
                    if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0) && (MTrussSDK.bLastTransactionSuccess == false)) {
                        if (sPaymentPending) { //Awaiting for Stg check
                            MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_CHECK_SMS_FAILED");
                            postMessage(MTrussSDK.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_EXIT);
                            return;
                        }
                        if (MTrussSDK.GLO_SERVER_ALERT.length() == 0) { //may be set previously
                            if (actionId == 103) {
                                MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_NONETWORK");
                            } else {
                                MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_FAILED_GEN");
                            }
                        }
                    }

                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                // Sets the SMS error text only when no alert is set and the last transaction did
                // not succeed.
                case 104:
                    if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0) && (MTrussSDK.bLastTransactionSuccess == false)) {
                        MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_SMS");
                    }
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                // Like the cases above: a pending payment check exits with the check-failed text;
                // otherwise the timeout text is set.
                case 106:
                    if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0) && (MTrussSDK.bLastTransactionSuccess == false)) {
                        if (sPaymentPending) {
                            MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_CHECK_SMS_FAILED");
                            postMessage(MTrussSDK.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_EXIT);
                            return;
                        } else {
                            MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_TIMEOUT");
                        }
                    }
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                case 107:
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                // Overwrites any alert already set with the unsupported-request text.
                case 110:
                    MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_UNSUPPORTED");
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                    break;

                // Shows the current alert with a button that sends the task to the back; an empty
                // alert sends it back with no dialog.
                case 111:
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    postMessage(MTrussSDK.GLO_SERVER_ALERT, MessageHandler.MSG_ALERT_BACK);
                    break;

                case 112:
                    // Reloads everything on a new thread; sFlowState then decides whether options
                    // are fetched again.
                    loadOptions();
                    break;

                case 301:
                    //Ask to Retry
                    if (MTrussSDK.GLO_MSISDN.length() < 4) { //Check Method
                        if (sFlowState == 3) {
                            if (sRetryAllowed) { //Retry the check once more
                                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                                startCheckPayment();
                                return;
                            }
                        }
                    }
                    postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    break;

                case 302:
                    // Flow 2 falls back to saved options. Flow 3 retries the check or exits with a
                    // no-connectivity alert. In any other flow state nothing is posted.
                    if (sFlowState == 2) {
                        sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false); //load saved OPT data
                        postMessage("0", MessageHandler.MSG_REFRESH_MENU);
                        postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                    } else if (sFlowState == 3) {
                        if (sRetryAllowed) {
                            startCheckPayment();
                        } else {
                            postMessage("", MessageHandler.MSG_SHOW_PROGRESS); //Remove Processing
                            postMessage(Styles.getText("TXT_ERROR_NOCONNECTIVITY"), MessageHandler.MSG_ALERT_EXIT);
                        }
                    }
                    break;

                case 501:
                    // Marks options for reloading on the next onResume.
                    needsRefresh = true;
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Static, holding the activity only weakly, so queued messages do not keep a finished activity
     * alive. It is created on the main thread in onCreate, so every message is handled there.
     */
    static class MessageHandler extends Handler {
        private static final int MSG_SHOW_PROGRESS = 0;
        private static final int MSG_TOAST = 1;
        private static final int MSG_REFRESH_MENU = 2;
        private static final int MSG_ALERT_EXIT = 3;
        private static final int MSG_NOTIFY_FINISH = 4;
        private static final int MSG_OPEN_URL = 5;
        private static final int MSG_ALERT = 6;
        private static final int MSG_OPEN_MARKET = 7;
        private static final int MSG_NOTIFY_LIST = 8;
        private static final int MSG_ALERT_BACK = 9;
        private final WeakReference<MTrussSDKHandlerGal> activityRef;

        MessageHandler(MTrussSDKHandlerGal activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * Starts GameSMT with CLEAR_TOP and an "exit" extra, clears GameSMT.sMessage, and finishes
         * this activity.
         */
        private void exitApp() {
            MTrussSDKHandlerGal activity = activityRef.get();
            Intent intent = new Intent(activity, GameSMT.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exit", true);
            GameSMT.sMessage = "";
            activity.startActivity(intent);
            activity.finish();
        }

        private void moveToBack() {
            MTrussSDKHandlerGal activity = activityRef.get();
            // Sends the whole task to the background without finishing anything, even when this
            // activity is not the task root.
            activity.moveTaskToBack(true);
        }

        @Override
        public void handleMessage(Message msg) {
            MTrussSDKHandlerGal activity = activityRef.get();
            switch (msg.what) {
                case MSG_TOAST:
                    activity.showToast(msg.obj.toString());
                    break;
                case MSG_SHOW_PROGRESS:
                    if (msg.obj != null) activity.showProgress(msg.obj.toString());
                    break;
                case MSG_REFRESH_MENU:
                    // The payload is parsed as the selection index for the rebuilt main menu. Any
                    // pending alert is shown, then the disclaimer once if there is no license or
                    // its limit is 1. The alert is cleared last, so each alert appears only once.
                    int selectIndex = ActivityLifecycleHelper.parseIntSafe(msg.obj.toString());
                    activity.sdk.mtConfig.menuAdapter.setItems(activity.sdk.mtConfig.buildMainMenu(selectIndex));
                    sPaymentPending = false;
                    if (MTrussSDK.GLO_SERVER_ALERT.length() > 0) {
                        activity.showDialog(MTrussSDK.GLO_APP_NAME, MTrussSDK.GLO_SERVER_ALERT);
                    }
                    if (sDisclaimerShown == false) {
                        sDisclaimerShown = true;
                        LicenseInfo lic = LicenseMenu.getLicense();
                        if ((lic == null) || (lic.getLimit() == 1)) {
                            sDisclaimerShown = true;
                            MarkupText disclaimer = new MarkupText(Styles.getText("TXT_DISCLAIMER"));
                            activity.showDialog(disclaimer.title, disclaimer.body);
                        }
                    }
                    MTrussSDK.GLO_SERVER_ALERT = "";
                    break;
                case MSG_ALERT_EXIT:
                    // An empty payload exits at once; otherwise a non-cancelable dialog exits when
                    // OK is pressed.
                    if (msg.obj.toString().equals("")) exitApp();
                    else {
                        if (Styles.STYLE_DIALOG_CUSTOM) {
                            StyledDialog dialog = new StyledDialog(activity, MTrussSDK.GLO_APP_NAME, msg.obj.toString(), Styles.getText("TXT_OK"), "", "");
                            dialog.setClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(MTrussSDK.GLO_APP_NAME);
                            builder.setMessage(msg.obj.toString())
                                    .setCancelable(false)
                                    .setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            exitApp();
                                        }
                                    });
                            builder.show();
                        }
                    }
                    break;
                case MSG_ALERT:
                    activity.showDialog(MTrussSDK.GLO_APP_NAME, msg.obj.toString());
                    break;
                case MSG_ALERT_BACK:
                    // Same pattern as the exit alert, but OK sends the task to the back instead of
                    // exiting.
                    if (msg.obj.toString().equals("")) moveToBack();
                    else {
                        if (Styles.STYLE_DIALOG_CUSTOM) {
                            StyledDialog dialog = new StyledDialog(activity, MTrussSDK.GLO_APP_NAME, msg.obj.toString(), Styles.getText("TXT_OK"), "", "");
                            dialog.setClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    moveToBack();
                                }
                            });
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setTitle(MTrussSDK.GLO_APP_NAME);
                            builder.setMessage(msg.obj.toString())
                                    .setCancelable(false)
                                    .setPositiveButton(Styles.getText("TXT_OK"), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            moveToBack();
                                        }
                                    });
                            builder.show();
                        }
                    }
                    break;
                case MSG_OPEN_URL:
                    String targetUrl = msg.obj.toString();
                    targetUrl = targetUrl.replaceAll("GLOMTMSISDN", MTrussSDK.GLO_MSISDN);
                    targetUrl = targetUrl.replaceAll("GLOMTAPPID", MTrussSDK.GLO_APP_ID);
                    targetUrl = targetUrl.replaceAll("GLOMTCHANID", MTrussSDK.GLO_APP_CHAN_ID);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + targetUrl)));
                    break;

                case MSG_OPEN_MARKET:
                    String pkgId = msg.obj.toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://" + pkgId));
                    // If no app handles market: URIs, the request is dropped silently.
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                    }
                    break;
                case MSG_NOTIFY_FINISH:
                    boolean killApp = true;
                    // After useLicense(true, 1), a positive license count keeps the app alive.
                    // Unless the game is flagged as controlled, that count also starts the exit
                    // timer; a count of 0 leaves killApp true. GameSMT.notify receives both values
                    // before the screen finishes.
                    LicenseMenu.useLicense(true, 1);
                    int licCount = LicenseMenu.getLicenseCount();
                    if (licCount > 0) {
                        killApp = false;
                        if (!Styles.IS_GAME_MTRUSS_CONTROLLED) {
                            GameSMT.vEnableExitTmr(licCount);
                        }
                    }
                    GameSMT.notify(activity, killApp, licCount);
                    activity.finish();
                    break;
                case MSG_NOTIFY_LIST:
                    activity.sdk.mtConfig.menuAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
