/*
 * Shows the alert for a course that could not be added, with one OK button that only dismisses it.
 */
package com.solrenor.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.solrenor.R;

/** Dialogs shared by several screens. */
public class DialogUtils {

    public static void showOnAddCourseFailureDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.add_course_failure)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
