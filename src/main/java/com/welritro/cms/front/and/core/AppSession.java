/*
 * Holds session state in static fields shared by every caller: device and account details, API
 * settings and a single download target. The download target is parsed from a colon-separated
 * string. On success the parse replaces downloadItem, sets downloadTargetSet and rewrites
 * serverUrl. All parsing methods swallow errors, so bad input leaves the earlier values in place.
 */
package com.welritro.cms.front.and.core;

import com.welritro.cms.front.and.model.Item;
import com.welritro.cms.front.and.model.Link;

public class AppSession {

    public static String clientId = "";
    public static String appKey = "";
    public static String sessionToken = "";
    public static String deviceModel = "";
    public static String deviceBrand = "";
    public static String osVersion = "";
    public static String countryCode = "";
    public static String language = "";
    public static String appVersion = "";
    private static int pageIndex = 0;
    public static boolean debugEnabled = false;
    public static Link config = new Link();
    public static boolean downloadTargetSet = false;
    public static Item downloadItem = new Item();
    public static String serverUrl = "";
    public static String apiKey = "";
    public static int apiVersion = 1;
    public static String userName = "Guest";
    public static String accountId = "";
    public static String email = "";
    public static String authToken = "";
    public static String region = "";
    public static String timezone = "";
    public static String carrier = "";
    public static boolean offlineMode = false;
    public static String sdkVersion = "";
    public static String packageName = "";
    public static String installSource = "";
    public static String campaignId = "";
    public static String adId = "";
    public static String referrerCode = "";

    public static int getPageIndex() {
        return AppSession.pageIndex;
    }

    public static void setPageIndex(int index) {
        AppSession.pageIndex = index;
    }

    /**
     * Non-numeric or null text leaves pageIndex unchanged; for example "12" sets it to 12, while
     * "12a" keeps the old value.
     */
    public static void setPageIndexFromText(String indexText) {

        try {

            int num = 0;

            num = Integer.parseInt(indexText);

            AppSession.pageIndex = num;
        } catch (Exception e) {
        }
    }

    // Target format: host:region:server
    public static void parseDownloadTarget(String strTarget) {

        try {

            if (strTarget.length() > 0) {

                String[] strTokens = strTarget.split(":");

                if (strTokens.length >= 3) {
                    AppSession.downloadItem = new Item();
                    AppSession.downloadTargetSet = true;
                    // The "App" marker is one of the type values VCmsPackcheker accepts when it
                    // matches download entries.
                    AppSession.downloadItem.imageUrl = "App";
                    AppSession.downloadItem.host = strTokens[0].trim();
                    AppSession.downloadItem.region = strTokens[1].trim();
                    AppSession.serverUrl = "http://" + strTokens[2].trim();
                }

            } else {

                AppSession.downloadTargetSet = false;
            }
        } catch (Exception exp) {
        }
    }

    public static void setDownloadTarget(String strTarget, String strFlag) {

        try {

            if (strTarget.length() > 0) {

                // The flag is trimmed and compared, ignoring case, against
                // AppStrings.NO_DOWNLOAD_TARGET. A match clears downloadTargetSet but keeps the
                // previous downloadItem and serverUrl. A null flag throws and is swallowed,
                // leaving every value as it was.
                if (!strFlag.trim().equalsIgnoreCase(AppStrings.NO_DOWNLOAD_TARGET)) {

                    String[] strTokens = strTarget.split(":");

                    if (strTokens.length >= 3) {
                        AppSession.downloadItem = new Item();
                        AppSession.downloadTargetSet = true;
                        AppSession.downloadItem.imageUrl = "App";
                        AppSession.downloadItem.host = strTokens[0].trim();
                        AppSession.downloadItem.region = strTokens[1].trim();
                        AppSession.serverUrl = "http://" + strTokens[2].trim();
                    }

                } else {

                    AppSession.downloadTargetSet = false;
                }

            } else {

                AppSession.downloadTargetSet = false;
            }

        } catch (Exception exp) {
        }
    }

    public static boolean isDownloadTargetSet() {
        return AppSession.downloadTargetSet;
    }

}
