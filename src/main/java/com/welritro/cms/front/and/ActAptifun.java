/*
 * Runs the app's home screen: a side drawer, a tabbed ViewPager of HomeTabFragment pages, a mini
 * player in a sliding-up panel, and overlay fragments added to albumslist_container. onCreate
 * wires the views, creates the loading dialog, posts message 13 and calls loadContent, which asks
 * ApiManager for the home data asynchronously. ApiManager reports back through
 * ActionStatusHandler, which turns status codes into "what" codes for the static MessageHandler;
 * that handler then rebuilds the tabs, drawer, premium banner and profile on the main thread. The
 * view pager, adapter, tab strip, toolbar, handler and instance are static, so the nested static
 * classes can reach them, and each onCreate overwrites them. NetworkCheckReceiver watches
 * connectivity and offers a reload through the same loading path that onCreate and
 * connectToNetwork use.
 */
package com.welritro.cms.front.and;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.econet.musicplayer.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.StoragePaths;
import com.welritro.aptifun.videoplayer.MediaServer;
import com.welritro.cms.front.PlaylistManager;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppLogger;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.model.Attachment;
import com.welritro.cms.front.and.model.Banner;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.DrawerItem;
import com.welritro.cms.front.and.model.Header;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Text;
import com.welritro.cms.front.and.model.Video;
import com.welritro.cms.front.controls.CircleImageView;
import com.welritro.cms.front.controls.ContentAdapter;
import com.welritro.cms.front.controls.DrawerListAdapter;
import com.welritro.cms.front.controls.FlowLayout;
import com.welritro.cms.front.controls.SlidingTabLayout;
import com.welritro.cms.front.subscription.ActUserCGPage;
import com.welritro.cms.front.subscription.SubscriptionResult;
import com.sollalio.MediaPlaybackController;
import com.sollalio.NowPlayingFragment;
import com.sollalio.PlaybackActions;
import com.tornero.analytics.AnalyticsTracker;
import com.tornero.push.tppoosh.adapters.VNotificationHandler;

import dm.audiostreamer.MediaMetaData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Besides the lifecycle callbacks, the activity keeps a stack of back handlers, forwards
 * permission results, and routes drawer, toolbar and mini-player actions to fragments, activities
 * or ApiManager calls.
 */
