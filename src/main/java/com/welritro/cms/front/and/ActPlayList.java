/*
 * Shows the user's downloaded content as a list, with a loading view until items arrive and a
 * message when there are none. onCreate builds the views and a static MessageHandler, then starts
 * a worker thread that asks ApiManager for items and reports only whether any exist, as code 101
 * or 102. ReloadListener turns that code into a handler message, and the handler fills the adapter
 * or shows the empty message on the main thread. Each row can open its item or delete it after a
 * confirmation. Deleting removes the file, removes the row and writes a download status to the
 * cache keystore.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.model.Item;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

public class ActPlayList extends  AppCompatActivity {

    /**
     * Hidden in onCreate and shown with "No Items found" once the list turns out empty, either at
     * load time or after the last delete.
     */
    public TextView emptyMessageView;
    /**
     * Set in onCreate; MessageHandler reads it directly to fetch the items again on the main
     * thread.
     */
    private com.welritro.cms.front.and.core.ApiManager downloadManager = null;
    /**
     * Receives the worker thread's result code and forwards it to the handler through the static
     * sendMessage.
     */
    public com.welritro.cms.front.and.core.ActionCallbacks.ActionCallback messageListener = null;
    public PlayListAdapter adapter;
    /**
     * Static, so every new instance of the activity overwrites it.
     */
    public static ListView listView;
    private LinearLayout loadingLayout = null;
    public static int pendingCount;
    /**
     * Static so that the static sendMessage can reach it; it points at the handler built by the
     * most recent onCreate, so messages go to the newest activity.
     */
    public static MessageHandler handler;
    /**
     * The same list object is given to the adapter, so the adapter's replaceItems and removals
     * change this field too.
     */
    private ArrayList<Item> items;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.n_layout_screen_mycontent);
        setupToolbar();


        emptyMessageView = (TextView) findViewById(R.id.n_screen_mycontent_textview);
        emptyMessageView.setVisibility(View.GONE);
        try {
            this.messageListener = new ActPlayList.ReloadListener();
            downloadManager = com.welritro.cms.front.and.core.ApiManager.getInstance(this);

            // Must be assigned before the worker thread starts, because sendMessage reads this
            // static field when the callback fires.
            handler = new ActPlayList.MessageHandler(this);


            this.items = new ArrayList<Item>();

            this.loadingLayout = (LinearLayout) findViewById(R.id.n_screen_mycontent_loading);
            this.listView = (ListView) findViewById(R.id.n_screen_mycontent_listview);
            this.adapter = new PlayListAdapter(this, items);
            listView.setAdapter(this.adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    com.welritro.cms.front.and.core.ApiManager.openContent(adapter.getItemAt(position), ActPlayList.this);
                }
            });

            // Loads the items off the main thread and reduces the result to a code. For example, 3
            // items give 101, which leads to MSG_LOAD_ITEMS; an empty list gives 102, which leads
            // to MSG_EMPTY_STATE.
            new Thread(new Runnable() {
                public void run() {
                    messageListener.onAction(downloadManager.loadHtml5Games(ActPlayList.this).size() > 0 ? 101 : 102, null);
                }
            }).start();
        } catch (Exception e) {
            // Any setup failure is only logged, and the activity stays with whatever views were
            // already set up.
            e.printStackTrace();
        }
    }
    /**
     * Acts only when an adapter exists and its list is empty: it hides the list and the loading
     * layout and shows the empty message. Exceptions are swallowed.
     */
    private void updateEmptyState() {
        try {
            if (adapter == null || adapter.items.size() != 0) {
                return;
            }
            listView.setVisibility(View.GONE);
            this.loadingLayout.setVisibility(View.INVISIBLE);
            emptyMessageView.setText("No Items found");
            emptyMessageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }
    /**
     * Writes contentID (from item.label) and downloadStatus "4" into the cache keystore. A null
     * item does nothing, and failures are swallowed.
     */
    private void updateDownloadStatus(Item item)
    {
        if (item != null) {
            try {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("contentID", item.label);
                params.put("downloadStatus", "4");
                com.welritro.cms.front.and.core.ApiManager.getInstance(getApplicationContext()).getCacheManager().updateKeystore(params);
            } catch (Exception e) {

            }

        }
    }
    private void setupToolbar()
    {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle("My Store");
        com.welritro.cms.front.and.core.VCmsUtils.setupToolbar(this, mToolbar);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionb_inner_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        switch (id) {
            // Relaunches this activity with SINGLE_TOP, so if an instance is already at the top of
            // its task, that instance receives the intent instead of a new one being created.
            case R.id.apti_mydwnld_inner:
                Intent intent = new Intent(this, ActPlayList.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            // The toolbar's home button closes the screen.
            case android.R.id.home:
            {
                finish();
            }
            break;
        }

        // Returns true for every id, so unknown menu items are also reported as handled.
        return true;
    }
    @Override
    public void onConfigurationChanged(
            Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }


    /**
     * Posts the toast to the UI thread, so it can be called from any thread.
     */
    private void showToast(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(ActPlayList.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Configures a non-cancelable alert with ALERT_TITLE, the given message and an Ok button with
     * an empty click handler. Exceptions are swallowed.
     */
    private void showErrorDialog(String message) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
            builder.setTitle(com.welritro.cms.front.and.core.AppStrings.ALERT_TITLE);
            builder.setMessage(message).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * Takes a pooled Message aimed at the static handler, with the what code and the text in obj.
     * The handler field must already be set, or obtaining and sending fail.
     */
    private static void sendMessage(String message, int what) {
        Message msg = Message.obtain(handler, what);
        msg.obj = message;
        handler.sendMessage(msg);
    }


    /**
     * Backs the list view: each row shows one Item and offers open and delete buttons.
     */
    public class PlayListAdapter extends BaseAdapter {
        private Activity activity;
        private LayoutInflater inflater = null;

        /**
         * Public because the activity reads and removes entries directly when deleting and when
         * checking for the empty state.
         */
        public ArrayList<Item> items;
        private int progressLayoutId = 0;
        /**
         * Only isLoading and hasContent read this flag; getCount ignores it.
         */
        private boolean loading = false;
        private ImageView imageView = null;

        public PlayListAdapter(Activity activity, ArrayList<Item> items) {
            super();
            this.activity = activity;

            // A null list is replaced by a new empty one, so later calls can rely on items not
            // being null.
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<Item>();
            }

           inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           this.progressLayoutId = R.layout.load_progress;
        }
        @Override
        public int getCount() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
        public int size() {
            if (items != null) {
                return items.size();
            }
            return 0;
        }
        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, boxed, rather than the Item; callers use getItemAt
            // instead.
            return arg0;
        }
        public Item getItemAt(int arg0) {
            // Throws IndexOutOfBoundsException when the position is outside the list.
            return items.get(arg0);
        }
        @Override
        public boolean isEmpty() {
            if (items == null) {
                return true;
            }
            return items.size() <= 0;
        }
        /**
         * True when there are items, or while the loading flag is set even if the list is empty.
         */
        public boolean hasContent() {
            return (items != null && !items.isEmpty()) || loading;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            Item item = items.get(position);
            // Inflates a fresh row on every call and ignores the recycled view that was passed in.
            view = inflater.inflate(R.layout.n_layout_mystoreitem, null);

            TextView txtViewTitle = (TextView) view.findViewById(android.support.v4.R.id.title);
            TextView txtViewDescription = (TextView) view.findViewById(R.id.description);
            Button btnDelete = (Button) view.findViewById(R.id.btn_delete);
            Button btnOpen = (Button) view.findViewById(R.id.btn_opencontet);
            imageView = (ImageView) view.findViewById(R.id.imageView1);


            // The title shows item.link and the description shows item.imageUrl.
            txtViewTitle.setText(item.link);
            txtViewDescription.setText(item.imageUrl);

            // The row position is stored in the tag, so the click handler looks up the item when
            // it is clicked; the Integer is unboxed when read.
            btnOpen.setTag(position);
            btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int id = (int) v.getTag();
                    com.welritro.cms.front.and.core.ApiManager.openContent(ActPlayList.this.adapter.getItemAt(id), ActPlayList.this);
                }
            });

            btnDelete.setTag(position);
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    int id = (int) v.getTag();
                    // Only shows the confirmation dialog; nothing is deleted until the user taps
                    // Yes.
                    confirmDelete(id);
                }
            });

            // Loads the image named by item.date into this row's image view.
            com.welritro.cms.front.and.core.ApiManager.loadImage(item.date, imageView, ActPlayList.this);

            return view;
        }
        /**
         * Clears and refills the existing list in place, so the activity's items field keeps
         * pointing at the same contents.
         */
        public void replaceItems(ArrayList<Item> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
        public boolean isLoading() {
            return this.loading;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        /**
         * Adds the items, stores stopLoading as the new loading flag exactly as given, and
         * refreshes the list.
         */
        public void appendItems(boolean stopLoading, ArrayList<Item> items) {
            this.items.addAll(items);
            updateLoading(stopLoading, true);
        }
        public void setLoading(boolean isLoading) {
            updateLoading(isLoading, true);
        }
        /**
         * Refreshes the view only when asked to, so several changes can be grouped into one
         * notifyDataSetChanged.
         */
        public void updateLoading(boolean isLoading, boolean notifyDataSetChanged) {
            loading = isLoading;
            if (notifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
        /**
         * Inflates load_progress without attaching it to the parent; returns null when the adapter
         * has no activity.
         */
        protected View createProgressView(ViewGroup parent) {
            if (activity != null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View result = inflater.inflate(this.progressLayoutId, parent, false);
                return result;
            }
            return null;
        }
        /**
         * Same as createProgressView but inflates no_item_view.
         */
        protected View createNoItemView(ViewGroup parent) {
            if (activity != null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View result = inflater.inflate(R.layout.no_item_view, parent, false);
                return result;
            }
            return null;
        }
    }

    /**
     * A static nested class holding only a WeakReference, so a queued message does not keep the
     * activity alive. It is created in onCreate, so it handles messages on the main thread.
     */
    static class MessageHandler extends Handler {
        private static final int MSG_TOAST              = 0;
        private static final int MSG_ERROR_DIALOG       = 1;
        private static final int MSG_OPEN_URL           = 2;
        /**
         * ReloadListener sends only this code and MSG_EMPTY_STATE.
         */
        private static final int MSG_LOAD_ITEMS         = 3;
        private static final int MSG_ALERT_OR_FINISH    = 4;
        private static final int MSG_EMPTY_STATE        = 5;
        private final WeakReference<ActPlayList> activityRef;
        MessageHandler(ActPlayList activity) {
            activityRef = new WeakReference<ActPlayList>(activity);
        }

        private void finishActivity() {
            ActPlayList activity = activityRef.get();
            activity.finish();
        }

        @Override
        public void handleMessage(Message msg) {
            ActPlayList activity = activityRef.get();

            switch(msg.what) {
                case MSG_TOAST:
                    activity.showToast(msg.obj.toString());
                    break;
                case MSG_ERROR_DIALOG:
                    activity.showErrorDialog(msg.obj.toString());
                    break;
                case MSG_OPEN_URL:
                    activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://" + msg.obj.toString())));
                    break;
                case MSG_LOAD_ITEMS:
                    // Fetches the list again here instead of using the list the worker produced. A
                    // non-empty result hides the loading layout and replaces the rows; otherwise
                    // the loading layout stays visible.
                    ArrayList<Item> items = activity.downloadManager.getHtml5Games();
                    if ((items != null && items.size() > 0)) {
                        activity.loadingLayout.setVisibility(View.INVISIBLE);
                        activity.adapter.replaceItems(items);
                    }
                    else
                    {
                        activity.loadingLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // The text is compared to "" with ==: on a match the activity finishes; otherwise
                // an alert is configured whose Ok button calls finishActivity.
                case MSG_ALERT_OR_FINISH: {
                    String message = msg.obj.toString();
                    if(message == "")
                    {
                        activity.finish();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity, 5);
                        builder.setTitle(com.welritro.cms.front.and.core.AppStrings.ALERT_TITLE);
                        builder.setMessage(msg.obj.toString()).setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                MessageHandler.this.finishActivity();
                            }
                        });
                    }

                    break;
                }
                // Hides the loading layout and shows the empty message, but leaves the list view's
                // visibility unchanged.
                case MSG_EMPTY_STATE:
                    activity.loadingLayout.setVisibility(View.INVISIBLE);
                    activity.emptyMessageView.setVisibility(View.VISIBLE);
                    activity.emptyMessageView.setText("No Items found");
                    break;

            }
            super.handleMessage(msg);
        }
    }
    private static class ReloadListener implements com.welritro.cms.front.and.core.ActionCallbacks.ActionCallback {

        // Translates callback codes into handler messages for the UI thread.
        @Override
        public void onAction(int v, Object param) {

            // 101 maps to MSG_LOAD_ITEMS and 102 to MSG_EMPTY_STATE; any other code is ignored.
            // Both send "" as the text, which these cases do not read.
            switch(v)
            {
                case 101:
                {
                    sendMessage("", MessageHandler.MSG_LOAD_ITEMS);
                    break;
                }
                case 102:
                {
                    sendMessage("", MessageHandler.MSG_EMPTY_STATE);
                    break;
                }


            }
        }
    }
    /**
     * Asks for confirmation before deleting the row at the given position. The position comes from
     * the tapped row and must still be valid when Yes is pressed.
     */
    public void confirmDelete(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
        builder.setTitle("Delete Item");
        builder.setMessage("Are you sure to delete this item , file will be deleted permanently from the Phone storage").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Only checks that the list is not empty; a position past the end would make get
                // throw.
                if (adapter != null && adapter.items.size() > 0) {
                    Item item = adapter.items.get(position);
                    // The file is removed before the row, so the item's file name (extra) is read
                    // while the entry still exists; after remove(position) the same index points at the next
                    // item.
                    FileDownloader.deleteFile(item.extra, getApplicationContext());
                    adapter.items.remove(position);
                    adapter.notifyDataSetChanged();
                    // Uses the removed item's reference, which is still held after the row is
                    // gone.
                    updateDownloadStatus(item);
                    // Removing the last row switches the screen to the empty message.
                    updateEmptyState();
                    Toast.makeText(getApplicationContext(), "File Succesfully deleted", Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // No only closes the dialog, so the file and the row stay.
                dialog.cancel();
            }
        });
        builder.create().show();
    }
}
