package com.welritro.cms.front.and.model;

// The data model entity of Video
public class Video extends Item {
	/**
	 * Sets kind after super() so it replaces Item's default of 1.
	 */
	public Video() {
		super();
		this.kind = 2;
	}
}
