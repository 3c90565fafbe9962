/*
 * Shows a golf player's handicap detail. A player request arrives either as a bus click or from
 * the saved arguments. The fragment then blanks the header, fetches the player's revision JSON
 * from Config.REVISION_URL and writes it into Realm, fills the name and club labels, and shows a
 * two-tab pager whose tabs read the stored rows by player id. There are two fetch paths: one
 * refreshes a Jugador already stored locally and first deletes its old Diferential, Historic and
 * Online rows, while the other creates the Jugador. Both write inside one Realm transaction on the
 * fragment's own Realm instance, with new keys taken as max id plus one. The isLoading flag is set
 * when a request starts and cleared only after a full parse, and it gates the calculator button.
 */
package com.solrenor.ui.handicap;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.solrenor.CalculadorActivity;
import com.solrenor.EstadisticasFragment;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.Diferential;
import com.solrenor.Models.Historic;
import com.solrenor.Models.Jugador;
import com.solrenor.Models.Online;
import com.solrenor.Models.Player;
import com.solrenor.R;
import com.solrenor.RevisionFragment;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the current player's id, index and names in fields. showPlayer and the fetch callbacks set
 * them, and the calculator button and the pager adapter read them later, so they always reflect
 * the most recently parsed response.
 */
public class FullPlayerFragment extends Fragment {

    /**
     * Holds the two tab fragments. It stays hidden from clear() until a response parses fully.
     */
    ViewPager pager;
    ImageView background;
    NavigationTabStrip tabStrip;
    TextView apellido;
    TextView club;
    /**
     * The player id of the latest request. It is sent as query parameter "j", used as the Realm
     * lookup and primary key for Jugador, stamped on every Diferential and Historic row, and
     * handed to the tab fragments as "id".
     */
    String id;
    Configuration configuration;
    /**
     * The "index_actual" value from the last fully parsed response, narrowed to float. It is null
     * until the first success and is forwarded to the calculator exactly as stored.
     */
    Float idx;
    ConstraintLayout calculador;
    AVLoadingIndicatorView loading;
    /**
     * The default Realm instance opened in onCreateView and closed in onDestroyView. Both fetch
     * callbacks run their write transactions and key lookups through it.
     */
    Realm realm;
    /**
     * Copied from the response's "Name" and "LastName" keys and sent with the bus calculator
     * request. They keep the previous player's values until a new response sets them.
     */
    private String playerName;
    private String playerLastName;
    /**
     * Set to true when showPlayer starts a request. Only the end of a successful parse sets it
     * back to false, and while it is true the calculator button shows a wait toast instead of
     * opening.
     */
    boolean isLoading;
    /**
     * Collects the bus subscription made in onCreateView. onDestroyView clears it rather than
     * disposing it, so the same container can accept a new subscription when the view is created
     * again.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Installs an empty argument Bundle so getArguments() is never null. onCreateView and the
     * click subscription read and write the "player" key in it.
     */
    public FullPlayerFragment() {
        Bundle args = new Bundle();
        setArguments(args);
    }

