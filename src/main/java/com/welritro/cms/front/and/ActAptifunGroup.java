/*
 * Shows the child items of a parent Item passed in the launching Intent as CONTENT_PARENT_WIDGET,
 * and finishes at once if that extra is absent. In onCreate an empty ContentAdapter is attached,
 * and then LoadItemsTask fetches items off the UI thread through ApiManager.loadMoreItems, showing
 * a loading dialog until they arrive. ActionCallbacks codes 106 and 107 reach ContentEventListener
 * and are forwarded as messages to the static ItemsHandler, which refills or hides the list on the
 * UI thread. A subscription listener is registered in each onResume. A "success" result shows a
 * dialog whose OK button re-fetches the user status on a worker thread behind a progress dialog.
 */
package com.welritro.cms.front.and;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.alertdialog.AlertDialogBuilder;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppStrings;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.ContentAdapter;
import com.welritro.cms.front.subscription.ActUserCGPage;
import com.welritro.cms.front.subscription.SubscriptionResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Activity that lists a parent item's children and reacts to subscription results and content
 * callbacks.
 */
public class ActAptifunGroup extends AppCompatActivity{

	private Toolbar toolbar = null;
	private RecyclerView recyclerView = null;
	public ContentRequest contentWidget;
	public Item parentWidget;
	private ApiManager contentManager = null;
	public ActionCallbacks.ActionCallback contentCallback = null;
	private ContentAdapter adapter = null;
	private int screenWidth,screenHeight;
	private Context appContext = null;
	private int pageOffset = 0;
	private int pageLimit = 0;
    private Dialog loadingDialog = null;
	private LinearLayout noDataLayout = null;
	private TextView titleText = null;
	private TextView noDataText = null;

    //subscription stuff
    SubscriptionResultHandler subscriptionCallback = null;
    /**
     * Each showProgress call creates a new dialog and stores it here, and dismissProgress closes
     * whichever dialog the field holds at that moment.
     */
    ProgressDialog progressDialog= null;


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Keep Screen On
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		contentManager = ApiManager.getInstance(getApplicationContext());
		// The listener is created before the parentWidget check, so it exists even when the
		// activity finishes early.
		contentCallback = new ContentEventListener();

		Intent i = getIntent();
		parentWidget = (Item) i.getSerializableExtra("CONTENT_PARENT_WIDGET");
		// Nothing below runs without a parent item: the layout, adapter, handler and load task are
		// never set up in that case.
		if(parentWidget == null)
		{
			finish();
			return; //exit if data not loaded
		}
		appContext = getApplicationContext();

		//cache the UI thread handler
		messageHandler = new ItemsHandler(this);

		setContentView(R.layout.act_screen_group);
		setupToolbar();
		setupLoadingDialog();
        subscriptionCallback= new SubscriptionResultHandler();
		titleText = (TextView) findViewById(R.id.toolbar_txt);
		noDataText = (TextView) findViewById(R.id.nodata_text);

		// The toolbar title shows the parent's link field as it stands.
		titleText.setText(parentWidget.link);