public class ActAptifun extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Return values of getNetworkType; getNetworkStatus maps NETWORK_WIFI and NETWORK_MOBILE to
     * the same "available" text and NETWORK_NONE to the "Not connected" text.
     */
    public static int NETWORK_WIFI = 1;
    public static int NETWORK_MOBILE = 2;
    public static int NETWORK_NONE = 0;
    private static String LOG_TAG = "vnAptifun";
    /**
     * Created in onCreate on the main thread, so every message it handles runs on the main thread;
     * sendMessage and requestCleanup need onCreate to have run before they are called.
     */
    private static Handler messageHandler;
    /**
     * Static so MessageHandler, NetworkCheckReceiver and HomeTabFragment can reach the current
     * pager; MSG_CLEANUP sets both this and viewPager to null, and the next onCreate creates them
     * again.
     */
    private static HomePagerAdapter pagerAdapter;
    private static ViewPager viewPager;
    /**
     * Request code for the account page started from the drawer's "my account" group;
     * onActivityResult acts only on this code together with RESULT_OK.
     */
    private static int REQUEST_MY_ACCOUNT = 9000;
    private static int REQUEST_CODE_SECONDARY = 8000;
    /**
     * Read by message 7: 2 selects the "new" sort, 3 selects "top", and any other value sends an
     * empty sort option to filterCategory.
     */
    public static int listSortMode;
    public static int defaultTab = 1;
    /**
     * Set to the newest activity in onCreate; the mini player's add-to-playlist action passes it
     * to PlaylistManager.
     */
    public static ActAptifun instance;
    static SlidingTabLayout tabLayout;
    public static Toolbar toolbar;
    static ProgressDialog loadingDialog;
    /**
     * Created only when the download service connects, bound to uiHandler so that results arrive
     * on the main thread.
     */
    MyResultReceiver resultReceiver;
    private ImageView appLogo = null;
    private LinearLayout accountLayout = null;
    private TextView phoneNumberText = null;
    private TextView userNameText = null;
    private CircleImageView userImage = null;
    private LinearLayout premiumLayout = null;
    private TextView premiumText = null;
    SubscriptionCallback subscriptionCallback = null;
    /**
     * Starts true and is cleared by showUpgradeDialog, so the upgrade prompt appears at most once
     * for each activity instance.
     */
    public boolean upgradeCheckEnabled = true;
    /**
     * Set by other screens; onRequestPermissionsResult forwards results to it before calling the
     * superclass.
     */
    public ActivityCompat.OnRequestPermissionsResultCallback permissionCallback = null;
    /**
     * Stack of back handlers: addBackHandler pushes without duplicates, popBackHandler drops the
     * top, and onBackPressed calls the top entry's onRefresh.
     */
    public ArrayList<RefreshCallback> backHandlers = new ArrayList<>();
    /**
     * Set to true while a favourite toggle from the mini player is pending, and back to false when
     * the worker thread finishes or fails.
     */
    boolean favouriteInProgress = false;
    /**
     * Category passed to filterCategory when message 7 arrives; it starts as "0" and nothing in
     * this class changes it.
     */
    private String categoryId = "0";
    ApiManager contentManager = null;
    public ActionCallbacks.ActionCallback actionListener = null;
    /**
     * Built lazily by showLoadingDialog, shown by message 13, and dismissed by messages 3 and 5
     * and by HomeTabFragment.refreshItems.
     */
    private Dialog loadingScreenDialog = null;
    PackageManager packageManager = null;
    LinearLayout noNetworkLayout = null;
    /**
     * Read from the launch intent's "subname" extra; loadContent sends an empty string when the
     * extra is absent.
     */
    String subName = "";
    String subHeading = "";
    TextView errorText = null;
    TextView retryButton = null;
    TextView statusText = null;
    /**
     * Loaded from the "LANG" preferences in onCreate; an empty stored value falls back to "en",
     * and either value is copied to AppSession.installSource.
     */
    String locale = null;
    SharedPreferences prefs = null;
    public boolean serviceBound = false;
    public boolean isOffline = false;
    private SwipeRefreshLayout swipeRefresh = null;
    private boolean drawerOpen = false;
    private ImageView searchButton = null;
    private ImageView notificationButton = null;
    private TextView notificationBadge = null;
    private NetworkCheckReceiver networkReceiver = null;
    /**
     * Holds the subscription result work that SubscriptionCallback builds; onResume posts it, and
     * the runnable clears this field when it runs.
     */
    Runnable pendingRunnable = null;
    /**
     * On connection it stores the FileDownloader service, marks it bound and gives it a result
     * receiver; onDestroy unbinds only while serviceBound is true.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            ActAptifun.this.downloader = ((FileDownloader.LocalBinder) binder).getService();
            ActAptifun.this.serviceBound = true;
            // uiHandler is the Handler created first thing in onCreate, so the receiver delivers
            // on the main thread.
            ActAptifun.this.resultReceiver = new MyResultReceiver(ActAptifun.this.uiHandler);
            ActAptifun.this.downloader.setResultReceiver(ActAptifun.this.resultReceiver);
        }

        public void onServiceDisconnected(ComponentName name) {
            ActAptifun.this.serviceBound = false;
        }
    };
    public FileDownloader downloader;
    /**
     * Created once by setupMiniPlayer and placed in quickcontrols_container.
     */
    NowPlayingFragment miniPlayer;
    ProgressDialog progressDialog = null;
    ProgressDialog busyDialog = null;
    /**
     * Last anchor given to addBackHandler; setupMiniPlayer passes its current value to the player
     * once, so later changes do not reach the player.
     */
    private View anchorView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume and updateAccountMenu check
     * it before setting the account title.
     */
    private Menu optionsMenu;
    LayoutInflater layoutInflater;
    /**
     * Group name to child items, rebuilt together with drawerGroups by buildDrawerItems; if two
     * sections share a name, the later children replace the earlier ones while the group list
     * keeps both names.
     */
    private HashMap<String, List<DrawerItem>> drawerItemsByGroup;
    private List<String> drawerGroups;
    private Handler uiHandler;
    private DrawerListAdapter drawerAdapter;
    private ExpandableListView drawerList;
    DrawerLayout drawerLayout;
    Dialog alertDialog = null;
    AlertDialog.Builder upgradeDialogBuilder = null;
    FrameLayout quickControlsContainer;
    SlidingUpPanelLayout slidingPanel;
    View playerView;
    /**
     * Link given to openLink; message 11 reads it to choose which section to open, then resets it
     * to "".
     */
    String pendingLink = "";

    /**
     * Gets the download service's results on the handler it was built with.
     */
    class MyResultReceiver extends ResultReceiver {
        public MyResultReceiver(Handler handler) {
            super(handler);
        }

        protected void onReceiveResult(int resultCode, Bundle resultData) {
            if (resultData != null && resultData.containsKey("FILE_NAME")) {
                resultData.getString("FILE_NAME");
                resultData.getString("SID");
            }
        }
    }

    /**
     * Converts ApiManager status codes into MessageHandler messages: 101 to 3, 102 and 105 to 5,
     * 103 to 7, 104 to 8, 110 and 111 to 10, 112 to 11, and 113 to 12. Other codes are dropped.
     * The handler has no case for 8 or 10, so those messages end in its default branch.
     */
    private static class ActionStatusHandler implements ActionCallbacks.ActionCallback {
        private ActionStatusHandler() {
        }

        public void onAction(int status, Object result) {
            String message = "";
            switch (status) {
                case 101:
                    AppLogger.getInstance().logDebug(ActAptifun.LOG_TAG, "ActionStatusListener recieved STATUS_ONLINE_FETCH_SUCCESSFUL");
                    // The result is cast to String; any other type throws ClassCastException,
                    // which is caught here, so message stays "".
                    if (result != null) {
                        try {
                            message = (String) result;
                        } catch (Exception e) {
                        }
                    }
                    ActAptifun.sendMessage(message, 3);
                    return;
                case 102:
                    AppLogger.getInstance().logDebug(ActAptifun.LOG_TAG, "ActionStatusListener recieved STATUS_ONLINE_FETCH_FAILED");
                    ActAptifun.sendMessage("oops! Try Again.", 5);
                    return;
                case 103:
                    ActAptifun.sendMessage("", 7);
                    return;
                case 104:
                    ActAptifun.sendMessage("", 8);
                    return;
                case 105:
                    AppLogger.getInstance().logDebug(ActAptifun.LOG_TAG, "ActionStatusListener recieved STATUS_ONLINE_NETWORK_FAILED");
                    // A null result counts as false. A Boolean true re-enters onAction as 101 with
                    // a null result, so MSG_ONLINE_LOADED runs with an empty string; any other
                    // result shows the connection error through message 5.
                    if (result != null ? ((Boolean) result).booleanValue() : false) {
                        onAction(101, null);
                        return;
                    } else {
                        ActAptifun.sendMessage("Check your connection and try again.", 5);
                        return;
                    }
                default:
                    // The second switch covers the transaction-restore codes 110 and 111 and the
                    // pending-link codes 112 and 113.
                    switch (status) {
                        case 110:
                            ActAptifun.sendMessage("sucessfully restored all trasactions!", 10);
                            return;
                        case 111:
                            ActAptifun.sendMessage("failed to restore transactions!", 10);
                            return;
                        case 112:
                            ActAptifun.sendMessage("", 11);
                            return;
                        case 113:
                            ActAptifun.sendMessage("", 12);
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * Keeps the activity through a WeakReference so that queued messages do not hold it in memory;
     * messages are handled on the main thread where onCreate built this handler.
     */
    static class MessageHandler extends Handler {
        /**
         * These names record what each "what" code means; the switch below uses the matching
         * literals, and sendMessage callers pass the same numbers.
         */
        private static final int MSG_ALERT = 4;
        private static final int MSG_CHECK_FLAG = 6;
        private static final int MSG_CLEANUP = 9;
        private static final int MSG_CLOSE = 12;
        private static final int MSG_ERROR_DIALOG = 1;
        private static final int MSG_NETWORK_ERROR = 5;
        private static final int MSG_ONLINE_LOADED = 3;
        private static final int MSG_OPEN_PENDING = 11;
        private static final int MSG_OPEN_URL = 2;
        private static final int MSG_REQUEST_CATEGORY = 7;
        private static final int MSG_SHOW_LOADING = 13;
        private static final int MSG_TOAST = 0;
        private static final int MSG_UNUSED = 8;
        private static final int MSG_UNUSED_TWO = 10;
        private final WeakReference<ActAptifun> activityRef;

        MessageHandler(ActAptifun activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            ActAptifun activity = this.activityRef.get();
            // Each case reads msg.obj as the String that sendMessage put there.
            switch (msg.what) {
                case 0:
                    activity.showToast(msg.obj.toString());
                    break;
                case 1:
                    activity.showErrorDialog(msg.obj.toString());
                    break;
                case 2:
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://" + msg.obj.toString())));
                    break;
                // MSG_ONLINE_LOADED refreshes the whole screen after data arrives, in this order:
                // premium banner, licence banner, profile, account menu, pages and tabs, loading
                // dialog, upgrade prompt, drawer, and finally any pending widget link.
                case 3: {
                    final ActAptifun act = activity;
                    if (ActAptifun.toolbar != null) {
                        ActAptifun.toolbar.setTitle("");
                    }
                    if (act.noNetworkLayout != null) {
                        act.noNetworkLayout.setVisibility(View.INVISIBLE);
                    }
                    try {
                        // The banner is hidden only when the subscription status is "1" or "2". A
                        // null status throws inside the try, so the visibility is left as it was.
                        if (ApiManager.subscriptionDetails == null || !(ApiManager.subscriptionDetails.status.equals("1") || ApiManager.subscriptionDetails.status.equals("2"))) {
                            act.premiumLayout.setVisibility(View.VISIBLE);
                        } else {
                            act.premiumLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // Each enabled entry overwrites the banner's text, link tag, listener and
                        // colours, so the last enabled entry in the map's iteration order wins.
                        if (ApiManager.licenceGroups != null && ApiManager.licenceGroups.size() > 0) {
                            for (Map.Entry<String, Attachment> entry : ApiManager.licenceGroups.entrySet()) {
                                Attachment attachment = entry.getValue();
                                if (attachment != null && attachment.enabled.equalsIgnoreCase("true")) {
                                    act.premiumText.setText(attachment.text);
                                    try {
                                        act.premiumLayout.setTag(attachment.link);
                                        act.premiumLayout.setOnClickListener(new View.OnClickListener() {
                                            public void onClick(View btndrawerMenu) {
                                                try {
                                                    if (VCmsUtils.isNetworkAvailable(act.getApplicationContext())) {
                                                        act.drawerLayout.closeDrawer(Gravity.LEFT);
                                                        // The tag holds the link stored from attachment.link
                                                        // when the banner was configured.
                                                        String drawermenulink = (String) btndrawerMenu.getTag();
                                                        Intent intent = new Intent(act.getApplicationContext(), ActUserCGPage.class);
                                                        // The activity is started from the application
                                                        // context, so NEW_TASK is needed for the start to be
                                                        // accepted.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                        intent.putExtra("mlink", drawermenulink);
                                                        act.getApplicationContext().startActivity(intent);
                                                    } else {
                                                        Toast.makeText(act.getApplicationContext(), "No internet available!", Toast.LENGTH_LONG).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                        // Color.parseColor throws IllegalArgumentException on a
                                        // malformed colour. The catch below keeps the text, tag
                                        // and listener already set, but the colours are left
                                        // unchanged.
                                        act.premiumText.setTextColor(Color.parseColor(attachment.textColor));
                                        act.premiumLayout.setBackgroundColor(Color.parseColor(attachment.backgroundColor));
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                    try {
                        act.updateUserProfile();
                    } catch (Exception e4) {
                        e4.printStackTrace();
                    }
                    act.updateAccountMenu();
                    // pagerAdapter is null after MSG_CLEANUP; in that case no pages, drawer or
                    // upgrade prompt are rebuilt.
                    if (ActAptifun.pagerAdapter != null) {
                        // The tab strip is shown only when more than one tab exists; the offscreen
                        // limit is 1 either way.
                        if (ApiManager.tabs.size() > 1) {
                            ActAptifun.tabLayout.setVisibility(View.VISIBLE);
                            ActAptifun.viewPager.setOffscreenPageLimit(1);
                        } else {
                            ActAptifun.tabLayout.setVisibility(View.GONE);
                            ActAptifun.viewPager.setOffscreenPageLimit(1);
                        }
                        // setPages removes the old fragments and creates one per tab. Setting the
                        // adapter again makes the ViewPager ask for the new items, and the tab
                        // strip is rebound to it.
                        ActAptifun.pagerAdapter.setPages(act, ApiManager.tabs.size());
                        ActAptifun.viewPager.setAdapter(ActAptifun.pagerAdapter);
                        ActAptifun.tabLayout.setViewPager(ActAptifun.viewPager);
                        if (act.loadingScreenDialog != null) {
                            act.loadingScreenDialog.dismiss();
                        }
                        ActAptifun.viewPager.setVisibility(View.VISIBLE);
                        // Runs only while the flag is set and either AppSession.serverUrl or
                        // AppSession.apiKey is non-empty; showUpgradeDialog clears the flag.
                        if (act.upgradeCheckEnabled) {
                            if (!AppSession.serverUrl.equals("") || !AppSession.apiKey.equals("")) {
                                act.showUpgradeDialog();
                            }
                        }
                        // With no tabs the drawer keeps whatever adapter it had before.
                        if (ApiManager.tabs.size() > 0) {
                            act.buildDrawerItems();
                            act.drawerAdapter = new DrawerListAdapter(act, act.drawerGroups, act.drawerItemsByGroup);
                            act.drawerList.setAdapter(act.drawerAdapter);
                        }
                        try {
                            // The banner check is repeated after the page rebuild, with the same
                            // "1" or "2" rule as above.
                            if (ApiManager.subscriptionDetails == null || !(ApiManager.subscriptionDetails.status.equals("1") || ApiManager.subscriptionDetails.status.equals("2"))) {
                                act.premiumLayout.setVisibility(View.VISIBLE);
                            } else {
                                act.premiumLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                    // A widget link left in ActMainKScreen.contentWidget, for example by a push
                    // notification, is opened once data has loaded; message 11 or 12 clears it
                    // afterwards.
                    if (!ActMainKScreen.contentWidget.equals("")) {
                        new ContentRequest().contentWidget = ActMainKScreen.contentWidget;
                        act.openLink(ActMainKScreen.contentWidget);
                    }
                    break;
                }
                // MSG_ALERT: an empty message finishes the activity; otherwise a one-button,
                // non-cancelable dialog shows the text.
                case 4:
                    try {
                        if (msg.obj.toString() == "") {
                            activity.finish();
                            break;
                        }
                        try {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(activity, 5);
                            dialog.setTitle(AppStrings.appTitle);
                            dialog.setMessage(msg.obj.toString()).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            break;
                        } catch (Exception e6) {
                            e6.printStackTrace();
                            break;
                        }
                    } catch (Exception e7) {
                        e7.printStackTrace();
                        break;
                    }
                // MSG_NETWORK_ERROR hides the pager, shows the error layout with the text and a
                // retry button that runs connectToNetwork, dismisses the loading dialog and
                // rebuilds the drawer, which falls back to the offline group when there is no
                // network.
                case 5: {
                    final ActAptifun host = activity;
                    ActAptifun.viewPager.setVisibility(View.GONE);
                    if (host.noNetworkLayout != null) {
                        host.errorText.setText(msg.obj.toString());
                        host.retryButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                try {
                                    host.connectToNetwork();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        host.noNetworkLayout.setVisibility(View.VISIBLE);
                    }
                    try {
                        if (host.loadingScreenDialog != null && host.loadingScreenDialog.isShowing()) {
                            host.loadingScreenDialog.dismiss();
                        }
                    } catch (Exception e8) {
                        e8.printStackTrace();
                    }
                    try {
                        host.buildDrawerItems();
                        host.drawerAdapter = new DrawerListAdapter(host, host.drawerGroups, host.drawerItemsByGroup);
                        host.drawerList.setAdapter(host.drawerAdapter);
                        break;
                    } catch (Exception e9) {
                        e9.printStackTrace();
                        break;
                    }
                }
                case 6: {
                    boolean connected = activity.contentManager.isConnected;
                    break;
                }
                // Sends the sort option worked out from listSortMode, together with categoryId, to
                // ApiManager.filterCategory.
                case 7: {
                    String sortOption = "";
                    if (ActAptifun.listSortMode == 2) {
                        sortOption = "new";
                    } else if (ActAptifun.listSortMode == 3) {
                        sortOption = "top";
                    }
                    activity.contentManager.filterCategory(activity.categoryId, sortOption);
                    break;
                }
                // MSG_CLEANUP, sent by requestCleanup on exit: after it runs, the static pager and
                // adapter are null, so later code that reaches them through the class needs to
                // check for null.
                case 9:
                    try {
                        for (int c = 0; c < ActAptifun.pagerAdapter.getCount(); c++) {
                            ActAptifun.pagerAdapter.removePage(c);
                        }
                        ActAptifun.pagerAdapter.notifyDataSetChanged();
                        ActAptifun.viewPager.removeAllViews();
                        ActAptifun.pagerAdapter = null;
                        ActAptifun.viewPager = null;
                        break;
                    } catch (Exception e10) {
                        e10.printStackTrace();
                        break;
                    }
                // MSG_OPEN_PENDING opens the recommended item that ApiManager fetched for
                // pendingLink. The substring tests run in order because "section=content" also
                // matches "section=contentlist", so the contentlist test has to come first.
                case 11:
                    if (activity.contentManager != null && activity.contentManager.getRecommendedItem() != null) {
                        if (activity.pendingLink.contains("section=single")) {
                            try {
                                final ArrayList<MediaMetaData> playlist = new ArrayList<>();
                                Item item = activity.contentManager.getRecommendedItem();
                                // Builds a one-track playlist from the item, with
                                // AppSession.offlineMode, and hands it to the playback controller
                                // on the UI thread; this handler already runs there, so
                                // runOnUiThread runs it at once.
                                playlist.add(new MediaMetaData(item.label, item.link, item.thumbnail, item.sort, item.date, item.date, item.date, "hello", item.path, "sseemore", item.selected, item.note, item.extra, item, AppSession.offlineMode));
                                final ActAptifun act2 = activity;
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        MediaPlaybackController.replaceTracks(act2, playlist);
                                    }
                                });
                            } catch (Exception e11) {
                                e11.printStackTrace();
                            }
                        } else if (activity.pendingLink.contains("section=contentlist")) {
                            Item item2 = activity.contentManager.getRecommendedItem();
                            item2.imageUrl = "group";
                            ApiManager.openContent(item2, activity);
                        } else if (activity.pendingLink.contains("section=content")) {
                            try {
                                Item ci = new Item();
                                // The whole pending link travels in the item's footer, and
                                // AlbumsListFragment receives it under the CONTENT_WIDGET key.
                                ci.footer = activity.pendingLink;
                                AlbumsListFragment contentDetailsFragment = new AlbumsListFragment();
                                FragmentManager fm = activity.getSupportFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CONTENT_WIDGET", ci);
                                contentDetailsFragment.setArguments(bundle);
                                // commitAllowingStateLoss avoids an exception when the activity
                                // state is already saved; in that case the added fragment can be
                                // lost if the activity is recreated.
                                fm.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment).commitAllowingStateLoss();
                            } catch (Exception e12) {
                                e12.printStackTrace();
                            }
                        }
                    }
                    // Both links are cleared whatever branch ran, even when no recommended item
                    // came back, so a widget link is tried at most once.
                    ActMainKScreen.contentWidget = "";
                    activity.pendingLink = "";
                    break;
                // MSG_CLOSE, sent for status 113, closes the busy dialog and drops the widget link
                // without opening anything.
                case 12:
                    activity.hideBusyDialog();
                    ActMainKScreen.contentWidget = "";
                    break;
                // MSG_SHOW_LOADING shows the loading dialog if it exists and hides the pager with
                // INVISIBLE, which keeps its layout space. Callers run showLoadingDialog first so
                // that the dialog exists.
                case 13:
                    try {
                        if (activity.loadingScreenDialog != null && !activity.loadingScreenDialog.isShowing()) {
                            activity.loadingScreenDialog.show();
                        }
                        ActAptifun.viewPager.setVisibility(View.INVISIBLE);
                        break;
                    } catch (Exception e13) {
                        e13.printStackTrace();
                        break;
                    }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Registered with ActUserCGPage in each onResume. Both outcomes show the status dialog; a
     * "success" result also refetches the user status on a worker thread and then updates the
     * premium banner on the UI thread.
     */
    private class SubscriptionCallback implements SubscriptionResult.SubscriptionListener {
        private SubscriptionCallback() {
        }

        public void onResult(final String status, final String message) {
            // Deferred until the activity resumes
            ActAptifun.this.pendingRunnable = new Runnable() {
                public void run() {
                    // The field is cleared first, so a later onResume does not run the same result
                    // again.
                    ActAptifun.this.pendingRunnable = null;
                    try {
                        if (status == null || !status.equalsIgnoreCase("success")) {
                            ActAptifun.this.showStatusDialog(status, message);
                            return;
                        }
                        ActAptifun.this.showStatusDialog(status, message);
                        new Thread(new Runnable() {
                            public void run() {
                                try {
                                    // fetchUserStatus is a blocking call, so it runs off the main
                                    // thread; only the view update goes back through
                                    // runOnUiThread.
                                    ApiManager.getInstance(ActAptifun.this.getApplicationContext()).fetchUserStatus(ActAptifun.this);
                                    try {
                                        ActAptifun.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (ApiManager.subscriptionDetails == null || !(ApiManager.subscriptionDetails.status.equals("1") || ApiManager.subscriptionDetails.status.equals("2"))) {
                                                    ActAptifun.this.premiumLayout.setVisibility(View.VISIBLE);
                                                } else {
                                                    ActAptifun.this.premiumLayout.setVisibility(View.GONE);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                        }).start();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            };
        }
    }

    /**
     * Registered in onCreate for connectivity changes. When connected it hides the first tab's
     * offline view and asks whether to reload; when disconnected it refreshes the first tab's list
     * and shows its offline view.
     */
    public class NetworkCheckReceiver extends BroadcastReceiver {
        public NetworkCheckReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            String status = ActAptifun.getNetworkStatus(context);
            Log.e("Receiver ", "" + status);
            // Only the exact "Not connected to Internet" text counts as offline; a null status
            // counts as connected.
            if (status == null || !status.equals("Not connected to Internet")) {
                Log.e("Receiver ", "connected to internet");
                try {
                    // Only page 0 is checked. A null adapter or an empty page list throws, which
                    // the catch absorbs, and then no reload dialog is shown.
                    HomeTabFragment homeTab = (HomeTabFragment) ActAptifun.pagerAdapter.getItem(0);
                    if (homeTab != null) {
                        if (homeTab.offlineLayout != null) {
                            homeTab.offlineLayout.setVisibility(View.GONE);
                        }
                    }
                    AlertDialogBuilder alert = new AlertDialogBuilder(ActAptifun.this, 3).setTitleText(AppStrings.appTitle).setContentText("Network is available now,reload the page for more songs.").setCancelText("Cancel").setCancelClickListener(new AlertDialogBuilder.AlertDialogListener() {
                        public void onClick(AlertDialogBuilder dialog) {
                            try {
                                // Cancel removes the dismiss listener before dismissing, so no
                                // reload runs; Reload keeps it, so the dismiss starts the reload.
                                dialog.setOnDismissListener(null);
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setConfirmText("Reload").setConfirmClickListener(new AlertDialogBuilder.AlertDialogListener() {
                        public void onClick(AlertDialogBuilder dialog) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.setCanceledOnTouchOutside(false);
                    alert.setCancelable(false);
                    // Reload dismisses the dialog and the reload happens in the dismiss listener;
                    // Cancel drops that listener first.
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        // Repeats the loading sequence from onCreate after emptying
                        // ApiManager.tabs and removing the page fragments, so message 3 later
                        // builds a fresh set of pages.
                        public void onDismiss(DialogInterface dialog) {
                            try {
                                ApiManager.tabs.clear();
                                ActAptifun.pagerAdapter.clearPages(ActAptifun.this);
                                ActAptifun.this.showLoadingDialog();
                                ActAptifun.sendMessage("", 13);
                                ActAptifun.this.loadContent();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("Receiver ", "not connction");
                try {
                    HomeTabFragment homeTab = (HomeTabFragment) ActAptifun.pagerAdapter.getItem(0);
                    if (!(homeTab == null || homeTab.adapter == null)) {
                        homeTab.adapter.notifyDataSetChanged();
                    }
                    if (!(homeTab == null || homeTab.offlineLayout == null)) {
                        homeTab.offlineLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    /**
     * One page of the home pager. Only index 0 inflates a layout and loads content: FetchTask for
     * the first batch, and LoadMoreTask when the scroll reaches the bottom. Any other index
     * returns a null view.
     */
    public static class HomeTabFragment extends Fragment {
        public ContentAdapter adapter = null;
        public CardView emptyCard;
        public FlowLayout flowLayout;
        public RecyclerView recyclerView;
        public TextView retryText;
        public TextView tagsText;
        Handler handler = null;
        /**
         * Replaced by each fetch; the adapter gets copies of it through jItems.addAll and addAll.
         */
        private ArrayList<Item> items = new ArrayList<>();
        ProgressBar loadingBar = null;
        private ActAptifun host = null;
        LinearLayout failLayout = null;
        LayoutInflater inflater;
        public int tabIndex = 0;
        TextView loadAgainButton = null;
        LinearLayout tagsLayout;
        int headerHeight;
        private String categoryType = "";
        private RecyclerView quiltView;
        private Runnable refreshRunnable;
        private String title = "";
        public LinearLayout offlineLayout = null;
        /**
         * Set only in onResume for tab 0; the tab strip's page listener calls loadItems whenever
         * this is still false.
         */
        private boolean loaded = false;
        /**
         * Only one LoadMoreTask runs at a time: the scroll listener clears this flag when it
         * starts one, and onMoreLoaded sets it again.
         */
        boolean canLoadMore = true;

        /**
         * Loads the first batch. The background step reports "success" unconditionally, so an
         * empty or null list is what sends the page to the failure view.
         */
        private class FetchTask extends AsyncTask<String, Void, String> {
            private FetchTask() {
            }

            protected void onPreExecute() {
                HomeTabFragment.this.loadAgainButton.setVisibility(View.GONE);
                HomeTabFragment.this.loadingBar.setVisibility(View.VISIBLE);
            }

            protected void onPostExecute(String result) {
                onFetched(result);
            }

            protected String doInBackground(String... params) {
                return fetchInBackground(params);
            }

            protected void onProgressUpdate(Void... values) {
                reportProgress(values);
            }

            protected String fetchInBackground(String... params) {
                // items is assigned on the background thread and read in onFetched, which
                // AsyncTask runs on the main thread after the background step finishes.
                HomeTabFragment.this.items = HomeTabFragment.this.host.contentManager.fetchTabsOrCache("", HomeTabFragment.this.categoryType, HomeTabFragment.this.getActivity());
                return "success";
            }

            protected void onFetched(String result) {
                HomeTabFragment.this.loadingBar.setVisibility(View.GONE);
                // On failure the list is hidden and the load-again button shown; failLayout keeps
                // its current visibility.
                if (!result.equalsIgnoreCase("success") || HomeTabFragment.this.items == null || HomeTabFragment.this.items.size() <= 0) {
                    HomeTabFragment.this.quiltView.setVisibility(View.GONE);
                    HomeTabFragment.this.loadAgainButton.setVisibility(View.VISIBLE);
                    return;
                }
                HomeTabFragment.this.failLayout.setVisibility(View.GONE);
                HomeTabFragment.this.quiltView.setVisibility(View.VISIBLE);
                HomeTabFragment.this.refreshItems();
            }

            protected void reportProgress(Void... values) {
            }
        }

        private class LoadMoreTask extends AsyncTask<String, Void, String> {
            private LoadMoreTask() {
            }

            protected void onPreExecute() {
            }

            protected void onPostExecute(String result) {
                onMoreLoaded(result);
            }

            protected String doInBackground(String... params) {
                return fetchMore(params);
            }

            protected void onProgressUpdate(Void... values) {
                reportMoreProgress(values);
            }

            /**
             * params[0] is the offset worked out by the scroll listener: the adapter count minus
             * the footer just added. With 20 items plus the footer the count is 21, so "20" is
             * sent.
             */
            protected String fetchMore(String... params) {
                if (HomeTabFragment.this.items != null) {
                    HomeTabFragment.this.items.clear();
                }
                HomeTabFragment.this.items = HomeTabFragment.this.host.contentManager.fetchTabs("", HomeTabFragment.this.categoryType, params[0]);
                return "success";
            }

            protected void onMoreLoaded(String result) {
                // The footer Banner is removed and paging is allowed again even when nothing came
                // back, so the next scroll to the bottom asks again.
                HomeTabFragment.this.adapter.removeFooter();
                HomeTabFragment.this.canLoadMore = true;
                if (result.equalsIgnoreCase("success") && HomeTabFragment.this.items != null && HomeTabFragment.this.items.size() > 0) {
                    // All fetched items go into jItems, while only Video, Image, Header and Text
                    // items are added to the visible list.
                    ArrayList<Item> playlist = HomeTabFragment.this.filterPlayable();
                    HomeTabFragment.this.adapter.jItems.addAll(HomeTabFragment.this.items);
                    HomeTabFragment.this.adapter.addAll(playlist);
                }
            }

            protected void reportMoreProgress(Void... values) {
            }
        }

        /**
         * index is used with ApiManager.tabs for the title, so it must be a valid tab position;
         * only indices 0 and 1 take a category, and the others keep "".
         */
        public static HomeTabFragment newInstance(int tabIndex2, ActAptifun act) {
            HomeTabFragment fragment = new HomeTabFragment();
            fragment.host = act;
            fragment.title = fragment.getTitle(tabIndex2);
            fragment.tabIndex = tabIndex2;
            if (fragment.tabIndex == 1 || fragment.tabIndex == 0) {
                fragment.categoryType = ApiManager.tabs.get(fragment.tabIndex).category;
            }
            return fragment;
        }

        private void updateVisibility(int count) {
            try {
                if (!AppSession.debugEnabled) {
                    this.emptyCard.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                    this.retryText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (HomeTabFragment.this.host != null) {
                                HomeTabFragment.this.host.showHomeTab();
                            }
                        }
                    });
                } else if (FileDownloader.downloadQueue != null && FileDownloader.downloadQueue.size() == 0 && host.contentManager.searchContents(host).size() == 0) {
                    this.emptyCard.setVisibility(View.VISIBLE);
                    this.recyclerView.setVisibility(View.GONE);
                    this.retryText.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (HomeTabFragment.this.host != null) {
                                HomeTabFragment.this.host.showHomeTab();
                            }
                        }
                    });
                } else {
                    this.emptyCard.setVisibility(View.GONE);
                    this.recyclerView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Moves the shared pager to position 2 with smooth scrolling; nothing happens after
         * cleanup has nulled the pager.
         */
        public void switchToThirdTab() {
            if (ActAptifun.viewPager != null) {
                ActAptifun.viewPager.setCurrentItem(2, true);
            }
        }

        /**
         * quiltView exists only for tab 0; on other tabs the call throws and the empty catch
         * absorbs it.
         */
        public void onDestroy() {
            try {
                this.quiltView.removeAllViews();
                System.gc();
            } catch (Exception e) {
            }
            super.onDestroy();
        }

        public void onDetach() {
            super.onDetach();
        }

        /**
         * Removes any queued refresh so that it does not run while the page is paused.
         */
        public void onPause() {
            if (!(this.handler == null || this.refreshRunnable == null)) {
                this.handler.removeCallbacks(this.refreshRunnable);
            }
            super.onPause();
        }

        /**
         * Needs the host, its content manager and the adapter; the adapter is created only in tab
         * 0's onCreateView, so on other tabs this does nothing.
         */
        private void loadItems() {
            try {
                if (host != null && this.host.contentManager != null && this.adapter != null) {
                    new FetchTask().execute("");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Tab 0 loads only on its first resume; the loaded flag stops later resumes from fetching
         * again.
         */
        public void onResume() {
            if (this.tabIndex == 0) {
                if (!this.loaded) {
                    this.loaded = true;
                    loadItems();
                }
            }
            VCmsUtils.getInstance().setActivity(this.host);
            super.onResume();
        }

        public View onCreateView(LayoutInflater inflater2, ViewGroup container, Bundle savedInstanceState) {
            View v = null;
            try {
                // The fragment instance survives configuration changes, so the host reference and
                // items are kept as well.
                setRetainInstance(true);
                this.inflater = inflater2;
                // Only index 0 has a layout; other pages return null, which leaves them empty in
                // the pager.
                if (this.tabIndex == 0) {
                    v = inflater2.inflate(R.layout.n_layout_screen_home_fragment, container, false);
                    this.failLayout = (LinearLayout) v.findViewById(R.id.layout_datafail);
                    this.loadingBar = (ProgressBar) v.findViewById(R.id.prog_loading);
                    try {
                        this.loadingBar.getIndeterminateDrawable().setColorFilter(-13945460, PorterDuff.Mode.MULTIPLY);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    this.loadAgainButton = (TextView) v.findViewById(R.id.load_again_btn);
                    this.headerHeight = ((LinearLayout) v.findViewById(R.id.main_tab_layout)).getHeight();
                    // headerHeight ends as the display height in pixels minus 52, replacing the
                    // height read just before; a 1920-pixel screen gives 1868.
                    this.headerHeight = getResources().getDisplayMetrics().heightPixels - 52;
                    this.loadAgainButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View btnloadAgain) {
                            HomeTabFragment.this.loadItems();
                        }
                    });
                    this.flowLayout = (FlowLayout) v.findViewById(R.id.flow_layout_home);
                    this.tagsText = (TextView) v.findViewById(R.id.tagsTextView_home);
                    this.tagsLayout = (LinearLayout) v.findViewById(R.id.tags_layout);
                    if (this.tabIndex == 0) {
                        this.tagsLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.tagsLayout.setVisibility(View.GONE);
                    }
                    this.offlineLayout = (LinearLayout) v.findViewById(R.id.offline_view);
                    TextView unable_to_conect_txt = (TextView) v.findViewById(R.id.unable_to_conect);
                    TextView offline_music_txt = (TextView) v.findViewById(R.id.offline_music_text);
                    LinearLayout play_offline_music = (LinearLayout) v.findViewById(R.id.play_offline_music);
                    // Sets the first state of the offline view; NetworkCheckReceiver changes it on
                    // later connectivity broadcasts.
                    if (!VCmsUtils.isNetworkAvailable((Context) getActivity())) {
                        this.offlineLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.offlineLayout.setVisibility(View.GONE);
                    }
                    try {
                        play_offline_music.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View btnPlayOffline) {
                                try {
                                    AlbumsListFragment contentDetailsFragment = new AlbumsListFragment();
                                    FragmentManager fm = host.getSupportFragmentManager();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("OFFLINE_ITEMS", "offlineitems");
                                    contentDetailsFragment.setArguments(bundle);
                                    fm.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment).commitAllowingStateLoss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The font is applied through the host's assets, which needs the host set
                        // by newInstance.
                        TypefaceHelper.applyRegularFontKeepStyle(unable_to_conect_txt, this.host.getApplicationContext().getAssets());
                        TypefaceHelper.applyRegularFontKeepStyle(offline_music_txt, this.host.getApplicationContext().getAssets());
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    this.quiltView = (RecyclerView) v.findViewById(R.id.n_sh_fragment_quiltView);
                    this.quiltView.setHasFixedSize(false);
                    this.quiltView.setLongClickable(true);
                    // The adapter starts on this fragment's items list; later fetches assign new
                    // lists to items and reach the adapter through jItems and addAll.
                    this.adapter = new ContentAdapter(host.getApplicationContext(), this.host, this.quiltView, this.items, 12);
                    // Nested scrolling is turned off so that the surrounding NestedScrollView
                    // scrolls the whole list; its scroll listener below drives paging.
                    this.quiltView.setNestedScrollingEnabled(false);
                    ViewCompat.setNestedScrollingEnabled(this.quiltView, false);
                    this.quiltView.setAdapter(this.adapter);
                    ((NestedScrollView) v.findViewById(R.id.nestedddd)).setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        public void onScrollChange(NestedScrollView scrollView, int i, int i2, int i3, int i4) {
                            // Fires when the network is up, the scroll position has reached the
                            // bottom of the last child and the view is moving down. Example: child
                            // height 3000 and view height 1800 trigger once scrollY is 1200 or
                            // more, with the new scrollY above the old one.
                            if (VCmsUtils.isNetworkAvailable(HomeTabFragment.this.getActivity().getApplicationContext()) && scrollView.getChildAt(scrollView.getChildCount() - 1) != null && i2 >= scrollView.getChildAt(scrollView.getChildCount() - 1).getMeasuredHeight() - scrollView.getMeasuredHeight() && i2 > i4) {
                                int visibleItemCount = HomeTabFragment.this.quiltView.getLayoutManager().getChildCount();
                                int totalItemCount = HomeTabFragment.this.quiltView.getLayoutManager().getItemCount();
                                // Also requires the visible rows plus the first visible position
                                // to reach the item count, and no load in progress; for example 8
                                // visible from position 12 with 20 items passes.
                                if (visibleItemCount + HomeTabFragment.this.adapter.getLayoutManager().findFirstVisibleItemPosition() >= totalItemCount && HomeTabFragment.this.canLoadMore) {
                                    HomeTabFragment.this.canLoadMore = false;
                                    // The footer is added before the count is read, so the offset
                                    // sent is the count minus one.
                                    HomeTabFragment.this.adapter.addItem(new Banner());
                                    new LoadMoreTask().execute(new String[]{"" + (HomeTabFragment.this.quiltView.getLayoutManager().getItemCount() - 1)});
                                }
                            }
                        }
                    });
                } else {
                    v = null;
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            return v;
        }

        /**
         * quiltView is checked here because only tab 0 creates it.
         */
        public void onDestroyView() {
            try {
                if (this.quiltView != null) {
                    this.quiltView.removeAllViews();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            super.onDestroyView();
        }

        public String getTitle(int index) {
            return ApiManager.tabs.get(index).title;
        }

        /**
         * Only tab 0 shows content: it dismisses the host's loading dialog and appends the fetched
         * items to the adapter, all items to jItems and only displayable ones to the visible list.
         */
        public void refreshItems() {
            if (this.tabIndex == 0) {
                try {
                    if (this.host != null && this.host.contentManager != null) {
                        try {
                            if (this.host.loadingScreenDialog != null) {
                                this.host.loadingScreenDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ArrayList<Item> filtered = new ArrayList<>();
                        ArrayList<Item> filtered2 = filterPlayable();
                        this.adapter.jItems.addAll(this.items);
                        this.adapter.addAll(filtered2);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Keeps only Video, Image, Header and Text items, in their original order; a null or empty
         * list gives an empty result.
         */
        public ArrayList<Item> filterPlayable() {
            ArrayList<Item> playList = new ArrayList<>();
            if (this.items != null && this.items.size() > 0) {
                for (int i = 0; i < this.items.size(); i++) {
                    Item item = this.items.get(i);
                    if ((item instanceof Video) || (item instanceof com.welritro.cms.front.and.model.Image) || (item instanceof Header) || (item instanceof Text)) {
                        playList.add(item);
                    }
                }
            }
            return playList;
        }
    }

    /**
     * FragmentPagerAdapter reuses fragments already held by the FragmentManager for each position,
     * so clearPages removes the old HomeTabFragment instances before new ones are created, or the
     * pager would show the stale pages.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> pages = new ArrayList<>();

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * A count of zero or less is ignored and leaves the current pages in place; otherwise the
         * old pages are cleared and one page is created for each index.
         */
        public void setPages(ActAptifun act, int howMany) {
            if (howMany > 0) {
                clearPages(act);
                for (int i = 0; i < howMany; i++) {
                    this.pages.add(createPage(i, act));
                }
                notifyDataSetChanged();
            }
        }

        /**
         * Removes every HomeTabFragment held by the activity's fragment manager, not only this
         * adapter's pages, in one commitAllowingStateLoss transaction.
         */
        public void clearPages(ActAptifun act) {
            try {
                this.pages.clear();
                notifyDataSetChanged();
                List<Fragment> list = ActAptifun.this.getSupportFragmentManager().getFragments();
                if (list != null) {
                    FragmentTransaction transaction = ActAptifun.this.getSupportFragmentManager().beginTransaction();
                    for (Fragment fragment : list) {
                        if (!(fragment == null || transaction == null)) {
                            if (fragment instanceof HomeTabFragment) {
                                transaction.remove(fragment);
                            }
                        }
                    }
                    transaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public HomeTabFragment createPage(int index, ActAptifun host) {
            return HomeTabFragment.newInstance(index, host);
        }

        /**
         * Removing shifts later pages down by one position.
         */
        public void removePage(int index) {
            this.pages.remove(index);
            notifyDataSetChanged();
        }

        public Fragment getItem(int i) {
            return this.pages.get(i);
        }

        public int getCount() {
            return this.pages.size();
        }

        /**
         * Titles come from ApiManager.tabs by position, so the tab list must have at least as many
         * entries as the adapter has pages.
         */
        public CharSequence getPageTitle(int position) {
            return ApiManager.tabs.get(position).title;
        }
    }

    /**
     * Opens a downloaded file when the broadcast reports success. CONTENT_TYPE must come together
     * with RESULT and FILE_PATH, because it is trimmed outside the try.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("RESULT") && intent.hasExtra("FILE_PATH")) {
                boolean result = intent.getBooleanExtra("RESULT", false);
                String filePath = intent.getStringExtra("FILE_PATH");
                String contentType = intent.getStringExtra("CONTENT_TYPE").trim();
                if (result) {
                    try {
                        Intent openIntent = VCmsUtils.createOpenFileIntent(filePath, contentType);
                        openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActAptifun.this.startActivity(openIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public class MyNetworkBroadCastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            intent.hasExtra("connected");
        }
    }

    /**
     * The registered callback sees the result first, then the superclass passes it to fragments.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (this.permissionCallback != null) {
            this.permissionCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A null or already-listed handler is not added, but the anchor view is replaced in every
     * case.
     */
    public void addBackHandler(RefreshCallback cb, View anchor) {
        if (!(cb == null || this.backHandlers == null || this.backHandlers.contains(cb))) {
            this.backHandlers.add(cb);
        }
        this.anchorView = anchor;
    }

    /**
     * A visibility of 0 is View.VISIBLE, so this is true only while the player view is shown.
     */
    public boolean isPlayerVisible() {
        if (this.playerView != null) {
            return this.playerView.getVisibility() == 0;
        }
        return false;
    }

    /**
     * Drops the most recently added handler; an empty stack is left unchanged.
     */
    public void popBackHandler() {
        if (this.backHandlers.size() > 0) {
            int c = this.backHandlers.size();
            this.backHandlers.remove(c - 1);
        }
    }

    /**
     * The order matters: uiHandler, the static instance, the receiver and the message handler are
     * set up before setContentView, and the views are looked up before loading starts and
     * sendMessage is called.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.uiHandler = new Handler();
        ApiManager.isBusy = true;
        this.subName = getIntent().getStringExtra("subname");
        this.subHeading = getIntent().getStringExtra("subHeading");
        AppSession.downloadTargetSet = false;
        // Other classes reach the activity through this field, so a newer instance replaces an
        // older one.
        instance = this;
        try {
            this.networkReceiver = new NetworkCheckReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // The receiver is registered (and unregistered in onDestroy) on the application
            // context. Registration failures are ignored silently.
            getApplicationContext().registerReceiver(this.networkReceiver, intentFilter);
        } catch (Exception e) {
        }
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage("Please wait.....");
        this.layoutInflater = (LayoutInflater) getSystemService("layout_inflater");
        this.packageManager = getPackageManager();
        this.actionListener = new ActionStatusHandler();
        // Must exist before the sendMessage call further down, which would otherwise fail on a
        // null handler.
        messageHandler = new MessageHandler(this);
        this.contentManager = ApiManager.getInstance(getApplicationContext());
        // Every findViewById below depends on this layout having been set.
        setContentView(R.layout.n_layout_screen_home_new);
        try {
            Intent info = getIntent();
            // A launch intent that carries both "status" and "msg" shows the status dialog at
            // once.
            if (!(info == null || !info.hasExtra("status") || !info.hasExtra("msg"))) {
                showStatusDialog(info.getStringExtra("status"), info.getStringExtra("msg"));
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.notificationBadge = (TextView) findViewById(R.id.notification_badge);
        this.subscriptionCallback = new SubscriptionCallback();
        this.notificationButton = (ImageView) findViewById(R.id.btn_notifications);
        this.notificationButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btnNotifications) {
                try {
                    Intent notification = new Intent(ActAptifun.this, ActHandleNotification.class);
                    notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    notification.putExtra("source", "notifications");
                    ActAptifun.this.startActivity(notification);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.accountLayout = (LinearLayout) findViewById(R.id.myaccountlayout);
        this.phoneNumberText = (TextView) findViewById(R.id.userphone_number);
        this.userNameText = (TextView) findViewById(R.id.user_name);
        this.userImage = (CircleImageView) findViewById(R.id.userimage);
        // The number text shows AppSession.appKey as it is when the activity is created.
        this.phoneNumberText.setText(AppSession.appKey);
        this.premiumLayout = (LinearLayout) findViewById(R.id.get_econet_premium);
        this.premiumText = (TextView) findViewById(R.id.get_econet_premium_text);
        this.accountLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btnUserAccount) {
                ActAptifun.this.drawerLayout.closeDrawers();
                Intent Profile = new Intent(ActAptifun.this.getApplicationContext(), ActCustomProfileScreenActivity.class);
                Profile.putExtra("title", "My Profile");
                Profile.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ActAptifun.this.startActivity(Profile);
            }
        });
        // Reads the saved language in private mode; the fallback and the copy to AppSession are
        // handled in the try below.
        this.prefs = getSharedPreferences("LANG", Context.MODE_PRIVATE);
        try {
            this.locale = this.prefs.getString("locale", "");
            if (!this.locale.equalsIgnoreCase("")) {
                AppSession.installSource = this.locale;
            } else {
                this.locale = "en";
                AppSession.installSource = this.locale;
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        this.noNetworkLayout = (LinearLayout) findViewById(R.id.layout_no_network);
        this.errorText = (TextView) findViewById(R.id.error_textView2);
        this.retryButton = (TextView) findViewById(R.id.retry_btn);
        this.appLogo = (ImageView) findViewById(R.id.app_logo);
        TextView offline_btn = (TextView) findViewById(R.id.offline_btn);
        TextView offline_heading_txt = (TextView) findViewById(R.id.offline_heading_txt);
        offline_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View btnOfflineMusic) {
                try {
                    AlbumsListFragment contentDetailsFragment = new AlbumsListFragment();
                    FragmentManager fm = ActAptifun.this.getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("OFFLINE_ITEMS", "offlineitems");
                    contentDetailsFragment.setArguments(bundle);
                    fm.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            TypefaceHelper.applyRegularFontKeepStyle(this.errorText, getApplicationContext().getAssets());
            TypefaceHelper.applyRegularFontKeepStyle(this.retryButton, getApplicationContext().getAssets());
            TypefaceHelper.applyRegularFontKeepStyle(offline_btn, getApplicationContext().getAssets());
            TypefaceHelper.applyRegularFontKeepStyle(offline_heading_txt, getApplicationContext().getAssets());
        } catch (Exception e4) {
            e4.printStackTrace();
        }
        // The error layout starts hidden; message 5 shows it and loadContent hides it again.
        this.noNetworkLayout.setVisibility(View.INVISIBLE);
        // A new adapter replaces the static one on each onCreate, bound to this activity's
        // fragment manager.
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.n_sh_new_pgr1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i2) {
            }

            public void onPageScrollStateChanged(int i) {
            }

            public void onPageSelected(int selectedIndex) {
            }
        });
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (SlidingTabLayout) findViewById(R.id.custom_tabs);
        tabLayout.setDistributeEvenly(true);
        // The tab strip forwards page changes here. Selecting a page whose content has not loaded
        // starts loadItems, which only tab 0 can act on because only it has an adapter.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrolled(int i, float v, int i2) {
            }

            public void onPageSelected(int selectedIndex) {
                if (ActAptifun.toolbar != null && ActAptifun.tabLayout != null) {
                    ActAptifun.toolbar.setTitle("");
                }
                HomeTabFragment selectedPage = (HomeTabFragment) ActAptifun.pagerAdapter.getItem(selectedIndex);
                if (!selectedPage.loaded) {
                    selectedPage.loadItems();
                }
            }

            public void onPageScrollStateChanged(int i) {
            }
        });
        tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            public int getIndicatorColor(int position) {
                // Every tab position returns the same indicator colour.
                return android.support.v4.content.ContextCompat.getColor(ActAptifun.this, R.color.videos_item_bg_color_light);
            }
        });
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            public void transformPage(View view, float position) {
            }
        });
        try {
            setupToolbar();
        } catch (Exception e5) {
            e5.printStackTrace();
        }
        // Creates the dialog, queues message 13 to show it once onCreate returns, then starts the
        // asynchronous load whose status later arrives as message 3 or 5.
        showLoadingDialog();
        sendMessage("", 13);
        loadContent();
        // The player is set up after loading starts; setupMiniPlayer needs playerView and
        // quickControlsContainer set first.
        this.playerView = findViewById(R.id.viewwwwwww);
        this.quickControlsContainer = (FrameLayout) findViewById(R.id.quickcontrols_container);
        initAudio();
        setupMiniPlayer();
        startMediaServer();
        // Push notifications with CONTENT_WIDGET open that link; those with "action" only refresh
        // the unread badge. onDestroy clears this static listener.
        VNotificationHandler.currentlistenrs = new VNotificationHandler.AppNotificationListener() {
            public void onNotificationrecd(Intent notification) {
                if (notification != null) {
                    if (notification != null && notification.hasExtra("CONTENT_WIDGET") && notification.getStringExtra("CONTENT_WIDGET") != null) {
                        ActMainKScreen.contentWidget = notification.getStringExtra("CONTENT_WIDGET");
                        if (!ActMainKScreen.contentWidget.equals("")) {
                            ActAptifun.this.openLink(ActMainKScreen.contentWidget);
                        }
                    } else if (notification != null && notification.hasExtra("action")) {
                        ActAptifun.this.runOnUiThread(new Runnable() { // a push arrives on a worker thread
                            public void run() { ActAptifun.this.updateNotificationBadge(); }
                        });
                    }
                }
            }
        };
        // This second notification listener expands the player panel for every intent it gets;
        // onDestroy clears it too.
        com.obsatra.handler.VNotificationHandler.listener = new com.obsatra.handler.VNotificationHandler.NotificationListener() {
            public void onIntent(Intent notification) {
                ActAptifun.this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        };
        try {
            AnalyticsTracker.getInstance().trackEvent("PAGE_HOME", null, 1);
        } catch (Exception e6) {
            e6.printStackTrace();
        }
    }

    /**
     * Starts a new MediaServer on the fixed value 9145 over the download directory; any failure to
     * start is only logged.
     */
    public void startMediaServer() {
        try {
            new MediaServer(9145, new File(StoragePaths.getDownloadDir(this))).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Volume keys are routed to stream 3, the platform's music stream.
     */
    private void initAudio() {
        MediaPlaybackController.initialize(getApplicationContext());
        setVolumeControlStream(3);
    }

    private void togglePlayer() {
        if (this.playerView.getVisibility() == 0) {
            this.miniPlayer.hideControls();
        } else {
            this.miniPlayer.showControls();
        }
    }

    /**
     * Builds the mini player once and sends its button presses here by index: 0 share, 1
     * favourite, 2 add to playlist, 3 download, 4 action popup, 5 play now. The pressed view's tag
     * must hold the Item.
     */
    private void setupMiniPlayer() {
        try {
            this.slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
            if (this.miniPlayer == null) {
                this.miniPlayer = new NowPlayingFragment();
                this.miniPlayer.setPlayerListener(new PlaybackActions() {
                    public void performAction(View v, int btnNo, PlaybackActions.ActionCallback callback) {
                        try {
                            if (v != null && v.getTag() != null) {
                                final Item item = (Item) v.getTag();
                                if (btnNo == 0) {
                                    ApiManager.shareItem(ActAptifun.this, item);
                                } else if (btnNo == 1) {
                                    if (item != null) {
                                        ActAptifun.this.favouriteInProgress = true;
                                        // The icon is flipped at once from the current wishlist
                                        // state, and the worker thread later sets the final icon;
                                        // for example an item not yet in the wishlist shows the
                                        // filled heart right away.
                                        if (ApiManager.getInstance(ActAptifun.this.getApplicationContext()) == null || !ApiManager.getInstance(ActAptifun.this.getApplicationContext()).isInWishlist(item.label)) {
                                            ((ImageView) v).setImageResource(R.drawable.ic_fav_fill);
                                        } else {
                                            ((ImageView) v).setImageResource(R.drawable.ic_fav_empty);
                                        }
                                        try {
                                            new Thread(new Runnable() {
                                                public void run() {
                                                    try {
                                                        // toggleWishlist is a blocking call, so it runs on a
                                                        // worker thread; the flag is reset before control
                                                        // goes back to the UI thread.
                                                        boolean added = ApiManager.getInstance((Context) ActAptifun.this).toggleWishlist(item);
                                                        ActAptifun.this.favouriteInProgress = false;
                                                        ActAptifun.this.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // The item counts as favourite only if the toggle
                                                                // reports an add and the wishlist now contains its
                                                                // label; anything else shows the empty heart and the
                                                                // "removed" toast.
                                                                if (!added || !ApiManager.getInstance((Context) ActAptifun.this).isInWishlist(item.label)) {
                                                                    ((ImageView) v).setImageResource(R.drawable.ic_fav_empty);
                                                                    Toast.makeText(ActAptifun.this.getApplicationContext(), "Removed from favourites successfully.", Toast.LENGTH_LONG).show();
                                                                    return;
                                                                }
                                                                ((ImageView) v).setImageResource(R.drawable.ic_fav_fill);
                                                                Toast.makeText(ActAptifun.this.getApplicationContext(), "Added to favourites successfully.", Toast.LENGTH_LONG).show();
                                                            }
                                                        });
                                                    } catch (Exception e) {
                                                        ActAptifun.this.favouriteInProgress = false;
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }).start();
                                        } catch (Exception e) {
                                            ActAptifun.this.favouriteInProgress = false;
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (btnNo == 2) {
                                    ArrayList<Item> items = new ArrayList<>();
                                    if (item != null) {
                                        items.add(item);
                                        PlaylistManager.addToPlaylist(ActAptifun.instance, items);
                                    }
                                } else if (btnNo == 3) {
                                    if (item != null) {
                                        ApiManager.getInstance((Context) ActAptifun.this).downloadContent(ActAptifun.this, item);
                                    }
                                } else if (btnNo == 4) {
                                    if (item != null) {
                                        try {
                                            String[] options = {"Play", "Add to Playlist"};
                                            Integer[] icons = {R.drawable.ic_add_play_next, R.drawable.ic_add_playlist};
                                            ArrayList<Item> selection = new ArrayList<>();
                                            selection.add(item);
                                            SongActionPopup.showPopup(ActAptifun.this, options, icons, null, selection, v, null);
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                } else if (btnNo == 5 && item != null) {
                                    ArrayList<MediaMetaData> tracks = new ArrayList<>();
                                    // Playing now replaces the current queue with this single
                                    // item, built like the pending-link track in message 11.
                                    tracks.add(new MediaMetaData(item.label, item.link, item.thumbnail, item.sort, item.date, item.date, item.date, "hello", item.path, "sseemore", item.selected, item.note, item.extra, item, AppSession.offlineMode));
                                    MediaPlaybackController.replaceTracks(ActAptifun.this.getApplicationContext(), tracks);
                                }
                            }
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                });
                // The panel, player view, controls container and current anchor are handed over
                // once, at creation.
                this.miniPlayer.setPanelViews(this.slidingPanel, this.playerView, this.quickControlsContainer, this.anchorView);
                getSupportFragmentManager().beginTransaction().replace(R.id.quickcontrols_container, this.miniPlayer).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wi-Fi and mobile give the same text; NETWORK_NONE gives the offline text that
     * NetworkCheckReceiver compares against; any other number gives null.
     */
    public static String getNetworkStatus(Context context) {
        int conn = getNetworkType(context);
        if (conn == NETWORK_WIFI) {
            return "Internet connection available";
        }
        if (conn == NETWORK_MOBILE) {
            return "Internet connection available";
        }
        if (conn == NETWORK_NONE) {
            return "Not connected to Internet";
        }
        return null;
    }

    /**
     * Type 1 is Wi-Fi and type 0 is mobile in the platform's NetworkInfo constants; any other
     * active type, or no active network, gives NETWORK_NONE.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService("connectivity")).getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == 1) {
                return NETWORK_WIFI;
            }
            if (networkInfo.getType() == 0) {
                return NETWORK_MOBILE;
            }
        }
        return NETWORK_NONE;
    }

    /**
     * Shows only the message, whatever the status, in a dialog that closes itself after ten
     * seconds; pressing OK closes it sooner and removes the pending auto-close.
     */
    private void showStatusDialog(String status, final String message) {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    final AlertDialogBuilder cmpltedDia = new AlertDialogBuilder(ActAptifun.this, 3);
                    cmpltedDia.setCancelable(false);
                    cmpltedDia.setTitleText(AppStrings.appTitle);
                    cmpltedDia.setContentText(message);
                    cmpltedDia.setCancelText("OK");
                    cmpltedDia.showCancelButton(false);
                    // Created inside the UI runnable, so the handler is bound to the main looper
                    // and the delayed close runs on the main thread.
                    final Handler handler = new Handler();
                    // Closes the dialog automatically after a delay
                    final Runnable runnable = new Runnable() {
                        public void run() {
                            try {
                                if (cmpltedDia != null && cmpltedDia.isShowing()) {
                                    cmpltedDia.cancel();
                                    cmpltedDia.dismiss();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    cmpltedDia.setCancelClickListener(new AlertDialogBuilder.AlertDialogListener() {
                        public void onClick(AlertDialogBuilder dialog) {
                            try {
                                if (cmpltedDia != null && cmpltedDia.isShowing()) {
                                    cmpltedDia.cancel();
                                    cmpltedDia.dismiss();
                                }
                            } catch (Exception e) {
                                try {
                                    e.printStackTrace();
                                } catch (Exception ex) {
                                    cmpltedDia.cancel();
                                    cmpltedDia.dismiss();
                                    ex.printStackTrace();
                                    return;
                                }
                            }
                            try {
                                if (!(handler == null || runnable == null)) {
                                    handler.removeCallbacks(runnable);
                                }
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    });
                    cmpltedDia.show();
                    cmpltedDia.setCancelable(false);
                    try {
                        // 10000 ms means the dialog stays up for ten seconds unless it is closed
                        // first.
                        handler.postDelayed(runnable, 10000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showResultDialog(String status) {
        try {
            AlertDialogBuilder cmpltedDia = new AlertDialogBuilder(this, 3);
            cmpltedDia.setCancelable(false);
            cmpltedDia.setTitleText(AppStrings.appTitle);
            cmpltedDia.setContentText(status);
            cmpltedDia.setCancelText("OK");
            cmpltedDia.showCancelButton(false);
            cmpltedDia.setCancelClickListener(new AlertDialogBuilder.AlertDialogListener() {
                public void onClick(AlertDialogBuilder subDialog) {
                    subDialog.cancel();
                    ActAptifun.this.showBusyDialog();
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                ApiManager.getInstance(ActAptifun.this.getApplicationContext()).fetchUserStatus(ActAptifun.this);
                                ActAptifun.this.hideBusyDialog();
                                try {
                                    ActAptifun.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            if (ApiManager.subscriptionDetails == null || !(ApiManager.subscriptionDetails.status.equals("1") || ApiManager.subscriptionDetails.status.equals("2"))) {
                                                ActAptifun.this.premiumLayout.setVisibility(View.VISIBLE);
                                            } else {
                                                ActAptifun.this.premiumLayout.setVisibility(View.GONE);
                                            }
                                        }
                                    });
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception ex2) {
                                ex2.printStackTrace();
                            }
                        }
                    }).start();
                }
            });
            cmpltedDia.show();
            cmpltedDia.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showAlert(String version) {
        try {
            new AlertDialogBuilder(this, 3).setTitleText(AppStrings.appTitle).setContentText(version).setCancelText("OK").showCancelButton(false).setCancelClickListener(new AlertDialogBuilder.AlertDialogListener() {
                public void onClick(AlertDialogBuilder dialog) {
                    dialog.cancel();
                }
            }).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Jumps to the first page with smooth scrolling; HomeTabFragment's retry action calls this.
     */
    public void showHomeTab() {
        viewPager.setCurrentItem(0, true);
    }

    /**
     * Back presses are handled in order: collapse an expanded player, else let the top back
     * handler act, which stays on the stack until it calls popBackHandler, else ask whether to
     * exit.
     */
    public void onBackPressed() {
        if (this.slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            this.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else if (this.backHandlers.size() > 0) {
            this.backHandlers.get(this.backHandlers.size() - 1).onRefresh();
        } else {
            String message = ApiManager.exitText;
            new AlertDialogBuilder(this, 3).setTitleText(AppStrings.appTitle).setContentText(ApiManager.exitText).setConfirmText("YES").setCancelText("NO").showCancelButton(true).setConfirmClickListener(new AlertDialogBuilder.AlertDialogListener() {
                public void onClick(AlertDialogBuilder dialog) {
                    dialog.cancel();
                    // Confirming exit queues the pager cleanup, ends the analytics session and
                    // finishes; the cleanup message runs after this click handler returns.
                    ActAptifun.this.requestCleanup();
                    AnalyticsTracker.getInstance().endSession();
                    ActAptifun.this.finish();
                }
            }).setCancelClickListener(new AlertDialogBuilder.AlertDialogListener() {
                public void onClick(AlertDialogBuilder dialog) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    /**
     * -1 is RESULT_OK. With data, the returned status and message are shown and a "success" status
     * refetches the user status on a worker thread; missing data shows a generic failure message.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == -1 && requestCode == REQUEST_MY_ACCOUNT) {
            if (data != null) {
                String status = data.getStringExtra("status");
                showStatusDialog(status, data.getStringExtra("msg"));
                if (status.equalsIgnoreCase("success")) {
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                ApiManager.getInstance(ActAptifun.this.getApplicationContext()).fetchUserStatus(ActAptifun.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
            } else {
                showStatusDialog("fail", "Please try again");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showProgressDialog(String message) {
        try {
            this.progressDialog = new ProgressDialog(this, R.style.myCustomDialog);
            this.progressDialog.show();
            this.progressDialog.setCancelable(true);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setContentView(R.layout.custom_progressdialog);
            ((ProgressBar) this.progressDialog.findViewById(R.id.progressbar)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF2B358C"), PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds dp times the screen density; 16 dp at density 2.75 gives 44 px.
     */
    public int dpToPx(float dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * Sets up the toolbar, the search button, the drawer list's click handling and the navigation
     * toggle; any exception stops the remaining setup and is only logged.
     */
    private void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            this.searchButton = (ImageView) findViewById(R.id.btn_search);
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View btnSearch) {
                    ActSearch searchFragment = new ActSearch();
                    FragmentManager fm = ActAptifun.this.getSupportFragmentManager();
                    searchFragment.setArguments(new Bundle());
                    fm.beginTransaction().add(R.id.albumslist_container, searchFragment).commitAllowingStateLoss();
                }
            });
            this.drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
            this.drawerList = (ExpandableListView) findViewById(R.id.list_slidermenu);
            this.drawerList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                public boolean onGroupClick(ExpandableListView listView, View view, int groupPosition, long id) {
                    // Only the group tagged "my account" opens a page, using its first child's
                    // link and started for a result; any other group resizes the list. Returning
                    // false lets the list expand or collapse the group as usual.
                    if (!(view == null || view.getTag() == null || !((String) view.getTag()).equalsIgnoreCase("my account"))) {
                        try {
                            String menu = (String) view.getTag();
                            if (menu != null && !menu.equalsIgnoreCase("")) {
                                // The tag text is the key into drawerItemsByGroup, and the first
                                // child carries the link and title.
                                DrawerItem item = (DrawerItem) ((List) ActAptifun.this.drawerItemsByGroup.get(menu)).get(0);
                                if (!(item == null || item.webLink == null || item.webLink.equals(""))) {
                                    Intent i = new Intent(ActAptifun.this.getApplicationContext(), ActUserMyAccount.class);
                                    i.putExtra("mlink", item.webLink);
                                    i.putExtra("title", item.title);
                                    ActAptifun.this.startActivityForResult(i, ActAptifun.REQUEST_MY_ACCOUNT);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                    } else {
                        // The resize works from the state the list will have after this click,
                        // because expansion happens only after this method returns false.
                        ActAptifun.this.resizeListToContent(listView, groupPosition);
                    }
                    return false;
                }
            });
            this.drawerList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                public boolean onChildClick(ExpandableListView listView, View view, int group, int position, long id) {
                    // Every child view must carry its DrawerItem as its tag. Types 1, 2, 4, 5 and
                    // 6 open a content list, 3 a content group, 7 and 8 the offline tracks, 12
                    // notifications, 15, 16 and 18 a web page, and 17 the store listing; other
                    // types do nothing and leave the drawer open.
                    DrawerItem item = (DrawerItem) view.getTag();
                    switch (item.type) {
                        case 1:
                            ActAptifun.this.openItemFragment(item);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 2:
                            ActAptifun.this.openItemFragment(item);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 3:
                            try {
                                Item contentItem = new Item();
                                contentItem.link = item.title;
                                contentItem.footer = item.contentLink;
                                ContentGroupFragment groupFragment = new ContentGroupFragment();
                                FragmentManager fm = ActAptifun.this.getSupportFragmentManager();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("CONTENT_WIDGET", contentItem);
                                groupFragment.setArguments(bundle);
                                fm.beginTransaction().add(R.id.albumslist_container, groupFragment).commitAllowingStateLoss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 4:
                            ActAptifun.this.openItemFragment(item);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 5:
                            ActAptifun.this.openItemFragment(item);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 6:
                            ActAptifun.this.openItemFragment(item);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 7:
                            try {
                                AlbumsListFragment contentDetailsFragment = new AlbumsListFragment();
                                FragmentManager fm2 = ActAptifun.this.getSupportFragmentManager();
                                Bundle bundle2 = new Bundle();
                                bundle2.putSerializable("OFFLINE_ITEMS", "offlineitems");
                                contentDetailsFragment.setArguments(bundle2);
                                fm2.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment).commitAllowingStateLoss();
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 8:
                            try {
                                AlbumsListFragment contentDetailsFragment2 = new AlbumsListFragment();
                                FragmentManager fm3 = ActAptifun.this.getSupportFragmentManager();
                                Bundle bundle3 = new Bundle();
                                bundle3.putSerializable("OFFLINE_ITEMS", "offlineitems");
                                contentDetailsFragment2.setArguments(bundle3);
                                fm3.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment2).commitAllowingStateLoss();
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 12:
                            try {
                                Intent notification = new Intent(ActAptifun.this, ActHandleNotification.class);
                                notification.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ActAptifun.this.startActivity(notification);
                                ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                                break;
                            } catch (Exception e4) {
                                e4.printStackTrace();
                                break;
                            }
                        case 15:
                            ActAptifun.this.openWebPage(item.webLink, item.title);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 16:
                            ActAptifun.this.openWebPage(item.webLink, item.title);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 17:
                            String myPackageName = ActAptifun.this.getPackageName();
                            try {
                                // The store's app scheme is tried first; ActivityNotFoundException
                                // means nothing handles it, so the same listing is opened as a web
                                // URL.
                                ActAptifun.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + myPackageName)));
                            } catch (ActivityNotFoundException e5) {
                                ActAptifun.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + myPackageName)));
                            }
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        case 18:
                            ActAptifun.this.openWebPage(item.webLink, item.title);
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.LEFT);
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            this.drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
                public void onDrawerSlide(View drawerView, float slideOffset) {
                }

                // The profile name and image are refreshed each time the drawer opens.
                public void onDrawerOpened(View drawerView) {
                    ActAptifun.this.drawerOpen = true;
                    try {
                        ActAptifun.this.updateUserProfile();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                public void onDrawerClosed(View drawerView) {
                    ActAptifun.this.drawerOpen = false;
                }

                public void onDrawerStateChanged(int newState) {
                }
            });
            // The toggle's own indicator is turned off in favour of the custom navigation icon,
            // but it is still added as a drawer listener and synced.
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.about_app, R.string.close);
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_drawer_icon);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View btnDrawerToggle) {
                    try {
                        // drawerOpen mirrors the drawer listener's opened and closed callbacks, so
                        // this click opens or closes the drawer to match.
                        if (ActAptifun.this.drawerOpen) {
                            // Gravity.START respects right-to-left layouts.
                            ActAptifun.this.drawerLayout.closeDrawer(Gravity.START);
                        } else {
                            ActAptifun.this.drawerLayout.openDrawer(Gravity.START);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
            this.drawerLayout.addDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing if link or title is empty; a null value would throw at the equals call.
     */
    private void openWebPage(String link, String title) {
        if (!link.equals("") && !title.equals("")) {
            Intent i = new Intent(this, ActWebviewAboutUs.class);
            i.putExtra("CONTENT_URL", link);
            i.putExtra("CONTENT_TITLE", title);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
    }

    /**
     * Packs the drawer entry into an Item (title in link, content link in footer, type in index)
     * for AlbumsListFragment. An empty content link does nothing, and a null one throws inside the
     * try.
     */
    private void openItemFragment(DrawerItem item) {
        try {
            if (item != null && !item.contentLink.equals("")) {
                Item contentItem = new Item();
                contentItem.link = item.title;
                contentItem.footer = item.contentLink;
                contentItem.index = item.type;
                AlbumsListFragment contentDetailsFragment = new AlbumsListFragment();
                FragmentManager fm = getSupportFragmentManager();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CONTENT_WIDGET", contentItem);
                contentDetailsFragment.setArguments(bundle);
                fm.beginTransaction().add(R.id.albumslist_container, contentDetailsFragment).commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the list height to the sum of all group rows, the child rows of groups that will be
     * open after this click, and the dividers. Example: three 48 px groups, with clicked group 1
     * collapsed and holding two 40 px children, and a 1 px divider give 144 + 80 + 2 = 226. A
     * total below 10 becomes 200.
     */
    private void resizeListToContent(ExpandableListView list, int groupPos) {
        DrawerListAdapter adapter = (DrawerListAdapter) list.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            View groupItem = adapter.getGroupView(i, false, null, list);
            // A height spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural
            // height at the list's width.
            groupItem.measure(desiredWidth, 0);
            totalHeight += groupItem.getMeasuredHeight();
            // A group's children count if it is open and not being clicked, which keeps it open,
            // or closed and being clicked, which opens it.
            if ((list.isGroupExpanded(i) && i != groupPos) || (!list.isGroupExpanded(i) && i == groupPos)) {
                for (int j = 0; j < adapter.getChildrenCount(i); j++) {
                    View listItem = adapter.getChildView(i, j, false, null, list);
                    listItem.measure(desiredWidth, 0);
                    totalHeight += listItem.getMeasuredHeight();
                }
            }
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        int height = totalHeight + (list.getDividerHeight() * (adapter.getGroupCount() - 1));
        if (height < 10) {
            height = 200;
        }
        params.height = height;
        list.setLayoutParams(params);
        list.requestLayout();
    }

    /**
     * With a network the drawer mirrors ApiManager.menuSections one group per section; without one
     * it holds a single "My Music" group whose type-7 item opens the offline tracks.
     */
    private void buildDrawerItems() {
        this.drawerGroups = new ArrayList<>();
        this.drawerItemsByGroup = new HashMap<>();
        if (VCmsUtils.isNetworkAvailable(getApplicationContext())) {
            for (int i = 0; i < ApiManager.menuSections.size(); i++) {
                DrawerItem ditem = ApiManager.menuSections.get(i);
                this.drawerGroups.add(ditem.groupName);
                // drawerGroups.get(i) is the name just added, because both lists grow together
                // from empty.
                this.drawerItemsByGroup.put(this.drawerGroups.get(i), ApiManager.menuSections.get(i).children);
            }
            return;
        }
        this.drawerGroups.add("My Music");
        DrawerItem offlineitem = new DrawerItem();
        offlineitem.type = 7;
        offlineitem.title = "Offline Tracks";
        List<DrawerItem> offlineItems = new ArrayList<>();
        offlineItems.add(offlineitem);
        this.drawerItemsByGroup.put(this.drawerGroups.get(0), offlineItems);
    }

    /**
     * The text travels in obj, and the message is handled later on the main thread by
     * MessageHandler.
     */
    private static void sendMessage(String version, int what) {
        Message message = Message.obtain(messageHandler, what);
        message.obj = version;
        messageHandler.sendMessage(message);
    }

    /**
     * The flag is cleared first so message 3 asks only once. The builder is created and shown only
     * on the first call. OK starts the FileDownloader service with AppSession's download item when
     * apiKey is empty, and otherwise opens apiKey as a URI. Failures are silently ignored.
     */
    private void showUpgradeDialog() {
        try {
            this.upgradeCheckEnabled = false;
            if (this.upgradeDialogBuilder == null) {
                this.upgradeDialogBuilder = new AlertDialog.Builder(this, 5);
                this.upgradeDialogBuilder.setTitle(AppStrings.appTitle);
                this.upgradeDialogBuilder.setMessage("A new version of this App is available. Do you wish to upgrade?");
                this.upgradeDialogBuilder.setCancelable(false);
                this.upgradeDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (AppSession.apiKey == null || AppSession.apiKey.equals("")) {
                            Intent downloadIntent = new Intent(ActAptifun.this, FileDownloader.class);
                            downloadIntent.putExtra("FILE_PATH", AppSession.downloadItem.extra);
                            downloadIntent.putExtra("REMOTE_PATH", AppSession.serverUrl);
                            downloadIntent.putExtra("CONTENT_WIDGET", AppSession.downloadItem);
                            ActAptifun.this.startService(downloadIntent);
                        } else {
                            ActAptifun.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AppSession.apiKey)));
                        }
                        dialog.dismiss();
                    }
                });
                this.upgradeDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                this.upgradeDialogBuilder.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posted through runOnUiThread so that it can be called from worker threads.
     */
    private void showToast(final String version) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ActAptifun.this, version, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showErrorDialog(String error) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this, 5);
            dialog.setTitle(AppStrings.appTitle);
            dialog.setMessage(error).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onPause() {
        try {
            AnalyticsTracker.getInstance().pauseTracking();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Queued subscription work, analytics, the premium banner, the profile, the subscription
     * listener, the account title and the unread badge are all refreshed on each resume.
     */
    protected void onResume() {
        super.onResume();
        try {
            if (this.pendingRunnable != null) {
                // Posting lets onResume finish before the status dialog appears; the runnable
                // clears pendingRunnable itself.
                new Handler().post(this.pendingRunnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            AnalyticsTracker.getInstance().resumeTracking();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        try {
            if (ApiManager.subscriptionDetails == null || !(ApiManager.subscriptionDetails.status.equals("1") || ApiManager.subscriptionDetails.status.equals("2"))) {
                this.premiumLayout.setVisibility(View.VISIBLE);
            } else {
                this.premiumLayout.setVisibility(View.GONE);
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        updateUserProfile();
        // The listener is registered again on every resume, so results from ActUserCGPage reach
        // this activity's SubscriptionCallback.
        if (this.subscriptionCallback != null) {
            ActUserCGPage.setResultListener(this.subscriptionCallback);
        }
        if (this.optionsMenu != null) {
            MenuItem item = this.optionsMenu.findItem(R.id.menu_myaccount);
            if (AppSession.apiVersion == 0) {
                item.setTitle("Sign In or Login In");
            } else {
                item.setTitle("My Account");
            }
        }
        updateNotificationBadge();
    }

    /**
     * Counts cached notifications whose views field is "0"; five notifications with two at "0"
     * show "2", and a count of zero hides the badge. A null views field throws and leaves the
     * badge as it was.
     */
    private void updateNotificationBadge() {
        try {
            ArrayList<Item> msgitems = ApiManager.getInstance(getApplicationContext()).getCacheManager().getNotifications();
            int unread = 0;
            if (msgitems != null && msgitems.size() > 0) {
                int unread2 = 0;
                for (int i = 0; i < msgitems.size(); i++) {
                    if (msgitems.get(i) != null && msgitems.get(i).views.equalsIgnoreCase("0")) {
                        unread2++;
                    }
                }
                unread = unread2;
            }
            if (unread > 0) {
                this.notificationBadge.setVisibility(View.VISIBLE);
                this.notificationBadge.setText("" + unread);
                return;
            }
            this.notificationBadge.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread so callers on any thread can use it. Without a config or with an empty
     * name only the name is hidden; otherwise the image is loaded fresh, bypassing Glide's memory
     * and disk caches, with a placeholder while it loads.
     */
    private void updateUserProfile() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    if (AppSession.config == null || AppSession.config == null || AppSession.config.name.equals("")) {
                        ActAptifun.this.userNameText.setVisibility(View.GONE);
                        return;
                    }
                    ActAptifun.this.userNameText.setVisibility(View.VISIBLE);
                    ActAptifun.this.userNameText.setText(AppSession.config.name);
                    // Clearing first cancels any earlier load still aimed at the same view.
                    Glide.clear(ActAptifun.this.userImage);
                    Glide.with(ActAptifun.this.getApplicationContext()).load(AppSession.config.imageUrl).asBitmap()
                            .skipMemoryCache(true).placeholder(R.drawable.user_icon_neutral).diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(new SimpleTarget<Bitmap>() {
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                            ActAptifun.this.userImage.setImageBitmap(resource);
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the static notification listeners, stops playback, unbinds the download service if
     * bound, shuts the downloader down, and unregisters the receiver from the application context
     * it was registered on.
     */
    public void onDestroy() {
        VNotificationHandler.currentlistenrs = null;
        com.obsatra.handler.VNotificationHandler.listener = null;
        MediaPlaybackController.stopPlayer(this, false);
        if (this.serviceBound && this.serviceConnection != null) {
            unbindService(this.serviceConnection);
        }
        super.onDestroy();
        try {
            if (FileDownloader.getInstance() != null) {
                FileDownloader.getInstance().shutdown();
            }
            System.gc();
        } catch (Exception e) {
            System.gc();
            e.printStackTrace();
        }
        try {
            if (this.networkReceiver != null) {
                getApplicationContext().unregisterReceiver(this.networkReceiver);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * An apiVersion of 0 shows the sign-in title and anything else shows "My Account"; onResume
     * and updateAccountMenu apply the same rule later.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.actionb_home_menu_new, menu);
        this.optionsMenu = menu;
        MenuItem item = menu.findItem(R.id.menu_myaccount);
        if (AppSession.apiVersion == 0) {
            item.setTitle("Sign In or Login In");
        } else {
            item.setTitle("My Account");
        }
        return true;
    }

    public void updateAccountMenu() {
        try {
            if (this.optionsMenu != null) {
                MenuItem item = this.optionsMenu.findItem(R.id.menu_myaccount);
                if (AppSession.apiVersion == 0) {
                    item.setTitle("Sign In or Login In");
                } else {
                    item.setTitle("My Account");
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 16908332 is android.R.id.home. Every item reports itself handled, but only the video folder
     * entry opens a screen, reusing it if it is already on top.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 16908332:
                return true;
            case R.id.menu_item_share:
                return true;
            case R.id.menu_video_folder:
                Intent list = new Intent(this, ActPlayList.class);
                list.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(list);
                return true;
            default:
                return true;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Used by the retry button in the error layout; it repeats onCreate's start sequence of
     * building the dialog, queuing message 13 and loading.
     */
    public void connectToNetwork() {
        showLoadingDialog();
        sendMessage("", 13);
        loadContent();
    }

    /**
     * Hides the error layout before the asynchronous load; ApiManager reports back through the
     * status codes that ActionStatusHandler translates.
     */
    private void loadContent() {
        if (this.noNetworkLayout != null) {
            this.noNetworkLayout.setVisibility(View.INVISIBLE);
        }
        if (this.contentManager != null) {
            this.contentManager.loadMgetAsync(this, this.subName == null ? "" : this.subName);
        }
    }

    /**
     * A new dialog is made on each call and replaces the reference. show comes before
     * setContentView so the custom layout replaces the default content, and the progress bar is
     * looked up in that layout.
     */
    public void showBusyDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                ActAptifun.this.busyDialog = new ProgressDialog(ActAptifun.this, R.style.myCustomDialog);
                ActAptifun.this.busyDialog.setCancelable(false);
                ActAptifun.this.busyDialog.setIndeterminate(true);
                ActAptifun.this.busyDialog.show();
                ActAptifun.this.busyDialog.setContentView(R.layout.custom_progressdialog);
                ActAptifun.this.busyDialog.setCancelable(false);
                ((ProgressBar) ActAptifun.this.busyDialog.findViewById(R.id.progressbar)).getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF2B358C"), PorterDuff.Mode.SRC_IN);
            }
        });
    }

    /**
     * Only the most recent busy dialog is checked and cancelled.
     */
    private void hideBusyDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (ActAptifun.this.busyDialog != null && ActAptifun.this.busyDialog.isShowing()) {
                    ActAptifun.this.busyDialog.cancel();
                }
            }
        });
    }

    /**
     * Queues MSG_CLEANUP rather than running it, so the pages are removed on a later pass of the
     * main loop.
     */
    private void requestCleanup() {
        Message message = Message.obtain(messageHandler, 9);
        message.obj = "";
        messageHandler.sendMessage(message);
    }

    /**
     * Only creates the dialog, once; message 13 is what shows it.
     */
    private void showLoadingDialog() {
        if (this.loadingScreenDialog == null) {
            this.loadingScreenDialog = new Dialog(this, R.style.NewDialog);
            this.loadingScreenDialog.setContentView(R.layout.n_layout_screen_loading);
            try {
                ((ProgressBar) this.loadingScreenDialog.findViewById(R.id.ppp)).getIndeterminateDrawable().setColorFilter(-13945460, PorterDuff.Mode.MULTIPLY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.loadingScreenDialog.setCancelable(false);
        }
    }

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener; a refresh gesture does nothing here.
     */
    public void onRefresh() {
    }

    /**
     * The link is kept in pendingLink so message 11 knows which section was requested once
     * sendRecommendation reports back.
     */
    private void openLink(String pendingLink2) {
        // Nothing is sent without a content manager. ApiManager's answer arrives as status 112 or
        // 113, which becomes message 11 or 12.
        if (this.contentManager != null) {
            this.pendingLink = pendingLink2;
            this.contentManager.sendRecommendation(this, pendingLink2);
        }
    }
}
