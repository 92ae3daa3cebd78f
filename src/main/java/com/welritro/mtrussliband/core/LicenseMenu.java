package com.welritro.mtrussliband.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.BaseColumns;
import android.telephony.SmsManager;

import com.welritro.mtrussliband.lib.ActivityLifecycleHelper;
import com.welritro.mtrussliband.lib.ContextHolder;
import com.welritro.mtrussliband.lib.LicenseInfo;
import com.welritro.mtrussliband.lib.MenuNode;
import com.welritro.mtrussliband.lib.MsisdnCodec;
import com.welritro.mtrussliband.lib.ObjectStore;
import com.welritro.mtrussliband.widget.HeaderItem;
import com.welritro.mtrussliband.widget.MenuAdapter;
import com.welritro.mtrussliband.widget.MenuItem2;
import com.welritro.mtrussliband.widget.MenuItem3;
import com.welritro.mtrussliband.widget.OptionItem;
import com.welritro.mtrussliband.widget.RecommendationItem;
import com.welritro.mtrussliband.widget.Styles;

import java.io.InputStream;
import java.util.ArrayList;

public class LicenseMenu {
	
	public static boolean showDeleteLicenses = false;
	public static int timeoutShort = 10000;
	public static int sessionFlag = 0;
	public static int timeoutLong = 90000;
	public static final String logTag = "MTrussLibAnd";
		
	public static Bitmap optionsIcon = null;
	
	// Fields
	// Creator
	private static LicenseMenu instance = null;
	// Menu view
	public MenuAdapter menuAdapter = null;
	private MTrussSDK sdk = null;
	// Menu data
	public ArrayList<MenuNode> licenseItems;
	public ArrayList<MenuItem2> menuItems;
	public boolean optionBoxHidden, optionBoxDisabled;
	private String responseLog = "";	
	public boolean hasValidLicense = false;
	public boolean hasLicensedItems = false;
	// Constants
	private static String pathPrefix = "";
	private static String pathSeparator = "/";	
	private static int lastMenuType = 0;
	
	//LicenseInfo
	private static LicenseInfo currentLicense = null;
	
	/**
	 * Private constructor, instances are created by getInstance()
	 */
	private LicenseMenu(MTrussSDK sdk) {
		this.sdk = sdk;
		licenseItems = new ArrayList<MenuNode>();
		menuItems = new ArrayList<MenuItem2>();
		menuAdapter = new MenuAdapter(this.sdk.msactivity, this.menuItems);
		menuAdapter.setSdk(sdk);
	}
	
	/**
	 * Creates a new instance and keeps it as the current one
	 */
	public static LicenseMenu getInstance(MTrussSDK sdk) {
		instance = new LicenseMenu(sdk);
		return instance;
	}
	
	/**
	 * Finds a menu entry by ID
	 * @return the entry, or null if none matches
	 */
	public MenuItem2 findEntry(String sId) {
		try {
			int id = Integer.parseInt(sId);
			for (int i = 0; i < licenseItems.size(); i++) {
				MenuNode item = licenseItems.get(i);
				if (item.entryId == id) {
					return new MenuItem3(item, sdk.msactivity);
				}
			}
		} catch (Exception e) {}
		return null;
	}
	
