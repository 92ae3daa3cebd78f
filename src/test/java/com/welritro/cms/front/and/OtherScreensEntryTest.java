/*
 * Drives the home screen that HomeTestBase's openHome builds and checks which activity each of
 * four entry points starts, and with which extras: the bell, the account header, a menu item and a
 * child of the drawer's expandable list. The next helper takes started intents from the
 * Robolectric shadow oldest first, so its calls must follow the taps in the same order.
 */
package com.welritro.cms.front.and;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.econet.musicplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The home screen opens the other screens: the bell, the account header, the menu and the drawer's web pages. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensEntryTest extends HomeTestBase {

    /**
     * Fails the test unless the oldest intent not yet taken was aimed at the given class, and
     * returns that intent so its extras can be checked.
     */
    Intent next(ActAptifun home, Class<?> screen) {
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void homeOpensTheInboxProfileMyStoreAndHelpPage() {
        ActAptifun home = openHome(MSISDN);
        home.findViewById(R.id.btn_notifications).performClick();
        assertEquals("notifications", next(home, ActHandleNotification.class).getStringExtra("source"));
        home.findViewById(R.id.myaccountlayout).performClick();
        assertEquals("My Profile", next(home, ActCustomProfileScreenActivity.class).getStringExtra("title"));
        shadowOf(home).clickMenuItem(R.id.menu_video_folder);
        next(home, ActPlayList.class);
        ExpandableListView drawer = home.findViewById(R.id.list_slidermenu);
        // Group 1 is expanded first so that its children have a place in the flat list, which
        // getFlatListPosition needs for the click below.
        drawer.expandGroup(1);
        View help = drawer.getExpandableListAdapter().getChildView(1, 1, false, null, drawer); // Profile > Help
        drawer.performItemClick(help, drawer.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        Intent page = next(home, ActWebviewAboutUs.class);
        assertEquals(cms.root() + "/page/help", page.getStringExtra("CONTENT_URL"));
        assertEquals("Help", page.getStringExtra("CONTENT_TITLE"));
    }
}
