// Stand-in for an outside SDK's starter (com.sdk.init.SdkInitializer) that the app only starts: nothing to set up.
package com.sdk.init;

import android.content.Context;

public class SdkInitializer {
    public static void init(Context context) {
    }
}
