/*
 * Mutable holder of a key, value, label and count; the strings start empty and the count starts at
 * zero.
 */
package com.welritro.cms.front.and.core;

public class CmsConfigEntry {

	public String key = "";
	public String value = "";

	public String label = "";
	public int    count = 0;
}
