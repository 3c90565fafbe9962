/*
 * Loads the signed-in user's courses through ApiFacade. When that call returns, it lists every tee
 * of every club in TeesController in one RecyclerView through TeeAdapter. The list is rebuilt each
 * time the page becomes current.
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
import com.solrenor.Models.Tee;
import com.solrenor.Adapters.TeeAdapter;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.api.ApiFacade;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the tees of the signed-in user's courses.
 */
public class ChoiceMyCourseFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rv_tees)
    RecyclerView rvTees;

    public static ChoiceMyCourseFragment newInstance() {
        return new ChoiceMyCourseFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_tees, container, false);
        ButterKnife.bind(this, view);
        tvTitle.setText(R.string.score_my_courses);
        rvTees.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    void init(Bundle bundle) {
        ApiFacade.getMyCourses(getContext(), () -> {
            // Tees are gathered club by club in the controller's order. For example, clubs with 2
            // and 3 tees give 5 rows, with the first club's tees first. A new adapter is set on
            // each load, so a repeated init replaces the rows rather than appending to them.
            List<Tee> tees = new ArrayList<>();
            for (Club club : TeesController.getInstance().getClubs()) {
                tees.addAll(club.getTees());
            }
            rvTees.setAdapter(new TeeAdapter(getContext(), tees));
        });
    }
}
