package com.talvarex.android.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides helper methods for Android External Storage
 */
public class StorageHelper {

    private Context context;


    public StorageHelper(Context context) {
        this.context = context;
    }

    /**
     * The size comes from available(), an estimate of readable bytes. Returns 0 if the asset
     * cannot be opened.
     */
    public long getAssetSize(String filename) {

        long assetSize = 0;

        try {

            InputStream is = context.getAssets().open(filename);
            assetSize = is.available();
            is.close();

        } catch (Exception e) {

        }

        return assetSize;
    }

    /**
     * Gives "<external root>/usb_driver", or "<external root>/usb_driver/talvarex.zip" when zip
     * is true.
     */
    public String getDriverPath(boolean zip) {

        StringBuffer buffer = new StringBuffer();

        buffer.append(getExternalStoragePath())
            .append(File.separator).append("usb_driver");

        if (zip) {

            buffer.append(File.separator).append("talvarex.zip");
        }

        return buffer.toString();
    }

    public boolean isExternalStorageMounted() {

        String state = android.os.Environment.getExternalStorageState();

        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * mkdirs also creates missing parents. Its result is ignored, so a failure is silent.
     */
    public void createDirectory(String path) {

        File dir = new File(path);
        if (dir != null) {

            dir.mkdirs();
        }
    }

    /**
     * Copies in 1 KB chunks. Returns true only if every read, write and close succeeded; any
     * exception is logged and gives false.
     */
    public boolean copyAsset(String filename, String destination) {

        boolean copied = false;
        InputStream is = null;
        OutputStream os = null;

        try {

            // convert the string to input stream for asset file
            is = context.getAssets().open(filename);
            // convert the string to output stream for target file
            os = new FileOutputStream(destination);

            // byte array variable used for transfer/copy
            byte[] octet = new byte[1024];
            int count = 0;

            // read and copy (1kb chunks at a time) to the target file stream
            while ((count = is.read(octet)) > 0) {

                os.write(octet, 0, count);
            }

            os.flush();
            os.close(); is.close();

            copied = true;

        } catch (Exception e) {

            Log.e("e", "=" + e.getLocalizedMessage());

        } finally {

            // Closes what a failure left open. Closing a closed stream does nothing.
            try { if (os != null) os.close(); } catch (Exception e) { }
            try { if (is != null) is.close(); } catch (Exception e) { }
        }

        return copied;
    }

    /**
     * Measures the free space that the app may use on the volume holding the external storage
     * root.
     */
    public long getAvailableBytes(String path) {

        StatFs stat = new StatFs( Environment.getExternalStorageDirectory().getPath());

        long available;

        // StatFs.getAvailableBytes exists from API 18. Older versions multiply the available block
        // count by block size.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            available = stat.getAvailableBytes();

        } else {

            // Each factor is cast to long before multiplying to avoid int overflow. For example,
            // 4,000,000 blocks × 4096 bytes exceeds 2^31.
            available = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
        }

        return available;
    }


    public String getExternalStoragePath() {

        return Environment.getExternalStorageDirectory().getPath();
    }
}
