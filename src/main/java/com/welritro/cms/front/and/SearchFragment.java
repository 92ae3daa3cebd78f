/*
 * Runs a search screen. A SearchView in the action bar starts a background SearchTask once the
 * query reaches four characters. A loading dialog shows while the task runs, then either the
 * results list or a no-data layout appears. onCreateView wires up the data store, the adapter, the
 * data listener and a static message handler, then starts one search straight away. Data-store
 * callbacks are turned into handler messages that run on the main thread. Subscription results
 * open either a confirm dialog or a plain message dialog. Back navigation goes through a handler
 * registered with the host activity in onResume.
 */
package com.welritro.cms.front.and;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.ActionCallbacks.ActionCallback;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.ResultsAdapter;
import com.welritro.cms.front.controls.SpaceItemDecoration;
import com.welritro.cms.front.subscription.SubscriptionResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchFragment extends Fragment implements SearchView.OnQueryTextListener {

	private ApiManager dataStore = null;
	public ActionCallback dataListener = null;
	private ResultsAdapter resultsAdapter = null;
	private SearchView searchView;
	/**
	 * Static, so each onCreateView replaces it and postMessage always reaches the handler of the
	 * most recently created fragment; that handler holds its fragment only weakly.
	 */
	private static Handler messageHandler;
	private Context appContext = null;
	private Dialog loadingDialog = null;
	private LinearLayout noDataLayout = null;
	View fragmentView;
	SubscriptionHandler subscriptionCallback = null;
	public Item selectedItem;
	public ContentRequest itemAdapter;
	/**
	 * Static and shared by every instance; showResults reads it back to build the "Search Results
	 * for" line, so it must be set before a task finishes.
	 */
	public static String searchQuery = "";
	private String title = "";
	ProgressDialog waitDialog = null;

	private View rootView;
	private RecyclerView resultsView = null;
	private TextView statusText = null;
	/**
	 * Registered with the host activity in onResume so that the activity's back handling can close
	 * this fragment through goBack.
	 */
	RefreshCallback backListener = new RefreshCallback() {

		@Override
		public void onRefresh() {
			goBack();
		}
	};

	public SearchFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dataStore = ApiManager.getInstance((Context) getActivity());
		dataListener = new DataListener();
		appContext = getActivity().getApplicationContext();
		// A fresh handler is created on each view creation and published through the static field,
		// so messages that DataListener posts later reach this instance.
		messageHandler = new SearchMessageHandler(this);
		rootView = inflater.inflate(R.layout.n_layout_screen_search, container, false);
		initLoadingDialog();
		subscriptionCallback = new SubscriptionHandler();
		fragmentView = rootView.findViewById(R.id.viewwwwwww_frag);

		statusText = (TextView) rootView.findViewById(R.id.n_screen_search_textview);
		resultsView = (RecyclerView) rootView.findViewById(R.id.n_screen_search_quiltview);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_layout);

		ArrayList<Item> lstItems = new ArrayList<Item>();


		// The adapter starts with a null item list and an empty string; rows arrive only later,
		// through setItems in showResults.
		resultsAdapter = new ResultsAdapter(getActivity().getApplicationContext(),  getActivity(),
				null, "");
		resultsView.addItemDecoration(new SpaceItemDecoration(getActivity(), resultsAdapter));
		resultsView.setAdapter(resultsAdapter);
		// On API 11 and later, executeOnExecutor with the thread pool lets tasks run side by side
		// instead of queuing on the default serial executor; older versions only offer execute.
		if(Build.VERSION.SDK_INT >= 11){
			new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}else{
			new SearchTask().execute("");
		}
		
		return rootView;
	}

	@Override
	public void onResume() {
		// The cast requires the host to be the app's main activity type; any exception is only
		// logged, which leaves the back handler unregistered.
		try {
			((ActAptifun) getActivity()).addBackHandler(backListener, 
					fragmentView);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Pops the back handler first so the activity stops routing back presses here, then removes
	 * this fragment with a plain commit.
	 */
	private void goBack() {
		((ActAptifun) getActivity())
				.popBackHandler();
		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
	}

	/**
	 * Shown for a successful subscription result. The dialog can't be cancelled, so it closes only
	 * through its confirm button, which then shows and hides the wait dialog on a worker thread.
	 */
	private void showConfirmDialog(String text) {
		try {
			final com.welritro.cms.front.alertdialog.AlertDialogBuilder dialog = new com.welritro.cms.front.alertdialog.AlertDialogBuilder(
					getActivity(), 3);
			dialog.setCancelable(false);
			dialog.setTitleText(AppStrings.dialogTitle)
					.setContentText(text)
					.setConfirmText(ApiManager.okText)
					.showCancelButton(false).setConfirmClickListener(new com.welritro.cms.front.alertdialog.AlertDialogBuilder.AlertDialogListener() {
				@Override
				public void onClick(
						com.welritro.cms.front.alertdialog.AlertDialogBuilder dialog) {
					dialog.cancel();
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {

								showWaitDialog();
								
								hideWaitDialog();
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}).start();
				}
			});
			dialog.show();
			dialog.setCancelable(false);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Posts to the UI thread so it can be called from the worker thread in showConfirmDialog; it
	 * cancels only a dialog that exists and is showing.
	 */
	private void hideWaitDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (waitDialog != null) {
					if (waitDialog.isShowing()) {
						waitDialog.cancel();
					}
				}
			}
		});
	}

	/**
	 * Each call builds a new ProgressDialog and overwrites waitDialog, so hideWaitDialog only
	 * reaches the most recent one.
	 */
	public void showWaitDialog() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				waitDialog = new ProgressDialog(getActivity(), R.style.progressdialog);
				waitDialog.setMessage("Please wait...");
				waitDialog.setCancelable(false);
				waitDialog.setIndeterminate(true);
				waitDialog.show();
				waitDialog.setCancelable(false);

			}
		});
	}

	private void showMessageDialog(String text) {
		try {
			final com.welritro.cms.front.alertdialog.AlertDialogBuilder dialog = new com.welritro.cms.front.alertdialog.AlertDialogBuilder(
			        getActivity(), 3);
			dialog.setTitleText(AppStrings.dialogTitle)
					.setContentText(text)
					.setConfirmText(ApiManager.okText)
					.showCancelButton(false).setConfirmClickListener(new com.welritro.cms.front.alertdialog.AlertDialogBuilder.AlertDialogListener() {
				@Override
				public void onClick(
						com.welritro.cms.front.alertdialog.AlertDialogBuilder dialog) {
					dialog.cancel();
				}
			}).show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The status is compared to "success" ignoring case; a null status or any other value falls to
	 * the plain message dialog, and msg is shown either way.
	 */
	private class SubscriptionHandler implements SubscriptionResult.SubscriptionListener {
		@Override
		public void onResult(String status, String msg) {
			if ((status != null) && (status.equalsIgnoreCase("success"))) {
				showConfirmDialog(msg);
			} else {
				showMessageDialog(msg);
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){


		super.onCreateOptionsMenu(menu, inflater);

		// The SearchView is built in code and attached as the action view of a menu item that is
		// always shown; any failure is logged and leaves the menu without search.
		try {
			searchView = new SearchView(getContext());
			searchView.setIconifiedByDefault(false);
			searchView.setOnQueryTextListener(this);

			menu.add("Search")
	        .setIcon(R.drawable.ab_bottom_solid_aptifun)
	        .setActionView(searchView)
	        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			// Gives the search field focus as soon as the menu is built, so the user can type at
			// once.
			searchView.requestFocusFromTouch();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds the dialog only while loadingDialog is null. It can't be cancelled by the user, so it
	 * closes only when onResultsReady dismisses it.
	 */
	private void initLoadingDialog() {
		try {
			if (loadingDialog == null) {
				loadingDialog = new Dialog(getActivity(),
						R.style.NewDialog);
				loadingDialog.setContentView(R.layout.n_layout_screen_loading);
				try {
					ProgressBar pb = (ProgressBar) loadingDialog.findViewById(R.id.ppp);
					// Tints the spinner with a fixed ARGB colour using MULTIPLY; a missing
					// progress bar is caught on its own, so the dialog is still built.
					pb.getIndeterminateDrawable().setColorFilter(0xFFDC3E4C, PorterDuff.Mode.MULTIPLY);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				loadingDialog.setCancelable(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onQueryTextChange(String text) {
		if(text == ""){
			setStatusText("");
		}
		
		// Only queries of four or more characters start a task. For example, "abc" just shows the
		// prompt, while "abcd" stores the query, shows "Searching for abcd" and starts a
		// SearchTask; returning true marks every change as handled.
		if(!(text.length() >= 4)){
			setStatusText("Please Enter at least 4 characters");
		}else{
			try{
				setStatusText("Searching for "+text);
				searchQuery = text;
				if(Build.VERSION.SDK_INT >= 11){
					new SearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				}else{
					new SearchTask().execute("");
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String text) {
		// Returning false leaves submit to the SearchView's default behaviour; searching only ever
		// starts from onQueryTextChange.
		return false;
	}

	/**
	 * An empty string hides the status line instead of showing blank text.
	 */
	private void setStatusText(String text){
		if(text == ""){
			statusText.setVisibility(View.GONE);
		}else{
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(text);
		}
	}

	/**
	 * Makes the list visible again, since showNoData or MSG_HIDE_RESULTS may have hidden it, then
	 * replaces the adapter's contents.
	 */
	public void showResults(ArrayList<Item> itemList){
		try {
			resultsView.setVisibility(View.VISIBLE);
			setStatusText("Search Results for "+SearchFragment.searchQuery);
			resultsAdapter.setItems(itemList, null);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	/**
	 * Shows the empty-state layout in place of the list.
	 */
	public void showNoData(){
		noDataLayout.setVisibility(View.VISIBLE);
		resultsView.setVisibility(View.GONE);
	}


	/**
	 * The toolbar home button closes the fragment the same way the registered back handler does.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:		
			goBack();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * The selected item's link takes precedence for the title, then a non-empty title; with
	 * neither, the text is left as the layout set it.
	 */
	private void setupActionBar() {
		final ImageView backBtn = (ImageView)rootView.findViewById(R.id.ic_action_back);
		final TextView actionTitle = (TextView)rootView.findViewById(R.id.ic_actionabr_text);
		if(selectedItem != null){
			actionTitle.setText(selectedItem.link);
		}else if(!title.equals("")){
			actionTitle.setText(title);
		}
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();

			}
		});	
	}

	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	
	/**
	 * Maps data-store action codes to handler messages: 106 posts MSG_LOAD_DATA, 107 posts
	 * MSG_HIDE_RESULTS, and any other code is ignored.
	 */
	private class DataListener implements ActionCallback{
		@Override
		public void onAction(int what, Object data) {
			switch(what){
			
			case 106:
				postMessage("", SearchMessageHandler.MSG_LOAD_DATA);
				break;

			case 107:
				postMessage("", SearchMessageHandler.MSG_HIDE_RESULTS);
				break;
			}
		}
	}
	
	/**
	 * Work flows from doInBackground to loadResults on a worker thread, then from onPostExecute to
	 * onResultsReady on the main thread.
	 */
	private class SearchTask extends AsyncTask<String, String, ArrayList<Item>>{

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			return loadResults(params);
		}
		
		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			onResultsReady(result);
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			updateProgress(values);
		}
		
		@Override
		protected void onPreExecute() {
			// onPreExecute already runs on the main thread, so the posted block shows the loading
			// dialog at once, unless it is already showing.
			getActivity().runOnUiThread(new Runnable() {
			    public void run() {
			    	if(loadingDialog != null){
			    		if(!loadingDialog.isShowing()){
			    			loadingDialog.show();
			    		}
			    	}
			    }
			});
		}
		
		/**
		 * Builds a new list each time and reads dataStore.isConnected; any exception is logged and
		 * the list is still returned.
		 */
		protected ArrayList<Item> loadResults(String... params){
			ArrayList<Item> kidsList = new ArrayList<Item>();
			try{
				if (dataStore.isConnected){
					kidsList.clear();
				}
			}catch(Exception ex){	
				ex.printStackTrace();
			}
			return kidsList;
		}
		
		protected void updateProgress(String... message){
		}
		protected void onResultsReady(ArrayList<Item> resultList){
			try{
				// Dismisses the loading dialog, then picks the view: a non-empty list goes to
				// showResults, while a null or empty one goes to showNoData.
				getActivity().runOnUiThread(new Runnable() {
				    public void run() {
				    	if (loadingDialog != null){
				    		if (loadingDialog.isShowing()){
				    			loadingDialog.dismiss();
				    			loadingDialog.cancel();
				    		}
				    	}
				    }
				});
			}catch(Exception e){
				e.printStackTrace();
			}
			if((resultList != null) && resultList.size() > 0){
				showResults(resultList);
			}else{
				showNoData();
			}
		}
	}
	
	/**
	 * Holds the fragment through a WeakReference so that queued messages don't keep a destroyed
	 * fragment in memory.
	 */
	static class SearchMessageHandler extends Handler {

		private static final int MSG_SHOW_LOADING = 13;
		public static final int MSG_LOAD_DATA = 11;
		public static final int MSG_HIDE_RESULTS = 12;
		private final WeakReference<SearchFragment> fragmentRef;

		SearchMessageHandler(SearchFragment f) {
			fragmentRef = new WeakReference<SearchFragment>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			SearchFragment fragment = fragmentRef.get();
			switch (msg.what) {
			case MSG_SHOW_LOADING:
				if (fragment.loadingDialog != null) {
					if (!fragment.loadingDialog.isShowing()) {
						fragment.loadingDialog.show();
					}
				}
				break;

			case MSG_HIDE_RESULTS:
				fragment.resultsView.setVisibility(View.GONE);
				break;

            // Runs on the main thread. A non-empty recommended list goes to filterVisualItems, an
            // empty one hides the results list, and any exception is only logged.
            case MSG_LOAD_DATA:
				try{
					ArrayList<Item> items = fragment.dataStore.getRecommendedCopy(true, "");
					if(items.size()>0){
						ApiManager.filterVisualItems(items);
					}else{
						fragment.resultsView.setVisibility(View.GONE);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;

		}
		super.handleMessage(msg);
	}
	}

	/**
	 * Message.obtain reuses a pooled message; the data travels in msg.obj, but handleMessage only
	 * reads msg.what.
	 */
	private static void postMessage(String data, int message) {
		Message msg = Message.obtain(messageHandler, message);
		msg.obj = data;
		messageHandler.sendMessage(msg);
	}

}
