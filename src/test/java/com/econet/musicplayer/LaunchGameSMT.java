package com.econet.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.welritro.mtrussliband.core.GameSMT;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.licence.LicenceServer;

/**
 * Starts the licensing SDK from its own launcher, GameSMT (not a test; surefire's default includes skip it):
 * mvn -q test -Dtest=LaunchGameSMT -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the licence-server stand-in, points the SDK's setting (system property mtruss.server) at it, opens the
 * manifest's GameSMT launcher, follows it to the licence menu and prints and saves each screen as LaunchApp does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchGameSMT {

    @Test
    public void launch() throws Exception {
        LicenceServer server = new LicenceServer(0);
        // The server address is set before any activity starts, so the SDK sees it from the first
        // screen.
        System.setProperty("mtruss.server", server.address());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only GameSMT is picked among the launchers. If none matches, the intent has no component
        // and the getComponent() call in the loop throws.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(GameSMT.class.getName())) intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            intent = null;
            // wait until the screen opens the next one, or 10 s for the menu to load
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && intent == null; Thread.sleep(50)) {
                ShadowLooper.idleMainLooper();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            // Runs the work still queued before the screen is captured.
            ShadowLooper.idleMainLooper();
            LaunchApp.show(activity, screen);
        }
        server.stop();
    }
}
