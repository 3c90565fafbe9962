/*
 * Offers retry or cancel after a page fails to load, calling the matching WebFailListener method
 * on the host activity. Separately, onDismiss reports every dismissal, whichever way the dialog
 * closed.
 */
package com.solrenor.Modals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.solrenor.R;

/**
 * Tells the user that a page could not be loaded and offers to retry; the host activity hears the
 * answer.
 */
public class ModalWebFail extends DialogFragment {

    public interface WebFailListener {
        void onRetryWebClicked();

        void onCancelWebClicked();

        void onDismissWebFail();
    }

    public static ModalWebFail newInstance() {
        return new ModalWebFail();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancelable: back or a touch outside closes the dialog without either button callback, so
        // only onDismissWebFail is called in that case.
        final WebFailListener listener = (WebFailListener) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.modal_web_fail_title)
                .setMessage(R.string.modal_web_fail_message)
                .setPositiveButton(R.string.modal_web_fail_retry, (dialog, which) -> listener.onRetryWebClicked())
                .setNegativeButton(R.string.modal_cancel, (dialog, which) -> listener.onCancelWebClicked())
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Checked rather than cast, because the fragment may already be detached when it is
        // dismissed; getActivity is then null and the callback is skipped. A button press calls
        // its own callback first and then this one.
        if (getActivity() instanceof WebFailListener) {
            ((WebFailListener) getActivity()).onDismissWebFail();
        }
    }
}
