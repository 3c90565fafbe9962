/*
 * Shows a FullPlayerFragment for the id in the intent. While the screen is resumed it listens on
 * HandicapBus for calculator requests and opens the calculator for each one. The subscription is
 * added in onResume and cleared in onPause, so only the screen in front reacts to a request.
 */
package com.solrenor;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.solrenor.ui.handicap.FullPlayerFragment;
import com.solrenor.ui.handicap.HandicapBus;
import com.solrenor.ui.handicap.HandicapPagerFragment;
import com.solrenor.utils.Utilities;

import io.reactivex.disposables.CompositeDisposable;

/**
 * One player's page (revision and statistics) for the player whose id comes in the "id" extra.
 */
public class JugadorActivity extends AppCompatActivity {

    private final CompositeDisposable subscriptions = new CompositeDisposable();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utilities.setContentWithToolbar(this, R.layout.activity_contenido);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Only on first creation; after recreation the fragment manager restores the fragment, and
        // adding it again would put a second copy on top.
        if (savedInstanceState == null) {
            FullPlayerFragment fragment = FullPlayerFragment.newInstance();
            // The request wraps the intent's id, which is null when the extra is absent, and
            // travels in the fragment's arguments under the key player.
            fragment.getArguments().putSerializable("player", new HandicapBus.PlayerRequest(getIntent().getStringExtra("id")));
            getSupportFragmentManager().beginTransaction().add(R.id.contenido, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page's calculator button sends its request on the bus outside the original UI.
        subscriptions.add(HandicapBus.getCalculatorClicks().subscribe(request -> HandicapPagerFragment.openCalculator(this, request)));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // clear disposes the current subscription but keeps the container usable, so the next
        // onResume can add a new one.
        subscriptions.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
