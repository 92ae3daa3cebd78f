// Stand-in for the Admofi ad SDK's callback (com.admofi.sdk.lib.and.AdmofiViewCallback); ads are not served here.
package com.admofi.sdk.lib.and;

public interface AdmofiViewCallback {
    /** The ad view has no ad to show. */
    void a(AdmofiView view, int errorCode, String errorMessage);
}
