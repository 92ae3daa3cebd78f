/*
 * Holds process-wide UI settings and the text table used by the library, all in public static
 * fields that any caller can read or reassign. Colors are packed ARGB ints from Color.argb. Text
 * lives in MTRUSS_LANG_TEXT, a map from language code to Properties, seeded with English at class
 * load. setLangPack loads a code's file from assets, setDefaultLang then makes that code current,
 * and getText and setText read and write the current code's table, so a pack must be loaded before
 * it can be selected.
 */
package com.welritro.mtrussliband.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Properties;

public class Styles
{
	//UI Styles
	
	public static String STYLE_UI_PROVIDER = "DEFAULT";
	
	/**
	 * Color.argb(255, 0, 0, 0) is opaque black; an alpha of 255 means fully opaque.
	 */
	public static int STYLE_COLOR_BACKGROUND = Color.argb(255, 0, 0, 0);
	
	/**
	 * Alignment codes 1 to 3, used by the STYLE_*_ALIGN fields below.
	 */
	public static int ALIGN_LEFT = 1;
	public static int ALIGN_CENTER = 2;
	public static int ALIGN_RIGHT = 3;
	
	public static boolean STYLE_DISPLAY_GAMEICON = true;
	public static int STYLE_GAMEICON_BACKGROUND_COLOR = Color.argb(255, 0, 0, 0);
	
	public static boolean SHOW_MTHANDLER_DURING_TRIAL = true;
	
	public static int STYLE_HEADERIMG_BACKGROUND_COLOR = Color.argb(255, 0, 0, 0);
	public static int STYLE_HEADERIMG_ALIGN = ALIGN_CENTER;
	
	/**
	 * Each color int packs alpha, red, green and blue, so this one is an opaque green of 94, 139,
	 * 58.
	 */
	public static int STYLE_GAMEICON_TEXT_COLOR = Color.argb(255, 94, 139, 58);
	
	public static int STYLE_OPTIONBOX_BACKGROUND_COLOR = Color.argb(255, 94, 139, 58);
	public static int STYLE_OPTIONBOX_TEXT_ALIGN = ALIGN_CENTER;
	public static String STYLE_OPTIONBOX_TEXT_FONT = "";
	public static int STYLE_OPTIONBOX_TEXT_COLOR = Color.LTGRAY;
	
	/**
	 * STYLE_MENU takes one of these two values and defaults to the button type.
	 */
	public static int STYLE_TYPE_LIST = 1;
	public static int STYLE_TYPE_BUTTON = 2;
	public static int STYLE_MENU = STYLE_TYPE_BUTTON;
	public static int STYLE_MENU_BACKGROUND_COLOR = Color.argb(255, 28, 141, 217);
	public static int STYLE_MENU_BACKGROUND_COLOR_HI = Color.argb(255, 28, 141, 217);
	/**
	 * Null until a caller assigns a bitmap.
	 */
	public static Bitmap STYLE_MENU_SEL_ICON = null;
	public static int STYLE_MENU_TEXT_ALIGN = ALIGN_CENTER;
	public static String STYLE_MENU_TEXT_FONT = "";
	public static int STYLE_MENU_TEXT1_COLOR = Color.WHITE;
	public static int STYLE_MENU_TEXT1_COLOR_HI = Color.WHITE;
	public static int STYLE_MENU_TEXT2_COLOR = Color.DKGRAY;
	public static int STYLE_MENU_TEXT3_COLOR = Color.WHITE;
	public static int STYLE_HEIGHT_BUTTON_SPACING = 8;
	public static boolean STYLE_MENU_SHOW_EXIT = false;
	public static int STYLE_MENU_DIVIDER_HEIGHT = 0;
	public static int STYLE_MENU_DIVIDER_COLOR = Color.argb(255, 146, 143, 143);
	public static boolean STYLE_MENU_LINK_ALT = false;
	
	public static int STYLE_FOOTERIMG_BACKGROUND_COLOR = Color.argb(255, 51, 51, 51);
	public static int STYLE_FOOTERIMG_ALIGN = ALIGN_CENTER;
	
	public static int STYLE_RECO_BACKGROUND_COLOR = Color.argb(255, 28, 141, 217);
	public static int STYLE_RECO_TEXT1_COLOR = Color.WHITE;
	public static int STYLE_RECO_TEXT2_COLOR = Color.DKGRAY;
	public static int STYLE_RECO_TEXT3_COLOR = Color.WHITE;
	
