/*
 * Builds an alert with a single accept button whose press calls the host activity through
 * ConnectionNeededNotificationListener.
 */
package com.solrenor.Modals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.solrenor.R;

/**
 * Tells the user that the app needs a connection to start; the host activity hears the answer.
 */
public class ModalConnectionNeeded extends DialogFragment {

    public interface ConnectionNeededNotificationListener {
        void onConnectionErrorAcceptClicked();
    }

    public static ModalConnectionNeeded newInstance() {
        return new ModalConnectionNeeded();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Not cancelable, so back and touches outside the dialog do not close it; the accept
        // button is the way out, and it reports to the listener.
        setCancelable(false);
        // The host activity must implement the listener; any other host makes this cast throw
        // ClassCastException when the dialog is built.
        final ConnectionNeededNotificationListener listener = (ConnectionNeededNotificationListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.modal_connection_title)
                .setMessage(R.string.modal_connection_message)
                .setPositiveButton(R.string.modal_accept, (dialog, which) -> listener.onConnectionErrorAcceptClicked())
                .create();
    }
}
