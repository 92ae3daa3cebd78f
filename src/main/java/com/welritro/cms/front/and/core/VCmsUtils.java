/*
 * Static helpers for a content-browsing Android screen. They read JSON and Bundle values, check
 * connectivity, set up the toolbar and build open-file intents. A POST path joins request
 * parameters, encrypts them into one field named p, sends them, and decrypts the first line of the
 * reply. The rest inflates and binds list rows keyed by an integer layout type: createViewHolder
 * fills only the holder fields its type needs, and bindSectionView and bindItemView read those
 * fields back by Item subclass or by item.count, so the two numbers must agree. Shared static
 * state includes the last bound activity used by click handlers, the screen size cached by
 * updateScreenSize (which must run before binding), one progress dialog and the viewCount counter.
 */
package com.welritro.cms.front.and.core;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.StoragePaths;
import com.econet.musicplayer.R;
import com.welritro.cms.front.and.SongActionPopup;
import com.welritro.cms.front.and.model.Banner;
import com.welritro.cms.front.and.model.Header;
import com.welritro.cms.front.and.model.Image;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Text;
import com.welritro.cms.front.and.model.Video;
import com.welritro.cms.front.controls.ResultsAdapter;
import com.welritro.cms.front.controls.SpacingItemDecoration;
import com.welritro.cms.front.gallery.viewpager.BannerPagerAdapter;
import com.welritro.cms.front.gallery.viewpager.LoopingViewPager;
import com.tornero.analytics.AesEncryptor;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Almost everything is static, so all callers share one set of fields. The lone instance method,
 * setActivity, also writes a static field.
 */
public class VCmsUtils {

    /**
     * Created on the first getInstance call and handed back on every later call.
     */
    static VCmsUtils instance;
    /**
     * Pixel size of the display, written by updateScreenSize. Both stay 0 until that runs, and row
     * sizes in bindItemView are derived from screenWidth.
     */
    static int screenWidth, screenHeight;

    /**
     * Single dialog shared by showProgress and dismissProgress. Each showProgress call replaces
     * the reference, so dismissProgress only reaches the most recent dialog.
     */
    static ProgressDialog progressDialog;
    private static String logTag = VCmsUtils.class.getSimpleName();

    /**
     * Activity used by itemClickListener and by the row click handlers. It is overwritten by
     * setActivity and by every bindItemView and bindSectionView call, so a handler always acts on
     * the activity that was bound last.
     */
    private static Activity activity;
    /**
     * Incremented each time a row of count 4, 5 or 7 is bound and never reset in this class, so it
     * counts binds, including rebinds of recycled rows.
     */
    public static int viewCount = 0;

