package com.welritro.cms.front.and.model;

// The data model entity of a home tab: its title and the mlink its content is fetched with
public class TabItem {
	public String title = "";
	/**
	 * category holds the mlink used to fetch the tab's content.
	 */
	public String category = "";
}
