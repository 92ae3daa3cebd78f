package com.welritro.cms.front.and;

import android.app.Activity;
import android.content.Intent;

import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.FileDownloader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The other screens' tests: the app pointed at the CMS stand-in for a subscribed number, and a caller activity. */
abstract class OtherScreensSupport extends HomeTestBase {

    @Before
    public void pointAtServer() throws Exception {
        AppStrings.baseUrl = cms.baseUrl();
        AppStrings.apiPath = "/mod_cms/api";
        AppSession.appKey = MSISDN;
        // Must come before fetchUserStatus, so the answer already includes the licence.
        cms.subscribe(MSISDN);
        ApiManager.getInstance(app).fetchUserStatus(caller()); // the server's answer: an active licence
    }

    @After
    public void forgetSession() {
        // Tests change these statics, and they would otherwise carry over into the next test.
        AppSession.timezone = "";
        FileDownloader.downloadQueue.clear();
    }

    /**
     * A plain activity, used as a context and as a starter whose started intents can be inspected.
     */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The activity that the caller started last, created and resumed. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent started = shadowOf(from).getNextStartedActivity();
        // Checking for null first means a screen that never started fails with this message rather
        // than a NullPointerException.
        if (started == null || !started.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + started);
        }
        return Robolectric.buildActivity(type, started).setup().get();
    }
}
