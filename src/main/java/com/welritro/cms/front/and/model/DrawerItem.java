package com.welritro.cms.front.and.model;

import java.util.ArrayList;

// The data model entity of a drawer menu section (groupName, children) or entry (title, type, links)
public class DrawerItem {
	public String groupName = "";
	public String title = "";
	/**
	 * Stays -1 until a type is set. Section type 3 is a content group, shown by
	 * ContentGroupFragment.
	 */
	public int type = -1;
	public String webLink = "";
	public String contentLink = "";
	public ArrayList<DrawerItem> children = new ArrayList<DrawerItem>();
}
