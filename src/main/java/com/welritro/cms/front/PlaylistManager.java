/*
 * Changes the user's playlists through ApiManager calls and then edits ApiManager's playlist list
 * in place, so screens reading that list see the change. A playlist Item keeps its server id as a
 * decimal string in title and its name in link. A song that was added keeps the playlist id in
 * title and the server's entry id in subtitle. Adding runs through a choice dialog, then an
 * optional name dialog, then one server call per song.
 */
package com.welritro.cms.front;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Tag;

import java.util.ArrayList;

/**
 * The user's playlists on the content server: add songs (to a chosen or a new playlist), remove
 * songs, rename and delete. Keeps ApiManager's cached playlist list in step with each change.
 */
public class PlaylistManager {

    /** Asks which playlist (or a new one) gets the songs, then adds them. */
    public static void addToPlaylist(final Activity activity, final ArrayList<Item> songs) {
        // This is the shared list, so any playlist created below is added to it.
        final ArrayList<Item> playlists = ApiManager.getInstance(activity).getPlaylists();
        // The extra last slot is the create option; with 2 playlists, choices 0 and 1 pick a
        // playlist and 2 creates one.
        String[] names = new String[playlists.size() + 1];
        for (int i = 0; i < playlists.size(); i++) names[i] = playlists.get(i).link;
        names[playlists.size()] = "Create New Playlist";
        new AlertDialog.Builder(activity).setTitle("Add to Playlist").setItems(names, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which < playlists.size()) addSongs(activity, playlists.get(which), songs);
                else createPlaylist(activity, songs);
            }
        }).show();
    }

    private static void createPlaylist(final Activity activity, final ArrayList<Item> songs) {
        final EditText text = new EditText(activity);
        new AlertDialog.Builder(activity).setMessage("Enter Playlist name").setView(text)
                .setPositiveButton("Create", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String name = text.getText().toString().trim();
                        // A blank name makes no server call and is reported as a failure, as is a
                        // negative id.
                        Tag tag = name.equals("") ? null : ApiManager.getInstance(activity).createPlaylist(activity, name);
                        if (tag == null || tag.id < 0) {
                            Toast.makeText(activity, "Failed", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Item playlist = new Item();
                        // The id is stored as text so that addSongs can parse it back with
                        // Integer.parseInt.
                        playlist.title = "" + tag.id;
                        playlist.link = name;
                        ApiManager.getInstance(activity).getPlaylists().add(playlist);
                        addSongs(activity, playlist, songs);
                    }
                }).setNegativeButton("Cancel", null).show();
    }

    private static void addSongs(Activity activity, Item playlist, ArrayList<Item> songs) {
        boolean ok = true;
        for (Item song : songs) {
            // Each song is its own request; a title that is not a number throws here.
            String res = ApiManager.getInstance(activity).updatePlaylistItem(activity, "addtoplaylist", Integer.parseInt(playlist.title), song);
            // A reply such as "success_57" counts as added and gives subtitle "57"; anything else
            // marks failure.
            if (res == null || !res.startsWith("success_")) {
                ok = false;
                // One failed song does not stop the rest, but the toast then says "Failed" even if
                // some songs were added.
                continue;
            }
            // Working on a copy keeps the caller's song from getting the playlist's title and
            // subtitle.
            Item entry = copy(song);
            entry.title = playlist.title;
            entry.subtitle = res.substring("success_".length());
            playlist.children.add(entry);
        }
        Toast.makeText(activity, ok ? "Added to " + playlist.link : "Failed", Toast.LENGTH_LONG).show();
    }

    /**
     * A deep copy made by a serialization round trip. If it fails, the same object is returned,
     * and the caller's song is then changed.
     */
    private static Item copy(Item song) {
        try {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            new java.io.ObjectOutputStream(bytes).writeObject(song);
            return (Item) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            return song;
        }
    }

    /** Removes each song (its iplayid in subtitle, its playlist id in title) from its playlist. */
    public static void removeFromPlaylist(Activity activity, ArrayList<Item> songs) {
        // The playlist id argument is 0 because each song carries its own ids; replies are not
        // checked.
        for (Item song : songs) ApiManager.getInstance(activity).updatePlaylistItem(activity, "removefromplaylist", 0, song);
    }

    /** Renames the playlist given last in the list to its (new) link; returns the server's status. */
    public static String renamePlaylist(Activity activity, ArrayList<Item> list) {
        // The list must not be empty; only its last element is used.
        Item playlist = list.get(list.size() - 1);
        Tag tag = ApiManager.getInstance(activity).managePlaylist(activity, "updateplaylist", playlist.link, playlist);
        if (tag == null) return "";
        // The cached entries are matched by id (title), so every cached entry with that id takes
        // the new name.
        if (tag.value.equalsIgnoreCase("success")) {
            for (Item p : ApiManager.getInstance(activity).getPlaylists()) if (p.title.equals(playlist.title)) p.link = playlist.link;
        }
        return tag.value;
    }

    /** Deletes the playlist given last in the list; returns the server's status. */
    public static String deletePlaylist(Activity activity, ArrayList<Item> list) {
        Item playlist = list.get(list.size() - 1);
        Tag tag = ApiManager.getInstance(activity).managePlaylist(activity, "deleteplaylist", playlist.link, playlist);
        if (tag == null) return "";
        if (tag.value.equalsIgnoreCase("success")) {
            ArrayList<Item> playlists = ApiManager.getInstance(activity).getPlaylists();
            // Walking backwards lets removal go on without skipping the next element.
            for (int i = playlists.size() - 1; i >= 0; i--) if (playlists.get(i).title.equals(playlist.title)) playlists.remove(i);
        }
        return tag.value;
    }
}
