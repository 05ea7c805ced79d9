/*
 * Drives a single screen with four parts: a list of device and USB rows, an extract button, a
 * status line, and a banner ad. onCreate binds the views, the adapter over the shared items list,
 * the StorageHelper and the ad listener, then starts ad loading, and onStart rebuilds the rows
 * each time the screen becomes visible. On Android M and later, a tap on extract first goes
 * through a runtime permission request. After that, extractFiles runs the copy in an AsyncTask and
 * maps its ResultCode to the button label and status text. The state field keeps a second
 * extraction from starting while one is running.
 */
package com.talvarex.android;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvarex.android.model.ListItem;
import com.talvarex.android.model.StatusTypes.ProcessState;
import com.talvarex.android.model.StatusTypes.ResultCode;
import com.talvarex.android.ui.adapter.ItemAdapter;
import com.talvarex.android.ui.decoration.SpacingItemDecoration;
import com.talvarex.android.ui.decoration.ViewHelper;
import com.talvarex.android.ui.dialog.PermissionDialog;
import com.talvarex.android.util.AdHelper;
import com.talvarex.android.util.StorageHelper;
import com.talvarex.android.util.UsbUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's USB details and copies the bundled talvarex.zip to external storage.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, ItemAdapter.OnItemClickListener {
    TextView titleView;
    TextView statusView;
    RecyclerView recyclerView;
    ProgressBar progressBar;
    Button extractButton;
    TextView moreAppsView;
    List<ListItem> items;
    ItemAdapter adapter;
    StorageHelper storageHelper;
    Typeface typeface;
    /**
     * Set to PROCESSING in onPreExecute and back to IDLE in showResult, both on the main thread.
     * extractFiles refuses to start while it is PROCESSING.
     */
    volatile ProcessState state;
    AdView adView;
    /**
     * The banner keeps its layout visibility until a load result arrives: a failure removes it
     * with GONE, and a success shows it.
     */
    AdListener adListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {

            adView.setVisibility(View.GONE);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {

            adView.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Ad setup waits two seconds on a plain thread, then initializes the SDK there. It posts
     * loadAd back to the main thread, where views must be touched.
     */
    private void initAds() {

        new Thread() {
            @Override
            public void run() {

                try {

                    sleep(2000);

                    MobileAds.initialize(MainActivity.this, "ca-app-pub-0000000000000000~0000000000");
                    AdRequest adRequest = new AdRequest.Builder().build();
                    runOnUiThread(() -> adView.loadAd(adRequest));

                } catch (InterruptedException e) {

                    // On interruption the SDK is never initialized and no ad request is made.
                    e.printStackTrace();
                }
            }
        }.start();

        // Runs at once on the main thread, before the delayed thread above does its work.
        AdHelper.loadBanner(adView);
    }

    private void loadItems() {

        // Clearing first lets onStart call this on every return without duplicating rows, and
        // picks up changed debugging and MTP states.
        items.clear();
        items.add(new ListItem(0, 1, -7684864, getString(R.string.model), UsbUtils.getDeviceModel(), false));
        items.add(new ListItem(0, 2, -15292969, getString(R.string.usb_id), UsbUtils.getUsbDeviceId(MainActivity.this), false));
        items.add(new ListItem(1, 3, -5812013, getString(R.string.usb_debugging), null, UsbUtils.isAdbEnabled(MainActivity.this)));
        items.add(new ListItem(1, 4, -22016, getString(R.string.mtp), null, UsbUtils.isMtpEnabled(MainActivity.this)));
        items.add(new ListItem(2, 5, -1284799, getString(R.string.how_to_use), null, false));
        adapter.notifyDataSetChanged();
    }

    private void applyStatusBarPadding() {

        int padding = getResources().getDimensionPixelSize(R.dimen.statusbar_padding_top);

        // The status bar height is added only from KitKat on. Older versions use the base
        // dimension alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            padding += ViewHelper.getStatusBarHeight(MainActivity.this);
        }

        findViewById(R.id.layout_actionbar).setPadding(0, padding, 0, 0);
    }

    private void extractFiles() {

        // A second tap while a copy is running returns here without starting another task.
        if (state == ProcessState.PROCESSING) {
            return;
        }

        // doInBackground runs off the main thread and only returns a ResultCode. onPreExecute and
        // onPostExecute run on the main thread and make every view update.
        new AsyncTask<Void, Void, ResultCode>() {
            @Override
            protected ResultCode doInBackground(Void... voids) {

                if (!storageHelper.isExternalStorageMounted()) {
                    return ResultCode.NOT_MOUNTED;
                }
                // Passing false gives the directory and passing true gives the file path, as their
                // use in createDirectory and copyAsset shows.
                String dirPath = storageHelper.getDriverPath(false);

                // Space is checked at the directory before it is created. Equal sizes pass, so an
                // asset exactly as large as the free byte count is still copied.
                if (storageHelper.getAvailableBytes(dirPath) < storageHelper.getAssetSize("talvarex.zip")) {
                    return ResultCode.INSUFFICIENT_SPACE;
                } else {

                    storageHelper.createDirectory(dirPath);
                    String dstPath = storageHelper.getDriverPath(true);

                    // Only a successful copy is handed to scanMediaFile. A failed copy reports
                    // FAILED.
                    if (storageHelper.copyAsset("talvarex.zip", dstPath)) {
                        UsbUtils.scanMediaFile(MainActivity.this, dstPath);
                        return ResultCode.SUCCESS;
                    } else {
                        return ResultCode.FAILED;
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                // Set here, before the background work starts, so the guard in extractFiles sees
                // it from the very next tap.
                state = ProcessState.PROCESSING;

                // Sweeps the bar from 1 to max_progress over 1.5 seconds with a decelerating
                // curve. The sweep runs by itself and is not tied to the copy's real progress.
                ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", 1, getResources().getInteger(R.integer.max_progress));
                animator.setDuration(1500);
                animator.setInterpolator(new DecelerateInterpolator());

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int p = (int) animation.getAnimatedValue();

                        // The button label is reset on the first frame, which start delivers.
                        if (p == 1) {
                            extractButton.setText(R.string.extract);
                        }
                    }
                });
                animator.start();
                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(ResultCode result) {
                showResult(result);
            }

            protected void showResult(ResultCode resultCode) {

                // Each listed ResultCode sets both the button label and the status text. SUCCESS
                // shows the destination file path.
                switch (resultCode) {

                    case FAILED:
                        extractButton.setText(R.string.retry);
                        statusView.setText(getString(R.string.fatal_error));
                        break;

                    case NOT_MOUNTED:
                        extractButton.setText(R.string.retry);
                        statusView.setText(getString(R.string.external_storage_not_ready));
                        break;

                    case SUCCESS:
                        extractButton.setText(R.string.done);
                        statusView.setText(getString(R.string.saved_to, storageHelper.getDriverPath(true)));
                        break;
                    case ACCESS_DENIED:
                        extractButton.setText(R.string.retry);
                        statusView.setText(getString(R.string.permissions_denied_access));
                        break;
                    case INSUFFICIENT_SPACE:
                        extractButton.setText(R.string.retry);
                        statusView.setText(getString(R.string.insufficient_space));
                        break;
                }

                // Reset after the switch, so the next tap can start a new copy whatever the result
                // was.
                state = ProcessState.IDLE;
            }
        }.execute();
    }

    private void checkPermissionAndExtract() {

        // Request code 0 here is the code that onRequestPermissionsResult checks.
        boolean hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (!hasWritePermission) {

            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        } else {
            extractFiles();
        }
    }

    @Override
    public void onItemClick(int pos) {
        ListItem item = items.get(pos);

        // Only sortOrder 3, 4 and 5 trigger a UsbUtils call. Other rows ignore taps.
        switch (item.sortOrder) {

            case 3:
                UsbUtils.openDevelopmentSettings(MainActivity.this);
                break;
            case 4:
                UsbUtils.openUsbSettings(MainActivity.this);
                break;
            case 5:
                UsbUtils.openDriverDocs(MainActivity.this);
                break;
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Extraction starts only when request code 1000 comes back and the write permission is
        // held at that moment.
        if (reqCode == 1000 && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            extractFiles();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.more_apps:
                UsbUtils.openMarketSearch(MainActivity.this, "Sample+Apps");
                break;

            case R.id.extract:

                // Runtime permission checks exist only from Android M, so older versions extract
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermissionAndExtract();
                } else {
                    extractFiles();
                }

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_main);

        applyStatusBarPadding();

        // state starts IDLE so the first tap on extract is allowed through.
        state = ProcessState.IDLE;

        typeface = ViewHelper.loadTypeface(this);

        titleView = findViewById(android.R.id.title);
        titleView.setTypeface(typeface);

        statusView = findViewById(android.R.id.summary);

        moreAppsView = findViewById(R.id.more_apps);
        moreAppsView.setTypeface(typeface);
        moreAppsView.setOnClickListener(this);

        progressBar = findViewById(android.R.id.progress);
        // Secondary progress is set to the maximum once here. Only the primary progress is
        // animated later.
        progressBar.setSecondaryProgress(getResources().getInteger(R.integer.max_progress));

        extractButton = findViewById(R.id.extract);
        extractButton.setTypeface(typeface);
        extractButton.setOnClickListener(this);


        // The adapter holds this same list, so loadItems changes it in place and then notifies the
        // adapter.
        items = new ArrayList<>();
        adapter = new ItemAdapter(this, items);
        adapter.setOnItemClickListener(this);

        recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.divider_padding)));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        storageHelper = new StorageHelper(this);

        adView = findViewById(R.id.adView);
        // The listener is attached before initAds, so both load outcomes reach it.
        adView.setAdListener(adListener);

        initAds();
    }

    @Override
    protected void onDestroy() {

        // Lifecycle calls are forwarded to the banner here and in onPause and onResume.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {

        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {

        if (reqCode == 0) {
            // Anything but a single granted result counts as denied, including an empty array.
            boolean denied = grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED;

            if (!denied) {
                extractFiles();
            } else {

                // When a rationale should be shown, a long toast appears. When it returns false,
                // as after the user chose not to be asked again, PermissionDialog opens instead.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Toast.makeText(MainActivity.this, R.string.permissions_denied_access, Toast.LENGTH_LONG).show();
                } else
                    new PermissionDialog().show(getFragmentManager(), getClass().getName());
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(reqCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilding on each start refreshes the rows after the user returns from any screen
        // opened through onItemClick.
        loadItems();
    }
}
