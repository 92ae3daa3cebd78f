/*
 * Lists the cached notifications in an ArrayAdapter that maps link to the title, views to bold or
 * normal type, and thumbnail to the body. A tap writes status 1 to the cache, marks the row read
 * in memory, then opens either the content id in footer through sendRecommendation or the URL in
 * reviewer. The outcome of sendRecommendation arrives at NotificationListener. A stack of
 * RefreshCallbacks takes over back presses while opened content has any registered.
 */
package com.welritro.cms.front.and;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.model.Item;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The notifications inbox: the pushes saved in ContentDatabase, newest first, unread ones in bold.
 * A tap marks one read and opens its content link (through sendRecommendation, as ActAptifun opens
 * a push) or else its click URL. Content opened here (AlbumsListFragment) registers its back
 * handlers with this screen.
 */
public class ActHandleNotification extends AppCompatActivity {

    /**
     * Null until onCreate sets it to a NotificationListener.
     */
    public ActionCallbacks.ActionCallback actionListener = null;
    /**
     * Used as a stack: the last handler added gets the back press.
     */
    private final ArrayList<RefreshCallback> backHandlers = new ArrayList<RefreshCallback>();
    private ApiManager contentManager = null;
    private ArrayAdapter<Item> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.other_notifications);
        setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        contentManager = ApiManager.getInstance(getApplicationContext());
        actionListener = new NotificationListener();

        ArrayList<Item> notifications = contentManager.getCacheManager().getNotifications();
        ListView list = (ListView) findViewById(R.id.notification_list);
        list.setEmptyView(findViewById(R.id.notification_empty));
        // The adapter wraps the cache's list directly, so changing an item and notifying redraws
        // its row.
        adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_2, android.R.id.text1, notifications) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                Item item = getItem(position);
                TextView title = (TextView) row.findViewById(android.R.id.text1);
                title.setText(item.link);
                // views "0" marks an unread notification, which is drawn bold.
                title.setTypeface(null, item.views.equals("0") ? Typeface.BOLD : Typeface.NORMAL);
                ((TextView) row.findViewById(android.R.id.text2)).setText(item.thumbnail.replace("_XVX_", "\n"));
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNotification(adapter.getItem(position));
            }
        });
    }

    private void openNotification(Item item) {
        HashMap<String, String> params = new HashMap<String, String>();
        // label holds the content id the cache uses to find the notification row.
        params.put("contentid", item.label);
        params.put("status", "1");
        contentManager.getCacheManager().updateNotification(params);
        // Also marking the in-memory item lets the row turn to normal type without reloading the
        // cache.
        item.views = "1";
        adapter.notifyDataSetChanged();
        // The footer link is preferred; reviewer is opened only when footer is empty, and with
        // both empty the tap only marks the notification read.
        if (!item.footer.equals("")) {
            contentManager.sendRecommendation(this, item.footer);
        } else if (!item.reviewer.equals("")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.reviewer)));
        }
    }

    public void addBackHandler(RefreshCallback cb, View anchor) {
        // Null and already present handlers are ignored, so each is stacked once.
        if (cb != null && !backHandlers.contains(cb)) backHandlers.add(cb);
    }

    public void popBackHandler() {
        // Does nothing when the stack is empty.
        if (backHandlers.size() > 0) backHandlers.remove(backHandlers.size() - 1);
    }

    @Override
    public void onBackPressed() {
        // While any handler is registered, back never closes the activity; the handler must pop
        // itself to allow that.
        if (backHandlers.size() > 0) {
            backHandlers.get(backHandlers.size() - 1).onRefresh();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so registered handlers see it too.
        if (item.getItemId() == android.R.id.home) onBackPressed();
        return true;
    }

    /** 112: the notification's content was found and is opened here; 113: nothing to open. */
    private class NotificationListener implements ActionCallbacks.ActionCallback {
        @Override
        public void onAction(final int code, Object data) {
            // Moved to the UI thread because it opens screens and shows toasts.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Any code other than 112 is treated as nothing to open.
                    if (code == 112) {
                        ApiManager.openContent(contentManager.getRecommendedItem(), ActHandleNotification.this);
                    } else {
                        Toast.makeText(ActHandleNotification.this, ApiManager.noDataText, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
