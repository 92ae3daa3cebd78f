/*
 * Applies bundled Roboto typefaces to TextViews. The fonts are loaded from assets once, on first
 * use, and cached in static fields shared by all callers. The KeepStyle variants keep the view's
 * current bold or italic style and catch any failure, while the plain variants let exceptions
 * propagate to the caller.
 */
package com.welritro.cms.front.and.core;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceHelper {

    private static Typeface defaultTypeface;
    private static Typeface mediumTypeface;
    private static Typeface regularTypeface;
    private static boolean fontsLoaded = false;

    public static void applyDefaultFont(TextView textView, AssetManager assetManager) {

        if (!fontsLoaded) {
            loadFonts(assetManager);
        }

        textView.setTypeface(defaultTypeface);
    }

    public static void applyMediumFont(TextView textView, AssetManager assetManager) {

        if (!fontsLoaded) {
            loadFonts(assetManager);
        }

        textView.setTypeface(mediumTypeface);
    }

    public static void applyMediumFontKeepStyle(TextView textView, AssetManager assetManager) {

        try {

            if (!fontsLoaded) {
                loadFonts(assetManager);
            }

            // A view with no typeface yet falls back to NORMAL; a bold view stays bold after the
            // family changes.
            int style = Typeface.NORMAL;
            if (textView.getContext() != null && textView.getTypeface() != null) {
                // The current style is read here and applied with the new typeface below.
                style = textView.getTypeface().getStyle();
            }

            // Passing the style makes Android synthesize bold or italic when the font file lacks
            // that variant.
            textView.setTypeface(mediumTypeface, style);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyRegularFontKeepStyle(TextView textView, AssetManager assetManager) {

        try {

            if (!fontsLoaded) {
                loadFonts(assetManager);
            }

            int style = Typeface.NORMAL;
            if (textView.getContext() != null && textView.getTypeface() != null) {
                style = textView.getTypeface().getStyle();
            }

            textView.setTypeface(regularTypeface, style);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadFonts(AssetManager assetManager) {

        mediumTypeface = Typeface.createFromAsset(assetManager, "Roboto-Medium.ttf");
        regularTypeface = Typeface.createFromAsset(assetManager, "Roboto-Regular.ttf");

        // Set only after both files load, so if createFromAsset throws, the next call tries again.
        fontsLoaded = true;
    }
}
