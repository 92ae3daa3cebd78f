/*
 * Shows a WebView that posts the current payment parameters from the MTrussSDK singleton to the
 * address in sdk.sURLTPC, then waits for the page to return a result through a JavaScript bridge
 * named "mtrussinterface". The page calls updateLic, iProcessWAPGWResp turns the response into a
 * status code, and reportStatus passes that code to vUpdateBONTPCStatus and sets statusUpdated. A
 * missing SDK, an empty sLicOption or a page load error reports 102 and closes the Activity. If
 * the Activity is destroyed while statusUpdated is still false, onDestroy reports 112, so leaving
 * without a result still produces a status.
 */
package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.widget.Styles;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;

/**
 * The class which works while accessing the MTGW website to get user transaction.
 *
 */
public class MTWapGW extends Activity {

    private WebView        webView;
    private MTrussSDK      sdk;
    /**
     * Set only after vUpdateBONTPCStatus returns without throwing; onDestroy reads it to decide
     * whether 112 is still owed.
     */
    private boolean        statusUpdated = false;

    /**
     *  Create the new Activity Instance
     *  initialize and open with available Credentials/Parameters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = MTrussSDK.getInstance();
        statusUpdated = false;
        if(sdk != null) {
            // With no license option there is nothing to append to the post body, so 102 is
            // reported and the Activity closes before any window setup.
            if(sdk.paramPayment.sLicOption.equals("")) {
                reportStatus(102);
                finish();
                return;
            }
            // Android requires requestWindowFeature before setContentView, which is why these
            // calls precede the view setup below.
            requestWindowFeature(Window.FEATURE_LEFT_ICON);
            requestWindowFeature(Window.FEATURE_PROGRESS);
            getWindow().setFeatureInt(
                    Window.FEATURE_PROGRESS,
                    Window.PROGRESS_VISIBILITY_ON);

            webView = new WebView(this);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page scripts reach the @JavascriptInterface methods of MtrussJScriptInterface as
            // window.mtrussinterface.
            webView.addJavascriptInterface(new MtrussJScriptInterface(this), "mtrussinterface");

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    try {
                        super.onPageFinished(view, url);
                    } catch(Exception e) {

                    }
                }
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load every navigated URL itself, keeping
                    // the whole flow inside this Activity.
                    return false;
                }
                @SuppressWarnings("deprecation")
                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    // Stores a message in the SDK global for the connection failure, then reports
                    // 102. Because statusUpdated becomes true, onDestroy does not add 112.
                    MTrussSDK.GLO_SERVER_ALERT = "There is a problem with the internet connection. Please try again later";
                    reportStatus(102);
                    finish();
                }
            });
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                    new AlertDialog.Builder(view.getContext())
                            .setMessage(message)
                            .setCancelable(true)
                            .show();

                    // Confirming releases the page's alert() call at once instead of leaving the
                    // script waiting; returning true tells the WebView the alert was handled here.
                    result.confirm();
                    return true;
                }
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // setProgress expects 0 to 10000, so the 0 to 100 value is scaled by 100, for
                    // example 45 becomes 4500; at 100 the title returns to the app name.
                    Activity a = (Activity)view.getContext();
                    a.setTitle("Loading...");
                    a.setProgress(progress * 100);
                    if(progress == 100)
                        a.setTitle(MTrussSDK.GLO_APP_NAME);
                }
            });
            setContentView(webView);

            // A failure to load the icon is ignored, and the page still loads.
            try{
                ApplicationInfo ai = getApplicationInfo();
                PackageManager pm = getPackageManager();
                Drawable icon = pm.getApplicationIcon(ai);
                setFeatureDrawable(Window.FEATURE_LEFT_ICON, icon);
            } catch(Exception ex) {

            }

            // Chooses mtpg by bill-type prefix: "BONTPC…" gives MTrussBONTPG, "BONEXTCCP…" gives
            // MTrussBONCCP, and anything else gives "MTruss" plus the whole bill type, for example
            // "XYZ" gives "MTrussXYZ".
            List<NameValuePair> params = sdk.getParams();
            if(sdk.paramPayment.sBillType.startsWith("BONTPC")) {
                params.add(new BasicNameValuePair("mtpg", "MTrussBONTPG"));
            } else if(sdk.paramPayment.sBillType.startsWith("BONEXTCCP")) {
                params.add(new BasicNameValuePair("mtpg", "MTrussBONCCP"));
            } else {
                params.add(new BasicNameValuePair("mtpg","MTruss"+sdk.paramPayment.sBillType));
            }
            // sLicOption is appended after '&' without URL encoding, so it must already be in
            // name=value form. With only mtpg in params and sLicOption "a=1", the body is
            // "mtpg=MTrussXYZ&a=1".
            String postData = encodeParams(params) + "&" + sdk.paramPayment.sLicOption;
            webView.postUrl("http://" + sdk.sURLTPC, EncodingUtils.getBytes(postData, "BASE64"));
        } else {
            reportStatus(102);
            finish();
        }
    }

    /**
     * Report the transaction status to the MtrussSDK
     */
    private void reportStatus(int st) {
        // Any exception is swallowed, leaving statusUpdated false, so onDestroy will later try to
        // report 112.
        try {
            MTrussSDK sdk = MTrussSDK.getInstance();
            sdk.vUpdateBONTPCStatus(st);
            statusUpdated = true;
        } catch (Exception ee) {

        }
    }

