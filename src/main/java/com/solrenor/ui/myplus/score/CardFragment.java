/*
 * Fills in and sends the score card for the tee that TeesController holds as current. init hands
 * the tee's pars to the child HoleFragmentList, whose Hole list is read directly both for the
 * totals and for sending. Totals are recomputed on each stroke change reported through the list
 * listener and on each change to the "wtot_vals" preferences. Sending writes the card as JSON to a
 * private file, then uploads that file with the configuration's code and the cached user's token.
 */
package com.solrenor.ui.myplus.score;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.DataManager;
import com.solrenor.data.UserManager;
import com.solrenor.utils.UploadFileAsync;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The score card of the current tee: 18 holes, the totals, and sending the card.
 */
public class CardFragment extends GeneralScoreFragment implements HoleFragmentList.OnHoleListInteractionListener {

    /**
     * The same name is used for writing and for uploading; each send overwrites the previous file.
     */
    private static final String CARD_FILE = "card.json";

    @BindView(R.id.tv_tee)
    TextView tvTee;
    @BindView(R.id.tv_totals)
    TextView tvTotals;
    @BindView(R.id.tv_send_result)
    TextView tvSendResult;

    private HoleFragmentList mHoleList;
    private SharedPreferences mPreferences;
    // putts and stats reach only the preferences the adapter writes, so the totals follow those
    private final SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener =
            (preferences, key) -> updateTotals();

    public static CardFragment newInstance() {
        return new CardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_card, container, false);
        ButterKnife.bind(this, view);
        mHoleList = (HoleFragmentList) getChildFragmentManager().findFragmentById(R.id.hole_list);
        // Android keeps preference listeners only weakly, which is why the listener lives in a
        // field. It is registered here and unregistered in onDestroyView, so no change callback
        // reaches a destroyed view.
        mPreferences = getContext().getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
        mPreferences.registerOnSharedPreferenceChangeListener(mPreferencesListener);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPreferences.unregisterOnSharedPreferenceChangeListener(mPreferencesListener);
    }

    @Override
    void init(Bundle bundle) {
        Tee tee = TeesController.getInstance().getCurrentTee();
        tvTee.setText(getString(R.string.score_club_tee, tee.getClub().getName(), tee.getName()));
        tvSendResult.setText("");
        // Setting the pars starts a fresh card, so each time this page becomes current the earlier
        // scores are dropped before the totals are recomputed.
        mHoleList.setPars(tee.getPars());
        updateTotals();
    }

    @Override
    public void onStrokeChanged(int position, String value) {
        updateTotals();
    }

    private void updateTotals() {
        int strokes = 0;
        int putts = 0;
        // Scores that are not numbers ("-", NP, PB or null) throw on parsing and add nothing to
        // the strokes, while putts are always added. For strokes 5, "-" and 4 with putts 2, 0 and
        // 1, the totals are 9 strokes and 3 putts.
        for (Hole hole : mHoleList.getHoles()) {
            try {
                strokes += Integer.parseInt(hole.getStrokes());
            } catch (NumberFormatException ignored) {}
            putts += hole.getPutts();
        }
        tvTotals.setText(getString(R.string.score_totals, strokes, putts));
    }

    /**
     * Writes the card (tee id and holes, as JSON) to the files directory and uploads it.
     */
    @OnClick(R.id.b_send)
    void onSendClicked() {
        // A LinkedHashMap keeps "tee" ahead of "holes" in the JSON output.
        Map<String, Object> card = new LinkedHashMap<>();
        card.put("tee", TeesController.getInstance().getCurrentTee().getId());
        card.put("holes", mHoleList.getHoles());
        try (FileOutputStream out = getContext().openFileOutput(CARD_FILE, Context.MODE_PRIVATE)) {
            out.write(new Gson().toJson(card).getBytes("UTF-8"));
        } catch (IOException e) {
            // If the file cannot be written, the failure is shown and nothing is uploaded.
            tvSendResult.setText(R.string.score_card_not_sent);
            return;
        }
        tvSendResult.setText(R.string.score_sending);
        // The configuration arrives asynchronously, and the upload starts only once it does.
        DataManager.getConfiguration().subscribe(configuration -> new UploadFileAsync(CARD_FILE,
                configuration.getCodigo(), getContext(), 1, new AtomicInteger(0),
                UserManager.getCachedSignedInUser().getToken()) {
            @Override
            protected void onPostExecute(String response) {
                // Only a response that starts with FILE_UPLOADED: counts as sent; any other
                // response shows the card as not sent.
                tvSendResult.setText(response.startsWith("FILE_UPLOADED:")
                        ? R.string.score_card_sent : R.string.score_card_not_sent);
            }
        }.execute());
    }
}
