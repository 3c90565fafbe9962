/*
 * A summary page between choosing or creating a tee and filling in the card. init shows the
 * current tee's club, name, slope, rating and par, then asks ApiFacade for the player's index. The
 * start button publishes CARD on ScoreBus.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.api.ApiFacade;

/**
 * Shows the chosen tee and the player's index before the card is filled.
 */
public class LetsStartFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_club)
    TextView tvClub;
    @BindView(R.id.tv_tee)
    TextView tvTee;
    @BindView(R.id.tv_tee_data)
    TextView tvTeeData;
    @BindView(R.id.tv_index)
    TextView tvIndex;

    public static LetsStartFragment newInstance() {
        return new LetsStartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lets_start, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    void init(Bundle bundle) {
        Tee tee = TeesController.getInstance().getCurrentTee();
        tvClub.setText(tee.getClub().getName());
        tvTee.setText(tee.getName());
        tvTeeData.setText(getString(R.string.score_tee_data, tee.getSlope(), tee.getRating(), tee.getPar()));
        // The index is cleared before the asynchronous request, so a value from a previous visit
        // does not stay on screen until the new one arrives.
        tvIndex.setText("");
        ApiFacade.getIndex(getContext(), index -> tvIndex.setText(getString(R.string.score_index, index)));
    }

    @OnClick(R.id.b_start)
    void onStartClicked() {
        ScoreBus.publish(ScoreBus.CARD);
    }
}
