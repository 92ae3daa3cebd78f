/*
 * Keeps the app's local SQLite store "sf.db", which holds downloaded content records (keystore), a
 * wishlist, user playlists with their songs, and received notifications, and converts between
 * table rows and Item or MusicPlaybackTrack objects. Each write method copies chosen Item fields
 * into columns, and each read method copies columns back into Item fields. The field-to-column
 * mapping differs between methods, so a record should be read with the reader whose mapping
 * matches the writer that stored it (for example saveKeystoreItem with getDownloads,
 * replaceKeystoreItem or saveKeystoreBatch with getDownload). Two instance lists cache the last
 * loaded playlists and playlist songs. Several writers close the database when done, and later
 * calls reopen it through getWritableDatabase or getReadableDatabase.
 */
package com.welritro.cms.front.and.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.welritro.cms.front.controls.MusicPlaybackTrack;
import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Tag;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * datebase class for downlaaded content
 *
 */
public class ContentDatabase extends SQLiteOpenHelper {
	private static final String TAG=null;
	/**
	 * Cache of playlists: replaced whole by loadPlaylists and extended by createPlaylist without a
	 * reload.
	 */
	private ArrayList<MusicPlaybackTrack> playlists = new ArrayList<MusicPlaybackTrack>();
	/**
	 * Songs of the playlist last read by getPlaylistSongs; addSongToPlaylist appends to it
	 * whatever playlist the song was added to.
	 */
	private ArrayList<Item> playlistSongs = new ArrayList<Item>();
    public ContentDatabase(Context context) {
        // Raising the version number makes SQLiteOpenHelper call onUpgrade on devices that already
        // have the file.
        super(context, "sf.db", null, 4);
        // Opening here runs onCreate or onUpgrade at construction instead of on the first query.
        getWritableDatabase();		
    	Log.d(TAG, "nnnnnnn Created");
    }

