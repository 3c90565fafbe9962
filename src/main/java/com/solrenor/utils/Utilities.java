package com.solrenor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrenor.Models.Configuration;
import com.solrenor.R;

import io.realm.Realm;

/** Helpers for installed apps, outside pages and the screens' toolbar. */
public class Utilities {

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the page outside the app, in the browser. */
    public static void openFullScreenURL(String url, Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Sets the activity's layout and makes its R.id.toolbar the action bar, in the configured
     * colour, which the status bar takes too.
     */
    public static Toolbar setContentWithToolbar(AppCompatActivity activity, int layout) {
        Realm realm = Realm.getDefaultInstance();
        int color = Color.parseColor(realm.where(Configuration.class).findFirst().getColor());
        realm.close();
        activity.getWindow().setStatusBarColor(color);
        activity.setContentView(layout);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);
        activity.setSupportActionBar(toolbar);
        return toolbar;
    }
}
