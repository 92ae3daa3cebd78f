package com.welritro.cms.front.and.model;

// The data model entity of Gallery
public class Gallery extends Item {
	/**
	 * Sets kind after super() so it replaces Item's default of 1.
	 */
	public Gallery() {
		super();
		this.kind = 10;
	}
}
