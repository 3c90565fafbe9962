package com.solrenor;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.solrenor.Models.Configuration;
import com.solrenor.ui.handicap.HandicapPagerFragment;

import io.realm.Realm;

/**
 * The original UI's home (R.bool.original_ui): a toolbar in the configured colour over the search
 * and the favourite players.
 */
public class MainActivity extends AppCompatActivity {

    private HandicapPagerFragment handicap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Realm realm = Realm.getDefaultInstance();
        int color = Color.parseColor(realm.where(Configuration.class).findFirst().getColor());
        realm.close();
        getWindow().setStatusBarColor(color);
        setContentView(R.layout.activity_contenido);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            handicap = new HandicapPagerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contenido, handicap).commit();
        } else {
            handicap = (HandicapPagerFragment) getSupportFragmentManager().findFragmentById(R.id.contenido);
        }
    }

    @Override
    public void onBackPressed() {
        if (!handicap.handleBack()) {
            super.onBackPressed();
        }
    }
}
