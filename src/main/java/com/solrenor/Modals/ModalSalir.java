/*
 * Builds a yes/no alert that reports the choice to the host activity, cast to Salir: true for yes,
 * false for no.
 */
package com.solrenor.Modals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.solrenor.Interfaces.Salir;
import com.solrenor.R;

/**
 * Asks whether to leave the app; the host activity (a Salir) hears the answer.
 */
public class ModalSalir extends DialogFragment {

    public static ModalSalir newInstance() {
        return new ModalSalir();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A host that is not a Salir makes this cast fail when the dialog is built; the dialog
        // stays cancelable, so back or a touch outside closes it without calling onFinishSalir.
        final Salir listener = (Salir) requireActivity();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(R.string.modal_salir_message)
                .setPositiveButton(R.string.yes, (dialog, which) -> listener.onFinishSalir(true))
                .setNegativeButton(R.string.no, (dialog, which) -> listener.onFinishSalir(false))
                .create();
    }
}
