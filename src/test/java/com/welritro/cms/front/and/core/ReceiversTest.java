package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.StoragePaths;
import com.welritro.cms.front.and.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installedAppLosesItsDownloadedApk() throws Exception {
        Item apk = new Item();
        apk.label = "3";
        apk.imageUrl = "App";
        apk.alias = "com.example.game";
        apk.region = "game.apk";
        ApiManagerTest.freshApiManager(app).getCacheManager().saveKeystoreItem(apk);
        File file = new File(StoragePaths.getDownloadDir(app) + "game.apk");
        file.createNewFile();

        new VCmsPackcheker().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));

        assertFalse(file.exists());
    }

    @Test
    public void connectivityChangesAreRebroadcast() throws Exception {
        ApiManagerTest.freshApiManager(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        new VuclipConnReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(VuclipConnReceiver.NETWORK_STATUS_ACTION, sent.get(sent.size() - 1).getAction());
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("connected", 0));
    }
}