		// Font failures are only logged, and the texts keep their default typeface.
		try
		{
			TypefaceHelper.applyRegularFontKeepStyle(titleText, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(noDataText, getApplicationContext().getAssets());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		recyclerView = (RecyclerView) findViewById(R.id.n_sh_werecmmnd);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		ArrayList<Item> staticItems = new ArrayList<Item>();
		// The adapter starts with an empty list and is filled later by showItems or ItemsHandler,
		// and it is given the handler's no-data message code.
		adapter = new ContentAdapter(getApplicationContext(), this, recyclerView, staticItems, ItemsHandler.MSG_NO_DATA);
		recyclerView.setAdapter(adapter);

		//start loading items in background
		if (Build.VERSION.SDK_INT >= 11)
		{
			// On API 11 and above the task runs on the thread pool, so it does not queue behind
			// other AsyncTasks on the default serial executor.
			new LoadItemsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
		else
		{
			new LoadItemsTask().execute("");
		}
	}


	@Override
	protected void onActivityResult(int RC, int RQC, Intent I){}


    /**
     * Shows a non-cancelable message with only an OK button, and on OK re-fetches the user status
     * through ApiManager, passing this activity.
     */
    private void showRetryDialog(final String msg)
    {
        //show the final status in an alert dialog
        try
        {
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this, 3);
            alertBuilder.setCancelable(false);
            alertBuilder.setTitle(AppStrings.alertTitle);
            alertBuilder.setMessage(msg);
            alertBuilder.setPositiveText(ApiManager.okText);
            alertBuilder.showCancelButton(false);

            alertBuilder.setListener(new AlertDialogBuilder.AlertDialogListener()
            {
                @Override
                public void onClick(AlertDialogBuilder pDialog)
                {
                    pDialog.cancel();

                    // The status fetch runs on a new thread, while showProgress and
                    // dismissProgress post their dialog work back to the UI thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                showProgress();
                                ApiManager.getInstance(getApplicationContext()).fetchUserStatus(ActAptifunGroup.this);
                            }
                            catch(Exception ex)
                            {
                                ex.printStackTrace();
                            }
                            finally
                            {
                                // Runs even when fetchUserStatus throws, so the progress dialog is
                                // always closed. Both posts reach the UI queue in order, so the
                                // dismiss runs after the show.
                                dismissProgress();
                            }
                        }
                    }).start();
                }
            });

            alertBuilder.show();
            alertBuilder.setCancelable(false);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Posts to the UI thread and cancels the current progress dialog only if one exists and is
     * showing. A second call does nothing.
     */
    private void dismissProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.cancel();
                }
            }
        });
    }

    /**
     * Public and callable from any thread, because the dialog is built and shown inside
     * runOnUiThread.
     */
    public void showProgress()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog = new ProgressDialog(ActAptifunGroup.this, R.style.progressdialog);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.setIndeterminate(true);
                progressDialog.show();
                progressDialog.setCancelable(false);
            }
        });
    }

    /**
     * Shows a plain dismissible message with a single OK button and no further action.
     */
    private void showMessageDialog(String message)
    {
        //show response message in an alert dialog
        try
        {
            AlertDialogBuilder alertBuilder = new AlertDialogBuilder(this, 3);
            alertBuilder.setTitle(AppStrings.alertTitle);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveText(ApiManager.okText);
            alertBuilder.showCancelButton(false);
            alertBuilder.setListener(new AlertDialogBuilder.AlertDialogListener()
            {
                @Override
                public void onClick(AlertDialogBuilder pDialog)
                {
                    pDialog.cancel();
                }
            });
            alertBuilder.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }


    /**
     * Builds the loading dialog only once; later calls see a non-null field and do nothing.
     */
    private void setupLoadingDialog()
    {
        try
        {
            if(loadingDialog == null)
            {
                loadingDialog = new Dialog(this,R.style.NewDialog);
                loadingDialog.setContentView(R.layout.n_layout_screen_loading);

                try
                {
                    ProgressBar bar = (ProgressBar)loadingDialog.findViewById(R.id.ppp);
                    // The tint is wrapped in its own try, so a missing bar or drawable does not
                    // stop the dialog from being made non-cancelable below.
                    bar.getIndeterminateDrawable().setColorFilter(0xffdc3e4c, PorterDuff.Mode.MULTIPLY);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                loadingDialog.setCancelable(false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Called from handleLoadedItems with the task's result. The list is made visible first, even
     * when there is nothing to add.
     */
    public void showItems(ArrayList<Item> finalList)
	{
		try
		{
			recyclerView.setVisibility(View.VISIBLE);
			// A null or empty list returns here, leaving the adapter unchanged.
			if(finalList == null || finalList.size() <= 0) return; //no items to show

			//add to original copy
			adapter.jItems.addAll(finalList);

			//show items in the list
			adapter.addAll(finalList); //add to adapter
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Swaps the list for the no-data layout; the adapter contents are left as they are.
	 */
	public void showNoData()
	{
		noDataLayout.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}


	private void setupToolbar()
	{
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		try
		{
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
		}catch(Exception a)
		{
			a.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if(item.getItemId() == android.R.id.home)
			this.finish(); //back button

		// Returns false for every item, including home after the activity has been finished.
		return false;
	}

	@Override
	public void onDestroy(){

		super.onDestroy();
	}
	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
        // The listener is registered again on every resume, so subscription results reach this
        // screen while it is in front.
        if (subscriptionCallback != null)
        {
            ActUserCGPage.setResultListener(subscriptionCallback);
        }
	}

	/*************************************************************************************************************
	HELPER METHODS
	 *************************************************************************************************************/
	private void readScreenSize()
	{
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
	}

	private void showAlert(String msg)
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(ActAptifunGroup.this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setTitle(AppStrings.alertTitle);

			builder.setMessage(msg)
					.setCancelable(false)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.dismiss();
						}
					});

			builder.show();
		}
		catch(Exception ex){
		}
	}

    private class SubscriptionResultHandler implements SubscriptionResult.SubscriptionListener
    {
        @Override
        public void onResult(String status, String message)
        {
            // The status is compared case-insensitively: "SUCCESS" or "Success" lead to the retry
            // dialog, while null or any other value leads to the plain message dialog.
            if(status != null && status.equalsIgnoreCase("success"))
            {
                // show message for subscription result
                showRetryDialog(message);
            }
            else
            {
                showMessageDialog(message);
            }
        }

    }


	/*************************************************************************************************************
	IN APP MESSAGE HANDLER
	 *************************************************************************************************************/
	private static Handler messageHandler;
	/**
	 * Static, so it uses whichever ItemsHandler was stored last. The result string goes into
	 * msg.obj, but handleMessage reads only msg.what.
	 */
	private static void sendMessage(String result, int TYPE)
	{
		Message msg = Message.obtain(messageHandler,TYPE);
		msg.obj = result;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Runs on the UI thread, because it is created in onCreate and bound to that thread's looper,
	 * so adapter and view changes here are made on the UI thread.
	 */
	static class ItemsHandler extends Handler
	{
		public static final int MSG_LOAD_ITEMS = 11;
		public static final int MSG_NO_DATA = 12;
		private static final int MSG_SHOW_LOADING = 13;

		/**
		 * The weak reference lets a finished activity be collected while messages are still
		 * queued.
		 */
		private final WeakReference<ActAptifunGroup> activityRef;

		ItemsHandler(ActAptifunGroup activity)
		{
			this.activityRef = new WeakReference<ActAptifunGroup>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActAptifunGroup activityRef = this.activityRef.get();
			switch(msg.what)
			{
				case MSG_LOAD_ITEMS:
				{
					try
					{
						// Reads the recommended copy from ApiManager rather than anything in the
						// message itself.
						ArrayList<Item> finalItems = activityRef.contentManager.getRecommendedCopy(true, "");

						//clear previous data
						activityRef.adapter.clear();

						// The full list goes into adapter.jItems, while only the items kept by
						// filterVisualItems are added for display. For example, 10 fetched items
						// with 7 kept leave jItems holding 10 and the adapter showing 7.
						if(finalItems.size() > 0)
						{
							//show data in the list view
							activityRef.adapter.jItems.addAll(finalItems);

							//only show those items which have a row or list layout
							ArrayList<Item> visibleItems = ApiManager.filterVisualItems(finalItems);

							//apply data in adapters
							activityRef.adapter.addAll(visibleItems);
						}
						else
						{
							activityRef.recyclerView.setVisibility(View.GONE);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
					break;
				}

				// Clears the adapter and hides the list; unlike showNoData, it does not make the
				// no-data layout visible.
				case MSG_NO_DATA:
				{
					//clear adapter and hide the list
					activityRef.adapter.clear();

					activityRef.recyclerView.setVisibility(View.GONE);
					break;
				}

				// Shows the loading dialog only if it exists and is not already showing.
				case MSG_SHOW_LOADING:
				{
					//show progress loader
					if(activityRef.loadingDialog != null && (!activityRef.loadingDialog.isShowing()))
						activityRef.loadingDialog.show();
					break;
				}

				default:
					break;
			}
			super.handleMessage(msg);
		}
	}



	/*************************************************************************************************************
	 **ACTION CALLBACKS
	 *************************************************************************************************************/
	private class ContentEventListener implements ActionCallbacks.ActionCallback
	{
		/**
		 * Maps callback code 106 to MSG_LOAD_ITEMS and 107 to MSG_NO_DATA; every other code is
		 * ignored.
		 */
		@Override
		public void onAction(int pActionId, Object jResponse) {
			switch(pActionId){
				case 106:
					sendMessage("", ItemsHandler.MSG_LOAD_ITEMS);
					break;
				case 107:
					sendMessage("", ItemsHandler.MSG_NO_DATA);
					break;
				default:
					break;
			}
		}

	}


	/*************************************************************************************************************
	 ** ASYNC TASK
	 ** LOAD ITEMS FROM API MANAGER AND SHOW THEM TO THE ADAPTER
	 *************************************************************************************************************/
	private class LoadItemsTask extends AsyncTask<String, String, ArrayList<Item>>
	{
		@Override
		protected ArrayList<Item> doInBackground(String... pArr) {
			return loadItems(pArr);
		}


		@Override
		protected void onPostExecute(ArrayList<Item> finalResult) {
			handleLoadedItems(finalResult);
		}


		@Override
		protected void onProgressUpdate(String... message) {

			handleProgress(message);
		}


		/**
		 * Shows the loading dialog before the background load starts. handleLoadedItems dismisses
		 * it.
		 */
		@Override
		protected void onPreExecute() {
			//show progress loader
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if(loadingDialog != null && (!loadingDialog.isShowing()))
						loadingDialog.show();
				}
			});
		}


		/**
		 * Never returns null: the result is empty when ApiManager reports no connection or when
		 * loadMoreItems throws.
		 */
		protected ArrayList<Item> loadItems(String... pArr)
		{
			ArrayList<Item> jItems = new ArrayList<Item>();

			try
			{
				if(contentManager.isConnected)
				{
					jItems.clear(); //reset
					jItems.addAll(contentManager.loadMoreItems(ActAptifunGroup.this, parentWidget));
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return jItems;
		}
		/**
		 * Runs on the UI thread from onPostExecute, so the runOnUiThread block executes at once.
		 * The dialog is closed before the list or the no-data view is shown.
		 */
		protected void handleLoadedItems(final ArrayList<Item> finalResult)
		{
			try
			{
				//stop the progress loader
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						//disconnect progress loader on UI
						if(loadingDialog != null && loadingDialog.isShowing())
						{
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
					}
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

			// A null or empty result shows the no-data layout instead of the list.
			if(finalResult != null && finalResult.size() > 0)
				showItems(finalResult);
			else
				showNoData();
		}
		protected void handleProgress(String... pArr)
		{

		}
	}

}
