/*
 * Shows a splash screen whose images come from the stored Configuration, then opens the home
 * screen after a delay and finishes. onCreate reads the first Configuration from a short-lived
 * Realm instance, passes it to loadSplashUrl before closing that instance, and schedules goToHome.
 * goToHome picks MainActivity or HomeActivity from the original_ui boolean resource and forwards
 * the extras of the launching intent.
 */
package com.solrenor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.solrenor.Models.Configuration;
import com.solrenor.ui.HomeActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

public class SecondSplashActivity extends AppCompatActivity {
    /**
     * Intent extra key for the delay, in milliseconds, before goToHome runs.
     */
    public static final String EXTRA_DELAY = "extraDelay";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_second_splash);
        Realm realm = Realm.getDefaultInstance();
        Configuration configuration = realm.where(Configuration.class).findFirst();
        // Images are requested while the Realm is still open, because the Configuration getters
        // cannot be read once it is closed.
        loadSplashUrl(configuration);
        realm.close();

        // The delay comes from EXTRA_DELAY in the launching intent, 3000 ms when absent.
        new Handler().postDelayed(this::goToHome, getIntent().getIntExtra(EXTRA_DELAY, 3000));
    }

    private void loadSplashUrl(Configuration configuration) {
        // The sponsor view is found by name, so the layout need not define it; when it is absent,
        // the null check below skips the sponsor image.
        int id = getResources().getIdentifier("logo_sponsor", "id", getPackageName());

        try {
            ImageView sponsor = findViewById(id);

            if (sponsor != null) {
                // Each image loads the configured URL through Glide when one is set and a bundled
                // drawable otherwise; the federation logo has no fallback and keeps whatever the
                // layout gives it.
                if (configuration != null && !TextUtils.isEmpty(configuration.getSponsor_url()))
                    Glide.with(this).load(configuration.getSponsor_url()).into(sponsor);
                else
                    sponsor.setImageResource(R.drawable.sponsor);
            }

            ImageView splash = findViewById(R.id.fondo);

            if (splash != null) {
                if (configuration != null && !TextUtils.isEmpty(configuration.getSnap_url()))
                    Glide.with(this).load(configuration.getSnap_url()).into(splash);
                else
                    splash.setImageResource(R.drawable.splash);
            }

            ImageView logo = findViewById(R.id.logo_federacion);

            if (logo != null && configuration != null && !TextUtils.isEmpty(configuration.getLogo_url()))
                Glide.with(this).load(configuration.getLogo_url()).into(logo);

        } catch (Exception e) {
            // An error here is logged to Crashlytics and its stack trace printed, and the delayed
            // goToHome still runs because it is posted after this method returns.
            if (e.getMessage() != null)
                FirebaseCrashlytics.getInstance().log(e.getMessage());

            e.printStackTrace();
        }
    }

    private void goToHome() {
        Intent intent = new Intent(this, getApplicationContext().getResources().getBoolean(R.bool.original_ui) ? MainActivity.class : HomeActivity.class);

        // Extras are copied so the next activity receives whatever the splash was launched with,
        // EXTRA_DELAY included.
        if (getIntent() != null && getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());

        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back on the home screen does not
        // return to it.
        finish();
    }
}