    /**
     * One listener shared by row roots and header links. It reads the Item stored as the clicked
     * view's tag and opens it through ApiManager with the static activity.
     */
    public static View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Item item = (Item) v.getTag();
                // A view with no tag is ignored. A tag that is not an Item throws
                // ClassCastException, which the catch below prints.
                if (item != null) {
                    ApiManager.openContent(item, activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Returns the value as a string, or "" when the key is absent. JSONObject.getString converts
     * non-string values, so {"n":5} with key "n" gives "5".
     */
    public static String getJsonString(JSONObject jsonObject, String key) throws JSONException {
        // Runs first so that a null object or an empty key raises JSONException instead of
        // reaching the lookup.
        checkJsonKey(jsonObject, key);
        return jsonObject.has(key) ? jsonObject.getString(key) : "";
    }

    /**
     * Guard shared by JSON getters: throws for a null object or a key equal to "".
     */
    private static void checkJsonKey(JSONObject jsonObject, String key) throws JSONException {
        if ((jsonObject == null) || key.equals("")) {
            throw new JSONException("Empty JSON or key");
        }
    }

    /**
     * True only when an active network exists and is connected or connecting. With no active
     * network, getActiveNetworkInfo returns null and the result is false.
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Installs the toolbar as the support action bar and shows the up arrow with the app's back
     * icon. Any exception, such as a missing action bar, is printed and the screen keeps its
     * current bar.
     */
    public static void setupToolbar(AppCompatActivity activity, Toolbar toolbar) {
        try {
            activity.setSupportActionBar(toolbar);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a missing key into "" so callers can compare without a null check. The bundle itself
     * must not be null.
     */
    public static String getBundleString(Bundle bundle, String key) {
        String value = bundle.getString(key);
        return value == null ? "" : value;
    }

    /**
     * Bundle.getBoolean gives false for a missing key, so absent and false cannot be told apart.
     */
    public static boolean getBundleBoolean(Bundle bundle, String key) {
        return bundle.getBoolean(key);
    }

    public static Intent createOpenFileIntent(String path, String type) {
        Intent openIntent = new Intent();
        String mimeType = "";
        if (type.equalsIgnoreCase("Music")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "audio/*";
        } else if (type.equalsIgnoreCase("Video")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "video/*";
        } else if (type.equalsIgnoreCase("Wallpaper")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "image/*";
        } else if (type.equalsIgnoreCase("Animation")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "image/*";
        } else if (type.equalsIgnoreCase("App")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "application/vnd.android.package-archive";
        } else if (type.equalsIgnoreCase("Game")) {
            openIntent.setAction(Intent.ACTION_VIEW);
            mimeType = "application/vnd.android.package-archive";
        }
        openIntent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        return openIntent;
    }

    /**
     * Sends an encrypted POST and returns the decrypted first line of the reply. It returns null
     * at once when there is no network. Otherwise the response stays null when the path does not
     * contain type, when the code is not 200, or when an error occurs, and that null is still
     * passed to decryption below.
     */
    private static String executeHttpPost(String url, String type, List<NameValuePair> postValues, Context context, int delayLoop) {
        String response = null;
        try {
            if (isNetworkAvailable(context)) {
                boolean doExecute = false;

                // Only the part before '?' is checked. For example, url "host/api/list?x=1" with
                // type "api" matches, while "host/list?q=api" does not.
                String s = url;
                if (s.indexOf("?") > -1) {
                    s = url.substring(0, url.indexOf("?"));
                }
                if (s.indexOf(type) > -1) {
                    doExecute = true;
                }

                if (doExecute) {
                    // Query parameters of the URL are moved into the POST body
                    if (url.indexOf("?") > -1) {
                        // Query pairs are appended to the caller's postValues list, so the list is
                        // changed in place. Parts without '=' or with nothing after it are
                        // dropped. For "k=a=b" the split gives three pieces and only "a" is kept
                        // as the value.
                        String param = url.substring(url.indexOf("?") + 1);
                        // The connection is opened on the bare path; its former query travels
                        // inside the encrypted body instead.
                        url = url.substring(0, url.indexOf("?"));
                        try {
                            String[] parts = param.split("&");
                            for (int i = 0; i < parts.length; i++) {
                                String[] keyVal = parts[i].split("=");
                                if (keyVal.length > 1) {
                                    postValues.add(new BasicNameValuePair(keyVal[0].trim(), keyVal[1].trim()));
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    String postData = url;
                    for (int i = 0; i < postValues.size(); i++) {
                        postData += postValues.get(i) + "&";
                    }

                    // Connect and read timeouts are each 180000 ms, which is three minutes.
                    URL mediaUrl = new URL(url);
                    HttpURLConnection httpConnection = (HttpURLConnection) mediaUrl.openConnection();
                    httpConnection.setReadTimeout(180000);
                    httpConnection.setConnectTimeout(180000);
                    httpConnection.setRequestMethod("POST");
                    httpConnection.setDoInput(true);
                    httpConnection.setDoOutput(true);

                    // The body is exactly what encodeParams returns, one p=... field, written as
                    // UTF-8. Closing the writer and stream finishes the request body before the
                    // response code is read.
                    OutputStream os = httpConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.write(encodeParams(postValues));

                    writer.flush();
                    writer.close();
                    os.close();

                    // Only HTTP 200 reads the body. Any other code leaves response null.
                    int responseCode = httpConnection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        try {
                            BufferedReader in = new BufferedReader(new InputStreamReader(httpConnection.getInputStream()));
                            StringBuffer sb = new StringBuffer("");
                            // Only the first line of the response is used
                            String line = in.readLine();
                            if (line != null) {
                                sb.append(line);
                            }
                            in.close();
                            response = sb.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Decryption runs on whatever response holds, including null. If it throws, the exception
        // is printed and the raw value is returned unchanged.
        try {
            response = AesEncryptor.decrypt("YOUR_AES_KEY_HERE", response);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Joins the pairs as name=value with '&' in list order, without URL escaping, then encrypts
     * the whole string with AesEncryptor. For example, pairs (a,1) and (b,2) become "a=1&b=2", and
     * the method returns "p=" followed by that ciphertext.
     */
    public static String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        // The first flag keeps a '&' from being written before the first pair.
        for (NameValuePair pair : params) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(pair.getName());
            result.append("=");
            result.append(pair.getValue());
        }

        String toReturn1 = AesEncryptor.encrypt("YOUR_AES_KEY_HERE", "fedcba9876543210", result.toString());
        // The server therefore receives a single form field named p and no plain parameters.
        return "p=" + toReturn1;
    }

    /**
     * Lazily creates the shared instance. It holds no state of its own, since every field is
     * static.
     */
    public static VCmsUtils getInstance() {
        if (instance == null) {
            instance = new VCmsUtils();
        }
        return instance;
    }

    /**
     * Writes the static activity, so it changes the target of every listener built by this class,
     * not just this instance's.
     */
    public void setActivity(Activity act) {
        activity = act;
    }

    /**
     * POSTs to the base URL followed by suffixPath. AppStrings.apiPath must appear in that path or
     * nothing is sent. It returns "" only when an exception escapes; otherwise it passes on
     * executeHttpPost's result, which can be null.
     */
    public static String requestWithPath(List<NameValuePair> postValues, Context context, int repeatCount, String suffixPath) {
        String response = "";
        try {
            response = executeHttpPost(AppStrings.baseUrl + suffixPath, AppStrings.apiPath, postValues, context, 0);
        } catch (Exception e) {
            AppLogger.getInstance().logException(logTag, e);
        }
        return response;
    }

    /**
     * Same as requestWithPath but posts to the base URL alone, so the base URL's path must contain
     * AppStrings.apiPath.
     */
    public static String requestDefault(List<NameValuePair> postValues, Context context, int repeatCount) {
        String response = "";
        try {
            response = executeHttpPost(AppStrings.baseUrl, AppStrings.apiPath, postValues, context, 0);
        } catch (Exception e) {
            AppLogger.getInstance().logException(logTag, e);
        }
        return response;
    }

    /**
     * Inflates the layout for type and returns a holder with that layout's views assigned. The
     * convertView argument is overwritten and never reused, and an unrecognised type returns null.
     * The fields filled here are the only ones bindItemView or bindSectionView may read for the
     * same type.
     */
    public static AppItemViewHolder createViewHolder(Activity activity, View convertView, int type, LayoutInflater inflater, ViewGroup parent) {
        AppItemViewHolder viewHolder = null;
        // Type 100 is the empty-list message row.
        if (type == 100) {
            convertView = inflater.inflate(R.layout.n_view_playlist_noitems, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.txtttt);
        } else if (type == -1) {
            convertView = inflater.inflate(R.layout.parallalax_header_view, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.dotslayout);
            viewHolder.bannerPager = (LoopingViewPager) convertView.findViewById(R.id.viewpager);
            viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.ratingTextView = (TextView) convertView.findViewById(R.id.group_header_more);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.group_header_txt);
        } else if (type == -2) {
            convertView = inflater.inflate(R.layout.n_layout_customscroll_rec, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_scroller_);
            viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.group_header_txt);
            viewHolder.ratingTextView = (TextView) convertView.findViewById(R.id.group_header_more);
            viewHolder.progressControl = new ResultsAdapter(activity, activity, null, "");

            // Turning nested scrolling off on the inner list lets the outer list take the vertical
            // scroll, and fixed size skips relayout when adapter contents change.
            viewHolder.recyclerView.setVisibility(View.VISIBLE);
            viewHolder.recyclerView.setHasFixedSize(true);
            viewHolder.recyclerView.setNestedScrollingEnabled(false);
            ViewCompat.setNestedScrollingEnabled(viewHolder.recyclerView, false);
            viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            viewHolder.recyclerView.setAdapter(viewHolder.progressControl);
        } else if (type == -3) {
            convertView = inflater.inflate(R.layout.n_layout_customscroll_rec, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_scroller_);
            viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.group_header_txt);
            viewHolder.ratingTextView = (TextView) convertView.findViewById(R.id.group_header_more);
        } else if (type == -4) {
            convertView = inflater.inflate(R.layout.n_layout_customscroll_rec, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.recyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_scroller_);
            viewHolder.extraLayout = (LinearLayout) convertView.findViewById(R.id.header_layout);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.group_header_txt);
            viewHolder.ratingTextView = (TextView) convertView.findViewById(R.id.group_header_more);
        } else if (type == -100) {
            convertView = inflater.inflate(R.layout.n_view_load_progress, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.descText = (TextView) convertView.findViewById(R.id.text_loading);
        }

        else if (type == 1) {
            // Types 1 to 9 are content rows. Each branch assigns the views that bindItemView uses
            // when item.count has the same value.
            convertView = inflater.inflate(R.layout.n_view_layouttype1, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_item_image);
            viewHolder.previewImage = (ImageView) convertView.findViewById(R.id.play_icon);
        }

        //Single Image View - 2
        else if (type == 2) {
            // Type 2 adds a badge image beside the title, which bindItemView shows or hides from
            // getTypeIcon.
            convertView = inflater.inflate(R.layout.n_view_layouttype2, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_item_image);
            viewHolder.badgeImage = (ImageView) convertView.findViewById(R.id.n_item_icon);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.n_item_title);
            viewHolder.previewImage = (ImageView) convertView.findViewById(R.id.play_icon);
        }

        else if (type == 3) {
            // Type 3 carries a rating bar and two extra text lines.
            convertView = inflater.inflate(R.layout.n_view_layouttype3, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.vItemLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_view_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.n_view_title);
            viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.n_view_rating);
            viewHolder.categoryText = (TextView) convertView.findViewById(R.id.n_view_duration);
            viewHolder.installText = (TextView) convertView.findViewById(R.id.n_view_size);
        }

        else if (type == 4) {
            // Type 4 has a small overlay image that bindItemView swaps for a camera or video
            // marker.
            convertView = inflater.inflate(R.layout.n_view_layouttype4, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_item_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.n_item_title);
            viewHolder.thumbnailImage = (ImageView) convertView.findViewById(R.id.n_camera_icon);
        }

        //Single Row View - 5
        else if (type == 5) {
            // Type 5 has a "load more" label and a short HTML description.
            convertView = inflater.inflate(R.layout.n_view_layouttype5, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_item_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.n_item_title);
            viewHolder.counterText = (TextView) convertView.findViewById(R.id.loadmore);
            viewHolder.downloadText = (TextView) convertView.findViewById(R.id.shortdesc);
        }

        //FAQ type view - 6
        else if (type == 6) {
            // In type 6 the question view goes into footerText and the answer into headerText;
            // bindItemView fills them under those same field names.
            convertView = inflater.inflate(R.layout.n_view_layouttype6, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.footerText = (TextView) convertView.findViewById(R.id.question_txt);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.question_answer);
            viewHolder.moreText = (TextView) convertView.findViewById(R.id.question_symbol);
        }

        //FAQ type view - 7
        else if (type == 7) {
            // In type 7 the question layout is the tap target that shows or hides the answer
            // layout.
            convertView = inflater.inflate(R.layout.n_view_layouttype7, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.headerLayout = (LinearLayout) convertView.findViewById(R.id.question_layout);
            viewHolder.footerLayout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
            viewHolder.headerText = (TextView) convertView.findViewById(R.id.answer_txt);
            viewHolder.footerText = (TextView) convertView.findViewById(R.id.question_txt);
            viewHolder.moreText = (TextView) convertView.findViewById(R.id.question_symbol);
        }

        else if (type == 8) {
            // Type 8 wraps the image in a relative layout and adds a "more" button area and a play
            // icon.
            convertView = inflater.inflate(R.layout.n_view_layouttype8, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.imageLayout);
            viewHolder.iconImage = (ImageView) convertView.findViewById(R.id.n_item_image);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.n_item_title);
            viewHolder.previewImage = (ImageView) convertView.findViewById(R.id.playicon11);
            viewHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.dotslayout_more);
            viewHolder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.imageRelativeLayout);

        }

        else if (type == 9) {
            // Type 9 is a song row with title, subtitle, two count labels and four action images:
            // download, favourite, share and more.
            convertView = inflater.inflate(R.layout.n_view_layouttype9, parent, false);
            viewHolder = new AppItemViewHolder(convertView);
            viewHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.itemmainlayout);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.itemtitle);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.itemduration);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.itemplaycount);
            viewHolder.sizeText = (TextView) convertView.findViewById(R.id.itemlikescount);
            viewHolder.bannerImage = (ImageView) convertView.findViewById(R.id.itemdownload);
            viewHolder.actionImage = (ImageView) convertView.findViewById(R.id.itemaddfavourite);
            viewHolder.overlayImage = (ImageView) convertView.findViewById(R.id.itemshare);
            viewHolder.shareImage = (ImageView) convertView.findViewById(R.id.itemmore);
        }
        // Null when no branch matched, which callers must handle.
        return viewHolder;
    }

    // Caches the display size in pixels
    public static void updateScreenSize(Context context) {
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        } catch (Exception e) {
            screenWidth = screenHeight = 0;
            e.printStackTrace();
        }
    }

