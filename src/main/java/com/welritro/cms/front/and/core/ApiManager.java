/*
 * Central client for a content server. It builds a common set of device and session parameters,
 * sends action requests through VCmsUtils, and parses the JSON replies into Item trees plus static
 * UI text, links and session flags. A single lazily created instance owns the Context, the
 * ContentDatabase cache manager and several per-screen lists, while many parsed results land in
 * public static fields that other screens read directly. Network work runs either in synchronized
 * methods called from a caller's thread or in threads the methods start themselves, which report
 * back through actionListener or ActionCallback numeric codes. Nearly every fetch passes its reply
 * through parseHomeResponse, so each one refreshes links, texts, tabs, menu, wishlist and single
 * items as a side effect. getInstance must run before the static helpers that read packageManager
 * or appContext.
 */
package com.welritro.cms.front.and.core;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.StoragePaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.econet.musicplayer.R;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.and.ActAptifun;
import com.welritro.cms.front.and.ActArticleScreen;
import com.welritro.cms.front.and.ActFaqScreen;
import com.welritro.cms.front.and.ActHandleNotification;
import com.welritro.cms.front.and.ActKarbonnSplash;
import com.welritro.cms.front.and.ActMainKScreen;
import com.welritro.cms.front.and.ActSearch;
import com.welritro.cms.front.and.ActSlideshowScreen;
import com.welritro.cms.front.and.ActVideoScreenActivity;
import com.welritro.cms.front.and.AlbumsListFragment;
import com.welritro.cms.front.and.PlaylistsFragment;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.DrawerItem;
import com.welritro.cms.front.and.model.Header;
import com.welritro.cms.front.and.model.Image;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Attachment;
import com.welritro.cms.front.and.model.SubscriptionDetails;
import com.welritro.cms.front.and.model.Tag;
import com.welritro.cms.front.and.model.TabItem;
import com.welritro.cms.front.and.model.Text;
import com.welritro.cms.front.and.model.Video;
import com.tornero.analytics.Base64;
import com.welritro.cms.front.controls.ConnectionInfo;
import com.welritro.cms.front.subscription.ActUserCGPage;
import com.welritro.cms.front.subscription.SubscriptionResult;
import com.sollalio.MediaPlaybackController;
import com.tornero.analytics.AnalyticsTracker;

import dm.audiostreamer.MediaMetaData;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Singleton reached only through getInstance(Context); its constructor is private. Static fields
 * are shared by every screen and overwritten by each parsed reply, while instance fields are lists
 * owned by the one instance and handed out by reference through the getters.
 */
public class ApiManager
{
  /**
   * Label strings taken from the "text" object of a parsed reply; they stay at these initial
   * values until the first reply that carries that object.
   */
  public static String myAccountText = "";
  public static String faqText = "";
  public static String feedbackText = "";
  public static String helpText = "";
  public static String tncText = "";
  public static String privacyText = "";
  public static String homeText = "";
  public static String unsubscribeText = "";
  public static String loadMoreText = "";
  /**
   * Unlike most labels, these have English defaults, so dialogs and empty states shown before any
   * reply still have text; parseHomeResponse writes the same defaults back when a key is missing.
   */
  public static String noDataText = "No data available!";
  public static String pleaseWaitText = "Please wait...";
  public static String moreText = "";
  public static String subscribeText = "";
  public static String categoriesText = "";
  public static String shareText = "";
  public static String expertReplyText = "";
  public static String helloText = "";
  public static String language1Text = "";
  public static String language2Text = "";
  public static String deactivateText = "";
  public static String defaultTitle = "";
  public static String defaultSubtitle = "";
  public static String defaultMessage = "";
  public static String pendingTitle;
  /**
   * Set in the constructor; isAppInstalled reads it statically, so that call only works after
   * getInstance has run once.
   */
  static PackageManager packageManager;
  /**
   * The context given to the first getInstance call, kept for the life of the process;
   * buildCommonParams uses it for the version code, FCM token and connection info. If that first
   * caller passes an Activity, that Activity is what is kept.
   */
  public static Context appContext;
  /**
   * One shared dialog: showProgress replaces the reference and dismissProgress closes whichever
   * dialog it currently points to.
   */
  static ProgressDialog progressDialog;
  private static ApiManager instance;
  public static String subSuccessText = "";
  public static String subTypeText = "";
  public static String subDateText = "";
  public static String renewalText = "";
  public static String yesText = "Yes";
  public static String noText = "No";
  public static String okText = "Ok";
  public static String cancelText = "Cancel";
  public static String pendingUrl = "";
  public static int retryLimit = 3;
  public static String tempUrl = "";
  public static String tempPath = "";
  public static String tempName = "";
  public static String txnId = "";
  public static String iapId = "";
  public static String parentProductId = "";
  public static String lastLanguage = "";
  public static String lastCountry = "";
  public static String exitText = "Do you want to exit?";
  public static String lastTitle = "";
  public static String lastSubtitle = "";
  public static String lastCategory = "";
  private static String logTag = "VCmsSDK";
  /**
   * Passed to requestLocationUpdates in findLastLocation: 10 metres and 60000 ms, which is one
   * minute, between updates.
   */
  private static final long locationMinDistance = 10; // 10 meters
  private static final long locationMinTime = 60000;
  /**
   * Device identity fields filled once by the constructor from Build, Settings and
   * TelephonyManager and sent with every request by buildCommonParams; any lookup that throws
   * leaves its field empty.
   */
  public static String deviceInfo = "";
  public static String androidId = "";
  public static String deviceId = "";
  public static String simOperatorCode = "";
  public static String simOperatorName = "";
  public static String subscriberId = "";
  public static String userAgent = "";
  public static long lastSyncTime = 0;
  public static final String productId = "105";
  public static String locationName = "";
  /**
   * Sent as the ckey parameter with every request.
   */
  public static String clientKey = "";
  public static boolean isLoaded = false;
  public static String lastError = "";
  /**
   * Captured in the constructor; dpToPixels uses it, and a value of 0 makes that method return the
   * dp value unchanged apart from rounding.
   */
  static float screenDensity = 1.0f;
  public static boolean isBusy = false;
  /**
   * Null until a reply carrying a "subdetails" object has been parsed; showExitDialog shows
   * nothing while it is null.
   */
  public static SubscriptionDetails subscriptionDetails = null;
  /**
   * Links from the "links" object of a reply; shareItem appends a "?" to shareLink the first time
   * it finds none.
   */
  public static String myAccountLink = "";
  public static String faqLink = "";
  public static String shareLink = "";
  public static String feedbackLink = "";
  public static String helpLink = "";
  public static String tncLink = "";
  public static String privacyLink = "";
  public static ArrayList< Item > contentList = new ArrayList< Item >();
  public static ArrayList< String > contentIds = new ArrayList< String >();
  /**
   * Rebuilt by parseTabs whenever a reply carries a non-empty "tabs" array; any other reply leaves
   * it unchanged.
   */
  public static ArrayList< TabItem > tabs = new ArrayList< TabItem >();
  /**
   * Rebuilt by parseMenu whenever a reply carries a non-empty "menu" array.
   */
  public static ArrayList< DrawerItem > menuSections = new ArrayList< DrawerItem >();
  /**
   * Keyed by the lkey value; an entry with a repeated key replaces the earlier one. The map is
   * cleared only when a non-empty licencegroup array arrives.
   */
  public static HashMap<String, Attachment> licenceGroups = new HashMap<String, Attachment>();
  /**
   * Remembered by downloadContent so that permissionCallback can restart the same download after
   * storage access is granted.
   */
  Activity currentActivity;
  Item pendingContent;
  /**
   * Collects categories from fetchTabs and fetchTabsOrCache without clearing between calls;
   * loadMoreItems clears and refills it, and findItem and findByGroupId search it.
   */
  private ArrayList< Item > tabContents = null;
  private ArrayList< Item > mgetContents = null;
  private ArrayList< Item > categoryContents = null;
  /**
   * Created lazily by getCachedItems; findItem searches it after tabContents.
   */
  private ArrayList< Item > cachedContents = null;
  /**
   * Replaced by each loadRecommendations run; getRecommendedCopy hands out a shallow copy.
   */
  private ArrayList< Item > recommendedContents = null;
  public Item selectedItem = new Item();
  private ArrayList< Item > groupContents = null;
  private ArrayList< Item > html5Games = null;
  /**
   * Null until loadDownloadQueue's thread has run; getDownloadQueue returns it as is.
   */
  private ArrayList< Item > downloadQueue = null;
  private String lastUrl = "";
  public StoragePaths cacheStore = null;
  /**
   * Set false by the network methods when no connection is available; loadMgetAsync and
   * loadMoreItems set it back to true when they start.
   */
  public boolean isConnected = true;
  public String lastResponse = "";
  private ContentDatabase cacheManager = null;
  public ArrayList< Item > liveItems = new ArrayList< Item >();
  private Item recommendedItem = null;
  public boolean isDownloading = false;
  /**
   * Measured lazily by buildCommonParams the first time both are 0, then reused for every later
   * request.
   */
  public int screenWidth = 0;
  public int screenHeight = 0;
  
