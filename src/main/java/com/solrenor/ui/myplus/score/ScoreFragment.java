/*
 * Entry page of the score flow. Its two buttons only publish a ScoreBus event, CHOICE_MY_COURSES
 * or CHOICE_COUNTRY, and leave the page change to whatever listens on the bus.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrenor.R;

/**
 * First page of the score flow: choose a course among my courses or by country.
 */
public class ScoreFragment extends GeneralScoreFragment {

    public static ScoreFragment newInstance() {
        return new ScoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Nothing on this page depends on shared state, so there is nothing to refresh when it becomes
     * current.
     */
    @Override
    void init(Bundle bundle) {
    }

    @OnClick(R.id.b_my_courses)
    void onMyCoursesClicked() {
        ScoreBus.publish(ScoreBus.CHOICE_MY_COURSES);
    }

    @OnClick(R.id.b_country)
    void onCountryClicked() {
        ScoreBus.publish(ScoreBus.CHOICE_COUNTRY);
    }
}
