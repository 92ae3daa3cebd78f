package com.welritro.cms.stub;

import static org.junit.Assert.assertEquals;

import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.smsreader.SMSBroadcastReceiver;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** The stand-in's rules that the app's paging and subscription rest on, through the app's own envelope and SMS reader. */
@RunWith(RobolectricTestRunner.class)
public class CmsServerTest {

    static final String PHONE = "263771234567";
    CmsServer server;

    @Before
    public void start() throws Exception {
        server = CmsServer.start(0);
        // as the splash sets them from the setting (prefs SERVER, key baseUrl)
        AppStrings.baseUrl = server.baseUrl();
        AppStrings.apiPath = AppStrings.baseUrl.substring(AppStrings.baseUrl.indexOf("//") + 2, AppStrings.baseUrl.indexOf("/appr"));
    }

    @After
    public void stop() {
        server.stop();
    }

    JSONObject cms(String link, String... params) throws Exception {
        List<NameValuePair> list = new ArrayList<>();
        list.add(new BasicNameValuePair("phno", PHONE));
        for (int i = 0; i < params.length; i += 2) list.add(new BasicNameValuePair(params[i], params[i + 1]));
        return new JSONObject(VCmsUtils.requestWithPath(list, RuntimeEnvironment.getApplication(), 0, "?" + link));
    }

    JSONObject get(String path) throws Exception {
        return new JSONObject(new String(new URL(server.root() + path).openStream().readAllBytes(), "UTF-8"));
    }

    @Test
    public void groupPagesStartAtLoadedAndEndEmpty() throws Exception {
        JSONObject page = cms("section=contentlist&grp=tophits", "act", "more", "loaded", "10").getJSONArray("categories").getJSONObject(0);
        assertEquals(2, page.getJSONArray("items").length());
        assertEquals("m11", page.getJSONArray("items").getJSONObject(0).getString("contentid"));
        assertEquals(0, cms("section=contentlist&grp=tophits", "act", "more", "loaded", "12").getJSONArray("categories").length());
    }

    @Test
    public void theSmsCodeVerifiesTheNumberAndConsentSubscribesIt() throws Exception {
        assertEquals("success", get("/sub/msisdn?&msisdn=" + PHONE).getString("status"));
        String otp = SMSBroadcastReceiver.extractCode(server.sms(PHONE));
        assertEquals("failed", get("/sub/otp?&msisdn=" + PHONE + "&custparam1=" + otp + "1").getString("status"));
        assertEquals("success", get("/sub/otp?&msisdn=" + PHONE + "&custparam1=" + otp).getString("status"));
        assertEquals(0, get("/sub/status?msisdn=" + PHONE).getInt("status"));
        assertEquals("", cms("", "act", "userstatus").getJSONObject("user").getString("actlic"));
        new URL(server.root() + "/sub/subscribe?msisdn=" + PHONE).openStream().close();
        assertEquals(1, get("/sub/status?msisdn=" + PHONE).getInt("status"));
        assertEquals("MUSIC", cms("", "act", "userstatus").getJSONObject("user").getString("actlic"));
    }
}
