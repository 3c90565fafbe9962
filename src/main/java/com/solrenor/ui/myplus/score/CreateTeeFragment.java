/*
 * Completes the tee that TeesController holds as current. init shows the tee's club and name and
 * fills the association spinner from ApiFacade. The add button copies the selected association,
 * the slope, the rating and the parsed pars into that tee, then sends it with ApiFacade.addCourse.
 * On success, the tee takes the returned id, is marked ready, is stored as current again and
 * LETS_START is published. On failure, a dialog is shown.
 */
package com.solrenor.ui.myplus.score;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.solrenor.Models.Association;
import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.api.ApiFacade;
import com.solrenor.data.api.listeners.OnAddCourseListener;
import com.solrenor.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Completes the current tee when it is not ready (association, slope, course rating and hole pars)
 * and adds it to the user's courses.
 */
public class CreateTeeFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_tee)
    TextView tvTee;
    @BindView(R.id.sp_association)
    Spinner spAssociation;
    @BindView(R.id.et_slope)
    EditText etSlope;
    @BindView(R.id.et_rating)
    EditText etRating;
    @BindView(R.id.et_pars)
    EditText etPars;

    private Tee mTee;

    public static CreateTeeFragment newInstance() {
        return new CreateTeeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_tee, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    void init(Bundle bundle) {
        mTee = TeesController.getInstance().getCurrentTee();
        tvTee.setText(getString(R.string.score_club_tee, mTee.getClub().getName(), mTee.getName()));
        // The spinner stays empty until the associations arrive, and their names keep the order in
        // which ApiFacade returns them.
        ApiFacade.getAssociations(getContext(), associations -> {
            List<String> names = new ArrayList<>();
            for (Association association : associations) {
                names.add(association.getName());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.textview_with_font_change, names);
            adapter.setDropDownViewResource(R.layout.textview_with_font_change);
            spAssociation.setAdapter(adapter);
        });
    }

    @OnClick(R.id.b_add_tee)
    void onAddTeeClicked() {
        // With nothing selected, the tee keeps whatever association it already had.
        if (spAssociation.getSelectedItem() != null) {
            mTee.setAssociation(spAssociation.getSelectedItem().toString());
        }
        // Slope and rating are stored as the typed text, without any parsing.
        mTee.setSlope(etSlope.getText().toString());
        mTee.setRating(etRating.getText().toString());
        // "4,4,3,..." gives the hole pars and their sum the par; an unreadable list leaves none,
        // which Mapper refuses
        List<Integer> pars = new ArrayList<>();
        int par = 0;
        try {
            // For "4, 5,3", the trimmed parts give pars 4, 5 and 3 and a par of 12. An empty field
            // splits into a single empty part, which fails to parse and leaves no pars.
            for (String holePar : etPars.getText().toString().split(",")) {
                pars.add(Integer.parseInt(holePar.trim()));
                par += pars.get(pars.size() - 1);
            }
        } catch (NumberFormatException e) {
            pars.clear();
        }
        mTee.setPars(pars);
        mTee.setPar(String.valueOf(par));
        ApiFacade.addCourse(mTee, getContext(), new OnAddCourseListener() {
            @Override
            public void onAddCourseSuccess(String id) {
                // The returned id and the ready flag are set before the tee is stored as current,
                // so the next page reads the completed tee.
                mTee.setId(id);
                mTee.setReady(true);
                TeesController.getInstance().setCurrentTee(mTee);
                ScoreBus.publish(ScoreBus.LETS_START);
            }

            @Override
            public void onAddCourseFailure(Exception e) {
                DialogUtils.showOnAddCourseFailureDialog(getContext());
            }
        });
    }
}
