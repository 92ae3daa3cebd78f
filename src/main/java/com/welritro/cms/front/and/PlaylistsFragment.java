/*
 * Shows either the stored playlists or the sub items of one playlist in a 12-column grid, chosen
 * by the "action" argument read in onCreateView. In playlist mode PlaylistAdapter binds each
 * playlist to a tile. Tapping a tile stacks a new PlaylistsFragment with action "subitems" for
 * that item, and its more-details button opens SongActionPopup. In sub-item mode a ResultsAdapter
 * renders contentItem.children. ContentListener turns action codes into messages for the static
 * MessageHandler, which reloads or hides the list on the thread that created it. Subscription
 * results go through SubscriptionCallback to one of two alert dialogs.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.sollalio.MediaPlaybackController;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppItemViewHolder;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.core.VCmsUtils;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.controls.ResultsAdapter;
import com.welritro.cms.front.controls.SpaceItemDecoration;
import com.welritro.cms.front.subscription.SubscriptionResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * <h1>PlaylistsFragment</h1>
 *  Shows the list of playlists, or the songs of one playlist, in a grid
 *  Manages click actions for these items
 */
public class PlaylistsFragment extends Fragment {
	private View rootView;
    private RecyclerView recyclerView = null;
	private ApiManager dataManager = null;
	/**
	 * Public and assigned a ContentListener in onCreateView; calling its onAction with 106 or 107
	 * posts work to the static handler.
	 */
	public ActionCallbacks.ActionCallback listener = null;
	private PlaylistAdapter adapter = null;
	private Context appContext = null;
	private Dialog loadingDialog = null;
	private LinearLayout noDataLayout = null;
	private TextView noDataText = null;
	/**
	 * Static, set to this in onCreateView and cleared in close, so it refers to the fragment whose
	 * view was created most recently.
	 */
	public static PlaylistsFragment instance;


    //the item this fragment was opened for
    public Item contentItem;
	
	//callback that receives subscription results
	SubscriptionCallback subscriptionCallback = null;

    /**
     * Overwritten by bindItem for every row it binds, so it holds the last bound item, not a user
     * selection.
     */
    public Item currentItem;

	
	/**
	 * Playlist-mode data, replaced in onCreateView by dataManager.getPlaylists() and copied into
	 * the adapter.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * "subitems" selects the sub-item grid for contentItem; any other value, including null,
	 * selects playlist mode.
	 */
	private String action = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before anything else so other code can reach this fragment through the static field
		// while the view is built.
		instance = this;
		dataManager = ApiManager.getInstance(getActivity());
    	listener = new ContentListener();
    	
		// Both argument keys are filled by the tile click in PlaylistAdapter.bindItem, which
		// passes the tapped item and "subitems".
		contentItem = (Item)getArguments().getSerializable("CONTENT_WIDGET");


        action = (String)getArguments().getSerializable("action");
        // close commits removal of this fragment, but execution continues and a view is still
        // inflated and returned.
        if(contentItem == null){
            close();
        }

		appContext = getActivity().getApplicationContext();

		// The static handler is replaced on each onCreateView, so messages sent through
		// sendMessage reach the newest fragment.
		handler = new MessageHandler(this);
		
		//inflate the view
		rootView = inflater.inflate(R.layout.frag_playlists_list, container, false);

        // The overlay is visible only while media is playing; onResume repeats the same check each
        // time the fragment returns.
        overlayView = rootView.findViewById(R.id.viewwwwwww_frag2);
        noDataText =(TextView)rootView.findViewById(R.id.nodata_text);

        if(MediaPlaybackController.isPlaying() && overlayView != null)
        {
            overlayView.setVisibility(View.VISIBLE);
        } else
        {
            if(overlayView != null)
                overlayView.setVisibility(View.GONE);
        }
         
        // Must run after inflation because it looks up header views in rootView and reads
        // contentItem for the title.
        setupHeader();
        setupLoadingDialog();
        subscriptionCallback = new SubscriptionCallback();
        this.recyclerView = (RecyclerView)rootView.findViewById(R.id.n_sh_werecmmnd);
        
