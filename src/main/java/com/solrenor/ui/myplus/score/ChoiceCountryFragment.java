/*
 * Asks ApiFacade for the countries and shows one button per country. A tap loads that country's
 * clubs by code and name. CHOICE_CLUB is published on ScoreBus only after that load calls back, so
 * the club page opens after the request completes.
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

import com.solrenor.Models.Country;
import com.solrenor.R;
import com.solrenor.data.api.ApiFacade;

/**
 * Lists the countries; a tap loads that country's clubs and shows them.
 */
public class ChoiceCountryFragment extends GeneralScoreFragment {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.ll_items)
    LinearLayout llItems;

    public static ChoiceCountryFragment newInstance() {
        return new ChoiceCountryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_score_buttons, container, false);
        ButterKnife.bind(this, view);
        tvTitle.setText(R.string.score_choose_country);
        return view;
    }

    @Override
    void init(Bundle bundle) {
        ApiFacade.getCountries(getContext(), countries -> {
            // The list is cleared inside the callback, so a repeated init replaces the buttons
            // with the newest country list instead of adding to them.
            llItems.removeAllViews();
            for (Country country : countries) {
                addButton(llItems, country.getName(), view -> ApiFacade.getClubs(country.getCode(),
                        country.getName(), getContext(), () -> ScoreBus.publish(ScoreBus.CHOICE_CLUB)));
            }
        });
    }
}