  /**
   * Handles only request code 4000, the code downloadContent uses. When both storage permissions
   * were granted it calls downloadContent again with the activity and item remembered from the
   * first attempt; other codes are ignored.
   */
  public ActivityCompat.OnRequestPermissionsResultCallback permissionCallback = new ActivityCompat.OnRequestPermissionsResultCallback()
  {
    @Override
    public void onRequestPermissionsResult( int requestCode, String[] permissions, int[] grantResults )
    {
      try
      {
        if ( requestCode == 4000 )
        {
          // grantResults has one entry per requested permission in request order, write first and
          // read second. An empty array, as delivered when the request is interrupted, throws on
          // index 0 and is caught below.
          if ( ( grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED && grantResults[ 1 ] == PackageManager.PERMISSION_GRANTED ) )
          {
            if ( currentActivity != null && pendingContent != null )
              ApiManager.this.downloadContent( currentActivity, pendingContent );
          }
        }
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
  };
  
  /**
   * Gate for loadMgetAsync: true means no mget load is in flight. It is cleared when a load starts
   * and set again when that load finishes.
   */
  boolean isRequesting = true;
  private Context context;
  
  /**
   * Stores the playback position for a content id in the cache manager's keystore under the keys
   * contentID and seekTo. Nothing is written when either argument is null; the position string is
   * stored exactly as passed. getInstance is called here, so it creates the instance if none
   * exists yet.
   */
  public static void sendSeekPosition( Context context, String contentId, String playTime )
  {
    if ( contentId != null && playTime != null )
    {
      try
      {
        HashMap< String, String > items = new HashMap< String, String >();
        items.put( "contentID", contentId );
        items.put( "seekTo", "" + playTime );
        ApiManager.getInstance( context ).getCacheManager().updateKeystore( items );
      }
      catch ( Exception e )
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Frees the native memory of the bitmap behind an ImageView. A drawable that is not a
   * BitmapDrawable throws ClassCastException and a missing drawable throws NullPointerException;
   * both are caught and leave the view untouched. A recycled bitmap cannot be drawn again, so the
   * view needs a new image before it is redrawn.
   */
  public static void recycleImage( ImageView item )
  {
    if ( item != null )
    {
      try
      {
        BitmapDrawable bitmapDrawable = ( ( BitmapDrawable ) item.getDrawable() );
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if ( bitmap != null )
          bitmap.recycle();
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Starts a background download of an item through the FileDownloader service, asking for storage
   * permission first when it is missing. Without permission it requests both storage permissions
   * with code 4000 and returns, and permissionCallback calls this method again after a grant. With
   * permission, a worker thread checks whether the file and its download record already exist,
   * shows a toast if they do, and otherwise starts the service with a remapped copy of the item
   * and saves the item to the keystore.
   */
  public void downloadContent( final Activity activity, final Item item )
  {
    try
    {
      currentActivity = activity;
      pendingContent = item;
      // Hands the activity this manager's callback; the grant only reaches downloadContent again
      // if the activity passes its permission result on to that callback.
      if ( activity instanceof ActAptifun ) ( ( ActAptifun ) activity ).permissionCallback = permissionCallback;
      // The request is made only when neither storage permission is held; holding either one lets
      // the method go on to the download.
      if ( ContextCompat.checkSelfPermission( activity, Manifest.permission.WRITE_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission( activity, Manifest.permission.READ_EXTERNAL_STORAGE ) != PackageManager.PERMISSION_GRANTED )
      {
        ActivityCompat.requestPermissions( activity, new String[]
        { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE }, 4000 );
        // pendingContent stays set after this return, which is what lets the later grant callback
        // resume this same item.
        return;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    new Thread( new Runnable()
    {
      public void run()
      {
        try
        {
          if ( item != null )
          {
            // A download counts as done only when the file named by item.extra exists and the
            // cache manager has a record keyed by item.label; either one alone leads to a new
            // download.
            boolean isDownloaded = FileDownloader.fileExists( item.extra, activity.getApplicationContext() );
            Item keyItem = ApiManager.getInstance( activity ).getCacheManager().getDownload( item.label );
            if ( isDownloaded && keyItem != null )
            {
              // The worker thread cannot show a Toast itself, so the message is posted to the UI
              // thread.
              activity.runOnUiThread( new Runnable()
              {
                public void run()
                {
                  Toast.makeText( activity.getApplicationContext(), "You already downloaded this track,please check offline tracks in menu.", Toast.LENGTH_LONG ).show();
                }
              } );
            }
            else
            {
              try
              {
                // The service gets a fresh Item with fields moved: the file name (extra) goes to
                // region, the download link (group) to both sort and editor, the content id
                // (label) to rating, the size (tag) to remark, and the name (link) to both link
                // and host.
                Item contentItem = new Item();
                contentItem.link = item.link;
                contentItem.region = item.extra;
                contentItem.sort = item.group;
                contentItem.editor = item.group;
                contentItem.caption = item.caption;
                contentItem.rating = item.label;
                contentItem.remark = item.tag;
                contentItem.imageUrl = item.imageUrl;
                contentItem.host = item.link;
                Intent intent = new Intent( activity.getApplicationContext(), FileDownloader.class );
                // The Item travels as an intent extra under CONTENT_WIDGET, so it must be
                // Serializable or Parcelable for putExtra to accept it.
                intent.putExtra( "CONTENT_WIDGET", contentItem );
                activity.startService( intent );
              }
              catch ( Exception ex )
              {
                ex.printStackTrace();
              }
              // This call sits outside the inner try, so the keystore record is saved even when
              // starting the service threw.
              ApiManager.this.getCacheManager().saveKeystoreItem( item );
            }
          }
        }
        catch ( Exception ex )
        {
          AppLogger.getInstance().logException( logTag, ex );
        }
      }
    } ).start();
  }
  
  /**
   * Set once in the constructor and shared by every caller; the keystore and download records all
   * go through this one object.
   */
  public ContentDatabase getCacheManager()
  {
    return cacheManager;
  }
  
  /**
   * Loads a remote image into the view with Glide, caching both original and resized data on disk
   * and showing noim_black while loading and on error. An Activity context is replaced by the
   * application context, so the request follows the application's lifecycle rather than that
   * screen's. A URL that is empty or does not start with http shows noim at once; a null URL
   * throws and is caught, leaving the view unchanged.
   */
  public static void loadImage( String url, ImageView imageView, Context mContext )
  {
    try
    {
      Context context = mContext;
      if ( mContext instanceof Activity )
      {
        context = mContext.getApplicationContext();
      }
      // The http prefix also admits https URLs; any other value, such as a local path, never
      // reaches Glide.
      if ( !url.equalsIgnoreCase( "" ) && !url.isEmpty() && url.startsWith( "http" ) )
      {
        try
        {
          Glide.with( context ).load( url ).dontAnimate().placeholder( R.drawable.noim_black ).error( R.drawable.noim_black ).diskCacheStrategy( DiskCacheStrategy.ALL ).into( imageView );
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
      }
      else
      {
        imageView.setImageResource( R.drawable.noim );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Same as loadImage, except that the caller's placeholder is used while loading, on error, for
   * non-http URLs and in both catch blocks, so each failure path ends with the placeholder on
   * screen.
   */
  public static void loadImageWithPlaceholder( String url, ImageView imageView, Context mContext, int placeholder )
  {
    try
    {
      Context context = mContext;
      if ( mContext instanceof Activity )
      {
        context = mContext.getApplicationContext();
      }
      if ( !url.equalsIgnoreCase( "" ) && !url.isEmpty() && url.startsWith( "http" ) )
      {
        try
        {
          Glide.with( context ).load( url ).dontAnimate().placeholder( placeholder ).error( placeholder ).diskCacheStrategy( DiskCacheStrategy.ALL ).into( imageView );
        }
        catch ( Exception e )
        {
          e.printStackTrace();
          imageView.setImageResource( placeholder );
        }
      }
      else
      {
        imageView.setImageResource( placeholder );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
      imageView.setImageResource( placeholder );
    }
  }
  
  /**
   * Creates the single instance lazily with the context of the first caller; contexts passed on
   * later calls are ignored.
   */
  public static ApiManager getInstance( Context context )
  {
    if ( instance == null )
    {
      instance = new ApiManager( context );
    }
    return instance;
  }
  
  /**
   * Loads or creates a persistent custom id, records device, SIM and screen facts into static
   * fields, and creates the storage helper and the cache manager. Each hardware lookup has its own
   * try, so one that fails, for example telephony calls without phone-state permission, leaves
   * only its own fields empty.
   */
  private ApiManager( Context mContext )
  {
    try
    {
      packageManager = mContext.getPackageManager();
      appContext = mContext;
      SharedPreferences app = mContext.getSharedPreferences( "SF", 0 );
      
      // The double negation reduces to a plain check: when the SF preferences contain uniquecid,
      // the stored id is reused.
      if ( app != null && !app.contains( "uniquecid" ) != true )
      {
        AppStrings.uniqueCustomId = app.getString( "uniquecid", "" );
      }
      // On a first run, or when the stored value is empty, an id is made from the current time
      // with the pattern yyMMddHHmmssSSS: fifteen digits, two each for year, month, day, hour,
      // minute and second, then three for milliseconds. commit writes it out synchronously so the
      // next start finds it. A null id skips this step.
      if ( AppStrings.uniqueCustomId != null && AppStrings.uniqueCustomId.equals( "" ) )
      {
        Date date = new Date();
        AppStrings.uniqueCustomId = new SimpleDateFormat( "yyMMddHHmmssSSS" ).format( date );
        
        SharedPreferences.Editor editor = app.edit();
        editor.putString( "uniquecid", AppStrings.uniqueCustomId );
        // Commit the edits!
        editor.commit();
      }
    }
    catch ( Exception e1 )
    {
      e1.printStackTrace();
    }
    context = mContext;
    tabContents = new ArrayList< Item >();
    mgetContents = new ArrayList< Item >();
    cacheStore = new StoragePaths( context );
    // Manufacturer and model joined by a single space; sent as pl.
    deviceInfo = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    try
    {
      // Read through the content resolver; if the lookup throws, androidId keeps its earlier
      // value.
      androidId = android.provider.Settings.System.getString( context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    cacheManager = new ContentDatabase( mContext );
    try
    {
      TelephonyManager telephonyManager = ( TelephonyManager ) context.getSystemService( Context.TELEPHONY_SERVICE );
      deviceId = telephonyManager.getDeviceId();
      // getSimOperator returns the mobile country code followed by the network code, so "40410"
      // gives "404" in simOperatorCode and "10" in simOperatorName. With no SIM the string is too
      // short, substring throws, and simOperatorCode, simOperatorName and subscriberId keep their
      // earlier values.
      simOperatorCode = telephonyManager.getSimOperator().substring( 0, 3 );
      simOperatorName = telephonyManager.getSimOperator().substring( 3 );
      subscriberId = telephonyManager.getSubscriberId();
    }
    catch ( Exception e )
    {
      AppLogger.getInstance().logException( logTag, e );
    }
    try
    {
      screenDensity = context.getResources().getDisplayMetrics().density;
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Last resolved place text, sent as loc in every request; empty until resolveLocationName
   * succeeds.
   */
  String locationText = "";
  
  /**
   * Turns the last known location into place text on a background thread and stores it in
   * locationText and AppSession.email. When no location is available, getLatitude on null throws
   * and is caught, leaving the earlier text in place.
   */
  public void resolveLocationName()
  {
    // Location lookup and geocoding run on this worker thread, off the main thread.
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        try
        {
          LocationManager lm = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
          Location location = findLastLocation();
          Geocoder gcd = new Geocoder( context, Locale.getDefault() );
          double lattitude = location.getLatitude();
          double longitude = location.getLongitude();
          // Up to 100 addresses are asked for, but only the first one is used.
          List< Address > addresses = gcd.getFromLocation( lattitude, longitude, 100 );
          if ( addresses.size() > 0 )
          {
            Address a = addresses.get( 0 );
            if ( a.getLocality() != null )
            {
              // With locality L and country C the text becomes "L, C". With only a locality, the
              // comma is removed and the text becomes "L " with the space kept.
              locationText = a.getLocality() + ", ";
            }
            if ( a.getCountryName() != null )
            {
              locationText += a.getCountryName();
            }
            else
            {
              if ( locationText.contains( "," ) )
                locationText = locationText.replace( ",", "" );
            }
            // The same text is also published as AppSession.email.
            AppSession.email = locationText;
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    };
    new Thread( runnable ).start();
  }
  
  /**
   * Returns the last known location, asking the network provider first and GPS only when the
   * network gave nothing. It does not wait for a new fix. The result is null when both providers
   * are off, when the location permission is missing (the SecurityException is caught), or when
   * neither provider has a cached fix.
   */
  public Location findLastLocation()
  {
    Location location = null;
    try
    {
      LocationManager locationManager = ( LocationManager ) context.getApplicationContext().getSystemService( Context.LOCATION_SERVICE );
      boolean isGPSEnabled = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER );
      boolean isNetworkEnabled = locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER );
      if ( !isGPSEnabled && !isNetworkEnabled )
      {
      }
      else
      {
        if ( isNetworkEnabled )
        {
          LocationListener networkListener = new LocationListener()
          {
            public void onLocationChanged( Location locationChanged )
            {
            }
            
            public void onProviderDisabled( String provider )
            {
            }
            
            public void onProviderEnabled( String provider )
            {
            }
            
            public void onStatusChanged( String provider, int status, Bundle extras )
            {
            }
          };
          // The listener has empty callbacks and is removed right after it is registered, so the
          // location returned comes only from getLastKnownLocation below.
          locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, locationMinTime, locationMinDistance, networkListener, Looper.getMainLooper() );
          locationManager.removeUpdates( networkListener );
          Log.d( "Network", "Network" );
          if ( locationManager != null )
          {
            location = locationManager.getLastKnownLocation( LocationManager.NETWORK_PROVIDER );
            if ( location != null )
            {
              double lat = location.getLatitude();
              double lon = location.getLongitude();
            }
          }
        }
        if ( isGPSEnabled )
        {
          // GPS is consulted only when the network provider produced no location.
          if ( location == null )
          {
            LocationListener gpsListener = new LocationListener()
            {
              public void onLocationChanged( Location locationChanged )
              {
              }
              
              public void onProviderDisabled( String provider )
              {
              }
              
              public void onProviderEnabled( String provider )
              {
              }
              
              public void onStatusChanged( String provider, int status, Bundle extras )
              {
              }
            };
            locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, locationMinTime, locationMinDistance, gpsListener, Looper.getMainLooper() );
            locationManager.removeUpdates( gpsListener );
            Log.d( "GPS Enabled", "GPS Enabled" );
            if ( locationManager != null )
            {
              location = locationManager.getLastKnownLocation( LocationManager.GPS_PROVIDER );
              if ( location != null )
              {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
              }
            }
          }
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return location;
  }
  
  /**
   * Sends the current search query with the search action and returns the children of the first
   * group in the reply's "search" array. The method returns an empty list, never null, when
   * offline, when the reply is empty or has no results, or when parsing fails.
   */
  public ArrayList< Item > searchContents( Activity activity )
  {
    ArrayList< Item > itemList = new ArrayList< Item >();
    if ( !VCmsUtils.isNetworkAvailable( activity ) )
    {
      return itemList;
    }
    String index_url = "";
    Item rootItem = null;
    List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
    nvps.add( new BasicNameValuePair( "act", "search" ) );
    // The query comes from a static field on the search screen, so that field must be set before
    // this runs.
    String nd = ActSearch.currentQuery;
    nvps.add( new BasicNameValuePair( "searchstr", nd ) );
    index_url = VCmsUtils.requestDefault( nvps, context, 0 );
    AppLogger.getInstance().logDebug( logTag, index_url );
    if ( index_url != null && !index_url.equals( "" ) )
    {
      try
      {
        JSONObject jsonObj = new JSONObject( index_url );
        if ( jsonObj != null )
        {
          if ( jsonObj.has( "search" ) )
          {
            // Search Results
            JSONArray jsonArr = jsonObj.getJSONArray( "search" );
            if ( jsonArr != null && jsonArr.length() > 0 )
            {
              // Only the first group is used, and its children are the hits. If no entry has a
              // known disptype, the list is empty, get(0) throws, and the catch returns the empty
              // result.
              ArrayList< Item > list = parseCategoryArray( jsonArr );
              if ( list != null )
              {
                rootItem = list.get( 0 );
                
              }
            }
          }
        }
        if ( rootItem != null )
        {
          itemList.addAll( rootItem.children );
        }
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
    return itemList;
  }
  
  /**
   * Stores a non-empty number in the MOBILE preferences; null or empty input is ignored, so it
   * cannot wipe an already stored number.
   */
  public static void savePhoneNumber( String number, Context activity )
  {
    try
    {
      if ( activity != null && number != null && !number.equals( "" ) )
      {
        SharedPreferences sharedPreferences = activity.getSharedPreferences( "MOBILE", 0 );
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString( "phoneNumber", number );
        editor.commit();
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Returns the number saved by savePhoneNumber, or an empty string when the context is null,
   * nothing is stored, or reading fails.
   */
  public static String getPhoneNumber( Context activity )
  {
    if ( activity != null )
    {
      try
      {
        SharedPreferences sharedPreferences = activity.getSharedPreferences( "MOBILE", 0 );
        if ( sharedPreferences != null )
        {
          if ( sharedPreferences.contains( "phoneNumber" ) )
          {
            return sharedPreferences.getString( "phoneNumber", "" );
          }
        }
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
    return "";
  }
  
  /**
   * Replaces the static tab list with one TabItem per object, taking the title from text and the
   * category from mlink. The list is cleared before the loop, so an exception partway leaves only
   * the tabs parsed up to that point.
   */
  private void parseTabs( JSONArray jsonArray )
  {
    try
    {
      tabs.clear();
      for ( int i = 0; i < jsonArray.length(); i++ )
      {
        JSONObject jsonObject = jsonArray.getJSONObject( i );
        if ( jsonObject != null )
        {
          TabItem item = new TabItem();
          item.title = jsonObject.optString( "text", "" );
          item.category = jsonObject.optString( "mlink", "" );
          tabs.add( item );
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Rebuilds the drawer menu. Each top-level object becomes a group named by its text, and its
   * items array becomes child entries carrying title, icon id, web link (dlink) and content link
   * (mlink). A group without an items array makes getJSONArray throw, which ends the parse with
   * only the earlier groups kept.
   */
  private void parseMenu( JSONArray jsonArray )
  {
    if ( jsonArray != null )
    {
      try
      {
        menuSections.clear();
        for ( int i = 0; i < jsonArray.length(); i++ )
        {
          JSONObject jsonObject = jsonArray.getJSONObject( i );
          if ( jsonObject != null )
          {
            DrawerItem item = new DrawerItem();
            item.groupName = jsonObject.optString( "text", "" );
            JSONArray childsArray = jsonObject.getJSONArray( "items" );
            if ( childsArray != null )
            {
              for ( int j = 0; j < childsArray.length(); j++ )
              {
                JSONObject jsonChild = childsArray.getJSONObject( j );
                if ( jsonChild != null )
                {
                  DrawerItem product = new DrawerItem();
                  product.title = jsonChild.optString( "text", "" );
                  product.type = jsonChild.optInt( "iconid", -1 );
                  product.webLink = jsonChild.optString( "dlink", "" );
                  product.contentLink = jsonChild.optString( "mlink", "" );
                  // Case-sensitive substring checks: a child whose title contains My Account and
                  // whose icon id is 9, inside a group whose name contains Profile, supplies its
                  // dlink as AppSession.campaignId.
                  if ( item.groupName.contains( "Profile" ) && product.title.contains( "My Account" ) && product.type == 9 )
                  {
                    AppSession.campaignId = product.webLink;
                  }
                  item.children.add( product );
                }
              }
            }
            menuSections.add( item );
          }
        }
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Replaced only when a reply has a non-empty "singleitem" array. sendRecommendation uses its
   * first entry for section=single requests, and loadRecommendations treats any entries as a
   * result when a reply has no categories.
   */
  ArrayList< Item > singleItems = new ArrayList< Item >();
  
  public ArrayList< Item > getSingleItems()
  {
    return singleItems;
  }
  
  /**
   * Content ids kept as strings; parseContent marks an item selected when its id is present, and
   * toggleWishlist changes the list only after the server confirms.
   */
  ArrayList< String > wishlistIds = new ArrayList< String >();
  ArrayList< Item > playlists = new ArrayList< Item >();
  
  /**
   * Parses one server reply and updates shared state section by section: links, licence groups,
   * user flags, UI texts, subscription details, tabs, menu, upgrade info, single items, wishlist
   * and playlists, then returns the category tree. Most sections have their own try, so a
   * malformed section is skipped without losing the others, and a section missing from the reply
   * leaves its earlier values untouched. The method is synchronized because several worker threads
   * call it and it changes shared lists. A null or empty reply returns an empty list and changes
   * nothing.
   */
  public synchronized ArrayList< Item > parseHomeResponse( String response )
  {
    ArrayList< Item > rootItem = new ArrayList< Item >();
    if ( response == null || response.equals( "" ) )
    {
      return rootItem;
    }
    try
    {
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        // Links, user and text are read outside their own try, so a malformed one of these ends
        // the whole parse and skips every later section.
        if ( jsonObj.has( "links" ) )
        {
          JSONObject linkObj = jsonObj.getJSONObject( "links" );
          if ( linkObj != null )
          {
            myAccountLink = linkObj.optString( "myaccount", "" );
            faqLink = linkObj.optString( "faq", "" );
            feedbackLink = linkObj.optString( "feedback", "" );
            helpLink = linkObj.optString( "help", "" );
            tncLink = linkObj.optString( "tnc", "" );
            privacyLink = linkObj.optString( "privacy", "" );
            shareLink = linkObj.optString( "share", "" );
          }
        }
        try
        {
          if ( jsonObj.has( "licencegroup" ) )
          {
            JSONArray licenceGroupArray = jsonObj.getJSONArray( "licencegroup" );
            // Cleared only when a non-empty array arrives, so an empty or missing array keeps the
            // earlier groups.
            if ( licenceGroupArray != null && licenceGroupArray.length() > 0 )
            {
              licenceGroups.clear();
              for ( int i = 0; i < licenceGroupArray.length(); i++ )
              {
                JSONObject object = licenceGroupArray.getJSONObject( i );
                if ( object != null )
                {
                  Attachment group = new Attachment();
                  group.currency = object.optString( "curr", "" );
                  group.price = object.optString( "price", "" );
                  group.licenceKey = object.optString( "lkey", "" );
                  group.type = object.optString( "type", "" );
                  group.text = object.optString( "text", "" );
                  group.sku = object.optString( "sku", "" );
                  group.text2 = object.optString( "text2", "" );
                  group.enabled = object.optString( "promote", "" );
                  group.link = object.optString( "link", "" );
                  group.backgroundColor = object.optString( "bgcolor", "" );
                  group.textColor = object.optString( "textcolor", "" );
                  licenceGroups.put( group.licenceKey, group );
                }
              }
            }
          }
        }
        catch ( Exception e )
        {
          e.printStackTrace();
        }
        if ( jsonObj.has( "user" ) )
        {
          JSONObject userObj = jsonObj.getJSONObject( "user" );
          if ( userObj != null )
          {
            // isfree sets offline mode. The inactive and active licence strings are kept in
            // AppSession.carrier and AppSession.timezone, which playContent and openContent check
            // before anything plays.
            AppSession.offlineMode = userObj.optBoolean( "isfree", false );
            AppSession.carrier = userObj.optString( "inactlic", "" );
            AppSession.timezone = userObj.optString( "actlic", "" );
            AppSession.config.name = userObj.optString( "uname", "" );
            AppSession.config.email = userObj.optString( "uemail", "" );
            AppSession.config.imageUrl = userObj.optString( "uimg", "" );
          }
        }
        if ( jsonObj.has( "text" ) )
        {
          JSONObject textObj = jsonObj.getJSONObject( "text" );
          if ( textObj != null )
          {
            // A key missing from the text object falls back to the default given here, which
            // overwrites any server text from an earlier reply.
            myAccountText = textObj.optString( "myaccount", "My Account" );
            faqText = textObj.optString( "faq", "" );
            feedbackText = textObj.optString( "feedback", "" );
            helpText = textObj.optString( "help", "" );
            tncText = textObj.optString( "tnc", "" );
            privacyText = textObj.optString( "privacy", "" );
            homeText = textObj.optString( "home", "" );
            unsubscribeText = textObj.optString( "unsubscribe", "Unsubscribe" );
            loadMoreText = textObj.optString( "loadmore", "Load More" );
            pleaseWaitText = textObj.optString( "plzwait", "Please wait..." );
            noDataText = textObj.optString( "nodata", "No data available!" );
            moreText = textObj.optString( "more", "See All" );
            subscribeText = textObj.optString( "subscribe", "" );
            categoriesText = textObj.optString( "categories", "" );
            shareText = textObj.optString( "share", "" );
            expertReplyText = textObj.optString( "expertreply", "" );
            helloText = textObj.optString( "hello", "" );
            language1Text = textObj.optString( "language1", "" );
            language2Text = textObj.optString( "language2", "" );
            deactivateText = textObj.optString( "deactivate", "" );
            subSuccessText = textObj.optString( "subsuccesstxt", "" );
            subTypeText = textObj.optString( "subtypetxt", "" );
            subDateText = textObj.optString( "subdttxt", "" );
            renewalText = textObj.optString( "renewaltxt", "" );
            yesText = textObj.optString( "yestxt", "Yes" );
            noText = textObj.optString( "notxt", "No" );
            okText = textObj.optString( "oktxt", "Ok" );
            cancelText = textObj.optString( "canceltxt", "Cancel" );
            exitText = textObj.optString( "exitxt", "Do you want to exit?" );
          }
        }
        try
        {
          if ( jsonObj.has( "subdetails" ) )
          {
            JSONObject subObj = jsonObj.getJSONObject( "subdetails" );
            if ( subObj != null )
            {
              // A new object replaces the earlier one; any missing key becomes an empty string,
              // because optString without a default returns "".
              subscriptionDetails = new SubscriptionDetails();
              subscriptionDetails.status = subObj.optString( "state" );
              subscriptionDetails.createdDate = subObj.optString( "createddate" );
              subscriptionDetails.renewalDate = subObj.optString( "renwaldate" );
              subscriptionDetails.plan = subObj.optString( "plan" );
              subscriptionDetails.message = subObj.optString( "submsg" );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "tabs" ) )
          {
            JSONArray tabArr = jsonObj.getJSONArray( "tabs" );
            if ( tabArr != null && tabArr.length() > 0 )
            {
              parseTabs( tabArr );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "menu" ) )
          {
            JSONArray menuArr = jsonObj.getJSONArray( "menu" );
            if ( menuArr != null && menuArr.length() > 0 )
            {
              parseMenu( menuArr );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        // App upgrade download details
        try
        {
          if ( jsonObj.has( "upgrade" ) )
          {
            JSONObject upObj = jsonObj.getJSONObject( "upgrade" );
            if ( upObj != null )
            {
              // The download link and the plink value go into AppSession, and
              // AppSession.downloadItem gets fixed file names in extra and region and the download
              // link in both sort and editor, the same fields downloadContent fills before
              // starting FileDownloader.
              AppSession.serverUrl = upObj.optString( "dlink", "" );
              AppSession.apiKey = upObj.optString( "plink", "" );
              AppSession.downloadItem.extra = "buddybeatz.apk";
              AppSession.downloadItem.region = "buddybeatz.apk";
              AppSession.downloadItem.link = "buddybeatz";
              AppSession.downloadItem.sort = AppSession.serverUrl;
              AppSession.downloadItem.editor = AppSession.serverUrl;
              AppSession.downloadItem.imageUrl = "game";
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "singleitem" ) )
          {
            JSONArray array = jsonObj.getJSONArray( "singleitem" );
            if ( array != null && array.length() > 0 )
            {
              // Replaced only for a non-empty array; singleitem comes before wishlist in this
              // method, so these items are marked against the wishlist as it stood before this
              // reply.
              singleItems.clear();
              for ( int i = 0; i < array.length(); i++ )
              {
                JSONObject object = array.getJSONObject( i );
                Item item = parseContent( object );
                singleItems.add( item );
              }
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "wishlist" ) )
          {
            JSONArray array = jsonObj.getJSONArray( "wishlist" );
            // Cleared whenever the key is present, even for an empty array, so an empty server
            // wishlist empties the local one. Each entry is stored through string concatenation,
            // so a numeric id 42 becomes "42".
            wishlistIds.clear();
            for ( int i = 0; i < array.length(); i++ )
            {
              wishlistIds.add( "" + array.get( i ) );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "categories" ) )
          {
            JSONArray categoryArr = jsonObj.getJSONArray( "categories" );
            if ( categoryArr != null && categoryArr.length() > 0 )
            {
              // The categories become the return value only when the array is non-empty; otherwise
              // the method returns an empty list.
              rootItem.clear();
              rootItem = parseCategoryArray( categoryArr );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( jsonObj.has( "playlists" ) )
          {
            JSONArray array = jsonObj.getJSONArray( "playlists" );
            if ( array != null && array.length() > 0 )
            {
              // clear() empties the old list object before it is replaced by a new one, so a
              // caller still holding the list from an earlier getPlaylists call sees it empty.
              playlists.clear();
              playlists = parseContentArray( array );
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return rootItem;
  }
  
  /**
   * Adds or removes an item on the server wishlist, choosing by whether its id is in wishlistIds,
   * and changes the local list only when the reply has status success. It returns true only in
   * that case. It returns false when offline (also setting isConnected false), on an empty reply,
   * on any other status, or on any exception.
   */
  public boolean toggleWishlist( Item item )
  {
    if ( item != null )
    {
      try
      {
        if ( !VCmsUtils.isNetworkAvailable( appContext ) )
        {
          isConnected = false;
          return false;
        }
        List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
        String str = "?";
        // The local list decides the action, so a local list that differs from the server's sends
        // the opposite request.
        boolean isInWishlist = isInWishlist( item.label );
        if ( isInWishlist )
        {
          nvps.add( new BasicNameValuePair( "act", "removefromwishlist" ) );
        }
        else
        {
          nvps.add( new BasicNameValuePair( "act", "addtowishlist" ) );
        }
        
        nvps.add( new BasicNameValuePair( "id", item.label ) );
        String response = VCmsUtils.requestWithPath( nvps, context, 0, str );
        if ( response == null || response.equalsIgnoreCase( "" ) )
        {
          return false;
        }
        JSONObject jsonObj = new JSONObject( response );
        if ( jsonObj != null )
        {
          if ( jsonObj.has( "status" ) )
          {
            String storeStatus = jsonObj.optString( "status", "" );
            // The status is compared case-insensitively, so "SUCCESS" counts as well.
            if ( storeStatus.equalsIgnoreCase( "success" ) )
            {
              if ( isInWishlist )
              {
                wishlistIds.remove( item.label );
                return true;
              }
              else
              {
                wishlistIds.add( item.label );
                return true;
              }
            }
          }
          else
          {
            
            return false;
          }
        }
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
    return false;
  }
  
  /**
   * Exact, case-sensitive match against ids from the last parsed wishlist plus later toggles.
   */
  public boolean isInWishlist( String id )
  {
    if ( wishlistIds != null )
    {
      return wishlistIds.contains( id );
    }
    return false;
  }
  
  public ArrayList< Item > getPlaylists()
  {
    return playlists;
  }
  
  /**
   * Turns an array of display groups into Item subclasses with their children, returning what was
   * parsed before any exception. Unlike parseCategoryArray it also copies iplaylistid and iplayid
   * into title and subtitle, which is what lets playlist entries carry their ids.
   */
  public ArrayList< Item > parseContentArray( JSONArray catArr )
  {
    ArrayList< Item > rootItem = new ArrayList< Item >();
    try
    {
      for ( int i = 0; i < catArr.length(); i++ )
      {
        Item item = null;
        JSONObject jsonObj = catArr.getJSONObject( i );
        if ( jsonObj != null )
        {
          // "disptype" selects the Item subclass: carousel gives Header, scroller gives Video,
          // grid gives Text, and group gives Image; any other type is skipped. filterVisualItems
          // keeps only the first three.
          String disptype = jsonObj.optString( "disptype", "" );
          if ( disptype.equalsIgnoreCase( "carousel" ) )
          {
            item = new Header();
          }
          else if ( disptype.equalsIgnoreCase( "scroller" ) )
          {
            item = new Video();
          }
          else if ( disptype.equalsIgnoreCase( "grid" ) )
          {
            item = new Text();
          }
          else if ( disptype.equalsIgnoreCase( "group" ) )
          {
            item = new Image();
          }
          if ( item == null )
          {
            continue;
          }
          // The JSON keys land in Item fields with different names: isheader goes to parentId,
          // ismore to level, name to link, ctype to imageUrl, mlink to footer, and so on. Code
          // that reads these items must use the Item field, for example footer for the mlink.
          item.parentId = jsonObj.optInt( "isheader", 0 );
          item.level = jsonObj.optInt( "ismore", 0 );
          item.index = jsonObj.optInt( "iconid", -1 );
          item.description = jsonObj.optString( "groupid", "" );
          item.path = jsonObj.optString( "parentid", "" );
          item.link = jsonObj.optString( "name", "" );
          item.thumbnail = jsonObj.optString( "sdesc", "" );
          item.summary = jsonObj.optString( "ldesc", "" );
          item.author = jsonObj.optString( "thumbnail", "" );
          item.date = jsonObj.optString( "limg", "" );
          item.time = jsonObj.optString( "simg", "" );
          item.category = jsonObj.optString( "splimg", "" );
          item.text = jsonObj.optString( "pub", "" );
          item.code = jsonObj.optString( "tags", "" );
          item.caption = jsonObj.optString( "licencekey", "" );
          item.footer = jsonObj.optString( "mlink", "" );
          item.title = jsonObj.optString( "iplaylistid", "" );
          item.subtitle = jsonObj.optString( "iplayid", "" );
          try
          {
            // itemspan defaults to 12 for groups but to -1 for single content in parseContent.
            item.position = jsonObj.optInt( "itemspan", 12 );
            item.width = jsonObj.optInt( "itempercent", 0 );
            item.height = jsonObj.optInt( "itemwidthratio", 0 );
            item.depth = jsonObj.optInt( "itemheightratio", 0 );
          }
          catch ( Exception ex )
          {
            ex.printStackTrace();
          }
          item.imageUrl = jsonObj.optString( "ctype", "" );
          try
          {
            // layouttype is read as a string and then parsed; a non-numeric value leaves count
            // unchanged and only prints the error.
            item.count = Integer.parseInt( jsonObj.optString( "layouttype", "0" ) );
          }
          catch ( Exception ex )
          {
            ex.printStackTrace();
          }
          if ( jsonObj.has( "items" ) )
          {
            JSONArray contentsArr = jsonObj.getJSONArray( "items" );
            if ( contentsArr != null && contentsArr.length() > 0 )
            {
              ArrayList< Item > items = new ArrayList< Item >();
              for ( int l = 0; l < contentsArr.length(); l++ )
              {
                JSONObject contentObj = contentsArr.getJSONObject( l );
                // parseContent returns an Item even for null input, so every child is kept. An
                // entry that is not an object makes getJSONObject throw, which ends the whole
                // array parse with only the groups added so far.
                Item content = parseContent( contentObj );
                if ( content != null )
                {
                  items.add( content );
                }
              }
              if ( items != null && items.size() > 0 )
              {
                item.children.addAll( items );
              }
            }
          }
        }
        rootItem.add( item );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return rootItem;
  }
  
  /**
   * Same group parsing as parseContentArray, except that iplaylistid and iplayid are not copied
   * into title and subtitle. It is used for the categories and search sections.
   */
  public ArrayList< Item > parseCategoryArray( JSONArray catArr )
  {
    ArrayList< Item > rootItem = new ArrayList< Item >();
    try
    {
      for ( int i = 0; i < catArr.length(); i++ )
      {
        Item item = null;
        JSONObject jsonObj = catArr.getJSONObject( i );
        if ( jsonObj != null )
        {
          String disptype = jsonObj.optString( "disptype", "" );
          if ( disptype.equalsIgnoreCase( "carousel" ) )
          {
            item = new Header();
          }
          else if ( disptype.equalsIgnoreCase( "scroller" ) )
          {
            item = new Video();
          }
          else if ( disptype.equalsIgnoreCase( "grid" ) )
          {
            item = new Text();
          }
          else if ( disptype.equalsIgnoreCase( "group" ) )
          {
            item = new Image();
          }
          if ( item == null )
          {
            continue;
          }
          item.parentId = jsonObj.optInt( "isheader", 0 );
          item.level = jsonObj.optInt( "ismore", 0 );
          item.index = jsonObj.optInt( "iconid", -1 );
          item.description = jsonObj.optString( "groupid", "" );
          item.path = jsonObj.optString( "parentid", "" );
          item.link = jsonObj.optString( "name", "" );
          item.thumbnail = jsonObj.optString( "sdesc", "" );
          item.summary = jsonObj.optString( "ldesc", "" );
          item.author = jsonObj.optString( "thumbnail", "" );
          item.date = jsonObj.optString( "limg", "" );
          item.time = jsonObj.optString( "simg", "" );
          item.category = jsonObj.optString( "splimg", "" );
          item.text = jsonObj.optString( "pub", "" );
          item.code = jsonObj.optString( "tags", "" );
          item.caption = jsonObj.optString( "licencekey", "" );
          item.footer = jsonObj.optString( "mlink", "" );
          try
          {
            item.position = jsonObj.optInt( "itemspan", 12 );
            item.width = jsonObj.optInt( "itempercent", 0 );
            item.height = jsonObj.optInt( "itemwidthratio", 0 );
            item.depth = jsonObj.optInt( "itemheightratio", 0 );
          }
          catch ( Exception ex )
          {
            ex.printStackTrace();
          }
          item.imageUrl = jsonObj.optString( "ctype", "" );
          try
          {
            item.count = Integer.parseInt( jsonObj.optString( "layouttype", "0" ) );
          }
          catch ( Exception ex )
          {
            ex.printStackTrace();
          }
          if ( jsonObj.has( "items" ) )
          {
            JSONArray contentsArr = jsonObj.getJSONArray( "items" );
            if ( contentsArr != null && contentsArr.length() > 0 )
            {
              ArrayList< Item > items = new ArrayList< Item >();
              for ( int l = 0; l < contentsArr.length(); l++ )
              {
                JSONObject contentObj = contentsArr.getJSONObject( l );
                Item content = parseContent( contentObj );
                if ( content != null )
                {
                  items.add( content );
                }
              }
              if ( items != null && items.size() > 0 )
              {
                item.children.addAll( items );
              }
            }
          }
        }
        rootItem.add( item );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return rootItem;
  }
  
  /**
   * Maps one content object onto a plain Item. Several keys fill two fields at once: contentid
   * fills label and rating, groupid fills description and path, name fills link and host, pkg
   * fills icon and alias, size fills tag and origin, and fname fills extra and region. Readers
   * using either field name get the value. A null object gives an empty Item rather than null.
   */
  public Item parseContent( JSONObject jsonObj )
  {
    Item member = new Item();
    if ( jsonObj == null )
      return member;
    member.label = jsonObj.optString( "contentid", "" );
    member.rating = jsonObj.optString( "contentid", "" );
    member.index = jsonObj.optInt( "iconid", -1 );
    member.description = jsonObj.optString( "groupid", "" );
    member.path = jsonObj.optString( "groupid", "" );
    member.source = jsonObj.optString( "sharelink", "" );
    // The selected flag reflects wishlistIds as they stand at the moment of parsing; a later
    // toggle does not change items already parsed.
    if ( wishlistIds != null && wishlistIds.contains( member.label ) )
    {
      member.selected = true;
    }
    else
    {
      member.selected = false;
    }
    member.title = jsonObj.optString( "iplaylistid", "" );
    member.subtitle = jsonObj.optString( "iplayid", "" );
    member.imageUrl = jsonObj.optString( "ctype", "" );
    // layouttype is read as an int here, while the group parsers parse it from a string.
    member.count = jsonObj.optInt( "layouttype", 0 );
    try
    {
      member.priority = jsonObj.optInt( "playcount", 0 );
      member.rank = jsonObj.optInt( "likecount", 0 );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    member.link = jsonObj.optString( "name", "" );
    member.host = jsonObj.optString( "name", "" );
    member.thumbnail = jsonObj.optString( "sdesc", "" );
    member.summary = jsonObj.optString( "ldesc", "" );
    member.author = jsonObj.optString( "thumbnail", "" );
    member.date = jsonObj.optString( "limg", "" );
    member.time = jsonObj.optString( "simg", "" );
    member.category = jsonObj.optString( "splimg", "" );
    member.color = jsonObj.optString( "screenshots", "" );
    member.icon = jsonObj.optString( "pkg", "" );
    member.alias = jsonObj.optString( "pkg", "" );
    member.tag = jsonObj.optString( "size", "" );
    member.origin = jsonObj.optString( "size", "" );
    member.sort = jsonObj.optString( "flink", "" );
    member.group = jsonObj.optString( "dwlink", "" );
    // Slashes in the file name become underscores so the name stays one path segment, for example
    // "album/track.mp3" becomes "album_track.mp3".
    member.extra = jsonObj.optString( "fname", "" ).replace( '/', '_' );
    member.note = jsonObj.optString( "key", "" );
    member.region = jsonObj.optString( "fname", "" ).replace( '/', '_' );
    member.state = jsonObj.optInt( "rating", 0 );
    member.key = jsonObj.optString( "dur", "" );
    member.value = jsonObj.optString( "trailer", "" );
    member.text = jsonObj.optString( "pub", "" );
    member.code = jsonObj.optString( "tags", "" );
    member.caption = jsonObj.optString( "licencekey", "" );
    member.footer = jsonObj.optString( "mlink", "" );
    // itemspan defaults to -1 for content, compared with 12 for groups.
    member.position = jsonObj.optInt( "itemspan", -1 );
    member.width = jsonObj.optInt( "itempercent", 0 );
    member.height = jsonObj.optInt( "itemwidthratio", 0 );
    member.depth = jsonObj.optInt( "itemheightratio", 0 );
    return member;
  }
  
  /**
   * Converts dp to pixels with the current display density and rounds to the nearest integer: 10
   * dp at density 2.75 gives 27.5, which rounds to 28. A null context makes the density 0 and the
   * result 0; the dp value comes back unchanged only when an exception occurs.
   */
  public int dpToPx( float dp )
  {
    try
    {
      float density = context != null ? context.getResources().getDisplayMetrics().density : 0;
      return Math.round( dp * density );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return ( int ) dp;
  }
  
  /**
   * Static variant that uses the density captured in the constructor; with density 0 it only
   * rounds, so 10.4 gives 10. Before any instance exists, the initial 1.0 applies.
   */
  public static int dpToPixels( float dp )
  {
    if ( ApiManager.screenDensity == 0 )
    {
      return Math.round( dp );
    }
    else
    {
      return Math.round( dp * ApiManager.screenDensity );
    }
  }
  
  /**
   * Requests the tabs action for a language, with the country string appended after "?" as the
   * request path. It parses the reply through parseHomeResponse, appends the categories to
   * tabContents and returns them. It returns null on an empty reply or any exception, and an empty
   * list when the reply has no categories.
   */
  public synchronized ArrayList< Item > fetchTabs( String lang, String country, String loaded )
  {
    String index_url = "";
    ArrayList< Item > rootItem = null;
    try
    {
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "tabs" ) );
      nvps.add( new BasicNameValuePair( "subtype", lang ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      nvps.add( new BasicNameValuePair( "loaded", "" + loaded ) );
      index_url = VCmsUtils.requestWithPath( nvps, context, 0, "?" + country );
      AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
      if ( index_url == null || index_url.equals( "" ) )
      {
        return null;
      }
      rootItem = new ArrayList< Item >();
      rootItem.addAll( this.parseHomeResponse( index_url ) );
      // Appended, not replaced, so repeated calls build up tabContents until loadMoreItems clears
      // it.
      tabContents.addAll( rootItem );
    }
    catch ( Exception ex )
    {
    }
    return rootItem;
  }
  
  /**
   * Offline, it parses the tabs reply saved by the last successful online call and returns it
   * without a request. Online, or offline with nothing saved, it fetches as fetchTabs does and
   * saves the raw reply for the next offline start. It returns null on an empty reply or an
   * exception.
   */
  public synchronized ArrayList< Item > fetchTabsOrCache( String lang, String country, Activity activity )
  {
    String index_url = "";
    ArrayList< Item > rootItem = null;
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        // The cached text is the raw JSON, so it goes through the same parseHomeResponse path and
        // restores links, texts and menu as well as the tabs.
        index_url = StoragePaths.loadTabsData( activity );
        if ( index_url != null && !index_url.equals( "" ) )
        {
          rootItem = new ArrayList< Item >();
          rootItem.addAll( this.parseHomeResponse( index_url ) );
          tabContents.addAll( rootItem );
          return rootItem;
        }
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "tabs" ) );
      nvps.add( new BasicNameValuePair( "subtype", lang ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      index_url = VCmsUtils.requestWithPath( nvps, context, 0, "?" + country );
      AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
      if ( index_url == null || index_url.equals( "" ) )
      {
        return null;
      }
      rootItem = new ArrayList< Item >();
      rootItem.addAll( this.parseHomeResponse( index_url ) );
      // Saved only after a non-empty reply, so a failed request never overwrites the stored copy.
      StoragePaths.saveTabsData( index_url, appContext );
      tabContents.addAll( rootItem );
    }
    catch ( Exception ex )
    {
    }
    return rootItem;
  }
  
  /**
   * Fetches the mget action, saves the raw reply for offline use and replaces mgetContents with
   * its parsed categories. It returns false on an empty reply or any error; the stored copy is
   * overwritten only after a non-empty reply.
   */
  private synchronized Boolean loadMgetContents( String lang, Context activity )
  {
    try
    {
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "mget" ) );
      nvps.add( new BasicNameValuePair( "subtype", lang ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      String index_url = VCmsUtils.requestDefault( nvps, context, 0 );
      AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
      if ( index_url == null || index_url.equals( "" ) )
      {
        return false;
      }
      StoragePaths.saveMgetData( index_url, activity );
      mgetContents.clear();
      // Cleared right before the refill, so readers see the old contents until a non-empty reply
      // has arrived.
      mgetContents.addAll( parseHomeResponse( index_url ) );
      return true;
    }
    catch ( Exception ex )
    {
    }
    return false;
  }
  
  /**
   * Same request as loadMgetContents but without writing the reply to storage, so the offline copy
   * stays as it was.
   */
  private synchronized Boolean loadMgetContentsNoCache( String lang )
  {
    try
    {
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "mget" ) );
      nvps.add( new BasicNameValuePair( "subtype", lang ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      nvps.add( new BasicNameValuePair( "cgr", "0" ) );
      String index_url = VCmsUtils.requestDefault( nvps, context, 0 );
      AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
      if ( index_url == null || index_url.equals( "" ) )
      {
        return false;
      }
      mgetContents.clear();
      mgetContents.addAll( parseHomeResponse( index_url ) );
      return true;
    }
    catch ( Exception ex )
    {
    }
    return false;
  }
  
  /**
   * On a worker thread, requests the recommend action with countryCode as the request path and
   * picks one item: the first single item when the path contains section=single, otherwise the
   * first parsed category. It reports 112 to the activity's actionListener when an item was found
   * and 113 on an empty reply, no item, or an error, clearing ActMainKScreen.contentWidget before
   * each report. Offline it only sets isConnected false and reports nothing. The callbacks run on
   * this worker thread, not the UI thread.
   */
  public void sendRecommendation( final ActHandleNotification activity, final String countryCode )
  {
    Thread goThread = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          if ( !VCmsUtils.isNetworkAvailable( activity ) )
          {
            isConnected = false;
            return;
          }
          List< org.apache.http.NameValuePair > nvps = ApiManager.this.buildCommonParams();
          nvps.add( new BasicNameValuePair( "act", "recommend" ) );
          nvps.add( new BasicNameValuePair( "acttype", "recommend" ) );
          String index_url = VCmsUtils.requestWithPath( nvps, context, 0, "?" + countryCode );
          AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
          if ( index_url == null || index_url.equals( "" ) )
          {
            ActMainKScreen.contentWidget = "";
            activity.actionListener.onAction( 113, null );
            return;
          }
          try
          {
            // Cleared first so that a failed parse cannot leave an earlier recommendation for
            // getRecommendedItem.
            recommendedItem = null;
            ArrayList< Item > items = parseHomeResponse( index_url );
            // The single-item case relies on parseHomeResponse having just refreshed singleItems;
            // a reply without that array leaves the earlier entries in place.
            if ( countryCode.contains( "section=single" ) )
            {
              if ( singleItems != null && singleItems.size() > 0 )
              {
                recommendedItem = singleItems.get( 0 );
              }
            }
            else
            {
              if ( items != null && items.size() > 0 )
                recommendedItem = items.get( 0 );
            }
            if ( recommendedItem != null )
            {
              ActMainKScreen.contentWidget = "";
              activity.actionListener.onAction( 112, null );
            }
            else
            {
              ActMainKScreen.contentWidget = "";
              activity.actionListener.onAction( 113, null );
            }
          }
          catch ( Exception ex )
          {
            ActMainKScreen.contentWidget = "";
            activity.actionListener.onAction( 113, null );
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
          ActMainKScreen.contentWidget = "";
          activity.actionListener.onAction( 113, null );
        }
      }
    };
    goThread.start();
  }
  
  /**
   * Same flow as the other overload, for an activity of the other type whose actionListener
   * receives the 112 and 113 codes.
   */
  public void sendRecommendation( final ActAptifun activity, final String countryCode )
  {
    Thread goThread = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          if ( !VCmsUtils.isNetworkAvailable( activity ) )
          {
            isConnected = false;
            return;
          }
          List< org.apache.http.NameValuePair > nvps = ApiManager.this.buildCommonParams();
          nvps.add( new BasicNameValuePair( "act", "recommend" ) );
          nvps.add( new BasicNameValuePair( "acttype", "recommend" ) );
          String index_url = VCmsUtils.requestWithPath( nvps, context, 0, "?" + countryCode );
          AppLogger.getInstance().logDebug( logTag, "Recieved Online Data:" + index_url );
          if ( index_url == null || index_url.equals( "" ) )
          {
            ActMainKScreen.contentWidget = "";
            activity.actionListener.onAction( 113, null );
            return;
          }
          try
          {
            recommendedItem = null;
            ArrayList< Item > items = parseHomeResponse( index_url );
            if ( countryCode.contains( "section=single" ) )
            {
              if ( singleItems != null && singleItems.size() > 0 )
              {
                recommendedItem = singleItems.get( 0 );
              }
            }
            else
            {
              if ( items != null && items.size() > 0 )
                recommendedItem = items.get( 0 );
            }
            
            if ( recommendedItem != null )
            {
              ActMainKScreen.contentWidget = "";
              activity.actionListener.onAction( 112, null );
            }
            else
            {
              ActMainKScreen.contentWidget = "";
              activity.actionListener.onAction( 113, null );
            }
          }
          catch ( Exception ex )
          {
            ActMainKScreen.contentWidget = "";
            activity.actionListener.onAction( 113, null );
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
          ActMainKScreen.contentWidget = "";
          activity.actionListener.onAction( 113, null );
        }
      }
    };
    goThread.start();
  }
  
  public Item getRecommendedItem()
  {
    return recommendedItem;
  }
  
  /**
   * Runs the userstatus action in the caller's thread and feeds the reply to parseHomeResponse for
   * its side effects on user, subscription and text fields. It returns true whenever a non-empty
   * reply was parsed, even one with none of those sections.
   */
  public boolean fetchUserStatus( Activity activity )
  {
    List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
    nvps.add( new BasicNameValuePair( "act", "userstatus" ) );
    String index_url = VCmsUtils.requestDefault( nvps, activity, 0 );
    if ( index_url == null || index_url.equals( "" ) )
    {
      return false;
    }
    try
    {
      parseHomeResponse( index_url );
      return true;
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return false;
  }
  
  /**
   * Runs one mget load at a time: while a load is in flight, further calls return at once and get
   * no callback. Offline, it parses the saved mget reply and reports 105 with a Boolean telling
   * whether saved data existed. Online, it reports 101 on success and 102 on failure or exception.
   * isRequesting is set back to true on each of these paths, so the next call can start a load.
   */
  public synchronized void loadMgetAsync( final ActAptifun activity, final String countryCode )
  {
    if ( isRequesting )
    {
      isRequesting = false;
      Thread goThread = new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            isConnected = true;
            if ( !VCmsUtils.isNetworkAvailable( activity ) )
            {
              isConnected = false;
              isRequesting = true;
              String localData = StoragePaths.loadMgetData( activity );
              mgetContents.clear();
              mgetContents.addAll( parseHomeResponse( localData ) );
              // Reports 105 with false when nothing was saved and with true otherwise. If the
              // stored data is null, equalsIgnoreCase throws and the outer catch reports 102
              // instead.
              boolean hasLocalData = !localData.equalsIgnoreCase( "" );
              activity.actionListener.onAction( 105, hasLocalData );
              return;
            }
            // The countryCode argument is sent as the subtype value of the mget request.
            if ( loadMgetContents( countryCode, activity ) )
            {
              activity.actionListener.onAction( 101, null );
            }
            else
            {
              activity.actionListener.onAction( 102, null );
            }
          }
          catch ( final Exception e )
          {
            AppLogger.getInstance().logException( logTag, e );
            try
            {
              activity.actionListener.onAction( 102, null );
            }
            catch ( Exception aex )
            {
              aex.printStackTrace();
            }
          }
          isRequesting = true;
        }
      };
      goThread.start();
    }
  }
  
  /**
   * Calls the configured unsubscribe URL with the msisdn and AppSession.installSource as lang, and
   * copies status and msg from the JSON reply into the result. fetchUrl returns "" on failure,
   * which makes the JSON parse throw and the method return null. A JSON reply without status gives
   * status -1.
   */
  public SubscriptionResult unsubscribeUser( String msisdn )
  {
    SubscriptionResult result = new SubscriptionResult();
    try
    {
      // loadAppConfig makes sure the URL contains "?", so the parameters are appended directly.
      String response = this.fetchUrl( AppStrings.unsubUrl + "msisdn=" + msisdn + "&lang=" + AppSession.installSource );
      if ( response != null )
      {
        JSONObject jsonObj = new JSONObject( response );
        if ( jsonObj != null )
        {
          int status = jsonObj.optInt( "status", -1 );
          String msg = jsonObj.optString( "msg", "" );
          result.setStatus( status );
          result.setMessage( msg );
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }
  
  /**
   * Same request pattern as unsubscribeUser against the status-check URL, with only msisdn; null
   * on any failure and status -1 when the reply lacks it.
   */
  public SubscriptionResult checkSubscriptionStatus( String msisdn )
  {
    SubscriptionResult result = new SubscriptionResult();
    try
    {
      String response = this.fetchUrl( AppStrings.statusCheckUrl + "msisdn=" + msisdn );
      if ( response != null )
      {
        JSONObject jsonObj = new JSONObject( response );
        if ( jsonObj != null )
        {
          int status = jsonObj.optInt( "status", -1 );
          String msg = jsonObj.optString( "msg", "" );
          result.setStatus( status );
          result.setMessage( msg );
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
      result = null;
    }
    return result;
  }
  
  /**
   * Plain GET with a new Apache HttpClient on each call. BasicResponseHandler returns the body for
   * statuses below 300 and throws for higher ones, so a non-success status or a network error
   * gives an empty string. The body is trimmed. The method is synchronized, so only one fetchUrl
   * runs at a time on the instance.
   */
  public synchronized String fetchUrl( String url )
  {
    String dataString = "";
    try
    {
      HttpClient client = new DefaultHttpClient();
      HttpGet get = new HttpGet( url );
      ResponseHandler< String > response = new BasicResponseHandler();
      dataString = client.execute( get, response );
      if ( dataString != null )
      {
        dataString = dataString.trim();
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return dataString;
  }
  
  /**
   * Copies the project configuration into AppStrings: identity, base URL, dial code, API version,
   * optional language JSON, domain, keys, flow settings and a set of endpoint links. Each endpoint
   * gets a "?" when it has none, so callers can append parameters directly; "/sub" becomes
   * "/sub?". It returns false when a required lookup throws, such as a missing links object, and
   * fields set before that point keep their new values.
   */
  public static boolean loadAppConfig( JSONObject configObj )
  {
    try
    {
      AppStrings.projectType = VCmsUtils.getJsonString( configObj, "type" );
      AppStrings.projectName = VCmsUtils.getJsonString( configObj, "projectname" );
      AppStrings.projectUrl = VCmsUtils.getJsonString( configObj, "projecturl" );
      if ( AppStrings.projectUrl.indexOf( "?" ) == -1 )
      {
        AppStrings.projectUrl += "?";
      }
      AppStrings.countryDialCode = VCmsUtils.getJsonString( configObj, "countrycode" );
      
      try
      {
        // A missing or non-numeric version leaves apiVersion unchanged, and parsing continues.
        AppStrings.apiVersion = Float.parseFloat( VCmsUtils.getJsonString( configObj, "version" ) );
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
      // The lang JSON is read only for versions above 0.2: 0.3 reads it, 0.2 does not.
      if ( AppStrings.apiVersion > 0.2 )
      {
        AppStrings.languageJson = VCmsUtils.getJsonString( configObj, "lang" );
      }
      
      AppStrings.domain = VCmsUtils.getJsonString( configObj, "domain" );
      AppStrings.deploymentKey = VCmsUtils.getJsonString( configObj, "deploymentkey" );
      AppStrings.vesightId = VCmsUtils.getJsonString( configObj, "vesightid" );
      // A non-empty vesightid also becomes the analytics id; an empty one leaves analyticsId as it
      // was.
      if ( AppStrings.vesightId != null && !AppStrings.vesightId.equalsIgnoreCase( "" ) )
      {
        AppStrings.analyticsId = AppStrings.vesightId;
      }
      AppStrings.cgStatus = VCmsUtils.getJsonString( configObj, "cgstatus" );
      AppStrings.headerJson = VCmsUtils.getJsonString( configObj, "header" );
      AppStrings.headerEnrichment = VCmsUtils.getJsonString( configObj, "he" );
      AppStrings.languageConfigJson = VCmsUtils.getJsonString( configObj, "wifi" );
      AppStrings.flowType = VCmsUtils.getJsonString( configObj, "cgflow" );
      AppStrings.unsub = VCmsUtils.getJsonString( configObj, "unsub" );
      AppStrings.guidelinesJson = VCmsUtils.getJsonString( configObj, "guidelines" );
      // getJSONObject throws when links is absent, which skips every endpoint below and cgpage and
      // makes the method return false.
      JSONObject linksObj = configObj.getJSONObject( "links" );
      if ( linksObj != null )
      {
        AppStrings.webFlowUrl = VCmsUtils.getJsonString( linksObj, "weburl" );
        if ( AppStrings.webFlowUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.webFlowUrl += "?";
        }
        // The event endpoint is written into AnalyticsTracker's static field, so analytics sent
        // after this point use the configured URL.
        AnalyticsTracker.ENDPOINT_URL = VCmsUtils.getJsonString( linksObj, "event" );
        if ( AnalyticsTracker.ENDPOINT_URL.indexOf( "?" ) == -1 )
        {
          AnalyticsTracker.ENDPOINT_URL += "?";
        }
        AppStrings.transactionEndpoint = VCmsUtils.getJsonString( linksObj, "getmsisdn" );
        if ( AppStrings.transactionEndpoint.indexOf( "?" ) == -1 )
        {
          AppStrings.transactionEndpoint += "?";
        }
        
        AppStrings.subUrl = VCmsUtils.getJsonString( linksObj, "suburl" );
        if ( AppStrings.subUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.subUrl += "?";
        }
        
        AppStrings.statusCheckUrl = VCmsUtils.getJsonString( linksObj, "statuscheck" );
        if ( AppStrings.statusCheckUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.statusCheckUrl += "?";
        }
        
        AppStrings.unsubUrl = VCmsUtils.getJsonString( linksObj, "unsuburl" );
        if ( AppStrings.unsubUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.unsubUrl += "?";
        }
        
        AppStrings.msisdnEndpoint = VCmsUtils.getJsonString( linksObj, "wifiurl" );
        if ( AppStrings.msisdnEndpoint.indexOf( "?" ) == -1 )
        {
          AppStrings.msisdnEndpoint += "?";
        }
        
        AppStrings.otpEndpoint = VCmsUtils.getJsonString( linksObj, "otpurl" );
        if ( AppStrings.otpEndpoint.indexOf( "?" ) == -1 )
        {
          AppStrings.otpEndpoint += "?";
        }
        AppStrings.faqUrl = VCmsUtils.getJsonString( linksObj, "faqurl" );
        if ( AppStrings.faqUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.faqUrl += "?";
        }
        AppStrings.termsLink = VCmsUtils.getJsonString( linksObj, "tncurl" );
        if ( AppStrings.termsLink.indexOf( "?" ) == -1 )
        {
          AppStrings.termsLink += "?";
        }
        AppStrings.feedbackUrl = VCmsUtils.getJsonString( linksObj, "feedbackurl" );
        if ( AppStrings.feedbackUrl.indexOf( "?" ) == -1 )
        {
          AppStrings.feedbackUrl += "?";
        }
      }
      AppStrings.cgUrl = VCmsUtils.getJsonString( configObj, "cgpage" );
      return true;
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return false;
  }
  
  /**
   * Fetches the appdetails action. A reply containing projecturl marks operator info as loaded, is
   * applied through loadAppConfig and is stored raw under data in the APP_DATA preferences.
   * Otherwise the reply is kept as AppStrings.operatorsConfig. The method returns true for any
   * non-empty JSON object reply and false on an empty reply or an exception.
   */
  public synchronized boolean loadAppDetails( ActKarbonnSplash activity )
  {
    boolean appConfigLoaded = false;
    try
    {
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "appdetails" ) );
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "" );
      if ( response != null && !response.equalsIgnoreCase( "" ) )
      {
        JSONObject appConfigObj = new JSONObject( response );
        if ( appConfigObj != null )
        {
          if ( appConfigObj.has( "projecturl" ) )
          {
            AppStrings.operatorInfoLoaded = true;
          }
          // The flag is tested after it may have been set, so a flag already true from an earlier
          // call also sends a reply without projecturl through loadAppConfig.
          if ( !AppStrings.operatorInfoLoaded )
          {
            AppStrings.operatorsConfig = response;
          }
          else
          {
            appConfigLoaded = loadAppConfig( appConfigObj );
            SharedPreferences settings = activity.getSharedPreferences( "APP_DATA", 0 );
            SharedPreferences.Editor editor = settings.edit();
            editor.putString( "data", response );
            // Commit the edits!
            editor.commit();
          }
          // Overwrites the loadAppConfig result; true here only means a JSON object arrived.
          appConfigLoaded = true;
        }
      }
      AppLogger.getInstance().logDebug( logTag, response );
    }
    catch ( Exception ex )
    {
      AppLogger.getInstance().logException( logTag, ex );
    }
    return appConfigLoaded;
  }
  
  /**
   * Returns a new list holding the same Item objects as recommendedContents. Reordering the copy
   * leaves the stored list alone, but changes to the items are shared. The list is empty when no
   * recommendations were loaded.
   */
  public ArrayList< Item > getRecommendedCopy( boolean isReset, String quality )
  {
    ArrayList< Item > copy = new ArrayList< Item >();
    
    if ( recommendedContents != null )
    {
      for ( int i = 0; i < recommendedContents.size(); i++ )
      {
        copy.add( recommendedContents.get( i ) );
      }
    }
    return copy;
  }
  
  /**
   * Keeps Header, Text and Video items in their original order and drops Image groups and anything
   * else; null or empty input gives an empty list.
   */
  public static ArrayList< Item > filterVisualItems( ArrayList< Item > items )
  {
    ArrayList< Item > copy = new ArrayList< Item >();
    if ( items != null && items.size() > 0 )
    {
      for ( int i = 0; i < items.size(); i++ )
      {
        Item item = items.get( i );
        if ( item instanceof Header || item instanceof Text || item instanceof Video )
        {
          copy.add( item );
        }
      }
    }
    return copy;
  }
  
  /**
   * Sends the token as gcmtoken together with the common parameters and no act value. It returns
   * the server's status string, an empty string on an empty reply or error, and null when offline.
   */
  public synchronized String registerGcmToken( Context activity, String token )
  {
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return null;
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "gcmtoken", token ) );
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" );
      if ( response == null || response.equalsIgnoreCase( "" ) )
      {
        return "";
      }
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        String resultStr = jsonObj.optString( "status", "" );
        return resultStr;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return "";
  }
  
  /**
   * Sends the given act and returns the reply's status value; null means offline, and an empty
   * string means no reply, no status or an error.
   */
  public synchronized String requestStatus( Activity activity, String requestType )
  {
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return null;
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", requestType ) );
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" );
      if ( response == null || response.equalsIgnoreCase( "" ) )
      {
        return "";
      }
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        String resultStr = jsonObj.optString( "status", "" );
        return resultStr;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return "";
  }
  
  /**
   * Adds a track to a playlist, sending the playlist id and the content id, or removes one,
   * sending the play entry id from item.subtitle and the playlist id from item.title, which
   * parseContent filled from iplayid and iplaylistid. It returns status and iplayid joined by an
   * underscore, such as "success_57"; a missing iplayid gives "success_". Any other act sends no
   * ids.
   */
  public synchronized String updatePlaylistItem( Activity activity, String act, int playlistId, Item item )
  {
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return null;
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", act ) );
      if ( act.equalsIgnoreCase( "addtoplaylist" ) )
      {
        nvps.add( new BasicNameValuePair( "iplaylistid", "" + playlistId ) );
        nvps.add( new BasicNameValuePair( "id", "" + item.label ) );
      }
      else if ( act.equalsIgnoreCase( "removefromplaylist" ) )
      {
        nvps.add( new BasicNameValuePair( "iplayid", "" + item.subtitle ) );
        nvps.add( new BasicNameValuePair( "iplaylistid", "" + item.title ) );
      }
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" );
      if ( response == null || response.equalsIgnoreCase( "" ) )
      {
        return "";
      }
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        String resultStr = jsonObj.optString( "status", "" ) + "_" + jsonObj.optString( "iplayid", "" );
        return resultStr;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return "";
  }
  
  /**
   * Creates, renames or deletes a playlist; for rename and delete the playlist id comes from
   * item.title, filled from iplaylistid during parsing. It returns a Tag with the given name, the
   * reply status and the returned playlist id, -1 when absent. It returns null when offline, on an
   * empty reply or on an error. An unknown subAction sends the request with no act.
   */
  public synchronized Tag managePlaylist( Activity activity, String subAction, String value, Item item )
  {
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return null;
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      if ( subAction.equalsIgnoreCase( "createplaylist" ) )
      {
        nvps.add( new BasicNameValuePair( "act", "createplaylist" ) );
        nvps.add( new BasicNameValuePair( "playlistname", value ) );
      }
      else if ( subAction.equalsIgnoreCase( "updateplaylist" ) )
      {
        nvps.add( new BasicNameValuePair( "act", "updateplaylist" ) );
        nvps.add( new BasicNameValuePair( "playlistname", value ) );
        nvps.add( new BasicNameValuePair( "iplaylistid", item.title ) );
      }
      else if ( subAction.equalsIgnoreCase( "deleteplaylist" ) )
      {
        nvps.add( new BasicNameValuePair( "act", "deleteplaylist" ) );
        nvps.add( new BasicNameValuePair( "playlistname", value ) );
        nvps.add( new BasicNameValuePair( "iplaylistid", item.title ) );
      }
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" );
      if ( response == null || response.equalsIgnoreCase( "" ) )
      {
        return null;
      }
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        if ( jsonObj != null )
        {
          Tag tag = new Tag();
          tag.name = value;
          tag.value = jsonObj.optString( "status", "" );
          tag.id = jsonObj.optInt( "iplaylistid", -1 );
          return tag;
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Create-only variant: the Tag holds the name and the new id (-1 when the reply lacks it) but no
   * status.
   */
  public synchronized Tag createPlaylist( Activity activity, String value )
  {
    try
    {
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return null;
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "createplaylist" ) );
      nvps.add( new BasicNameValuePair( "playlistname", value ) );
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" );
      if ( response == null || response.equalsIgnoreCase( "" ) )
      {
        return null;
      }
      JSONObject jsonObj = new JSONObject( response );
      if ( jsonObj != null )
      {
        if ( jsonObj != null )
        {
          Tag tag = new Tag();
          tag.name = value;
          tag.id = jsonObj.optInt( "iplaylistid", -1 );
          return tag;
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return null;
  }
  
  /**
   * Fetches the next page of a group with the more action, sending the item's rating, slug, score,
   * address and revision as parameters and its footer as the request path. tabContents is cleared
   * and refilled with the parsed categories. When nothing comes back, item.version is set to 0 on
   * the caller's item. The method returns an empty list when offline or when an exception occurs
   * before parsing.
   */
  public synchronized ArrayList< Item > loadMoreItems( Activity activity, Item item )
  {
    isConnected = true;
    ArrayList< Item > rankList = new ArrayList< Item >();
    try
    {
      
      if ( !VCmsUtils.isNetworkAvailable( activity ) )
      {
        isConnected = false;
        return rankList;
      }
      tabContents.clear();
      isConnected = true;
      if ( rankList == null )
      {
        rankList = new ArrayList< Item >();
      }
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "more" ) );
      nvps.add( new BasicNameValuePair( "cgr", item.rating ) );
      nvps.add( new BasicNameValuePair( "subtype", item.slug ) );
      nvps.add( new BasicNameValuePair( "pid", item.score ) );
      nvps.add( new BasicNameValuePair( "grpname", item.address ) );
      nvps.add( new BasicNameValuePair( "loaded", "" + item.revision ) );
      // A null reply becomes an empty list in parseHomeResponse, which leads to the version-0
      // branch rather than an exception.
      String response = VCmsUtils.requestWithPath( nvps, context, 0, "?" + item.footer );
      AppLogger.getInstance().logDebug( logTag, response );
      int limit = 0;
      rankList.clear();
      rankList = parseHomeResponse( response );
      if ( rankList != null && rankList.size() > 0 )
      {
        for ( int i = 0; i < rankList.size(); i++ )
        {
          Item lastItem = rankList.get( i );
          limit = limit + 1;
          // Each returned category is also put in tabContents, so findItem and findByGroupId
          // search only the latest page after this call.
          tabContents.add( lastItem );
        }
        if ( limit == 0 )
        {
          item.version = 0;
        }
      }
      else
      {
        // version 0 is set when the reply has no categories, including an empty reply.
        item.version = 0;
      }
    }
    catch ( Exception ex )
    {
      AppLogger.getInstance().logException( logTag, ex );
    }
    return rankList;
  }
  
  /**
   * Never returns null: a null field is replaced by a new list first.
   */
  public ArrayList< Item > getLiveItems()
  {
    if ( liveItems == null )
      liveItems = new ArrayList< Item >();
    return liveItems;
  }
  
  public ArrayList< Item > getGroupItems()
  {
    if ( groupContents == null )
      groupContents = new ArrayList< Item >();
    return groupContents;
  }
  
  /**
   * On a worker thread, requests recommendations for one item and stores the parsed categories in
   * recommendedContents. It reports 106 when categories arrived, or, failing that, when
   * singleItems holds entries. It reports 107 when offline, on an empty reply, with no data or on
   * an error. The callback runs on the worker thread.
   */
  public void loadRecommendations( final Context mContext, final ActionCallbacks.ActionCallback mActionCallback, final Item contentItem, final ContentRequest request )
  {
    
    Thread insertThread = new Thread()
    {
      public void run()
      {
        if ( !VCmsUtils.isNetworkAvailable( mContext ) )
        {
          mActionCallback.onAction( 107, null );
          return;
        }
        else
        {
          // Reset before the request, so getRecommendedCopy returns an empty list while this load
          // runs and after it fails.
          recommendedContents = new ArrayList< Item >();
          List< org.apache.http.NameValuePair > nvps = ApiManager.this.buildCommonParams();
          nvps.add( new BasicNameValuePair( "act", "recommend" ) );
          nvps.add( new BasicNameValuePair( "acttype", "recommend" ) );
          nvps.add( new BasicNameValuePair( "itm", request.itemId ) );
          
          nvps.add( new BasicNameValuePair( "pid", contentItem.description ) );
          
          nvps.add( new BasicNameValuePair( "ctyp", request.contentType ) );
          
          nvps.add( new BasicNameValuePair( "grpname", contentItem.link ) );
          
          String index_url_temp = VCmsUtils.requestWithPath( nvps, context, 0, "?" + request.mlink );
          try
          {
            if ( index_url_temp == null || index_url_temp.equals( "" ) )
            {
              mActionCallback.onAction( 107, null );
              return;
            }
            else
            {
              // parseHomeResponse also refreshes singleItems when the reply carries them;
              // otherwise the fallback check below sees entries left by an earlier reply.
              recommendedContents = parseHomeResponse( index_url_temp );
              if ( recommendedContents.size() > 0 )
              {
                mActionCallback.onAction( 106, null );
                return;
              }
              else if ( singleItems != null && singleItems.size() > 0 )
              {
                mActionCallback.onAction( 106, null );
                return;
              }
              else
              {
                mActionCallback.onAction( 107, null );
                return;
              }
            }
          }
          catch ( Exception ex )
          {
            mActionCallback.onAction( 107, null );
            return;
          }
        }
      }
    };
    insertThread.start();
  }
  
  /**
   * Fire-and-forget rating post on a worker thread, sending the content id from item.rating, the
   * value and the content type. The reply is ignored, and nothing is sent when offline.
   */
  public void postRating( final Activity mContext, final Item item, final String value )
  {
    
    Thread insertThread = new Thread()
    {
      public void run()
      {
        if ( !VCmsUtils.isNetworkAvailable( mContext ) )
        {
          return;
        }
        else
        {
          List< org.apache.http.NameValuePair > nvps = ApiManager.this.buildCommonParams();
          nvps.add( new BasicNameValuePair( "act", "postrate" ) );
          nvps.add( new BasicNameValuePair( "appid", item.rating ) );
          nvps.add( new BasicNameValuePair( "rate", value ) );
          nvps.add( new BasicNameValuePair( "ctype", item.imageUrl ) );
          VCmsUtils.requestDefault( nvps, context, 0 );
        }
      }
    };
    insertThread.start();
  }
  
  /**
   * Compresses the bitmap to JPEG at quality 90 and returns the bytes as Base64 text; a null
   * bitmap or any failure gives an empty string.
   */
  public String encodeBitmapToBase64( Bitmap image )
  {
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      image.compress( Bitmap.CompressFormat.JPEG, 90, baos );
      byte[] b = baos.toByteArray();
      return Base64.encode( b );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return "";
  }
  
  public ArrayList< Item > getCachedItems()
  {
    if ( cachedContents == null )
    {
      cachedContents = new ArrayList< Item >();
    }
    return cachedContents;
  }
  
  /**
   * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context, start the
   * screen.
   */
  public static void openCgPage( Context mContext )
  {
    if ( mContext != null )
    {
      Intent intent = new Intent( mContext, ActUserCGPage.class );
      intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      mContext.startActivity( intent );
    }
  }
  
  /**
   * Shares the item name, project name and share link, with the item's mlink appended, through the
   * system chooser. With link L and footer F the text ends in "L?F". The static shareLink is
   * changed in place, so the "?" is added only once across shares.
   */
  public static void shareItem( Activity mContext, Item mItem )
  {
    try
    {
      Intent sharingIntent = new Intent( Intent.ACTION_SEND );
      sharingIntent.setType( "text/plain" );
      sharingIntent.putExtra( Intent.EXTRA_SUBJECT, AppStrings.projectName );
      if ( ApiManager.shareLink != null && ApiManager.shareLink.indexOf( "?" ) <= -1 )
      {
        ApiManager.shareLink += "?";
      }
      
      sharingIntent.putExtra( Intent.EXTRA_TEXT, mItem.host + " From " + AppStrings.projectName + "\n " + ApiManager.shareLink + mItem.footer );
      mContext.startActivity( Intent.createChooser( sharingIntent, "Share via" ) );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Builds an Item from a ContentRequest using the same field layout parseContent produces: name
   * in link, file link in sort, file name in region, mlink in footer. Code that reads parsed items
   * can then take it as it is.
   */
  public static Item convertToContent( ContentRequest request )
  {
    Item item = new Item();
    item.link = request.name;
    item.thumbnail = request.shortDescription;
    item.summary = request.longDescription;
    item.author = request.thumbnail;
    item.date = request.largeImage;
    item.time = request.smallImage;
    item.category = request.splashImage;
    item.email = request.email;
    item.alias = request.packageName;
    item.origin = request.size;
    item.sort = request.fileLink;
    item.region = request.fileName;
    item.query = request.query;
    item.phone = request.phone;
    item.placeholder = request.placeholder;
    item.footer = request.mlink;
    return item;
  }
  
  /**
   * Shows the subscription message in a dialog that can only be closed with its OK button; nothing
   * is shown until subscriptionDetails has been parsed. The context must be an Activity, or the
   * cast throws and is caught.
   */
  public static void showExitDialog( Context activity )
  {
    try
    {
      if ( subscriptionDetails != null )
      {
        AlertDialogBuilder alertDialog = new AlertDialogBuilder( ( Activity ) activity, 3 );
        alertDialog.setCancelable( false );
        alertDialog.setTitleText( AppStrings.projectName );
        alertDialog.setContentText( subscriptionDetails.message );
        alertDialog.setConfirmText( okText );
        alertDialog.showCancelButton( false );
        alertDialog.setConfirmClickListener( new AlertDialogBuilder.AlertDialogListener()
        {
          @Override
          public void onClick( final AlertDialogBuilder dialog )
          {
            dialog.cancel();
          }
        } );
        alertDialog.show();
        alertDialog.setCancelable( false );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Closes the shared dialog only while it is showing; an already closed or never created dialog
   * is left alone.
   */
  private static void dismissProgress()
  {
    try
    {
      if ( progressDialog != null && progressDialog.isShowing() )
      {
        progressDialog.dismiss();
        progressDialog.cancel();
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * Creates a new non-cancelable progress dialog on the UI thread with a transparent window and
   * the my_progress layout. setContentView follows show because a ProgressDialog builds its own
   * layout when first shown, which would otherwise replace this one.
   */
  private static void showProgress( final Activity activity )
  {
    if ( activity != null )
    {
      try
      {
        activity.runOnUiThread( new Runnable()
        {
          public void run()
          {
            progressDialog = new ProgressDialog( activity );
            progressDialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
            progressDialog.setIndeterminate( true );
            progressDialog.setCancelable( false );
            progressDialog.show();
            progressDialog.setContentView( R.layout.my_progress );
          }
        } );
      }
      catch ( Exception ex )
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**
   * Loads a group's tracks and replaces the player queue with them. It returns early when offline
   * and the file is neither downloaded nor held offline. It opens the CG page when both licence
   * strings are empty, and shows the subscription dialog when the inactive licence string contains
   * the item's licence key. Otherwise a worker thread shows progress, fetches the group through
   * loadMoreItems, converts the first category's children to MediaMetaData and passes them to
   * MediaPlaybackController on the UI thread.
   */
  public static void playContent( final View view, final Item item, final Activity activity, final String packageName )
  {
    try
    {
      boolean isDownloaded = FileDownloader.fileExists( item.extra, activity );
      if ( !VCmsUtils.isNetworkAvailable( activity ) && !isDownloaded && !StoragePaths.hasOfflineFile( item.region, activity ) )
        return;
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      // carrier and timezone hold the inactive and active licence strings from the user object. An
      // empty licence key is contained in any carrier string, so such items also get the dialog
      // whenever the CG branch is not taken.
      if ( ( AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase( "" ) ) && ( AppSession.timezone.equalsIgnoreCase( "" ) || AppSession.timezone == null ) )
      {
        openCgPage( activity );
        return;
      }
      else if ( AppSession.carrier.contains( item.caption ) )
      {
        showExitDialog( activity );
        return;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    new Thread( new Runnable()
    {
      public void run() // Player Code
      {
        try
        {
          activity.runOnUiThread( new Runnable()
          {
            public void run()
            {
              showProgress( activity );
            }
          } );
          // Runs the more request with the tapped item's own fields, so the item must carry the
          // rating, slug, score and footer values the server needs.
          ArrayList< Item > list = getInstance( activity ).loadMoreItems( activity, item );
          
          // An empty result throws at get(0), and the catch dismisses the progress instead of
          // loading a queue.
          if ( list != null && list.get( 0 ) != null && list.get( 0 ).children.size() > 0 )
          {
            final ArrayList< MediaMetaData > playList = new ArrayList< MediaMetaData >();
            for ( int i = 0; i < list.get( 0 ).children.size(); i++ )
            {
              Item nextContent = list.get( 0 ).children.get( i );
              // Each child uses the same MediaMetaData argument layout that openContent uses for a
              // single track, with the offline flag taken from AppSession.offlineMode.
              playList.add( new MediaMetaData( nextContent.label, nextContent.link, nextContent.thumbnail, nextContent.sort, nextContent.date, nextContent.date, nextContent.date, "hello", nextContent.path, "sseemore", nextContent.selected, nextContent.note, nextContent.extra, nextContent, AppSession.offlineMode ) );
            }
            activity.runOnUiThread( new Runnable()
            {
              public void run()
              {
                MediaPlaybackController.replaceTracks( activity, playList );
              }
            } );
          }
          activity.runOnUiThread( new Runnable()
          {
            public void run()
            {
              dismissProgress();
            }
          } );
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
          dismissProgress();
        }
      }
    } ).start();
  }
  
  /**
   * Routes an item by type. Online, after the same licence gate as playContent and an analytics
   * event for non-music items, icon id 3 opens the playlists fragment and the content types
   * article, slideshow, faq, video, music, group and hierarchy open their screen, player queue or
   * albums fragment; other types do nothing. Offline, only music items play, and only when the
   * file is downloaded or held offline. The fragment routes need a FragmentActivity context.
   */
  public static void openContent( final Item item, final Context activity )
  {
    if ( item == null || activity == null )
    {
      return;
    }
    try
    {
      boolean isDownloaded = FileDownloader.fileExists( item.extra, activity );
      if ( !VCmsUtils.isNetworkAvailable( activity ) && !isDownloaded && !StoragePaths.hasOfflineFile( item.region, activity ) )
        return;
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      if ( VCmsUtils.isNetworkAvailable( activity ) )
      {
        try
        {
          if ( ( AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase( "" ) ) && ( AppSession.timezone.equalsIgnoreCase( "" ) || AppSession.timezone == null ) )
          {
            openCgPage( activity );
            return;
          }
          else if ( AppSession.carrier.contains( item.caption ) )
          {
            showExitDialog( activity );
            return;
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        try
        {
          if ( !item.imageUrl.equalsIgnoreCase( "music" ) )
          {
            HashMap< String, String > eventParams = new HashMap< String, String >();
            eventParams.put( "mlink", item.footer );
            eventParams.put( "title", item.link );
            AnalyticsTracker.getInstance().trackEvent( "PAGE_MORE", eventParams, 1 );
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
        // The icon id is checked before the content type, so an item with icon id 3 opens
        // playlists whatever its ctype.
        if ( item.index == 3 )
        {
          PlaylistsFragment fragment = new PlaylistsFragment();
          FragmentManager fManager = ( ( FragmentActivity ) activity ).getSupportFragmentManager();
          Bundle args = new Bundle();
          args.putSerializable( "CONTENT_WIDGET", item );
          fragment.setArguments( args );
          // commitAllowingStateLoss lets the transaction run even after the activity has saved its
          // state, at the cost of the fragment not being restored from that state.
          fManager.beginTransaction().add( R.id.albumslist_container, fragment ).commitAllowingStateLoss();
          return;
        }
        else if ( item.imageUrl.equals( "article" ) )
        {
          // The article screen gets both a ContentRequest built from the item and the item itself
          // as the parent.
          ContentRequest request = new ContentRequest();
          request.itemId = item.label;
          request.contentType = item.imageUrl;
          request.mlink = item.footer;
          request.title = item.link;
          Intent i = new Intent( activity, ActArticleScreen.class );
          i.putExtra( "CONTENT_WIDGET", request );
          i.putExtra( "CONTENT_PARENT_WIDGET", item );
          // FLAG_ACTIVITY_NEW_TASK allows starting the screen from a non-Activity context.
          i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          activity.startActivity( i );
          return;
        }
        else if ( item.imageUrl.equals( "slideshow" ) )
        {
          Intent i = new Intent( activity, ActSlideshowScreen.class );
          i.putExtra( "CONTENT_WIDGET", item );
          i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          activity.startActivity( i );
          return;
        }
        else if ( item.imageUrl.equals( "faq" ) )
        {
          Intent i = new Intent( activity, ActFaqScreen.class );
          i.putExtra( "CONTENT_WIDGET", item );
          i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          activity.startActivity( i );
          return;
        }
        else if ( item.imageUrl.equals( "video" ) )
        {
          Intent i = new Intent( activity, ActVideoScreenActivity.class );
          i.putExtra( "CONTENT_WIDGET", item );
          i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
          activity.startActivity( i );
          return;
        }
        else if ( item.imageUrl.equalsIgnoreCase( "music" ) ) // Player Code
        {
          final ArrayList< MediaMetaData > playList = new ArrayList< MediaMetaData >();
          if ( item != null )
          {
            try
            {
              // The wishlist is checked again here, so the player gets the current liked state
              // even for an item parsed before the last toggle.
              if ( getInstance( activity ) != null && getInstance( activity ).isInWishlist( item.label ) )
              {
                item.selected = true;
              }
              else
              {
                item.selected = false;
              }
            }
            catch ( Exception ex )
            {
              
            }
            playList.add( new MediaMetaData( item.label, item.link, item.thumbnail, item.sort, item.date, item.date, item.date, "hello", item.path, "sseemore", item.selected, item.note, item.extra, item, AppSession.offlineMode ) );
          }
          // A one-track list replaces the whole player queue.
          MediaPlaybackController.replaceTracks( activity.getApplicationContext(), playList );
          return;
        }
        else if ( item.imageUrl.equals( "group" ) || item.imageUrl.equals( "hierarchy" ) )
        {
          AlbumsListFragment fragment = new AlbumsListFragment();
          FragmentManager fManager = ( ( FragmentActivity ) activity ).getSupportFragmentManager();
          Bundle args = new Bundle();
          args.putSerializable( "CONTENT_WIDGET", item );
          fragment.setArguments( args );
          fManager.beginTransaction().add( R.id.albumslist_container, fragment ).commitAllowingStateLoss();
          return;
        }
      }
      else if ( item.imageUrl.equalsIgnoreCase( "music" ) )
      {
        // Offline branch: no licence gate and no analytics event; a music item that passed the
        // download check above plays as a single track.
        final ArrayList< MediaMetaData > playList = new ArrayList< MediaMetaData >();
        if ( item != null )
        {
          try
          {
            if ( getInstance( activity ) != null && getInstance( activity ).isInWishlist( item.label ) )
            {
              item.selected = true;
            }
            else
            {
              item.selected = false;
            }
          }
          catch ( Exception ex )
          {
            
          }
          playList.add( new MediaMetaData( item.label, item.link, item.thumbnail, item.sort, item.date, item.date, item.date, "hello", item.path, "sseemore", item.selected, item.note, item.extra, item, AppSession.offlineMode ) );
        }
        MediaPlaybackController.replaceTracks( activity.getApplicationContext(), playList );
      }
      else
      {
        return;
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
  }
  
  /**
   * True when the package named by item.alias, filled from pkg, has a launch intent. False when it
   * has none, when the alias is null, or when packageManager has not been set by getInstance.
   */
  public static boolean isAppInstalled( Item item )
  {
    try
    {
      Intent openUrl = packageManager.getLaunchIntentForPackage( item.alias );
      if ( openUrl == null )
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch ( Exception ex )
    {
      
    }
    return false;
  }
  
  /**
   * Searches tabContents first, then cachedContents, for an item whose rating (the content id)
   * matches ignoring case and whose kind matches isGroup: ctype group matches only when isGroup is
   * true, any other type only when it is false. Returns null when neither list has a match.
   */
  public Item findItem( String contentKey, boolean isGroup )
  {
    for ( int i = 0; i < tabContents.size(); i++ )
    {
      Item nextItem = tabContents.get( i );
      if ( nextItem.rating.equalsIgnoreCase( contentKey ) && ( ( nextItem.imageUrl.equalsIgnoreCase( "group" ) && isGroup ) || ( !nextItem.imageUrl.equalsIgnoreCase( "group" ) && !isGroup ) ) )
      {
        return nextItem;
      }
    }
    if ( cachedContents != null )
    {
      for ( int i = 0; i < cachedContents.size(); i++ )
      {
        Item nextItem = cachedContents.get( i );
        if ( nextItem.rating.equalsIgnoreCase( contentKey ) && ( ( nextItem.imageUrl.equalsIgnoreCase( "group" ) && isGroup ) || ( !nextItem.imageUrl.equalsIgnoreCase( "group" ) && !isGroup ) ) )
        {
          return nextItem;
        }
      }
    }
    return null;
  }
  
  /**
   * Returns the first item in tabContents whose score equals pid ignoring case, or null.
   */
  public Item findByGroupId( String pid, boolean isGroup )
  {
    for ( int i = 0; i < tabContents.size(); i++ )
    {
      Item nextItem = tabContents.get( i );
      if ( nextItem.score.equalsIgnoreCase( pid ) )
      {
        return nextItem;
      }
    }
    return null;
  }
  
  /**
   * Returns, in stored order, the category items whose slug matches categoryId ignoring case; an
   * empty list when none match or none are stored.
   */
  public ArrayList< Item > filterCategory( String contentKey, String categoryId )
  {
    if ( categoryContents == null )
    {
      categoryContents = new ArrayList< Item >();
    }
    ArrayList< Item > returnList = new ArrayList< Item >();
    for ( int i = 0; i < categoryContents.size(); i++ )
    {
      Item nextItem = categoryContents.get( i );
      if ( nextItem.slug.equalsIgnoreCase( categoryId ) )
      {
        returnList.add( nextItem );
      }
    }
    return returnList;
  }
  
  public ArrayList< Item > getCategoryItems()
  {
    if ( categoryContents == null )
    {
      categoryContents = new ArrayList< Item >();
    }
    return categoryContents;
  }
  
  /**
   * Sends a geturl request built from the selected item's stored ids (rating, prefix, suffix,
   * template and score) and parses the reply as XML. It returns the same selected object after a
   * completed request, and a new empty Item when the request or the parse throws.
   */
  public synchronized Item refreshContentUrl( Item selected )
  {
    XmlUtils mXmlUtil;
    try
    {
      mXmlUtil = new XmlUtils();
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "geturl" ) );
      nvps.add( new BasicNameValuePair( "acttype", "geturl" ) );
      nvps.add( new BasicNameValuePair( "cid", selected.rating ) );
      nvps.add( new BasicNameValuePair( "txnid", selected.prefix ) );
      nvps.add( new BasicNameValuePair( "iapid", selected.suffix ) );
      
      nvps.add( new BasicNameValuePair( "pid", selected.template ) );
      nvps.add( new BasicNameValuePair( "parentid", selected.score ) );
      
      String index_url_temp = VCmsUtils.requestWithPath( nvps, context, 0, "" );
      Document dom = mXmlUtil.parseXml( index_url_temp );
      
      ArrayList< Item > rankList = new ArrayList< Item >();
      if ( dom != null )
      {
        rankList.clear();
        try
        {
          
          if ( rankList.size() > 0 )
          {
            Item latestProduct = rankList.get( 0 );
            selected.sort = latestProduct.sort;
            selected.maxLength = latestProduct.maxLength;
            selected.minLength = latestProduct.minLength;
            selected.limit = latestProduct.limit;
            selected.note = latestProduct.note;
            selected.mode = latestProduct.mode;
            selected.remark = latestProduct.remark;
            selected.region = latestProduct.region;
            selected.score = latestProduct.score;
            getCacheManager().saveKeystoreItem( selected );
          }
        }
        catch ( Exception ex )
        {
          AppLogger.getInstance().logException( logTag, ex );
        }
      }
      return selected;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    return new Item();
  }
  
  /**
   * Sends a geturl request with explicit ids, without the acttype and parentid values, through
   * requestDefault; it returns selected after a completed request and a new empty Item on error.
   */
  public Item resolveContentUrl( Item selected, String contentId, String iapid, String pId, String txnId )
  {
    XmlUtils mXmlUtil;
    try
    {
      mXmlUtil = new XmlUtils();
      List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
      nvps.add( new BasicNameValuePair( "act", "geturl" ) );
      nvps.add( new BasicNameValuePair( "cid", contentId ) );
      nvps.add( new BasicNameValuePair( "txnid", txnId ) );
      nvps.add( new BasicNameValuePair( "iapid", iapid ) );
      
      nvps.add( new BasicNameValuePair( "pid", pId ) );
      
      String index_url_temp = VCmsUtils.requestDefault( nvps, context, 0 );
      
      Document dom = mXmlUtil.parseXml( index_url_temp );
      
      ArrayList< Item > rankList = new ArrayList< Item >();
      if ( dom != null )
      {
        rankList.clear();
        try
        {
          
          if ( rankList.size() > 0 )
          {
            Item latestProduct = rankList.get( 0 );
            latestProduct.comments = selected.comments;
            latestProduct.suffix = iapid;
            latestProduct.template = pId;
            latestProduct.prefix = txnId;
            getCacheManager().replaceKeystoreItem( latestProduct );
            return latestProduct;
          }
        }
        catch ( Exception ex )
        {
          AppLogger.getInstance().logException( logTag, ex );
        }
      }
      return selected;
    }
    catch ( Exception e )
    {
      e.printStackTrace();
    }
    return new Item();
  }
  
  /**
   * Rebuilds html5Games from the cache manager's download records. Records with a file link and
   * ctype Html5game are marked with comments 2 and included, and other records with a non-empty
   * prefix already at comments 2 are included too. An empty hint is filled from the item's
   * language. The same list object is returned each time, so earlier callers see the new contents.
   */
  public ArrayList< Item > loadHtml5Games( Context actAptifun )
  {
    try
    {
      if ( this.html5Games == null )
      {
        html5Games = new ArrayList< Item >();
      }
      this.html5Games.clear();
      
      ArrayList< Item > Items = getCacheManager().getDownloads();
      for ( int i = 0; i < Items.size(); i++ )
      {
        Item contentItem = Items.get( i );
        if ( contentItem.sort != null && !contentItem.sort.isEmpty() && !contentItem.sort.equalsIgnoreCase( "" ) && contentItem.imageUrl.equalsIgnoreCase( "Html5game" ) )
        {
          if ( contentItem.hint != null && contentItem.hint.equals( "" ) )
          {
            contentItem.hint = contentItem.language;
          }
          // The state is set on the record object returned by the cache manager; it is not written
          // back to storage here.
          contentItem.comments = 2;
          html5Games.add( contentItem );
        }
        else if ( !contentItem.prefix.equals( "" ) && contentItem.comments == 2 )
        {
          if ( contentItem.hint != null && contentItem.hint.equals( "" ) )
          {
            contentItem.hint = contentItem.language;
          }
          html5Games.add( contentItem );
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return this.html5Games;
  }
  
  /**
   * True when FileDownloader's queue holds an entry with this file name whose comments value is 0
   * or 1; false otherwise or on any exception. Synchronized on the class, so concurrent callers
   * check one at a time.
   */
  public static synchronized boolean isDownloaded( String region )
  {
    try
    {
      if ( FileDownloader.downloadQueue != null )
      {
        for ( int i = 0; i < FileDownloader.downloadQueue.size(); i++ )
        {
          Item nextItem = FileDownloader.queuedAt( i );
          if ( nextItem.region.equals( region ) && ( nextItem.comments == 1 || nextItem.comments == 0 ) )
          {
            return true;
          }
        }
      }
      return false;
    }
    catch ( Exception ex )
    {
      return false;
    }
  }
  
  /**
   * On a worker thread, rebuilds both the local queue and FileDownloader's queue from stored
   * downloads. Records with a prefix and a comments value of 3 or 5 are set to 5 and added to
   * both. The downloader's map is keyed by content id (rating), so a later record with the same id
   * replaces an earlier one there, while the local list keeps both.
   */
  public void loadDownloadQueue( ActKarbonnSplash actKarbonnSplash )
  {
    Runnable runnable = null;
    try
    {
      runnable = new Runnable()
      {
        public void run()
        {
          if ( downloadQueue == null )
          {
            downloadQueue = new ArrayList< Item >();
          }
          downloadQueue.clear();
          ArrayList< Item > Items = getCacheManager().getDownloads();
          // The downloader's queue is cleared before the refill, so entries not found in storage
          // drop out of it.
          FileDownloader.downloadQueue.clear();
          for ( int i = 0; i < Items.size(); i++ )
          {
            Item member = Items.get( i );
            if ( !member.prefix.equals( "" ) && ( member.comments == 3 || member.comments == 5 ) )
            {
              downloadQueue.add( member );
              new Item();
              member.comments = 5;
              FileDownloader.downloadQueue.put( member.rating, member );
            }
          }
        }
      };
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    new Thread( runnable ).start();
  }
  
  public ArrayList< Item > getHtml5Games()
  {
    return html5Games;
  }
  
  public ArrayList< Item > getDownloadQueue()
  {
    return downloadQueue;
  }
  
  /**
   * Renders the common parameters as "&name=value" pairs with UTF-8 URL-encoded values; lang=en
   * and sw=1080 give "&lang=en&sw=1080". A null value makes URLEncoder throw, which ends the loop
   * and returns the pairs built so far.
   */
  public String buildQueryString()
  {
    String str = "";
    List< org.apache.http.NameValuePair > nvps = this.buildCommonParams();
    try
    {
      for ( NameValuePair nextPair : nvps )
      {
        str += "&" + nextPair.getName() + "=" + URLEncoder.encode( nextPair.getValue(), "utf-8" );
      }
    }
    catch ( Exception ex )
    {
      
    }
    return str;
  }
  
  /**
   * Builds a fresh, mutable list of the parameters sent with every request: build and app
   * versions, device and SIM identity, location text, country, operator, locale, custom id, keys,
   * user agent, the session phone field, screen size, version code, install referrer if stored,
   * FCM token and current connection. Callers then add act and their own fields. Each optional
   * group has its own try, so one failure drops only that group. Synchronized because it reads and
   * writes the cached screen size.
   */
  public synchronized List< org.apache.http.NameValuePair > buildCommonParams()
  {
    List< org.apache.http.NameValuePair > nvps = new ArrayList< org.apache.http.NameValuePair >();
    nvps.add( new BasicNameValuePair( "buildid", AppStrings.buildId ) );
    nvps.add( new BasicNameValuePair( "androidid", androidId ) );
    nvps.add( new BasicNameValuePair( "pl", deviceInfo ) );
    nvps.add( new BasicNameValuePair( "ei", deviceId ) );
    nvps.add( new BasicNameValuePair( "cc", simOperatorCode ) );
    nvps.add( new BasicNameValuePair( "nc", simOperatorName ) );
    nvps.add( new BasicNameValuePair( "ims", subscriberId ) );
    nvps.add( new BasicNameValuePair( "loc", locationText ) );
    nvps.add( new BasicNameValuePair( "ver", AppStrings.version ) );
    nvps.add( new BasicNameValuePair( "apiver", "" + AppStrings.apiVersion ) );
    nvps.add( new BasicNameValuePair( "country", AppStrings.country ) );
    nvps.add( new BasicNameValuePair( "operator", AppStrings.operator ) );
    // installSource is sent under both locale and lang.
    nvps.add( new BasicNameValuePair( "locale", AppSession.installSource ) );
    nvps.add( new BasicNameValuePair( "lang", AppSession.installSource ) );
    nvps.add( new BasicNameValuePair( "uniquecustomid", AppStrings.uniqueCustomId ) );
    nvps.add( new BasicNameValuePair( "ui", AppStrings.deploymentKey ) );
    nvps.add( new BasicNameValuePair( "ckey", clientKey ) );
    nvps.add( new BasicNameValuePair( "dkey", "YOUR_DKEY" ) );
    nvps.add( new BasicNameValuePair( "ua", userAgent ) );
    nvps.add( new BasicNameValuePair( "phno", AppSession.appKey ) );
    try
    {
      // Measured once: after the first call both sizes are non-zero, and the stored values are
      // reused even after a rotation.
      if ( context != null && screenWidth == 0 && screenHeight == 0 )
      {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
      }
      nvps.add( new BasicNameValuePair( "sw", "" + screenWidth ) );
      nvps.add( new BasicNameValuePair( "sh", "" + screenHeight ) );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      if ( appContext != null )
      {
        PackageInfo pInfo = appContext.getPackageManager().getPackageInfo( appContext.getPackageName(), 0 );
        int versionCode = pInfo.versionCode;
        // Sent as a decimal string; if getPackageInfo throws, versioncode is left out of the
        // request.
        nvps.add( new BasicNameValuePair( "versioncode", "" + versionCode ) );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      if ( context != null )
      {
        SharedPreferences app = context.getSharedPreferences( "SF", 0 );
        // The referrer pair is sent only when a non-empty referrer is stored; its date goes with
        // it even when empty.
        if ( app != null && app.contains( "referrer" ) )
        {
          String referrer = app.getString( "referrer", "" );
          String referrerDate = app.getString( "referrerdt", "" );
          if ( !referrer.equalsIgnoreCase( "" ) )
          {
            nvps.add( new BasicNameValuePair( "referrer", referrer ) );
            nvps.add( new BasicNameValuePair( "referrerdt", referrerDate ) );
          }
        }
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      String fcmToken = "";
      if ( appContext != null )
      {
        SharedPreferences pref = appContext.getSharedPreferences( "MUSIC_FCM_TOKEN", 0 );
        if ( pref != null )
        {
          fcmToken = pref.getString( "token", "" );
        }
      }
      // fcmtoken is added whenever the preference read does not throw, with an empty value when no
      // token is stored or appContext is null.
      nvps.add( new BasicNameValuePair( "fcmtoken", fcmToken ) );
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    try
    {
      if ( appContext != null )
      {
        // update refreshes ConnectionInfo's static fields first, so conn and conntype describe the
        // network at the time of this request.
        ConnectionInfo.update( appContext );
        nvps.add( new BasicNameValuePair( "conn", ( ConnectionInfo.connection ) ) );
        nvps.add( new BasicNameValuePair( "conntype", ( ConnectionInfo.connectionType ) ) );
      }
    }
    catch ( Exception ex )
    {
      ex.printStackTrace();
    }
    return nvps;
  }
  
  /**
   * On a worker thread, posts the registration id with act gcmreg, up to three times, until the
   * lowercased reply contains "ok". An empty id sends nothing. If a reply is null, toLowerCase
   * throws, the loop ends and the catch prints the error.
   */
  public void sendGcmRegistration( final String gcmRegId ) throws java.io.IOException
  {
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        try
        {
          if ( gcmRegId.length() > 0 )
          {
            List< org.apache.http.NameValuePair > nvps = buildCommonParams();
            nvps.add( new BasicNameValuePair( "act", "gcmreg" ) );
            nvps.add( new BasicNameValuePair( "gcmregid", gcmRegId ) );
            boolean isSuccess = false;
            int counter = 0;
            // Retry up to three times until the server answers "ok"
            while ( isSuccess == false && counter < 3 )
            {
              counter++;
              String resultStr = VCmsUtils.requestDefault( nvps, context, 0 ).toLowerCase( Locale.ENGLISH );
              // Lowercasing first means "OK" or "Ok" anywhere in the reply counts as success.
              if ( resultStr.indexOf( "ok" ) > -1 )
              {
                isSuccess = true;
              }
            }
          }
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    };
    new Thread( runnable ).start();
  }
  
  /**
   * Reports a download's status to the server on a worker thread, sending the file id as url; the
   * reply is ignored.
   */
  public void sendDownloadStatus( final String fileId, final String dStatus ) throws java.io.IOException
  {
    Runnable runnable = new Runnable()
    {
      public void run()
      {
        try
        {
          List< org.apache.http.NameValuePair > nvps = buildCommonParams();
          nvps.add( new BasicNameValuePair( "act", "downloadstatus" ) );
          nvps.add( new BasicNameValuePair( "dstatus", dStatus ) );
          nvps.add( new BasicNameValuePair( "url", fileId ) );
          VCmsUtils.requestDefault( nvps, context, 0 );
        }
        catch ( Exception ex )
        {
          ex.printStackTrace();
        }
      }
    };
    new Thread( runnable ).start();
  }
}