	public static String STYLE_DIALOG_HEADER_FONT = "";
	public static int STYLE_DIALOG_HEADER_SIZE = 30;
	public static int STYLE_DIALOG_HEADER_BACK = Color.argb(255, 6, 175, 207);
	public static int STYLE_DIALOG_HEADER_COLOR = Color.WHITE;
	public static String STYLE_DIALOG_TEXT_FONT = "";
	public static int STYLE_DIALOG_TEXT_SIZE = 24;
	public static int STYLE_DIALOG_TEXT_COLOR = Color.argb(255, 51, 51, 51);
	public static int STYLE_DIALOG_TEXT_BACK = Color.argb(255, 255, 255, 255);
	public static int STYLE_DIALOG_BUTTON_COLOR = Color.argb(255, 28, 141, 217);
	public static String STYLE_DIALOG_BUTTON_FONT = "";
	public static int STYLE_DIALOG_BUTTON_TEXT_SIZE = 22;
	public static int STYLE_DIALOG_BUTTON_TEXT_COLOR =  Color.argb(255, 255, 255, 255);
	public static int STYLE_DIALOG_BACK = Color.argb(255, 255, 255, 255);	
	
	public static boolean STYLE_DISPLAY_INVALID_NETWORK_ITEMS = false;
	
	public static boolean STYLE_DIALOG_CUSTOM = true;
	
	//Other mtruss parameters
	
	public static int STYLE_SPLASH_COLOR_BACKGROUND = Color.WHITE;
	
	public static boolean IS_GAME_MTRUSS_CONTROLLED = false;
	
