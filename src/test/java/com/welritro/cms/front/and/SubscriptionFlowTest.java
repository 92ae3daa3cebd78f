package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.econet.musicplayer.R;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.subscription.Act_msisdn_page;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A new user's way from the launcher through header enrichment, number, OTP and consent to the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionFlowTest extends HomeTestBase {

    /** The JSON a stand-in page hands the app's bridge (Android.moveToNextScreen); msisdn = what the network adds. */
    public static String pageJson(String url, String msisdn) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // With null, no header is sent, as when the network adds no number.
        if (msisdn != null) c.setRequestProperty("X-MSISDN", msisdn);
        // Captures the first double-quoted string passed to moveToNextScreen, ending at the first
        // quote that has no backslash before it.
        Matcher m = Pattern.compile("moveToNextScreen\\((\".*?[^\\\\]\")\\)").matcher(new String(c.getInputStream().readAllBytes(), "UTF-8"));
        assertTrue(m.find());
        // Wrapping the literal in [] lets JSONArray read it as a string and undo its escapes.
        return new JSONArray("[" + m.group(1) + "]").getString(0);
    }

    /** Runs the page's call of the bridge that the activity gave its WebView (a WebView runs no script here). */
    public static void bridge(Activity activity, int webView, String json) throws Exception {
        // "Android" must match the name under which the activity added its bridge.
        Object bridge = shadowOf((WebView) activity.findViewById(webView)).getJavascriptInterface("Android");
        // Called through reflection, since the bridge's class is not visible here.
        bridge.getClass().getMethod("moveToNextScreen", String.class).invoke(bridge, json);
    }

    /** Opens the launcher for a user with no saved number, up to the splash's header-enrichment page. */
    ActKarbonnSplash openWebFlow() {
        final ActKarbonnSplash splash = Robolectric.buildActivity(ActKarbonnSplash.class).setup().get();
        // The splash shows this layout only once it has reached the header-enrichment page.
        waitFor(() -> splash.findViewById(R.id.webview_layout).isShown());
        return splash;
    }

    String next() {
        // Takes the next activity started on the application, and fails if none starts within
        // waitFor's limit.
        return waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName();
    }

    @Test
    public void aNewNumberGetsItsOtpBySmsAndOncePaidLandsOnHome() throws Exception {
        bridge(openWebFlow(), R.id.visible_webview, pageJson(AppStrings.webFlowUrl, null)); // the network names no number
        Activity page = Robolectric.buildActivity(Act_msisdn_page.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ((EditText) page.findViewById(R.id.mobile_no)).setText(MSISDN.substring(3));
        ((CheckBox) page.findViewById(R.id.cb_terms_conds)).setChecked(true);
        page.findViewById(R.id.submit).performClick();
        // cms.sms returns null until the server has sent the code to this number.
        assertTrue(SmsRetriever.deliver(app, waitFor(() -> cms.sms(MSISDN))));
        assertEquals(ActUserCGPage2.class.getName(), next());
        Activity consent = Robolectric.buildActivity(ActUserCGPage2.class).setup().get();
        // Subscribed before the bridge call, so the status check that follows sees the payment.
        cms.subscribe(MSISDN); // paid, and the operator's page says so
        bridge(consent, R.id.cgpage_image, "{\"status\":\"success\",\"msisdn\":\"" + MSISDN + "\"}");
        assertEquals(ActAptifun.class.getName(), next());
    }

    @Test
    public void headerEnrichmentSendsAKnownSubscriberHomeAndANewOneToTheConsentPage() throws Exception {
        cms.subscribe(MSISDN);
        bridge(openWebFlow(), R.id.visible_webview, pageJson(AppStrings.webFlowUrl, MSISDN));
        assertEquals(ActAptifun.class.getName(), next());
        // Clearing the saved number, appKey and operator flag makes the second launch look like a
        // new user's first start.
        app.getSharedPreferences("MOBILE", 0).edit().clear().commit();
        AppSession.appKey = "";
        AppStrings.operatorInfoLoaded = false; // a new user's first start
        // This number was never subscribed, so it goes to the consent page, but it is still saved
        // as the phone number.
        bridge(openWebFlow(), R.id.visible_webview, pageJson(AppStrings.webFlowUrl, "263770000001"));
        assertEquals(ActUserCGPage2.class.getName(), next());
        assertEquals("263770000001", app.getSharedPreferences("MOBILE", 0).getString("phoneNumber", ""));
    }
}