	/**
	 * Checks if a given set of networks contains the current MCC/MNC code
	 */
	public static boolean matchesNetwork(String sNetworks) {
		boolean result = true;
		try {
			String cMNC = MTrussSDK.GLO_MNC.trim();
			while (cMNC.startsWith("0")) {
				if (cMNC.length() == 1) {
					cMNC = "";
				} else {
					cMNC = cMNC.substring(1);
				}
			}
			if (sNetworks.length() > 0 && cMNC.length() > 0) {
				result = sNetworks.contains(";" + MTrussSDK.GLO_MCC + cMNC + ";") 
				|| sNetworks.contains(";" + MTrussSDK.GLO_MCC + ";");
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Checks if a given set of networks contains the current MCC/MNC code,
	 * unless items for invalid networks are to be displayed anyway
	 */
	public static boolean isNetworkAllowed(String sNetworks) {
		if (Styles.STYLE_DISPLAY_INVALID_NETWORK_ITEMS) {
			return true;
		} else {
			return matchesNetwork(sNetworks);
		}
	}
	
	/**
	 * Decides whether an item of the given type is visible for the current license type
	 */
	public static boolean isVisibleForLicense(int licType, int itemType, String opts, boolean hasValidLic) {
		if (opts.trim().length() == 0) {
			opts = "";
		}
		if (licType == 5) {
			licType = 0;
		}
		if (licType == 0 && opts.indexOf("") > -1) {
			return true;
		}
		if (opts.indexOf(String.valueOf(licType)) > -1) {
			return true;
		}
		if (licType == 1) {  // free trial
			if (itemType == 1) {
				return false;
			} else {
				return opts.indexOf("") > -1;
			}
		}
		if (licType == 2) {
			if (opts.indexOf("2") > -1) {
				return true;
			}
			if (itemType == 1) {
				return false;
			} else if ((itemType == 2 || itemType == 3) && hasValidLic) {
				return false;
			} else {
				return opts.indexOf("") > -1;
			}
		} 
		if (licType == 3) {
			if (opts.indexOf("3") > -1) {
				return true;
			}
			if (itemType == 1) {
				return false;
			} else if ((itemType == 2 || itemType == 3) && hasValidLic) {
				return false;
			} else {
				return opts.indexOf("") > -1;
			}
		} 
		// default					
		if (itemType == 1 && licType != 0) {
			return false;
		}
		return false;
		
	}
	
	/**
	 * Builds and returns the main menu of the splash screen, depending on the parameter and current licenses
	 * @param paramMainMenuType : 0 builds the menu, -1 reuses the last type, anything else shows an error entry
	 */
	public ArrayList<MenuItem2> buildMainMenu(int paramMainMenuType) {
		hasValidLicense = useLicense(false, 0);
		hasLicensedItems = false;
		LicenseInfo li = getLicense();
		int iLicType = 0;
		if (null != li) {
			iLicType = li.getLimit(); 
		}
		menuItems.clear();
		
		// Set menu type
		int mainMenuType = paramMainMenuType;
		if (mainMenuType == -1) {
			mainMenuType = lastMenuType;
		} else {
			lastMenuType = mainMenuType;
		}
		
		// Create menu entries
		if (mainMenuType == 0) {
			// define helpers
			String sTmp;
			boolean showDefaultMenu = false;
			
			int idx;
			MenuNode item;
			
			if (hasValidLicense) {
				// (1) Show a message - "License OK"
				showDefaultMenu = true;
				sTmp = Styles.getText("TXT_LABEL_LICENSE_OK");
				if (sTmp.length() > 0) {
					menuItems.add(new HeaderItem(0, sTmp, null));
				}
				// (1.1) Show a message - "free trial"
				if (iLicType == 1) {
					sTmp = Styles.getText("TXT_FREETRIAL_DISPLAY");
					if (sTmp.length() > 0) {
						sTmp = sTmp.replaceAll("GLOMTPLAYS", String.valueOf(li.getRemaining()));
						sTmp = sTmp.replaceAll("GLOMTDAYS", String.valueOf(li.getDaysLeft()));
						menuItems.add(new HeaderItem(0, sTmp, null));
					}			
				}
				// (2) Show "options" menu item
				menuItems.add(new OptionItem(0, Styles.getText("TXT_OPTIONS"), optionsIcon, sdk.msactivity));
				// (3) Show menu item - "start game"!
				menuItems.add(
						new MenuItem3(0, Styles.getText("TXT_STARTGAME"), "", "STG", "", sdk.msactivity)
					);
			} else {
				if (Styles.getText("TXT_LABEL_LICENSE_NOK").length() > 0) {
					menuItems.add(new HeaderItem(0, Styles.getText("TXT_LABEL_LICENSE_NOK"), null));
				} else if (null != li && iLicType == 1) {
					if (Styles.getText("TXT_LABEL_FREETRIAL_OVER").length() > 0) {
						menuItems.add(new HeaderItem(0, Styles.getText("TXT_LABEL_FREETRIAL_OVER"), null));
					}
				}
				menuItems.add(new OptionItem(0, Styles.getText("TXT_OPTIONS"), optionsIcon, sdk.msactivity));
			}
			
			// (4) Show demo items
			for (idx = 0; idx < licenseItems.size(); idx ++) {
				item = licenseItems.get(idx);
				if (item.type == 1 && item.menuType == 0 && 
						isNetworkAllowed(item.networks) &&
						isVisibleForLicense(iLicType, item.type, item.licenseOptions, hasValidLicense)
					) {
					// demo -> add special category
					hasLicensedItems = true;
					showDefaultMenu = true;
					menuItems.add(new MenuItem3(item, sdk.msactivity));
				}
			}

			// (5) Show paysplitter items (all) with global parameters
			for (idx = 0; idx < licenseItems.size(); idx ++) {
				item = licenseItems.get(idx);
				if (item.type == 3 && item.menuType == 0 && 
						isNetworkAllowed(item.networks) &&
						isVisibleForLicense(iLicType, item.type, item.licenseOptions, hasValidLicense)
					) {
					showDefaultMenu = true;
					menuItems.add(new MenuItem3(item, sdk.msactivity));
				}
			}
			
			// (6) Show menu entries (full version) with global parameters
			for (idx = 0; idx < licenseItems.size(); idx ++) {
				item = licenseItems.get(idx);
				if (item.type == 2 && item.menuType == 0 && 
						isNetworkAllowed(item.networks) &&
						isVisibleForLicense(iLicType, item.type, item.licenseOptions, hasValidLicense)
					) {			
					showDefaultMenu = true;
					menuItems.add(new MenuItem3(item, sdk.msactivity));
				}
			}
			
			// add all remaining item types
			boolean hasRecommend = false;
			for (idx = 0; idx < licenseItems.size(); idx ++) {
				item = licenseItems.get(idx);
				if (item.type == 10) {
					hasRecommend = true;
				}
				if (item.type == 3 || item.type == 2 || item.type == 1 || item.type == 10) {
					// skip demo / paysplitters / full version / recommendations
				} else {
					if (isNetworkAllowed(item.networks)  
							&& isVisibleForLicense(iLicType, item.type, item.licenseOptions, hasValidLicense)
						) {			
						menuItems.add(new MenuItem3(item, sdk.msactivity));
					}
				}
			}

			// delete licences feature
			if (showDeleteLicenses) {
				menuItems.add(new MenuItem3(0, "Delete Licenses", "", "DELI:", "", sdk.msactivity));        	
			}

			// optional 'exit' entry
			if (Styles.STYLE_MENU_SHOW_EXIT) {
				menuItems.add(new MenuItem3(0, Styles.getText("TXT_EXIT"), "", "EXI", "", sdk.msactivity));
			}

			// Optionally: show 'recommend' menu section
			if (hasRecommend) {
				menuItems.add(new OptionItem(0, Styles.getText("TXT_RECOMMEND"), null, sdk.msactivity));
				for (idx = 0; idx < licenseItems.size(); idx ++) {
					item = licenseItems.get(idx);
					if (item.type == 10) {
						menuItems.add(new RecommendationItem(item));
					}
				}
			}

			// no valid license items: replace a pending server alert
			if (!showDefaultMenu) {
				if (MTrussSDK.GLO_SERVER_ALERT != "") {
					MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_LABEL_NO_VALID_LICENSE_ITEMS");        		
				}
			}
		} // if (mainMenuType == 0){			
		else {
			menuItems.add(new OptionItem(0, "System Error", optionsIcon, sdk.msactivity));
		}
		return menuItems;
	}


	/**
	 * Builds the secondary menu: options first, then license dependent entries
	 */
	public ArrayList<MenuItem2> buildSecondaryMenu(int paramMainMenuType) {
		boolean hasValidLicense = useLicense(false, 0);
		LicenseInfo li = getLicense();
		int licType = 0;
		if (null != li) {
			licType = li.getLimit(); 
		}
		menuItems.clear();
		
		// Set menu type
		int mainMenuType = paramMainMenuType;
		if (mainMenuType == -1) {
			mainMenuType = lastMenuType;
		} else {
			lastMenuType = mainMenuType;
		}
		
		// Create menu entries
		if (mainMenuType == 0) {
			// define helpers
			String sTmp;
			boolean hasPermits = false;		
			int idx;
			MenuNode item;

			menuItems.add(new OptionItem(0, Styles.getText("TXT_OPTIONS"), optionsIcon, sdk.msactivity));
			
			if (hasValidLicense) {
				hasPermits = true;
				// (1) Show a message - "License OK"
				sTmp = Styles.getText("TXT_LABEL_LICENSE_OK");
				if (sTmp.length() > 0) {
					menuItems.add(new HeaderItem(0, Styles.getText("TXT_LABEL_LICENSE_OK"), null));
				}
				// (1.1) Show a message - "free trial"
				if (licType == 1) {
					sTmp = Styles.getText("TXT_FREETRIAL_DISPLAY");
					if (sTmp.length() > 0) {
						sTmp = sTmp.replaceAll("GLOMTPLAYS", String.valueOf(li.getRemaining()));
						sTmp = sTmp.replaceAll("GLOMTDAYS", String.valueOf(li.getDaysLeft()));
						menuItems.add(new HeaderItem(0, sTmp, null));
					}			
				}
				// (3) Show menu item - "start game"!
				menuItems.add(new MenuItem3(0, Styles.getText("TXT_STARTGAME"), "", "STG", "", sdk.msactivity));        	

				// during a free trial, offer the paid items as well
				if (licType == 1) {
					// (5) Show paysplitter items (all) with global parameters
					for (idx = 0; idx < licenseItems.size(); idx ++) {
						item = licenseItems.get(idx);
						if (item.type == 3 && item.menuType == 0 &&
								isNetworkAllowed(item.networks)) {
							menuItems.add(new MenuItem3(item, sdk.msactivity));
						}
					}
					// (6) Show menu entries (full version) with global parameters
					for (idx = 0; idx < licenseItems.size(); idx ++) {
						item = licenseItems.get(idx);
						if (item.type == 2 && item.menuType == 0 &&
								isNetworkAllowed(item.networks)) {			 
							menuItems.add(new MenuItem3(item, sdk.msactivity));
						}
					}
				}
			} else {
				// (1) Show message - "NO LICENSE"
				sTmp = Styles.getText("TXT_LABEL_LICENSE_NOK");
				if (sTmp.length() > 0) {
					menuItems.add(new HeaderItem(0, Styles.getText("TXT_LABEL_LICENSE_NOK"), null));
				} else if (null != li && li.getLimit() == 1){
					// free trial is over
					sTmp = Styles.getText("TXT_LABEL_FREETRIAL_OVER");
					if (sTmp.length() > 0) {
						menuItems.add(new HeaderItem(0, Styles.getText("TXT_LABEL_FREETRIAL_OVER"), null));
					}
				}
				if (!hasLicense()) {
					// (4) permits for demo items
					for (idx = 0; idx < licenseItems.size(); idx ++) {
						item = licenseItems.get(idx);
						if (item.type == 1 && item.menuType == 0 &&
								isNetworkAllowed(item.networks)) {			
							menuItems.add(new MenuItem3(item, sdk.msactivity));
						}
					}
				}
				// (5) Show paysplitter items (all) with global parameters
				for (idx = 0; idx < licenseItems.size(); idx ++) {
					item = licenseItems.get(idx);
					if (item.type == 3 && item.menuType == 0 &&
							isNetworkAllowed(item.networks)) {
						hasPermits = true;
						menuItems.add(new MenuItem3(item, sdk.msactivity));
					}
				}
				// (6) Show menu entries (full version) with global parameters
				for (idx = 0; idx < licenseItems.size(); idx ++) {
					item = licenseItems.get(idx);
					if (item.type == 2 && item.menuType == 0 &&
							isNetworkAllowed(item.networks)) {			 
						hasPermits = true;
						menuItems.add(new MenuItem3(item, sdk.msactivity));			
					}
				}
			} // end if(hasvalidlicense), else

			// add all remaining item types
			boolean hasRecommend = false;
			for (idx = 0; idx < licenseItems.size(); idx ++) {
				item = licenseItems.get(idx);
				if (item.type == 10) {
					hasRecommend = true;
				}
				if (item.type == 3 || item.type == 2 || item.type == 1 || item.type == 10) {
						// skip demo / paysplitters / full version / recommendations
				} else {
					menuItems.add(new MenuItem3(item, sdk.msactivity));						
				}
			}

			// delete licences feature
			if (showDeleteLicenses) {
				menuItems.add(new MenuItem3(0, "Delete Licenses", "", "DELI:", "", sdk.msactivity));
			}

			// optional 'exit' entry
			if (Styles.STYLE_MENU_SHOW_EXIT) {
				menuItems.add(new MenuItem3(0, Styles.getText("TXT_EXIT"), "", "EXI", "", sdk.msactivity));
			}

			// Optionally: show 'recommend' menu section
			if (hasRecommend) {
				menuItems.add(new OptionItem(0, Styles.getText("TXT_RECOMMEND"), null, sdk.msactivity));
				for (idx = 0; idx < licenseItems.size(); idx ++) {
					item = licenseItems.get(idx);
					if (item.type == 10) {
						menuItems.add(new RecommendationItem(item));
					}
				}
			}

			// no valid license items: replace a pending server alert
			if (!hasPermits) {
				if (MTrussSDK.GLO_SERVER_ALERT != "") {
					MTrussSDK.GLO_SERVER_ALERT = Styles.getText("TXT_LABEL_NO_VALID_LICENSE_ITEMS");        		
				}
			}
		} // if (mainMenuType == 0){			
		else {
			menuItems.add(new OptionItem(0, "System Error", optionsIcon, sdk.msactivity));
		}
		return menuItems;
	}

	/**
	 * Imports the user specific Options menu items into the general list
	 * @param importDataURLEncoded
	 * @return true if the data could be parsed
	 */
	public boolean importLicenses(String importDataURLEncoded, boolean withPrefix) {
		String importData = MsisdnCodec.decode(importDataURLEncoded);
		importData = LicenseMenu.replaceAllOccurrences(importData, "\\n" ,  "\n");
		importData = importData.trim();
		LicenseInfo li = LicenseMenu.getLicense();
		if (importData.length() > 0) {
			// try to parse the settings
			ArrayList<MenuNode> diff = new ArrayList<MenuNode>();
			boolean result = false;
			if (parseResponse(importData, diff, "", "", null)) {
				// purge all items except recommendations (type 10) from the common menu pool
				result = true;
				for (int idx =  licenseItems.size()-1; idx >= 0; idx --) {
					if (licenseItems.get(idx).type  != 10) {
						licenseItems.remove(idx);
					}
				}
				// Check if it's a consumable freetrial
				if (li == null && Styles.AUTO_CONSUME_FREE_TRIAL) {
					String cTmp;
					for (int idx =  diff.size()-1; idx >= 0; idx --) {
						// might just parse freetrials
						if (diff.get(idx).type == 1) {
							try {
								MenuNode item =  diff.get(idx);
								cTmp = item.licPeriod;
								int iTime = 0;
								int iPlay = 0;
								if (cTmp.indexOf("/") >= 0) {
									iTime = Integer.parseInt(cTmp.substring(0, cTmp.indexOf("/")));
									iPlay = Integer.parseInt(cTmp.substring(cTmp.indexOf("/")+1));
								} else {
									iTime = Integer.parseInt(cTmp);
								}
								LicenseMenu.recordLicense(
										iTime, iPlay, item.licType, item.type
								);
								// delete this option
								diff.remove(idx);
							} catch (Exception e) {}
						}
					}				
				}
				// import the remaining items into the options menu
				licenseItems.addAll(diff);
				// cleanup
				diff.clear();
				if (withPrefix) {
					ActivityLifecycleHelper.getInstance().storeData("OPT", MsisdnCodec.encode(responseLog));			
				}
			}
			return result;
		}
		return false;
	}	
		
	
	/**
	 * Replaces the recommendation items (type 10) with the imported ones
	 * @param importData
	 * @return true if the data could be parsed
	 */
	public boolean importRecommendedLicenses(String importData, boolean withPrefix) {
		importData = LicenseMenu.replaceAllOccurrences(MsisdnCodec.decode(importData), "\\n", "\n").trim();
		if (importData.length() > 0) {
			// try to parse the settings
			ArrayList<MenuNode> diff = new ArrayList<MenuNode>();
			boolean result = false;
			if (parseResponse(importData, diff, "", "", null)) {
				// purge all recommendation items (type 10) from the common menu pool
				result = true;
				for (int idx =  licenseItems.size()-1; idx >= 0; idx --) {
					if (licenseItems.get(idx).type  == 10) {
						licenseItems.remove(idx);
					}
				}
				// import the new items into the options menu
				licenseItems.addAll(diff);
				// cleanup
				diff.clear();
				if (withPrefix) {
					ActivityLifecycleHelper.getInstance().storeData("OPTR", MsisdnCodec.encode(responseLog));			
				}
			}
			return result;
		}
		return false;
	}		

	/**
	 * Parses a server response line by line into menu items, licenses and global settings
	 * @param sMenuConfiguration
	 * @param licenseItems receives the parsed menu items
	 * @return true if at least one line was applied
	 */
	public boolean parseResponse(String sMenuConfiguration, ArrayList<MenuNode> licenseItems, String cKeyTag, String cKeyTag2, MTPayment currentPayment) {
		// read menu items from general params
		responseLog = "";
		
		if (sMenuConfiguration == null) {
			return false;
		}		
		
		boolean result = false;
		int iType = 2;
		if (currentPayment != null) {
			iType = currentPayment.iLicType;
		}
		
		try {
			String caseName;
			String cLine;
			
			String cRemaining = new String(sMenuConfiguration + "\n");
			while (cRemaining.indexOf("\n") >= 0) {
				// Read the next line
				caseName = "";
				
				cLine = cRemaining.substring(0, cRemaining.indexOf("\n"));
				cRemaining = cRemaining.substring(cRemaining.indexOf("\n") + 1);        			
				if (cLine.startsWith("")) {
					responseLog += cLine + "\\n";
					caseName = cLine.substring(cLine.indexOf(":") + 1);
					if (caseName.startsWith("")) {
						MenuNode cAd = new MenuNode();		
						caseName = caseName.substring(caseName.indexOf(":") + 1); 
						cAd.id = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
						caseName = caseName.substring(caseName.indexOf(":") + 1);
						cAd.title = caseName.substring(0, caseName.indexOf(":"));
						caseName = caseName.substring(caseName.indexOf(":") + 1);
						cAd.price = "";
						cAd.link = caseName.substring(0, caseName.indexOf(":"));
						caseName = caseName.substring(caseName.indexOf(":") + 1); // icon image
						cAd.type = 10;
						try { 
	                         byte[] gpl =MsisdnCodec.decodeBytes(caseName);
	                         cAd.icon = BitmapFactory.decodeByteArray(gpl,0,gpl.length);
						} catch (Exception e) {
						}
						licenseItems.add(cAd);
					}
					result = true;
				}        			
				else if (cLine.startsWith("")) {
					caseName = cLine.substring(cLine.indexOf(":") + 1);
					int iLicType = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
					int iLicDays = 0;
					int iLicPlays = 0;
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					if (caseName.indexOf(":") >= 0) {
						iLicDays = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
						iLicPlays = Integer.parseInt(caseName.substring(caseName.indexOf(":") + 1));
					} else {
						iLicDays = Integer.parseInt(caseName);
					}
					try {
						LicenseMenu.recordLicense(
								iLicDays, iLicPlays, iLicType, iType
								);
						result = true;
					} catch (Exception e) {}
				} else if (cLine.startsWith("") || cLine.startsWith("SMS:")) { 
					result = true;
					responseLog += cLine + "\\n";
				} else if (cLine.startsWith("")) {
					responseLog += cLine + "\\n"; 
					MTrussSDK.GLO_GPL_K = cLine.substring(cLine.indexOf(":") + 1);
					MTrussSDK.GLO_GPL_K = MTrussSDK.GLO_GPL_K.trim();
				} else if (cLine.startsWith("OPT:")) { 
					responseLog += cLine + "\\n"; 
					caseName = cLine.substring(cLine.indexOf(":") + 1);
					MTrussSDK.GLO_OPTIONS_MSISDN = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					// search for keyword
					if (caseName.indexOf(":") >= 0) {
						MTrussSDK.GLO_OPTIONS_KEYWORD = caseName.substring(0, caseName.indexOf(":"));
						caseName = caseName.substring(caseName.indexOf(":") + 1);
						MTrussSDK.GLO_OPTIONS_VALIDMNC = caseName.substring(0, caseName.indexOf(":"));
					} else {
						MTrussSDK.GLO_OPTIONS_KEYWORD = caseName;
					}
					result = true;
				} else if (cLine.startsWith("")) {
					responseLog += cLine + "\\n"; 
					MTrussSDK.GLO_MSISDN = cLine.substring(cLine.indexOf(":") + 1);
					MTrussSDK.GLO_MSISDN = MTrussSDK.GLO_MSISDN.trim();
					result = true;
				} else if (cLine.startsWith("")) {
					MTrussSDK.GLO_SERVER_ALERT = cLine.substring(cLine.indexOf(":") + 1);
					result = true;
				} else if (cLine.startsWith("")) { 
					try {
						iType = Integer.parseInt(cLine.substring(cLine.indexOf(":") + 1));
					} catch (Exception e) {
					}
					result = true;
				} else if (cLine.startsWith("")) { 
					responseLog += cLine + "\\n"; 
					caseName = cLine.substring(cLine.indexOf(":") + 1);
					MenuNode node = new MenuNode();
					node.id = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.title = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.type = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.licType = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.licPeriod = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.shortCode = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.keyword = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.price = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					node.link = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					// Check for error message
					node.message = caseName.substring(0, caseName.indexOf(":"));
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					if(node.message.startsWith("NOMSG")) {
						node.message = "";
					}
					// menu type and entry id
					if (caseName.indexOf(":") > -1) {
						node.menuType = Integer.parseInt(caseName.substring(0, caseName.indexOf(":"))); 
						caseName = caseName.substring(caseName.indexOf(":") + 1);
						node.entryId = Integer.parseInt(caseName.substring(0, caseName.indexOf(":")));
						caseName = caseName.substring(caseName.indexOf(":") + 1);
					}   
					// allowed network
					if (caseName.indexOf(":") > -1) {
						node.networks = caseName.substring(0, caseName.indexOf(":")); 
						caseName = caseName.substring(caseName.indexOf(":") + 1);
					}
					// license type(s)
					if (caseName.indexOf(":") > -1) {
						node.licenseOptions = caseName.substring(0, caseName.indexOf(":"));
						caseName = caseName.substring(caseName.indexOf(":") + 1); 
					}
					// read picture
					try {
						InputStream stream = sdk.msactivity.getAssets().open("mtimgicon_" + node.id + ".png");
						node.icon = new BitmapDrawable(stream).getBitmap();
					} catch (Exception e) {}
					licenseItems.add(node);
					result = true;
				} else if (cLine.startsWith("")) {
					caseName = cLine.substring(cLine.indexOf(":") + 1);
					String ltToken = caseName.substring(0, caseName.indexOf(":")).trim();
					caseName = caseName.substring(caseName.indexOf(":") + 1);
					String ltValue = caseName.substring(0, caseName.indexOf(":")).trim();
					if (ltToken.equalsIgnoreCase("strok")) {
						sdk.paramPayment.sTxtOK = ltValue;
					} else if (ltToken.equalsIgnoreCase("strcancel")) {
						sdk.paramPayment.sTxtCancel = ltValue;
					} else if (ltToken.equalsIgnoreCase("strterms")) {
						sdk.paramPayment.sTxtTerms = ltValue;
					} else if (ltToken.equalsIgnoreCase("vcurr")) {
						sdk.paramPayment.sCurrency = ltValue;
					} else if (ltToken.equalsIgnoreCase("vlicopt")) {
						sdk.paramPayment.sLicOption = ltValue;
					} else if (ltToken.equalsIgnoreCase("vprice")) {
						sdk.paramPayment.sPrice = ltValue;
					} else if (ltToken.equalsIgnoreCase("vterms")) {
						sdk.paramPayment.sTerms = ltValue.trim();
					} else if (ltToken.equalsIgnoreCase("vbill")) {
						sdk.paramPayment.sBillType = ltValue;
					} else if (ltToken.equalsIgnoreCase("sscode")) {
						sdk.paramPayment.sShortCode = ltValue;
					} else if (ltToken.equalsIgnoreCase("skeyw")) {
						sdk.paramPayment.sKeyWord = ltValue;
					} else if (ltToken.equalsIgnoreCase("sconfm")) {
						sdk.paramPayment.sConfMessage = ltValue.trim();
					} else if (ltToken.equalsIgnoreCase("sid")) {
						sdk.paramPayment.sLicID = ltValue;
					} else if (ltToken.equalsIgnoreCase("vldays")) {
						sdk.paramPayment.iLicDays = ltValue;
					} else if (ltToken.equalsIgnoreCase("vlplays")) {
						sdk.paramPayment.iLicPlays = ltValue;
					} else if (ltToken.equalsIgnoreCase("vltime")) {
						sdk.paramPayment.iLicTime = ltValue;
					} else if (ltToken.equalsIgnoreCase("vtxnid")) {
						sdk.paramPayment.sTxnID = ltValue;
					} else if (ltToken.equalsIgnoreCase("")) {
						result = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Add a new license and store it persistently
	 * @param licDays
	 * @param licPlays
	 * @return true if the license was stored or nothing had to be stored
	 */
	public static boolean recordLicense(int licDays, int licPlays, int licType, int ext) {
		boolean result = false;
		try {
			boolean ignoreNewLic = useLicense(false, 0);
			if (ignoreNewLic && currentLicense != null && currentLicense.getLimit() != 1) {
				// user already has a valid license; only a free trial may be replaced
				return true;
			} else if (!MTrussSDK.bIsLicensedBilling) {
				// license is disabled by publisher !
				return true;
			} else { 
				currentLicense = new LicenseInfo("16".trim(), ext, licDays, licPlays, licType);
				result = true;
				saveLicense();
				if (Styles.MTRUSS_SEND_PAYMENT_CONFIRM_BY_SMS && ext != 1 && licType == 0) {
					// confirm the payment by SMS in the background
					new Thread() {
				           @Override
				           public void run() {
				        	   // send the keyword to the option service SMS number
				        	   try {
				        	    	  if (LicenseMenu.isNetworkAllowed(MTrussSDK.GLO_OPTIONS_VALIDMNC)) {
				        	    		  SmsManager.getDefault().sendTextMessage(
				        	    				  MTrussSDK.GLO_OPTIONS_MSISDN, null,
				        	    				  MTrussSDK.GLO_OPTIONS_KEYWORD, null, null);
				        	    	  }
				        	        } catch (Exception e) {}
				           }
				        }.start();	
				}
			}
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * Checks if the stored license is valid, and optionally consumes from it
	 */
	public static boolean useLicense(boolean ignoreNewLic, int iReduce) {
		boolean result = false;
		try {
			loadLicense();
			if (null == currentLicense) return false;
			result = currentLicense.isValid();
		} catch (Exception e) {
			return result;
		}
		if (ignoreNewLic) {
			try {
				currentLicense.addUses(iReduce);
				saveLicense();
			} catch (Exception e) {}
		}
		return result;
	}	
	
	/**
	 * Check license validity; a free trial does not count as a valid license here
	 * @param activity
	 * @return
	 */
	
	public static boolean checkLicense(Activity activity) {
		boolean result = false;
		try {
			ContextHolder.getInstance().setContext(activity);
			loadLicense();
			if (null == currentLicense) return false;
			result = currentLicense.isValid();
		} catch (Exception e) {
			result = false;
		}
		try {
			if (result && currentLicense.getLimit() == 1) {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}	

	private static void loadLicense() {
		try {
			if (null == currentLicense) {
				ObjectStore os = ObjectStore.getInstance(LicenseInfo.getStoreKey());
				if (null != os) {
					currentLicense = (LicenseInfo) os.load("16");
				}
			}
		} catch (Exception e) {}
	}
	
	private static void saveLicense() {
		try {
			if (currentLicense != null) {
				ObjectStore os = ObjectStore.getInstance(LicenseInfo.getStoreKey());
				os.save (currentLicense);
			}
		} catch (Exception e) {}
	}

	/**
	 * Returns the count of the stored license, or 0 if there is none
	 * @return
	 */
	public static int getLicenseCount() {
		int result = 0;
		try { 
			loadLicense();
			if (null != currentLicense) {
				result = currentLicense.getLevel();
			}
		} catch (Exception e) {}
		return result;
	}
	
	public static LicenseInfo getLicense() {
		loadLicense();
		return currentLicense;
	}
	
	/**
	 * returns if any license has been stored...
	 * @return
	 */
	private boolean hasLicense() {
		try {
			loadLicense();
			return (null != currentLicense);
		} catch (Exception e) {}
		return false;
	}	

	/**
	* Replaces all occurrences of a string by another.
	* @param cSource
	* @param cFrom
	* @param cTo
	* @return
	*/
	public static String replaceAllOccurrences(String cSource, String cFrom , String cTo) {
		StringBuffer stringbuffer = new StringBuffer();
		int i = cSource.indexOf(cFrom);
		int j = cFrom.length();
		int k = 0;
		for(; i != -1; i = cSource.indexOf(cFrom, k))
		{
			stringbuffer.append(cSource.substring(k, i));
			stringbuffer.append(cTo);
			k = i + j;
		}

		return stringbuffer.append(cSource.substring(k, cSource.length())).toString();
	} 	
	
	/**
	 * Builds a request URL based on given parameters and defaults
	 * @param httpMethod the protocol code written into the URL
	 * @param cURL_mobile_CAT not used
	 * @param translatedURL the base URL, maybe with parameters to parse such as [MTRUSSIMSI]
	 * @param cKeyword the article token
	 * @param cProduct price code
	 * @param licCode license code
	 * @param customToken the last token; defaults to IMEI + MCC + MNC when empty
	 * @param billingTag optional suffix of the session ID
	 */
	public static String buildRequestUrl(
			int httpMethod, String cURL_mobile_CAT, String translatedURL, String cKeyword, 
			String cProduct, int licCode, String customToken, String billingTag
			) {
		StringBuffer result = new StringBuffer();

		// platform name without its version part
		String cValidPlatform = MTrussSDK.GLO_APP_PLATFORM;
		if (cValidPlatform.length() > 0 && cValidPlatform.indexOf("/") >= 0) {
			cValidPlatform = cValidPlatform.substring(0, cValidPlatform.indexOf("/"));
		}
		
		// The first part of the URL with its placeholders replaced
		String tmp = translatedURL.replaceAll("\\[MTRUSSPRICE\\]", cProduct);
		tmp = tmp.replaceAll("\\[MTRUSSAPPNAME\\]", MTrussSDK.GLO_APP_NAME);        	
		tmp = tmp.replaceAll("\\[MTRUSSIMSI\\]", MTrussSDK.GLO_IMSI);
		tmp = tmp.replaceAll("\\[MTRUSSIMEI\\]", MTrussSDK.GLO_IMEI);
		result.append(tmp);
		result.append(pathPrefix);

		result.append(MTrussSDK.GLO_APP_VERSION);
		result.append(pathSeparator);
		result.append(MTrussSDK.GLO_APP_BUILD);
		result.append(pathSeparator);		        	

		// add our 'Session' ID and the optional billing tag
		result.append(String.valueOf(MTrussSDK.GLO_SMS_ID));
		if (billingTag.length() > 0) {
			result.append("-" + billingTag);
		}		
		result.append(pathSeparator);

		// date/time
		result.append(Long.toString(System.currentTimeMillis(), 16));
		result.append(pathSeparator);

		// merchant
		int merchantCodeIndex = MTrussSDK.GLO_APP_ID.indexOf("/");
		if (merchantCodeIndex == -1) {
			result.append(MTrussSDK.GLO_APP_ID.substring(0, 3).concat("/").concat(MTrussSDK.GLO_APP_ID.substring(3)));
		} else {
			result.append(MTrussSDK.GLO_APP_ID);
		}
		result.append(pathSeparator);
		
		// channel
		result.append(MTrussSDK.GLO_APP_CHAN_ID);
		result.append(pathSeparator);

		// Protocol
		result.append(Integer.toString(httpMethod));
		result.append(pathSeparator);

		// Article
		result.append(cKeyword);
		result.append(pathSeparator);

		// manu+product
		result.append(cProduct);
		result.append(pathSeparator);
		
		// IMEI
		result.append(MTrussSDK.GLO_IMEI);
		result.append(pathSeparator);
		
		// SIM operator
		if (MTrussSDK.GLO_IMSI != "") {
			result.append(MTrussSDK.GLO_IMSI);
		} else {
			// no IMSI: fall back to the UUID
			result.append(MTrussSDK.GLO_UUID);
		}
        
		// Platform
		result.append(pathSeparator);
		result.append(cValidPlatform);
		result.append(pathSeparator);

		// license code
		result.append(licCode);
		result.append(pathSeparator);


		// custom token
		result.append(
				(customToken.length() == 0) ?
						MTrussSDK.GLO_IMEI + MTrussSDK.GLO_MCC + MTrussSDK.GLO_MNC
						:
							customToken
				);

		return result.toString();
	}
	
	/**
	 * Handles SMS responses and records the licenses they grant
	 */	
	public static int handleSmsResponse(String from, String cBody, Context appActivity) {
		int SUCCESS = 1;
		int NOT_GRANTED = 2;
		int FAILED = 0;
		int ERROR = -1;
		// 0 - nothing relevant or version mismatch, 1 - license granted, 2 - no license granted, -1 - error
		try {
		    if (cBody.charAt(0) == 'S' && cBody.indexOf("/") > 0) {
				cBody = cBody.substring(cBody.indexOf("/")+1);
				int nStatus = Integer.parseInt(cBody.substring(0, 3));
				String cValidAppCode = cBody.substring(3, 10);
				// Look for an instance code
				if ((MTrussSDK.GLO_APP_ID + MTrussSDK.GLO_APP_CHAN_ID).indexOf(cValidAppCode) > -1) {
					// make sure a context is available
					if (ContextHolder.getInstance().getContext() == null) {
						ContextHolder.getInstance().setContext(appActivity);
					}
					cBody = cBody.substring(10);
					MTrussSDK.GLO_MSISDN = cBody.substring(0, cBody.indexOf("/"));
					cBody = cBody.substring(cBody.indexOf("/") + 1);
					String sLicType = cBody.substring(0, 2);
					cBody = cBody.substring(2); 
					int iLicDays = Integer.parseInt(cBody.substring(0, cBody.indexOf("/")));
					cBody = cBody.substring(cBody.indexOf("/") + 1);
					cBody = cBody.substring(2);
					int iLicPlays = Integer.parseInt(cBody.substring(0, cBody.indexOf("/")));
					cBody = cBody.substring(cBody.indexOf("/") + 1);
					int ourVersion = 1;
					int theirVersion = 1;
					int iLicType = 3;
					// the remaining fields are optional; without them no version check is made
					String cVersion = null;
					try {
						cBody = cBody.substring(cBody.indexOf("/") + 1);
						cBody = cBody.substring(5);
						cVersion = cBody.substring(0, cBody.indexOf("/"));
					} catch (Exception e) {}
					if (cVersion != null) {
						int version = 105;
						try {
							version = MTrussSDK.GLO_TPL_VERSION;
						} catch (Exception e) {}
						if (version > 105) {
							try {
								ourVersion = ActivityLifecycleHelper.getInstance().getVersion();
								theirVersion = Integer.parseInt(cVersion);
							} catch (Exception e) {}
						}
						if (ourVersion != theirVersion) {
							iLicDays = 0;
							iLicPlays = 0;
						}

						// skip three more fields; the rest is a server alert
						try {
							cBody = cBody.substring(cBody.indexOf("/") + 1);
							cBody = cBody.substring(cBody.indexOf("/") + 1);
							cBody = cBody.substring(cBody.indexOf("/") + 1);
							if (cBody.trim().length() > 0) {
								MTrussSDK.GLO_SERVER_ALERT = cBody.trim();
							}
						} catch (Exception e) {}
						try {
							iLicType = Integer.parseInt(sLicType);
						} catch (Exception e) {
							iLicType = 3;
						}
					}
					int result = NOT_GRANTED;
					if (iLicDays > 0 && iLicPlays > 0) {
						LicenseMenu.recordLicense(iLicDays, iLicPlays, nStatus, iLicType);
						result = SUCCESS;
					}
					if (ourVersion != theirVersion) {
						return FAILED;
					}
					return result;
				} else {
					// Invalid APP code
					return FAILED;
				}
		    }
		} catch (Exception e) {
			return ERROR;
		}
	    return FAILED;
	}

    /**
     * Table and column names of the storage
     *
     */
    public interface StorageColumns extends BaseColumns {
            public static final String TABLE_NAME = "sstorage";
            public static final String COLUMN_KEY = "key";
            final static String TABLE_OBJECT_STORE="objectstore";
            final static String COLUMN_CLASS_NAME="class_name";
            final static String COLUMN_OBJECT_DATA="object_data";
    }

}
