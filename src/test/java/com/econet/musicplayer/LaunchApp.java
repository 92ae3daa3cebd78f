package com.econet.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welritro.cms.stub.CmsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way a user opens it (not a test; surefire's default includes skip it):
 * mvn -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
 * It starts the stand-in content server, points the app's setting (prefs SERVER/baseUrl) at it, opens the
 * manifest's MAIN/LAUNCHER activity for a returning user (saved number -Dmsisdn, default 263771234567), follows
 * it through the splash to the home screen, prints the text each screen shows and saves a screenshot of each, screen-N.png in the build directory (target/).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Port 0 lets the content server take any free port, and the app reaches it through
        // baseUrl.
        CmsServer cms = CmsServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so both settings are saved before the first activity reads
        // them.
        app.getSharedPreferences("SERVER", 0).edit().putString("baseUrl", cms.baseUrl()).commit();
        app.getSharedPreferences("MOBILE", 0).edit().putString("phoneNumber", System.getProperty("msisdn", "263771234567")).commit();
        // the user allows what the splash asks for
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.VIBRATE, Manifest.permission.WAKE_LOCK);
        // as Firebase does on a device: the token service runs and the app keeps the token its CMS calls send
        Robolectric.buildService(com.tornero.push.tppoosh.firebase.VMFirebaseInstanceIdService.class).create().startCommand(0, 1);
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The first activity the manifest declares for MAIN/LAUNCHER; get(0) throws if there is
        // none.
        intent.setClassName(app, app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name);
        System.out.println("CMS stand-in at " + cms.baseUrl());
        // At most three screens; the loop stops early when a screen starts no other activity.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() runs create, start, resume and the first layout; visible() attaches the
            // window so the views get a size to draw.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            // Cleared so that only an activity this screen starts leads on to the next one.
            intent = null;
            // wait until the screen opens the next one, or for its content (up to 20 s)
            for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && intent == null; Thread.sleep(50)) {
                // Runs the queued main-thread work, and the 50 ms sleep gives background loads
                // time between runs.
                ShadowLooper.idleMainLooper();
                intent = shadowOf(activity).getNextStartedActivity();
                View list = activity.findViewById(R.id.n_sh_fragment_quiltView);
                // The home screen starts nothing further, so its filled list ends the wait early.
                if (list instanceof ViewGroup && ((ViewGroup) list).getChildCount() > 0) break; // the home screen's content is in
            }
            // and a moment for its pictures
            for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(50)) ShadowLooper.idleMainLooper();
            show(activity, screen);
        }
        cms.stop();
    }

    static void show(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== Screen " + screen + ": " + activity.getClass().getSimpleName());
        for (String text : texts(root)) System.out.println("   " + text);
        // At least 1×1, because createBitmap throws on a zero width or height, as for a window
        // that was never laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, target/test-classes as the first class-path entry gives target/ as the
        // build directory.
        File buildDir = new File(System.getProperty("java.class.path").split(File.pathSeparator)[0]).getParentFile(); // <build>/test-classes
        File out = new File(buildDir, "screen-" + screen + ".png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   screenshot: " + out.getAbsolutePath());
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Hidden views and all their children are left out.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
