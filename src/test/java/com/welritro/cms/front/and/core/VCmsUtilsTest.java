package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VCmsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalCms cms;

    @After
    public void stop() {
        cms.server.stop(0);
    }

    private static List<NameValuePair> act(String act) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("act", act));
        return params;
    }

    @Test
    public void callIsSealedPostedAndItsReplyOpened() throws Exception {
        cms = new LocalCms();
        cms.reply = "{\"status\":\"success\",\n\"iplaylistid\":4}";

        String reply = VCmsUtils.requestWithPath(act("createplaylist"), context, 0, "?section=top&empty=&lang=en");

        assertEquals(cms.reply, reply);
        assertEquals("act=createplaylist&section=top&lang=en", cms.requests.get(0));
    }

    @Test
    public void nothingIsSentOffUrlOrOffline() throws Exception {
        cms = new LocalCms();
        AppStrings.apiPath = "/other/api";
        assertNull(VCmsUtils.requestDefault(act("mget"), context, 0));

        AppStrings.apiPath = "/mod_cms/api";
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(VCmsUtils.requestDefault(act("mget"), context, 0));
        assertTrue(cms.requests.isEmpty());
    }
}
