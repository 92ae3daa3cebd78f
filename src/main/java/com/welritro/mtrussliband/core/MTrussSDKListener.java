/*
 * Holds the integer event and status codes passed between the SDK and its listeners, plus the
 * one-method callback interface through which statuses reach code such as MTrussIAPActivity's
 * SdkActionHandler. Payment statuses run from 0x065 to 0x071, internal TPC statuses start at 0xC9,
 * and online option and recommendation results start at 0x12D. Message events use 401, 402 and
 * 501.
 */
package com.welritro.mtrussliband.core;

public final class MTrussSDKListener{
	
	public static final int HANDLER_EVENT_DO_RELOAD_ON_RESUME	  	= 501;

	public static final int EVENT_TPC_MESSAGE_RECIEVED_OK   = 401;
	public static final int EVENT_TPC_MESSAGE_RECIEVED_FAIL = 402;
	
	// Status  message sent through call back
	public static final int STATUS_PAYMENT_SUCCESS               = 0x065;//101;
	public static final int STATUS_PAYMENT_FAILURE_GEN           = 0x066;//102;
	public static final int STATUS_PAYMENT_FAILURE_ISSUE_HTTP    = 0x067;//103;
	public static final int STATUS_PAYMENT_FAILURE_ISSUE_SMS     = 0x068;//104;
	/**
	 * The sequence skips 0x069; the value after 0x068 is 0x06A.
	 */
	public static final int STATUS_PAYMENT_FAILURE_ISSUE_TIMEOUT = 0x06A;//106;
	public static final int STATUS_PAYMENT_FAILURE_ISSUE_USER_ABORT= 0x06B;//107;
	public static final int STATUS_PAYMENT_FREE_TRIAL_SUCCESS    = 0x06C;//108;
	public static final int STATUS_PAYMENT_FREE_TRIAL_FAILED     = 0x06D;//109;
	public static final int STATUS_PAYMENT_FAILURE_UNSUPPORTED   = 0x06E;//110;
	public static final int STATUS_PAYMENT_PENDING_TPC_SMS       = 0x06F;//111;
	public static final int STATUS_PAYMENT_UNKNOWN			     = 0x070;//112;
	/**
	 * SdkActionHandler has no case for this status, so receiving it changes nothing on that
	 * screen.
	 */
	public static final int STATUS_PAYMENT_INPROCESS 	   	     = 0x071;//113;
	
	
	//---TPC Status---
	public static final int STATUS_INT_PAYMENT_TERMS_ACCEPTED 		= 0xC9;//201;
	public static final int STATUS_INT_SMS_SENT_SUCCESS       		= 0xCA;//202;
	public static final int STATUS_INT_IAP_ONLINE_FETCH_SUCCESS 	= 0xCB;//203;
	public static final int STATUS_INT_IAP_ONLINE_FETCH_FAILED		= 0xCC;//204;
	
	
	public static final int IS_ONLINE_OPTIONS_SUCCESSFUL			= 0x12D;//301;
	public static final int IS_ONLINE_OPTIONS_FAILED				= 0x12E;//302;
	
	public static final int IS_ONLINE_RECOM_SUCCESSFUL				= 0x12F;//303;
	public static final int IS_ONLINE_RECOM_FAILED					= 0x130;//304;
	
	
  /**
   * status is one of the codes above; the type of the second argument depends on the sender, and
   * MTrussIAPActivity does not read it.
   */
  public interface OnDoActionListener  {
		void onAction(int status, Object successInfo);
	}
    
}