    @Override
	public void onCreate(SQLiteDatabase db) {
    	// Positional reads in getDownload and getDownloads depend on this column order, so new
    	// columns belong at the end and the index reads must change with them. The columns from
    	// downloadlink on are read by name, as onUpgrade appends downloadlink after sdesc.
    	db.execSQL("CREATE TABLE keystore (contentID TEXT PRIMARY KEY NOT NULL,key TEXT,fileSize TEXT,fileName TEXT,contType TEXT,fileLocalName TEXT,image TEXT,downloadStatus TEXT,days TEXT,plays TEXT,time TEXT, expDate TEXT,iapID TEXT,priceID TEXT,txnID TEXT, seekTo TEXT,pkg TEXT,licType TEXT DEFAULT '2', rating TEXT, tag TEXT, filesizedisplay TEXT, downloadlink TEXT,pid TEXT,sdesc TEXT)");
    	// Unlike keystore, this table has no rating, tag, filesizedisplay, pid or sdesc, so
    	// downloadlink is column 18, the position getWishlistItem reads it from.
    	db.execSQL("CREATE TABLE if not exists wishlist (contentID TEXT PRIMARY KEY NOT NULL,key TEXT,fileSize TEXT,fileName TEXT,contType TEXT,fileLocalName TEXT,image TEXT,downloadStatus TEXT,days TEXT,plays TEXT,time TEXT, expDate TEXT,iapID TEXT,priceID TEXT,txnID TEXT, seekTo TEXT,pkg TEXT,licType TEXT,downloadlink TEXT)");
        // An INTEGER PRIMARY KEY is the rowid, so the id that createPlaylist supplies from Tag.id
        // is also the value insertOrThrow returns.
        db.execSQL("CREATE TABLE Playlists (playlistid INTEGER PRIMARY KEY , "
                 + "name TEXT, position INTEGER DEFAULT 0)");
        // With no primary key, the same contentId can be added to one playlist more than once.
        // addSongToPlaylist never sets position, so every row keeps 0, and ORDER BY position in
        // getPlaylistSongs leaves their order to SQLite.
        db.execSQL("CREATE TABLE SongsInPlaylist (contentId TEXT NOT NULL, playlistId INTEGER NOT NULL, trackurl TEXT,trackimageurl TEXT, artist TEXT, title TEXT, position INTEGER DEFAULT 0, hasImage INTEGER DEFAULT 1)");
        // AUTOINCREMENT ids only grow, which is what lets getNotifications list newest first by
        // sorting on id.
        db.execSQL("CREATE TABLE  notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
        		+ "contentid TEXT,type TEXT,mlink TEXT, name TEXT, sdec TEXT,limage TEXT,simage TEXT,clickurl TEXT,status INTEGER)");
    }
    /**
     * Returns the new row id, -1 if replace reports an error, or 0 if anything throws. No id is
     * put, so the only key that could conflict is never set, and replace behaves as a plain
     * insert; repeated contentids make extra rows. getNotifications reads each column back into
     * the same Item field it came from.
     */
    synchronized public long saveNotification(Item item) {
    	try {
    		SQLiteDatabase db=getWritableDatabase();
    		ContentValues values=new ContentValues();
    		values.put("contentid", item.label);
    		values.put("type", item.imageUrl);
    		values.put("mlink", item.footer);
    		values.put("name",item.link);
    		values.put("sdec",item.thumbnail);
    		values.put("limage",item.date);
    		values.put("simage",item.time);
    		values.put("clickurl",item.reviewer);
    		// New notifications start at status 0; updateNotification changes it by contentid.
    		values.put("status", 0);
   			long id = db.replace("notifications", null, values); 
   			db.close();
    		return id;
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return 0;
    	}
   

    /**
     * Only the contentid and status keys are used; other entries in the map are ignored. Every row
     * with the given contentid is updated, and the count is returned. A null map, or one with
     * neither key (empty ContentValues makes update throw), ends in the catch and returns 0.
     */
    synchronized public int updateNotification(HashMap<String, String> params) {
    	try{
    		SQLiteDatabase db=getWritableDatabase();
    		ContentValues values=new ContentValues();
    		if(params!=null && params.size()>0) {

    			if(params.containsKey("contentid"))
    				values.put("contentid",params.get("contentid"));
    			if(params.containsKey("status"))
    				values.put("status",params.get("status"));
    		}
    		// The status arrives as text; the INTEGER column's affinity stores numeric text such
    		// as "1" as the integer 1, which getNotifications reads with getInt.
    		int i=db.update("notifications", values, "contentid = ?", new String[]{params.get("contentid")});
    		return i;
    	}catch (Exception e) {
    		return 0;
    	}

    }
    /**
     * Removes every notification with that contentid and returns true unless SQL throws, even when
     * nothing matched. A null id becomes the text "null" through String.valueOf.
     */
    synchronized public boolean deleteNotification(String id) {
    	try {
    		SQLiteDatabase db=getWritableDatabase();
    		String query="DELETE FROM  notifications where contentid=?";
    		db.execSQL(query, new Object[]{String.valueOf(id)});
    		return true;
    	}catch (Exception e) {

    		return false;
    	}
    }

    /**
     * Any exception is printed and the rows collected so far are returned, so an error looks like
     * a shorter or empty list.
     */
    synchronized public ArrayList<Item> getNotifications() {
    	ArrayList<Item> downloadList=new ArrayList<Item>();
    	try {
    		SQLiteDatabase db = getReadableDatabase();
    		Cursor cursor=db.rawQuery("SELECT id, contentid, type, mlink, name,sdec,limage,simage,clickurl,status FROM notifications ORDER BY id DESC",null);
    		Item download;
    		while(cursor.moveToNext()){
    			download=new Item();
    			download.label=cursor.getString(1);
    			download.imageUrl=cursor.getString(2);
    			download.footer=cursor.getString(3);
    			download.link=cursor.getString(4);
    			download.thumbnail=cursor.getString(5);
    			download.date=cursor.getString(6);
    			download.time=cursor.getString(7);
    			download.reviewer=cursor.getString(8);
    			// The integer status is carried to callers as text in views, e.g. 0 becomes "0";
    			// the selected id column is not copied.
    			download.views=cursor.getInt(9)+"";
    			downloadList.add(download);
    		}
    		cursor.close();
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
    	return downloadList;
    }
    /**
     * Reads the table again on every call, replacing the cached list, so rows added by other paths
     * show up.
     */
    public ArrayList<MusicPlaybackTrack> getPlaylists() {
    	playlists= loadPlaylists();
    	
		return playlists;
	}
	/**
	 * Builds a fresh list ordered by position; the long playlistid is turned into text (e.g. 7 ->
	 * "7") and the remaining MusicPlaybackTrack arguments are empty strings.
	 */
	private synchronized ArrayList<MusicPlaybackTrack> loadPlaylists() {
		playlists = new ArrayList<MusicPlaybackTrack>();
		SQLiteDatabase db = getReadableDatabase();
        Cursor cursor=db.rawQuery("SELECT playlistid, name FROM Playlists ORDER BY position",null); 
        	while(cursor.moveToNext()){
        		String playlistid=cursor.getLong(0)+"";
        		String name=cursor.getString(1);
        		MusicPlaybackTrack playlist=new MusicPlaybackTrack(playlistid, name, "", "", "", "", "", "", "");
        		playlists.add(playlist);
        	}
        	cursor.close();
		
		return playlists;
	}
	// adds a new playlist
	public MusicPlaybackTrack createPlaylist(Tag playlistName) {
		if (playlists == null) {
			loadPlaylists();
		}
		SQLiteDatabase db = null;
		long playlistId = -1;
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", playlistName.name);
		values.put("playlistid", playlistName.id);
		try {
			// insertOrThrow throws on a duplicate playlistid; the exception is swallowed,
			// playlistId stays -1, and the method returns null.
			playlistId = db.insertOrThrow("Playlists", null, values);
		} catch (Exception e) {
		} finally {
			db.close();
		}
        if(playlistId == -1) return null;

        MusicPlaybackTrack playlist = new MusicPlaybackTrack(playlistId +"", playlistName.name, "", "", "", "", "", "", "");
        // The cache gets the new playlist at its end without re-sorting by position.
        this.playlists.add(playlist);

		return playlist;
	}

	/* get playlist songs*/
	public ArrayList<Item> getPlaylistSongs(String playlistid,String name){
		this.playlistSongs = new ArrayList<Item>();
		SQLiteDatabase db = getReadableDatabase();
        // playlistId is stored in an INTEGER column, so the text argument is compared under
        // integer affinity and "5" matches the stored 5.
        Cursor cursor=db.rawQuery("SELECT contentId, trackurl, trackimageurl, title FROM SongsInPlaylist WHERE playlistId=? ORDER BY position",new String[]{String.valueOf(playlistid)}); 
        	while(cursor.moveToNext()){
        		Item item=new Item();
        		item.rating=cursor.getString(0);
        		item.sort=cursor.getString(1);
        		item.language=cursor.getString(2);
        		item.host=cursor.getString(3); 
        		this.playlistSongs.add(item);
        	}
        	cursor.close();
        return playlistSongs;
	}
	/**
	 * Returns the same Item on success or null when the insert fails; artist, position and
	 * hasImage are left to their column defaults.
	 */
	public Item addSongToPlaylist(Item item, String playlistId) {
		new Item();
		SQLiteDatabase db = null;
		long rowId = -1;
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("playlistId",playlistId);
		values.put("contentId",item.rating);
		values.put("trackurl",item.sort);
		values.put("trackimageurl",item.language);
		values.put("title",item.host);
		try {
			rowId = db.insertOrThrow("SongsInPlaylist", null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
        if(rowId == -1) return null;
        this.playlistSongs.add(item);
		return item;
	}
	
	
	/**
	 * With closeDb true, the given connection is replaced when it is null or closed, and a
	 * writable one is closed and reopened through getReadableDatabase. With closeDb false, the
	 * caller must pass an open database. The result is true when sqlite_master has at least one
	 * row whose tbl_name equals tableName.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName,
			boolean closeDb) {
		if (closeDb) {
			if ((db == null) || (db.isOpen() == false))
				db = getReadableDatabase();
			if (db.isReadOnly() == false) {
				db.close();
				db = getReadableDatabase();
			}
		}
		boolean tableExists = false;
		// Try to get at least one element to make sure the table exist.
		Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?",
				new String[]{String.valueOf(tableName)});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				tableExists = true;
			}
			cursor.close();
		}
		return tableExists;
	}
    /**
     * Turns a count of days into an absolute time in milliseconds: now plus days times 86,400,000.
     * For "3" the result is now + 259,200,000. When days is null or not a number, parseLong throws
     * after expiryDate was set to now, so the current time is returned, not 0.
     */
    private long expiryTime(String days) {
    	long expiryDate=0;
    	try {    		
    		expiryDate=System.currentTimeMillis();
    		expiryDate+=(Long.parseLong(days)*(24*60*60*1000));
    	}catch (Exception e) {
    		e.printStackTrace();
    	}
		return expiryDate;
	}
	/**
	 * Every version increase runs the same two statements, whatever oldVersion is. Both sit in one
	 * try, so if the ALTER fails because the column already exists, the notifications CREATE is
	 * skipped too. wishlist, Playlists and SongsInPlaylist are not created here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(newVersion > oldVersion)
		{
			try {
				db.execSQL("ALTER TABLE keystore ADD COLUMN downloadlink TEXT DEFAULT ''");
				db.execSQL("CREATE TABLE  notifications (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,contentid TEXT,type TEXT,mlink TEXT, name TEXT, sdec TEXT,limage TEXT,simage TEXT,clickurl TEXT,status INTEGER)");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * contentID comes from label and fileName from link, the layout getDownloads reads back.
	 * replace deletes the old row with that contentID and inserts a new one, so any column not put
	 * here falls back to its default or NULL.
	 */
	synchronized public long saveKeystoreItem(Item item) {
    	
		SQLiteDatabase db=getWritableDatabase();
		ContentValues values=new ContentValues();
		values.put("contentID", item.label);
		values.put("key", item.note);
		values.put("fileSize", item.extra);
		values.put("fileName",item.link);
		values.put("contType", item.imageUrl);
		values.put("fileLocalName",item.region);
		// The image is time if it starts with "http", else date if it does; when neither does, no
		// image is put and the stored image ends up NULL.
		if(item.time!=null && item.time.startsWith("http"))
		values.put("image", item.time);
		else
		if(item.date!=null && item.date.startsWith("http"))
		values.put("image", item.date);
		
		// "-1" marks a fresh record; getDownload and getDownloads parse this column into
		// Item.comments.
		values.put("downloadStatus", "-1");
		values.put("days", item.maxLength);
		values.put("plays",item.minLength);
		values.put("time", item.limit);
		// Stored as the text of a millisecond time; the readers parse it back with Long.parseLong.
		values.put("expDate",""+expiryTime(item.maxLength));
		values.put("iapID", item.suffix);
		values.put("priceID", item.caption);
		values.put("txnID", item.prefix);
		values.put("seekTo", item.defaultValue);
		values.put("pkg", item.alias);
		values.put("licType",item.mode);// licType
		// The float is written as text, e.g. 4.5f becomes "4.5", which the readers parse back with
		// Float.parseFloat.
		values.put("rating",""+item.scale);// rating
		values.put("tag",item.slug);// tag
		values.put("filesizedisplay",item.extra);// filesizedisplay
		values.put("downloadlink",item.sort);// downlood link
		values.put("pid",item.path);// pid
		values.put("sdesc",item.thumbnail);// description
		
		long id = db.replace("keystore", null, values);
		db.close();
		return id;
	}
	 /**
	  * Uses the layout getWishlist reads: contentID from rating, fileName from host, priceID from
	  * template. The image is chosen from language or hint, the two fields getWishlist fills from
	  * the image column.
	  */
	 synchronized public long saveWishlistItem(Item item) {
	    	
			SQLiteDatabase db=getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("contentID", item.rating);
			values.put("key", item.note);
			values.put("fileSize", item.remark);
			values.put("fileName",item.host);
			values.put("contType", item.imageUrl);
			values.put("fileLocalName",item.region);
			if(item.language!=null && item.language.startsWith("http"))
			values.put("image", item.language);
			else
			if(item.hint!=null && item.hint.startsWith("http"))
			values.put("image", item.hint);
			
			values.put("downloadStatus", "-1");
			values.put("days", item.maxLength);
			values.put("plays",item.minLength);
			values.put("time", item.limit);
			values.put("expDate",""+expiryTime(item.maxLength));
			values.put("iapID", item.suffix);
			values.put("priceID", item.template);
			values.put("txnID", item.prefix);
			values.put("seekTo", item.defaultValue);
			values.put("pkg", item.alias);
			values.put("licType",item.mode);// licType
			values.put("downloadlink",item.sort);
			long id = db.replace("wishlist", null, values);
			db.close();
			return id;
		}
		
		/**
		 * Writes the layout getDownload reads: contentID from rating, fileName from host, image
		 * from language or hint, priceID from template, pid from score. downloadStatus comes from
		 * item.comments, so a status read by getDownload is kept when the record is written back.
		 * downloadlink is not put, so the replacing row takes that column's default and an earlier
		 * link is not carried over.
		 */
		synchronized public long replaceKeystoreItem(Item item) {
	    	
			SQLiteDatabase db=getWritableDatabase();
			ContentValues values=new ContentValues();
			values.put("contentID", item.rating);
			values.put("key", item.note);
			values.put("fileSize", item.remark);
			values.put("fileName",item.host);
			values.put("contType", item.imageUrl);
			values.put("fileLocalName",item.region);
			if(item.language!=null && item.language.startsWith("http"))
			values.put("image", item.language);
			else
			if(item.hint!=null && item.hint.startsWith("http"))
			values.put("image", item.hint);
			
			values.put("downloadStatus",""+item.comments);
			
			values.put("days", item.maxLength);
			values.put("plays",item.minLength);
			values.put("time", item.limit);
			values.put("expDate",""+expiryTime(item.maxLength));
			values.put("iapID", item.suffix);
			values.put("priceID", item.template);
			values.put("txnID", item.prefix);
			values.put("seekTo", item.defaultValue);
			values.put("pkg", item.alias);
			values.put("licType",item.mode);// licType
			values.put("rating",""+item.scale);// rating
			values.put("tag",item.slug);// tag
			values.put("filesizedisplay",item.origin);// filesizedisplay
			values.put("pid",item.score);// pid
			values.put("sdesc",item.thumbnail);
			long id = db.replace("keystore", null, values);
			db.close();
			return id;
		}
		/**
		 * Writes every item in one transaction with one compiled INSERT OR REPLACE that is reused
		 * for each row. bindString rejects null, so a single null field throws out of the loop,
		 * and endTransaction then rolls back every row of the batch. Rows are written with
		 * downloadStatus "2" and txnID and seekTo "0". The database is not closed here.
		 */
		synchronized public void saveKeystoreBatch(ArrayList<Item> downloads) {
	    	
			SQLiteDatabase db=getWritableDatabase();
			db.beginTransaction();
			SQLiteStatement stmt = null;
			try {
			stmt = db.compileStatement("Insert or Replace into keystore (contentID ,key ,fileSize ,fileName ,contType ,fileLocalName ,image ,  downloadStatus, days , plays ,time ,expDate ,iapID ,priceID ,txnID ,seekTo ,pkg ,licType ,rating ,tag ,filesizedisplay,downloadlink,pid,sdesc) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			for (int i = 0; i < downloads.size(); i++) {
				Item item=downloads.get(i);
				// The first attachment, when present, overwrites the caller's suffix and template
				// before they are bound as iapID and priceID.
				if(item.attachments!=null && item.attachments.size()>0) {
					item.suffix = item.attachments.get(0).value;
					item.template = item.attachments.get(0).price;
				}
				stmt.bindString(1, item.rating);
				stmt.bindString(2, item.note); //key
				stmt.bindString(3, item.remark); //fileSize
				stmt.bindString(4, item.host); //fileName
				stmt.bindString(5, item.imageUrl); //contType
				stmt.bindString(6, item.region); //fileLocalName
				stmt.bindString(7, item.language); //image
				stmt.bindString(8, "2"); //downloadStatus
				stmt.bindString(9, item.maxLength); //days
				stmt.bindString(10, item.minLength); //plays
				stmt.bindString(11, item.limit); //time
				stmt.bindString(12, ""+expiryTime(item.maxLength)); //expDate
				stmt.bindString(13, item.suffix); //iapID
				stmt.bindString(14, item.template); //priceID
				stmt.bindString(15, "0"); //txnID
				stmt.bindString(16, "0"); //seekTo
				stmt.bindString(17, item.alias); //pkg
				stmt.bindString(18,item.mode);// licType
				stmt.bindString(19,""+item.scale);// rating
				stmt.bindString(20,item.slug);// tag
				stmt.bindString(21,item.origin);// filesizedisplay
				stmt.bindString(22,item.sort);// downloadlink
				stmt.bindString(23,item.score);
				stmt.bindString(24,item.thumbnail);
				stmt.execute();
			}
			// Marked successful only after all rows ran; without this, endTransaction would
			// discard them.
			db.setTransactionSuccessful();
			} finally {
				if (stmt != null) stmt.close();
				db.endTransaction();
			}
		}
		/**
		 * Copies only the listed keys; contentID is used only in the WHERE clause, and iapID,
		 * priceID and txnID cannot be changed here. Returns the number of rows changed, at most 1
		 * as contentID is the primary key. A null map, or one with none of the listed keys, makes
		 * the call throw and return 0.
		 */
		synchronized public int updateKeystore(HashMap<String, String> params) {
			try{

				SQLiteDatabase db=getWritableDatabase();
				ContentValues values=new ContentValues();
				if(params!=null && params.size()>0) {
					if(params.containsKey("key"))
						values.put("key",params.get("key"));
					if(params.containsKey("fileSize"))
						values.put("fileSize",params.get("fileSize"));
					if(params.containsKey("fileName"))
						values.put("fileName",params.get("fileName"));
					if(params.containsKey("contType"))
						values.put("contType",params.get("contType"));
					if(params.containsKey("fileLocalName"))
						values.put("fileLocalName",params.get("fileLocalName"));
					if(params.containsKey("image"))
						values.put("image",params.get("image"));

					if(params.containsKey("downloadStatus"))
						values.put("downloadStatus",params.get("downloadStatus"));
					if(params.containsKey("days"))
						values.put("days",params.get("days"));
					if(params.containsKey("plays"))
						values.put("plays",params.get("plays"));
					if(params.containsKey("time"))
						values.put("time",params.get("time"));
					if(params.containsKey("seekTo"))
						values.put("seekTo",params.get("seekTo"));
					if(params.containsKey("pkg"))
						values.put("pkg",params.get("pkg"));
					if(params.containsKey("licType"))
						values.put("licType",params.get("licType"));
					if(params.containsKey("expDate"))
						values.put("expDate",params.get("expDate"));
					if(params.containsKey("rating"))
						values.put("rating",params.get("rating"));
					if(params.containsKey("tag"))
						values.put("tag",params.get("tag"));
					if(params.containsKey("filesizedisplay"))
						values.put("filesizedisplay",params.get("filesizedisplay"));
					if(params.containsKey("downloadlink"))
						values.put("downloadlink",params.get("downloadlink"));
					if(params.containsKey("pid"))
						values.put("pid",params.get("pid"));
					if(params.containsKey("sdesc"))
						values.put("sdesc",params.get("sdesc"));

				}

				int status=db.update("keystore", values, "contentID = ?", new String[]{params.get("contentID")});
				return status;
			}catch (Exception e) {
				return 0;
			}
		}
		/**
		 * Returns true unless SQL throws, even when no row had that contentID.
		 */
		synchronized public boolean deleteDownload(String id) {

			try {
				SQLiteDatabase db=getWritableDatabase();
				String query="DELETE FROM  keystore where contentID=?";
				Log.d("query",query);
				db.execSQL(query, new Object[]{String.valueOf(id)});
				return true;
			}catch (Exception e) {
				return false;
			}
		}
	/**
	 * Returns true unless SQL throws, even when no row had that contentID.
	 */
	synchronized public boolean deleteWishlistItem(String id) {

		try {
			SQLiteDatabase db=getWritableDatabase();
			String query="DELETE FROM  wishlist where contentID=?";
			Log.d("query",query);
			db.execSQL(query, new Object[]{String.valueOf(id)});
			return true;
		}catch (Exception e) {
			return false;
		}
	}
	    /**
	     * Returns null when no row has that contentID; being the primary key, at most one row
	     * matches. Columns 0 to 20 are read by position, as onCreate lays them out, and the later
	     * ones by name.
	     */
	    synchronized public Item getDownload(String id){
	    	SQLiteDatabase db = getReadableDatabase();
	    	String query="SELECT * FROM keystore where contentID=?";
	        Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(id)}); 
	        Item item = null;
	        if (cursor.moveToFirst()) {
	            do {
	            	item=new Item();
	            	item.rating=cursor.getString(0);
	            	item.note=cursor.getString(1);
	            	item.remark=cursor.getString(2);
	            	item.host=cursor.getString(3);
	            	item.imageUrl=cursor.getString(4);
	            	item.region=cursor.getString(5);
	            	item.language=cursor.getString(6); //image
	            	try {
	            		// A status that is null or not a number is printed and skipped, leaving
	            		// comments at its default.
	            		item.comments=Integer.parseInt(cursor.getString(7));
	            	}catch (Exception e) {
	            		e.printStackTrace();
	            	}
	            	item.maxLength=cursor.getString(8);
	            	item.minLength=cursor.getString(9);
	            	item.limit=cursor.getString(10);
	            	// Unlike the status, this parse is not guarded, so a null or non-numeric
	            	// expDate throws out of the method.
	            	item.endTime=Long.parseLong(cursor.getString(11));
	            	item.suffix=cursor.getString(12);
	            	item.template=cursor.getString(13);
	            	item.prefix=cursor.getString(14);
	            	item.defaultValue=cursor.getString(15);
	            	item.alias=cursor.getString(16);
	            	item.mode=cursor.getString(17); //licType
	            	// A null rating value makes parseFloat throw out of the method.
	            	item.scale=Float.parseFloat(cursor.getString(18));
	            	item.slug=cursor.getString(19);
	            	item.origin=cursor.getString(20);
	            	item.sort=cursor.getString(cursor.getColumnIndex("downloadlink"));
	            	item.score=cursor.getString(cursor.getColumnIndex("pid"));
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return item;
	    	
	    }
	    /**
	     * Same positional layout as getDownload, but here the downloadStatus parse is not guarded,
	     * so a null or non-numeric status also throws out.
	     */
	    synchronized public Item getWishlistItem(String id){
	    	SQLiteDatabase db = getReadableDatabase();
	    	String query="SELECT * FROM wishlist where contentID=?";
	        Cursor cursor=db.rawQuery(query,new String[]{String.valueOf(id)});
	        Item item = null;
	        if (cursor.moveToFirst()) {
	            do {
	            	item=new Item();
	            	item.rating=cursor.getString(0);
	            	item.note=cursor.getString(1);
	            	item.remark=cursor.getString(2);
	            	item.host=cursor.getString(3);
	            	item.imageUrl=cursor.getString(4);
	            	item.region=cursor.getString(5);
	            	item.language=cursor.getString(6); //image

	            		item.comments=Integer.parseInt(cursor.getString(7));

	            	item.maxLength=cursor.getString(8);
	            	item.minLength=cursor.getString(9);
	            	item.limit=cursor.getString(10);
	            	item.endTime=Long.parseLong(cursor.getString(11));
	            	item.suffix=cursor.getString(12);
	            	item.template=cursor.getString(13);
	            	item.prefix=cursor.getString(14);
	            	item.defaultValue=cursor.getString(15);
	            	item.alias=cursor.getString(16);
	            	item.mode=cursor.getString(17); //licType
	            	// Column 18 is downloadlink in the wishlist table.
	            	item.sort=cursor.getString(18);
	            } while (cursor.moveToNext());
	        }
	        cursor.close();
	        return item;

	    }

	/**
	 * Runs the delete on the connection returned by getReadableDatabase. Callers get true whether
	 * or not it succeeded.
	 */
	synchronized public boolean clearKeystore() {
		try {
			SQLiteDatabase db = getReadableDatabase();
			db.execSQL("delete from keystore");
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
	    return true;	
		}
		    /**
		     * Field mapping matches saveKeystoreItem (label, extra, link, date, caption);
		     * contentID is also copied into rating so callers using either field find it.
		     */
		    synchronized public ArrayList<Item> getDownloads(){
		    	ArrayList<Item> downloadList=new ArrayList<Item>();
		    	SQLiteDatabase db = getReadableDatabase();
		        Cursor cursor=db.rawQuery("SELECT * FROM keystore",null); 
		        Item item;
		        if (cursor.moveToFirst()) {
		            do {
		            	item=new Item();
		            	item.label=cursor.getString(0);
		            	item.rating=cursor.getString(0);
		            	item.note=cursor.getString(1);
		            	item.extra=cursor.getString(2);
		            	item.link=cursor.getString(3);
		            	item.imageUrl=cursor.getString(4);
		            	item.region=cursor.getString(5);
		            	item.date=cursor.getString(6); //image
		            	try {
		            		item.comments=Integer.parseInt(cursor.getString(7));
		            	}catch (Exception e) {
		            		e.printStackTrace();
		            	}
		            	item.maxLength=cursor.getString(8);
		            	item.minLength=cursor.getString(9);
		            	item.limit=cursor.getString(10);
		            	item.endTime=Long.parseLong(cursor.getString(11));
		            	item.suffix=cursor.getString(12);
		            	item.caption=cursor.getString(13);
		            	item.prefix=cursor.getString(14);
		            	item.defaultValue=cursor.getString(15);
		            	item.alias=cursor.getString(16);
		            	item.mode=cursor.getString(17); //licType
		            	item.scale=Float.parseFloat(cursor.getString(18));
		            	item.slug=cursor.getString(19);
		            	// Overwrites the fileSize value set above with filesizedisplay;
		            	// saveKeystoreItem writes the same extra into both columns.
		            	item.extra=cursor.getString(20);
		            	item.sort=cursor.getString(cursor.getColumnIndex("downloadlink"));
		            	item.path=cursor.getString(cursor.getColumnIndex("pid"));
		            	item.thumbnail=cursor.getString(cursor.getColumnIndex("sdesc"));
		            	downloadList.add(item);
		            } while (cursor.moveToNext());
		        }
		        cursor.close();
		        return downloadList;
		    	
		    }
		    /**
		     * Returns every wishlist row in table order, with no sorting, and an empty list when
		     * the table is empty.
		     */
		    synchronized public ArrayList<Item> getWishlist(){
		    	ArrayList<Item> downloadList=new ArrayList<Item>();
		    	SQLiteDatabase db = getReadableDatabase();
		        Cursor cursor=db.rawQuery("SELECT * FROM wishlist",null);
				Item item;
		        if (cursor.moveToFirst()) {
		            do {
		            	item=new Item();
		            	item.rating=cursor.getString(0);
		            	item.note=cursor.getString(1);
		            	item.remark=cursor.getString(2);
		            	item.host=cursor.getString(3);
		            	item.imageUrl=cursor.getString(4);
		            	item.region=cursor.getString(5);
		            	item.language=cursor.getString(6); //image
						// The image goes into both language and hint, so saveWishlistItem finds it
						// whichever field it tests first.
						item.hint=cursor.getString(6);
		            	try {
		            		item.comments=Integer.parseInt(cursor.getString(7));
		            	}catch (Exception e) {
		            		e.printStackTrace();
		            	}
		            	item.maxLength=cursor.getString(8);
		            	item.minLength=cursor.getString(9);
		            	item.limit=cursor.getString(10);
		            	item.endTime=Long.parseLong(cursor.getString(11));
		            	item.suffix=cursor.getString(12);
		            	item.template=cursor.getString(13);
		            	item.prefix=cursor.getString(14);
		            	item.defaultValue=cursor.getString(15);
		            	item.alias=cursor.getString(16);
		            	item.mode=cursor.getString(17); //licType
		            	downloadList.add(item);
		            } while (cursor.moveToNext());
		        }
		        cursor.close();
		        return downloadList;
		    	
		    }
}
