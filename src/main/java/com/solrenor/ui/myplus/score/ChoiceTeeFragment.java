/*
 * Lists, through TeeAdapter, the tees of the club that TeesController holds as current, under a
 * title built from that club's name.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrenor.Models.Club;
import com.solrenor.Adapters.TeeAdapter;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;

/**
 * Lists the tees of the current club.
 */
public class ChoiceTeeFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_tees)
    RecyclerView rvTees;

    public static ChoiceTeeFragment newInstance() {
        return new ChoiceTeeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_tees, container, false);
        ButterKnife.bind(this, view);
        rvTees.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    void init(Bundle bundle) {
        // A current club must be set before this page becomes current, as ChoiceClubFragment does
        // on a tap. Because init runs again on each visit, the title and rows always follow the
        // latest club chosen.
        Club club = TeesController.getInstance().getCurrentClub();
        tvTitle.setText(getString(R.string.score_choose_tee, club.getName()));
        rvTees.setAdapter(new TeeAdapter(getContext(), club.getTees()));
    }
}