        noDataLayout = (LinearLayout)rootView.findViewById(R.id.nodata_layout);

        // A font failure is only logged, so the empty-state text falls back to its default
        // typeface.
        try {

            TypefaceHelper.applyRegularFontKeepStyle(noDataText, this.appContext.getAssets());
        } catch(Exception e)
        {
            e.printStackTrace();
        }

        // Sub-item mode: the grid shows contentItem.children through a ResultsAdapter instead of
        // PlaylistAdapter.
        if(action != null && action.equals("subitems")) {
            ResultsAdapter adapter = new ResultsAdapter(this.appContext, getActivity(), contentItem, "playlist");

            // Twelve spans let each child take a fraction of a row through the span lookup below.
            GridLayoutManager manager = new GridLayoutManager(this.appContext, 12);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int postion) {
                    // Each sub item takes its own position out of 12 columns; contentItem.order
                    // is used only when there are no sub items.
                    int spansize = contentItem.order;
                    if(contentItem.children.size() > 0)
                    {
                        // A null entry in children keeps the parent's order rather than
                        // failing.
                        Item item  = contentItem.children.get(postion);
                       if(item != null)
                       {
                           // The child's position value is returned as its span out of 12, so 6
                           // fills half a row and 12 a full row; GridLayoutManager rejects a span
                           // larger than 12.
                           spansize = item.position;
                       }
                    }
                    return spansize;
                }
            });

            this.recyclerView.setLayoutManager(manager);
            this.recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), adapter));
            this.recyclerView.setAdapter(adapter);

            adapter.setItems(contentItem.children, contentItem);

            // An empty child list switches to the "No songs available!" state.
            if(contentItem == null || contentItem.children.size() <= 0)
            {
                showEmptyState();
            }

        }
        else {
            // Playlist mode: the adapter constructor installs the grid layout manager on
            // this.recyclerView, so recyclerView must already be assigned at this point.
            items = dataManager.getPlaylists();
            this.adapter = new PlaylistAdapter(this.appContext, getActivity(), this.recyclerView, this.items, 12);

            this.recyclerView.addItemDecoration(new SpaceItemDecoration(getActivity(), adapter));

            this.recyclerView.setAdapter(adapter);
            // No playlists switches to the "No playlists available!" state and hides the grid.
            if(this.items == null || this.items.size() <= 0) {
               showEmptyState();
            }
        }

		return rootView;
	}

	/**
	 * Registers activityCallback with the hosting activity on every resume, so the activity's back
	 * action closes this fragment; a cast or lookup failure is only logged.
	 */
	@Override
	public void onResume() {
		
		try
		{
			((ActAptifun)getActivity()).addBackHandler(activityCallback, overlayView);
			
			if(MediaPlaybackController.isPlaying() && overlayView != null)
			{
				overlayView.setVisibility(View.VISIBLE);
			} else
			{
				if(overlayView !=null )
					overlayView.setVisibility(View.GONE);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onResume();
	}
	
	//called by the activity on back, closes this fragment
	RefreshCallback activityCallback = new RefreshCallback() {
		@Override
		public void onRefresh() {
			close();		
		}
	};
	
	
	
	/**
	 * Pops the back handler pushed in onResume, then removes this fragment and clears the static
	 * instance; it needs an attached activity.
	 */
	private void close()
	{
		((ActAptifun)getActivity()).popBackHandler();
    	 getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
    	
    	instance = null;
	}
	

	//views
	View overlayView = null;

	

    /**
     * Inner, non-static adapter, so it can set the fragment's recyclerView and currentItem. It
     * holds its own copy of the items, where a count of -100 marks the single full-width
     * placeholder row.
     */
    public class PlaylistAdapter extends RecyclerView.Adapter {
        /**
         * Filled from the constructor's list and replaced wholesale by setItems or
         * setEmptyPlaceholder.
         */
        private List<Item> itemList = new ArrayList<Item>();
        private LayoutInflater inflater = null;
        /**
         * Ends up holding the display width in pixels, which bindItem uses to size each image.
         */
        private int screenWidth = 0;
        //items added after loading
        public ArrayList<Item> displayedItems = new ArrayList<Item>();
        private int spanCount = 12;
        private Activity activity = null;
        /**
         * Reference to this adapter for use inside anonymous listeners, where this would mean the
         * listener.
         */
        private PlaylistAdapter self = null;
        public Context context;
        private RecyclerView recyclerView;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        /**
         * Copies the given items, so later changes to the caller's list are not seen. It builds a
         * 12-span grid in which a regular tile takes 6 spans (two per row) and the placeholder
         * takes all 12.
         */
        public PlaylistAdapter(Context ctx, Activity activity, RecyclerView rv, ArrayList<Item> items, int spanCount) {
            this.spanCount = spanCount;
            this.context = ctx;
            this.self = this;
            this.itemList.addAll(items);
            this.activity = activity;
            this.recyclerView = rv;
            GridLayoutManager manager = new GridLayoutManager(context, 12);
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int postion) {
                    int spansz = 6;
                    if(itemList.get(postion).count == -100)
                    {
                        spansz = 12;
                    }
                    return spansz;
                }
            });

            // The manager goes on the fragment's recyclerView; onCreateView passes that same view
            // as rv.
            PlaylistsFragment.this.recyclerView.setLayoutManager(manager);

            screenWidth = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            // This pixel width replaces the screen-size class read on the previous line.
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            VCmsUtils.getInstance().setActivity(this.activity);
        }

        @Override
        public int getItemCount() {
            return  itemList.size();
        }

        /**
         * Returns null for an out-of-range position; the exception is logged, not thrown.
         */
        public Item getItem(int pos) {
            Item item = null;
            try {
                item = itemList.get(pos);
            }catch(Exception e)
            {
                e.printStackTrace();
            }
            return item;
        }

        /**
         * 100 marks the placeholder row and 1 marks a playlist tile; createHolder picks the layout
         * by this value.
         */
        @Override
        public int getItemViewType(int position) {
            int itemType = 1;
            if(itemList.get(position).count == -100)
            {
                itemType = 100;
            }

            return itemType;
        }
        /**
         * The placeholder holder gets none of the image, title or details fields, which is why
         * bindItem skips count -100 rows.
         */
        public AppItemViewHolder createHolder(ViewGroup parent, int viewType) {
            AppItemViewHolder viewHolder;
            if (viewType != 100) {
                View itemView = inflater.inflate(
                        R.layout.n_view_playlist, parent,
                        false);

                viewHolder = new AppItemViewHolder(itemView);
                viewHolder.imageLayout = (LinearLayout) itemView.findViewById(R.id.imageLayout);
                viewHolder.moreDetails = (LinearLayout)itemView.findViewById(R.id.moredetails);
                viewHolder.image = (ImageView)itemView.findViewById(R.id.n_item_image);
                viewHolder.title = (TextView)itemView.findViewById(R.id.n_item_title);
            } else {
                View v = inflater.inflate(R.layout.n_view_playlist_noitems, parent,
                        false);
                viewHolder = new AppItemViewHolder(v);

            }
            return viewHolder;
        }

        /**
         * Sizes the image, sets the title from item.link, and attaches the details and tile click
         * handlers, each carrying the item as the view tag.
         */
        public void bindItem(final AppItemViewHolder viewHolder, int position) {

            currentItem = itemList.get(position);
            if (viewHolder == null || currentItem == null) {

                return;
            }

            // Placeholder rows keep the static no-items layout and are not bound further.
            if(currentItem.count != -100) {

                int width = 0;
                int height = 0;

                if(currentItem.width > 0 && currentItem.depth >0 && currentItem.height>0) {
                    // Base width is the screen width minus 30 px, scaled by width (a percent); height
                    // keeps depth:height. For example, 1080 px wide at 50% with a 16:9
                    // ratio gives width 525 and height 295 in integer math.
                    width = (screenWidth - 30) * currentItem.width / 100;
                    height = width * currentItem.depth / currentItem.height;

                } else
                {
                    // Without complete dimensions the image is half the base width and square, so
                    // 1080 px gives 525 by 525.
                    width = (screenWidth - 30) * 50/100;
                    height = width * 1/1;
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
                viewHolder.image.setLayoutParams(lp);

                // The tile title is the item's link field, the same field the header uses for the
                // opened playlist.
                viewHolder.title.setText(currentItem.link);
                try {
                    TypefaceHelper.applyRegularFontKeepStyle(viewHolder.title, context.getAssets());
                }catch(Exception e){
                    e.printStackTrace();
                }

                try {
                    TypefaceHelper.applyRegularFontKeepStyle(viewHolder.title, context.getAssets());
                } catch(Exception e)
                {
                    e.printStackTrace();
                }


                // The tag lets the shared listener read back the item for the row that was
                // clicked, even after recycling.
                viewHolder.moreDetails.setTag(currentItem);
                viewHolder.moreDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Item item = null;
                        try {

                            item = (Item) v.getTag();


                            if (item != null) {

                                // Labels and icons are paired by index, and the popup receives the
                                // adapter so it can act on this list.
                                String[] strings = new String[]{"Play All", "Add To Queue", "Edit","Remove"};
                                Integer[] actions = new Integer[]{R.drawable.ic_add_play, R.drawable.ic_add_queue, R.drawable.ic_add_playlist_edit, R.drawable.ic_add_playlist_remove};
                                ArrayList<Item> list = new ArrayList<Item>();
                                // The popup receives a copy of the sub items, so changes it makes
                                // to the list do not affect item.children.
                                list.addAll(item.children);
                                SongActionPopup.showPopup(activity, strings, actions, item, list, v, self);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // A tap opens the playlist's songs in a new PlaylistsFragment with action
                // "subitems".
                if (viewHolder.itemView != null) {
                    viewHolder.itemView.setTag(currentItem);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Item item = null;
                            try {

                                item = (Item) v.getTag();

                                //make sure the item is valid
                                if (item != null) {

                                    PlaylistsFragment frag = new PlaylistsFragment();
                                    //get transaction manager
                                    FragmentManager mFragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();


                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("CONTENT_WIDGET", item);
                                    bundle.putSerializable("action", "subitems");
                                    frag.setArguments(bundle);

                                    // The fragment is added on top of the container rather than
                                    // replacing it, so close on the child returns to this list;
                                    // commitAllowingStateLoss still commits after state has been
                                    // saved.
                                    mFragmentManager.beginTransaction()
                                            .add(R.id.albumslist_container, frag).commitAllowingStateLoss();
                                }
                            }catch(Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }

        /**
         * Copies items in order into itemList; an empty input list is turned into the single
         * placeholder row.
         */
        public void setItems(List<Item> items)
        {
            this.itemList.clear();
            for(int at=0; at<items.size(); at++)
            {
                this.itemList.add(at, items.get(at));
            }

            // itemList is never null, so this condition only detects empty input.
            if(itemList == null || itemList.size() <= 0) {
                setEmptyPlaceholder(null);
            }
            notifyDataSetChanged();
        }

        /**
         * The argument is not read; the list becomes exactly one item with count -100 and order
         * 12, shown as a full-width row.
         */
        public void setEmptyPlaceholder(List<Item> items)
        {
            this.itemList.clear();
            Item placeholdItem = new Item();
            //set properties of placeholder
            placeholdItem.count = -100;
            placeholdItem.order = 12;
            //add the placeholder to our clear item list so we will have only 1 item
            this.itemList.add(placeholdItem);

            notifyDataSetChanged();
        }
    }
	
	
	/**
	 * A status of "success", in any letter case, gives a dialog that cannot be cancelled; any
	 * other or null status gives a plain message dialog.
	 */
	private class SubscriptionCallback implements SubscriptionResult.SubscriptionListener
	{
		@Override
		public void onResult(String status, String message) {
			if(status != null && status.equalsIgnoreCase("success"))
			{
				//on success show a dialog that cannot be cancelled
				showAlert(message);
			} else
			{
				showMessage(message);
			}
		}
	}
	
	/**
	 * Builds a non-cancellable alert whose OK button cancels it and starts a thread that posts
	 * showProgress and then dismissProgress to the UI thread, where they run in that order. Any
	 * failure while building is logged.
	 */
	private void showAlert(String message)
	{
		try 
		{
		AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity(), 3);
		dialog.setCancelable(false);
		dialog.setTitle(AppStrings.alertTitle);
		dialog.setMessage(message);
		dialog.setPositiveText(ApiManager.okText);
		dialog.setAutoDismiss(false);
		dialog.setOnActionListener(new AlertDialogBuilder.AlertDialogListener() {

			@Override
			public void onClick(AlertDialogBuilder dialog) {
				
				dialog.cancel();

				Thread playingThread = new Thread(new  Runnable () {

					@Override
					public void run() {
						
						try
						{
							showProgress();
							dismissProgress();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				
				playingThread.start();
			}
		});
		
		dialog.show();
		dialog.setCancelable(false);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts to the UI thread, so it may be called from the worker thread started in showAlert.
	 */
	private void dismissProgress()
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				if(progressDialog != null && progressDialog.isShowing())
					progressDialog.cancel();
			}
		});
	}
	
	/**
	 * Written by showProgress and read by dismissProgress, both inside runnables on the UI thread.
	 */
	ProgressDialog progressDialog = null;
	
	/**
	 * Each call creates and shows a new indeterminate dialog and replaces the reference to any
	 * earlier one.
	 */
	public void showProgress()
	{
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				
				progressDialog = new ProgressDialog(getActivity(),R.style.progressdialog);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				progressDialog.setCancelable(false);
				
			}
		});
	}
	
	
	/**
	 * Same dialog as showAlert but without setCancelable(false), and OK only closes the dialog.
	 */
	private void showMessage(String message)
	{
		try 
		{
		AlertDialogBuilder dialog = new AlertDialogBuilder(getActivity(), 3);
		dialog.setTitle(AppStrings.alertTitle);
		dialog.setMessage(message);
		dialog.setPositiveText(ApiManager.okText);
		dialog.setAutoDismiss(false);
		dialog.setOnActionListener(new AlertDialogBuilder.AlertDialogListener() {

			@Override
			public void onClick(AlertDialogBuilder dialog) {
				dialog.cancel();
			}
		});
		
		dialog.show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//setup the main loading/progress dialog
	private void setupLoadingDialog()
	{
		try
		{
			// Built once and reused; later calls keep the existing dialog.
			if(loadingDialog == null)
			{
				loadingDialog = new Dialog(getActivity(), R.style.NewDialog);
				
				loadingDialog.setContentView(R.layout.n_layout_screen_loading);
				
				try
				{
		    		ProgressBar loadering = (ProgressBar)loadingDialog.findViewById(R.id.ppp);
		    		// The spinner is tinted with a fixed ARGB color using MULTIPLY; if the bar is
		    		// missing, the error is only logged.
		    		loadering.getIndeterminateDrawable().setColorFilter(0xffdc3e4c,
		                    PorterDuff.Mode.MULTIPLY);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				//set dialog cancelable false
				loadingDialog.setCancelable(false);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Add media items if there are some
	 * @param items
	 */
	public void addItems(ArrayList<Item> items)
	{
		try
		{
			
			// The grid is made visible even for empty input, but only a non-empty list reaches the
			// adapter, which needs playlist mode.
			recyclerView.setVisibility(View.VISIBLE);
			
			if(items != null && items.size() > 0 ) {
			//update adapter
			adapter.displayedItems.addAll(items);
			adapter.setItems(items);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts to the UI thread, so any thread may call it; it does nothing while the fragment has no
	 * activity.
	 */
	public void showEmptyState()
	{
		try
		{

			if(getActivity() != null)
			{
				getActivity().runOnUiThread(new Runnable () {

					@Override
					public void run() {
						
							noDataLayout.setVisibility(View.VISIBLE);
							recyclerView.setVisibility(View.GONE);

                            // The empty message follows the mode: songs for a playlist's sub
                            // items, playlists otherwise.
                            if(action != null && action.equals("subitems")) {
                                noDataText.setText("No songs available!");
                            }
                            else
                            {
                                noDataText.setText("No playlists available!");
                            }

					}
					});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Setup the header
	 */
	private void setupHeader()
	{

        //back imageview
        ImageView backButton = (ImageView)rootView.findViewById(R.id.ic_action_back);

        // With no contentItem the header keeps the layout's default text.
        TextView headerTextView = (TextView)rootView.findViewById(R.id.ic_actionabr_text);
        if(contentItem != null)
            headerTextView.setText(contentItem.link);

        //on back button clicked close this fragment
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
	}

	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Holds the fragment through a WeakReference so pending messages do not keep it from being
	 * collected. The no-argument Handler constructor ties it to the looper of the creating thread,
	 * which is the UI thread in onCreateView.
	 */
	static class MessageHandler extends Handler {
		public static final int MSG_LOAD_ITEMS = 11;
		public static final int MSG_HIDE_LIST = 12;
		private static final int MSG_SHOW_LOADING = 13;
		private final WeakReference<PlaylistsFragment> ref;

		MessageHandler(PlaylistsFragment host) {
			super();
			ref = new WeakReference<PlaylistsFragment>(host);
		}

		@Override
		public void handleMessage(Message message) {
			PlaylistsFragment host = ref.get();

            ArrayList<Item> items;

			switch (message.what) {
			case MSG_LOAD_ITEMS:

                // Reloads recommended items from ApiManager. The full list is added to
                // displayedItems before filtering, and only the filtered items are shown. An empty
                // result hides the grid, and errors are logged.
                try {
                    //add items
                    items = host.dataManager.getRecommendedCopy(true, "");
                    if(items.size() > 0) {
                        host.adapter.displayedItems.addAll(items);
                        items = ApiManager.filterVisualItems(items);
                        host.adapter.setItems(items);
                    }else{
                         host.recyclerView.setVisibility(View.GONE);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }

				break;
			case MSG_HIDE_LIST:
				host.recyclerView.setVisibility(View.GONE);
				break;
			// Shows the loading dialog only if it exists and is not already showing.
			case MSG_SHOW_LOADING:
				if (host.loadingDialog != null)
					if (!host.loadingDialog.isShowing())
						host.loadingDialog.show();
				break;

			default:
				break;
			}
			super.handleMessage(message);

		}
	}

	private static MessageHandler handler;

	/**
	 * Takes a pooled Message for the current static handler; text goes into obj, which
	 * handleMessage does not read.
	 */
	private static void sendMessage(String text, int msgWhat) {
		Message message = Message.obtain(handler, msgWhat);
		message.obj = text;
		handler.sendMessage(message);
	}

	
	/**
	 * Receives data load results and forwards them to the handler
	 */
	private class ContentListener implements ActionCallbacks.ActionCallback
	{

		/**
		 * 106 loads and shows items and 107 hides the list; other codes and the tag are ignored.
		 */
		@Override
		public void onAction(int action, Object tag) {
			switch (action) {
			case 106:
				//go display the content
				sendMessage("", MessageHandler.MSG_LOAD_ITEMS);
				break;

			case 107:
				sendMessage("", MessageHandler.MSG_HIDE_LIST);
				break;
			default:
				break;
			}
		}

	}
}
