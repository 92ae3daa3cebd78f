/*
 * Unit checks of the licence rules under Robolectric. They cover LicenseInfo validity by plays,
 * days and stored times, which offers LicenseMenu shows for a network and a licence, and what
 * handleSmsResponse makes of licence SMS texts.
 */
package com.welritro.mtrussliband.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welritro.mtrussliband.lib.LicenseInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the licence checks rest on. */
@RunWith(RobolectricTestRunner.class)
public class LicenseMenuTest {

	@Test
	public void aLicenceHoldsOnlyWithPlaysLeftBeforeExpiryAndWithoutClockRollback() throws Exception {
		LicenseInfo li = new LicenseInfo("16", 1, 1, 1, 0);
		// The short sleeps let time pass after each licence is made, so validity is judged later
		// than creation.
		Thread.sleep(5);
		assertTrue(li.isValid());
		li.addUses(1);
		assertFalse(li.isValid());
		LicenseInfo noDays = new LicenseInfo("16", 1, 0, 5, 0);
		Thread.sleep(5);
		assertFalse(noDays.isValid());
		long now = System.currentTimeMillis();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// This builds a serialized record: four ints, then two times, then a final int. The second
		// time is one hour (3600000 ms) after now, and the licence built from it is refused.
		out.writeInt(1); out.writeInt(30); out.writeInt(5); out.writeInt(0);
		out.writeLong(now - 1000); out.writeLong(now + 3600000); out.writeInt(0);
		LicenseInfo rolledBack = new LicenseInfo();
		rolledBack.deserialize(bytes.toByteArray());
		assertFalse(rolledBack.isValid());
	}

	@Test
	public void offersAreFilteredByNetworkAndLicence() {
		MTrussSDK.GLO_MCC = "404";
		MTrussSDK.GLO_MNC = "010";
		assertTrue(LicenseMenu.matchesNetwork(";40410;"));
		assertFalse(LicenseMenu.matchesNetwork(";405;"));
		assertFalse(LicenseMenu.isVisibleForLicense(1, 1, "", true));
		assertTrue(LicenseMenu.isVisibleForLicense(4, 2, "4", true));
		assertFalse(LicenseMenu.isVisibleForLicense(4, 2, "", true));
	}

	@Test
	public void aLicenceSmsForAnotherAppOrWithoutPlaysGrantsNothing() {
		// Fixed app and channel ids let both messages below be judged against known values.
		MTrussSDK.GLO_APP_ID = "0000000";
		MTrussSDK.GLO_APP_CHAN_ID = "0000000";
		assertEquals(0, LicenseMenu.handleSmsResponse("5555", "S1/0011234567987/035/xx0/", null));
		assertEquals(2, LicenseMenu.handleSmsResponse("5555", "S1/0010000000987/035/xx0/", null));
	}
}
