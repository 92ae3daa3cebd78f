package com.econet.musicplayer;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's manifest and resources reach the app: its two launchers and its name. */
@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {

    @Test
    public void manifestDeclaresTheAppAndTheLicensingLaunchers() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<>();
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        assertEquals(2, names.size());
        assertEquals("com.welritro.cms.front.and.ActKarbonnSplash", names.get(0));
        assertEquals("com.welritro.mtrussliband.core.GameSMT", names.get(1));
        assertEquals("Music", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
