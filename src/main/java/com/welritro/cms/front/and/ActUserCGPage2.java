package com.welritro.cms.front.and;

import com.welritro.cms.front.subscription.ActUserCGPage;

/**
 * The consent page opened for a number the server knows but that has no subscription (subscription status 0),
 * from the splash's header enrichment and from the OTP check of Act_msisdn_page. It is the consent page itself and
 * ends in the same result handling (ActUserCGPage's result listener).
 */
public class ActUserCGPage2 extends ActUserCGPage {
}
