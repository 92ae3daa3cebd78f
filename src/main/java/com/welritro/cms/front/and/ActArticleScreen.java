/*
 * Shows one article under a parent item, both taken from the launching Intent, and finishes if
 * either is missing. After the layout and fonts are set up, a Banner is put into the related-items
 * adapter and ApiManager.loadRecommendations is started with ArticleEventListener as the callback.
 * Callback code 106 reaches ScreenHandler as MSG_LOAD_ITEMS. That message refills the related list
 * from the recommended copy, which clears the banner, and then fills the header from
 * ApiManager.getSingleItems. Code 107 clears the list and shows the no-data layout instead.
 */
package com.welritro.cms.front.and;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.econet.musicplayer.R;
import com.welritro.cms.front.and.core.ActionCallbacks;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.TypefaceHelper;
import com.welritro.cms.front.and.model.Banner;
import com.welritro.cms.front.and.model.ContentRequest;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.controls.ContentAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xml.sax.XMLReader;

public class ActArticleScreen extends AppCompatActivity{

	public ContentRequest article;
	public Item parentWidget;
	Toolbar toolbar;
    private ApiManager contentManager = null;
    public ActionCallbacks.ActionCallback contentCallback = null;
    private ContentAdapter adapter = null;
    private RecyclerView relatedList;
	private ImageView headerImage = null;

	private TextView smallText = null;
	private TextView largeText = null;
	private TextView titleText = null;
    private Context appContext = null;

    private int screenWidth = 0;
    private int screenHeight = 0;


	private RelativeLayout headerLayout = null;
	private LinearLayout noDataLayout = null;
	private TextView toolbarTitle = null;
	private TextView noDataText = null;

	//log tag
    private static String logTag = "ActArticleScreen_activity";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Keep Screen On
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        contentManager = ApiManager.getInstance(getApplicationContext());
        contentCallback = new ArticleEventListener();

        Intent i = getIntent();
        article = (ContentRequest) i.getSerializableExtra("CONTENT_WIDGET");
        parentWidget = (Item) i.getSerializableExtra("CONTENT_PARENT_WIDGET");
        // Both extras are required; if either is missing the activity finishes before any view or
        // handler is set up.
        if(article == null || parentWidget == null)
        {
			finish();
			return; //exit if data not loaded
        }
        appContext = getApplicationContext();

        //cache the UI thread handler
        messageHandler = new ScreenHandler(this);

        // The handler has already been created at this point, so a callback arriving after
        // loadRecommendations can be delivered.
        setContentView(R.layout.act_article_screen);
		setupToolbar();
        // Must run before showArticle, which sizes the header image from screenWidth.
        readScreenSize();

		headerLayout = (RelativeLayout) findViewById(R.id.header_layout);

