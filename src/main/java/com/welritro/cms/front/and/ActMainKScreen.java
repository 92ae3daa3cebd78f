/*
 * Runs the app's main screen: a ViewPager with one HomeFragment page, a loading dialog, a toolbar
 * with an account menu entry, and a quit prompt that warns about queued downloads. Status codes
 * from the core reach StatusListener, which turns each one into a message posted through the
 * static postToHandler. ScreenHandler receives those messages on the main thread and reaches into
 * the activity's fields to show or dismiss dialogs, reveal the pager or the no-network layout, or
 * tear the pager down. The static handler, instance, currentPage and navigationLevel are shared
 * between these parts. onCreate must create the handler and the loading dialog before the first
 * message is posted, and onDestroy undoes the receiver registration and stops the download and
 * player services.
 */
package com.welritro.cms.front.and;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.aptifun.videoplayer.KMPlayerservice;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppLogger;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.ExpandableHeightGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ActMainKScreen extends AppCompatActivity {

    /**
     * Static so the static StatusListener can use it as the AppLogger tag without an activity
     * reference.
     */
    private static String logTag = "vnAptifun";
    /**
     * Static so postToHandler and StatusListener can post without an activity reference; onCreate
     * replaces it, so messages always reach the most recently created screen.
     */
    private static Handler handler;
    /**
     * ScreenHandler reads this to choose the chart type for MSG_LOAD_LIST (2 gives "new", 3 gives
     * "top") and the page looked up for MSG_REFRESH_FEED.
     */
    public static int currentPage;//for handler references
    /**
     * Points at the most recently created screen, because onCreate assigns it each time.
     */
    public static ActMainKScreen instance;
    /**
     * Set true in onPause and set false in onDestroy; onResume leaves it unchanged.
     */
    public static boolean paused;
    LayoutInflater inflater;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;

    /**
     * Passed to manager.filterCategory when MSG_LOAD_LIST is handled; it starts as "0".
     */
    private String categoryId = "0";

    ApiManager manager = null;
    /**
     * Assigned a StatusListener in onCreate, so the core can report status codes that end up as
     * handler messages.
     */
    public ActionCallbacks.ActionCallback actionListener = null;
    /**
     * Created with the activity, so onCreate registers and onDestroy unregisters the same receiver
     * object.
     */
    private BroadcastReceiver downloadReceiver = new MyBroadCastReceiver();

    /**
     * These static values change only when the launching intent carries the matching extra, so a
     * value from an earlier launch survives a relaunch without that extra.
     */
    public static String contentWidget = "";
    public static String externalContentType = "";
    /**
     * Built once by prepareLoadingDialog. MSG_SHOW_LOADING shows it, and MSG_CLOSE_OR_SHOW or
     * MSG_REFRESH_TAB dismisses it; it is not cancelable, so only those messages close it.
     */
    private Dialog loadingDialog = null;
    public int lastTab = 1;
    public int defaultTab = 1;
    /**
     * onBackPressed reads this: level 3 goes back to page 2, level 2 goes back to page 1, and any
     * other level opens the quit dialog.
     */
    public static int navigationLevel = 1;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why onResume checks it and
     * refreshAccountMenuTitle catches exceptions.
     */
    private Menu menu;
    PackageManager packageManager = null;
    LinearLayout noNetworkLayout = null;
    public static Toolbar toolbar;
    TextView errorText = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the download-target flag at every start, so a new screen never inherits a pending
        // target.
        AppSession.downloadTargetSet = false;
        instance = this;
        // Each extra is copied only when present, so a missing extra keeps the previous static
        // value instead of blanking it.
        try{
            if(getIntent()!=null){
                if (getIntent().getStringExtra("CONTENT_WIDGET") != null){
                    contentWidget = getIntent().getStringExtra("CONTENT_WIDGET");
                }
            }
            if(getIntent()!=null){
                if (getIntent().getStringExtra("CONTENT_EXTERNAL_TYPE") != null){
                    externalContentType = getIntent().getStringExtra("CONTENT_EXTERNAL_TYPE");
                }
            }
        }catch(Exception ex){ex.printStackTrace();}

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        packageManager = getPackageManager();
        actionListener = new StatusListener();

        //register download receiver
        IntentFilter downloadFilter = new IntentFilter("DOWNLOAD_FINISH");
        // Only senders holding FileDownloader.PERMISSION_DOWNLOAD_FINISH can deliver
        // DOWNLOAD_FINISH to this receiver.
        registerReceiver(downloadReceiver, downloadFilter, FileDownloader.PERMISSION_DOWNLOAD_FINISH, null);

        //for handler
        handler = new ScreenHandler(this);

        manager = ApiManager.getInstance(this.getApplicationContext());

        // The layout must be set before the findViewById lookups and createPager, which depend on
        // its views.
        setContentView(R.layout.n_layout_main_new_screen);
        noNetworkLayout = (LinearLayout)findViewById(R.id.layout_no_network);
        errorText = (TextView)findViewById(R.id.error_textView);

        // Stays hidden until MSG_REFRESH_TAB reports a fetch or network failure and makes it
        // visible.
        noNetworkLayout.setVisibility(View.INVISIBLE);
        createPager();

        try {setupToolbar();} catch (Exception e) {e.printStackTrace();}

        // A registration failure is only logged, so startup continues without it.
        try {
            manager.sendGcmRegistration(AppSession.authToken);
        }
        catch (Exception ex) {
            AppLogger.getInstance().logException(logTag, ex);
        }

        // The dialog must exist before MSG_SHOW_LOADING is handled, because the handler shows it
        // only when it is non-null. The message is queued, so the dialog appears and the pager is
        // hidden after onCreate returns.
        prepareLoadingDialog();
        postToHandler("", ScreenHandler.MSG_SHOW_LOADING);//show the loading screen
        sendStartupBroadcast();//send broadcast message to startup receiver
        hideNoNetwork();
    }

    /**
     * Public with a View parameter so a layout click can call it. It shows the loading dialog
     * again and hides the no-network layout; it does not start a fetch itself.
     */
    public void connectToNetwork1(View v){
        prepareLoadingDialog();
        postToHandler("", ScreenHandler.MSG_SHOW_LOADING);//show the loading screen
        hideNoNetwork();
    }
    //hide no_network use cases
    private void hideNoNetwork(){
        if(noNetworkLayout != null)
            noNetworkLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Shows the progress dialog only once onCreate has obtained the ApiManager.
     */
    private void showProgressIfReady() {
        if(manager != null) {
           showProgress();
        }
    }
    /**
     * Same guard as showProgressIfReady: nothing is shown while manager is null.
     */
    private void showProgressIfLinked() {
        if(manager != null)
            showProgress();
    }

    /**
     * Runs on the UI thread, so callers on background threads may use it. It closes any open
     * progress dialog before showing the toast, so the toast is not hidden behind it.
     */
    public void showToastOnUi(final String message) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(ActMainKScreen.this, message, Toast.LENGTH_LONG).show();

            }
        });
    }

    /**
     * Holds only the most recently created dialog, so hideProgress and showToastOnUi can close
     * only that one.
     */
    ProgressDialog progressDialog = null;
    /**
     * Each call builds a new non-cancelable, indeterminate dialog and overwrites the field; an
     * earlier dialog that is still showing is no longer referenced here.
     */
    public void showProgress() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please wait...");
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        progressDialog.show();

    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * The adapter receives pageCount fragments, currently one, before it is attached. The
     * offscreen limit of 4 keeps up to four neighbouring pages alive.
     */
    private void createPager() {
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragments(this);//add nescesary fragments
        viewPager = (ViewPager) findViewById(R.id.n_sh_new_pgr1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
            }
        });
    }

    /**
     * Lets other code reach this activity's support FragmentManager.
     */
    public FragmentManager getSupportManager() {
        return this.getSupportFragmentManager();
    }

    /**
     * Sends the manual-start action through the application context to whichever receiver listens
     * for it.
     */
    private void sendStartupBroadcast() {
        Intent intent = new Intent("StartupReceiver_Manual_Start");
        getBaseContext().getApplicationContext().sendBroadcast(intent);
    }

    @Override
    public void onBackPressed() {
        // Steps back one pager level before offering to quit; from level 3 or 2 the back press
        // only moves the pager.
        if(navigationLevel == 3) {
            viewPager.setCurrentItem(2, true);
        }
        else if(navigationLevel == 2) {
            viewPager.setCurrentItem(1, true);
        }
        else {
            // The warning text is the default, and it is replaced below when no queued item counts
            // as active.
            String msg = "Hi! You have active downloads, If you exit the download will be paused, Click Yes to continue";
            boolean hasActiveDownloads = false;

            // An item whose comments value is 0 or 1 counts as active, and the search stops at the
            // first one. For example, items with values 2 and then 1 make the second item trigger
            // the warning.
            if(FileDownloader.downloadQueue !=null && FileDownloader.downloadQueue.size() > 0) {
                for(Item item : FileDownloader.downloadQueue.values()) {
                    if(item.comments == 1
                            || item.comments == 0 ) {
                        hasActiveDownloads = true;
                        break;
                    }
                }
            }
            if(!hasActiveDownloads) {
                msg = "Do you want to quit?";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setIcon(R.drawable.aptifun_icon);
            builder.setTitle(AppStrings.appTitle);
            builder.setMessage(msg).setCancelable(false).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // MSG_CLEAR_TABS is queued before finish(), so the pager teardown runs on a
                    // later loop pass, after finishing has started.
                    sendQuitMessage();
                    finish();
                }
            }).setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Posts MSG_CLEAR_TABS with an empty payload through the static handler.
     */
    private void sendQuitMessage() {
        Message msg = Message.obtain(handler, ScreenHandler.MSG_CLEAR_TABS);
        msg.obj = "";
        handler.sendMessage(msg);
    }

    /**
     * Builds the dialog only once. Clearing FLAG_DIM_BEHIND leaves the screen behind undimmed, and
     * making it non-cancelable stops the back key from dismissing it.
     */
    private void prepareLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, R.style.NewDialog);
            loadingDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            loadingDialog.setContentView(R.layout.n_layout_screen_loading);
            loadingDialog.setCancelable(false);
        }
    }

    /**
     * Backed by a plain list: getCount returns the list size, so the pager shows exactly the
     * fragments that were added. Both add and remove helpers call notifyDataSetChanged, so the
     * ViewPager asks for the count again.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        /**
         * With a value of 1, addFragments creates only the fragment for index 0.
         */
        private final int pageCount = 1;

        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments =  new ArrayList<Fragment>();
        }

        public void addFragments(ActMainKScreen screen) {
            for (int i = 0; i < pageCount; i++) {
                HomeFragment fragment = createFragmentAt(i, screen);
                fragments.add(fragment);
            }
        }

        /**
         * Removes by index inside a try. With pageCount of 1 it removes the first fragment, and on
         * an empty list the exception stops the loop. Unlike removeFragmentAt, it does not notify
         * the pager.
         */
        public void removeFragments(ActMainKScreen screen) {
            for (int i = 0; i < pageCount; i++) {
                try {
                    Fragment fragment = fragments.remove(i);
                }
                catch(Exception e) {
                    break;
                }
            }
        }

        public HomeFragment createFragmentAt(int idx, ActMainKScreen screen) {
            return HomeFragment.createFragment(idx, screen);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
            notifyDataSetChanged();
        }

        public void removeFragmentAt(int idx) {
            fragments.remove(idx);
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * Maps positions 0 to 4 to fixed titles and returns an empty string for any other
         * position. With one page, only "CATEGORIES" is used.
         */
        @Override
        public CharSequence getPageTitle(int position) {

            String title = "";

            switch(position) {
                case 0:
                    title = "CATEGORIES";
                    break;
                case 1:
                    title = "HOME";
                    break;
                case 2:
                    title = "MUSIC";
                    break;
                case 3:
                    title = "VIDEOS";
                    break;
                case 4:
                    title = "WALLPAPERS";
                    break;
            }

            return title;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionb_home_menu_new, menu);
        // Keeps the menu so refreshAccountMenuTitle and onResume can retitle the account item
        // later. An apiVersion of 0 selects the sign-in wording.
        this.menu = menu;
        MenuItem menuItem = menu.findItem(R.id.menu_myaccount);
        if (AppSession.apiVersion == 0) {
            menuItem.setTitle("Sign In or Login In");
        } else {
            menuItem.setTitle("My Account");
        }

        return true;
    }

    /**
     * Uses the same rule as onCreateOptionsMenu. The catch covers calls made before the menu
     * exists, when menu is still null.
     */
    public void refreshAccountMenuTitle() {
        try {
            MenuItem menuItem = menu.findItem(R.id.menu_myaccount);
            if(AppSession.apiVersion == 0) {
                menuItem.setTitle("Sign In or Login In");
            }
            else {
                menuItem.setTitle("My Account");
            }
        }
        catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Builds a plain-text ACTION_SEND intent with a fixed body.
     */
    public Intent createShareIntent() {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, "text to share");
        share.setType("text/plain");
        return share;
    }

    /**
     * Both launches use SINGLE_TOP with NEW_TASK, so an instance already at the top is reused. The
     * method returns true for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_music: {
                Intent intent = new Intent(this, ActMusicPlayer.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            break;

            case R.id.menu_video_folder:
                Intent intent2 = new Intent(this, ActPlayList.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                break;
        }

        return true;
    }

    /**
     * After the toolbar becomes the support action bar, the up indicator is replaced by the app
     * icon. A missing toolbar is caught here, and onCreate also catches around this call.
     */
    private void setupToolbar() {

        try {

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle(AppStrings.appTitle);
            //set displayproperties
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.aptifun_icon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getView and getDropDownView both use buildRow, so the closed spinner and its dropdown look
     * the same.
     */
    public class CategorySpinnerAdapter extends ArrayAdapter<String> {

        private Context context;
        private ArrayList<String> items;
        public Resources resources;

        LayoutInflater inflater;

        public CategorySpinnerAdapter(Context context, ArrayList<String> items) {
            super(context, R.layout.spinner_row, items);
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, convertView, parent);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildRow(position, convertView, parent);
        }

        /**
         * Inflates a new row on every call without reusing convertView, and shows
         * items.get(position), which requires a valid position.
         */
        public View buildRow(int position, View convertView, ViewGroup parent) {
            View spinnerRow = inflater.inflate(R.layout.spinner_row, parent, false);
            TextView categoryLabel = (TextView) spinnerRow.findViewById(R.id.tvCategory);
            categoryLabel.setText(items.get(position).toString());
            return spinnerRow;
        }

    }

    /**
     * Tags the message with msgId and puts vals in obj, then sends it on the static handler. The
     * handler must already have been created by onCreate.
     */
    private static void postToHandler(String vals, int msgId) {
        Message msg = Message.obtain(handler, msgId);
        msg.obj = vals;
        handler.sendMessage(msg);
    }

    /**
     * Hands the item to ApiManager.openContent with this screen as context.
     */
    private void startDownload(Item item) {
        ApiManager.openContent(item, this);
    }

    // maps status codes reported by the core to screen handler messages
    private static class StatusListener implements ActionCallbacks.ActionCallback {
        /**
         * 101 closes the loading dialog and shows the pager. 102 and 105 show the no-network
         * layout with a message. 103 triggers a category fetch. 110 and 111 post restore results.
         * 112 hides progress and opens the recommended item. 113 only hides progress. Any other
         * code is ignored.
         */
        public void onAction(int status, Object vals) {
            switch (status) {
                case 101: {
                    AppLogger.getInstance().logDebug(logTag, "ActionStatusListener recieved STATUS_ONLINE_FETCH_SUCCESSFUL");
                    String result = "";
                    // A payload that is not a String throws a cast exception, which is swallowed,
                    // so result stays empty.
                    if (vals != null) {
                        try {
                            result = (String) vals;
                        } catch (Exception e) {
                        }
                    }
                    postToHandler(result, ScreenHandler.MSG_CLOSE_OR_SHOW);
                    break;
                }
                case 102: {
                    AppLogger.getInstance().logDebug(logTag, "ActionStatusListener recieved STATUS_ONLINE_FETCH_FAILED");
                    postToHandler("oops! Try Again.", ScreenHandler.MSG_REFRESH_TAB);
                    break;
                }

                case 103: {
                    postToHandler("", ScreenHandler.MSG_LOAD_LIST);
                    break;
                }

                case 104: {
                    postToHandler("", ScreenHandler.MSG_UNUSED_8);
                    break;
                }

                case 105: {
                    AppLogger.getInstance().logDebug(logTag, "ActionStatusListener recieved STATUS_ONLINE_NETWORK_FAILED");
                    postToHandler("Check your connection and try again.", ScreenHandler.MSG_REFRESH_TAB);
                    break;
                }

                case 110: {
                    postToHandler("sucessfully restored all trasactions!", ScreenHandler.MSG_RESTORE_RESULT);
                    break;
                }

                case 111: {
                    postToHandler("failed to restore transactions!", ScreenHandler.MSG_RESTORE_RESULT);
                    break;
                }

                case 112: {
                    postToHandler("", ScreenHandler.MSG_HIDE_PROGRESS_RELOAD);
                    break;
                }

                case 113: {
                    postToHandler("", ScreenHandler.MSG_HIDE_PROGRESS);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Asks before upgrading. On Yes it starts the FileDownloader service with FILE_PATH from
     * downloadItem.region, REMOTE_PATH from the session's serverUrl and the whole downloadItem
     * under CONTENT_WIDGET, so AppSession.downloadItem must be set beforehand.
     */
    private void showUpgradeDialog() {
        try {
            // The flag is cleared when the dialog is shown and again on Yes, so accepting always
            // starts from a cleared target.
            AppSession.downloadTargetSet = false;
            AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setIcon(R.drawable.aptifun_icon);
            builder.setTitle(AppStrings.appTitle);
            builder.setMessage("A new version of this App is available. Do you wish to upgrade?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            AppSession.downloadTargetSet = false;
                            Intent fileDownloaderIntent = new Intent(ActMainKScreen.this, FileDownloader.class);
                            fileDownloaderIntent.putExtra("FILE_PATH", AppSession.downloadItem.region);
                            fileDownloaderIntent.putExtra("REMOTE_PATH", AppSession.serverUrl);
                            fileDownloaderIntent.putExtra("CONTENT_WIDGET", AppSession.downloadItem);
                            startService(fileDownloaderIntent);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the toast to the UI thread, so callers on any thread may use it.
     */
    private void showToast(final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ActMainKScreen.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a non-cancelable dialog that closes only through its Ok button; ScreenHandler calls
     * it on the main thread.
     */
    private void showMessageDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setIcon(R.drawable.aptifun_icon);
        builder.setTitle(AppStrings.appTitle);
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reacts only to intents carrying a "connected" extra. It then shows the loading dialog and
     * hides the no-network layout.
     */
    public class MyNetworkBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.hasExtra("connected")){
                postToHandler("",ScreenHandler.MSG_SHOW_LOADING);
                hideNoNetwork();
            }
        }
    }

    /**
     * Acts only when both RESULT and FILE_PATH are present and RESULT is true. In that case it
     * opens the file with an intent built from its path and trimmed CONTENT_TYPE. NEW_TASK is set
     * because the start comes from a receiver callback, and failures are only printed.
     */
    public class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("RESULT") && intent.hasExtra("FILE_PATH")) {
                boolean result = intent.getBooleanExtra("RESULT", false);
                String filePath = intent.getStringExtra("FILE_PATH");
                String contentType = intent.getStringExtra("CONTENT_TYPE").trim();
                if (result) {
                    try {
                        Intent intent2 = VCmsUtils.createOpenFileIntent(filePath, contentType);
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }



    @Override
    public void onPause() {
        super.onPause();

        try {
            // Records the pause in the static flag shared with other classes.
            paused = true;
        }
        catch (Exception e) {e.printStackTrace();}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retitles the account item on every resume, because apiVersion may have changed while
        // another screen was in front.
        try {
            if(menu != null) {
                //refresh title
                MenuItem menuItem = menu.findItem(R.id.menu_myaccount);
                if(AppSession.apiVersion == 0) {
                    menuItem.setTitle("Sign In or Login In");
                }
                else {
                    menuItem.setTitle("My Account");
                }
            }
        }
        catch (Exception e) {e.printStackTrace();}
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        paused = false;
        // The three cleanup steps share one try, so an exception from the downloader shutdown
        // skips unregistering the receiver and stopping KMPlayerservice.
        try {
            if(FileDownloader.getInstance() != null) {
                FileDownloader.getInstance().shutdown();
            }
            unregisterReceiver(downloadReceiver);
            //stop the player service
            stopService(new Intent(this, KMPlayerservice.class));
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Starts the phone settings activity by explicit package and class name with ACTION_MAIN. It
     * throws if that component does not exist on the device.
     */
    private void openPhoneSettings(){
        Intent intnet_phone_settings= new Intent(Intent.ACTION_MAIN);
        intnet_phone_settings.setClassName("com.android.phone", "com.android.phone.Settings");
        startActivity(intnet_phone_settings);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The pager's page fragment. Its onResume and onCreateView both call updateContent, and
     * onPause removes any queued slide runnable from timerHandler.
     */
    public static class HomeFragment extends Fragment {

        static LinearLayout sharedContainer;

        private ActMainKScreen mainScreen = null;
        private ArrayList<Item> contentItems;

        public static final String HOME_VIEW_TYPE = "HOME_VIEW_TYPE";
        private static final long SWITCH_PERIOD_MS = 10000;
        private static final long SWITCH_DELAY_MS = 5000;

        private String viewType = "";

        LinearLayout containerLayout;
        ExpandableHeightGridView homeGrid;
        ImageView[] indicators;
        int indicatorCount;
        int itemCount;
        boolean userScrolling;

        public int tabIndex = 0;

        Handler timerHandler = null;
        private Runnable slideRunnable;

        boolean loaded = false;
        private int slidePosition = 0;

        LayoutInflater layoutInflater;

        /**
         * LinearLayout.LayoutParams takes pixel sizes, so indicators are 11 by 11 pixels, and the
         * selected one is 17 by 17.
         */
        LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(11, 11);
        LinearLayout.LayoutParams indicatorParamsSelected = new LinearLayout.LayoutParams(17, 17);

        boolean loadingStarted = false;
        boolean paused = false;

        String lastCategory = "";

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
        }

        /**
         * Removes the pending slide runnable before the fragment pauses, so no slide step runs
         * while it is off screen.
         */
        @Override
        public void onPause() {
            try {
                if (timerHandler != null) {
                    if(slideRunnable != null) {
                        timerHandler.removeCallbacks(slideRunnable);
                    }
                }
            }
            catch(Exception e) {e.printStackTrace();}
            super.onPause();
        }

        /**
         * Clears the shared busy flag before updateContent, so a fetch left busy by another screen
         * does not block this one.
         */
        @Override
        public void onResume() {
            try {
                ApiManager.isBusy = false;
                updateContent();
            }
            catch(Exception e) {e.printStackTrace();}
            super.onResume();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = null;
            try {
                // Retaining the instance keeps this fragment object across configuration changes;
                // only its view is rebuilt.
                setRetainInstance(true);
                layoutInflater = inflater;
                // Inflate the layout for this fragment
                view = inflater.inflate(R.layout.n_layout_screen_home_fragment, container, false);
                homeGrid = (ExpandableHeightGridView) view.findViewById(R.id.home_gridl);
                homeGrid.setExpanded(true);
                homeGrid.setVisibility(View.VISIBLE);

                // The 9:16 height is based on the shorter screen side. For example, a 1080 by 1920
                // portrait screen gives 1080 * 9 / 16 = 607 after integer division.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int screenWidth = displayMetrics.widthPixels;
                int screenHeight = displayMetrics.heightPixels;

                int height = 0;

                if(screenWidth > screenHeight) {
                    height = (screenHeight * 9) / 16;
                }
                else {
                    height = (screenWidth * 9) / 16;
                }

                // tabIndex starts at 0, so a new fragment loads its content during view creation
                // unless the index was changed first.
                if(tabIndex == 0) {
                    updateContent();
                }

                refreshItems();
            }
            catch(Exception e) {
                e.printStackTrace();
            }

            // Returns null if inflating or any later step threw, because the catch only prints the
            // exception.
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
        }

        /**
         * Both arguments are ignored, so every position gets a plain new fragment.
         */
        public static HomeFragment createFragment(int position, ActMainKScreen screen) {
            return new HomeFragment();
        }

        public void onTabSelected(int index) {
        }

        /**
         * Indexes 0 and 1 both give "mscreen", 2 to 4 give media names, and any other index gives
         * an empty string.
         */
        public String getViewTypeName(int index) {
            String viewType = "";
            switch(index) {
                case 0: viewType = "mscreen"; break;
                case 1: viewType = "mscreen"; break;
                case 2: viewType = "music"; break;
                case 3: viewType = "videos"; break;
                case 4: viewType = "images"; break;
            }
            return viewType;
        }

        private class PageChangeListener implements ViewPager.OnPageChangeListener {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }

        }

        public void refreshItems() {
        }

        public void updateContent() {

        }

    }

    /**
     * Holds the screen through a WeakReference, so a queued message does not keep a destroyed
     * activity reachable. handleMessage switches on numeric literals that match the constants
     * below.
     */
    static class ScreenHandler extends Handler {

        private static final int MSG_TOAST = 0;
        private static final int MSG_ERROR_DIALOG = 1;
        private static final int MSG_OPEN_URL = 2;
        private static final int MSG_CLOSE_OR_SHOW = 3;
        private static final int MSG_SHOW_ERROR = 4;
        private static final int MSG_REFRESH_TAB = 5;
        private static final int MSG_REFRESH_FEED = 6;
        private static final int MSG_LOAD_LIST = 7;
        private static final int MSG_UNUSED_8 = 8; // No handler exists for this id
        private static final int MSG_CLEAR_TABS = 9;
        private static final int MSG_RESTORE_RESULT = 10;
        private static final int MSG_HIDE_PROGRESS_RELOAD = 11;
        private static final int MSG_HIDE_PROGRESS = 12;
        private static final int MSG_SHOW_LOADING = 13;


        private final WeakReference<ActMainKScreen> screenRef;
        private boolean displayTabsVisibility = true;
        private boolean displayAllowPage = true;

        ScreenHandler(ActMainKScreen screen) {
            screenRef = new WeakReference<ActMainKScreen>(screen);
        }

        private void finishScreen() {
            screenRef.get().finish();
        }

        /**
         * Does nothing once the screen has been collected; otherwise it opens the system Wi-Fi
         * settings.
         */
        private void openWifiSettings() {
            ActMainKScreen contextView = screenRef.get();
            if (contextView != null) {
                Intent mnetintent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
                contextView.startActivity(mnetintent);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case below uses controlScreen directly, so the referenced screen must still be
            // alive when the message arrives.
            ActMainKScreen controlScreen = screenRef.get();
                switch (msg.what) {
                    case 0:{
                        controlScreen.showToast(msg.obj.toString());
                    }break;
                    case 1:
                        controlScreen.showMessageDialog(msg.obj.toString());
                        break;
                    case 2:
                        controlScreen.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + msg.obj.toString())));
                        break;
                    // MSG_CLOSE_OR_SHOW closes the loading dialog and reveals the pager that
                    // MSG_SHOW_LOADING hid.
                    case 3:
                        if (controlScreen.loadingDialog != null && controlScreen.loadingDialog.isShowing()) {
                            controlScreen.loadingDialog.dismiss();
                        }
                        if (controlScreen.viewPager != null) {
                            controlScreen.viewPager.setVisibility(View.VISIBLE);
                        }
                        break;
                    // MSG_REFRESH_TAB closes the loading dialog and shows the no-network layout
                    // with the payload text as the error.
                    case 5:
                        if (controlScreen.loadingDialog != null && controlScreen.loadingDialog.isShowing()) {
                            controlScreen.loadingDialog.dismiss();
                        }
                        if (controlScreen.errorText != null) {
                            controlScreen.errorText.setText(msg.obj.toString());
                        }
                        if (controlScreen.noNetworkLayout != null) {
                            controlScreen.noNetworkLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // MSG_SHOW_ERROR finishes the screen when the payload text matches the empty
                    // literal, and otherwise shows that text in a dialog.
                    case 4:
                        if(msg.obj.toString() == "") {
                            controlScreen.finish();
                        }
                        else {
                            controlScreen.showMessageDialog(msg.obj.toString());
                        }
                        break;
                    case 6:
                        // Looks up the current page's fragment only while the manager reports a
                        // connection.
                        if (controlScreen.manager.isConnected) {
                            HomeFragment fragment = (HomeFragment)controlScreen.pagerAdapter.getItem(currentPage);
                        }
                        break;

                    // MSG_LOAD_LIST picks the chart type from currentPage: for example, page 3
                    // gives "top", and pages other than 2 or 3 give an empty type. It then filters
                    // by the screen's categoryId.
                    case 7:{
                        String chartType = "";
                        if (currentPage == 2) {
                            chartType = "new";
                        } else if (currentPage == 3) {
                            chartType = "top";
                        }
                        controlScreen.manager.filterCategory(controlScreen.categoryId, chartType);
                    }break;
                    // MSG_CLEAR_TABS removes fragments from the adapter, clears the pager's views
                    // and then nulls both adapter and pager. Any exception is swallowed, so
                    // quitting continues.
                    case 9:
                        try {
                            for (int i = 0; i < controlScreen.pagerAdapter.getCount(); i++) {
                                controlScreen.pagerAdapter.removeFragmentAt(i);
                            }
                            controlScreen.pagerAdapter.notifyDataSetChanged();
                            controlScreen.viewPager.removeAllViews();
                            controlScreen.pagerAdapter = null;
                            controlScreen.viewPager = null;
                        }
                        catch(Exception ex) {
                        }
                        break;
                    // MSG_HIDE_PROGRESS_RELOAD closes the progress dialog first, then opens the
                    // manager's recommended item if the manager exists.
                    case 11:
                    {
                        controlScreen.hideProgress();
                        if(controlScreen.manager != null) {
                            Item startUpItem = controlScreen.manager.getRecommendedItem();
                            ApiManager.openContent(startUpItem, controlScreen);
                        }
                    }break;
                    case 12:
                    {
                        controlScreen.hideProgress();
                    }break;
                    // MSG_SHOW_LOADING shows the dialog only if it is not already visible, then
                    // hides the pager until MSG_CLOSE_OR_SHOW makes it visible again.
                    case 13:
                    {
                        if (controlScreen.loadingDialog != null) {
                            if(!controlScreen.loadingDialog.isShowing()){
                                controlScreen.loadingDialog.show();
                            }
                        }
                        controlScreen.viewPager.setVisibility(View.INVISIBLE);
                    }break;
                    default:
                        break;
                }
            super.handleMessage(msg);
        }
    }

    public void onNoop() {

    }
}
