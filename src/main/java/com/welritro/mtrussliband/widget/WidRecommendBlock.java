/*
 * Builds a scrolling strip of WidRecommend cards from the asset file mtgal.json when the block is
 * constructed. loadItems reads the file's "items" array and passes each entry's fields to
 * addRecommend, which skips entries for this app's own package, loads the entry's image from
 * assets and adds a card to the inner container. Tapping a card walks up the view tree back to
 * this block, and onRecommendClick passes the card on only when the activity is an
 * MTrussSDKHandlerGalN.
 */
package com.welritro.mtrussliband.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.welritro.mtrussliband.core.Logger;
import com.welritro.mtrussliband.core.MTrussSDKHandlerGalN;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WidRecommendBlock extends LinearLayout {

	String 					packageName = "";
	/**
	 * Cards in the order they were added to the container.
	 */
	ArrayList<WidRecommend> recommends 	= new ArrayList<WidRecommend>();
	Activity 				activity;
	LinearLayout 			container;

	public WidRecommendBlock(Activity parent, int type) {
		super(parent);
		
		this.activity = parent;
		
		// Trimmed so it can be compared with each entry's trimmed pkg.
		packageName = parent.getPackageName().trim();
		
		container = new LinearLayout( parent );
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(  LayoutParams.MATCH_PARENT,
																	LayoutParams.MATCH_PARENT);
		this.setLayoutParams( layoutParams );
		
		// Type 2 gives a vertical list inside a ScrollView; any other type gives a horizontal row
		// inside a HorizontalScrollView.
		if( type == 2 )
			 container.setOrientation( VERTICAL );
		else
             container.setOrientation( HORIZONTAL );
		
		LinearLayout.LayoutParams cl = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
																	 LayoutParams.WRAP_CONTENT);
		cl.setMargins(0, 0, 0, 0);
		
		container.setLayoutParams( cl );
		
		if( type == 2 ) {
				ScrollView scrollView       = new ScrollView( getContext() );
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				scrollView.setLayoutParams( sl );
				scrollView.addView(container);
		
				addView( scrollView );
		}
		else{
				HorizontalScrollView scrollView    = new HorizontalScrollView( getContext() );
				
				LinearLayout.LayoutParams sl = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
	                                                                         LayoutParams.WRAP_CONTENT);
				
				scrollView.setLayoutParams( sl );
				// fillViewport stretches the row to the scroll view's width when the cards are
				// narrower than it.
				scrollView.setFillViewport(true);
				scrollView.addView(container);
			   	
				this.addView( scrollView );
		}
						
		// Runs last, so the container already sits inside its scroll view before cards are added.
		loadItems();
	}
	
	public void loadItems(){
		
		try{
			 StringBuilder 	sb 				= new StringBuilder();
			 InputStream 	inputStream 	= getContext().getAssets().open("mtgal.json");
			
			 BufferedReader bufferedReader 	= new BufferedReader( new InputStreamReader( inputStream, "UTF-8" ));
			    
			 String line;
			 
			 // Lines are joined without separators, which the JSON parser accepts.
			 while( (line = bufferedReader.readLine()) != null) 
				 sb.append(line);
			    
			    bufferedReader.close();
			    
			    String jsonData = sb.toString();
			    
			    JSONObject recommendJson = new JSONObject(jsonData);
			    
			    JSONArray jarray = recommendJson.getJSONArray("items");
			    
			    // Every key must be present with the right type; the first entry that lacks one
			    // throws, ending the loop, and the catch below keeps earlier cards and silently
			    // drops the rest.
			    for(int i=0;i<jarray.length();i++) {
			    	JSONObject Jasonobject = jarray.getJSONObject(i);
			    	
			    	String id    = Jasonobject.getString("id");
			        String title = Jasonobject.getString("title");
			        String aid   = Jasonobject.getString("aid");
			        String cid   = Jasonobject.getString("cid");
			        String lic   = Jasonobject.getString("lic");
			        String pkg   = Jasonobject.getString("pkg");
			        String url   = Jasonobject.getString("url");
			        String image = Jasonobject.getString("image");
			        String price = Jasonobject.getString("price");
			        int rating = Jasonobject.getInt("rating");
			        
			        addRecommend(id, title, aid, cid, lic, pkg, url, image, price, rating );
			    }
			}catch( Exception ex){	
			}
	}
	
	public void addRecommend(String id,String title,String aid,String cid,String lic,String pkg,String url,String image,String price,int rating) {
		try
		{
			if( packageName.equals( pkg.trim() ) == true )
				 return;
		
			InputStream 	istr 	= getContext().getAssets().open( image );
			BitmapDrawable db 		= new BitmapDrawable( getResources(), istr );
			
			// price is passed as the card's source, so it appears after "Play @" in the subtitle.
			WidRecommend rec = new WidRecommend( getContext(), db.getBitmap(), title ,price , rating );
			rec.id  = id;
			rec.aid = aid;
			rec.cid = cid;
			rec.lic = lic;
			rec.pkg = pkg;
			rec.url = url;
							
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT,
                                                                                    LayoutParams.WRAP_CONTENT);
		
			layoutParams.setMargins( 3, 2, 15, 2);
			rec.setPadding( 3, 2, 3, 2 );
		
			rec.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
					  WidRecommend srec = ( WidRecommend ) v;
				  	  // Three parents up is this block (card, container, scroll view, then the
				  	  // block); changing that nesting stops clicks from reaching onRecommendClick.
				  	  if( srec.getParent().getParent().getParent() instanceof WidRecommendBlock  ) {
							((WidRecommendBlock) srec.getParent().getParent().getParent() ).onRecommendClick( srec );
				 	  }
					}catch(Exception ex){}
				}
			});
			
			container.addView(rec, layoutParams );
			recommends.add( rec );
	
		}catch(Exception ex){  Logger.getInstance().logDebug(ex.getMessage());}
	}
	
	
	/**
	 * Returns null if the asset cannot be opened or decoded.
	 */
	public BitmapDrawable loadImage(String name) {
		try
		{
			InputStream 	istr 	= getContext().getAssets().open( name );
			BitmapDrawable  db 		= new BitmapDrawable( getResources(), istr );
			
			return db;
		}catch(Exception ex){}
		
		return null;
	}

	public void onRecommendClick( WidRecommend rw)
	{
		if( activity instanceof MTrussSDKHandlerGalN )
		{
			// The toast shows the card's title before the activity handles the card.
			Toast.makeText( getContext(), rw.title, Toast.LENGTH_LONG ).show();	
			
			( (MTrussSDKHandlerGalN) activity ).handleRecommend( rw );
		}
	}
}
