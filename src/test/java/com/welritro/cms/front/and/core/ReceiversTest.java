/*
 * Calls the app's broadcast receivers' onReceive directly under Robolectric, with intents built by
 * hand. One test saves an app item whose alias is a package name and whose region names a file in
 * the download folder, reports that package as installed, and expects the file to be deleted. The
 * other switches the shadow ConnectivityManager between no network, connecting and connected, and
 * reads the broadcasts both connectivity receivers send back. In those broadcasts, connected is 2
 * when offline, 1 when connected, and reads 0 when the extra is missing.
 */
package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.StoragePaths;
import com.tornero.analytics.VAConnectivityReceiver;
import com.welritro.cms.front.and.model.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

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
        // The receiver is given only a package name, so this saved item is what ties
        // com.example.game to game.apk.
        ApiManagerTest.freshApiManager(app).getCacheManager().saveKeystoreItem(apk);
        File file = new File(StoragePaths.getDownloadDir(app) + "game.apk");
        file.createNewFile();

        // The package: URI carries the installed package's name, as ACTION_PACKAGE_ADDED intents
        // do.
        new VCmsPackcheker().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));

        assertFalse(file.exists());
    }

    @Test
    public void connectivityChangesAreRebroadcast() throws Exception {
        ApiManagerTest.freshApiManager(app);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        new VuclipConnReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(VuclipConnReceiver.NETWORK_STATUS_ACTION, sent.get(sent.size() - 1).getAction());
        // The latest broadcast is this receiver's own, and it reports 2 for no network.
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("connected", 0));
        // VAConnectivityReceiver sees the offline state here too, so both receivers start the
        // steps below from offline.
        new VAConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // a network that is still connecting is not reported as connected; once it connects, it is
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        // Only broadcasts sent after this index are examined, since the application keeps every
        // earlier one.
        int before = shadowOf(app).getBroadcastIntents().size();
        new VAConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new VuclipConnReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(connectedSent(before));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        before = shadowOf(app).getBroadcastIntents().size();
        new VAConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new VuclipConnReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Exactly two new broadcasts are expected, one from each receiver, and both report 1.
        sent = shadowOf(app).getBroadcastIntents().subList(before, shadowOf(app).getBroadcastIntents().size());
        assertEquals(2, sent.size());
        assertEquals(1, sent.get(0).getIntExtra("connected", 0));
        assertEquals(1, sent.get(1).getIntExtra("connected", 0));
        // going offline again is reported (and arms the next "connected")
        shadowOf(cm).setActiveNetworkInfo(null);
        new VAConnectivityReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        new VuclipConnReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        sent = shadowOf(app).getBroadcastIntents();
        // The last two broadcasts, one from each receiver, both report 2 again.
        assertEquals(2, sent.get(sent.size() - 2).getIntExtra("connected", 0));
        assertEquals(2, sent.get(sent.size() - 1).getIntExtra("connected", 0));
    }

    /**
     * Looks for a connected extra of 1 in the broadcasts from the given index on; broadcasts
     * without the extra read 0 and never match.
     */
    private boolean connectedSent(int from) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.subList(from, sent.size()).stream().anyMatch(i -> i.getIntExtra("connected", 0) == 1);
    }
}
