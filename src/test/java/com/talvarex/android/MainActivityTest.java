/*
 * Robolectric tests of the launcher screen: a five-row list of device details and settings links,
 * the extract button, a more-apps button and an ad banner. Shared static helpers start the
 * activity the way the system would and lay the list out at a fixed size so its rows exist;
 * ExtractTest and ScreenLaunch reuse launch. One test also checks SysFiles.readFirstLine on its
 * own.
 */
package com.talvarex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talvarex.android.util.SysFiles;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Starts the launcher activity that the manifest declares, as the system would.
     */
    static ActivityController<? extends Activity> launch() throws Exception {
        // Reading the launch intent from the package manager tests the manifest's launcher entry
        // instead of naming MainActivity directly.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start, post-create, resume and visible, and the idle then runs any
        // work the activity posted to the main looper.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(android.R.id.list);
        // Without a measure and layout, the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null, so the list is laid out at a phone-sized
        // 1080 by 1920.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    static View row(Activity activity, int position) {
        // Only rows that list has laid out have a holder. Each call lays the list out again, so
        // the rows reflect the latest data.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTheFiveRowsAndTheExtractButton() throws Exception {
        Activity activity = launch().get();

        assertEquals(5, list(activity).getAdapter().getItemCount());
        String[] titles = {"Model", "USB ID", "USB debugging", "MTP", "How to use"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(activity, i), android.R.id.title));
        }
        // The model row's summary is built from Build.MANUFACTURER and Build.MODEL.
        assertEquals(Build.MANUFACTURER + " " + Build.MODEL, text(row(activity, 0), android.R.id.summary));
        assertEquals("Extract", ((TextView) activity.findViewById(R.id.extract)).getText().toString());
    }

    @Test
    public void detailsFollowTheDeviceAndReloadOnEveryStart() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = controller.get();
        // Both switches start unchecked on this host.
        assertFalse(((CheckBox) row(activity, 2).findViewById(android.R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) row(activity, 3).findViewById(android.R.id.checkbox)).isChecked());
        // this machine has no USB gadget folder to read
        assertEquals("Permission denied", text(row(activity, 1), android.R.id.summary));
        // The format reorders its arguments and repeats the separator: called with virtual,
        // devices, /, android_usb, sys, it gives /sys/devices/virtual/android_usb/.
        assertEquals("/sys/devices/virtual/android_usb/",
                activity.getString(R.string.usb_class, "virtual", "devices", File.separator, "android_usb", "sys"));
        assertEquals("18d1:4ee7", activity.getString(R.string.usb_formatter, "18d1", "4ee7"));

        // ADB is turned on behind the activity's back and only shows after the lifecycle below,
        // which proves the details reload on start.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Calling restart and then start runs onRestart and onStart, as returning to the app
        // would.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(((CheckBox) row(activity, 2).findViewById(android.R.id.checkbox)).isChecked());
        // Reloading replaces the rows rather than adding to them.
        assertEquals(5, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void readFirstLineGivesTheFirstLineOrNull() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), "18d1\n4ee7\n".getBytes());
        // The trailing lines and the newline are dropped.
        assertEquals("18d1", SysFiles.readFirstLine(file.getPath()));

        // An empty file and a missing one both give null, not an empty string or an exception.
        assertNull(SysFiles.readFirstLine(folder.newFile().getPath()));
        assertNull(SysFiles.readFirstLine(new File(folder.getRoot(), "missing").getPath()));
    }

    @Test
    public void rowTapsOpenTheirSettingsAndStatusRowsNothing() throws Exception {
        Activity activity = launch().get();

        row(activity, 0).performClick();
        row(activity, 1).performClick();
        // The model and USB ID rows start no activity when tapped.
        assertNull(shadowOf(activity).getNextStartedActivity());

        row(activity, 2).performClick();
        // The USB debugging row opens the development settings by class name.
        assertEquals("com.android.settings.DevelopmentSettings",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        row(activity, 3).performClick();
        Intent usb = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.settings.Settings$DevelopmentSettingsActivity", usb.getComponent().getClassName());
        // The MTP row opens the settings activity with the USB fragment named in the
        // :settings:show_fragment extra.
        assertEquals("com.android.settings.deviceinfo.UsbSetting", usb.getStringExtra(":settings:show_fragment"));

        row(activity, 4).performClick();
        Intent docs = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, docs.getAction());
        assertEquals("http://docs.example/documentation/how-to-use-usb-driver-for-android.html", docs.getDataString());
    }

    @Test
    public void moreAppsSearchesTheMarketForThePublisher() throws Exception {
        Activity activity = launch().get();

        activity.findViewById(R.id.more_apps).performClick();

        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query is pub: followed by the publisher name, with spaces written as +.
        assertEquals("market://search?q=pub:Sample+Apps", search.getDataString());
    }

    @Test
    public void adBannerHidesOnAFailedLoadAndShowsOnALoadedOne() throws Exception {
        MainActivity activity = (MainActivity) launch().get();
        View banner = activity.findViewById(R.id.adView);

        // Right after launch the banner is hidden.
        assertEquals(View.GONE, banner.getVisibility());

        // Calling the activity's listener directly is the only way here to reach onAdLoaded, since
        // this AdView's loadAd only ever reports failure.
        activity.adListener.onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
