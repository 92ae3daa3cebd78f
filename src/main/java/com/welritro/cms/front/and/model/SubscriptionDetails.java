package com.welritro.cms.front.and.model;

// The data model entity of the user's subscription ("subdetails")
public class SubscriptionDetails {
	/**
	 * Fields start as "", never null, so they can be joined into display text directly.
	 */
	public String status = "";
	public String createdDate = "";
	public String renewalDate = "";
	public String plan = "";
	public String message = "";
}
