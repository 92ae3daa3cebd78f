/*
 * Checks that extractCode picks the code out of an SMS rather than a longer number, a four-digit
 * year or a trailing token.
 */
package com.welritro.smsreader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SMSBroadcastReceiverTest {

    @Test
    public void theCodeIsTakenNotAPhoneNumberOrAYear() {
        assertEquals("123456", SMSBroadcastReceiver.extractCode("Your code 123456 for 263771234567"));
        assertEquals("987654", SMSBroadcastReceiver.extractCode("Use 2024 promo, code 987654 FA+9qCX9VSu"));
    }
}
