package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.solrenor.Adapters.TeeAdapter;
import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;

import java.util.List;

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

    /**
     * A TeeAdapter whose tees that are not ready become the current tee before CreateTeeFragment
     * opens, so that page knows which tee to complete.
     */
    TeeAdapter newTeeAdapter(List<Tee> tees) {
        return new TeeAdapter(getContext(), tees) {
            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                super.onBindViewHolder(holder, position);
                Tee tee = tees.get(position);
                if (!tee.isReady()) {
                    // the row is the b_name button itself (country_item)
                    holder.itemView.setOnClickListener(view -> {
                        TeesController.getInstance().setCurrentTee(tee);
                        ScoreBus.publish(ScoreBus.CREATE_TEE);
                    });
                }
            }
        };
    }
}
