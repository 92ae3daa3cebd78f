/*
 * A search screen fragment: typing at least four characters in its text field, or in the
 * options-menu SearchView, starts a background SearchTask that asks the shared ApiManager for
 * matching items and loads them into a single-column RecyclerView. Status text ("Searching for",
 * "No Results Found" and the like) goes through showMessage, either directly or by posting to the
 * static SearchHandler through sendMessage. ResultCallback turns repository action codes into
 * those handler messages, and tag strings become clickable chips that resubmit a query. The static
 * currentQuery and handler are shared by every instance, so the most recently created fragment
 * receives all posted messages.
 */
package com.welritro.cms.front.and;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.FlowLayout;
import com.welritro.cms.front.controls.ResultsAdapter;
import com.sollalio.MediaPlaybackController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class ActSearch extends Fragment implements SearchView.OnQueryTextListener {
	private Bundle savedState;
	public com.welritro.cms.front.and.core.ApiManager repository = null;
	private ResultsAdapter resultsAdapter = null;
	private RecyclerView resultsView = null;
	public com.welritro.cms.front.and.core.ActionCallbacks.ActionCallback resultCallback = null;
	/**
	 * Reassigned in each onCreateView, so sendMessage always targets the newest fragment; messages
	 * posted before the first onCreateView would have no target.
	 */
	public static SearchHandler handler;
	private TextView emptyMessageView = null;
	/**
	 * Static so the static SearchHandler can build its status texts from it; set just before each
	 * search starts.
	 */
	public static String currentQuery = "";
	private static String lastQuery = "";
	private String searchType = "";
	FlowLayout tagsLayout=null;
	/**
	 * Reset to 1 for each new query; doSearch returns an empty list when it is zero or negative.
	 */
	public int page = 1;
	/**
	 * Cleared for each new query and for an empty result; otherwise grows by each result batch's
	 * size.
	 */
	public int resultCount = 0;
	boolean isLoading = false;
	/**
	 * Incremented once per SearchTask construction, so only the latest task's results are applied.
	 */
	private int searchSeq = 0;
	private View rootView = null;
	private SearchView searchView;
	private EditText searchInput=null;
	View headerView=null ;
    /**
     * Registered with the host activity in onResume, so its back handling removes this fragment.
     */
    RefreshCallback closeListener = new RefreshCallback() {
        @Override
        public void onRefresh() {
        	closeScreen();
        }
    };



	/**
	 * Maps repository action codes to handler messages: 101 shows results, 102 no results, 118 the
	 * empty state, and 119 passes origin's text as a comma-separated tag list. Any other code is
	 * ignored, and the message is always queued rather than applied directly.
	 */
	private static class ResultCallback implements
			com.welritro.cms.front.and.core.ActionCallbacks.ActionCallback {
		public void onAction(int msgId, Object origin) {
			switch (msgId) {
			case 102:
				sendMessage("", SearchHandler.MSG_NO_RESULTS);
				break;
			case 101:
				sendMessage("", SearchHandler.MSG_SHOW_RESULTS);
				break;
			case 119:
				sendMessage(origin.toString(), SearchHandler.MSG_TAGS);
				break;
			case 118:
				sendMessage("", SearchHandler.MSG_EMPTY);
				break;

			}
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
         repository = com.welritro.cms.front.and.core.ApiManager.getInstance(getActivity());



		// rootView must be set before bindHeader, which looks up the back button inside it.
		this.rootView = inflater.inflate(R.layout.n_layout_screen_search, container,
				false);
		bindHeader();
		tagsLayout=(FlowLayout)rootView.findViewById(R.id.flow_layout);
		this.searchInput=(EditText) rootView.findViewById(R.id.editText);
		headerView=rootView.findViewById(R.id.viewwwwwww_frag2);
		ProgressBar progessBar=(ProgressBar)	rootView.findViewById(R.id.ppp);
		progessBar.getIndeterminateDrawable().setColorFilter(0xFF2B358C,
				android.graphics.PorterDuff.Mode.MULTIPLY);
		this.resultCallback = new ResultCallback();
		handler = new SearchHandler(this);
		emptyMessageView = (TextView) rootView
				.findViewById(R.id.n_screen_search_textview);

		resultsView = (RecyclerView) rootView
				.findViewById(R.id.n_screen_search_quiltview);
		resultsView.setNestedScrollingEnabled(false);
		resultsView.setLongClickable(true);
		// A 12-column grid whose span lookup always returns 12, so each item fills a whole row and
		// the list shows as one column.
		GridLayoutManager layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 12);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				return 12;
			}
		});
		resultsView.setLayoutManager(layoutManager);

		resultsAdapter = new ResultsAdapter(getActivity().getApplicationContext(),getActivity(),null,"");
		resultsView.setAdapter(resultsAdapter);

		// Hides the status text until the user types.
		showMessage("");
		Bundle arg = getArguments();
		// getArguments() must return a bundle, since it is dereferenced without a check.
		this.searchType =  (String)arg.getSerializable("Type");
		this.searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence searchText, int position, int before, int count) {
				try {
					if (searchText == "")
						showMessage("");

					// For example "abc" (length 3) only shows the hint; "abcd" starts a search.
					if (searchText.length() < 4)
						showMessage("Please Enter at least 4 characters");
					else {
						// Analytics failures are caught separately so they cannot stop the search
						// below.
						try {
							HashMap<String, String> searchParams = new HashMap<>();
							searchParams.put("searchtag", searchText.toString());
							com.tornero.analytics.AnalyticsTracker.getInstance().
									trackEvent("ITEM_SEARCH",searchParams, 1);
						}
						catch (Exception ex) {
							ex.printStackTrace();
						}
						try
						{
							showMessage("Searching for " + searchText);
							// currentQuery is set before MSG_SEARCHING is posted because the
							// handler reads it when building the "Searching for" text.
							currentQuery = searchText.toString();
							sendMessage("", SearchHandler.MSG_SEARCHING);
							page = 1;
							resultCount = 0;

							// On the thread pool, tasks for successive keystrokes can overlap;
							// SearchTask.onPostExecute drops all but the newest one's results.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
							} else {
								new SearchTask().execute("");
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}

					}
				}
				 catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		});
		return rootView;
	}

     public ActSearch() {
     }



	/**
	 * Re-registers the close listener on every resume, pairing with popBackHandler in closeScreen.
	 */
	public void onResume() {
		((ActAptifun) getActivity()).addBackHandler(closeListener, headerView);

		if(MediaPlaybackController.isPlaying() && headerView!=null)
		{
		}

		super.onResume();
	}

	protected boolean shouldHandleBack() {
		return true;
	}

	public boolean isBackAllowed() {
		return false;
	}

	// Called when a search finished without results.
	public void onSearchDone() {
	}

	/**
	 * Returning false lets the SearchView apply its default submit handling; searches are driven
	 * by onQueryTextChange instead.
	 */
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String searchText) {

		if (searchText == "")
			showMessage("");

		if (searchText.length() < 4)
			showMessage("Please Enter at least 4 characters");
		else {
			try {
				showMessage("Searching for " + searchText);
				currentQuery = searchText;

				sendMessage("", SearchHandler.MSG_SEARCHING);
				page = 1;
				resultCount = 0;

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					new SearchTask().execute("");
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return true;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.searchmenu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		SearchManager searchManager = (SearchManager) getActivity()
				.getSystemService(Context.SEARCH_SERVICE);

		if (null != searchItem) {
			// searchView stays null if the menu has no action_search item, and the tag chips and
			// onOptionsItemSelected both dereference it.
			searchView = (SearchView) searchItem.getActionView();
		}
		if (null != searchView) {
			// Binds the SearchView to the host activity's searchable configuration.
			searchView.setSearchableInfo(searchManager
					.getSearchableInfo(getActivity().getComponentName()));
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(this);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the framework calls onCreateOptionsMenu and the SearchView gets created.
		setHasOptionsMenu(true);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_search) {
			// Returning false leaves the search item's click to the framework and the action view;
			// any other item just re-attaches this fragment as query listener.
			return false;
		}
		else
		{
			searchView.setOnQueryTextListener(this);
		}
		return super.onOptionsItemSelected(item);
	}

	public void showTags(String searchResult) {
		try {

			// Null or empty input is ignored, which leaves any previous chips and the status text
			// untouched.
			if (searchResult!=null && searchResult.length()==0 )
			{
				return ;
			}

			if (searchResult==null )
			{
				return ;
			}
			emptyMessageView.setVisibility(View.GONE);

			// split drops trailing empty strings, so ",," gives a zero-length array and hides the
			// tag area, while "rock,jazz" gives two chips. Chips are added each time without
			// removing earlier ones.
			String[] items=searchResult.split(",");
			if (items!=null && items.length==0 )
			{
				tagsLayout.setVisibility(View.GONE);
				return ;
			}
			tagsLayout.setVisibility(View.VISIBLE);
			for(int i=0;i<items.length;i++)
			{
				FlowLayout.FlowSpacing params = new FlowLayout.FlowSpacing(5, 5);
				final TextView textView = new TextView(getActivity());
				textView.setText(items[i]);
				textView.setClickable(true);
				textView.setPadding(6, 6, 6, 6);

				textView.setTextColor(Color.parseColor("#000000"));
				textView.setBackgroundResource(R.drawable.card_drawable_grey);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String f=textView.getText().toString().trim();
						// Submitting the chip's trimmed text through the SearchView goes through
						// onQueryTextChange, which starts a new search.
						searchView.setQuery(f, true);
					}
				});
				tagsLayout.addView(textView, params);
			}



		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	private class SearchTask extends AsyncTask<String, String, ArrayList<Item>> {
		/**
		 * Runs on the thread that creates the task, so each new task bumps the shared counter
		 * before any earlier one finishes.
		 */
		private final int seq = ++searchSeq;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected ArrayList<Item> doInBackground(String... query) {
			return this.doSearch(query);
		}

		@Override
		protected void onPostExecute(ArrayList<Item> results) {
			// A newer SearchTask was created after this one started, so these results are stale
			// and discarded.
			if (seq != searchSeq) {
				return;
			}
			onResults(results);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}

		protected ArrayList<Item> doSearch(String... query) {
			ArrayList<Item> items = new ArrayList<Item>();
			try {
				// An offline repository or a page of zero or less yields an empty list, which
				// onResults treats as no results.
				if (!repository.isConnected || page<=0) {
					return items;
				}

				items.clear();
				// Exceptions from the repository are logged and leave the list empty.
				items.addAll(repository.searchContents(getActivity()));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return items;
		}

		protected void onResults(ArrayList<Item> results) {
			// if nothing was found
			if (results == null || results.size()<=0) {
				resultCount = 0;
				onSearchDone();
				if (null != resultsAdapter && resultsAdapter.getItemCount() == 0) {
					showMessage("No Results Found");
				}
			} else{
				try {
				 if (isLoading == true) {
					 isLoading = false;
				 }
				}
				catch (Exception ex) {
					ex.printStackTrace();
				}
				// For example, a first batch of 8 items gives a resultCount of 8, since it was
				// reset to 0 when the search started.
				resultCount += results.size();
				resultsView.setVisibility(View.VISIBLE);
				showMessage("Search Results for " + currentQuery);
				resultsAdapter.setItems(results, null);
			}
			isLoading = false;
		}

		protected void updateProgress(String... values) {

		}
	}

	/**
	 * Unregisters the back handler and then removes this fragment from the host activity's support
	 * FragmentManager.
	 */
	private void closeScreen() {
		((ActAptifun) getActivity()).popBackHandler();
		FragmentManager fm = getActivity().getSupportFragmentManager();
		fm.beginTransaction().remove(this).commit();
	}

	private void bindHeader() {
		ImageView clearSearchButton = (ImageView) rootView
				.findViewById(R.id.ic_action_back);
		LinearLayout layout = (LinearLayout) rootView
				.findViewById(R.id.lli_header);


		// The header's back icon closes the screen the same way as the back handler.
		clearSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeScreen();
			}
		});
	}

	/**
	 * The literal "" hides the status view; any other text shows it.
	 */
	private void showMessage(String txt) {

		if (txt == "")
			emptyMessageView.setVisibility(View.GONE);
		else {
			emptyMessageView.setVisibility(View.VISIBLE);
			emptyMessageView.setText(txt);
		}
	}
	/**
	 * Applies queued UI updates on the thread of the Looper it was created on, and holds the
	 * fragment weakly so queued messages do not keep it alive. If the fragment has been collected,
	 * act is null and handleMessage would fail.
	 */
	static class SearchHandler extends Handler {
		private static final int close=0;
		private static final int MSG_ALERT = 1;
		private static final int MSG_OPEN_URL = 2;
		private static final int MSG_SHOW_RESULTS = 3;
		private static final int MSG_ALERT_CLOSE = 4;
		private static final int MSG_NO_RESULTS = 5;
		private static final int MSG_SEARCHING = 6;
		private static final int MSG_TAGS = 7;
		private static final int MSG_EMPTY = 8;
		private final WeakReference<ActSearch> activityRef;

		SearchHandler(ActSearch act) {
			activityRef = new WeakReference<ActSearch>(act);
		}

		private void close()
		{
			ActSearch act = activityRef.get();
			act.closeScreen();
		}

		@Override
		public void handleMessage(Message msg) {
			ActSearch act = activityRef.get();
			switch (msg.what) {
			case close:
				// Message code 0 (the constant named close) shows obj's text as a long toast
				// rather than closing the screen.
				act.showToast(msg.obj.toString());
				break;
				
			case MSG_ALERT:
				act.showDialog(msg.obj.toString());
				break;
			
			case MSG_OPEN_URL:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://" + msg.obj.toString()));
				act.startActivity(intent);
				break;
			case MSG_SHOW_RESULTS:
				// Whether this says results or no items depends on the repository's cached items,
				// not on the adapter's contents.
				if(act.repository.getCachedItems().size() > 0){
					act.resultsView.setVisibility(View.VISIBLE);
					act.showMessage("Search Results for "+currentQuery);
				}else{
					act.resultsView.setVisibility(View.INVISIBLE);
					act.showMessage("No Items found for "+currentQuery);
				}

				break;
			case MSG_NO_RESULTS:
					act.resultsView.setVisibility(View.INVISIBLE);
					act.showMessage("No Results Found");

				break;
			case MSG_SEARCHING:
				act.resultsView.setVisibility(View.INVISIBLE);
				act.showMessage("Searching for "+currentQuery);

				break;
			case MSG_ALERT_CLOSE:
				if (msg.obj.toString() == "") {
					act.closeScreen();
				} else {
					// A non-cancelable dialog whose OK button closes the screen through close().
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(
							act.getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
					alertDialog.setTitle(AppStrings.appTitle);
					alertDialog.setMessage(msg.obj.toString())
							.setCancelable(false)
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											SearchHandler.this.close();
										}
									});
					AlertDialog ad = alertDialog.show();
				}
				break;
			case MSG_TAGS:
				act.showTags(msg.obj.toString());
				break;

			}
			// Every message, handled or not, is also passed to the base Handler.
			super.handleMessage(msg);
		}
	}

	/**
	 * Static so the static ResultCallback can post; obj always carries the given string, which is
	 * empty for the status-only codes.
	 */
	private static void sendMessage(String response, int msgType) {
		Message msg = Message.obtain(handler, msgType);
		msg.obj = response;
		ActSearch.handler.sendMessage(msg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void showToast(final String message) {
		// Runs on the UI thread so it can be called from any thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	private void showDialog(String message) {
		// A non-cancelable info dialog whose OK button only dismisses it; any failure while
		// building or showing it is silently ignored.
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(AppStrings.appTitle);
			builder.setMessage(message)
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
			AlertDialog ad = builder.show();
		} catch (Exception ex) {

		}
	}

}
