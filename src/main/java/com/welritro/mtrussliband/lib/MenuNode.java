package com.welritro.mtrussliband.lib;

import android.graphics.Bitmap;

/**
 * One option, licence offer or recommendation read from a server response line.
 */
public class MenuNode {
	/**
	 * All text fields start non-null, so a field the response line lacks still reads as a string.
	 */
	public int id = 0;
	public int entryId = 0;
	public int type = 0;
	public int licType = 0;
	public int menuType = 0;
	public int order = 0;
	public String title = "";
	public String licPeriod = "0";
	public String shortCode = "";
	public String keyword = "";
	public String price = "";
	public String link = "";
	public String message = "";
	public String networks = "";
	public String licenseOptions = "";
	public Bitmap icon = null;
}
