/*
 * Reports whether the device runs API level 24 or later.
 */
package com.talvarex.android.util;

import android.os.Build;

public class BuildVersion {

    public static boolean isNougatOrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