	//LANGUAGE SUPPORT
	public static String MTRUSS_LANG_TEXT_CURRENT = "en";
	/**
	 * Properties is a Hashtable, so storing a null key or value, for example setText(key, null),
	 * throws NullPointerException.
	 */
	public static HashMap<String, Properties> MTRUSS_LANG_TEXT = new HashMap<String, Properties>();
	/**
	 * Runs once at class load, after the field initializers above it, so the map and the current
	 * code "en" already exist here. Moving the map below this block would make these puts throw,
	 * and moving the code below would file the defaults under a null key instead of "en".
	 */
	static
	{
		MTRUSS_LANG_TEXT.put(MTRUSS_LANG_TEXT_CURRENT, new Properties());
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_OPTIONS", "Options"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_RECOMMEND", "We Recommend");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_BACK", "Back"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_EXIT", "Exit"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_OK", "Ok"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_CANCEL", "Cancel"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_SELECT", "Select"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_STARTGAME", "Start Game"); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_TERMS", "Terms");
		
		// The token GLOMTPLAYS is part of the stored text, and getText returns it unchanged.
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_FREETRIAL_DISPLAY", "You have GLOMTPLAYS FREE TRIALS left");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_FREETRIAL_OVER", "Your Play Time is Over");

		//ERROR MESSAGES UI
		
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_NOCONNECTIVITY", "This app needs an internet connection for an update. Please try again later when there is connectivity!");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_REQ_NONETWORK", "This request needs a valid internet connection. Please enable an internet conection and try again.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_REQ_UNSUPPORTED", "We are unable to process your request due to network issues. Please try again later.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_REQ_TIMEOUT", "Your request is taking longer than expected. Kindly wait for the request to finish processing. Your game will be activated automatically. In case you have been charged and are unable to play, please start the game again. You can always try again later.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_REQ_SMS", "We are unable to process your request as we are unable to send an SMS. Please try again later.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_PROCESSING_WAIT", "Processing. Please Wait.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_GEN", "We are Sorry. An Error has occurred. Please try again");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_CHECK_SMS_FAILED", "We are unable to fetch your status due to network issues. Please try again later");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_CHECK_METHOD_NOT_SUPPORTED", "We are Sorry but this billing option is not supported on your handset. Kindly try and enable a valid data connection and try again afer restarting the game.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_FAILED_GEN", "We are Sorry. Your request has failed.");
		
		//LICENSING UI
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_LICENSE_NOK", "");
		// Empty values come back from getText exactly like missing keys, since both yield "".
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_LICENSE_OK", "");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_FREETRIAL_OVER", "Your Play Time is Over");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_PIN_INPUT_MESSAGE", "Please enter you Activation Code");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_PIN_INPUT_MESSAGE_HELPER", "Please enter you Activation Code");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_PIN_INPUT_ERROR", "You need to enter a Valid Code");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_NO_VALID_LICENSE_ITEMS", "");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_DISCLAIMER", "");
		
		//TPCG
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_TPCG_MESSAGE_DEFAULT", "Your operator needs your consent for purchase. Please enter your reply to this message and press OK."); 
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_TPCG_MESSAGE_NOT_CONFIGRED", "Your operator needs your consent for purchase. Please reply to the sms recieved in your inbox. Game will be unlcocked on successful purchase.");
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_LABEL_TPCG_INPUT_ERROR", "You need to enter a Valid Response");
		
		//OTHER UI MESSAGES
		
		MTRUSS_LANG_TEXT.get(MTRUSS_LANG_TEXT_CURRENT).put("TXT_ERROR_EXISTINGBILLINGINPROCESS", "An earlier transaction is already in process. Please wait");
	};
	
	//SETTINGS
	public static boolean AUTO_CONSUME_FREE_TRIAL = false;
	public static boolean ANDROID_CONNECTION_FORCE_DATA = false;
	
	public static boolean MTRUSS_SEND_PAYMENT_CONFIRM_BY_SMS = false;
	
	//--------------------------------------------------------------------------
	//Language Functions
	//--------------------------------------------------------------------------
	
	public static String getText(String key)
	{
		// Stays "" when the current code has no table or the key is absent, so callers get an
		// empty string rather than null for any stored String value.
		String s = "";
		
		if(Styles.MTRUSS_LANG_TEXT.containsKey(Styles.MTRUSS_LANG_TEXT_CURRENT))
		{
			// Looks only in the current language's table, with no fallback to English: after
			// setDefaultLang("fr"), a key absent from the French file returns "" even if English
			// has it.
			if(Styles.MTRUSS_LANG_TEXT.get(Styles.MTRUSS_LANG_TEXT_CURRENT).containsKey(key))
				s = Styles.MTRUSS_LANG_TEXT.get(Styles.MTRUSS_LANG_TEXT_CURRENT).getProperty(key);
		}
		
		return s;
	}
	
	/**
	 * Writes into the current language's table. setDefaultLang only switches to codes that have a
	 * table, but assigning MTRUSS_LANG_TEXT_CURRENT directly to an unknown code makes this throw
	 * NullPointerException.
	 */
	public static void setText(String key, String value)
	{
		Styles.MTRUSS_LANG_TEXT.get(Styles.MTRUSS_LANG_TEXT_CURRENT).put(key, value);
	}
	
	/**
	 * Ensures an empty table exists for code and leaves an existing one untouched.
	 */
	public static void setLangPack(String code, HashMap<String, String> pairs)
	{
		if(!Styles.MTRUSS_LANG_TEXT.containsKey(code))
			Styles.MTRUSS_LANG_TEXT.put(code, new Properties());
	}
	
	/**
	 * Loads the asset file mtruss_<code>.properties, so code "fr" reads mtruss_fr.properties.
	 * Returns true only if the whole load succeeds.
	 */
	public static boolean setLangPack(String code, Activity activity)
	{
		boolean isDone = false;
		
		// The table is created before the load is tried, so after a failed load an empty table
		// exists, setDefaultLang(code) still succeeds, and getText then returns "" for every key.
		if(!Styles.MTRUSS_LANG_TEXT.containsKey(code))
			Styles.MTRUSS_LANG_TEXT.put(code, new Properties());
		
		try
		{
			InputStream is = activity.getResources().getAssets().open("mtruss_" + code + ".properties");
			// A UTF-8 Reader is used because Properties.load on a raw stream reads ISO-8859-1,
			// which would garble non-Latin text.
			Reader reader = new InputStreamReader(is, "UTF-8");
		    // load adds to the existing entries, so loading "en" overrides matching defaults and
		    // keeps the keys the file lacks.
		    Styles.MTRUSS_LANG_TEXT.get(code).load(reader);
		    
		    reader.close();
		    is.close();
		    
		    isDone = true;
		}
		catch (Exception e)
		{
		}
		
		return isDone;
	}
	
	/**
	 * Switches the current language only when a table for code exists; otherwise it returns false
	 * and keeps the current code.
	 */
	public static boolean setDefaultLang(String code)
	{
		boolean isAvail = false;
		
		if(Styles.MTRUSS_LANG_TEXT.containsKey(code))
		{
			Styles.MTRUSS_LANG_TEXT_CURRENT = code;
			isAvail = true;
		}
		
		return isAvail;
	}

	//--------------------------------------------------------------------------
}
