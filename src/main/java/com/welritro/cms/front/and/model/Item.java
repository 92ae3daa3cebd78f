/*
 * Holds one content record as a serializable bag of public fields, most starting as empty strings,
 * numeric text or fixed numbers, and each list starting empty. Banner, Gallery, Header, Image,
 * Text and Video extend it and change only kind in their constructors. Equality looks at rating
 * and score alone.
 */
package com.welritro.cms.front.and.model;

import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.welritro.cms.front.and.Category;

import java.io.Serializable;
import java.util.ArrayList;

// The data model entity of Item
public class Item implements Serializable {
	/**
	 * Kept fixed, so serialized items still read back only while the field set stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	public String subtitle = "";
	public String name = "";
	public boolean selected = false;
	public int index = -1;
	public String label = "";	
	public String description = "";
	public String imageUrl = "";
	public int priority = 0;
	public int rank = 0;
	public int count = 0;
	public String link = ""; 
	public String thumbnail = ""; 
	public String summary = "";
	public String author = "";	
	public String date = "";			
	public String time = "";			
	public String category = "";			
	public String color = "";
	public String icon = "";
	public String tag = ""; 			
	public String extra = ""; 
	public int state = 0;
	public String key = "";
	public String value = "";
	public String text = "";
	public String code = "";
	public String caption = "";
	public String footer = "";
	public int position = -1;
	public int width = 0;
	public int height = 0;
    public int depth = 0;
    public int parentId = -1;
    public int level = 0;
    public String path = "";
	public String source = "";  
	/**
	 * Nested items form a tree; the list starts empty so callers can add without a null check.
	 */
	public ArrayList<Item> children = new ArrayList<Item>();
	public int order = 0;
	public String origin = "";
	/**
	 * Rating and score are kept as text, and equals compares them as strings, so "0" and "0.0"
	 * count as different.
	 */
	public String rating = "0";
	public String score = "0";
	public String host = "";
    public String port = "";
	public String protocol = "";
	public String encoding = "";
	public String language = "";
	public String region = "";
	public int version = 1;
	public int revision = 0;
	public float scale = 1.0f;
	/**
	 * Defaults to 1; subclasses set Banner 3, Gallery 10, Header 2, Video 2, Image 1 and Text 1,
	 * so kind alone cannot tell Header from Video or Image from Text.
	 */
	public int kind = 1;
	public String alias = ""; 
	public String title = "";
	public String slug = "";
	public boolean enabled = false;
	public String email = "";
	public String phone = "";
	public String address = "";
	public ArrayList<Attachment> attachments = new ArrayList<Attachment>();
	public String query = ""; 
	public String filter = "";
	public String sort = "";
	public String group = "";
	public String note = "";
	public String remark = "";
	public String maxLength = "10000";
	public String minLength = "10000";
	public String limit = "-1"; 
	public long startTime = 0;
	public long endTime = 0;
	public String prefix = "_SF_";
	public String suffix = "_SF_";
	public String template = "";
	public String defaultValue = "0";
	public int sequence = -1;
	public String mode = "2";
	public String hint = "";
	public String placeholder = "";
	public ArrayList<String> keywords = new ArrayList<String>();
	public ArrayList<Category> categories = new ArrayList<Category>();
	public int columns = 4; 
	/**
	 * Transient, so these Android view objects are skipped by serialization and read back as null.
	 */
	public transient NotificationCompat.Builder notification = null;
	public transient RemoteViews remoteViews = null;
	public long createdAt = 0;
	public long updatedAt = 0;
	public String owner = "";
	public String editor= "";
	public String reviewer= "";
	public String views = "0";
	public int likes = 0;
	public int shares = 0;
	public int comments = 0;
	public int lastResult = -999;
	public int retries = 0;
	
	public String message = "";
	public String detail = "";
	public boolean visible = true;
	
	/**
	 * Names, links and other fields are ignored: two items with different titles but the default
	 * rating "0" and score "0" are equal. TextUtils.equals also treats two null values as equal.
	 */
	@Override
	public boolean equals(Object i) {
		if (this == i) return true;
		if (!(i instanceof Item)) return false;
		Item item = (Item)i; 
		if (TextUtils.equals(item.rating, this.rating) && TextUtils.equals(item.score, this.score)) {
			return true;
		}else {			
			return false;
		}
	}
}
