/*
 * Checks both ways the tap handler activity can go. With no static listener set, creating the
 * activity starts an activity in the app's own package whose action is openplayer. With a listener
 * set, the listener gets an intent and nothing is started.
 */
package com.obsatra.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VNotificationHandlerTest {

    @Test
    public void tapOpensThePlayerInTheRunningAppElseTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(VNotificationHandler.class, new Intent()).create();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals("openplayer", launcher.getAction());
        assertEquals(app.getPackageName(), launcher.getComponent().getPackageName());

        final Intent[] got = new Intent[1];
        VNotificationHandler.listener = intent -> got[0] = intent;
        try {
            Robolectric.buildActivity(VNotificationHandler.class, new Intent()).create();
        } finally {
            // The finally resets the static field, so later tests in the same process take the
            // launcher path again.
            VNotificationHandler.listener = null;
        }
        assertNotNull(got[0]);
        // The first started intent was already taken off the queue above, so null here shows that
        // no second start happened.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
