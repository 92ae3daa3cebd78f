package com.welritro.cms.front.and.model;

import java.io.Serializable;

// The data model entity of a content request: the content to show or to fetch related items for
public class ContentRequest implements Serializable {
	/**
	 * Every field defaults to "" rather than null, so fields can be compared with equals without a
	 * null check.
	 */
	public String itemId = "";
	public String contentType = "";
	public String mlink = "";
	public String title = "";
	public String name = "";
	public String shortDescription = "";
	public String longDescription = "";
	public String thumbnail = "";
	public String largeImage = "";
	public String smallImage = "";
	public String splashImage = "";
	public String email = "";
	public String packageName = "";
	public String size = "";
	public String fileLink = "";
	public String fileName = "";
	public String query = "";
	public String phone = "";
	public String placeholder = "";
	public String contentWidget = "";
}
