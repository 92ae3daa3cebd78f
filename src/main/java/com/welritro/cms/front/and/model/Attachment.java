package com.welritro.cms.front.and.model;

import java.io.Serializable;

// The data model entity of a licence offer ("licencegroup"); value and price are the purchase and price ids
public class Attachment implements Serializable {
	/**
	 * Every field defaults to "" rather than null, so equals can be called on any of them.
	 */
	public String value = "";
	public String price = "";
	public String currency = "";
	public String licenceKey = "";
	public String type = "";
	public String text = "";
	public String sku = "";
	public String text2 = "";
	public String enabled = "";
	public String link = "";
	public String backgroundColor = "";
	public String textColor = "";
}