    /**
     * Returns a fragment with no player stored. Its view shows blank labels and no pager until a
     * player click arrives on the bus.
     */
    public static FullPlayerFragment newInstance() {

        return new FullPlayerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated without attaching to the container; the fragment framework
        // attaches it after onCreateView returns.
        View root = inflater.inflate(R.layout.fragment_player, container, false);
        // Opens the Realm that lives as long as this view. onDestroyView closes it, so every use
        // in the fetch callbacks and key helpers depends on the view still existing.
        realm = Realm.getDefaultInstance();
        // Expects at least one Configuration row to exist. findFirst returns null otherwise, and
        // the calls on configuration below would then throw.
        configuration = realm.where(Configuration.class).findFirst();
        WebView wv_header = root.findViewById(R.id.wv_header);

        // A null sponsor URL hides the WebView with GONE, which also frees its layout space. Any
        // other value is loaded and the view is shown.
        if (configuration.getSponsorHandicapUrl() == null) {
            wv_header.setVisibility(View.GONE);
        } else {
            wv_header.loadUrl(configuration.getSponsorHandicapUrl());
            wv_header.setVisibility(View.VISIBLE);
        }

        loading = root.findViewById(R.id.loading);
        apellido = root.findViewById(R.id.jugador_apellido);
        background = root.findViewById(R.id.jugador_calculador_background);
        club = root.findViewById(R.id.jugador_club);
        calculador = root.findViewById(R.id.jugador_calculador);
        // The configured color is a color string read by Color.parseColor, which accepts forms
        // such as "#RRGGBB" and throws IllegalArgumentException on anything else. The same value
        // tints the spinner, the tab strip and the calculator background.
        loading.setIndicatorColor(Color.parseColor(configuration.getColor()));

        tabStrip = root.findViewById(R.id.jugador_tap);
        pager = root.findViewById(R.id.jugador_pager);
        // The title order must match ScreenSlidePagerAdapter positions: index 0 is
        // RevisionFragment and index 1 is EstadisticasFragment.
        String[] titulos = {getString(R.string.revision), getString(R.string.estadisticas)};

        tabStrip.setTitles(titulos);
        tabStrip.setStripColor(Color.parseColor(configuration.getColor()));
        tabStrip.setActiveColor(Color.parseColor(configuration.getColor()));
        // One typeface is loaded from the app assets each time the view is built and applied to
        // the name label, the club label and the tab titles.
        Typeface type = Typeface.createFromAsset(getContext().getAssets(), "fonts/century.ttf");
        apellido.setTypeface(type);
        club.setTypeface(type);
        tabStrip.setTypeface(type);


        // SRC mode replaces every pixel of the image with the filter color, so the calculator
        // background appears as a flat block of the configured color.
        background.setColorFilter(Color.parseColor(configuration.getColor()), PorterDuff.Mode.SRC);

        // The calculator button reads idx, id, the names and the club label as they stand at tap
        // time, so it must not open before a fetch has filled them.
        calculador.setOnClickListener((view) -> {

            // While a fetch is pending, idx and the names may still belong to the previous player
            // or be null, so a tap only shows a short toast.
            if (isLoading) {
                Toast.makeText(getContext(), "Espera", Toast.LENGTH_SHORT).show();
            } else {
                // The resource flag original_ui picks the route. The activity route passes only
                // the index, under the extra "index" as a Float; the other route publishes a
                // request on the bus.
                if (getContext().getResources().getBoolean(R.bool.original_ui)) {
                    Intent intent = new Intent(getActivity(), CalculadorActivity.class);
                    intent.putExtra("index", idx);
                    startActivity(intent);
                } else {
                    // The bus request carries the id, the index, the first and last names, an
                    // empty string as its fifth argument, and the club text currently shown in the
                    // label.
                    HandicapBus.CalculatorRequest event = new HandicapBus.CalculatorRequest(id, idx, playerName, playerLastName, "", club.getText().toString());
                    HandicapBus.publishCalculatorRequest(event);
                }
            }

        });

        // Each click is saved under "player" before it is shown, so a later onCreateView on this
        // same fragment instance replays the last selected player.
        subscriptions.add(HandicapBus.getPlayerClicks().subscribe(playerClicked -> {
            getArguments().putSerializable("player", playerClicked);
            showPlayer(playerClicked);
        }));

        // Replays the last stored request when the view is rebuilt on this instance. The cast
        // requires that the value saved under "player" is always a HandicapBus.PlayerRequest, as
        // the subscription above stores.
        if (getArguments().containsKey("player")) {
            HandicapBus.PlayerRequest playerRequest = (HandicapBus.PlayerRequest) getArguments().getSerializable("player");
            showPlayer(playerRequest);
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with getDefaultInstance in onCreateView. After this call the fragment's realm
        // field refers to a closed instance until the next onCreateView replaces it.
        realm.close();
        // clear() disposes the held subscription but keeps the container usable. dispose() would
        // instead make any later add, such as the one in the next onCreateView, be disposed at
        // once.
        if (!subscriptions.isDisposed()) {
            subscriptions.clear();
        }

    }

    /**
     * Starts loading one player. It records the id, blocks the calculator, blanks the header, and
     * then picks a fetch path depending on whether a Jugador with that id is already stored. The
     * result arrives later through the HTTP callbacks.
     */
    private void showPlayer(HandicapBus.PlayerRequest request) {
        id = request.playerId;
        // Set before the request is sent so a calculator tap during the fetch cannot use the
        // previous player's index.
        isLoading = true;
        clear();

        // This existence check picks the path. createObject with a primary key fails when that key
        // already exists, so a stored Jugador must be refreshed in place by getdetalleEdit. Only
        // an unknown id goes to getdetalle, which creates the row.
        Jugador j = realm.where(Jugador.class).equalTo("id", id).findFirst();
        if (j != null) {
            getdetalleEdit();
            // Both branches reset the strip to the first tab right after sending the request,
            // before any data arrives.
            tabStrip.setTabIndex(0);
        } else {
            getdetalle();
            tabStrip.setTabIndex(0);
        }
    }

    /**
     * Blanks the name and club labels and hides the pager, so the previous player's data is not
     * visible while the new request is in flight.
     */
    private void clear() {
        apellido.setText("");
        club.setText("");
        pager.setVisibility(View.GONE);
    }

    /**
     * Refreshes a Jugador that already exists locally. It sends a GET to Config.REVISION_URL with
     * "fed" from the configuration, "j" as the player id and "fd" as "json". On success it
     * replaces that player's stored differentials, history and Online summary, updates the Jugador
     * fields and shows the pager.
     */
    void getdetalleEdit() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("fed", configuration.getHcp_asoc_dir());
        params.put("j", id);

        params.put("fd", "json");


        String url = Config.REVISION_URL;
        // Logs the request URL at error level so it appears even when lower log levels are
        // filtered out.
        Log.e("url", url);
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                // onStart shows the spinner before the request is sent. onFinish hides it again
                // after either success or failure.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                /* If the fragment is no longer added, or its view is gone, do nothing */
                if (!isAdded() || getView() == null) {
                    // Stops before any parsing, so no transaction is opened on the Realm closed
                    // with the view, and no views are touched. A new view shows the player again.
                    return;
                }

                try {
                    // The body is decoded with the platform default charset. The JSON must hold a
                    // "revision" object containing "player", "diferenciales", "OnComputado" and
                    // "historico". A missing key throws JSONException here, before the transaction
                    // begins.
                    JSONObject response = new JSONObject(new String(responseBody));
                    JSONObject jugador = response.getJSONObject("revision");
                    JSONObject player = jugador.getJSONObject("player");

                    JSONArray dif = jugador.getJSONArray("diferenciales");
                    JSONObject onlineJson = jugador.getJSONObject("OnComputado");
                    JSONArray historico = jugador.getJSONArray("historico");

                    Log.d("res", response.toString());
                    // Opens the single write transaction that is committed once every write has
                    // succeeded. Every Realm write down to the end of the success path happens
                    // inside it.
                    realm.beginTransaction();
                    playerName = player.getString("Name");
                    playerLastName = player.getString("LastName");
                    // The header shows the last name in upper case, followed by the first name.
                    // For example, last name "Doe" and name "Jane" give "DOE Jane".
                    apellido.setText(String.format("%s %s",playerLastName.toUpperCase(), playerName));
                    club.setText(player.getString("Club"));
                    // Non-null in practice because showPlayer chose this path after finding the
                    // same id, as long as nothing deleted the row while the request was in flight.
                    Jugador j = realm.where(Jugador.class).equalTo("id", id).findFirst();

                    // Both queries select rows linked to this player by its id string. Deleting
                    // them first means the loops below replace the lists rather than append to
                    // them.
                    RealmResults<Diferential> diferenciales = realm.where(Diferential.class).equalTo("player", id).findAll();
                    RealmResults<Historic> h = realm.where(Historic.class).equalTo("player", id).findAll();
                    diferenciales.deleteAllFromRealm();
                    h.deleteAllFromRealm();

                    // "index_actual" is read as a double and narrowed to float. For example, 12.3
                    // becomes 12.3f, and String.valueOf then stores "12.3" as the text index on
                    // both Player and Jugador.
                    idx = (float) player.getDouble("index_actual");

                    /* Get player object from database to update new index */
                    Player updatePlayer =
                            realm.where(Player.class).equalTo("id", id).findFirst();

                    // The Player table is kept apart from Jugador. When a Player row with the same
                    // id exists, it receives the new index as well; when none exists, nothing
                    // happens.
                    if (updatePlayer != null) {
                        updatePlayer.setIndex(String.valueOf(idx));
                        realm.copyToRealmOrUpdate(updatePlayer);
                    }

                    // Deletes the previous summary before a new Online row is created and linked
                    // at the end, so each refresh leaves one Online row per Jugador.
                    if (j.getOnline() != null) {
                        j.getOnline().deleteFromRealm();
                    }

                    j.setIndex(String.valueOf(idx));

                    try {
                        // When "index_low" is absent, the catch leaves the previously stored low
                        // index unchanged.
                        j.setIndexLow(String.valueOf((float) player.getDouble("index_low")));

                    } catch (JSONException e) {
                        // index_low is optional
                    }


                    j.setNombre(player.getString("Name"));
                    // Sex and status are set to empty strings on every refresh, whatever was
                    // stored before.
                    j.setSexo("");
                    j.setStatus("");
                    // "penalidad", "vence" and "Club" have no fallback. A missing key throws, and
                    // the remaining writes in this try block are skipped.
                    j.setPenalty(player.getString("penalidad"));
                    j.setApellido(player.getString("LastName"));
                    j.setVence(player.getString("vence"));
                    j.setClub(player.getString("Club"));

                    // One Diferential row is created per array element. getNextKeyDiferential sees
                    // rows created earlier in this same transaction, so keys climb by one; for
                    // example, an existing maximum of 40 and three elements give keys 41, 42 and
                    // 43.
                    for (int i = 0; i < dif.length(); i++) {

                        Diferential model = realm.createObject(Diferential.class, getNextKeyDiferential());

                        // "date" must be in ISO year-month-day form for LocalDate.parse. toDate
                        // later turns it into midnight in the default time zone.
                        LocalDate date = LocalDate.parse(dif.getJSONObject(i).getString("date"));
                        // Every numeric field follows this rule: an empty string becomes 0 and
                        // anything else is parsed as a double, so "" gives 0.0 and "3.5" gives
                        // 3.5. A missing key throws JSONException and a non-numeric string throws
                        // NumberFormatException. Both are caught below, and the remaining rows are
                        // abandoned.
                        double ALB = dif.getJSONObject(i).getString("ALB") != null && !dif.getJSONObject(i).getString("ALB").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("ALB")) : 0;
                        double AVG3 = dif.getJSONObject(i).getString("AVG3") != null && !dif.getJSONObject(i).getString("AVG3").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG3")) : 0;
                        double AVG4 = dif.getJSONObject(i).getString("AVG4") != null && !dif.getJSONObject(i).getString("AVG4").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG4")) : 0;
                        double AVGTX = dif.getJSONObject(i).getString("AvgTx") != null && !dif.getJSONObject(i).getString("AvgTx").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AvgTx")) : 0;
                        double AVG5 = dif.getJSONObject(i).getString("AVG5") != null && !dif.getJSONObject(i).getString("AVG5").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG5")) : 0;
                        double BIR = dif.getJSONObject(i).getString("BIR") != null && !dif.getJSONObject(i).getString("BIR").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("BIR")) : 0;
                        double BOG = dif.getJSONObject(i).getString("BOG") != null && !dif.getJSONObject(i).getString("BOG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("BOG")) : 0;
                        double DBG = dif.getJSONObject(i).getString("DBG") != null && !dif.getJSONObject(i).getString("DBG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("DBG")) : 0;
                        double EAG = dif.getJSONObject(i).getString("EAG") != null && !dif.getJSONObject(i).getString("EAG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("EAG")) : 0;
                        // "esc_cant" and "esc_total" follow the same empty-to-zero rule and are
                        // stored as doubles.
                        double esc_cant = dif.getJSONObject(i).getString("esc_cant") != null && !dif.getJSONObject(i).getString("esc_cant").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("esc_cant")) : 0;
                        double esc_total = dif.getJSONObject(i).getString("esc_total") != null && !dif.getJSONObject(i).getString("esc_total").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("esc_total")) : 0;
                        double OTH = dif.getJSONObject(i).getString("OTH") != null && !dif.getJSONObject(i).getString("OTH").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("OTH")) : 0;
                        double PAR = dif.getJSONObject(i).getString("PAR") != null && !dif.getJSONObject(i).getString("PAR").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("PAR")) : 0;
                        // JSON keys are case sensitive, so "PAR" and "par" are two separate
                        // values, stored through setPAR and setPar respectively.
                        double par = dif.getJSONObject(i).getString("par") != null && !dif.getJSONObject(i).getString("par").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("par")) : 0;
                        double scoreToPar = dif.getJSONObject(i).getString("ScoreToPar") != null && !dif.getJSONObject(i).getString("ScoreToPar").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("ScoreToPar")) : 0;
                        double dif_ = dif.getJSONObject(i).getString("dif") != null && !dif.getJSONObject(i).getString("dif").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("dif")) : 0;
                        // The eighteen keys "c01" to "c18" are read with the same empty-to-zero
                        // rule and stored one to one in the matching setters.
                        double c01 = dif.getJSONObject(i).getString("c01") != null && !dif.getJSONObject(i).getString("c01").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c01")) : 0;
                        double c02 = dif.getJSONObject(i).getString("c02") != null && !dif.getJSONObject(i).getString("c02").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c02")) : 0;
                        double c03 = dif.getJSONObject(i).getString("c03") != null && !dif.getJSONObject(i).getString("c03").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c03")) : 0;
                        double c04 = dif.getJSONObject(i).getString("c04") != null && !dif.getJSONObject(i).getString("c04").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c04")) : 0;
                        double c05 = dif.getJSONObject(i).getString("c05") != null && !dif.getJSONObject(i).getString("c05").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c05")) : 0;
                        double c06 = dif.getJSONObject(i).getString("c06") != null && !dif.getJSONObject(i).getString("c06").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c06")) : 0;
                        double c07 = dif.getJSONObject(i).getString("c07") != null && !dif.getJSONObject(i).getString("c07").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c07")) : 0;
                        double c08 = dif.getJSONObject(i).getString("c08") != null && !dif.getJSONObject(i).getString("c08").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c08")) : 0;
                        double c09 = dif.getJSONObject(i).getString("c09") != null && !dif.getJSONObject(i).getString("c09").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c09")) : 0;
                        double c10 = dif.getJSONObject(i).getString("c10") != null && !dif.getJSONObject(i).getString("c10").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c10")) : 0;
                        double c11 = dif.getJSONObject(i).getString("c11") != null && !dif.getJSONObject(i).getString("c11").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c11")) : 0;
                        double c12 = dif.getJSONObject(i).getString("c12") != null && !dif.getJSONObject(i).getString("c12").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c12")) : 0;
                        double c13 = dif.getJSONObject(i).getString("c13") != null && !dif.getJSONObject(i).getString("c13").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c13")) : 0;
                        double c14 = dif.getJSONObject(i).getString("c14") != null && !dif.getJSONObject(i).getString("c14").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c14")) : 0;
                        double c15 = dif.getJSONObject(i).getString("c15") != null && !dif.getJSONObject(i).getString("c15").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c15")) : 0;
                        double c16 = dif.getJSONObject(i).getString("c16") != null && !dif.getJSONObject(i).getString("c16").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c16")) : 0;
                        double c17 = dif.getJSONObject(i).getString("c17") != null && !dif.getJSONObject(i).getString("c17").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c17")) : 0;
                        double c18 = dif.getJSONObject(i).getString("c18") != null && !dif.getJSONObject(i).getString("c18").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c18")) : 0;
                        // The eighteen keys "H101" to "H118" follow the same rule and map one to
                        // one onto setH101 through setH118.
                        double h101 = dif.getJSONObject(i).getString("H101") != null && !dif.getJSONObject(i).getString("H101").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H101")) : 0;
                        double h102 = dif.getJSONObject(i).getString("H102") != null && !dif.getJSONObject(i).getString("H102").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H102")) : 0;
                        double h103 = dif.getJSONObject(i).getString("H103") != null && !dif.getJSONObject(i).getString("H103").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H103")) : 0;
                        double h104 = dif.getJSONObject(i).getString("H104") != null && !dif.getJSONObject(i).getString("H104").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H104")) : 0;
                        double h105 = dif.getJSONObject(i).getString("H105") != null && !dif.getJSONObject(i).getString("H105").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H105")) : 0;
                        double h106 = dif.getJSONObject(i).getString("H106") != null && !dif.getJSONObject(i).getString("H106").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H106")) : 0;
                        double h107 = dif.getJSONObject(i).getString("H107") != null && !dif.getJSONObject(i).getString("H107").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H107")) : 0;
                        double h108 = dif.getJSONObject(i).getString("H108") != null && !dif.getJSONObject(i).getString("H108").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H108")) : 0;
                        double h109 = dif.getJSONObject(i).getString("H109") != null && !dif.getJSONObject(i).getString("H109").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H109")) : 0;
                        double h110 = dif.getJSONObject(i).getString("H110") != null && !dif.getJSONObject(i).getString("H110").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H110")) : 0;
                        double h111 = dif.getJSONObject(i).getString("H111") != null && !dif.getJSONObject(i).getString("H111").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H111")) : 0;
                        double h112 = dif.getJSONObject(i).getString("H112") != null && !dif.getJSONObject(i).getString("H112").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H112")) : 0;
                        double h113 = dif.getJSONObject(i).getString("H113") != null && !dif.getJSONObject(i).getString("H113").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H113")) : 0;
                        double h114 = dif.getJSONObject(i).getString("H114") != null && !dif.getJSONObject(i).getString("H114").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H114")) : 0;
                        double h115 = dif.getJSONObject(i).getString("H115") != null && !dif.getJSONObject(i).getString("H115").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H115")) : 0;
                        double h116 = dif.getJSONObject(i).getString("H116") != null && !dif.getJSONObject(i).getString("H116").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H116")) : 0;
                        double h117 = dif.getJSONObject(i).getString("H117") != null && !dif.getJSONObject(i).getString("H117").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H117")) : 0;
                        double h118 = dif.getJSONObject(i).getString("H118") != null && !dif.getJSONObject(i).getString("H118").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H118")) : 0;
                        // The eighteen keys "CE101" to "CE118" follow the same rule and map one to
                        // one onto setCE101 through setCE118.
                        double ce101 = dif.getJSONObject(i).getString("CE101") != null && !dif.getJSONObject(i).getString("CE101").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE101")) : 0;
                        double ce102 = dif.getJSONObject(i).getString("CE102") != null && !dif.getJSONObject(i).getString("CE102").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE102")) : 0;
                        double ce103 = dif.getJSONObject(i).getString("CE103") != null && !dif.getJSONObject(i).getString("CE103").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE103")) : 0;
                        double ce104 = dif.getJSONObject(i).getString("CE104") != null && !dif.getJSONObject(i).getString("CE104").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE104")) : 0;
                        double ce105 = dif.getJSONObject(i).getString("CE105") != null && !dif.getJSONObject(i).getString("CE105").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE105")) : 0;
                        double ce106 = dif.getJSONObject(i).getString("CE106") != null && !dif.getJSONObject(i).getString("CE106").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE106")) : 0;
                        double ce107 = dif.getJSONObject(i).getString("CE107") != null && !dif.getJSONObject(i).getString("CE107").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE107")) : 0;
                        double ce108 = dif.getJSONObject(i).getString("CE108") != null && !dif.getJSONObject(i).getString("CE108").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE108")) : 0;
                        double ce109 = dif.getJSONObject(i).getString("CE109") != null && !dif.getJSONObject(i).getString("CE109").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE109")) : 0;
                        double ce110 = dif.getJSONObject(i).getString("CE110") != null && !dif.getJSONObject(i).getString("CE110").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE110")) : 0;
                        double ce111 = dif.getJSONObject(i).getString("CE111") != null && !dif.getJSONObject(i).getString("CE111").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE111")) : 0;
                        double ce112 = dif.getJSONObject(i).getString("CE112") != null && !dif.getJSONObject(i).getString("CE112").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE112")) : 0;
                        double ce113 = dif.getJSONObject(i).getString("CE113") != null && !dif.getJSONObject(i).getString("CE113").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE113")) : 0;
                        double ce114 = dif.getJSONObject(i).getString("CE114") != null && !dif.getJSONObject(i).getString("CE114").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE114")) : 0;
                        double ce115 = dif.getJSONObject(i).getString("CE115") != null && !dif.getJSONObject(i).getString("CE115").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE115")) : 0;
                        double ce116 = dif.getJSONObject(i).getString("CE116") != null && !dif.getJSONObject(i).getString("CE116").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE116")) : 0;
                        double ce117 = dif.getJSONObject(i).getString("CE117") != null && !dif.getJSONObject(i).getString("CE117").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE117")) : 0;
                        double ce118 = dif.getJSONObject(i).getString("CE118") != null && !dif.getJSONObject(i).getString("CE118").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE118")) : 0;

                        // isNull is true both for a missing key and for a JSON null. In either
                        // case setIdCard is skipped and the row keeps its default card id.
                        if (!dif.getJSONObject(i).isNull("idcard")) {
                            model.setIdCard(dif.getJSONObject(i).getLong("idcard"));
                        }

                        model.setALB(ALB);
                        model.setAVG3(AVG3);
                        model.setAVG4(AVG4);
                        model.setAVG5(AVG5);
                        model.setAvgTx(AVGTX);
                        model.setBIR(BIR);
                        model.setBOG(BOG);
                        // "club", "tiposcore" and "is_used" are stored as strings. "slope",
                        // "score" and "rating" have no empty-string fallback, so they must be
                        // present and numeric.
                        model.setClub(dif.getJSONObject(i).getString("club"));
                        model.setDate(date.toDate());
                        model.setDBG(DBG);
                        model.setDif(dif_);
                        model.setEAG(EAG);
                        model.setEsc_total(esc_total);
                        model.setTiposcore(dif.getJSONObject(i).getString("tiposcore"));
                        model.setEsc_cant(esc_cant);
                        model.setSlope(dif.getJSONObject(i).getInt("slope"));
                        model.setIs_used(dif.getJSONObject(i).getString("is_used"));
                        model.setPar(par);
                        model.setScoreToPar(scoreToPar);
                        model.setScore(dif.getJSONObject(i).getDouble("score"));
                        model.setRating(dif.getJSONObject(i).getDouble("rating"));
                        model.setPAR(PAR);
                        model.setOTH(OTH);
                        model.setC01(c01);
                        model.setC02(c02);
                        model.setC03(c03);
                        model.setC04(c04);
                        model.setC05(c05);
                        model.setC06(c06);
                        model.setC07(c07);
                        model.setC08(c08);
                        model.setC09(c09);
                        model.setC10(c10);
                        model.setC11(c11);
                        model.setC12(c12);
                        model.setC13(c13);
                        model.setC14(c14);
                        model.setC15(c15);
                        model.setC16(c16);
                        model.setC17(c17);
                        model.setC18(c18);
                        model.setH101(h101);
                        model.setH102(h102);
                        model.setH103(h103);
                        model.setH104(h104);
                        model.setH105(h105);
                        model.setH106(h106);
                        model.setH107(h107);
                        model.setH108(h108);
                        model.setH109(h109);
                        model.setH110(h110);
                        model.setH111(h111);
                        model.setH112(h112);
                        model.setH113(h113);
                        model.setH114(h114);
                        model.setH115(h115);
                        model.setH116(h116);
                        model.setH117(h117);
                        model.setH118(h118);
                        model.setCE101(ce101);
                        model.setCE102(ce102);
                        model.setCE103(ce103);
                        model.setCE104(ce104);
                        model.setCE105(ce105);
                        model.setCE106(ce106);
                        model.setCE107(ce107);
                        model.setCE108(ce108);
                        model.setCE109(ce109);
                        model.setCE110(ce110);
                        model.setCE111(ce111);
                        model.setCE112(ce112);
                        model.setCE113(ce113);
                        model.setCE114(ce114);
                        model.setCE115(ce115);
                        model.setCE116(ce116);
                        model.setCE117(ce117);
                        model.setCE118(ce118);
                        // The row is tied to its player only by the id string, not by a Realm
                        // link. That is why the refresh path finds and deletes these rows with a
                        // query on "player".
                        model.setPlayer(id);


                    }


                    // One Historic row is created per history entry. Keys come from
                    // getNextKeyHistoric, which also sees rows created earlier in this
                    // transaction.
                    for (int i = 0; i < historico.length(); i++) {
                        Historic model = realm.createObject(Historic.class, getNextKeyHistoric());
                        // "idrev" holds a date in ISO year-month-day form and becomes the row's
                        // revision date.
                        LocalDate date = LocalDate.parse(historico.getJSONObject(i).getString("idrev"));

                        // In this refresh path, a missing or non-numeric "index" only prints the
                        // error, and the row is still written with index 0.
                        double index = 0;
                        try {
                           JSONObject json = historico.getJSONObject(i);
                            index = json.getDouble("index");
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }


                        model.setIndex(index);
                        model.setIdrev(date.toDate());
                        model.setPlayer(id);
                    }

                    // A single Online summary row with a fresh key, which holds the aggregate
                    // values from "OnComputado".
                    Online online = realm.createObject(Online.class, getNextKeyOnline());
                    // "Revision" is required and must be an ISO year-month-day date. A bad or
                    // missing value aborts the summary and everything after it.
                    LocalDate rev = LocalDate.parse(onlineJson.getString("Revision"));
                    double ALB = onlineJson.getString("ALB") != null && !onlineJson.getString("ALB").equals("") ? Double.parseDouble(onlineJson.getString("ALB")) : 0;
                    double AVG3 = onlineJson.getString("AVG3") != null && !onlineJson.getString("AVG3").equals("") ? Double.parseDouble(onlineJson.getString("AVG3")) : 0;
                    double AVG4 = onlineJson.getString("AVG4") != null && !onlineJson.getString("AVG4").equals("") ? Double.parseDouble(onlineJson.getString("AVG4")) : 0;
                    double AVGTX = onlineJson.getString("AvgTx") != null && !onlineJson.getString("AvgTx").equals("") ? Double.parseDouble(onlineJson.getString("AvgTx")) : 0;
                    double AVG5 = onlineJson.getString("AVG5") != null && !onlineJson.getString("AVG5").equals("") ? Double.parseDouble(onlineJson.getString("AVG5")) : 0;
                    double BIR = onlineJson.getString("BIR") != null && !onlineJson.getString("BIR").equals("") ? Double.parseDouble(onlineJson.getString("BIR")) : 0;
                    double BOG = onlineJson.getString("BOG") != null && !onlineJson.getString("BOG").equals("") ? Double.parseDouble(onlineJson.getString("BOG")) : 0;
                    double DBG = onlineJson.getString("DBG") != null && !onlineJson.getString("DBG").equals("") ? Double.parseDouble(onlineJson.getString("DBG")) : 0;
                    double EAG = onlineJson.getString("EAG") != null && !onlineJson.getString("EAG").equals("") ? Double.parseDouble(onlineJson.getString("EAG")) : 0;
                    double esc_cant = onlineJson.getString("esc_cant") != null && !onlineJson.getString("esc_cant").equals("") ? Double.parseDouble(onlineJson.getString("esc_cant")) : 0;
                    double esc_total = onlineJson.getString("esc_total") != null && !onlineJson.getString("esc_total").equals("") ? Double.parseDouble(onlineJson.getString("esc_total")) : 0;
                    double OTH = onlineJson.getString("OTH") != null && !onlineJson.getString("OTH").equals("") ? Double.parseDouble(onlineJson.getString("OTH")) : 0;
                    double PAR = onlineJson.getString("PAR") != null && !onlineJson.getString("PAR").equals("") ? Double.parseDouble(onlineJson.getString("PAR")) : 0;
                    // "ScoringAverage" is read only for the Online summary; the per-round
                    // Diferential rows do not carry it.
                    double scoringAverage = onlineJson.getString("ScoringAverage") != null && !onlineJson.getString("ScoringAverage").equals("") ? Double.parseDouble(onlineJson.getString("ScoringAverage")) : 0;
                    double ScoreToPar = onlineJson.getString("ScoreToPar") != null && !onlineJson.getString("ScoreToPar").equals("") ? Double.parseDouble(onlineJson.getString("ScoreToPar")) : 0;


                    online.setALB(ALB);
                    online.setAVG3(AVG3);
                    online.setAVG4(AVG4);
                    online.setAVG5(AVG5);
                    online.setAvgTx(AVGTX);
                    online.setBIR(BIR);
                    online.setBOG(BOG);
                    online.setDBG(DBG);
                    online.setEAG(EAG);
                    online.setEsc_cant(esc_cant);
                    online.setEsc_total(esc_total);
                    online.setOTH(OTH);
                    online.setPAR(PAR);
                    online.setRevision(rev.toDate());
                    online.setScoringAverage(scoringAverage);
                    online.setScoreToPar(ScoreToPar);

                    // Links the new summary to the Jugador. This replaces the row deleted earlier
                    // in this same transaction.
                    j.setOnline(online);

                    realm.copyToRealmOrUpdate(j);
                    realm.commitTransaction();

                    // A new adapter is built on every successful refresh, using this fragment's
                    // child fragment manager. The tab strip is then re-bound so its titles track
                    // the new pager.
                    pager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
                    tabStrip.setViewPager(pager);

                    pager.setVisibility(View.VISIBLE);
                    // The only point in this path that unblocks the calculator. It is reached only
                    // after every write above has succeeded.
                    isLoading = false;

                } catch (JSONException e) {
                    // JSON errors and any other exception are only printed. The remaining writes
                    // and the pager update are skipped, and onFinish still hides the spinner.
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();


                } finally {
                    // Still open only if an exception came after beginTransaction. The writes
                    // made before it, such as the deletions at the start, are then undone.
                    if (realm.isInTransaction())
                        realm.cancelTransaction();

                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // A failed request is only logged. The labels stay blank and the pager stays
                // hidden from clear(), and isLoading is left as showPlayer set it.
                Log.e("errpr", error.getMessage(), error);

            }
        });
    }

    /**
     * Loads a player that has no stored Jugador yet. It sends the same GET as getdetalleEdit, but
     * creates the Jugador with the id as primary key and removes no earlier rows. Its history
     * entries must carry a numeric index, and like the refresh path it nests the tabs under the
     * child fragment manager and keeps nothing of a response that fails part way.
     */
    void getdetalle() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("fed", configuration.getHcp_asoc_dir());
        params.put("j", id);
        params.put("fd", "json");


        // Sends the same "fed", "j" and "fd" parameters as the refresh path to the same URL, so
        // both paths expect the same response shape.
        client.get(Config.REVISION_URL, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();

                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                /* If the fragment is no longer added, or its view is gone, do nothing */
                if (!isAdded() || getView() == null) {
                    // Returns before parsing, so no transaction is opened and no views are updated
                    // once the fragment has been removed or its view destroyed.
                    return;
                }

                try {

                    // A body that is not JSON, or that lacks any of the four required parts,
                    // throws before beginTransaction, so the finally block finds no transaction.
                    JSONObject response = new JSONObject(new String(responseBody));
                    JSONObject jugador = response.getJSONObject("revision");
                    JSONObject player = jugador.getJSONObject("player");

                    JSONArray dif = jugador.getJSONArray("diferenciales");
                    JSONObject onlineJson = jugador.getJSONObject("OnComputado");
                    JSONArray historico = jugador.getJSONArray("historico");

                    // Logs the whole response at error level.
                    Log.e("res", response.toString());
                    realm.beginTransaction();
                    playerName = player.getString("Name");
                    playerLastName = player.getString("LastName");
                    apellido.setText(String.format("%s %s", playerLastName.toUpperCase(), playerName));
                    club.setText(player.getString("Club"));
                    // Creates the row with id as its primary key. showPlayer calls this path only
                    // when no Jugador with that id exists, because a duplicate key makes
                    // createObject throw.
                    Jugador j = realm.createObject(Jugador.class, id);

                    // Same narrowing as in the refresh path: the double is cast to float, then
                    // stored as text on Player and Jugador.
                    idx = (float) player.getDouble("index_actual");

                    /* Get player object from database to update new index */
                    Player updatePlayer =
                            realm.where(Player.class).equalTo("id", id).findFirst();

                    if (updatePlayer != null) {
                        updatePlayer.setIndex(String.valueOf(idx));
                        realm.copyToRealmOrUpdate(updatePlayer);
                    }

                    j.setIndex(String.valueOf(idx));

                    try {
                        // The catch makes "index_low" optional, so a new Jugador created without
                        // it keeps the model's default low index.
                        j.setIndexLow(String.valueOf((float) player.getDouble("index_low")));
                    } catch (JSONException e) {
                        // index_low is optional
                    }

                    j.setNombre(player.getString("Name"));
                    // A newly created player always starts with empty sex and status strings.
                    j.setSexo("");
                    j.setStatus("");
                    j.setPenalty(player.getString("penalidad"));
                    j.setApellido(player.getString("LastName"));
                    j.setVence(player.getString("vence"));
                    j.setClub(player.getString("Club"));

                    // Unlike the refresh path, no Diferential rows already stored for this id are
                    // deleted first. New rows are added with keys continuing from the current
                    // maximum.
                    for (int i = 0; i < dif.length(); i++) {

                        Diferential model = realm.createObject(Diferential.class, getNextKeyDiferential());

                        LocalDate date = LocalDate.parse(dif.getJSONObject(i).getString("date"));
                        // Same empty-to-zero parsing as the refresh path. For example, "" gives
                        // 0.0 and "7.2" gives 7.2, while a missing key or a non-numeric text
                        // aborts the rest of the parse.
                        double ALB = dif.getJSONObject(i).getString("ALB") != null && !dif.getJSONObject(i).getString("ALB").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("ALB")) : 0;
                        double AVG3 = dif.getJSONObject(i).getString("AVG3") != null && !dif.getJSONObject(i).getString("AVG3").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG3")) : 0;
                        double AVG4 = dif.getJSONObject(i).getString("AVG4") != null && !dif.getJSONObject(i).getString("AVG4").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG4")) : 0;
                        double AVGTX = dif.getJSONObject(i).getString("AvgTx") != null && !dif.getJSONObject(i).getString("AvgTx").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AvgTx")) : 0;
                        double AVG5 = dif.getJSONObject(i).getString("AVG5") != null && !dif.getJSONObject(i).getString("AVG5").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("AVG5")) : 0;
                        double BIR = dif.getJSONObject(i).getString("BIR") != null && !dif.getJSONObject(i).getString("BIR").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("BIR")) : 0;
                        double BOG = dif.getJSONObject(i).getString("BOG") != null && !dif.getJSONObject(i).getString("BOG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("BOG")) : 0;
                        double DBG = dif.getJSONObject(i).getString("DBG") != null && !dif.getJSONObject(i).getString("DBG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("DBG")) : 0;
                        double EAG = dif.getJSONObject(i).getString("EAG") != null && !dif.getJSONObject(i).getString("EAG").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("EAG")) : 0;
                        double esc_cant = dif.getJSONObject(i).getString("esc_cant") != null && !dif.getJSONObject(i).getString("esc_cant").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("esc_cant")) : 0;
                        double esc_total = dif.getJSONObject(i).getString("esc_total") != null && !dif.getJSONObject(i).getString("esc_total").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("esc_total")) : 0;
                        double OTH = dif.getJSONObject(i).getString("OTH") != null && !dif.getJSONObject(i).getString("OTH").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("OTH")) : 0;
                        double PAR = dif.getJSONObject(i).getString("PAR") != null && !dif.getJSONObject(i).getString("PAR").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("PAR")) : 0;
                        double par = dif.getJSONObject(i).getString("par") != null && !dif.getJSONObject(i).getString("par").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("par")) : 0;
                        double scoreToPar = dif.getJSONObject(i).getString("ScoreToPar") != null && !dif.getJSONObject(i).getString("ScoreToPar").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("ScoreToPar")) : 0;
                        double dif_ = dif.getJSONObject(i).getString("dif") != null && !dif.getJSONObject(i).getString("dif").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("dif")) : 0;
                        // The keys "c01" to "c18", "H101" to "H118" and "CE101" to "CE118" are
                        // read by the same rule into the matching fields.
                        double c01 = dif.getJSONObject(i).getString("c01") != null && !dif.getJSONObject(i).getString("c01").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c01")) : 0;
                        double c02 = dif.getJSONObject(i).getString("c02") != null && !dif.getJSONObject(i).getString("c02").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c02")) : 0;
                        double c03 = dif.getJSONObject(i).getString("c03") != null && !dif.getJSONObject(i).getString("c03").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c03")) : 0;
                        double c04 = dif.getJSONObject(i).getString("c04") != null && !dif.getJSONObject(i).getString("c04").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c04")) : 0;
                        double c05 = dif.getJSONObject(i).getString("c05") != null && !dif.getJSONObject(i).getString("c05").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c05")) : 0;
                        double c06 = dif.getJSONObject(i).getString("c06") != null && !dif.getJSONObject(i).getString("c06").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c06")) : 0;
                        double c07 = dif.getJSONObject(i).getString("c07") != null && !dif.getJSONObject(i).getString("c07").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c07")) : 0;
                        double c08 = dif.getJSONObject(i).getString("c08") != null && !dif.getJSONObject(i).getString("c08").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c08")) : 0;
                        double c09 = dif.getJSONObject(i).getString("c09") != null && !dif.getJSONObject(i).getString("c09").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c09")) : 0;
                        double c10 = dif.getJSONObject(i).getString("c10") != null && !dif.getJSONObject(i).getString("c10").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c10")) : 0;
                        double c11 = dif.getJSONObject(i).getString("c11") != null && !dif.getJSONObject(i).getString("c11").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c11")) : 0;
                        double c12 = dif.getJSONObject(i).getString("c12") != null && !dif.getJSONObject(i).getString("c12").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c12")) : 0;
                        double c13 = dif.getJSONObject(i).getString("c13") != null && !dif.getJSONObject(i).getString("c13").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c13")) : 0;
                        double c14 = dif.getJSONObject(i).getString("c14") != null && !dif.getJSONObject(i).getString("c14").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c14")) : 0;
                        double c15 = dif.getJSONObject(i).getString("c15") != null && !dif.getJSONObject(i).getString("c15").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c15")) : 0;
                        double c16 = dif.getJSONObject(i).getString("c16") != null && !dif.getJSONObject(i).getString("c16").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c16")) : 0;
                        double c17 = dif.getJSONObject(i).getString("c17") != null && !dif.getJSONObject(i).getString("c17").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c17")) : 0;
                        double c18 = dif.getJSONObject(i).getString("c18") != null && !dif.getJSONObject(i).getString("c18").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("c18")) : 0;
                        double h101 = dif.getJSONObject(i).getString("H101") != null && !dif.getJSONObject(i).getString("H101").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H101")) : 0;
                        double h102 = dif.getJSONObject(i).getString("H102") != null && !dif.getJSONObject(i).getString("H102").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H102")) : 0;
                        double h103 = dif.getJSONObject(i).getString("H103") != null && !dif.getJSONObject(i).getString("H103").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H103")) : 0;
                        double h104 = dif.getJSONObject(i).getString("H104") != null && !dif.getJSONObject(i).getString("H104").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H104")) : 0;
                        double h105 = dif.getJSONObject(i).getString("H105") != null && !dif.getJSONObject(i).getString("H105").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H105")) : 0;
                        double h106 = dif.getJSONObject(i).getString("H106") != null && !dif.getJSONObject(i).getString("H106").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H106")) : 0;
                        double h107 = dif.getJSONObject(i).getString("H107") != null && !dif.getJSONObject(i).getString("H107").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H107")) : 0;
                        double h108 = dif.getJSONObject(i).getString("H108") != null && !dif.getJSONObject(i).getString("H108").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H108")) : 0;
                        double h109 = dif.getJSONObject(i).getString("H109") != null && !dif.getJSONObject(i).getString("H109").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H109")) : 0;
                        double h110 = dif.getJSONObject(i).getString("H110") != null && !dif.getJSONObject(i).getString("H110").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H110")) : 0;
                        double h111 = dif.getJSONObject(i).getString("H111") != null && !dif.getJSONObject(i).getString("H111").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H111")) : 0;
                        double h112 = dif.getJSONObject(i).getString("H112") != null && !dif.getJSONObject(i).getString("H112").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H112")) : 0;
                        double h113 = dif.getJSONObject(i).getString("H113") != null && !dif.getJSONObject(i).getString("H113").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H113")) : 0;
                        double h114 = dif.getJSONObject(i).getString("H114") != null && !dif.getJSONObject(i).getString("H114").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H114")) : 0;
                        double h115 = dif.getJSONObject(i).getString("H115") != null && !dif.getJSONObject(i).getString("H115").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H115")) : 0;
                        double h116 = dif.getJSONObject(i).getString("H116") != null && !dif.getJSONObject(i).getString("H116").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H116")) : 0;
                        double h117 = dif.getJSONObject(i).getString("H117") != null && !dif.getJSONObject(i).getString("H117").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H117")) : 0;
                        double h118 = dif.getJSONObject(i).getString("H118") != null && !dif.getJSONObject(i).getString("H118").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("H118")) : 0;
                        double ce101 = dif.getJSONObject(i).getString("CE101") != null && !dif.getJSONObject(i).getString("CE101").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE101")) : 0;
                        double ce102 = dif.getJSONObject(i).getString("CE102") != null && !dif.getJSONObject(i).getString("CE102").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE102")) : 0;
                        double ce103 = dif.getJSONObject(i).getString("CE103") != null && !dif.getJSONObject(i).getString("CE103").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE103")) : 0;
                        double ce104 = dif.getJSONObject(i).getString("CE104") != null && !dif.getJSONObject(i).getString("CE104").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE104")) : 0;
                        double ce105 = dif.getJSONObject(i).getString("CE105") != null && !dif.getJSONObject(i).getString("CE105").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE105")) : 0;
                        double ce106 = dif.getJSONObject(i).getString("CE106") != null && !dif.getJSONObject(i).getString("CE106").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE106")) : 0;
                        double ce107 = dif.getJSONObject(i).getString("CE107") != null && !dif.getJSONObject(i).getString("CE107").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE107")) : 0;
                        double ce108 = dif.getJSONObject(i).getString("CE108") != null && !dif.getJSONObject(i).getString("CE108").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE108")) : 0;
                        double ce109 = dif.getJSONObject(i).getString("CE109") != null && !dif.getJSONObject(i).getString("CE109").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE109")) : 0;
                        double ce110 = dif.getJSONObject(i).getString("CE110") != null && !dif.getJSONObject(i).getString("CE110").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE110")) : 0;
                        double ce111 = dif.getJSONObject(i).getString("CE111") != null && !dif.getJSONObject(i).getString("CE111").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE111")) : 0;
                        double ce112 = dif.getJSONObject(i).getString("CE112") != null && !dif.getJSONObject(i).getString("CE112").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE112")) : 0;
                        double ce113 = dif.getJSONObject(i).getString("CE113") != null && !dif.getJSONObject(i).getString("CE113").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE113")) : 0;
                        double ce114 = dif.getJSONObject(i).getString("CE114") != null && !dif.getJSONObject(i).getString("CE114").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE114")) : 0;
                        double ce115 = dif.getJSONObject(i).getString("CE115") != null && !dif.getJSONObject(i).getString("CE115").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE115")) : 0;
                        double ce116 = dif.getJSONObject(i).getString("CE116") != null && !dif.getJSONObject(i).getString("CE116").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE116")) : 0;
                        double ce117 = dif.getJSONObject(i).getString("CE117") != null && !dif.getJSONObject(i).getString("CE117").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE117")) : 0;
                        double ce118 = dif.getJSONObject(i).getString("CE118") != null && !dif.getJSONObject(i).getString("CE118").equals("") ? Double.parseDouble(dif.getJSONObject(i).getString("CE118")) : 0;


                        // The card id is set only when "idcard" is present and not JSON null.
                        if (!dif.getJSONObject(i).isNull("idcard")) {
                            model.setIdCard(dif.getJSONObject(i).getLong("idcard"));
                        }

                        model.setALB(ALB);
                        model.setAVG3(AVG3);
                        model.setAVG4(AVG4);
                        model.setAVG5(AVG5);
                        model.setAvgTx(AVGTX);
                        model.setBIR(BIR);
                        model.setBOG(BOG);
                        model.setClub(dif.getJSONObject(i).getString("club"));
                        model.setDate(date.toDate());
                        model.setDBG(DBG);
                        model.setDif(dif_);
                        model.setEAG(EAG);
                        model.setEsc_total(esc_total);
                        model.setTiposcore(dif.getJSONObject(i).getString("tiposcore"));
                        model.setEsc_cant(esc_cant);
                        model.setSlope(dif.getJSONObject(i).getInt("slope"));
                        model.setIs_used(dif.getJSONObject(i).getString("is_used"));
                        model.setPar(par);
                        model.setScoreToPar(scoreToPar);
                        model.setScore(dif.getJSONObject(i).getDouble("score"));
                        model.setRating(dif.getJSONObject(i).getDouble("rating"));
                        model.setPAR(PAR);
                        model.setOTH(OTH);
                        model.setC01(c01);
                        model.setC02(c02);
                        model.setC03(c03);
                        model.setC04(c04);
                        model.setC05(c05);
                        model.setC06(c06);
                        model.setC07(c07);
                        model.setC08(c08);
                        model.setC09(c09);
                        model.setC10(c10);
                        model.setC11(c11);
                        model.setC12(c12);
                        model.setC13(c13);
                        model.setC14(c14);
                        model.setC15(c15);
                        model.setC16(c16);
                        model.setC17(c17);
                        model.setC18(c18);
                        model.setH101(h101);
                        model.setH102(h102);
                        model.setH103(h103);
                        model.setH104(h104);
                        model.setH105(h105);
                        model.setH106(h106);
                        model.setH107(h107);
                        model.setH108(h108);
                        model.setH109(h109);
                        model.setH110(h110);
                        model.setH111(h111);
                        model.setH112(h112);
                        model.setH113(h113);
                        model.setH114(h114);
                        model.setH115(h115);
                        model.setH116(h116);
                        model.setH117(h117);
                        model.setH118(h118);
                        model.setCE101(ce101);
                        model.setCE102(ce102);
                        model.setCE103(ce103);
                        model.setCE104(ce104);
                        model.setCE105(ce105);
                        model.setCE106(ce106);
                        model.setCE107(ce107);
                        model.setCE108(ce108);
                        model.setCE109(ce109);
                        model.setCE110(ce110);
                        model.setCE111(ce111);
                        model.setCE112(ce112);
                        model.setCE113(ce113);
                        model.setCE114(ce114);
                        model.setCE115(ce115);
                        model.setCE116(ce116);
                        model.setCE117(ce117);
                        model.setCE118(ce118);
                        // Each round row is tied to the new player through the id string, which is
                        // the same key the refresh path later uses to delete these rows.
                        model.setPlayer(id);


                    }

                    RealmList<Historic> realmList = new RealmList<>();

                    // Unlike the refresh path, getDouble("index") has no fallback here. A missing
                    // or non-numeric index throws and ends the parse at that entry.
                    for (int i = 0; i < historico.length(); i++) {
                        Historic model = realm.createObject(Historic.class, getNextKeyHistoric());
                        LocalDate date = LocalDate.parse(historico.getJSONObject(i).getString("idrev"));
                        model.setIndex(historico.getJSONObject(i).getDouble("index"));
                        model.setIdrev(date.toDate());
                        model.setPlayer(id);
                        realmList.add(model);
                    }

                    // Creates the first Online summary for this player. There is no earlier one to
                    // delete, because the Jugador itself is new.
                    Online online = realm.createObject(Online.class, getNextKeyOnline());
                    LocalDate rev = LocalDate.parse(onlineJson.getString("Revision"));
                    double ALB = onlineJson.getString("ALB") != null && !onlineJson.getString("ALB").equals("") ? Double.parseDouble(onlineJson.getString("ALB")) : 0;
                    double AVG3 = onlineJson.getString("AVG3") != null && !onlineJson.getString("AVG3").equals("") ? Double.parseDouble(onlineJson.getString("AVG3")) : 0;
                    double AVG4 = onlineJson.getString("AVG4") != null && !onlineJson.getString("AVG4").equals("") ? Double.parseDouble(onlineJson.getString("AVG4")) : 0;
                    double AVGTX = onlineJson.getString("AvgTx") != null && !onlineJson.getString("AvgTx").equals("") ? Double.parseDouble(onlineJson.getString("AvgTx")) : 0;
                    double AVG5 = onlineJson.getString("AVG5") != null && !onlineJson.getString("AVG5").equals("") ? Double.parseDouble(onlineJson.getString("AVG5")) : 0;
                    double BIR = onlineJson.getString("BIR") != null && !onlineJson.getString("BIR").equals("") ? Double.parseDouble(onlineJson.getString("BIR")) : 0;
                    double BOG = onlineJson.getString("BOG") != null && !onlineJson.getString("BOG").equals("") ? Double.parseDouble(onlineJson.getString("BOG")) : 0;
                    double DBG = onlineJson.getString("DBG") != null && !onlineJson.getString("DBG").equals("") ? Double.parseDouble(onlineJson.getString("DBG")) : 0;
                    double EAG = onlineJson.getString("EAG") != null && !onlineJson.getString("EAG").equals("") ? Double.parseDouble(onlineJson.getString("EAG")) : 0;
                    double esc_cant = onlineJson.getString("esc_cant") != null && !onlineJson.getString("esc_cant").equals("") ? Double.parseDouble(onlineJson.getString("esc_cant")) : 0;
                    double esc_total = onlineJson.getString("esc_total") != null && !onlineJson.getString("esc_total").equals("") ? Double.parseDouble(onlineJson.getString("esc_total")) : 0;
                    double OTH = onlineJson.getString("OTH") != null && !onlineJson.getString("OTH").equals("") ? Double.parseDouble(onlineJson.getString("OTH")) : 0;
                    double PAR = onlineJson.getString("PAR") != null && !onlineJson.getString("PAR").equals("") ? Double.parseDouble(onlineJson.getString("PAR")) : 0;
                    double scoringAverage = onlineJson.getString("ScoringAverage") != null && !onlineJson.getString("ScoringAverage").equals("") ? Double.parseDouble(onlineJson.getString("ScoringAverage")) : 0;
                    // Every summary value follows the empty-to-zero rule; only "Revision" must
                    // hold a real date.
                    double ScoreToPar = onlineJson.getString("ScoreToPar") != null && !onlineJson.getString("ScoreToPar").equals("") ? Double.parseDouble(onlineJson.getString("ScoreToPar")) : 0;


                    online.setALB(ALB);
                    online.setAVG3(AVG3);
                    online.setAVG4(AVG4);
                    online.setAVG5(AVG5);
                    online.setAvgTx(AVGTX);
                    online.setBIR(BIR);
                    online.setBOG(BOG);
                    online.setDBG(DBG);
                    online.setEAG(EAG);
                    online.setEsc_cant(esc_cant);
                    online.setEsc_total(esc_total);
                    online.setOTH(OTH);
                    online.setPAR(PAR);
                    online.setRevision(rev.toDate());
                    online.setScoringAverage(scoringAverage);
                    online.setScoreToPar(ScoreToPar);


                    // The Jugador came from createObject, so it is already managed inside this
                    // transaction and setting the link is enough to persist it at commit.
                    j.setOnline(online);
                    realm.commitTransaction();

                    // This path nests the tab fragments under this fragment's child fragment
                    // manager, as the refresh path does.
                    pager.setAdapter(new ScreenSlidePagerAdapter(getChildFragmentManager()));
                    tabStrip.setViewPager(pager);

                    pager.setVisibility(View.VISIBLE);
                    // The calculator is unblocked only when the whole new-player parse has
                    // succeeded.
                    isLoading = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // Still open only if an exception came after beginTransaction; the half
                    // written player is then not kept.
                    if (realm.isInTransaction())
                        realm.cancelTransaction();

                }


            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // Only logs the failure. The view stays cleared with the pager hidden, and the
                // spinner is hidden by onFinish.
                Log.e("errpr", error.getMessage(), error);

            }
        });
    }

    /**
     * Returns the next free Online key. max returns null on an empty table, which gives 1;
     * otherwise it is the current maximum plus one, so a maximum of 7 gives 8. It must run on the
     * fragment's open Realm, inside the same transaction as the createObject that uses the key.
     */
    public int getNextKeyOnline() {

        Number n = realm.where(Online.class).max("id");
        int nextKey;
        if (n == null) {
            nextKey = 1;
        } else {
            // intValue narrows the maximum to int, so keys are assumed to stay within int range.
            nextKey = n.intValue() + 1;
        }
        return nextKey;

    }

    /**
     * Same max-plus-one rule for Diferential keys. Because queries inside the open transaction see
     * rows just created, successive calls in a loop return successive keys, for example 11, 12,
     * 13.
     */
    public int getNextKeyDiferential() {

        Number n = realm.where(Diferential.class).max("id");
        int nextKey;
        if (n == null) {
            nextKey = 1;
        } else {
            nextKey = n.intValue() + 1;
        }
        return nextKey;

    }

    /**
     * Same max-plus-one rule for Historic keys. An empty table starts at 1, and each row created
     * in the loop raises the maximum used by the next call.
     */
    public int getNextKeyHistoric() {

        Number n = realm.where(Historic.class).max("id");
        int nextKey;
        if (n == null) {
            nextKey = 1;
        } else {
            nextKey = n.intValue() + 1;
        }
        return nextKey;

    }

    /**
     * Supplies the two tab fragments. FragmentStatePagerAdapter builds them on demand through
     * getItem and may destroy and rebuild them as pages scroll or the adapter is replaced.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle args = new Bundle();
            // The id is read when each tab fragment is built, so a tab rebuilt after another
            // player loads receives the newer id.
            args.putString("id",id);

            // Positions follow the title array from onCreateView: 0 is the revision tab and 1 is
            // the statistics tab.
            switch (position) {
                case 0:
                    fragment = new RevisionFragment();
                    break;
                case 1:
                    fragment = new EstadisticasFragment();
                    break;
            }
            // getCount returns 2, so getItem is asked only for positions 0 and 1 and fragment is
            // always set before setArguments is called.
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two titles given to the tab strip.
            return 2;
        }
    }
}
