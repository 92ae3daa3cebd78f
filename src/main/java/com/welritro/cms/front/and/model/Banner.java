package com.welritro.cms.front.and.model;

// The data model entity of Banner
public class Banner extends Item {
	/**
	 * Sets kind after super() so it replaces Item's default of 1.
	 */
	public Banner() {
		super();
		this.kind = 3;
	}
}
