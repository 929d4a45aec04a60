// Stand-in for an unavailable library, written from the callers in this app only: the
// rating prompt, whose Rate opens the app's store page.
package com.dallavan.core;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class CrsInfoDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("Enjoying the app?")
                .setMessage("If you like it, please take a moment to rate it.")
                .setPositiveButton("Rate", (dialog, which) -> {
                    RateHelper.openRatePage(requireContext());
                    AdHelper.markRated(requireContext());
                })
                .setNegativeButton("Close", null)
                .create();
    }
}
