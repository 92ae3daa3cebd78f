/*
 * Collects and confirms the user's mobile number, in one of two modes chosen by
 * AppStrings.flowType, before moving on to the next screens. In flow5 a WebView POSTs to the
 * msisdn endpoint with a fresh transaction id, and the page reports back through the WebBridge
 * object exposed as "Android". In every other flow the user types a 9-digit number and the msisdn
 * endpoint is called on a worker thread. A 2-second timer then waits for an OTP to appear in
 * receivedOtp before showing the OTP entry, where codes are either compared locally with
 * custParam1 (flow3) or sent to the OTP endpoint (flow4), whose success leads to a
 * subscription-status check that picks the next activity. Worker threads write the shared status,
 * message, custParam and requestUrl fields and hand view work back through runOnUiThread. Texts,
 * colours and guidelines come from JSON strings in AppStrings, looked up by the locale held in
 * AppSession.installSource.
 */
package com.welritro.cms.front.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.ActAptifun;
import com.welritro.cms.front.and.ActKarbonnSplash;
import com.welritro.cms.front.and.ActUserCGPage2;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.tornero.analytics.AnalyticsTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps all screen state in instance fields shared between the UI thread and the plain threads it
 * starts; none of these fields is synchronized, so each worker reads and writes values such as
 * status and custParam1 without locks.
 */
public class Act_msisdn_page extends AppCompatActivity {


    /**
     * Public and static so code outside this activity can store an OTP here; the timer from
     * startOtpPolling reads it on every tick and clears it after use, and onDestroy clears it as
     * well.
     */
    public static String receivedOtp = "";

    private ApiManager apiHelper = null;
    private Context context = null;
    /**
     * Hold status and msg from the latest msisdn, resend or OTP response; submitOtp reads status
     * later to decide whether to show a stored failure message.
     */
    private String status = "", message = "";
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    /**
     * Last URL built for a server call; each submit, resend and OTP thread overwrites it.
     */
    private String requestUrl = "";


    /**
     * Guideline lines for the current locale, refilled by showGuidelines each time it runs.
     */
    private ArrayList<String> guidelineList = new ArrayList<>();
    /**
     * Values echoed from the server: the msisdn response sets all four, flow3 treats custParam1 as
     * the expected OTP, and flow4 sends custParam2 to custParam4 back together with the typed OTP.
     */
    private String custParam1 = "", custParam2 = "", custParam3 = "", custParam4 = "";
    /**
     * Used only by the flow5 web path: the id generated in loadWebFlow is sent in the first POST
     * and again by WebBridge when it asks the server for the number.
     */
    private String transactionId = "", transactionUrl = "";
    private String locale = "";
    /**
     * Holds only the most recently created progress dialog, so hideProgress can close just that
     * one.
     */
    private ProgressDialog progressDialog = null;

    private LinearLayout guidelinesLayout = null, guidelinesMainLayout = null;
    private TextView guidelinesHeading = null;
    private RelativeLayout phoneLayout = null, otpLayout = null;
    private EditText mobileNo = null, otpNo = null;
    private TextView verifyButton = null;
    private AppCompatButton submitButton = null;
    private TextView countryCode = null;
    private ListView listView = null;
    private RelativeLayout wifiLayout = null;
    private WebView webView = null;
    private RelativeLayout headerLayout = null;
    private TextView phoneText = null, otpText = null;
    private LinearLayout languageLayout = null;
    private CheckBox termsCheckbox = null;
    private TextView verificationText = null;
    private TextView resendButton = null;
    /**
     * Push token read once in onCreate and appended to every msisdn and OTP request; it stays
     * empty when nothing is stored.
     */
    private String fcmToken = "";

