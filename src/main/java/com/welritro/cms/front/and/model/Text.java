package com.welritro.cms.front.and.model;

// The data model entity of Text
public class Text extends Item {
	/**
	 * Kind stays 1, the same value Item gives by default.
	 */
	public Text() {
		super();
		this.kind = 1;
	}
}
