/*
 * Checks ContentDatabase's download, playlist, wishlist and notification tables against the
 * Robolectric application, and the upgrade of a version-3 "sf.db" keystore table. Items come from
 * item(id), which puts the id in both label and rating, "Song <id>" in both link and host, and a
 * file name in region, so each table's read-back can be checked through whichever of those fields
 * it fills.
 */
package com.welritro.cms.front.and.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContentDatabaseTest {

    private final ContentDatabase db = new ContentDatabase(RuntimeEnvironment.getApplication());

    private static Item item(String id) {
        Item item = new Item();
        item.label = item.rating = id;
        item.link = item.host = "Song " + id;
        item.region = "song" + id + ".mp3";
        return item;
    }

    @Test
    public void downloadIsKeptWithItsFileAndStatus() {
        db.saveKeystoreItem(item("7"));
        assertEquals("song7.mp3", db.getDownload("7").region);
        // A download saved without a status reads back with -1 in comments.
        assertEquals(-1, db.getDownload("7").comments);

        HashMap<String, String> status = new HashMap<>();
        status.put("contentID", "7");
        status.put("downloadStatus", "2");
        // Status updates are keyed by contentID and change only the status; the file name and
        // title from the save are still there.
        db.updateKeystore(status);
        Item saved = db.getDownloads().get(0);
        assertEquals(2, saved.comments);
        assertEquals("song7.mp3", saved.region);
        assertEquals("Song 7", saved.link);

        db.deleteDownload("7");
        // Once deleted, getDownload returns null for the id.
        assertNull(db.getDownload("7"));
    }

    @Test
    public void downloadLinkAndDescriptionReadBackAfterTheUpgradeToVersion4() {
        Application app = RuntimeEnvironment.getApplication();
        // The database is closed before its file is deleted, then recreated with the old keystore
        // schema at version 3, so the next ContentDatabase opening it upgrades to version 4.
        db.close();
        app.deleteDatabase("sf.db");
        SQLiteDatabase old = app.openOrCreateDatabase("sf.db", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE keystore (contentID TEXT PRIMARY KEY NOT NULL,key TEXT,fileSize TEXT,fileName TEXT,contType TEXT,fileLocalName TEXT,image TEXT,downloadStatus TEXT,days TEXT,plays TEXT,time TEXT, expDate TEXT,iapID TEXT,priceID TEXT,txnID TEXT, seekTo TEXT,pkg TEXT,licType TEXT DEFAULT '2', rating TEXT, tag TEXT, filesizedisplay TEXT,pid TEXT,sdesc TEXT)");
        old.setVersion(3);
        old.close();

        ContentDatabase upgraded = new ContentDatabase(app);
        Item item = item("8");
        item.sort = "link 8";
        item.path = "p8";
        item.thumbnail = "About 8";
        // sort, path and thumbnail must survive a save and read on the upgraded table, and
        // getDownload also reports path as score.
        upgraded.saveKeystoreItem(item);
        Item saved = upgraded.getDownloads().get(0);
        assertEquals("link 8", saved.sort);
        assertEquals("p8", saved.path);
        assertEquals("About 8", saved.thumbnail);
        assertEquals("p8", upgraded.getDownload("8").score);
    }

    @Test
    public void playlistKeepsItsSongs() {
        Tag name = new Tag();
        name.id = 3;
        name.name = "Road";
        // The playlist is created with id 3, and its songs are later added and read by the string
        // "3".
        db.createPlaylist(name);
        assertEquals("Road", db.getPlaylists().get(0).title);

        db.addSongToPlaylist(item("11"), "3");
        ArrayList<Item> songs = db.getPlaylistSongs("3", "Road");
        assertEquals(1, songs.size());
        // A playlist song reads its id back in rating and its title in host.
        assertEquals("11", songs.get(0).rating);
        assertEquals("Song 11", songs.get(0).host);
    }

    @Test
    public void wishlistAndNotificationsAreKept() {
        db.saveWishlistItem(item("5"));
        assertEquals("song5.mp3", db.getWishlistItem("5").region);
        assertEquals(1, db.getWishlist().size());

        Item message = item("9");
        message.imageUrl = "music";
        db.saveNotification(message);
        HashMap<String, String> read = new HashMap<>();
        // Notification updates use the lowercase key "contentid", unlike the keystore's
        // "contentID"; the status "1" reads back in views.
        read.put("contentid", "9");
        read.put("status", "1");
        db.updateNotification(read);
        Item saved = db.getNotifications().get(0);
        assertEquals("Song 9", saved.link);
        assertEquals("1", saved.views);
    }
}
