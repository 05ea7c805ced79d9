/*
 * Drives MainActivity's extract button under Robolectric. A tap copies the bundled asset
 * talvarex.zip to usb_driver/talvarex.zip on external storage on a background thread, then reports
 * through the status text, the button label and one media scan broadcast. Each test sets the
 * storage state, free space and storage permission through shadows, then taps and waits with
 * awaitResult until the activity leaves PROCESSING, and finally checks the outcome. The permission
 * path runs through onRequestPermissionsResult with request code 0. After a denial for good, it
 * continues through PermissionDialog's settings screen and onActivityResult.
 */
package com.talvarex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.talvarex.android.model.StatusTypes.ProcessState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest {

    private static final String PERMISSION = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private Application app;
    private MainActivity activity;
    private File zip;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test uses the same storage root, emptied first.
        Path root = Paths.get("target", "external-storage").toAbsolutePath();
        if (Files.exists(root)) {
            try (Stream<Path> files = Files.walk(root)) {
                // Reverse order lists children before their folders, so each folder is already
                // empty when File.delete reaches it.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        Files.createDirectories(root);
        // Environment now points at this folder, so every copy writes under target.
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 1000 free and available blocks leave room for the asset; the failure test drops them to
        // 0.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        zip = new File(Environment.getExternalStorageDirectory(), "usb_driver/talvarex.zip");
        // The cast lets the tests read the activity's state and statusView fields.
        activity = (MainActivity) MainActivityTest.launch().get();
    }

    private void tapExtract() {
        activity.findViewById(R.id.extract).performClick();
    }

    /** The copy runs on a background thread and reports back on the main thread. */
    private void awaitResult() throws InterruptedException {
        // The loop runs at most 500 rounds of 10 ms, about 5 seconds, and idling the main looper
        // runs the result the worker posts. It returns at once when no copy is running, as happens
        // while the activity waits for permission.
        for (int i = 0; i < 500 && activity.state == ProcessState.PROCESSING; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String status() {
        return activity.statusView.getText().toString();
    }

    private String button() {
        return ((TextView) activity.findViewById(R.id.extract)).getText().toString();
    }

    private List<Intent> scans() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction()))
                .collect(Collectors.toList());
    }

    private void assertCopied() throws Exception {
        // The expected bytes come from the same asset the app copies.
        try (InputStream asset = app.getAssets().open("talvarex.zip")) {
            byte[] expected = new byte[asset.available()];
            asset.read(expected);
            assertArrayEquals(expected, Files.readAllBytes(zip.toPath()));
        }
    }

    private void deny() {
        // Request code 0 matches the request the activity makes, as
        // theCopyWaitsForTheStoragePermission checks.
        activity.onRequestPermissionsResult(0, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_DENIED});
    }

    @Test
    public void extractCopiesTheZipAndAnnouncesIt() throws Exception {
        // The permission is granted up front, so the tap starts the copy without a permission
        // request.
        shadowOf(app).grantPermissions(PERMISSION);

        tapExtract();
        // a second tap while the copy runs is ignored
        tapExtract();
        awaitResult();

        assertCopied();
        // A single scan despite two taps shows that the second tap started no copy.
        assertEquals(1, scans().size());
        // the media scanner takes only file URIs
        assertEquals(Uri.fromFile(zip), scans().get(0).getData());
        assertEquals("Saved to " + zip.getPath(), status());
        assertEquals("Done", button());
    }

    @Test
    public void failuresOfferRetryWithTheirMessage() throws Exception {
        shadowOf(app).grantPermissions(PERMISSION);

        // An unmounted volume gives the not-ready message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tapExtract();
        awaitResult();
        assertEquals(activity.getString(R.string.external_storage_not_ready), status());
        assertEquals("Retry", button());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the volume has fewer free bytes than the asset
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 0, 0, 0);
        tapExtract();
        awaitResult();
        assertEquals(activity.getString(R.string.insufficient_space), status());
        assertEquals("Retry", button());

        // Space is restored so that only the blocked path can make this attempt fail.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        // a folder where the zip goes cannot be opened as a file
        assertTrue(zip.mkdirs());
        tapExtract();
        awaitResult();
        assertEquals(activity.getString(R.string.fatal_error), status());
        assertEquals("Retry", button());
        // None of the three failures sent a scan.
        assertTrue(scans().isEmpty());
    }

    @Test
    public void theCopyWaitsForTheStoragePermission() throws Exception {
        // Without the permission, a tap only asks for it, and the status stays empty because no
        // copy ran.
        tapExtract();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[]{PERMISSION}, request.requestedPermissions);
        awaitResult();
        assertEquals("", status());

        shadowOf(app).grantPermissions(PERMISSION);
        // The granted result is what starts the copy, with no second tap needed.
        activity.onRequestPermissionsResult(0, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitResult();
        assertCopied();
    }

    @Test
    public void aDenialShowsAToastAndADenialForGoodLeadsToTheSettings() throws Exception {
        // With a rationale to show, a denial counts as temporary: the test expects only a toast
        // and no dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        deny();
        assertEquals(activity.getString(R.string.permissions_denied_access), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Without a rationale, the denial counts as for good and the settings dialog appears.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, false);
        deny();
        // The dialog is shown through a fragment transaction, which runs only when the main looper
        // idles.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // 1000 is the request code PermissionDialog uses, and package:<name> is its URI.
        assertEquals(1000, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // Returning from the settings still without the permission starts no copy.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        awaitResult();
        assertTrue(scans().isEmpty());

        shadowOf(app).grantPermissions(PERMISSION);
        // A second return, now with the permission granted, starts the copy.
        shadowOf(activity).receiveResult(settings.intent, 0, null);
        awaitResult();
        assertCopied();
    }
}
