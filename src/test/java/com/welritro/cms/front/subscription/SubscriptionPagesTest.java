/*
 * Exercises the subscription screens one at a time against a CmsServer started for each test,
 * after loading the app configuration the server returns for country 263 and operator econet. The
 * number form is filled and sent through submit. Helpers then poll for up to 15 seconds, idling
 * the main looper every 20 ms, for a snackbar, for the verification text and the OTP the server
 * texted, or for the next started activity. AppStrings.flowType chooses the form's path, and each
 * test checks where the path ends and which number is saved under phoneNumber in the MOBILE
 * preferences. The consent page is fed JSON through its WebView's Android bridge.
 */
package com.welritro.cms.front.subscription;

import static com.welritro.cms.front.and.SubscriptionFlowTest.bridge;
import static com.welritro.cms.front.and.SubscriptionFlowTest.pageJson;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.ActAptifun;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.stub.CmsServer;
import com.welritro.smsreader.SMSBroadcastReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The number form's rules and the consent page's endings, against the stand-in server's replies. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionPagesTest {
    /**
     * The full number with the 263 country code. The forms are filled with the nine digits after
     * it, 771234567, and the tests expect this full form to be saved and shown.
     */
    static final String MSISDN = "263771234567";
    CmsServer cms;
    Application app;

    @Before
    public void start() throws Exception {
        cms = CmsServer.start(0);
        app = RuntimeEnvironment.getApplication();
        AppStrings.baseUrl = cms.baseUrl();
        AppStrings.apiPath = AppStrings.baseUrl.substring(7, AppStrings.baseUrl.indexOf("/appr"));
        // The parameters take the shape of an appdetails call: country code, operator and act.
        List<NameValuePair> params = new ArrayList<>(Arrays.asList(new BasicNameValuePair("country", "263"),
                new BasicNameValuePair("operator", "econet"), new BasicNameValuePair("act", "appdetails")));
        ApiManager.loadAppConfig(new JSONObject(VCmsUtils.requestWithPath(params, app, 0, ""))); // as the splash does, its operator chosen
        // Cleared so that no user key carries over between tests; the consent test sets its own.
        AppSession.appKey = "";
    }

    @After
    public void stop() {
        cms.stop();
    }

    /**
     * Builds a new form on each call, so a test can submit several times without earlier input
     * remaining.
     */
    Act_msisdn_page submit(String number, boolean terms) {
        Act_msisdn_page page = Robolectric.buildActivity(Act_msisdn_page.class).setup().get();
        ((EditText) page.findViewById(R.id.mobile_no)).setText(number);
        ((CheckBox) page.findViewById(R.id.cb_terms_conds)).setChecked(terms);
        page.findViewById(R.id.submit).performClick();
        return page;
    }

    /** The snackbar's message, once one shows (up to 15 s). */
    static String snackbar(Activity page) throws Exception {
        // The snackbar's text view exists only while a snackbar is shown, so a non-null lookup
        // means one has appeared; after 15 seconds the method returns null.
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            TextView text = page.findViewById(android.support.design.R.id.snackbar_text);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    /** The OTP the stand-in texted, once the page has taken the server's reply to the number. */
    String sentOtp(Activity page) throws Exception {
        TextView text = page.findViewById(R.id.verification_text);
        // The verification text ends with the full number, country code included, once the
        // server's reply has been handled. The code is then pulled from the message the server
        // recorded for that number.
        for (long end = System.currentTimeMillis() + 15000; !text.getText().toString().endsWith(MSISDN) && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        return SMSBroadcastReceiver.extractCode(cms.sms(MSISDN));
    }

    /** The next screen the app opens (up to 15 s), or null. */
    String started() throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
            // getNextStartedActivity takes the oldest intent not yet taken, so successive calls
            // report screens in the order they were opened.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next.getComponent().getClassName();
        }
        return null;
    }

    String savedNumber() {
        // An empty string means no number was saved.
        return app.getSharedPreferences("MOBILE", 0).getString("phoneNumber", "");
    }

    @Test
    public void theNineDigitRuleAndTheTermsBoxStopAnIncompleteForm() throws Exception {
        // Eight digits break the length rule; nine digits with the box unticked break the terms
        // rule.
        assertEquals("Mobile number should be 9 digits", snackbar(submit("77123456", true)));
        assertEquals("Please accept terms and conditions", snackbar(submit("771234567", false)));
        // Neither form reached the server, so no OTP was texted.
        assertNull(cms.sms(MSISDN));
    }

    @Test
    public void aWrongOtpIsRefused() throws Exception {
        Act_msisdn_page page = submit("771234567", true);
        // Polls for up to 15 seconds until the server has texted the number.
        for (long end = System.currentTimeMillis() + 15000; cms.sms(MSISDN) == null && System.currentTimeMillis() < end; ) Thread.sleep(20);
        // Whichever code was sent, the other of 0000 and 1111 is typed, so the entered code never
        // matches.
        String otp = SMSBroadcastReceiver.extractCode(cms.sms(MSISDN));
        ((EditText) page.findViewById(R.id.otp_no)).setText(otp.equals("0000") ? "1111" : "0000");
        page.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP.", snackbar(page));
        // A refused code opens no screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void flow4SendsAKnownSubscriberWithTheRightOtpHome() throws Exception {
        // Subscribing first makes the number known to the server, and with the right code the form
        // then goes home rather than to a consent page.
        cms.subscribe(MSISDN);
        Act_msisdn_page page = submit("771234567", true);
        ((EditText) page.findViewById(R.id.otp_no)).setText(sentOtp(page));
        page.findViewById(R.id.verify).performClick();
        assertEquals(ActAptifun.class.getName(), started());
        assertEquals(MSISDN, savedNumber());
    }

    @Test
    public void flow3ChecksTheOtpAgainstTheCodeInTheServersReply() throws Exception {
        AppStrings.flowType = "flow3";
        Act_msisdn_page page = submit("771234567", true);
        String otp = sentOtp(page);
        // Verifying with the field still empty is refused with its own message.
        page.findViewById(R.id.verify).performClick();
        assertEquals("Please enter otp!", snackbar(page));
        ((EditText) page.findViewById(R.id.otp_no)).setText(otp.equals("0000") ? "1111" : "0000");
        // Typed by the same rule as in the wrong-OTP test, so the code never matches; this flow's
        // message has no full stop.
        page.findViewById(R.id.verify).performClick();
        assertEquals("Invalid OTP", snackbar(page));
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) page.findViewById(R.id.otp_no)).setText(otp);
        page.findViewById(R.id.verify).performClick();
        // The right code leads to the consent page, and the full number is saved.
        assertEquals(ActUserCGPage.class.getName(), started());
        assertEquals(MSISDN, savedNumber());
    }

    @Test
    public void flow5TakesTheNumberTheNetworkNamesToTheConsentPageAndSaysSoWhenItNamesNone() throws Exception {
        AppStrings.flowType = "flow5";
        Act_msisdn_page page = Robolectric.buildActivity(Act_msisdn_page.class).setup().get();
        // Runs what the new page posted to the main looper before its WebView bridge is used.
        ShadowLooper.idleMainLooper();
        // Without an X-MSISDN header, the endpoint's page names no number, so the app shows an
        // alert, saves nothing and stays put.
        bridge(page, R.id.webview_wifi, pageJson(AppStrings.msisdnEndpoint, null));
        ShadowLooper.idleMainLooper();
        assertEquals("We are unable to detect your mobile number, try again!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("", savedNumber());
        // With the header set, the same page names MSISDN, and the app saves it and moves on to
        // the consent page.
        bridge(page, R.id.webview_wifi, pageJson(AppStrings.msisdnEndpoint, MSISDN));
        assertEquals(ActUserCGPage.class.getName(), started());
        assertEquals(MSISDN, savedNumber());
    }

    @Test
    public void theConsentPageReportsSuccessAndCloseAndLetsTheUserSkipOrGoBack() throws Exception {
        final List<String> results = new ArrayList<>();
        // Each reported status and message is recorded, so the test can tell which endings report
        // and which do not.
        ActUserCGPage.setResultListener((status, msg) -> results.add(status + ": " + msg));
        AppSession.appKey = MSISDN;
        ActUserCGPage page = Robolectric.buildActivity(ActUserCGPage.class).setup().get();
        bridge(page, R.id.cgpage_image, "{\"status\":\"success\",\"msisdn\":\"" + MSISDN + "\"}"); // an operator's page once paid
        assertTrue(page.isFinishing());
        assertEquals(MSISDN, app.getSharedPreferences("MOBILE", 0).getString("phoneNumber", ""));
        page = Robolectric.buildActivity(ActUserCGPage.class).setup().get();
        // The JSON is taken from the server's page for this query string rather than written here.
        bridge(page, R.id.cgpage_image, pageJson(cms.baseUrl() + "?msisdn=" + MSISDN, null)); // "Cancel"
        assertTrue(page.isFinishing());
        assertEquals("[success: You are successfully subscribed., close: Subscription cancelled.]", results.toString());
        page = Robolectric.buildActivity(ActUserCGPage.class).setup().get();
        page.findViewById(R.id.skipp).performClick();
        assertTrue(page.isFinishing());
        page = Robolectric.buildActivity(ActUserCGPage.class).setup().get();
        page.onBackPressed();
        // The back press finishes the page later, so the test polls until it is finishing or 15
        // seconds pass.
        for (long end = System.currentTimeMillis() + 15000; !page.isFinishing() && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue(page.isFinishing());
        // Skip and back add no results beyond the two from success and cancel.
        assertEquals(2, results.size());
    }
}
