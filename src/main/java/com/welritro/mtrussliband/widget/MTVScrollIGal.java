/*
 * Builds a scrolling strip of game tiles from an asset JSON file. The constructor puts an inner
 * LinearLayout, gameList, inside a vertical or horizontal scroll view and then calls loadItems.
 * loadItems parses the file and passes each entry to addItem, which decodes the entry's image from
 * assets and appends a MTVScrollIGalGameItem to gameList. showItemTitle is reached from a tile's
 * dialog image, which climbs three parents up from the tile to find this view.
 */
package com.welritro.mtrussliband.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welritro.mtrussliband.core.Logger;
import com.welritro.mtrussliband.core.MTrussSDKHandlerGal;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONObject;

public class MTVScrollIGal extends LinearLayout
{
	//------------------------------------------------------------------------------------------
	  LinearLayout gameList = null;
	  private MTrussSDKHandlerGal handler = null;
	//------------------------------------------------------------------------------------------
	  
	  public MTVScrollIGal(Context context, int horientation)
	  {
		  super(context);
		  				
		  gameList = new LinearLayout(context);
		  
		  this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		  // Only the value 2 gives a vertical list; every other value, 0 and 1 included, gives a
		  // horizontal one.
		  if(horientation == 2)
			  gameList.setOrientation(LinearLayout.VERTICAL);
		  else
			  gameList.setOrientation(LinearLayout.HORIZONTAL);
		  
		  LinearLayout.LayoutParams lparameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		  lparameters.setMargins(0, 0, 0, 0);
		  gameList.setLayoutParams(lparameters);
		  
		  if(horientation == 2)
		  {
			  ScrollView sv = new ScrollView(getContext());
			  sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			  sv.addView(gameList);
			  this.addView(sv);
		  }
		  else
		  {
			  HorizontalScrollView sv = new HorizontalScrollView(getContext());
		      sv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		      // Makes gameList stretch to the scroll view's width when its tiles are narrower than
		      // the viewport.
		      sv.setFillViewport(true);
		      sv.addView(gameList);
		      this.addView(sv);
		  }
		  
		  // Items load here, synchronously, so the asset reading and image decoding run on the
		  // thread that constructs the view.
		  this.loadItems();
	  }
	  
	  //======================
	  
	  public void loadItems()
	  {
		  //read the item list from the assets
		  String line = "";
		  StringBuilder text = new StringBuilder();
		  InputStream placeInput;
			
		try
		{
			placeInput = this.getContext().getAssets().open("mtgal.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(placeInput, "UTF-8"));	 
		     // readLine drops line breaks, so text holds the file joined into one line; JSON still
		     // parses because breaks between tokens are only whitespace.
		     while ((line = reader.readLine()) != null) 
		     {
		    	 text.append(line);
		     }
			reader.close();
			
			JSONObject obj;
			obj = new JSONObject(text.toString());
			// The file must be an object with an "items" array, and each entry must carry all
			// eight string keys. getString throws on a missing key and the catch below ends the
			// loop: with entries A, B, C where B lacks "url", only A is added.
			JSONArray arrays = obj.getJSONArray("items"); 
			for(int i=0; i<arrays.length(); ++i) 
			{ 
				JSONObject eSet = arrays.getJSONObject(i);     
				this.addItem(eSet.getString("id"), eSet.getString("title"), eSet.getString("aid"), eSet.getString("cid"), eSet.getString("lic"), eSet.getString("pkg"), eSet.getString("url"), eSet.getString("image")); 
			} 
		}
		catch (Exception e)
		{
		}
	  }
	  
	  /**
	   * Decodes the asset named by image and appends a tile; if the image cannot be opened, the
	   * message is logged and no tile is added.
	   */
	  public void addItem( String id, String title, String appId, String customerId, String license, String packageName, String url, String image)
	  {
		 try
		  {
			InputStream placeInput = this.getContext().getAssets().open(image);
			BitmapDrawable ic = new BitmapDrawable(this.getResources(), placeInput);
			  
			MTVScrollIGalGameItem item = new MTVScrollIGalGameItem(this.getContext());
			  item.title = title;
			  item.id = id;
			  item.appId = appId;
			  item.customerId = customerId;
			  item.setLicense(license);
			  item.packageName = packageName;
			  item.url = url;
			  item.setImage(ic);
			  
			  LinearLayout.LayoutParams lparameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			  // Each tile gets 3 px on the left and right and 2 px on the top and bottom, both as
			  // margin and as padding.
			  lparameters.setMargins(3, 2, 3, 2);
			  item.setPadding(3, 2, 3, 2);
			  gameList.addView(item, lparameters);
		  }
		 catch (Exception e)
		 {
			 Logger.getInstance().logDebug(e.getMessage());
		 }	  
	 }
		
		//======================
			  
	  public BitmapDrawable loadDrawable(String filename)
	  {
		  // Returns null when the asset cannot be opened.
		  try
		  {
			  	InputStream placeInput = this.getContext().getAssets().open(filename);
				BitmapDrawable ic = new BitmapDrawable(this.getResources(), placeInput);
				
				return ic;
		  }
		  catch (Exception e)
		  {
		  }
		  return null;
	  }
	  
	//======================
		
	  public void showItemTitle(MTVScrollIGalGameItem item)
	  {
		  // Called from the tile's dialog image tap, with the tile whose title is shown.
		  Toast t = Toast.makeText(this.getContext(), item.title, Toast.LENGTH_LONG);
		  t.show();
	  }
}
