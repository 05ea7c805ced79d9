/*
 * Reads two display resources through a Context: the framework's status bar height dimension and a
 * font bundled in the app's assets.
 */
package com.talvarex.android.ui.decoration;

import android.content.Context;
import android.graphics.Typeface;

public class ViewHelper {

    /**
     * The system status bar's height in pixels, or 0 where the system names none.
     */
    public static int getStatusBarHeight(Context context) {

        // A resource the framework lacks gives id 0, which the next line turns into a height of 0.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The app's typeface, from assets/fonts/app.ttf.
     */
    public static Typeface loadTypeface(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/app.ttf");
    }
}
