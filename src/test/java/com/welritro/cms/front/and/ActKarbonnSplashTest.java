package com.welritro.cms.front.and;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.econet.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher's first start with a number it doesn't know yet. */
@RunWith(RobolectricTestRunner.class)
public class ActKarbonnSplashTest extends HomeTestBase {

    @Test
    public void newNumberIsDetectedByTheWebFlowAndGoesToTheConsentPage() throws Exception {
        final ActKarbonnSplash splash = Robolectric.buildActivity(ActKarbonnSplash.class).setup().get();
        // after the app details (and the operator) the splash opens the number-detection page
        waitFor(() -> splash.findViewById(R.id.webview_layout).getVisibility() == View.VISIBLE);
        WebView page = splash.findViewById(R.id.visible_webview);
        ActKarbonnSplash.JsBridge bridge = (ActKarbonnSplash.JsBridge) shadowOf(page).getJavascriptInterface("Android");
        bridge.moveToNextScreen("{\"status\":\"success\",\"msisdn\":\"263770000001\",\"msg\":\"\"}"); // as the page reports it
        assertEquals(ActUserCGPage2.class.getName(), waitFor(() -> shadowOf(splash).getNextStartedActivity()).getComponent().getClassName());
        assertEquals("263770000001", app.getSharedPreferences("MOBILE", 0).getString("phoneNumber", ""));
    }
}
