/*
 * Builds an alert with a message, a cancel button that only closes it, and a settings button that
 * opens the system's details screen for this package.
 */
package com.talvarex.android.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.talvarex.android.R;

/**
 * Shown when the storage permission is denied for good: says why it is needed and opens this
 * app's page in the system settings, for request code 1000, which MainActivity.onActivityResult
 * waits for.
 */
public class PermissionDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_needed)
                .setPositiveButton(R.string.settings, (dialog, which) -> {

                    // fromParts gives a package:<name> URI, which is the form that screen reads.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", getActivity().getPackageName(), null));

                    // The screen is started from the activity, so its result goes to the activity
                    // under code 1000 and not to this fragment.
                    getActivity().startActivityForResult(intent, 1000);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
