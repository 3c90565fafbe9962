package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.solrenor.R;

/**
 * A page of the score flow; ScorePagerFragment calls init with the event's bundle each time the
 * page becomes current.
 */
public abstract class GeneralScoreFragment extends Fragment {

    abstract void init(Bundle bundle);

    /**
     * Adds one country_item button to a list.
     */
    void addButton(ViewGroup list, String text, View.OnClickListener listener) {
        Button button = (Button) getLayoutInflater().inflate(R.layout.country_item, list, false);
        button.setText(text);
        button.setOnClickListener(listener);
        list.addView(button);
    }
}
