/*
 * Shows an alert dialog with one OK button in a fragment's child fragment manager; when the caller
 * passes only a message, the title is the generic error string.
 */
package com.renlemex.renlemex.utils;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.renlemex.renlemex.R;
import com.renlemex.renlemex.dialog.MaterialAlertDialogFragment;

public class Errors {

    public static void showGeneralError(Fragment fragment, String message) {
        // getContext() is null when the fragment is not attached, so this call needs an attached
        // fragment.
        showGeneralError(fragment, fragment.getContext().getString(R.string.generic_error), message);
    }

    public static void showGeneralError(Fragment fragment, String title, String message) {
        // The show tag gets the current time appended, so two errors shown at once get distinct
        // fragment tags. The OK button only dismisses.
        new MaterialAlertDialogFragment.Builder(fragment.getContext())
                .setTitle(title)
                .setMessage(message)
                .addButton(fragment.getContext().getString(android.R.string.ok), true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .build()
                .show(fragment.getChildFragmentManager(), "_ERROR_DIALOG_" + System.currentTimeMillis());
    }
}
