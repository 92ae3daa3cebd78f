/*
 * Shows a full-screen menu of license, payment and link options for the host game, built in code
 * from asset images and Styles settings, with optional ad views and a block of recommended games.
 * onCreate builds the layout and the SDK object, and the first onResume runs startFlow on a worker
 * thread, which loads stored option strings and then either finishes at once or asks the SDK for
 * online options. Worker threads and SDK results do not touch views themselves: they post a text
 * and a code to MessageHandler, which runs on the main thread and redraws the menu, shows dialogs,
 * opens links or finishes. Static flags such as menuState, processingFlag, retryPending and
 * disclaimerShown are shared by startFlow, handleCommand, the SDK listener and the handler, so
 * their values carry over between instances. ApkDownloadTask fetches a recommended game's APK and
 * hands it to the package installer.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.admofi.sdk.lib.and.AdmofiView;
import com.admofi.sdk.lib.and.AdmofiViewCallback;
import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.LicenseInfo;
import com.welritro.mtrussliband.lib.MsisdnCodec;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.MarkupText;
import com.welritro.mtrussliband.widget.StyledDialog;
import com.welritro.mtrussliband.widget.Styles;
import com.welritro.mtrussliband.widget.ThemeBuilder;
import com.welritro.mtrussliband.widget.WidRecommend;
import com.welritro.mtrussliband.widget.WidRecommendBlock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Serves both as the menu screen and as the callback target for its own ad views; the ad callback
 * methods near the end all have empty bodies.
 */
public class MTrussSDKHandlerGalN extends Activity implements AdmofiViewCallback {

    // region fields

    public static int menuState = 2;
    public static Activity currentActivity = null;

    /**
     * Compared as the string "1" by the 101/108 callback: with a usable license and this value at
     * "1", the screen finishes instead of redrawing the menu.
     */
    public static String trialEnabledFlag = "1";
    /**
     * Becomes "1" when a usable license is found and Styles.SHOW_MTHANDLER_DURING_TRIAL is false.
     * Once it is "1", both the early exit in startFlow (after the disclaimer) and the OK button of
     * the disclaimer alert finish the screen.
     */
    public static String trialShowFlag = "0";
    /**
     * With menuState 3, makes startFlow, callback 302 and callback 301 (when the MSISDN is short)
     * run startPaymentCheck instead of showing the menu or an error.
     */
    public static boolean retryPending = false;
    /**
     * Only read in menuState 3, where it decides between fetching online options and falling back
     * to the stored ones.
     */
    public static boolean useOnlineOptions = true;
    /**
     * True while a payment check started by startPaymentCheck is outstanding. Failure callbacks
     * then show TXT_CHECK_SMS_FAILED in an exit dialog instead of the usual alert. handleCommand
     * and every MSG_REFRESH_LIST set it back to false.
     */
    public static boolean processingFlag = false;
    /**
     * Set once the disclaimer has been handled, or up front when TXT_DISCLAIMER is empty. This
     * makes MSG_REFRESH_LIST show the disclaimer at most once per process, and startFlow finishes
     * early only after that.
     */
    public static boolean disclaimerShown = false;

    /**
     * Created in onCreate with this activity and an SdkActionListener. Its mtConfig owns the menu
     * items and the adapter that the list shows, and its results come back through
     * SdkActionListener.onAction.
     */
    public MTrussSDK sdk = null;
    /**
     * The single wait dialog driven by MSG_SHOW_PROGRESS: non-empty text shows it, and empty text
     * dismisses it and drops the reference.
     */
    private ProgressDialog waitDialog = null;
    /**
     * Main-thread handler that receives every postMessage call.
     */
    private Handler uiHandler = null;
    /**
     * The menu item last tapped. handleCommand stores it here before its worker thread reads the
     * subtitle and summary.
     */
    private MenuItem2 pendingCommand = null;
    /**
     * Shared by every ApkDownloadTask: shown in onPreExecute, switched to a 0–100 bar on the first
     * progress update, and dismissed on finish or cancel.
     */
    ProgressDialog downloadDialog;

    /**
     * Makes onResume run startFlow only once per instance. Callback 501 sets it back to true, so
     * the next resume runs the flow again.
     */
    public boolean firstResume = true;
    /**
     * Set back to false by each menu command. Every 101/108 callback after the first then clears
     * the pending server alert, so a repeated callback does not show the same alert twice.
     */
    private static boolean alertShownOnce = false;

    /**
     * Both ad views stay null unless ads are enabled for the license and the HUYSS value is
     * already stored, which is why onCreate checks them for null before it starts fetching.
     */
    AdmofiView topAdView = null;
    AdmofiView bottomAdView = null;

    /**
     * The recommended game whose payment is in progress. After a later SDK callback reaches the
     * end of onAction with any code but 107, the game is marked as obtained and its download
     * starts; the field is then cleared.
     */
    WidRecommend pendingRecommend = null;

    // endregion

    // region lifecycle

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set again here so that a newly created instance runs startFlow on its first resume.
        firstResume = true;

