/*
 * Hosts a HandicapPagerFragment in the content area and gives it the first say on the back key.
 */
package com.solrenor;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.ui.handicap.HandicapPagerFragment;
import com.solrenor.utils.Utilities;

/**
 * The original UI's home (R.bool.original_ui): a toolbar in the configured colour over the search
 * and the favourite players.
 */
public class MainActivity extends AppCompatActivity {

    private HandicapPagerFragment handicap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setContentWithToolbar(this, R.layout.activity_contenido);

        if (savedInstanceState == null) {
            handicap = new HandicapPagerFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.contenido, handicap).commit();
        } else {
            // After recreation the restored fragment is looked up again, so back presses still
            // reach it.
            handicap = (HandicapPagerFragment) getSupportFragmentManager().findFragmentById(R.id.contenido);
        }
    }

    @Override
    public void onBackPressed() {
        // handleBack returns true when the fragment has used the press itself; only otherwise does
        // the activity's default back run.
        if (!handicap.handleBack()) {
            super.onBackPressed();
        }
    }
}
