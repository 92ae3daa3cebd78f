package com.welritro.cms.front.and.model;

import java.io.Serializable;

// The data model entity of Link
public class Link implements Serializable {
	/**
	 * Fields start as empty strings, so readers need no null checks.
	 */
	public String href = "";
	public String text = "";
	public String type = "";	
	// the signed-in user's profile when this Link is AppSession.config
	public String name = "", email = "", imageUrl = "";
}
