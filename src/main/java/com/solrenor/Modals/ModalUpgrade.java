/*
 * Builds an alert whose accept and cancel buttons call onAcceptClicked and onCancelClicked on the
 * host activity.
 */
package com.solrenor.Modals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.solrenor.R;

/**
 * Tells the user that a newer version of the app is needed; the host activity hears the answer.
 */
public class ModalUpgrade extends DialogFragment {

    public interface UpgradeNotificationListener {
        void onAcceptClicked();

        void onCancelClicked();
    }

    public static ModalUpgrade newInstance() {
        return new ModalUpgrade();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // With cancelling turned off, back and touches outside do not close it, so the user leaves
        // it through one of the two buttons and the host hears which.
        setCancelable(false);
        // The host must implement UpgradeNotificationListener, or this cast fails when the dialog
        // is built.
        final UpgradeNotificationListener listener = (UpgradeNotificationListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.modal_upgrade_title)
                .setMessage(R.string.modal_upgrade_message)
                .setPositiveButton(R.string.modal_upgrade_accept, (dialog, which) -> listener.onAcceptClicked())
                .setNegativeButton(R.string.modal_cancel, (dialog, which) -> listener.onCancelClicked())
                .create();
    }
}