    /* Called by the destroy of Activity window.
     * Reports status 112 if no status was reported yet.
     */
    @Override
    public void onDestroy() {
        // Covers every exit that reported nothing, such as the user backing out of the page.
        if(!statusUpdated)
            reportStatus(112);
        // Runs on every destroy, whichever path closed the Activity.
        ActivityLifecycleHelper.restoreNetworkPreference(this);
        super.onDestroy();
    }

    /**
     * Encode the parameters to pass to the WAPGW with correct format
     *
     * @param params The Parameters to pass to WAPGW
     */
    private String encodeParams(List<NameValuePair> params) {
        // Joins pairs as name=value with '&' and URL-encodes both sides, for example ("a b","x&y")
        // becomes "a+b=x%26y". An empty list yields "", and any exception also yields "", which
        // leaves the post body as "&" followed by sLicOption.
        try {
            StringBuilder result = new StringBuilder();
            boolean first = true;

            for (NameValuePair pair : params) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
            return result.toString();
        } catch(Exception e) {
            return "";
        }
    }

    /**
     * The JS Interface class for the WAPGW webpage.
     */
    public class MtrussJScriptInterface {
        /**
         * The owning MTWapGW Activity, as passed from onCreate.
         */
        Context mContext;

        /** Instantiate the interface and set the context */
        MtrussJScriptInterface(Context c) {
            mContext = c;
        }

        /** Show a toast from the web page */
        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void showAlert(String txt) {
            // Builds the dialog on MTWapGW.this, not on mContext, with the app name as title and a
            // localized OK button that only dismisses.
            AlertDialog.Builder builder = new AlertDialog.Builder(MTWapGW.this);
            builder.setTitle(MTrussSDK.GLO_APP_NAME);
            builder.setMessage(txt);
            builder.setPositiveButton(Styles.getText("TXT_OK"), null);
            builder.show();
        }

        /**
         * Get the callback to get the webpage result
         * @param qsResp returned by the MTGW websites.
         */
        @JavascriptInterface
        public void updateLic(String qsResp) {
            try {
                // Uses the sdk captured in onCreate. If iProcessWAPGWResp or reportStatus throws,
                // the exception is swallowed, finish is skipped and the page stays open; if the
                // Activity closes later without a status, onDestroy reports 112.
                reportStatus(sdk.iProcessWAPGWResp(qsResp));
                finish();
            } catch(Exception e) {}
        }

        public int iGetMTVer() {
            return MTrussSDK.GLO_TPL_VERSION;
        }

    }

}