    /**
     * Binds one content row for item.count, which must match the type its holder was created with.
     * It returns at once for a null item or holder, records the activity for later clicks, and
     * clears any pending image load. It then sizes the image, fills the count-specific views and
     * listeners, loads the image from author or date, and makes the whole row open the item.
     */
    public static void bindItemView(
            final Activity activity,
            final Item item,
            final Item mainCat,
            final AppItemViewHolder holder,
            final int position, final String isPlaylist,
            final RecyclerView.Adapter adapter) {
        if (item == null || holder == null)
            return;
        VCmsUtils.activity = activity;

        if (holder != null) {
            if (holder.iconImage != null) {
                try {
                    // Cancels an earlier Glide request on this recycled view so an old image
                    // cannot land after the new one.
                    Glide.clear(holder.iconImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Width is a percentage of the screen less 30 px, and height keeps the depth-to-height
        // ratio. With screenWidth 1080, width 50, depth 9 and height 16: (1050*50)/100 = 525 and
        // (525*9)/16 = 295 after integer division. Without all three values the image is a square
        // at half of screenWidth - 30.
        int width = 0, height = 0;
        if (item.width > 0 && item.depth > 0 && item.height > 0) {
            width = ((screenWidth - 30) * item.width) / 100;
            height = (width * item.depth) / item.height;
        } else {
            width = ((screenWidth - 30) * 50) / 100;
            height = width;
        }

        // Count 1 is an image only; the play icon shows when imageUrl is "music", compared without
        // regard to case.
        if (item.count == 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            holder.iconImage.setLayoutParams(params);

            if (item.imageUrl.equalsIgnoreCase("music"))
                holder.previewImage.setVisibility(View.VISIBLE);
            else
                holder.previewImage.setVisibility(View.GONE);
        }

        //Image Title Item - 2
        else if (item.count == 2) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            holder.iconImage.setLayoutParams(params);

            // The title text comes from item.link in this and the other title-bearing rows.
            holder.titleText.setText(item.link);
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item.imageUrl.equalsIgnoreCase("music"))
                holder.previewImage.setVisibility(View.VISIBLE);
            else
                holder.previewImage.setVisibility(View.GONE);
            // With a badge the title aligns left next to it; without one (-1) the badge hides and
            // the title centres.
            int resourceId = getTypeIcon(item);
            if (resourceId != -1) {
                holder.titleText.setGravity(Gravity.LEFT);
                holder.badgeImage.setVisibility(View.VISIBLE);
                holder.badgeImage.setImageResource(resourceId);
            } else {
                holder.titleText.setGravity(Gravity.CENTER);
                holder.badgeImage.setVisibility(View.GONE);
            }
        }

        else if (item.count == 3) {
            // Count 3 shows item.state as the rating value, plus key and tag as two text lines.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            holder.iconImage.setLayoutParams(params);

            holder.titleText.setText(item.link);
            holder.ratingBar.setRating((float) item.state);
            holder.categoryText.setText(item.key);
            holder.installText.setText(item.tag);
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.categoryText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.installText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        else if (item.count == 4) {
            // Count 4 sets no image size. The overlay marker depends on imageUrl, compared with
            // case: "slideshow" shows a camera and "video" shows a video mark.
            holder.titleText.setText(item.link);
            if (item.imageUrl.equals("slideshow")) {
                holder.thumbnailImage.setVisibility(View.VISIBLE);
                holder.thumbnailImage.setImageResource(R.drawable.formecam);
            } else if (item.imageUrl.equals("video")) {
                holder.thumbnailImage.setVisibility(View.VISIBLE);
                holder.thumbnailImage.setImageResource(R.drawable.formevideotrans);
            } else {
                holder.thumbnailImage.setVisibility(View.GONE);
            }
            viewCount++;
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Simple Rows View - 5
        else if (item.count == 5) {
            // Count 5 sets the shared "load more" label and renders summary as HTML, with lists
            // handled by ListItemTagHandler.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
            holder.iconImage.setLayoutParams(params);

            holder.titleText.setText(item.link);
            holder.counterText.setText(ApiManager.loadMoreText);
            try {
                // Rendering failures are printed and leave the previous text in place, which may
                // belong to a recycled row.
                holder.downloadText.setText(Html.fromHtml(item.summary, null, new ListItemTagHandler()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewCount++;
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.downloadText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.counterText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //FAQ New type - 6
        else if (item.count == 6) {
            // Count 6 shows link as the question and summary as HTML in the answer view.
            holder.footerText.setText(item.link);
            try {
                holder.headerText.setText(Html.fromHtml(item.summary, null, new ListItemTagHandler()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.footerText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.headerText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.moreText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //FAQ New type - 7
        else if (item.count == 7) {
            // Count 7 rows alternate colours: even positions (0, 2, …) get the dark grey, odd ones
            // the light grey.
            if (position % 2 == 0) {
                holder.headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.myh_dark_grey_color));
            } else {
                holder.headerLayout.setBackgroundColor(activity.getResources().getColor(R.color.myh_lite_grey_color));
            }
            viewCount++;
            try {
                holder.headerText.setText(Html.fromHtml(item.summary, null, new ListItemTagHandler()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.footerText.setText(item.link);
            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.headerText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.moreText, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.footerText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The tag records the expanded state, "0" for collapsed and "1" for expanded. It is
            // reset to "0" on each bind, and each tap flips it and the answer's visibility.
            holder.headerLayout.setTag("0");
            holder.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View mainView) {
                    String type = (String) mainView.getTag();
                    if (type.equals("0")) {
                        holder.footerLayout.setVisibility(View.VISIBLE);
                        mainView.setTag("1");
                    } else {
                        holder.footerLayout.setVisibility(View.GONE);
                        mainView.setTag("0");
                    }
                }
            });
        }

        if (item.count == 8) {
            // Count 8 makes the root 20 dp taller than the image to leave room for the title,
            // while the inner relative layout gets the image width and wraps its height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height + ApiManager.dpToPixels(20));
            holder.rootLayout.setLayoutParams(params);

            LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
            holder.iconImage.setLayoutParams(imageParams);
            holder.titleText.setText(item.link);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.WRAP_CONTENT);
            holder.contentLayout.setLayoutParams(layoutParams);

            try {
                TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The button's tag starts as this row's item and may be replaced below by a loaded
            // item that has children, so later taps skip the fetch.
            holder.buttonLayout.setTag(item);
            holder.buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    try {
                        // Access check used by every action in this class: when both carrier and
                        // timezone are empty the CG page opens, and when the carrier contains
                        // item.caption the exit dialog shows. Either case stops the action, and
                        // any exception in the check is printed and lets the action go ahead.
                        if ((AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase("")) && (AppSession.timezone.equalsIgnoreCase("") || AppSession.timezone == null)) {
                            ApiManager.getInstance(activity).openCgPage(VCmsUtils.activity);
                            return;
                        } else if (AppSession.carrier.contains(item.caption)) {
                            ApiManager.showExitDialog(VCmsUtils.activity);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Runs off the UI thread because loadMoreItems fetches data. The progress
                    // dialog and the popup are both posted back to the UI thread.
                    final Thread backgroundThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final Item clickedItem = (Item) view.getTag();
                                if (clickedItem == null)
                                    return;

                                ArrayList<Item> songsToPlay = new ArrayList<>();
                                // Only an item without children triggers a fetch. The first result
                                // replaces the tag only if it has children of its own; otherwise
                                // the tag keeps the empty item and no popup appears.
                                if (clickedItem.children.size() <= 0) {
                                    showProgress(VCmsUtils.activity);
                                    ArrayList<Item> resultItem = ApiManager.getInstance(VCmsUtils.activity).loadMoreItems(VCmsUtils.activity, item);
                                    if (resultItem != null && resultItem.size() > 0) {
                                        if (resultItem.get(0).children != null && resultItem.get(0).children.size() > 0) {
                                            view.setTag(resultItem.get(0));
                                        }
                                    }
                                    dismissProgress();
                                }

                                Item item1 = (Item) view.getTag();
                                if (item1 != null) {
                                    if (item1.children.size() > 0) {

                                        String[] options;
                                        // Offline mode offers only "Add To Queue". The icon array
                                        // always holds both icons, and the first entry matches the
                                        // first option.
                                        if (AppSession.offlineMode) {
                                            options = new String[]{"Add To Queue"};
                                        } else {
                                            options = new String[]{"Add To Queue", "Download All"};
                                        }

                                        Integer[] icons = new Integer[]{R.drawable.ic_add_queue, R.drawable.ic_add_download};

                                        songsToPlay.addAll(item1.children);
                                        final String[] finalOptions = options;
                                        VCmsUtils.activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The popup receives the row's original item, while
                                                // the song list comes from the tag's children.
                                                SongActionPopup.showPopup(VCmsUtils.activity, finalOptions, icons, item, songsToPlay, view, null);
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    backgroundThread.start();

                }
            });

            // The play icon plays its tagged item straight away through ApiManager with the "play"
            // action.
            holder.previewImage.setTag(item);
            holder.previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    final Item item = (Item) view.getTag();
                    if (item != null) {
                        try {
                            ApiManager.playContent(view, item, VCmsUtils.activity, "play");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        else if (item.count == 9) {
            try {
                LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(width, height);
                holder.titleText.setText(item.link);

                // The subtitle is "key - thumbnail" when both are set, for example "A - B";
                // thumbnail alone when only it is set; otherwise it is hidden.
                if (item.key != null && !item.key.equals("") && item.thumbnail != null && !item.thumbnail.equals("")) {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(item.key + " - " + item.thumbnail);
                } else if (!item.thumbnail.equals("")) {
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.nameText.setText(item.thumbnail);
                } else {
                    holder.nameText.setVisibility(View.GONE);
                }
                // priority and rank are shown as plain numbers.
                holder.priceText.setText(item.priority + "");
                holder.sizeText.setText(item.rank + "");

                try {
                    TypefaceHelper.applyRegularFontKeepStyle(holder.titleText, activity.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.priceText, activity.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.sizeText, activity.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.nameText, activity.getAssets());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // item.extra is checked as a downloaded file. If it exists, the download icon
                // becomes a play mark and is not clickable; otherwise tapping it starts a download
                // of the tagged item.
                boolean isFileExists = FileDownloader.fileExists(item.extra, activity);
                holder.bannerImage.setTag(item);
                if (isFileExists) {
                    holder.bannerImage.setVisibility(View.VISIBLE);
                    holder.bannerImage.setImageResource(R.drawable.ic_play_blue);
                    holder.bannerImage.setClickable(false);
                } else {
                    holder.bannerImage.setVisibility(View.VISIBLE);
                    holder.bannerImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if ((AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase("")) && (AppSession.timezone.equalsIgnoreCase("") || AppSession.timezone == null)) {
                                    ApiManager.getInstance(activity).openCgPage(VCmsUtils.activity);
                                    return;
                                } else if (AppSession.carrier.contains(item.caption)) {
                                    ApiManager.showExitDialog(VCmsUtils.activity);
                                    return;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            Item itemToAdd = (Item) view.getTag();
                            if (itemToAdd != null) {
                                ApiManager.getInstance(activity).downloadContent(activity, itemToAdd);
                            }
                        }
                    });
                }

                // Offline mode hides the download icon whatever the file check decided above.
                if (AppSession.offlineMode)
                    holder.bannerImage.setVisibility(View.GONE);
                else
                    holder.bannerImage.setVisibility(View.VISIBLE);

                // Favourite state is looked up by item.label, and the filled or empty heart is
                // chosen to match.
                boolean isWishlist = ApiManager.getInstance(activity).isInWishlist(item.label);
                if (isWishlist)
                    holder.actionImage.setImageResource(R.drawable.ic_fav_fill_blue);
                else
                    holder.actionImage.setImageResource(R.drawable.ic_fav_empty_blue);

                holder.actionImage.setTag(item);

                holder.actionImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase("")) && (AppSession.timezone.equalsIgnoreCase("") || AppSession.timezone == null)) {
                                ApiManager.getInstance(activity).openCgPage(VCmsUtils.activity);
                                return;
                            } else if (AppSession.carrier.contains(item.caption)) {
                                ApiManager.showExitDialog(VCmsUtils.activity);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Item itemToAdd = (Item) view.getTag();
                        if (itemToAdd != null) {
                            // Shows the filled heart and the "added" toast only when the toggle
                            // returned true and the label is now in the wishlist. Every other
                            // outcome shows the empty heart and the "removed" toast.
                            if (ApiManager.getInstance(VCmsUtils.activity).toggleWishlist(itemToAdd)
                                    && ApiManager.getInstance(VCmsUtils.activity).isInWishlist(itemToAdd.label)) {
                                holder.actionImage.setImageResource(R.drawable.ic_fav_fill_blue);
                                Toast.makeText(activity, "Added to favourites successfully.", Toast.LENGTH_LONG).show();
                            } else {
                                holder.actionImage.setImageResource(R.drawable.ic_fav_empty_blue);
                                Toast.makeText(activity, "Removed from favourites successfully.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

                holder.overlayImage.setTag(item);
                // This image shares the tagged item through ApiManager.
                holder.overlayImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            if ((AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase("")) && (AppSession.timezone.equalsIgnoreCase("") || AppSession.timezone == null)) {
                                ApiManager.getInstance(activity).openCgPage(VCmsUtils.activity);
                                return;
                            } else if (AppSession.carrier.contains(item.caption)) {
                                ApiManager.showExitDialog(VCmsUtils.activity);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Item itemToAdd = (Item) view.getTag();
                        if (itemToAdd != null) {
                            ApiManager.shareItem(activity, itemToAdd);
                        }
                    }
                });

                holder.shareImage.setTag(item);
                // This image opens the per-song menu for just the tagged song, passing mainCat and
                // the adapter to the popup.
                holder.shareImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        try {
                            if ((AppSession.carrier == null || AppSession.carrier.equalsIgnoreCase("")) && (AppSession.timezone.equalsIgnoreCase("") || AppSession.timezone == null)) {
                                ApiManager.getInstance(activity).openCgPage(VCmsUtils.activity);
                                return;
                            } else if (AppSession.carrier.contains(item.caption)) {
                                ApiManager.showExitDialog(VCmsUtils.activity);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Item item = (Item) view.getTag();
                        if (item == null)
                            return;

                        String playText = "Play";
                        String playNextText = "Play Next";
                        String addQueueText = "Add To Queue";
                        String mylist = "Add to Playlist";

                        String[] options;
                        // Inside a playlist the fourth option becomes a removal. Offline mode
                        // drops the fourth option and keeps the first three icons in line with the
                        // three options.
                        if (isPlaylist.equalsIgnoreCase("playlist"))
                            mylist = "Remove from playlist";

                        if (AppSession.offlineMode) {
                            options = new String[]{playText, playNextText, addQueueText};
                        } else {
                            options = new String[]{playText, playNextText, addQueueText, mylist};
                        }

                        Integer[] icons = new Integer[]{R.drawable.ic_add_play, R.drawable.ic_add_play_next, R.drawable.ic_add_queue, R.drawable.ic_add_playlist};

                        ArrayList<Item> songsToPlay = new ArrayList<>();
                        songsToPlay.add(item);
                        SongActionPopup.showPopup(activity, options, icons, mainCat, songsToPlay, view, adapter);
                    }
                });


            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Empty list message
        else if (item.count == -100) {
            // Fixed text for the empty-list row.
            holder.descText.setText("No songs available!");
        }
        // The image URL comes from author if set, otherwise from date, otherwise nothing loads.
        String imageUrl = "";
        if (item.author != null && !item.author.equals("")) {
            imageUrl = item.author;
        } else if (item.date != null && !item.date.equals("")) {
            imageUrl = item.date;
        }

        // FAQ rows (count 7) and holders without an icon view get no image.
        if (imageUrl != null && !imageUrl.equals("") && item.count != 7 && holder.iconImage != null) {
            ApiManager.loadImage(imageUrl, holder.iconImage, activity);
            // While offline, items whose region is not supported are shown in greyscale through a
            // saturation-0 colour matrix, and supported ones have their filter cleared.
            if (!isNetworkAvailable(activity)) {
                if (StoragePaths.isRegionSupported(item.region, activity)) {
                    holder.iconImage.setColorFilter(null);
                } else {
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0);
                    ColorMatrixColorFilter cf = new ColorMatrixColorFilter(matrix);
                    holder.iconImage.setColorFilter(cf);
                }
            }
        }
        // The whole row opens the item through the shared listener.
        if (holder.itemView != null) {
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Closes the shared dialog if it is showing; any exception is printed.
     */
    private static void dismissProgress() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called from a background thread, because the dialog is created and shown inside
     * runOnUiThread. A null activity does nothing. The dialog is not cancelable, so it stays until
     * dismissProgress runs.
     */
    private static void showProgress(final Activity activity) {
        if (activity != null) {
            try {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog = new ProgressDialog(activity);
                        // The transparent window background lets the custom my_progress layout
                        // show without the default dialog frame.
                        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        progressDialog.setIndeterminate(true);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        progressDialog.setContentView(R.layout.my_progress);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created once when the class loads and shared by every indicator dot. createIndicators sets
     * their margins and gravity each time it runs.
     */
    static LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(ApiManager.dpToPixels(8), ApiManager.dpToPixels(8));
    static LinearLayout.LayoutParams indicatorParamsSelected = new LinearLayout.LayoutParams(ApiManager.dpToPixels(8), ApiManager.dpToPixels(8));

    /**
     * Binds a section row by Item subclass. Video fills a horizontal list, Header a looping banner
     * with dots, Text a 12-column grid, and Banner a waiting message. Image and every other
     * subclass go to bindItemView and return there. The holder must come from the matching
     * negative type in createViewHolder.
     */
    public static void bindSectionView(final Activity activity, Item item, Item parentItem, final AppItemViewHolder holder, int position, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        if (item == null || holder == null)
            return;
        VCmsUtils.activity = activity;

        if (holder != null) {
            if (holder.iconImage != null) {
                try {
                    Glide.clear(holder.iconImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        int width = 0, height = 0;
        if (item.width > 0 && item.depth > 0 && item.height > 0) {
            width = ((screenWidth - 30) * item.width) / 100;
            height = (width * item.depth) / item.height;
        }

        if (item instanceof Video) {
            try {
                // parentId 1 shows the section's header row (title plus "more"); any other value
                // hides it.
                if (item.parentId == 1) {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.extraLayout.setVisibility(View.GONE);
                }
                holder.descriptionView.setText(item.link);
                holder.ratingTextView.setText(ApiManager.moreText);
                holder.ratingTextView.setTag(item);
                holder.ratingTextView.setOnClickListener(itemClickListener);

                holder.extraLayout.setTag(item);
                holder.extraLayout.setOnClickListener(itemClickListener);

                try {
                    TypefaceHelper.applyMediumFontKeepStyle(holder.descriptionView, activity.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView, activity.getAssets());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item.children != null && item.children.size() > 0) {
                    holder.recyclerView.setVisibility(View.VISIBLE);

                    holder.recyclerView.setVisibility(View.VISIBLE);
                    // A new adapter is built on each bind, and setSpacing replaces the old
                    // decoration so spacing does not build up on a recycled holder.
                    holder.progressControl = new ResultsAdapter(activity, activity, item, "");

                    setSpacing(holder.recyclerView, new SpacingItemDecoration(activity, holder.progressControl));
                    holder.recyclerView.setHasFixedSize(true);
                    holder.recyclerView.setAdapter(holder.progressControl);
                    holder.progressControl.setItems(item.children, item);


                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //Header Item
        } else if (item instanceof Header) {
            try {
                if (item.parentId == 1) {
                    holder.extraLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.extraLayout.setVisibility(View.GONE);
                }
                // Only level 1 headers show the "more" link.
                if (item.level == 1) {
                    holder.ratingTextView.setVisibility(View.VISIBLE);
                } else {
                    holder.ratingTextView.setVisibility(View.GONE);
                }
                holder.ratingTextView.setText(ApiManager.moreText);
                holder.descriptionView.setText(item.link);
                holder.ratingTextView.setTag(item);
                holder.ratingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item1 = (Item) view.getTag();
                        ApiManager.openContent(item1, activity);
                    }
                });

                holder.extraLayout.setTag(item);
                holder.extraLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Item item2 = (Item) view.getTag();
                        ApiManager.openContent(item2, activity);
                    }
                });

                try {
                    TypefaceHelper.applyMediumFontKeepStyle(holder.descriptionView, activity.getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView, activity.getAssets());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (item.children != null && item.children.size() > 0) {
                    // One dot per child, rebuilt on every bind; the page listener below highlights
                    // the dot at the selected position.
                    createIndicators(item.children.size(), holder, activity);

                    //Circular Image Banner
                    holder.bannerPager.setIndicatorPageChangeListener(new LoopingViewPager.PageChangeListener() {
                        @Override
                        public void onPageSelected(int pos) {
                            try {
                                // Relies on screenshotImages having been filled by
                                // createIndicators just above.
                                for (int i = 0; i < holder.screenshotImages.length; i++) {
                                    if (i == pos)
                                        holder.screenshotImages[i].setImageResource(R.drawable.circle_indicator_black);
                                    else
                                        holder.screenshotImages[i].setImageResource(R.drawable.circle_indicator);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPageScrolled(int posi, float posiOffset) {
                        }
                    });
                    // The pager adapter is built from the children and also given the parent item.
                    holder.bannerAdapter = new BannerPagerAdapter(activity, item.children, true);
                    holder.bannerAdapter.setItem(item);
                    holder.bannerPager.setAdapter(holder.bannerAdapter);
                } else {
                    holder.recyclerView.setVisibility(View.GONE);
                    holder.buttonLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof Text) {
            if (item.parentId == 1) {
                holder.extraLayout.setVisibility(View.VISIBLE);
            } else {
                holder.extraLayout.setVisibility(View.GONE);
            }
            holder.descriptionView.setText(item.link);
            holder.ratingTextView.setText(ApiManager.moreText);
            holder.ratingTextView.setTag(item);
            holder.ratingTextView.setOnClickListener(itemClickListener);
            try {
                TypefaceHelper.applyMediumFontKeepStyle(holder.descriptionView, activity.getAssets());
                TypefaceHelper.applyRegularFontKeepStyle(holder.ratingTextView, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.extraLayout.setTag(item);
            holder.extraLayout.setOnClickListener(itemClickListener);
            if (item.children != null && item.children.size() > 0) {
                holder.recyclerView.setVisibility(View.VISIBLE);

                holder.progressControl = new ResultsAdapter(activity, activity, item, "");
                holder.recyclerView.setHasFixedSize(false);
                // The grid has 12 columns and each child's span comes from its position field, or
                // from the parent's order when the child is null. For example, span 6 puts two
                // children in a row, 4 puts three, and 12 fills the row.
                GridLayoutManager layoutManager = new GridLayoutManager(activity, 12);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int pos) {
                        int itemPos = item.order;
                        Item item1 = item.children.get(pos);
                        if (item1 != null)
                            itemPos = item1.position;
                        return itemPos;
                    }
                });

                holder.recyclerView.setLayoutManager(layoutManager);
                setSpacing(holder.recyclerView, new SpacingItemDecoration(activity, holder.progressControl));
                holder.recyclerView.setAdapter(holder.progressControl);
                holder.progressControl.setItems(item.children, item);

                HashMap<Item, ResultsAdapter> progressMap = new HashMap<>();
                progressMap.put(item, holder.progressControl);
            } else {
                holder.recyclerView.setVisibility(View.GONE);
            }
        } else if (item instanceof Banner) {
            try {
                // Banner sections only show the shared "please wait" text.
                holder.descText.setText(ApiManager.pleaseWaitText);
                TypefaceHelper.applyRegularFontKeepStyle(holder.descText, activity.getAssets());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (item instanceof Image) {
            // Return here because bindItemView already loads the image and sets the row click.
            bindItemView(VCmsUtils.activity, item, parentItem, holder, position, "", adapter);
            return;
        } else {
            bindItemView(VCmsUtils.activity, item, parentItem, holder, position, "", adapter);
            return;
        }

        // Section rows load an image from author, falling back to date, but unlike bindItemView no
        // greyscale filter is applied.
        String imageUrl = "";
        if (item.author != null && !item.author.equals("")) {
            imageUrl = item.author;
        } else if (item.date != null && !item.date.equals("")) {
            imageUrl = item.date;
        }

        if (imageUrl != null && !imageUrl.equals("") && item.count != 7 && holder.iconImage != null) {
            ApiManager.loadImage(imageUrl, holder.iconImage, activity);
        }
        if (holder.itemView != null) {
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(itemClickListener);
        }
    }

    /**
     * Maps item.index 1 to 18 to a badge drawable, with 4 and 5 sharing the same icon. Any other
     * index returns -1, which bindItemView takes to mean no badge.
     */
    private static int getTypeIcon(Item item) {
        if (item.index == 1)
            return R.drawable.ic_artists;
        else if (item.index == 2)
            return R.drawable.ic_tracks;
        else if (item.index == 3)
            return R.drawable.ic_playlists;
        else if (item.index == 4)
            return R.drawable.ic_radios;
        else if (item.index == 5)
            return R.drawable.ic_radios;
        else if (item.index == 6)
            return R.drawable.ic_caller_tunes;
        else if (item.index == 7)
            return R.drawable.ic_offline_tracks;
        else if (item.index == 8)
            return R.drawable.ic_download_tracks;
        else if (item.index == 9)
            return R.drawable.ic_myaccount;
        else if (item.index == 10)
            return R.drawable.ic_edit_profile;
        else if (item.index == 11)
            return R.drawable.ic_log_out;
        else if (item.index == 12)
            return R.drawable.ic_notifications;
        else if (item.index == 13)
            return R.drawable.ic_manage_apps;
        else if (item.index == 14)
            return R.drawable.ic_app_tour;
        else if (item.index == 15)
            return R.drawable.ic_about;
        else if (item.index == 16)
            return R.drawable.ic_help;
        else if (item.index == 17)
            return R.drawable.ic_rate;
        else if (item.index == 18)
            return R.drawable.ic_feedback;
        else
            return -1;
    }

    /**
     * Html.fromHtml passes tags it does not handle itself to this handler, once when a tag opens
     * and once when it closes. A new instance is created for each fromHtml call, so numbering
     * starts again for every summary.
     */
    public static class ListItemTagHandler implements Html.TagHandler {

        /**
         * Flips on every li call because the opening flag is not read: true means the next li call
         * is treated as an opening and writes a number.
         */
        boolean first = true;
        /**
         * Remembers the most recent ul or ol tag, whether opening or closing.
         */
        String parent = null;
        /**
         * Number written before each item. Only the ol branch advances it, so an ol with three
         * items reads "1. ", "2. ", "3. ".
         */
        int index = 1;

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {

            if (tag.equals("ul")) {
                parent = "ul";
            } else if (tag.equals("ol")) {
                parent = "ol";
            }
            if (tag.equals("li")) {
                if (parent.equals("ul")) {
                    if (first) {
                        // Each item starts on a new line, indented with a tab.
                        output.append("\n\t" + (index) + ". ");
                        first = false;
                    } else {
                        first = true;
                    }
                } else {
                    if (first) {
                        output.append("\n\t" + (index) + ". ");
                        first = false;
                        index++;
                    } else {
                        first = true;
                    }
                }
            }
        }
    }

    /**
     * Replaces the list's item decorations with this one, so binding a recycled row again adds no
     * more spacing.
     */
    public static void setSpacing(RecyclerView list, RecyclerView.ItemDecoration decoration) {
        // Removing at index 0 until the count reaches zero clears every decoration.
        while (list.getItemDecorationCount() > 0) {
            list.removeItemDecorationAt(0);
        }
        list.addItemDecoration(decoration);
    }

    /**
     * Fills buttonLayout with count dot images, the first one highlighted, and stores them in the
     * holder for the page listener. A count of 0 or less does nothing.
     */
    public static void createIndicators(int count, AppItemViewHolder viewHolder, Activity activity) {
        if (count > 0) {
            try {
                viewHolder.screenshotImages = new ImageView[count];
                indicatorParams.setMargins(ApiManager.dpToPixels(4), 0, ApiManager.dpToPixels(4), 0);
                indicatorParams.gravity = Gravity.CENTER_VERTICAL;

                // Old dots are removed first so rebinding a recycled header does not add a second
                // set.
                viewHolder.buttonLayout.removeAllViews();
                for (int i = 0; i < count; i++) {
                    viewHolder.screenshotImages[i] = new ImageView(activity);
                    viewHolder.screenshotImages[i].setLayoutParams(indicatorParams);
                    viewHolder.screenshotImages[i].setImageResource(R.drawable.circle_indicator);
                    viewHolder.buttonLayout.addView(viewHolder.screenshotImages[i]);
                }

                indicatorParamsSelected.gravity = Gravity.CENTER_VERTICAL;
                indicatorParamsSelected.setMargins(ApiManager.dpToPixels(4), 0, ApiManager.dpToPixels(4), 0);
                // Dot 0 starts highlighted. onPageSelected in bindSectionView moves the highlight
                // as pages change.
                viewHolder.screenshotImages[0].setImageResource(R.drawable.circle_indicator_black);
                viewHolder.screenshotImages[0].setLayoutParams(indicatorParamsSelected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