        //views found
        headerImage = (ImageView) findViewById(R.id.n_item_image);
		smallText = (TextView) findViewById(R.id.articleSmallText);
		largeText = (TextView) findViewById(R.id.articleLargeText);
		relatedList = (RecyclerView) findViewById(R.id.n_sh_werecmmnd);
		titleText = (TextView) findViewById(R.id.n_item_title);
		noDataLayout = (LinearLayout) findViewById(R.id.nodata_avail);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_txt);
		noDataText = (TextView) findViewById(R.id.nodata_text);
		// The no-data layout's text comes from ApiManager's shared noDataText rather than from a
		// layout string.
		noDataText.setText(ApiManager.noDataText);
		toolbarTitle.setText(parentWidget.link);

		try
		{
			TypefaceHelper.applyRegularFontKeepStyle(smallText, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(largeText, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(titleText, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(toolbarTitle, getApplicationContext().getAssets());
			TypefaceHelper.applyRegularFontKeepStyle(noDataText, getApplicationContext().getAssets());
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}

		//prepare adapters
		adapter = new ContentAdapter(getApplicationContext(), this, relatedList, new ArrayList<Item>(), ScreenHandler.MSG_NO_DATA);
		relatedList.setAdapter(adapter);

		//add banner on top of the adapter
		adapter.addItem(new Banner()); //insert a featured banner

		//load related items to this article based on the parent
		//show data in the related list view
		contentManager.loadRecommendations(getApplicationContext(),contentCallback,parentWidget,article);
	}


	@Override
	protected void onActivityResult(int RC, int RQC, Intent I){}


	/**
	 * Uses only the first item of the list. A null first item hides the header, and a null or
	 * empty list leaves the header as it was.
	 */
	private void showArticle(ArrayList<Item> finalItems)
	{
		try
		{
			if(finalItems != null && finalItems.size() > 0)
			{
				Item item = finalItems.get(0); //since single item has only one index
				if(item != null)
				{
					headerLayout.setVisibility(View.VISIBLE);
					titleText.setText(article.title);
					// The summary is parsed as HTML, and ListTagHandler turns li tags into
					// numbered lines.
					largeText.setText(Html.fromHtml(item.summary, null, new ListTagHandler()));
					smallText.setText(item.thumbnail);

					//load item image and adjust layout params
					try
					{
						// Gives the image a 4:3 box as wide as the screen: a 1080-pixel width
						// gives 1080 * 3 / 4 = 810 pixels of height, with integer division
						// dropping any remainder.
						int imageHeight = (screenWidth * 3) / 4;
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(screenWidth, imageHeight);
						headerImage.setLayoutParams(p);
						// The item's date field is what is passed to loadImage as the image
						// source.
						ApiManager.loadImage(item.date, headerImage, getApplicationContext());
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
				else
				{
					headerLayout.setVisibility(View.GONE);
				}
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }


    private void setupToolbar() {

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		try {
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

		}catch (Exception a){
			a.printStackTrace();
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            this.finish(); //back button

        return false;
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {
		super.onPause();
    }

	@Override
    protected void onResume()
    {
        super.onResume();

    }

    /**
     * The metrics object is filled but not read; both fields come from the display's getWidth and
     * getHeight.
     */
    private void readScreenSize()
    {
    	DisplayMetrics displaymetrics = new DisplayMetrics();
    	this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = this.getWindowManager().getDefaultDisplay().getHeight();
    }

	/**
	 * Called by Html.fromHtml for the ul, ol and li tags. Fields keep state across calls within
	 * one fromHtml parse, and a new handler is made for each showArticle call.
	 */
	public class ListTagHandler implements Html.TagHandler {
		boolean first = true;
		String parent = null;
		int index = 1;
		@Override
		public void handleTag(boolean opening, String tag, Editable output,
							  XMLReader xmlReader) {
			// The most recent ul or ol tag decides how later li tags are numbered.
			if(tag.equals("ul")) parent = "ul";
			else if(tag.equals("ol")) parent = "ol";
			if(tag.equals("li")) {
				// Each li produces an opening and a closing call, and first flips on each, so text
				// is appended only on alternate calls. For an ol with two items this appends
				// "\n\t1. " and then "\n\t2. ". Under ul, index is not advanced, so every item
				// gets the same number.
				if(parent.equals("ul")) {
					if(first) {
						output.append("\n\t" + index +". ");
						first= false;
					}else {
						first = true;
					}
				}
				else {
					if(first) {
						output.append("\n\t" + index +". ");
						first= false;
						index++;
					}else {
						first = true;
					}
				}
			}
		}
	}

	/*************************************************************************************************************
	IN APP MESSAGE HANDLER
	 *************************************************************************************************************/
	private Handler messageHandler;
	/**
	 * Unlike the static version in ActAptifunGroup, this handler field belongs to the instance.
	 * msg.obj carries the result string, but ScreenHandler does not read it.
	 */
	private void sendMessage(String result, int TYPE)
	{
		Message msg = Message.obtain(messageHandler,TYPE);
		msg.obj = result;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Runs on the UI thread and holds the activity weakly; messages for a collected activity are
	 * dropped.
	 */
	static class ScreenHandler extends Handler
	{
		public static final int MSG_LOAD_ITEMS = 11;
		public static final int MSG_NO_DATA = 12;
		private static final int MSG_SHOW_LOADING = 13;

		private final WeakReference<ActArticleScreen> activityRef;

		ScreenHandler(ActArticleScreen activity)
		{
			this.activityRef = new WeakReference<ActArticleScreen>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			ActArticleScreen activityRef = this.activityRef.get();
			if(activityRef == null)
				return;
			switch(msg.what)
			{
				case MSG_LOAD_ITEMS:
				{
					try
					{
						// Clearing the adapter here also removes the Banner added in onCreate.
						ArrayList<Item> finalItems = activityRef.contentManager.getRecommendedCopy(true, "");

						//clear adapter
						activityRef.adapter.clear();

						//show data as well to listview
						if(finalItems.size() > 0)
						{
							//turn on the visiblity
							activityRef.relatedList.setVisibility(View.VISIBLE);
							activityRef.noDataLayout.setVisibility(View.GONE);

							//show data in the list view
							activityRef.adapter.jItems.addAll(finalItems);

							//only show those items which have a row or list layout
							ArrayList<Item> visibleItems = ApiManager.filterVisualItems(finalItems);

							//apply data in adapters
							activityRef.adapter.addAll(visibleItems);
						}
						else
						{
							//let it remain not visible
							activityRef.relatedList.setVisibility(View.GONE);
							// An empty related list hides both the list and the no-data layout, so
							// only the article header stays visible.
							activityRef.noDataLayout.setVisibility(View.GONE);
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

					//show the article itself
					try
					{
						// Kept in its own try, so the article header is still filled when filling
						// the related list fails.
						ArrayList<Item> jArticle = activityRef.contentManager.getSingleItems();
						activityRef.showArticle(jArticle);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

					break;
				}

				case MSG_NO_DATA:
				{
					//reset adapter
					activityRef.adapter.clear();

					//hide related list
					activityRef.relatedList.setVisibility(View.GONE);
					// Unlike an empty MSG_LOAD_ITEMS result, this shows the no-data layout, and
					// the article header is not filled in this case.
					activityRef.noDataLayout.setVisibility(View.VISIBLE);
					break;
				}

				default:
					break;
			}
			super.handleMessage(msg);
		}
	}



	/*************************************************************************************************************
	 ** ACTION CALLBACKS
	 *************************************************************************************************************/
	private class ArticleEventListener implements ActionCallbacks.ActionCallback
	{
        /**
         * Code 106 maps to MSG_LOAD_ITEMS and 107 to MSG_NO_DATA; every other code is ignored. The
         * response object is not used.
         */
        @Override
		public void onAction(int pActionId, Object jResponse) {

        	switch(pActionId)
        	{
        		case 106:
        			//recommended data available from load method
        			sendMessage("", ScreenHandler.MSG_LOAD_ITEMS);
        			break;
        		case 107:
        			//no related items available
        			sendMessage("", ScreenHandler.MSG_NO_DATA);
        			break;
        		default:
        			break;
        	}
		}

	}
}
