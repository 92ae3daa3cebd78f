package com.welritro.cms.front.and.model;

import java.io.Serializable;

// The data model entity of Tag
public class Tag implements Serializable {
	/**
	 * Fields start at -1 and empty strings rather than null.
	 */
	public int id = -1;
	public String name = "";
	public String value = "";
}