    /**
     * Finds the views, picks the locale, styles the screen and wires the submit, verify and resend
     * buttons; the final branch on flowType then chooses between the web flow and the manual form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_layout_msisdn_page);
        try {
            // Reads the token from its own private preferences file; any failure is only logged,
            // and requests then go out with an empty fcmtoken parameter.
            SharedPreferences tokenPrefs = getApplicationContext().getSharedPreferences("MUSIC_FCM_TOKEN", Context.MODE_PRIVATE);
            if (tokenPrefs != null && tokenPrefs.contains("token")) {
                fcmToken = tokenPrefs.getString("token", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        context = getApplicationContext();
        apiHelper = ApiManager.getInstance(getApplicationContext());
        // This MOBILE preferences object is replaced by the LANG file once the user taps a
        // language button.
        prefs = getSharedPreferences("MOBILE", Context.MODE_PRIVATE);
        phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
        otpLayout = (RelativeLayout) findViewById(R.id.otp_layout);
        mobileNo = (EditText) findViewById(R.id.mobile_no);
        countryCode = (TextView) findViewById(R.id.country_code);
        otpNo = (EditText) findViewById(R.id.otp_no);
        verifyButton = (TextView) findViewById(R.id.verify);
        submitButton = (AppCompatButton) findViewById(R.id.submit);
        guidelinesLayout = (LinearLayout) findViewById(R.id.guidelines);
        guidelinesMainLayout = (LinearLayout) findViewById(R.id.guidelines_main_layout);
        guidelinesHeading = (TextView) findViewById(R.id.guidelines_heading);
        phoneText = (TextView) findViewById(R.id.phonetxt);
        otpText = (TextView) findViewById(R.id.otptxt);
        wifiLayout = (RelativeLayout) findViewById(R.id.custom_wifi_layout);
        webView = (WebView) findViewById(R.id.webview_wifi);
        termsCheckbox = (CheckBox) findViewById(R.id.cb_terms_conds);
        headerLayout = (RelativeLayout) findViewById(R.id.msisdn_header_layout);
        languageLayout = (LinearLayout) findViewById(R.id.language_text);
        verificationText = (TextView)findViewById(R.id.verification_text);
        resendButton = (TextView) findViewById(R.id.btn_resend);
        try {
            // This local prefs shadows the field. A saved locale wins, otherwise the device
            // language such as "en" is used, and either way the value becomes
            // AppSession.installSource, which every styling and guideline call below reads.
            SharedPreferences prefs = this.getSharedPreferences("LANG", MODE_PRIVATE);
            locale = prefs.getString("locale", "");
            if (!locale.equalsIgnoreCase("")) {
                AppSession.installSource = locale;
            } else {
                locale = Locale.getDefault().getLanguage();
                AppSession.installSource = locale;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Styling has to come after every findViewById above, because these calls set colours and
        // texts on those views.
        applyHeaderStyle(AppSession.installSource);
        applyLanguageConfig(AppSession.installSource);
        buildLanguageButtons();
        // With a dial code of "44" the label shows "+ 44"; an empty code leaves the text from the
        // layout.
        if (!AppStrings.countryDialCode.equalsIgnoreCase("")) {
            String ccode = "+ " + AppStrings.countryDialCode;
            countryCode.setText(ccode);
        }
        // Submit path: the number and the terms box are checked on the UI thread, and only then is
        // the network call started on a worker thread.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidMobile(mobileNo.getText().toString())) {
                    if (isTermsAccepted()) {
                        // The key is the dial code followed by the typed digits, so "44" and
                        // "123456789" give "44123456789". Resend, OTP verification and the
                        // subscription check all reuse it.
                        AppSession.appKey = AppStrings.countryDialCode + mobileNo.getText().toString();
                        new Thread() {
                            public void run() {
                                try {
                                    HashMap<String,String> eventMap = new HashMap<>();
                                    eventMap.put("msisdn",AppSession.appKey);
                                    // An analytics failure is only logged and does not stop the
                                    // request that follows.
                                    AnalyticsTracker.getInstance().trackEvent("MSISDN_SUBMIT",eventMap,1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    // On success the progress dialog opened here stays up;
                                    // stopOtpPolling closes it once the poller finds a code or
                                    // gives up.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress("please wait...");
                                        }
                                    });

                                    // Parameters are appended with &, so msisdnEndpoint has to
                                    // already contain a query; for example the result ends in
                                    // "&msisdn=44123456789&fcmtoken=" plus the token.
                                    requestUrl = AppStrings.msisdnEndpoint + "&msisdn=" + AppSession.appKey+"&fcmtoken="+fcmToken;
                                    String result = apiHelper.fetchUrl(requestUrl);
                                    // A null or empty body is handled like a failure and shows the
                                    // generic retry snackbar.
                                    if (result != null && !result.equalsIgnoreCase("")) {
                                        JSONObject jsonObject = new JSONObject(result);

                                        status = jsonObject.optString("status", "");
                                        message = jsonObject.optString("msg", "");
                                        // All four custparams are stored before the status check,
                                        // so even a failed response replaces the values that flow3
                                        // and flow4 use later.
                                        custParam1 = jsonObject.optString("custparam1", "");
                                        custParam2 = jsonObject.optString("custparam2", "");
                                        custParam3 = jsonObject.optString("custparam3", "");
                                        custParam4 = jsonObject.optString("custparam4", "");
                                        // A stale OTP and pending message are cleared first, so
                                        // the poller reacts only to a code that arrives after this
                                        // request.
                                        if (status.equalsIgnoreCase("success")) {
                                            receivedOtp = "";
                                            ActKarbonnSplash.pendingMessage = "";
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    // Adds a new line with " +" and the key under the
                                                    // existing verification text, then starts the poller
                                                    // from the UI thread.
                                                    verificationText.setText(verificationText.getText()+"\n +"+AppSession.appKey);
                                                    startOtpPolling();
                                                }
                                            });
                                        } else {

                                            // A message from the server takes priority over the
                                            // generic retry text.
                                            if (!message.equals("")) {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        hideProgress();
                                                        showSnackbar(message);
                                                    }
                                                });

                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        hideProgress();
                                                        showSnackbar("something wrong ,try again!");
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                hideProgress();
                                                showSnackbar("something wrong ,try again!");
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    // JSON parse errors and network exceptions end up here; the
                                    // dialog is closed so the form can be used again.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgress();
                                            showSnackbar("something wrong ,try again!");
                                        }
                                    });
                                }
                            }
                        }.start();
                    }
                }
            }
        });

        // Verify only delegates to submitOtp, which picks the kind of check from flowType.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                submitOtp();
            }
        });
        // Resend repeats the msisdn request with the key saved by the last submit. It does not
        // reread the edit box, does not update custparams and does not restart the poller.
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    new Thread() {
                        public void run() {
                            try {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgress("please wait...");
                                    }
                                });

                                requestUrl = AppStrings.msisdnEndpoint + "&msisdn=" + AppSession.appKey+"&fcmtoken="+fcmToken;
                                String result = apiHelper.fetchUrl(requestUrl);
                                try {
                                    HashMap<String,String> eventMap = new HashMap<>();
                                    eventMap.put("msisdn",AppSession.appKey);
                                    // The RESEND_OTP event is sent after the request returns,
                                    // whatever the outcome.
                                    AnalyticsTracker.getInstance().trackEvent("RESEND_OTP",eventMap,1);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (result != null && !result.equalsIgnoreCase("")) {
                                    JSONObject jsonObject = new JSONObject(result);
                                    status = jsonObject.optString("status", "");
                                    message = jsonObject.optString("msg", "");
                                    if(status.equalsIgnoreCase("success")){
                                        hideProgress();
                                        showSnackbar("OTP sent successfully");
                                    }else{
                                        if (!message.equals("")) {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    hideProgress();
                                                    showSnackbar(message);
                                                }
                                            });

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    hideProgress();
                                                    showSnackbar("something wrong ,try again!");
                                                }
                                            });

                                        }
                                    }
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgress();
                                            showSnackbar("something wrong ,try again!");
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // On an exception only the dialog is closed; no message is shown
                                // to the user.
                                hideProgress();
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }catch (Exception e){e.printStackTrace();}
            }
        });
        // flow5 hides the manual-entry layout and shows the WebView. loadWebFlow is posted to the
        // main looper so that it runs after onCreate has returned.
        if (AppStrings.flowType.equalsIgnoreCase("flow5")) {
            wifiLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            try {
                Handler handler = new Handler(getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadWebFlow();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            wifiLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            // Other flows show the manual form together with the guidelines for the starting
            // locale.
            showGuidelines(AppSession.installSource);
        }
    }


    /**
     * Rebuilds the language row from AppStrings.languageJson. For ["A:en","B:fr"] it adds "A"
     * tagged en and " || B" tagged fr. The separator depends on the array index, so when the first
     * entry is skipped the next one still starts with " || ". An empty array, a missing value or
     * any parse error, including a non-string entry, hides the row.
     */
    private void buildLanguageButtons() {
        try {
            languageLayout.removeAllViews();
            if (AppStrings.languageJson != null && !AppStrings.languageJson.equals("")) {
                languageLayout.setVisibility(View.VISIBLE);
                JSONArray languageArray = new JSONArray(AppStrings.languageJson);
                if (languageArray != null && languageArray.length() > 0) {
                    for (int i = 0; i < languageArray.length(); i++) {
                        // Each entry is "label:locale"
                        String strLang = (String) languageArray.get(i);
                        // Only split[0] and split[1] are used: an entry without a colon is
                        // skipped, and text after a second colon is dropped.
                        String[] split = strLang.split(":");
                        if (split != null && split.length > 1) {
                            TextView textView = new TextView(this);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(Color.parseColor("#000000"));
                            if (i == 0) {
                                textView.setText(split[0]);
                            } else {
                                textView.setText(" || " + split[0]);
                            }
                            // The locale is carried in the view tag, so the single click handler
                            // knows which entry was tapped.
                            textView.setTag(split[1]);
                            textView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The dialog is opened and closed within this same UI-thread
                                    // call, around the restyling.
                                    showProgress("please wait...");
                                    String lang = (String) v.getTag();
                                    if (lang != null && !lang.equals("")) {
                                        applyHeaderStyle(lang);
                                        applyLanguageConfig(lang);
                                        showGuidelines(lang);
                                        // The choice becomes the session locale and is saved to
                                        // the LANG file, which onCreate reads first on the next
                                        // start; commit writes it synchronously.
                                        AppSession.installSource = lang;
                                        prefs = getSharedPreferences("LANG", MODE_PRIVATE);
                                        prefsEditor = prefs.edit();
                                        prefsEditor.putString("locale", lang);
                                        prefsEditor.commit();
                                    }
                                    hideProgress();
                                }
                            });
                            languageLayout.addView(textView);
                        }
                    }
                } else {
                    languageLayout.setVisibility(View.GONE);
                }
            } else {
                languageLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            languageLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Applies per-locale texts and colours from AppStrings.languageConfigJson. When apiVersion is
     * above 0.200 and the object has a key equal to the locale, that nested object is used;
     * otherwise the top-level object serves every locale. Keys text to text6 fill the submit
     * button, phone label, OTP label, terms text, verification text and resend button, while
     * textcolor and bgcolor colour the labels and the form.
     */
    private void applyLanguageConfig(String locale) {
        try {
            if (AppStrings.languageConfigJson != null && !AppStrings.languageConfigJson.equals("")) {
                JSONObject languageJson = new JSONObject(AppStrings.languageConfigJson);
                JSONObject languageJsonItem = languageJson;
                if (AppStrings.apiVersion > 0.200d) {
                    if (languageJson != null && languageJson.has(locale)) {
                        languageJsonItem = languageJson.getJSONObject(locale);
                    }
                }
                if (languageJsonItem != null) {
                    String textColor = languageJsonItem.optString("textcolor", "");
                    String bgColor = languageJsonItem.optString("bgcolor", "");
                    // bgcolor must parse as a colour such as "#FFFFFF". An empty or invalid value
                    // throws here, and the outer catch then skips every label below.
                    wifiLayout.setBackgroundColor(Color.parseColor(bgColor));
                    String phoneLabel = languageJsonItem.optString("text2", "");
                    String btnText = languageJsonItem.optString("text", "Subscribe");
                    TypefaceHelper.applyRegularFontKeepStyle(phoneText, getApplicationContext().getAssets());
                    // Empty phone and OTP labels keep the text from the layout, while the
                    // verification and resend texts below are set even when they are empty.
                    if (!phoneLabel.equals("")) {
                        phoneText.setText(phoneLabel);
                    }
                    String otpLabel = languageJsonItem.optString("text3", "");
                    TypefaceHelper.applyRegularFontKeepStyle(otpText, getApplicationContext().getAssets());
                    if (!otpLabel.equals("")) {
                        otpText.setText(otpLabel);
                    }
                    try {
                        String termsLabel = languageJsonItem.optString("text4", "");
                        // The terms text is parsed as HTML, so the config can carry markup. Its
                        // own try block stops a failure here from skipping the remaining labels.
                        TypefaceHelper.applyRegularFontKeepStyle((TextView) findViewById(R.id.cb_terms_conds_text), getApplicationContext().getAssets());
                        ((TextView) findViewById(R.id.cb_terms_conds_text)).setText(Html.fromHtml(termsLabel));
                        ((TextView) findViewById(R.id.cb_terms_conds_text)).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (AppStrings.termsLink != null && !AppStrings.termsLink.equals("")) {
                                    // Only http and https links are opened, through an ACTION_VIEW
                                    // intent; any other value makes the tap do nothing.
                                    if (AppStrings.termsLink.startsWith("http://") || AppStrings.termsLink.startsWith("https://")) {
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(AppStrings.termsLink));
                                        startActivity(i);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String verifyLabel = languageJsonItem.optString("text5", "");
                    TypefaceHelper.applyRegularFontKeepStyle(verificationText, getApplicationContext().getAssets());
                    // Replaces the whole text, including the number that a successful submit
                    // appended.
                    verificationText.setText(verifyLabel);
                    String resendLabel = languageJsonItem.optString("text6", "");
                    TypefaceHelper.applyRegularFontKeepStyle(resendButton, getApplicationContext().getAssets());
                    TypefaceHelper.applyRegularFontKeepStyle(verifyButton, getApplicationContext().getAssets());
                    resendButton.setText(resendLabel);
                    // The text colour is applied only when one is given, and only to the phone and
                    // OTP labels.
                    if (!textColor.equals("")) {
                        phoneText.setTextColor(Color.parseColor(textColor));
                        otpText.setTextColor(Color.parseColor(textColor));
                    }
                    TypefaceHelper.applyRegularFontKeepStyle(submitButton, getApplicationContext().getAssets());
                    if (submitButton != null) {
                        submitButton.setText(btnText);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Colours the header and both buttons from AppStrings.headerJson, using the same locale lookup
     * as applyLanguageConfig. A missing config hides the header.
     */
    private void applyHeaderStyle(String locale) {
        try {
            if (AppStrings.headerJson != null && !AppStrings.headerJson.equals("")) {
                try {
                    JSONObject headerJson = new JSONObject(AppStrings.headerJson);
                    JSONObject headerJsonItem = headerJson;
                    if (AppStrings.apiVersion > 0.200d) {
                        if (headerJson != null && headerJson.has(locale)) {
                            headerJsonItem = headerJson.getJSONObject(locale);
                        }
                    }
                    String headerTitle = headerJsonItem.optString("text", "");
                    String headerLogo = headerJsonItem.optString("logo", "");
                    String headerTextColor = headerJsonItem.optString("color", "");
                    String headerBgColor = headerJsonItem.optString("bgcolor", "");
                    String headerButtonColor = headerJsonItem.optString("btncolor", "");
                    // An empty or invalid bgcolor or btncolor throws, and the inner catch hides
                    // the header; colours already applied before the failing one stay in place.
                    headerLayout.setBackgroundColor(Color.parseColor(headerBgColor));
                    submitButton.setBackgroundColor(Color.parseColor(headerButtonColor));
                    verifyButton.setBackgroundColor(Color.parseColor(headerButtonColor));
                } catch (Exception e) {
                    e.printStackTrace();
                    headerLayout.setVisibility(View.GONE);
                }
            } else {
                headerLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs the OTP check that flowType selects. flow3 compares the typed code locally with
     * custParam1, flow4 sends it to the server, and any other flow only repeats a stored failure
     * message when the last status was "failed". Called from the verify button and from the poller
     * after it fills the field.
     */
    private void submitOtp() {
        try {
            if (AppStrings.flowType.equalsIgnoreCase("flow3")) {
                String OTP = otpNo.getText().toString();
                // Both checking flows reject an empty field with a snackbar before doing anything
                // else.
                if (OTP != null && !OTP.equals("") && OTP.length() > 0) {
                    verifyOtp(custParam1);
                } else {
                    showSnackbar("Please enter otp!");
                }
            } else if (AppStrings.flowType.equalsIgnoreCase("flow4")) {
                String OTP = otpNo.getText().toString();
                if (OTP != null && !OTP.equals("") && OTP.length() > 0) {
                    requestOtpVerification(otpNo.getText().toString());
                } else {
                    showSnackbar("Please enter otp!");
                }
            } else {
                // Nothing is verified in this branch. With status "failed" and an empty message,
                // the generic retry text is shown.
                if (status != null && status.equalsIgnoreCase("failed")) {
                    hideProgress();
                    if (!message.equals("")) {
                        showSnackbar(message);
                    } else {
                        showSnackbar("something wrong ,try again!");
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Sets up the WebView for flow5 and POSTs to msisdnEndpoint with a new transaction id; for
     * example, a clock reading of 12345 milliseconds gives the id "12345a". JavaScript and DOM
     * storage are enabled so the page can run and call back through the bridge.
     */
    private void loadWebFlow() {
        try {
            transactionId = System.currentTimeMillis() + "a";
            transactionUrl = AppStrings.msisdnEndpoint + "&transactionid=" + transactionId;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            // The page reports its outcome by calling Android.moveToNextScreen with a JSON string.
            webView.addJavascriptInterface(new WebBridge(this), "Android");
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheMaxSize(8 * 1024);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setUseWideViewPort(false);
            // This client is replaced by the one set further down, and that later one handles
            // alerts and console messages.
            webView.setWebChromeClient(new WebChromeClient() {

            });

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }

                // Calling super keeps the default WebViewClient behaviour, which cancels the load
                // on an SSL error.
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }
            });
            try {
                webView.setWebChromeClient(new WebChromeClient() {

                    // Shows the alert text in a dialog and confirms the JavaScript result at once,
                    // so the page script goes on without waiting for the user.
                    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                        new android.app.AlertDialog.Builder(view.getContext())
                                .setMessage(message)
                                .setCancelable(true)
                                .show();

                        result.confirm();
                        return true;
                    }


                    // Shows console output from the page as a long toast; returning true marks the
                    // message as handled.
                    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                        Toast.makeText(Act_msisdn_page.this, consoleMessage.message(), Toast.LENGTH_LONG).show();
                        return true;
                    }

                    // Older three-argument form of the console callback; it shows the same kind of
                    // toast with a "cccc :: " prefix.
                    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                        Toast.makeText(Act_msisdn_page.this, "cccc :: " + message, Toast.LENGTH_LONG).show();
                    }


                });

            } catch (Exception e) {
                e.printStackTrace();
            }
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            // LOAD_NO_CACHE makes every load go to the network instead of the cache.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.requestFocus(View.FOCUS_DOWN);
            // Posting to the view's queue delays the POST until the view is ready. The endpoint
            // query and the transaction id are carried in the URL, and the body is encoded from d
            // as UTF-8.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    String d = "";
                    webView.postUrl(transactionUrl, EncodingUtils.getBytes(d, "UTF-8"));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Clears the static OTP and pending message so that an instance started later does not act on
     * values left over from this one.
     */
    @Override
    protected void onDestroy() {
        receivedOtp = "";
        ActKarbonnSplash.pendingMessage = "";
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable message with a single Exit button that finishes the activity. The
     * dialog is built inside runOnUiThread because callers include WebBridge and worker threads.
     */
    private void showExitDialog(final String msg) {
        runOnUiThread(new Runnable() { public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Act_msisdn_page.this);
        builder.setMessage(msg);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
        }});
    }

    /**
     * Fills the guidelines list from AppStrings.guidelinesJson with the same locale lookup rule as
     * the other config methods. Each entry of "list" becomes an inflated item_terms row numbered
     * from 1, so ["x","y"] gives the rows "1." x and "2." y. Without any config both guideline
     * layouts are hidden; parse errors are only logged.
     */
    private void showGuidelines(String locale) {
        if (AppStrings.guidelinesJson != null && !AppStrings.guidelinesJson.equalsIgnoreCase("")) {
            try {
                String textColor = "#000000";
                JSONObject guidelinesJsonObject = new JSONObject(AppStrings.guidelinesJson);
                JSONObject languageGuidelinesJson = guidelinesJsonObject;
                if (AppStrings.apiVersion > 0.200d) {
                    if (guidelinesJsonObject != null && guidelinesJsonObject.has(locale)) {
                        languageGuidelinesJson = guidelinesJsonObject.getJSONObject(locale);
                    }
                }
                if (languageGuidelinesJson != null) {
                    // The list is cleared before reading, so a language switch replaces the
                    // earlier lines instead of adding to them.
                    guidelineList.clear();
                    String guidelinesTitle = languageGuidelinesJson.optString("heading", "Guidelines");
                    textColor = languageGuidelinesJson.optString("txtcolor", "#000000");
                    TypefaceHelper.applyRegularFontKeepStyle(guidelinesHeading, getApplicationContext().getAssets());
                    guidelinesHeading.setText(guidelinesTitle);
                    guidelinesHeading.setTextColor(Color.parseColor(textColor));
                    // getJSONArray throws when "list" is missing; the heading has already been
                    // updated by then, but the old rows stay on screen because removeAllViews is
                    // never reached.
                    JSONArray jsonArray = languageGuidelinesJson.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        guidelineList.add(jsonArray.getString(i));
                    }
                }
                if (guidelineList != null && guidelineList.size() > 0) {
                    guidelinesLayout.removeAllViews();
                    for (int i = 0; i < guidelineList.size(); i++) {
                        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View v = inflater.inflate(R.layout.item_terms, null);

                        TextView textView1 = (TextView) v.findViewById(R.id.textViewindex1);
                        TextView textViewDesc = (TextView) v.findViewById(R.id.textViewdesc);
                        TextView textView2 = (TextView) v.findViewById(R.id.textViewindex2);
                        TypefaceHelper.applyRegularFontKeepStyle(textView1, getApplicationContext().getAssets());
                        TypefaceHelper.applyRegularFontKeepStyle(textView2, getApplicationContext().getAssets());
                        TypefaceHelper.applyRegularFontKeepStyle(textViewDesc, getApplicationContext().getAssets());
                        try {
                            textView1.setTextColor(Color.parseColor(textColor));
                            textViewDesc.setTextColor(Color.parseColor(textColor));
                            textView2.setTextColor(Color.parseColor(textColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Right-to-left locales show the index on the other side
                        if (AppSession.installSource.startsWith("ar")) {
                            textView1.setVisibility(View.GONE);
                            textView2.setVisibility(View.VISIBLE);
                        } else {
                            textView1.setVisibility(View.VISIBLE);
                            textView2.setVisibility(View.GONE);
                        }
                        textViewDesc.setText(guidelineList.get(i));
                        // Both index views get the same number, and only the one made visible
                        // above shows it.
                        textView1.setText((i + 1) + ".");
                        textView2.setText((i + 1) + ".");
                        guidelinesLayout.addView(v);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            guidelinesLayout.setVisibility(View.GONE);
            guidelinesMainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Creates a new non-cancelable dialog on every call and keeps only that one in progressDialog;
     * the bar is tinted through a colour filter on its indeterminate drawable.
     */
    private void showProgress(String msg) {
        try {
            progressDialog = new ProgressDialog(this, R.style.myCustomDialog);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            progressDialog.setCancelable(false);
            // The custom layout is set after show() because ProgressDialog builds its default
            // content while it is first shown, and that would replace a layout set earlier.
            progressDialog.setContentView(R.layout.custom_progressdialog);
            ProgressBar progressView = (ProgressBar) progressDialog.findViewById(R.id.progressbar);
            progressView.getIndeterminateDrawable().setColorFilter(Color.parseColor("#FF2B358C"),
                    PorterDuff.Mode.SRC_IN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the dialog from the latest showProgress call, and does nothing when that dialog
     * is not showing.
     */
    private void hideProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * flow3 check: the argument is the expected code, custParam1 from the msisdn response, and it
     * is compared case-insensitively with the typed value. A match saves the number and opens
     * ActUserCGPage. When the expected code is empty, nothing happens at all.
     */
    private void verifyOtp(String otp) {
        try {
            if (otp != null && !otp.equalsIgnoreCase("")) {
                String OTP = otpNo.getText().toString();
                if (OTP != null && !OTP.equals("")) {
                    if (OTP.equalsIgnoreCase(otp)) {
                        hideProgress();
                        ApiManager.savePhoneNumber(AppSession.appKey, getApplicationContext());
                        startActivity(new Intent(this, ActUserCGPage.class));
                        finish();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                            }
                        });
                        // The snackbar is shown from the calling thread; both callers reach this
                        // method from the UI thread, through the verify button or the poller.
                        showSnackbar("Invalid OTP");
                    }
                } else {
                    hideProgress();
                    showSnackbar("Enter valid OTP Number");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * flow4 check: a worker thread sends the typed OTP as custparam1, together with the number,
     * the custparam2 to custparam4 kept from the msisdn response and the push token. On success
     * the custparams from the response replace the stored ones, the number is saved, and another
     * thread asks for the subscription status to pick the next screen.
     */
    private void requestOtpVerification(final String otp) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showProgress("Please wait verifying otp....");
                            }
                        });
                        try {
                            HashMap<String,String> eventMap = new HashMap<>();
                            eventMap.put("msisdn",AppSession.appKey);
                            eventMap.put("otp",otp);
                            AnalyticsTracker.getInstance().trackEvent("OTP_SUBMIT",eventMap,1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // For example, otpEndpoint followed by
                        // "&msisdn=44123456789&custparam1=1234&custparam2=" and the stored values,
                        // ending with the fcmtoken parameter.
                        requestUrl = AppStrings.otpEndpoint + "&msisdn=" + AppSession.appKey + "&custparam1=" + otp + "&custparam2=" + custParam2 + "&custparam3=" + custParam3 + "&custparam4=" + custParam4 + "&fcmtoken=" + fcmToken;
                        String result = apiHelper.fetchUrl(requestUrl);
                        if (result != null && !result.equalsIgnoreCase("")) {
                            JSONObject jsonObject = new JSONObject(result);
                            status = jsonObject.optString("status", "");
                            message = jsonObject.optString("msg", "");
                            // This status check is case-sensitive, unlike the submit and resend
                            // checks, which use equalsIgnoreCase.
                            if (status.equals("success")) {
                                custParam1 = jsonObject.optString("custparam1", "");
                                custParam2 = jsonObject.optString("custparam2", "");
                                custParam3 = jsonObject.optString("custparam3", "");
                                custParam4 = jsonObject.optString("custparam4", "");
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        hideProgress();
                                    }
                                });
                                ApiManager.savePhoneNumber(AppSession.appKey, getApplicationContext());
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // A null result, or any status other than the three
                                            // handled below, leaves the user on this screen.
                                            SubscriptionResult statusObj = ApiManager.getInstance(getApplicationContext()).checkSubscriptionStatus(AppSession.appKey);
                                            if (statusObj != null) {
                                                int subStatus = statusObj.getStatus();

                                                // Active and inactive subscriptions both lead to the
                                                // same next activity.
                                                if ((subStatus == SubscriptionResult.STATUS_ACTIVE)) {
                                                    Intent intent = new Intent(Act_msisdn_page.this, ActAptifun.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else if(subStatus == SubscriptionResult.STATUS_INACTIVE){
                                                    Intent intent = new Intent(Act_msisdn_page.this, ActAptifun.class);
                                                    startActivity(intent);
                                                    finish();
                                                }else if (subStatus == (SubscriptionResult.STATUS_NONE)) {
                                                    // The intent is built from the application context,
                                                    // and starting an activity from a non-activity
                                                    // context needs FLAG_ACTIVITY_NEW_TASK.
                                                    Intent intent = new Intent(getApplicationContext(), ActUserCGPage2.class);
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } else {
                                if (!message.equals("")) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgress();
                                            showSnackbar(message);
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgress();
                                            showSnackbar("Try again later!");
                                        }
                                    });
                                }
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    hideProgress();
                                    showSnackbar("Try again later!");
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                hideProgress();
                                showSnackbar("Try again later!");
                            }
                        });
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Timer and tick count for startOtpPolling; elapsedTicks counts the 2-second ticks since
     * polling began.
     */
    Timer otpTimer = null;
    int elapsedTicks = 0;

    // Checks every 2 seconds for an OTP delivered into receivedOtp; after 10 ticks shows the manual OTP entry
    public void startOtpPolling() {
        // The first tick fires 2000 ms after scheduling and later ticks every 2000 ms, all on the
        // timer's own thread, which is why views are only touched through runOnUiThread.
        otpTimer = new Timer();
         otpTimer.schedule(new TimerTask() {
                           @Override
                           public void run() {
                               try {
                                   elapsedTicks = elapsedTicks + 1;
                                   // A one-character value does not count as a code; at least two
                                   // characters are needed.
                                   if (receivedOtp != null && receivedOtp.length() > 1 && !receivedOtp.equalsIgnoreCase("")) {
                                       // Stopping before the UI work keeps later ticks from acting
                                       // again; stopOtpPolling also closes the progress dialog
                                       // left open by submit.
                                       stopOtpPolling();
                                       runOnUiThread(new Runnable() {
                                           @Override
                                           public void run() {
                                               phoneLayout.setVisibility(View.GONE);
                                               otpLayout.setVisibility(View.VISIBLE);
                                               otpNo.setText(receivedOtp);
                                               // submitOtp runs the flow's check at once, so a
                                               // received OTP is verified without a tap;
                                               // receivedOtp is cleared only after the field has
                                               // been filled.
                                               submitOtp();
                                               receivedOtp = "";
                                           }
                                       });
                                   } else {
                                       // The tick is counted before this test, so the 11th tick,
                                       // about 22 seconds after starting, is the first one to give
                                       // up and show the manual OTP entry.
                                       if (elapsedTicks > 10) {
                                           stopOtpPolling();
                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   phoneLayout.setVisibility(View.GONE);
                                                   otpLayout.setVisibility(View.VISIBLE);
                                               }
                                           });
                                       }
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                                   stopOtpPolling();
                               }
                           }
                       }, 2000,
                2000);
    }
    /**
     * Closes the dialog on the UI thread and then cancels the timer; purge removes the cancelled
     * task from the timer's queue. Any exception, such as a timer that was never created, is only
     * logged.
     */
    private void stopOtpPolling() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            otpTimer.cancel();
            otpTimer.purge();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the checkbox exists and is ticked; in every other case it shows the
     * terms snackbar and returns false.
     */
    private boolean isTermsAccepted() {

        if (termsCheckbox != null) {
            if (termsCheckbox.isChecked()) {
                return true;
            }

        }

        showSnackbar("Please accept terms and conditions");
        return false;
    }

    /**
     * Checks only that the text is present and exactly 9 characters long, so "123456789" passes
     * and "12345678" fails; the characters themselves are not checked here.
     */
    private boolean isValidMobile(String phone) {
        if (phone == null || phone.equals("")) {
            showSnackbar("Please provide valid mobile number");
            return false;
        }
        if (phone.length() != 9) {
            showSnackbar("Mobile number should be 9 digits");
            return false;
        }
        return true;
    }

    /**
     * Anchored on wifiLayout with a red background and long duration; every error and status
     * message on this screen goes through it.
     */
    public void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(wifiLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(Color.parseColor("#E5252D"));
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.show();
    }
    /**
     * Both builder chains work on the same builder, so one dialog ends up with two buttons: Ok
     * only dismisses it, while Exit finishes the activity and ends the process with
     * System.exit(0).
     */
    public void showMessageDialog(String msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(Act_msisdn_page.this);
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            builder.setMessage(msg)
                    .setCancelable(false)
                    .setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Act_msisdn_page.this.finish();
                            System.exit(0);
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Exposed to the web page as "Android"; the page reports the detected number through moveToNextScreen
    public class WebBridge {
        /**
         * Hold the values parsed from the last page message; each call rewrites them, and so does
         * the transaction lookup thread.
         */
        String resultStatus = "", apiRequest = "", resultMsg = "", param1 = "", param2 = "", param3 = "", param4 = "", msisdn = "";
        Context context;

        WebBridge(Context c) {
            this.context = c;
        }

        /**
         * Called by the page with a JSON string on the WebView's JavaScript bridge thread, not the
         * UI thread. Status "close" with a msg shows the exit dialog, "success" uses doapirequest
         * to decide where the number comes from, and "failed" restarts this activity unless
         * flowType is empty or flow5. Other statuses and an empty message do nothing.
         */
        @JavascriptInterface
        public void moveToNextScreen(String message) {
            try {
                if (message != null && !message.equalsIgnoreCase("")) {
                    JSONObject jObj = new JSONObject(message);
                    resultStatus = VCmsUtils.getJsonString(jObj, "status");
                    resultMsg = VCmsUtils.getJsonString(jObj, "msg");
                    msisdn = VCmsUtils.getJsonString(jObj, "msisdn");
                    apiRequest = VCmsUtils.getJsonString(jObj, "doapirequest");
                    param1 = jObj.optString("custparam1", "");
                    param2 = jObj.optString("custparam2", "");
                    param3 = jObj.optString("custparam3", "");
                    param4 = jObj.optString("custparam4", "");
                    if (resultStatus.equalsIgnoreCase("close") && !resultMsg.equalsIgnoreCase("")) {
                        showExitDialog(resultMsg);
                    } else if (resultStatus.equalsIgnoreCase("success")) {
                        if (apiRequest != null) {
                            if (apiRequest.equalsIgnoreCase("0")) {
                                // The number from the page must be non-empty, longer than 4
                                // characters and contain a digit: "12345" passes, while "1234" and
                                // "abcde" fail.
                                if (!msisdn.equalsIgnoreCase("") && msisdn.length() > 4 && msisdn.matches(".*\\d+.*")) {
                                    AppSession.appKey = msisdn;
                                    ApiManager.savePhoneNumber(AppSession.appKey, getApplicationContext());
                                    // The number is saved first, and only then does a separate
                                    // thread open the next screen and finish this one.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(Act_msisdn_page.this, ActUserCGPage.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    }).start();
                                } else {
                                    showExitDialog("We are unable to detect your mobile number, try again!");
                                }
                            } else if (apiRequest.equalsIgnoreCase("1")) {
                                // The page could not supply the number; ask the server for it by transaction id
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // For example, transactionEndpoint followed by
                                        // "&transactionid=12345a&custparam1=" and the page's
                                        // values; the id is the same one sent in the POST from
                                        // loadWebFlow.
                                        String tranUrl = AppStrings.transactionEndpoint + "&transactionid=" + transactionId + "&custparam1=" + param1 + "&custparam2=" + param2 + "&custparam3=" + param3 + "&custparam4=" + param4;
                                        String result = apiHelper.fetchUrl(tranUrl);
                                        if (result != null && !result.equalsIgnoreCase("")) {
                                            try {
                                                JSONObject jObj = new JSONObject(result);
                                                resultStatus = VCmsUtils.getJsonString(jObj, "status");
                                                msisdn = VCmsUtils.getJsonString(jObj, "msisdn");
                                                // Here the number only needs to contain a digit;
                                                // unlike the doapirequest "0" path, no minimum
                                                // length applies.
                                                if (resultStatus.equalsIgnoreCase("success") && msisdn.matches(".*\\d+.*")) {
                                                    AppSession.appKey = msisdn;
                                                    ApiManager.savePhoneNumber(AppSession.appKey, getApplicationContext());
                                                    Intent intent = new Intent(Act_msisdn_page.this, ActUserCGPage.class);
                                                    startActivity(intent);
                                                    finish();
                                                } else {
                                                    showExitDialog("We are unable to detect your mobile number, try again!");
                                                }
                                            } catch (Exception e) {
                                                // A parse failure of the server reply is only
                                                // logged, so the user sees no dialog in that case.
                                                e.printStackTrace();
                                            }
                                        } else {
                                            showExitDialog("We are unable to detect your mobile number, try again!");
                                        }
                                    }
                                }).start();
                            }
                        }
                    } else if (resultStatus.equalsIgnoreCase("failed")) {
                        // With a non-empty flow other than flow5, the activity restarts itself,
                        // and the new instance shows the manual entry form; flow5 or an empty flow
                        // ends with the exit dialog.
                        if (!AppStrings.flowType.equalsIgnoreCase("") && !AppStrings.flowType.equalsIgnoreCase("flow5")) {
                            Intent intent = new Intent(Act_msisdn_page.this, Act_msisdn_page.class);
                            startActivity(intent);
                            finish();
                        } else {
                            showExitDialog("We are unable to detect your mobile number, try again!");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
