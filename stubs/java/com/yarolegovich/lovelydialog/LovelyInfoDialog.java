// Stand-in: a small replacement of the LovelyDialog library's info dialog, which is not available here.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** An information dialog: a coloured top with an icon, a message and a confirm button that closes it. */
public class LovelyInfoDialog {

    private final Context context;
    private int icon;
    private int topColor = Color.DKGRAY;
    private String message;
    private int confirmButtonColor = Color.BLACK;
    private String confirmButtonText = "Aceptar";

    public LovelyInfoDialog(Context context) {
        this.context = context;
    }

    public LovelyInfoDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public LovelyInfoDialog setTopColor(int topColor) {
        this.topColor = topColor;
        return this;
    }

    public LovelyInfoDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public LovelyInfoDialog setConfirmButtonColor(int confirmButtonColor) {
        this.confirmButtonColor = confirmButtonColor;
        return this;
    }

    public LovelyInfoDialog setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
        return this;
    }

    public Dialog show() {
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        ImageView top = new ImageView(context);
        top.setBackgroundColor(topColor);
        top.setPadding(pad, pad, pad, pad);
        if (icon != 0) {
            top.setImageResource(icon);
        }
        root.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 6));

        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(pad, pad, pad, pad);
        root.addView(text);

        Button confirm = new Button(context);
        confirm.setText(confirmButtonText);
        confirm.setTextColor(confirmButtonColor);
        confirm.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        root.addView(confirm, params);

        AlertDialog dialog = new AlertDialog.Builder(context).setView(root).create();
        confirm.setOnClickListener(view -> dialog.dismiss());
        dialog.show();
        return dialog;
    }
}
