/*
 * Holds process-wide settings as public static fields that any class can read or overwrite, with
 * no locking. The texts and addresses start with fixed defaults, and the remaining fields start
 * empty, zero or false until something assigns them.
 */
package com.welritro.cms.front.and.core;

/**
 * The app's configuration: fixed texts, the CMS address and the values of the remote app configuration
 * (see ApiManager.loadAppConfig), shared through static fields.
 */
public class AppStrings {

    public static String appTitle = "Music";
    public static String alertTitle = "Music";
    public static String ALERT_TITLE = "Music";
    public static String dialogTitle = "Music";
    public static String NO_DOWNLOAD_TARGET = "0";

    /**
     * The full request URL with its scheme, whereas apiPath holds only the host and path.
     */
    public static String baseUrl = "https://api.music-portal.example/mod_cms/api/appr/v.music.php";
    public static String apiPath = "api.music-portal.example/mod_cms/api";

    public static String buildId = "1";
    public static String version = "1.0";
    /**
     * Zero until a version is assigned.
     */
    public static float apiVersion = 0.0f;
    public static String uniqueCustomId = "";
    public static String country = "";
    public static String operator = "";
    // the countries and operators the app serves: {country: {cntrycode, operators: {name: code}}}
    public static String operatorsConfig = "";
    /**
     * Starts false and marks whether the operator configuration has been read.
     */
    public static boolean operatorInfoLoaded = false;

    public static String projectType = "";
    public static String projectName = "Music";
    public static String projectUrl = "";
    public static String countryDialCode = "";
    public static String domain = "";
    public static String deploymentKey = "";
    public static String vesightId = "";
    public static String analyticsId = "";
    public static String cgStatus = "";
    public static String headerEnrichment = "";
    public static String unsub = "";

    /**
     * These addresses stay empty until they are configured.
     */
    public static String subUrl = "";
    public static String statusCheckUrl = "";
    public static String unsubUrl = "";
    public static String faqUrl = "";
    public static String feedbackUrl = "";

    public static String flowType = "";
    public static String msisdnEndpoint = "";
    public static String otpEndpoint = "";
    public static String transactionEndpoint = "";
    public static String cgUrl = "";
    public static String webFlowUrl = "";
    public static String termsLink = "";
    /**
     * These settings are kept as raw JSON text, and parsing is left to whatever code reads them.
     */
    public static String headerJson = "";
    public static String guidelinesJson = "";
    public static String languageJson = "";
    public static String languageConfigJson = "";
}
