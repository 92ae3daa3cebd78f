/*
 * Tests VCmsUtils' request methods against a CmsServer that records the parameters of every call
 * it receives. A request to the configured API path must return the server's reply, and the server
 * must see the act parameter merged with the query string's non-empty values. A different API
 * path, or no active network, must make the methods return null without any call being recorded.
 */
package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import com.welritro.cms.stub.CmsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VCmsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private CmsServer cms;

    @Before
    public void start() throws Exception {
        cms = CmsServer.start(0);
        AppStrings.baseUrl = cms.baseUrl();
        AppStrings.apiPath = "/mod_cms/api";
    }

    @After
    public void stop() {
        cms.stop();
    }

    /**
     * Builds the parameter list each request starts from, holding only act.
     */
    private static List<NameValuePair> act(String act) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("act", act));
        return params;
    }

    @Test
    public void callIsSealedPostedAndItsReplyOpened() throws Exception {
        String reply = VCmsUtils.requestWithPath(act("postrate"), context, 0, "?cid=m1&empty=&rate=4");

        assertEquals("{\"status\":\"success\"}", reply);
        // The recorded call has no key named empty, so a query parameter with an empty value is
        // left out of what is sent.
        assertEquals(Map.of("act", "postrate", "cid", "m1", "rate", "4"), cms.calls().get(0));
    }

    @Test
    public void nothingIsSentOffUrlOrOffline() throws Exception {
        AppStrings.apiPath = "/other/api";
        assertNull(VCmsUtils.requestDefault(act("postrate"), context, 0));

        AppStrings.apiPath = "/mod_cms/api";
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(VCmsUtils.requestDefault(act("postrate"), context, 0));
        // The server recorded neither refused request.
        assertTrue(cms.calls().isEmpty());
    }
}
