package com.welritro.cms.front.and.model;

// The data model entity of Image
public class Image extends Item {	
	/**
	 * Kind stays 1, the same value Item gives by default.
	 */
	public Image() {
		super();
		this.kind = 1;
	}
}
