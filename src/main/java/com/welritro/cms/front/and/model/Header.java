package com.welritro.cms.front.and.model;

// The data model entity of Header
public class Header extends Item {
	/**
	 * Sets kind after super() so it replaces Item's default of 1.
	 */
	public Header() {
		super();
		this.kind = 2;
	}
}
