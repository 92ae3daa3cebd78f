/*
 * Shows a paged list for the Item passed under "CONTENT_WIDGET", or the downloaded tracks when
 * "OFFLINE_ITEMS" is "offlineitems". onCreateView reads the arguments, builds the header and an
 * empty ContentAdapter, and starts a LoadTask for the first page. When that page arrives, a footer
 * is added and a PageLoadTask fetches the next page at once; later pages are fetched when the
 * nested scroll view reaches its bottom. canLoadMore is cleared before each footer goes in and set
 * again when a page result is applied, so the scroll listener starts no new page while one is
 * pending. Action callbacks 106 and 107 reach the list through a static handler that holds the
 * fragment weakly.
 */
package com.welritro.cms.front.and;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.FileDownloader;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.FooterItem;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.ContentAdapter;
import com.welritro.cms.front.subscription.SubscriptionResult;
import com.tornero.analytics.AnalyticsTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AlbumsListFragment extends Fragment {

	/**
	 * Static so that the static postMessage can reach it; each onCreateView replaces it, so posted
	 * actions go to the most recently created instance.
	 */
	private static Handler handler;

	private RecyclerView recyclerView = null;
	private ApiManager contentManager = null;
	public ContentRequest listAdapter;
	public Item contentItem;
	public ActionCallbacks.ActionCallback dataListener = null;
	private ContentAdapter adapter = null;
	private View rootView;
	private Context context = null;
	private Dialog loadingDialog = null;
	private LinearLayout noDataLayout = null;
	SubscriptionCallback subscriptionCallback = null;
	/**
	 * "offlineitems" selects the downloads list. Any other non-empty value only sets the header
	 * title when no content Item is given.
	 */
	private String offlineMode = "";
	private TextView noDataText = null;
	private NestedScrollView scrollView;
	View loadingView = null;
	/**
	 * True when a scroll to the bottom may start a page request; PageLoadTask sets it back once
	 * its result is applied.
	 */
	private boolean canLoadMore = true;
	/**
	 * Running total of the children of the first Item of every loaded page. Content list and
	 * wishlist sections use it as their offset. Example: a first page whose first Item has 20
	 * children, then one with 15 more, gives 35.
	 */
	int loadedCount = 0;
	/**
	 * Handed to the host activity in onResume; calling it closes this fragment.
	 */
	RefreshCallback refreshCallback = new RefreshCallback() {

		@Override
		public void onRefresh() {
			System.out.println("kkkkkkkkkkkkkkk");
			closeFragment();
		}
	};
	/**
	 * Replaced by a new dialog on every showProgress call; hideProgress cancels whichever one is
	 * current.
	 */
	ProgressDialog progressDialog = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentManager = ApiManager.getInstance((Context) getActivity());
		dataListener = new DataListener();
		// getArguments() is dereferenced directly, so the fragment must be created with an
		// arguments Bundle.
		contentItem = (Item) getArguments().getSerializable("CONTENT_WIDGET");
		offlineMode = (String) getArguments().getSerializable("OFFLINE_ITEMS");

		// With neither a content Item nor a non-empty offline mode there is nothing to show, so
		// the fragment removes itself; the rest of this method still runs.
		if (contentItem == null) {
			if (offlineMode == null || offlineMode.equals("")) {

				closeFragment();
			}

		}
		if (contentItem != null) {
			// revision is the offset PageLoadTask writes before each request. Zeroing it keeps the
			// initial LoadTask from reusing an offset left on the same Item from an earlier visit.
			contentItem.revision = 0;
		}
		if (offlineMode != null) {
			if (offlineMode.equalsIgnoreCase("offlineitems")) {
				try {
					AnalyticsTracker.getInstance().trackEvent("OFFLINE_TRACKS", null, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		context = getActivity().getApplicationContext();
		// The new handler targets this instance, so DataListener actions update this adapter.
		handler = new UiHandler(this);
		rootView = inflater.inflate(R.layout.frag_albums_list, container, false);
		// Must be looked up before initHeader, which applies a font to it.
		noDataText = (TextView) rootView.findViewById(R.id.nodata_text);
		loadingView = rootView.findViewById(R.id.viewwwwwww_frag);
		refresh();

		initHeader();

		// The dialog must exist before LoadTask starts, because onPreExecute shows it only when it
		// is non-null.
		createLoadingDialog();
		subscriptionCallback = new SubscriptionCallback();
		recyclerView = (RecyclerView) rootView.findViewById(R.id.n_sh_werecmmnd);
		noDataLayout = (LinearLayout) rootView.findViewById(R.id.nodata_layout);
		ArrayList<Item> items=new ArrayList<Item>();
		adapter = new ContentAdapter(context, getActivity(), recyclerView, items, 12);
		recyclerView.setAdapter(adapter);
		scrollView = (NestedScrollView) rootView.findViewById(R.id.nestedScroll_album);
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				int maxScroll = 0;
				if (v.getChildAt(v.getChildCount() - 1) != null) {
					maxScroll = (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight());
				}

				if (v.getChildAt(v.getChildCount() - 1) != null) {
					// This fires only when scrolling down and the bottom of the last child is
					// reached. Example: content 3000 tall in a 1200-tall view triggers at scrollY
					// 1800 or more.
					if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
						int visibleItemCount = recyclerView.getLayoutManager().getChildCount();
						int totalItemCount = recyclerView.getLayoutManager().getItemCount();
						int firstVisibleItems = adapter.getLayoutManager().findFirstVisibleItemPosition();
						// The recycler must also show its last row. Example: with 10 rows, first
						// visible 6 and 4 on screen, 6 + 4 >= 10 passes.
						if ((visibleItemCount + firstVisibleItems) >= totalItemCount) {
							if (canLoadMore) {
								// Cleared before the footer is added, so further scroll events
								// start no second request until onPageLoaded runs.
								canLoadMore = false;
								FooterItem footer = new FooterItem();
								adapter.addItem(footer);
								// The count minus one is the row count before the footer. Example:
								// 20 rows plus the footer sends "20", which loadPage parses as the
								// offset unless the section pages by loadedCount.
								new PageLoadTask().execute("" + (recyclerView.getLayoutManager().getItemCount() - 1));
							}
						}
					}
				}
			}
		});
		// From API 11 on, the first load runs on the thread pool rather than the serial default
		// executor that PageLoadTask's execute uses.
		if (Build.VERSION.SDK_INT >= 11) {
			new LoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		} else {
			new LoadTask().execute("");
		}
		return rootView;
	}

	@Override
	public void onResume() {
		try {

			// Registers the close callback with whichever of the two host activities is attached;
			// other hosts get no back handler.
			if (getActivity() instanceof ActAptifun) {
				((ActAptifun) getActivity()).addBackHandler(refreshCallback, loadingView);
			} else if (getActivity() instanceof ActHandleNotification) {
				((ActHandleNotification) getActivity()).addBackHandler(refreshCallback, loadingView);
			}
			refresh();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
	}

	/**
	 * Resets the paging count, pops the back handler pushed in onResume and removes this fragment.
	 * getActivity() is dereferenced, so it needs an attached activity.
	 */
	private void closeFragment() {
		loadedCount = 0;
		if (contentItem != null) contentItem.revision = 0; // the opened tile's own Item: its next load starts at the first page
		if (getActivity() instanceof ActAptifun) {
			((ActAptifun) getActivity()).popBackHandler();
		} else if (getActivity() instanceof ActHandleNotification) {
			((ActHandleNotification) getActivity()).popBackHandler();
		}

		getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();

	}

	private void showAlertDialog(String message) {
		try {

			AlertDialogBuilder alert = new AlertDialogBuilder(getActivity(), 3);
			alert.setCancelable(false);
			alert.setTitleText(AppStrings.alertTitle);
			alert.setContentText(message);
			alert.setConfirmText(ApiManager.okText);
			alert.showCancelButton(false);
			alert.setConfirmClickListener(new AlertDialogBuilder.AlertDialogListener() {

				@Override
				public void onClick(AlertDialogBuilder dialog) {
					dialog.cancel();
					// Both calls post to the UI thread in this order, so the progress dialog is
					// created and then cancelled.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								showProgress();
								hideProgress();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				}
			});
			alert.show();
			alert.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void hideProgress() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.cancel();
				}
			}
		});

	}

	public void showProgress() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressDialog = new ProgressDialog(getActivity(), R.style.progressdialog);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
				progressDialog.setCancelable(false);
			}
		});

	}

	private void showErrorDialog(String message) {
		try {
			AlertDialogBuilder alert = new AlertDialogBuilder(getActivity(), 3);
			alert.setTitleText(AppStrings.alertTitle);
			alert.setContentText(message);
			alert.setConfirmText(ApiManager.okText);
			alert.showCancelButton(false);
			alert.setConfirmClickListener(new AlertDialogBuilder.AlertDialogListener() {

				@Override
				public void onClick(AlertDialogBuilder dialog) {
					dialog.cancel();
				}
			});
			alert.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the dialog only once; later calls keep the existing one.
	 */
	private void createLoadingDialog() {
		try {

			if (loadingDialog == null) {
				loadingDialog = new Dialog(getActivity(), R.style.NewDialog);
				loadingDialog.setContentView(R.layout.n_layout_screen_loading);
				try {
					ProgressBar progress = (ProgressBar) loadingDialog.findViewById(R.id.ppp);
					progress.getIndeterminateDrawable().setColorFilter(0xff2b358c, PorterDuff.Mode.MULTIPLY);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Back dismisses the dialog and closes the fragment. Returning true for every key
				// means the dialog consumes all key events.
				loadingDialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							arg0.dismiss();
							closeFragment();
						}
						return true;
					}
				});
				loadingDialog.setCancelable(true);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The same list goes into adapter.jItems and through addAll. A null or empty list only makes
	 * the recycler visible.
	 */
	public void showItems(ArrayList<Item> items) {
		try {
			recyclerView.setVisibility(View.VISIBLE);
			if (items != null && items.size() > 0) {

				adapter.jItems.addAll(items);
				adapter.addAll(items);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Hides the recycler behind the empty-state layout; the message is chosen below.
	 */
	public void showNoData() {
		noDataLayout.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		// The offline mode is checked first. Otherwise a content item of type 4 gets the songs
		// message.
		if (null != offlineMode && offlineMode.equalsIgnoreCase("offlineitems")) {
			noDataText.setText("No offline tracks available!");
		} else if(contentItem != null && contentItem.index==4){
			noDataText.setText("No songs available!");
		}else {
			noDataText.setText("No data available!");
		}
	}

	/**
	 * The header title is the content Item's link, otherwise "Offline Tracks" or the offline mode
	 * text itself; an empty mode leaves the layout's title.
	 */
	private void initHeader() {
		ImageView back = (ImageView) rootView.findViewById(R.id.ic_action_back);
		TextView headerTV = (TextView) rootView.findViewById(R.id.ic_actionabr_text);
		try {
			TypefaceHelper.applyMediumFontKeepStyle(headerTV, context.getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(noDataText, context.getAssets());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contentItem != null) {
			headerTV.setText(contentItem.link);
		} else if (offlineMode != null) {
			if (!offlineMode.equals("")) {
				if (offlineMode.equalsIgnoreCase("offlineitems")) {
					headerTV.setText("Offline Tracks");
				} else {
					headerTV.setText(offlineMode);
				}
			}
		}
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				closeFragment();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Loads the first page, or the offline list, behind the loading dialog.
	 */
	private class LoadTask extends AsyncTask<String, String, ArrayList<Item>> {

		@Override
		protected ArrayList<Item> doInBackground(String... params) {
			return loadItems(params);
		}

		@Override
		protected void onPostExecute(ArrayList<Item> result) {
			onItemsLoaded(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			onProgress(values);
		}

		@Override
		protected void onPreExecute() {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingDialog != null && !loadingDialog.isShowing()) {
						loadingDialog.show();
					}
				}
			});
		}

		protected ArrayList<Item> loadItems(String... params) {
			ArrayList<Item> items = new ArrayList<>();
			try {
				if (offlineMode != null && offlineMode.equals("offlineitems")) {

					items.clear();
					ArrayList<Item> offlineItems = ApiManager.getInstance(context).getCacheManager().getDownloads();

					if (offlineItems != null && offlineItems.size() > 0) {
						for (int i = 0; i < offlineItems.size(); i++) {
							Item item = offlineItems.get(i);
							// Only items whose file exists are listed, each as a song row (layout
							// type 9).
							if (item != null && FileDownloader.fileExists(item.extra, context)) {
								item.count = 9;
								items.add(item);
							}
						}
					}

				} else {
					// When not connected the list stays empty, so onItemsLoaded shows the no-data
					// view.
					if (contentManager.isConnected) {
						items.clear();
						ArrayList<Item> allItems = contentManager.loadMoreItems(getActivity(), contentItem);
						items.addAll(allItems);
					}
				}
			} catch (Exception e) {
				// A failure returns the list as built so far; with nothing added, the no-data view
				// follows.
				e.printStackTrace();
			}

			return items;
		}

		protected void onItemsLoaded(ArrayList<Item> items) {
			try {

				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (items != null && items.size() > 0) {
				showItems(items);
				if (null != items.get(0) && null != items.get(0).children) {
					// Starts the paging total from the first page.
					loadedCount = items.get(0).children.size();
				}
				try {
					// Only the first successful load fetches a second page without waiting for a
					// scroll. For offline lists contentItem is null, so that request returns
					// nothing and only the footer is removed.
					if (firstLoad) {
						if (null != recyclerView && null != adapter) {
							firstLoad = false;
							canLoadMore = false;
							FooterItem footer = new FooterItem();
							adapter.addItem(footer);
							new PageLoadTask().execute("" + (recyclerView.getLayoutManager().getItemCount() - 1));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				showNoData();
			}


		}

		protected void onProgress(String... values) {

		}
	}

	/**
	 * Fetches one further page for the content Item in the background and appends it; the status
	 * it returns is always "success".
	 */
	private class PageLoadTask extends AsyncTask<String, Void, String> {

		/**
		 * Filled in doInBackground and read in onPostExecute on the UI thread.
		 */
		ArrayList<Item> pendingItems = new ArrayList<>();

		@Override
		protected String doInBackground(String... params) {
			return loadPage(params);
		}

		@Override
		protected void onPostExecute(String result) {
			onPageLoaded(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}

		@Override
		protected void onPreExecute() {
		}

		protected String loadPage(String... params) {

			if (contentItem != null) {
				try {
					pendingItems.clear();
					// Content list and wishlist sections page by the children count loaded so far;
					// other sections page by the row position in params[0]. Example: loadedCount
					// 40 sends revision 40 whatever the row count.
					if (contentItem.footer.contains("section=contentlist")||contentItem.footer.contains("section=wishlist")) {
						contentItem.revision = loadedCount;
					} else {
						contentItem.revision = Integer.parseInt(params[0]);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				pendingItems = contentManager.loadMoreItems(getActivity(), contentItem);

			}

			return "success";
		}

		protected void onPageLoaded(String status) {

			// The footer is removed and paging re-enabled whether or not items came back, so an
			// empty page leaves the list as it was and a later scroll can ask again.
			adapter.removeFooter();
			canLoadMore = true;
			if (status.equalsIgnoreCase("success") && pendingItems != null && pendingItems.size() > 0) {


				ArrayList<Item> pItems = new ArrayList<>();
				pItems.addAll(pendingItems);
				if (null != pendingItems.get(0) && null != pendingItems.get(0).children) {
					// Adds this page's first-Item children to the running offset.
					loadedCount = loadedCount + pendingItems.get(0).children.size();
				}

				adapter.jItems.addAll(pendingItems);
				adapter.addAll(pItems);


			}
		}

		protected void onProgress(Void... values) {

		}

	}

	/**
	 * Maps action 106 to MSG_LOAD and 107 to MSG_CLEAR and ignores the rest. Posting through the
	 * handler makes adapter changes run on the main looper whatever thread calls onAction.
	 */
	private class DataListener implements ActionCallbacks.ActionCallback {

		@Override
		public void onAction(int actionType, Object extra) {
			switch (actionType) {
				case 106:
					postMessage("", UiHandler.MSG_LOAD);
					break;
				case 107:
					postMessage("", UiHandler.MSG_CLEAR);
					break;
			}
		}
	}

	/**
	 * Static, holding the fragment only through a WeakReference, so pending messages do not keep
	 * the fragment alive.
	 */
	static class UiHandler extends Handler {

		private static final int MSG_SHOW_PROGRESS = 13;
		public static final int MSG_LOAD = 11;
		public static final int MSG_CLEAR = 12;
		private final WeakReference<AlbumsListFragment> activityRef;

		UiHandler(AlbumsListFragment activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			final AlbumsListFragment activity = activityRef.get();
			switch (msg.what) {
				case MSG_LOAD:

					try {

						// jItems gets the full list, while the adapter gets only what
						// filterVisualItems keeps; an empty result hides the recycler.
						ArrayList<Item> items = activity.contentManager.getRecommendedCopy(true, "");

						activity.adapter.removeFooter();
						if (items.size() > 0) {
							activity.adapter.jItems.addAll(items);
							items = ApiManager.filterVisualItems(items);
							activity.adapter.addAll(items);


						} else {
							activity.recyclerView.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				case MSG_CLEAR:
					activity.adapter.removeFooter();
					activity.recyclerView.setVisibility(View.GONE);
					break;
				case MSG_SHOW_PROGRESS:

					if (activity.loadingDialog != null && !activity.loadingDialog.isShowing()) {
						activity.loadingDialog.show();
					}
					break;
			}
			super.handleMessage(msg);
		}
	}

	/**
	 * The string rides in msg.obj. The handler must already exist, which means onCreateView has
	 * run at least once.
	 */
	private static void postMessage(String message, int type) {
		Message msg = Message.obtain(handler, type);
		msg.obj = message;
		handler.sendMessage(msg);
	}

	private void refresh() {

	}

	/**
	 * On "success" the message goes to showAlertDialog, whose confirm flashes a progress dialog.
	 * Any other status, including null, goes to showErrorDialog.
	 */
	private class SubscriptionCallback implements SubscriptionResult.SubscriptionListener {

		@Override
		public void onResult(String status, String errorMsg) {

			if (status != null && status.equalsIgnoreCase("success")) {

				showAlertDialog(errorMsg);
			} else {

				showErrorDialog(errorMsg);
			}
		}
	}

	/**
	 * Set until the first non-empty load triggers the immediate second page.
	 */
	boolean firstLoad = true;
}
