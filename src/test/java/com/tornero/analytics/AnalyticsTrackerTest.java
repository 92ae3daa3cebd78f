/*
 * Checks that analytics events are held while offline and sent later. With no active network, a
 * tracked event does not reach the local server. After a connected Wi-Fi network is set and the
 * connectivity broadcast is sent, exactly one request arrives, carrying the event key, its
 * segmentation and the Android metrics.
 */
package com.tornero.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welritro.cms.stub.CmsServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTrackerTest {

    private CmsServer cms;

    @After
    public void stop() {
        cms.stop();
    }

    @Test
    public void eventsTrackedOfflineAreSentWhenTheNetworkIsBack() throws Exception {
        cms = CmsServer.start(0);
        // ENDPOINT_URL is static. Pointing it at the server started on a free port (0) sends the
        // tracker's requests to the place where cms.events() records them.
        AnalyticsTracker.ENDPOINT_URL = cms.root() + "/mod_cms/event?";

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        AnalyticsTracker tracker = AnalyticsTracker.getInstance();
        tracker.initFromManifest(app);
        tracker.trackEvent("ITEM_SEARCH", Collections.singletonMap("searchtag", "abba"), 1);
        // The 300 ms wait gives any background send time to happen, so zero events means nothing
        // was sent, not just that nothing was sent yet.
        Thread.sleep(300);
        assertEquals(0, cms.events().size());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls up to 100 rounds of 50 ms, about 5 s, running main-looper tasks each round so that
        // work posted by the broadcast can run.
        for (int i = 0; i < 100 && cms.events().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        List<Map<String, String>> events = cms.events();
        assertEquals(1, events.size());
        assertTrue(events.get(0).get("events").contains("\"key\":\"ITEM_SEARCH\""));
        assertTrue(events.get(0).get("events").contains("\"searchtag\":\"abba\""));
        assertTrue(events.get(0).get("metrics").contains("\"_os\":\"Android\""));
    }
}
