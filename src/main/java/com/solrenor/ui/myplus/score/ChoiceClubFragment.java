/*
 * Builds one button for each club held by TeesController. A tap stores that club as current and
 * then publishes CHOICE_TEE on ScoreBus. The club is set first because ChoiceTeeFragment reads the
 * current club in its init.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solrenor.Models.Club;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;

/**
 * Lists the clubs in TeesController; a tap makes the club current and shows its tees.
 */
public class ChoiceClubFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_items)
    LinearLayout llItems;

    public static ChoiceClubFragment newInstance() {
        return new ChoiceClubFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_buttons, container, false);
        ButterKnife.bind(this, view);
        tvTitle.setText(R.string.score_choose_club);
        return view;
    }

    @Override
    void init(Bundle bundle) {
        // init runs every time the page becomes current, so the old buttons are removed before the
        // clubs are added again. Each button's lambda captures its own club from the loop.
        llItems.removeAllViews();
        for (Club club : TeesController.getInstance().getClubs()) {
            addButton(llItems, club.getName(), view -> {
                TeesController.getInstance().setCurrentClub(club);
                ScoreBus.publish(ScoreBus.CHOICE_TEE);
            });
        }
    }
}