        // An exit request carried by the starting intent closes the screen before any SDK object
        // or view is built; onNewIntent does the same for an instance that is already running.
        if (getIntent().getBooleanExtra("exit", false)) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            finish();
            return;
        }

        // The metrics are used to scale the header bitmap and to cap the game icon at 50
        // density-independent pixels.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Created before the SDK and before any worker thread exists, because every postMessage
        // call sends through this handler.
        uiHandler = new MessageHandler(this);

        SdkActionListener actionListener = new SdkActionListener();
        // The listener only posts messages for UI work, so SDK results can arrive on any thread.
        sdk = new MTrussSDK(GameSMT.GLO_APP_ID, GameSMT.GLO_APP_RES_ID, this, actionListener, true);

        // An optional msg extra becomes the pending server alert, which the next MSG_REFRESH_LIST
        // shows in a dialog.
        if (getIntent().getStringExtra("msg") != null) {
            MTrussSDK.GLO_SERVER_ALERT = getIntent().getStringExtra("msg");
        }

        // Starts out indeterminate; updateProgress turns it into a percentage bar once the content
        // length is known.
        downloadDialog = new ProgressDialog(this);
        downloadDialog.setMessage("Downloading File");
        downloadDialog.setIndeterminate(true);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(true);

        // appInfo and pm are declared outside the try so the game-icon block can reuse them. If
        // this lookup fails they may stay null, and the icon block's own catch then leaves the
        // icon out.
        ApplicationInfo appInfo = null;
        PackageManager pm = null;
        try {
            appInfo = getApplicationInfo();
            pm = getPackageManager();
            CharSequence appName = pm.getApplicationLabel(appInfo);
            if (appName != null) {
                // The leading space becomes part of the stored name, which is used as the title of
                // later dialogs.
                MTrussSDK.GLO_APP_NAME = " " + appName.toString();
            }
        } catch (Exception e) {
            // ignore
        }

        // Must run before setContentView, which is called at the end of onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // menu list
        ListView menuList = new ListView(this);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
        menuList.setLayoutParams(listParams);
        // The list is bound to the SDK config's adapter, so MSG_REFRESH_LIST only has to replace
        // that adapter's items.
        menuList.setAdapter(sdk.mtConfig.menuAdapter);
        menuList.setId(1);
        // A fully transparent cache hint and divider let the background image show through while
        // the list scrolls.
        menuList.setCacheColorHint(Color.argb(0, 0, 0, 0));
        menuList.setDivider(getResources().getDrawable(android.R.color.transparent));
        if (Styles.STYLE_MENU_DIVIDER_HEIGHT > 0) {
            menuList.setDividerHeight(Styles.STYLE_MENU_DIVIDER_HEIGHT);
        }

        // A tap is looked up by its position in mtConfig.menuItems, so that list must keep the
        // same order as the items in the adapter.
        menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleCommand(sdk.mtConfig.menuItems.get(position));
            }
        });
        menuList.setClickable(true);
        menuList.setEnabled(true);
        menuList.setFocusable(true);
        menuList.setFocusableInTouchMode(true);
        menuList.setSelector(android.R.color.transparent);

        GameSMT.GLO_APP_ADSDK_GCMID.length();
        // Styles are set up here only if the wrapper has not already done so, because every view
        // built below reads them.
        if (GameSMT.bIsWrapperInitialized == false) {
            GameSMT.vSetupStyles(this);
        }

        // main layout
        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams fullParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
        // Gravity value 1 is Gravity.CENTER_HORIZONTAL.
        fullParams.gravity = 1;
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(fullParams);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // header image
        try {
            // Each asset image is optional: a missing file throws, and the empty catch just leaves
            // that view out of the layout.
            InputStream headerStream = getAssets().open("mtheader.png");
            BitmapDrawable headerDrawable = new BitmapDrawable(headerStream);
            Bitmap headerBitmap = ThemeBuilder.scaleBitmap(metrics,
                    headerDrawable.getBitmap());

            ImageView headerImage = new ImageView(this);
            headerImage.setImageBitmap(headerBitmap);
            headerImage.setBackgroundColor(Styles.STYLE_HEADERIMG_BACKGROUND_COLOR);
            // The Styles alignment chooses left, right or centred placement for the scaled header.
            if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_LEFT) {
                headerImage.setScaleType(ScaleType.FIT_START);
            } else if (Styles.STYLE_HEADERIMG_ALIGN == Styles.ALIGN_RIGHT) {
                headerImage.setScaleType(ScaleType.FIT_END);
            } else {
                headerImage.setScaleType(ScaleType.CENTER);
            }
            mainLayout.addView(headerImage);
        } catch (Exception e) {}

        // game icon + name
        LinearLayout gameIconLayout = new LinearLayout(this);
        // The icon and name row appears only when Styles enables it. The icon is capped at 50 dp,
        // for example 100 px on a screen with density 2.0.
        if (Styles.STYLE_DISPLAY_GAMEICON) {
            try {
                ImageView iconImage = new ImageView(this);
                Drawable icon = pm.getApplicationIcon(appInfo);
                iconImage.setImageDrawable(icon);
                iconImage.setMaxHeight((int) (50 * metrics.density));
                iconImage.setMaxWidth((int) (50 * metrics.density));
                iconImage.setAdjustViewBounds(true);
                iconImage.setPadding(10, 10, 10, 10);
                gameIconLayout.addView(iconImage);
                gameIconLayout.setGravity(Gravity.CENTER);

                TextView nameText = new TextView(this);
                nameText.setText(MTrussSDK.GLO_APP_NAME);
                nameText.setTextAppearance(this, android.R.style.TextAppearance_Medium);
                nameText.setTextColor(Styles.STYLE_GAMEICON_TEXT_COLOR);
                nameText.setGravity(Gravity.CENTER);
                gameIconLayout.addView(nameText);

                gameIconLayout.setBackgroundColor(Styles.STYLE_GAMEICON_BACKGROUND_COLOR);
                mainLayout.addView(gameIconLayout);
            } catch (Exception e) {}
        }

        // banner image
        try {
            InputStream bannerStream = getAssets().open("mtbanner.png");
            BitmapDrawable bannerDrawable = new BitmapDrawable(bannerStream);
            // Unlike the header, the banner is not scaled to the display and is centred at its own
            // size.
            Bitmap bannerBitmap = bannerDrawable.getBitmap();

            ImageView bannerImage = new ImageView(this);
            bannerImage.setImageBitmap(bannerBitmap);
            bannerImage.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);
            bannerImage.setScaleType(ScaleType.CENTER);
            mainLayout.addView(bannerImage);
        } catch (Exception e) {}

        // menu list
        mainLayout.addView(menuList);
        mainLayout.setBackgroundColor(Styles.STYLE_COLOR_BACKGROUND);

        // background image
        try {
            // When present, the background asset replaces the plain colour set on the line above.
            InputStream bgStream = getAssets().open("mtbackground.png");
            BitmapDrawable bgDrawable = new BitmapDrawable(bgStream);
            mainLayout.setBackgroundDrawable(bgDrawable);
        } catch (Exception e) {}

        // ads / recommendations
        LicenseInfo licInfo = LicenseMenu.getLicense();
        boolean showAds = false;
        // Ads and recommendations are enabled when the license limit is 1 and the license is not
        // valid, or when the limit is above 1. A null license, or a valid license with limit 1,
        // leaves them off; a limit of 3, for example, enables them whatever isValid returns.
        if ((licInfo != null) && (licInfo.getLimit() == 1) && (!licInfo.isValid())) {
            showAds = true;
        }
        if ((licInfo != null) && (licInfo.getLimit() > 1)) {
            showAds = true;
        }

        if (showAds) {
            // The first time this point is reached the stored value is empty, so only the marker
            // is written (else branch) and nothing is added. The ad and recommendation views
            // appear from the next onCreate that gets here.
            String validCheck = ActivityLifecycleHelper.getInstance().loadDataOrDefault("HUYSS", "");
            if (validCheck.length() > 0) {
                // top ad
                if (GameSMT.GLO_APP_ADSDK_APPID.length() > 0) {
                    topAdView = new AdmofiView(this, GameSMT.GLO_APP_ADSDK_APPID,
                            1, this);
                    topAdView.setAdRefreshRate(50000);
                    FrameLayout adContainer = new FrameLayout(this);
                    LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    // 0x11 is Gravity.CENTER, the union of CENTER_HORIZONTAL (0x01) and
                    // CENTER_VERTICAL (0x10).
                    adParams.gravity = 0x11;
                    adContainer.setLayoutParams(adParams);
                    adContainer.addView(topAdView);
                    adContainer.setPadding(0, 0, 0, 20);
                    mainLayout.addView(adContainer);
                }

                // recommend header
                TextView recommendTitle = new TextView(this);
                recommendTitle.setText("We Recommend");
                recommendTitle.setTextAppearance(this, android.R.style.TextAppearance_DeviceDefault_Medium);
                recommendTitle.setTextColor(Styles.STYLE_OPTIONBOX_TEXT_COLOR);
                recommendTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                titleParams.gravity = 1;
                recommendTitle.setLayoutParams(titleParams);
                recommendTitle.setPadding(0, 5, 0, 5);

                // The heading sits in its own full-width container so the option-box background
                // colour spans the screen behind the centred text.
                LinearLayout recommendContainer = new LinearLayout(this);
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                containerParams.gravity = 1;
                containerParams.bottomMargin = 5;
                recommendContainer.setLayoutParams(containerParams);
                recommendContainer.setBackgroundColor(Styles.STYLE_OPTIONBOX_BACKGROUND_COLOR);
                recommendContainer.addView(recommendTitle);
                mainLayout.addView(recommendContainer);

                // recommend block
                WidRecommendBlock recommendBlock = new WidRecommendBlock(this, 1);
                mainLayout.addView(recommendBlock, new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

                // bottom ad
                if (GameSMT.GLO_APP_ADSDK_APPID1.length() > 0) {
                    // The second ad view uses its own id string and gets padding above and below,
                    // apart from that it is set up like the top one.
                    bottomAdView = new AdmofiView(this, GameSMT.GLO_APP_ADSDK_APPID1,
                            1, this);
                    bottomAdView.setAdRefreshRate(50000);
                    FrameLayout adContainer2 = new FrameLayout(this);
                    LinearLayout.LayoutParams adParams2 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    adParams2.gravity = 0x11;
                    adContainer2.setLayoutParams(adParams2);
                    adContainer2.addView(bottomAdView);
                    adContainer2.setPadding(0, 15, 0, 15);
                    mainLayout.addView(adContainer2);
                }
            } else {
                // Writes the marker under HUYSS, so the next qualifying onCreate takes the branch
                // that builds the ads.
                ActivityLifecycleHelper.getInstance().storeData("HUYSS", "STUPIDLYIDIOTIC");
            }
        }

        setContentView(mainLayout);

        // Fetching starts only after the layout is attached, with setAdDelay(3) called on each
        // view first.
        if (topAdView != null) {
            topAdView.setAdDelay(3);
            topAdView.startfetch();
        }
        if (bottomAdView != null) {
            bottomAdView.setAdDelay(3);
            bottomAdView.startfetch();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the flow once per instance rather than on every return from another screen;
        // callback 501 re-arms it.
        if (firstResume) {
            firstResume = false;
            startFlow();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Handles exit requests sent to an instance that is already running; any other new intent
        // is only logged.
        super.onNewIntent(intent);
        Logger.getInstance().logDebug("DEBUG:onNewIntent Called");

        if (intent.getBooleanExtra("exit", false)) {
            Logger.getInstance().logDebug("DEBUG:onNewIntent Exit");
            finish();
            return;
        }
        Logger.getInstance().logDebug("DEBUG:onNewIntent:Completed");
    }

    @Override
    public void onDestroy() {
        // Exceptions from SDK cleanup are swallowed so that super.onDestroy still runs.
        try {
            sdk.vCleanupSDK();
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Every result is passed to the SDK regardless of request code, and super is not called.
        sdk.vUpdateActivityResult(requestCode, resultCode, resultData);
    }

    // endregion

    // region core

    public void postMessage(String text, int msgCode) {
        // Can be called from any thread: the text travels in msg.obj and the action in msg.what,
        // and uiHandler was built on the main thread in onCreate, so handleMessage runs there.
        Message msg = Message.obtain(uiHandler, msgCode);
        msg.obj = text;
        uiHandler.sendMessage(msg);
    }

    public void startFlow() {
        // Runs off the main thread and affects the UI only through postMessage.
        new Thread() {
            public void run() {
                // Options stored under the key OPT, or GameSMT's default when nothing is stored,
                // are loaded into the menu config before the license check.
                sdk.mtConfig.importLicenses(ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault), false);

                // With no disclaimer text there is nothing to show, so the early finish below is
                // not held back waiting for it.
                if (Styles.getText("TXT_DISCLAIMER").length() == 0) {
                    disclaimerShown = true;
                }

                // A usable license puts the screen into state 1, which redraws the menu locally
                // instead of fetching online options.
                boolean useLic = LicenseMenu.useLicense(false, 0);
                if (useLic) {
                    menuState = 1;

                    if (Styles.SHOW_MTHANDLER_DURING_TRIAL == false) {
                        trialShowFlag = "1";
                    }

                    // Example: license usable, SHOW_MTHANDLER_DURING_TRIAL false and disclaimer
                    // already handled, so MSG_FINISH is posted and the menu never appears.
                    if (trialShowFlag.equals("1") && disclaimerShown) {
                        postMessage("", MessageHandler.MSG_FINISH);
                        return;
                    }
                }

                // Recommended options come from the key OPTR, falling back to the current default,
                // and the result is written back into that static default.
                GameSMT.sConfigODPDefault = ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPTR", GameSMT.sConfigODPDefault);
                if (GameSMT.sConfigODPDefault.length() > 0) {
                    sdk.mtConfig.importRecommendedLicenses(GameSMT.sConfigODPDefault, false);
                }

                // The three messages are handled in order: the wait dialog appears, the menu is
                // rebuilt with argument 0, and then the empty text closes the dialog.
                if (menuState == 1) {
                    postMessage(Styles.getText("TXT_PROCESSING_WAIT"),
                            MessageHandler.MSG_SHOW_PROGRESS);
                    postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                } else if (menuState == 2) {
                    // The wait dialog stays up until an SDK callback posts an empty
                    // MSG_SHOW_PROGRESS.
                    postMessage(Styles.getText("TXT_PROCESSING_WAIT"),
                            MessageHandler.MSG_SHOW_PROGRESS);
                    sdk.vGetOnlineOptions();
                } else if (menuState == 3) {
                    if (useOnlineOptions == true) {
                        postMessage(Styles.getText("TXT_PROCESSING_WAIT"),
                                MessageHandler.MSG_SHOW_PROGRESS);
                        sdk.vGetOnlineOptions();
                    } else {
                        if (retryPending == true) {
                            startPaymentCheck();
                        } else {
                            // With no online fetch and no retry pending, the stored options are
                            // reloaded and the menu is redrawn with a reinstall alert that
                            // MSG_REFRESH_LIST shows.
                            sdk.mtConfig.importLicenses(
                                    ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault),
                                    false);
                            MTrussSDK.GLO_SERVER_ALERT = "ALERT: Something is not right with this app. Please reinstall!!";
                            postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                        }
                    }
                }
            }
        }.start();
    }

    /**
     * Dispatches a tapped item by the prefix of its subtitle, on a worker thread. STG finishes,
     * LIA and SOCMNU redraw the menu from the summary, ODP fetches recommendations, LNK treats the
     * summary as a link, EXI exits and B starts a payment. The checks are plain startsWith tests
     * in this order, so a subtitle such as "BUY1" falls to the B case only because no earlier
     * prefix matches it.
     */
    private void handleCommand(MenuItem2 menuItem) {
        // A new tap ends any earlier payment check, so a late failure from that check no longer
        // opens the check-failed exit dialog.
        processingFlag = false;
        pendingCommand = menuItem;

        new Thread() {
            public void run() {
                try {
                    alertShownOnce = false;
                    String cmd = pendingCommand.subtitle;

                    if (cmd.startsWith("STG")) {
                        postMessage("", MessageHandler.MSG_FINISH);
                    } else if (cmd.startsWith("LIA")) {
                        // The summary must hold a number: MSG_REFRESH_LIST parses it with
                        // parseIntSafe and passes it to buildMainMenu.
                        postMessage(pendingCommand.summary, MessageHandler.MSG_REFRESH_LIST);
                    } else if (cmd.startsWith("SOCMNU")) {
                        postMessage(pendingCommand.summary, MessageHandler.MSG_REFRESH_LIST);
                    } else if (cmd.startsWith("ODP")) {
                        sdk.vGetOnlineRecom();
                    } else if (cmd.startsWith("LNK")) {
                        handleUrlCommand(pendingCommand.summary);
                    } else if (cmd.startsWith("EXI")) {
                        postMessage("", MessageHandler.MSG_EXIT_DIALOG);
                    } else if (cmd.startsWith("B")) {
                        // Payment items carry a network identifier in url, and only one that
                        // LicenseMenu.matchesNetwork accepts is paid. This game's own ids and name
                        // are restored first, because handleRecommend may have switched the SDK to
                        // a recommended game's ids and title.
                        if (LicenseMenu.matchesNetwork(pendingCommand.url)) {
                            sdk.setAppDetails(GameSMT.GLO_APP_ID, GameSMT.GLO_APP_RES_ID, true);
                            MTrussSDK.GLO_APP_NAME = MTrussSDK.GLO_APP_NAME1;
                            // Cleared so that the callback for this payment does not start a
                            // recommended-game download.
                            pendingRecommend = null;
                            sdk.makePayment(pendingCommand, false);
                        } else {
                            postMessage(Styles.getText("TXT_CHECK_METHOD_NOT_SUPPORTED"),
                                    MessageHandler.MSG_SHOW_ALERT);
                        }
                    } else {
                        postMessage(Styles.getText("TXT_ERROR_GEN"),
                                MessageHandler.MSG_SHOW_ALERT);
                    }
                } catch (Exception e) {
                    Logger.getInstance().logDebug("Error:" + e.getMessage());
                    postMessage(Styles.getText("TXT_ERROR_GEN"),
                            MessageHandler.MSG_SHOW_ALERT);
                }
            }
        }.start();
    }

    private void handleUrlCommand(String url) {
        try {
            if (url.startsWith("POPUP=")) {
                postMessage(url.substring(url.indexOf("=") + 1),
                        MessageHandler.MSG_SHOW_ALERT);
            } else if (url.startsWith("ANDMKT=")) {
                postMessage(url.substring(url.indexOf("=") + 1),
                        MessageHandler.MSG_OPEN_MARKET);
            } else if (url.startsWith("PLUGIN=APPSDAILY")) {
                openAppsDaily();
            } else if (url.startsWith("PLUGINAPP=")) {
                // 10 is the length of "PLUGINAPP=", so the rest of the string is the package name.
                launchPackage(url.substring(10));
            } else {
                postMessage(url, MessageHandler.MSG_OPEN_URL);
            }
        } catch (Exception e) {}
    }

    public void openAppsDaily() {
        try {
            PackageManager pm = getPackageManager();
            Uri uri;

            // The store's custom-scheme link is used when its package is installed, and a web page
            // otherwise; NameNotFoundException is what signals that the package is absent.
            try {
                pm.getPackageInfo("com.appsdaily.platform",
                        PackageManager.GET_ACTIVITIES);
                uri = Uri.parse("ad://ad.com/appstore/games");
            } catch (NameNotFoundException e) {
                uri = Uri.parse("https://appsdaily.in/ad.jsp");
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Any failure to start the viewer, such as no app handling the link, is ignored.
            startActivity(intent);
        } catch (Exception e) {}
    }

    public void launchPackage(String packageName) {
        try {
            PackageManager pm = getPackageManager();

            Intent intent;
            try {
                intent = pm.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                }
            } catch (Exception e) {
                intent = null;
            }

            if (intent == null) {
                String url = "http://" + sdk.sURL + "?mtpg=MtrussRedirect&pkg="
                        + packageName;
                intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
            }

            startActivity(intent);
        } catch (Exception e) {}
    }

    /**
     * Opens a recommended game when it is installed. Otherwise, with a network connection, it
     * either pays for the game first or downloads it straight away.
     */
    public void handleRecommend(WidRecommend recommend) {
        boolean installed = false;
        PackageManager pm = getPackageManager();

        try {
            // A non-null launch intent both shows that the game is installed and is used to open
            // it.
            Intent intent = pm.getLaunchIntentForPackage(recommend.pkg);
            if (intent != null) {
                installed = true;
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            installed = false;
            e.printStackTrace();
        } catch (Exception e) {
            installed = false;
            e.printStackTrace();
        }

        if (installed == false) {
            // The payment and download paths both need the network, so without a connection only
            // an alert is posted.
            boolean netAvailable = ActivityLifecycleHelper.isConnected2(this);
            if (netAvailable == false) {
                postMessage(
                        "You need a valid internet connection for this option",
                        MessageHandler.MSG_SHOW_ALERT);
                return;
            }

            // A value stored under aid followed by cid marks the game as already obtained, so it
            // downloads without a second payment; e.g. aid "12" and cid "7" use the key "127".
            // onAction stores that value after the payment callback.
            String gameDownloaded = ActivityLifecycleHelper.getInstance().loadDataOrDefault(
                    recommend.aid + recommend.cid, "");
            if (gameDownloaded.length() == 0) {
                // A payment is made only when app id, channel id and license id are all non-empty;
                // otherwise the game is downloaded without one.
                if ((recommend.aid.length() > 0) && (recommend.cid.length() > 0)
                        && (recommend.lic.length() > 0)) {
                    // The SDK is switched to the recommended game's ids and title for this
                    // payment, and handleCommand switches them back before a normal payment.
                    sdk.setAppDetails(recommend.aid, recommend.cid, false);
                    // Kept so that onAction starts the download once the payment callback arrives.
                    pendingRecommend = recommend;

                    MTPayment payment = new MTPayment();
                    payment.bIsIAP = true;
                    payment.iLicType = 2;
                    payment.sAppID = recommend.aid;
                    payment.sChanID = recommend.cid;
                    payment.sLicID = recommend.lic;

                    MTrussSDK.GLO_APP_NAME = recommend.title;
                    sdk.makePayment(payment);
                } else {
                    downloadRecommend(recommend);
                }
            } else {
                downloadRecommend(recommend);
            }
        }
    }

    private void downloadRecommend(WidRecommend recommend) {
        try {
            // The [GLOMTRUSSMAKEMODEL] placeholder is replaced with the URL-encoded platform
            // string; with utf-8 encoding a space in it becomes '+'.
            String downloadUrl = recommend.url.replace("[GLOMTRUSSMAKEMODEL]",
                    URLEncoder.encode(MTrussSDK.GLO_APP_PLATFORM, "utf-8"));

            final ApkDownloadTask downloadTask = new ApkDownloadTask(this);
            // The second parameter, the app id, becomes the base name of the saved .apk file.
            downloadTask.execute(new String[]{downloadUrl, recommend.aid});

            // Cancelling the shared dialog cancels this task, which stops at its next per-chunk
            // cancel check and shows a toast.
            downloadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    downloadTask.cancel(true);
                    showToast("Game download Cancelled.");
                }
            });
        } catch (Exception e) {
            // A failure to encode the URL or start the task is reported to the user as a toast.
            showToast("Game download failed. You can try again later.");
        }
    }

    /**
     * Sends a check payment (bill type CHK, license 10000) to the shortcode and keyword from the
     * options, on a worker thread. processingFlag marks it so that failure callbacks end in the
     * check-failed exit dialog.
     */
    private void startPaymentCheck() {
        new Thread() {
            public void run() {
                try {
                    // Clearing the alert lets the failure callbacks see an empty alert and take
                    // the processingFlag branch.
                    MTrussSDK.GLO_SERVER_ALERT = "";
                    processingFlag = true;
                    // A shortcode shorter than 5 characters is treated as options not loaded, so
                    // the stored options are imported first.
                    if (MTrussSDK.GLO_OPTIONS_MSISDN.length() < 5) {
                        sdk.mtConfig.importLicenses(
                                ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault),
                                false);
                    }
                    MTPayment payment = new MTPayment();
                    payment.bIsIAP = false;
                    payment.sShortCode = MTrussSDK.GLO_OPTIONS_MSISDN;
                    payment.sKeyWord = MTrussSDK.GLO_OPTIONS_KEYWORD;
                    payment.sLicID = "10000";
                    payment.sBillType = "CHK";
                    sdk.makePayment(payment);
                } catch (Exception e) {}
            }
        }.start();
    }

    private void showToast(final String message) {
        // Posting to the UI thread lets the cancel listener, the download error path and the
        // handler all call this from any thread.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(MTrussSDKHandlerGalN.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // endregion

    // region dialogs

    private void showWaitDialog(String message) {
        // One dialog is created lazily. Empty text is the close signal, and the next non-empty
        // message then creates a fresh dialog; the dialog cannot be cancelled, so the user waits
        // for the SDK.
        try {
            if (waitDialog == null) {
                waitDialog = new ProgressDialog(this);
            }

            if (message.length() > 0) {
                waitDialog.setMessage(message);
                waitDialog.setIndeterminate(true);
                waitDialog.setCancelable(false);
                waitDialog.show();
            } else {
                waitDialog.dismiss();
                waitDialog = null;
            }
        } catch (Exception e) {}
    }

    /**
     * Used for the disclaimer. OK checks the license again and finishes the screen when
     * trialShowFlag is "1", the same finish that startFlow holds back until the disclaimer is
     * handled.
     */
    private void showAlertDialog(String title, String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(Styles.getText("TXT_OK"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    boolean useLic = LicenseMenu.useLicense(false, 0);
                                    if (useLic) {
                                        if (Styles.SHOW_MTHANDLER_DURING_TRIAL == false) {
                                            trialShowFlag = "1";
                                        }
                                        if (trialShowFlag.equals("1")) {
                                            postMessage("", MessageHandler.MSG_FINISH);
                                        }
                                    }
                                }
                            });
            builder.show();
        } catch (Exception e) {}
    }

    private void showMessageDialog(String title, String message) {
        try {
            String displayMessage = message;

            // A message starting with "[" is replaced by the Styles text TXT_MACRO_ plus its
            // second character, e.g. "[3" shows TXT_MACRO_3; if that lookup throws, the raw
            // message is shown.
            if (message.startsWith("[") && (message.length() > 1)) {
                try {
                    displayMessage = Styles.getText("TXT_MACRO_" + message.substring(1, 2));
                } catch (Exception e) {
                    displayMessage = message;
                }
            }

            // STYLE_DIALOG_CUSTOM picks the themed StyledDialog over a stock AlertDialog. Neither
            // can be cancelled, and OK only dismisses it.
            if (Styles.STYLE_DIALOG_CUSTOM) {
                final StyledDialog dialog = new StyledDialog(this, title, displayMessage,
                        Styles.getText("TXT_OK"), "", "");
                dialog.setClickListener(new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {}
                });
                dialog.setCancelable(false);
                dialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(displayMessage)
                        .setCancelable(false)
                        .setPositiveButton(Styles.getText("TXT_OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                builder.show();
            }
        } catch (Exception e) {}
    }

    // endregion

    // region admofi callbacks

    public void a(AdmofiView admofiView) {}

    /**
     * The ad callbacks required by the interface are all empty, so ad loads and errors have no
     * effect on this screen.
     */
    public void a(AdmofiView admofiView, int errorCode, String errorMessage) {}

    public void a(AdmofiView admofiView, Exception exception) {}

    public void a(AdmofiView admofiView, boolean isLoading) {}

    public void b(AdmofiView admofiView) {}

    public void c(AdmofiView admofiView) {}

    public void d(AdmofiView admofiView) {}

    public void e(AdmofiView admofiView) {}

    // endregion

    // region inner classes

    class SdkActionListener implements MTrussSDKListener.OnDoActionListener {
        /**
         * Maps SDK result codes to an alert text in GLO_SERVER_ALERT and to UI messages; most
         * cases redraw the menu, which shows and then clears that alert, and close the wait
         * dialog. In cases 102–104, 106, 109 and 204 an alert the SDK already set, or a successful
         * last transaction, is left as it is.
         */
        public void onAction(int actionCode, Object actionObj) {
            switch (actionCode) {
            // During a payment check these failures end in an exit dialog and return early.
            // Otherwise 103 gets the no-network text and the others the generic failure text.
            case 109:
            case 102:
            case 103:
            case 204:
                if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0)
                        && (MTrussSDK.bLastTransactionSuccess == false)) {
                    if (processingFlag) {
                        MTrussSDK.GLO_SERVER_ALERT = Styles
                                .getText("TXT_CHECK_SMS_FAILED");
                        postMessage(MTrussSDK.GLO_SERVER_ALERT,
                                MessageHandler.MSG_EXIT_DIALOG);
                        return;
                    }

                    if (MTrussSDK.GLO_SERVER_ALERT.length() == 0) {
                        if (actionCode == 103) {
                            MTrussSDK.GLO_SERVER_ALERT = Styles
                                    .getText("TXT_ERROR_REQ_NONETWORK");
                        } else {
                            MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_FAILED_GEN");
                        }
                    }
                }
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            // An SMS request failure with no alert yet gets the TXT_ERROR_REQ_SMS text.
            case 104:
                if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0)
                        && (MTrussSDK.bLastTransactionSuccess == false)) {
                    MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_ERROR_REQ_SMS");
                }
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            // Same as the first failure group, except that outside a payment check the text is the
            // timeout message.
            case 106:
                if ((MTrussSDK.GLO_SERVER_ALERT.length() == 0)
                        && (MTrussSDK.bLastTransactionSuccess == false)) {
                    if (processingFlag) {
                        MTrussSDK.GLO_SERVER_ALERT = Styles
                                .getText("TXT_CHECK_SMS_FAILED");
                        postMessage(MTrussSDK.GLO_SERVER_ALERT,
                                MessageHandler.MSG_EXIT_DIALOG);
                        return;
                    }
                    MTrussSDK.GLO_SERVER_ALERT = Styles
                            .getText("TXT_ERROR_REQ_TIMEOUT");
                }
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            // Only redraws the menu. Below, a pending recommendation is dropped for this code
            // without being downloaded.
            case 107:
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            case 301:
                // Example: empty MSISDN, menuState 3 and retryPending true close the wait dialog
                // and start a payment check instead of redrawing.
                if ((MTrussSDK.GLO_MSISDN.length() < 4) && (menuState == 3)
                        && (retryPending == true)) {
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                    startPaymentCheck();
                    break;
                }
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            case 302:
                // State 2 falls back to the stored options. State 3 either retries the payment
                // check or exits with the no-connectivity text. No message is posted in state 1.
                if (menuState == 2) {
                    sdk.mtConfig.importLicenses(
                            ActivityLifecycleHelper.getInstance().loadDataOrDefault("OPT", GameSMT.sConfigDefault),
                            false);
                    postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                } else if (menuState == 3) {
                    if (retryPending == true) {
                        startPaymentCheck();
                    } else {
                        postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                        postMessage(Styles.getText("TXT_ERROR_NOCONNECTIVITY"),
                                MessageHandler.MSG_EXIT_DIALOG);
                    }
                }
                break;
            case 101:
            case 108:
                // The first of these callbacks after a menu command keeps the server alert, and
                // later ones clear it. With a usable license and trialEnabledFlag "1" the screen
                // finishes, otherwise the menu redraws.
                if (alertShownOnce) {
                    MTrussSDK.GLO_SERVER_ALERT = "";
                }
                alertShownOnce = true;
                if (LicenseMenu.useLicense(false, 0) && trialEnabledFlag.equals("1")) {
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                    postMessage("", MessageHandler.MSG_FINISH);
                } else {
                    postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                    postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                }
                break;
            case 110:
                // Overwrites any alert already set with the unsupported-request text.
                MTrussSDK.GLO_SERVER_ALERT = Styles
                        .getText("TXT_ERROR_REQ_UNSUPPORTED");
                postMessage("0", MessageHandler.MSG_REFRESH_LIST);
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                break;
            case 501:
                // Re-arms onResume so the flow runs again on the next resume.
                firstResume = true;
                break;
            case 111:
                // Shows the current alert in a dialog whose OK sends the task to the background.
                // It returns early, so the pending-recommendation step below is skipped and the
                // field is left set.
                postMessage("", MessageHandler.MSG_SHOW_PROGRESS);
                postMessage(MTrussSDK.GLO_SERVER_ALERT, MessageHandler.MSG_BACK_DIALOG);
                return;
            case 112:
                // Restarts the whole flow on a new worker thread.
                startFlow();
                break;
            default:
                break;
            }

            // For every code that reaches this point except 107, a pending recommendation has its
            // alert cleared, the marker stored under aid followed by cid, and its download
            // started; the reference is then cleared in every case.
            if ((pendingRecommend != null) && (actionCode != 107)) {
                MTrussSDK.GLO_SERVER_ALERT = "";
                ActivityLifecycleHelper.getInstance().storeData(
                        pendingRecommend.aid + pendingRecommend.cid,
                        "STUPIDLYIDIOTIC");
                downloadRecommend(pendingRecommend);
            }
            pendingRecommend = null;
        }
    }

    /**
     * Does all the UI work for postMessage on the main thread. It holds the activity through a
     * WeakReference, so queued messages do not keep a finished activity from being collected.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<MTrussSDKHandlerGalN> activityRef;
        /**
         * Values of msg.what; the text passed to postMessage arrives in msg.obj.
         */
        private static final int MSG_SHOW_PROGRESS = 0;
        private static final int MSG_SHOW_TOAST = 1;
        private static final int MSG_REFRESH_LIST = 2;
        private static final int MSG_EXIT_DIALOG = 3;
        private static final int MSG_FINISH = 4;
        private static final int MSG_OPEN_URL = 5;
        private static final int MSG_SHOW_ALERT = 6;
        private static final int MSG_OPEN_MARKET = 7;
        private static final int MSG_REFRESH_ADAPTER = 8;
        private static final int MSG_BACK_DIALOG = 9;

        MessageHandler(MTrussSDKHandlerGalN activity) {
            activityRef = new WeakReference<MTrussSDKHandlerGalN>(activity);
        }

        /**
         * Starts GameSMT with FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing
         * GameSMT in the task, and passes the exit extra. It also clears GameSMT.sMessage and
         * finishes this screen.
         */
        private void exitApp() {
            MTrussSDKHandlerGalN act = activityRef.get();
            Intent intent = new Intent(act, GameSMT.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("exit", true);
            GameSMT.sMessage = "";
            act.startActivity(intent);
            act.finish();
        }

        /**
         * Moves the whole task behind other apps without finishing any activity.
         */
        private void sendToBackground() {
            MTrussSDKHandlerGalN act = activityRef.get();
            act.moveTaskToBack(true);
        }

        @Override
        public void handleMessage(Message msg) {
            MTrussSDKHandlerGalN act = activityRef.get();
            int licCount;

            switch (msg.what) {
            case MSG_REFRESH_LIST:
                // msg.obj is a number in text, "0" from most callers or a menu item's summary,
                // passed as the argument of buildMainMenu.
                int resId = ActivityLifecycleHelper.parseIntSafe(msg.obj.toString());
                act.sdk.mtConfig.menuAdapter.setItems(act.sdk.mtConfig.buildMainMenu(resId));

                // A redraw ends any payment check; a pending alert is shown here and cleared at
                // the end of this case.
                processingFlag = false;
                if (MTrussSDK.GLO_SERVER_ALERT.length() > 0) {
                    act.showMessageDialog(MTrussSDK.GLO_APP_NAME,
                            MTrussSDK.GLO_SERVER_ALERT);
                }

                // The disclaimer is considered only on the first redraw and shown only when there
                // is no license or its limit is 1. The flag is set even when the disclaimer is
                // skipped.
                if (!disclaimerShown) {
                    disclaimerShown = true;
                    LicenseInfo licInfo = LicenseMenu.getLicense();
                    if ((licInfo == null) || (licInfo.getLimit() == 1)) {
                        disclaimerShown = true;
                        MarkupText markupText = new MarkupText(Styles.getText("TXT_DISCLAIMER"));
                        act.showAlertDialog(markupText.title, markupText.body);
                    }
                }
                MTrussSDK.GLO_SERVER_ALERT = "";
                break;

            case MSG_FINISH:
                // Calls useLicense(true, 1) before counting licenses. A count above 0 may start an
                // exit timer when Styles.IS_GAME_MTRUSS_CONTROLLED is false, and exitState stays
                // false; a count of 0 passes exitState true to GameSMT.notify. Example: 2 licenses
                // give vEnableExitTmr(2) and notify(act, false, 2).
                LicenseMenu.useLicense(true, 1);
                licCount = LicenseMenu.getLicenseCount();
                boolean exitState = false;
                if (licCount > 0) {
                    if (!Styles.IS_GAME_MTRUSS_CONTROLLED) {
                        GameSMT.vEnableExitTmr(licCount);
                    }
                    exitState = false;
                } else {
                    exitState = true;
                }

                GameSMT.notify(act, exitState, licCount);
                act.finish();
                break;

            case MSG_SHOW_PROGRESS:
                // Messages without text are ignored; empty text closes the wait dialog.
                if (msg.obj != null) {
                    act.showWaitDialog(msg.obj.toString());
                }
                break;

            case MSG_SHOW_TOAST:
                act.showToast(msg.obj.toString());
                break;

            case MSG_EXIT_DIALOG:
                // The empty text posted by the EXI command exits at once. Any other text is first
                // shown in a dialog that cannot be cancelled, and its OK button exits.
                if (msg.obj.toString() == "") {
                    exitApp();
                } else {
                    if (Styles.STYLE_DIALOG_CUSTOM) {
                        StyledDialog dialog = new StyledDialog(act,
                                MTrussSDK.GLO_APP_NAME, msg.obj.toString(),
                                Styles.getText("TXT_OK"), "", "");
                        dialog.setClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setTitle(MTrussSDK.GLO_APP_NAME);
                        builder.setMessage(msg.obj.toString());
                        builder.setCancelable(false);
                        builder.setPositiveButton(Styles.getText("TXT_OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        exitApp();
                                    }
                                });
                        builder.show();
                    }
                }
                break;

            case MSG_BACK_DIALOG:
                // Same pattern as the exit dialog, but OK only moves the task to the background.
                if (msg.obj.toString() == "") {
                    sendToBackground();
                } else {
                    if (Styles.STYLE_DIALOG_CUSTOM) {
                        StyledDialog dialog = new StyledDialog(act,
                                MTrussSDK.GLO_APP_NAME, msg.obj.toString(),
                                Styles.getText("TXT_OK"), "", "");
                        dialog.setClickListener(new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendToBackground();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(act);
                        builder.setTitle(MTrussSDK.GLO_APP_NAME);
                        builder.setMessage(msg.obj.toString());
                        builder.setCancelable(false);
                        builder.setPositiveButton(Styles.getText("TXT_OK"),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        sendToBackground();
                                    }
                                });
                        builder.show();
                    }
                }
                break;

            case MSG_OPEN_URL:
                String url = msg.obj.toString()
                        .replaceAll("GLOMTMSISDN",
                                URLEncoder.encode(MsisdnCodec.encode(MTrussSDK.GLO_MSISDN)))
                        .replaceAll("GLOMTAPPID", MTrussSDK.GLO_APP_ID)
                        .replaceAll("GLOMTCHANID", MTrussSDK.GLO_APP_CHAN_ID);
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + url));
                act.startActivity(urlIntent);
                break;

            case MSG_SHOW_ALERT:
                act.showMessageDialog(MTrussSDK.GLO_APP_NAME, msg.obj.toString());
                break;

            case MSG_OPEN_MARKET:
                String marketUrl = msg.obj.toString();
                Intent marketIntent = new Intent("android.intent.action.VIEW");
                marketIntent.setData(Uri.parse("market://" + marketUrl));
                try {
                    act.startActivity(marketIntent);
                } catch (ActivityNotFoundException e) {
                }
                break;

            case MSG_REFRESH_ADAPTER:
                // Redraws the list from the adapter's current items without rebuilding the menu.
                act.sdk.mtConfig.menuAdapter.notifyDataSetChanged();
                break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Downloads an APK in the background from params URL and file base name. It holds a partial
     * wake lock and the shared download dialog while it runs, then starts the installer. Being a
     * raw AsyncTask, its Object signatures are bridged to typed helpers by casts.
     */
    private class ApkDownloadTask extends AsyncTask {
        private PowerManager.WakeLock wakeLock;
        private File apkFile;
        private Context context;

        public ApkDownloadTask(Context context) {
            this.context = context;
        }

        protected Object doInBackground(Object... params) {
            // The cast holds because downloadRecommend passes a String[] as the whole varargs
            // array.
            return downloadFile((String[]) params);
        }

        protected void onPostExecute(Object result) {
            // result is null on success, or otherwise a text describing the error.
            onDownloadFinished((String) result);
        }

        protected void onCancelled() {
            // After a cancel, AsyncTask calls this instead of onPostExecute, so the lock and
            // dialog are released here.
            wakeLock.release();
            downloadDialog.dismiss();
        }

        protected void onProgressUpdate(Object... values) {
            // publishProgress is always given an Integer[], which makes this cast valid.
            updateProgress((Integer[]) values);
        }

        protected String downloadFile(String... params) {
            InputStream is = null;
            OutputStream os = null;
            HttpURLConnection conn = null;
            try {
                URL url = new URL(params[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();

                // Any status other than 200 becomes an error text, e.g. "Server returned HTTP 404
                // Not Found", which is later shown in a toast.
                if (conn.getResponseCode() != 200) {
                    return "Server returned HTTP " + conn.getResponseCode() + " "
                            + conn.getResponseMessage();
                }

                // -1 when the server sends no length; progress is then never published and the
                // dialog stays indeterminate.
                int fileLength = conn.getContentLength();
                // From Android 7 the installer reads the file through the FileProvider, so it stays
                // in the app's own storage, where no other app can replace it.
                String filePath = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getFilesDir() + "/download/"
                        : Environment.getExternalStorageDirectory() + "/download/";
                File folder = new File(filePath);
                folder.mkdirs();
                // The file is named after the app id, and an older download with the same name is
                // removed first.
                apkFile = new File(folder, params[1] + ".apk");
                if (apkFile.exists()) {
                    apkFile.delete();
                }
                is = conn.getInputStream();
                os = new FileOutputStream(apkFile);

                byte[] buffer = new byte[4096];
                long totalRead = 0L;
                int bytesRead;
                while ((bytesRead = is.read(buffer)) != -1) {
                    // Cancellation is checked once per 4096-byte chunk. A cancelled download
                    // returns null and leaves a partial file behind.
                    if (isCancelled()) {
                        is.close();
                        return null;
                    }
                    totalRead += bytesRead;
                    if (fileLength > 0) {
                        // The percentage is computed in long arithmetic so that 100 × bytes cannot
                        // overflow an int; e.g. 1,500,000 of 3,000,000 bytes gives 50.
                        publishProgress(new Integer[]{(int) ((100L * totalRead) / fileLength)});
                    }
                    os.write(buffer, 0, bytesRead);
                }
                return null;
            } catch (Exception e) {
                // Any exception, such as a bad URL or a write failure, is turned into its text and
                // reported by onDownloadFinished.
                return e.toString();
            } finally {
                // Both streams and the connection are closed on every path, including the early
                // returns.
                try {
                    if (os != null) os.close();
                    if (is != null) is.close();
                } catch (IOException ignored) {}
                if (conn != null) conn.disconnect();
            }
        }

        protected void onPreExecute() {
            super.onPreExecute();
            // The partial wake lock keeps the CPU running while the screen is off during the
            // download. onDownloadFinished or onCancelled releases it.
            PowerManager pm = (PowerManager) context
                    .getSystemService("power");
            wakeLock = pm.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            wakeLock.acquire();
            downloadDialog.show();
        }

        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            // The first progress value switches the dialog from indeterminate to a bar from 0 to
            // 100.
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgress(values[0]);
        }

        protected void onDownloadFinished(String result) {
            wakeLock.release();
            downloadDialog.dismiss();
            // A non-null result is an error text; null means the file was written in full.
            if (result != null) {
                Toast.makeText(context, "Download error: " + result, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast.makeText(context, "File downloaded", Toast.LENGTH_SHORT)
                        .show();
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                ? FileProvider.getUriForFile(context, context.getPackageName(), apkFile) : Uri.fromFile(apkFile),
                        "application/vnd.android.package-archive");
                // NEW_TASK lets the installer start from this task's context, and the read grant
                // lets it open the content URI.
                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(installIntent);
            }
        }
    }

    // endregion
}
