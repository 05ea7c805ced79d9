/*
 * Static helpers about the device and its USB state: API level checks, reading the ADB setting and
 * MTP state, reading USB vendor and product ids through SysFiles, and launching intents for
 * settings screens, a store search, documentation and media scanning. Nothing is kept between
 * calls. Each method takes the Context it needs. Most of the launchers catch failures and either
 * do nothing or print a stack trace, so callers get no sign that a screen failed to open.
 */
package com.talvarex.android.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talvarex.android.R;

import java.io.File;
import java.lang.reflect.Method;

public class UsbUtils {

    /**
     * This is the same API 24 check as in BuildVersion. It chooses which settings screen
     * openUsbSettings starts.
     */
    public static boolean isNougatOrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public static String getDeviceModel() {

        StringBuffer str = new StringBuffer();
        // For example, a MANUFACTURER of "Maker" and a MODEL of "M1" give "Maker M1".
        str.append(Build.MANUFACTURER).append(" ").append(Build.MODEL);

        return str.toString();
    }

    public static void openMarketSearch(Context context, String author) {

        // A null or empty author returns before any intent is built.
        if (TextUtils.isEmpty(author)) return;

        try {

            Intent i = new Intent(Intent.ACTION_VIEW,
                               Uri.parse("market://search?q=pub:" + author));

            // Any failure, including having no app for the market scheme, is swallowed without a
            // trace.
            context.startActivity(i);

        } catch (Exception e) {

        }
    }

    public static void openDriverDocs(Context context) {

        Intent i = new Intent(Intent.ACTION_VIEW,
             Uri.parse("http://docs.example/documentation/how-to-use-usb-driver-for-android.html"));

        // Nothing is caught here, so an ActivityNotFoundException from a device with no browser
        // reaches the caller.
        context.startActivity(i);
    }

    public static void openUsbSettings(Context context) {

        try {

            Intent intent;
            // From API 24 the intent opens the development settings activity and names the USB
            // setting fragment through an extra. Older versions open a dedicated USB settings
            // activity. NEW_TASK lets a Context that is not an Activity start either one.
            if (UsbUtils.isNougatOrLater()) {

                intent = new Intent(Intent.ACTION_MAIN).
                        setClassName("com.android.settings", "com.android.settings.Settings$DevelopmentSettingsActivity")
                        .putExtra(":settings:show_fragment", "com.android.settings.deviceinfo.UsbSetting")
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

            }
            else {

                intent = new Intent(Intent.ACTION_MAIN)
                        .setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$UsbSettingsActivity"))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            // Any exception, such as a missing activity or a refused launch, is printed and
            // dropped.
            context.startActivity(intent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static boolean isJellyBeanMr1OrLater() {

        // API 17 is the level at which ADB_ENABLED is read from Settings.Global instead of
        // Settings.Secure, which isAdbEnabled relies on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    public static boolean isAdbEnabled(Context context) {

        boolean enabled;

        // In both branches a missing setting defaults to 0 and so reads as disabled. Any positive
        // value counts as enabled.
        if (UsbUtils.isJellyBeanMr1OrLater()) {

            enabled = Settings.Global.getInt(context.getContentResolver(),
                    Settings.Global.ADB_ENABLED, 0) > 0;

        } else {

            enabled = Settings.Secure.getInt(context.getContentResolver(),
                    Settings.Secure.ADB_ENABLED, 0) > 0;
        }

        return enabled;
    }

    public static boolean isMtpEnabled(Context context) {

        try {

            UsbManager mgr = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            // hidden API, reached through reflection
            Method m = mgr.getClass().getMethod("isFunctionEnabled", String.class);
            // The method is looked up by reflection and asked about "mtp". A missing method, a
            // null result that fails to unbox, or any other exception falls through to false.
            return (Boolean) m.invoke(mgr, "mtp");

        } catch (Exception e) {

        }

        return false;
    }

    public static void openDevelopmentSettings(Context context) {

        try {

            // The intent has no action, so the explicit component alone picks the activity. Only
            // ActivityNotFoundException is caught, and other failures reach the caller.
            Intent i = new Intent()
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .setComponent(new ComponentName("com.android.settings",
                    "com.android.settings.DevelopmentSettings"));

            context.startActivity(i);

        } catch (ActivityNotFoundException e) {

        }
    }

    public static String getUsbDeviceId(Context context) {

        // The base directory comes from the usb_class resource formatted with these five
        // arguments, and "android0/" is then appended. Both the vendor and product reads use this
        // prefix.
        StringBuffer pathBuff = new StringBuffer(context.getString(R.string.usb_class, "virtual", "devices", File.separator, "android_usb", "sys"));
        pathBuff.append("android0/");
        String vendorPath = pathBuff.toString() + "idVendor";
        String vendorId = SysFiles.readFirstLine(vendorPath);

        // An empty or unreadable vendor file gives "Permission denied", and the product file is
        // then never read.
        if (TextUtils.isEmpty(vendorId)) {

            return "Permission denied";
        }

        String productPath = pathBuff.toString() + "idProduct";
        String productId = SysFiles.readFirstLine(productPath);

        // If the vendor id is read but the product id is not, the result is an empty string. If
        // both are read, they are formatted by usb_formatter in the order vendor, product.
        if (TextUtils.isEmpty(productId)) {

            return "";

        } else {

            return context.getString(R.string.usb_formatter, vendorId, productId);
        }
    }

    /**
     * The media scanner takes only file URIs, on every version.
     */
    public static void scanMediaFile(Context ctx, String path) {

        try {

            Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scan.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri fileUri = Uri.fromFile(new File(path));

            scan.setData(fileUri);
            // Any failure while building or sending the broadcast is printed and ignored.
            ctx.sendBroadcast(scan);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

}
