/*
 * Shows a player's handicap revision: name, club, validity date, two handicap values and a list of
 * recent differentials. A player id comes from the player-click stream of HandicapBus or from the
 * fragment's own arguments. showPlayerRevision clears the views, and one of two request methods
 * fetches the revision JSON for that id. Each response is written into the Realm opened in
 * onCreateView, replacing the player's stored differentials, and getLista then rebuilds the list
 * from Realm, not from the JSON. The Realm, the views and the current id are shared by all
 * methods, so responses may touch them only while a view exists.
 */
package com.solrenor.ui.handicap;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Adapters.RevisionArAdapter;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.DiferentialAr;
import com.solrenor.Models.PlayerAr;
import com.solrenor.Models.RevisionItem;
import com.solrenor.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import io.reactivex.disposables.CompositeDisposable;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArPlayerRevisionFragment extends Fragment {

    /**
     * Holds the player-click subscription; onDestroyView clears it instead of disposing it, so the
     * next onCreateView can add to it again.
     */
    CompositeDisposable subscriptions = new CompositeDisposable();
    TextView nombre,vigencia,club,titulo,par,standard,line,standardT,parT;
    RecyclerView lista;
    /**
     * Id of the player shown last; getLista reads this field, while each request uses the copy it
     * took when it started.
     */
    String id;
    ArrayList<RevisionItem> revisionItems;
    LinearLayoutManager linearLayoutManager;
    RevisionArAdapter adapter;
    Realm realm;
    AVLoadingIndicatorView loading;
    /**
     * First Configuration row in Realm; its color string tints the loading indicator, the divider
     * line and the title.
     */
    Configuration configuration;

    public static ArPlayerRevisionFragment newInstance() {
        return new ArPlayerRevisionFragment();
    }

    /**
     * An empty Bundle is set here so getArguments() is never null when the click handler stores
     * the player or onCreateView looks for it.
     */
    public ArPlayerRevisionFragment() {
        setArguments(new Bundle());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_revisionar, container, false);
        // One Realm per view, closed in onDestroyView; every query and transaction below runs on
        // it.
        realm=Realm.getDefaultInstance();
        configuration = realm.where(Configuration.class).findFirst();
        loading =  view.findViewById(R.id.loading);
        nombre = view.findViewById(R.id.revisionar_nombre);
        lista = view.findViewById(R.id.revisionar_lista);
        line = view.findViewById(R.id.line);
        vigencia = view.findViewById(R.id.revisionar_vigencia);
        titulo = view.findViewById(R.id.revisionar_title);
        club = view.findViewById(R.id.revisionar_club);
        par = view.findViewById(R.id.revisionar_par);
        standard = view.findViewById(R.id.revisionar_standar);
        standardT = view.findViewById(R.id.revisionar_standar_titulo);
        parT = view.findViewById(R.id.revisionar_par_titulo);

        // Color.parseColor throws IllegalArgumentException for a color string it cannot parse, and
        // onCreateView then fails here.
        loading.setIndicatorColor(Color.parseColor(configuration.getColor()));

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cuprum.ttf");

        line.setBackgroundColor(Color.parseColor(configuration.getColor()));
        titulo.setTextColor(Color.parseColor(configuration.getColor()));

        nombre.setTypeface(font);
        vigencia.setTypeface(font);
        titulo.setTypeface(font);
        club.setTypeface(font);
        parT.setTypeface(font);
        par.setTypeface(font);
        standardT.setTypeface(font);
        standard.setTypeface(font);

        // Each click is saved in the arguments before it is shown, so the last player survives
        // view recreation; the subject does not replay, so clicks published while no view is
        // subscribed are not received.
        subscriptions.add(HandicapBus.getPlayerClicks()
                .subscribe(playerClick -> {
                    getArguments().putSerializable("player", playerClick);
                    showPlayerRevision(playerClick);
                }));

        // Shows again the player that the click handler saved while an earlier view of this
        // fragment existed.
        if(getArguments().containsKey("player")) {
            HandicapBus.PlayerRequest playerObject = (HandicapBus.PlayerRequest) getArguments().getSerializable("player");
            showPlayerRevision(playerObject);
        }
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        // clear() disposes the current subscription but leaves the container usable; dispose()
        // would make every later add be disposed at once.
        if(!subscriptions.isDisposed())
            subscriptions.clear();
    }

    /**
     * Used for clicks and restored arguments. A stored PlayerAr for the id selects getdetalleEdit,
     * which updates it; otherwise getdetalle stores only the differentials. Both request the same
     * URL.
     */
    public void showPlayerRevision(HandicapBus.PlayerRequest detalle) {
        id = detalle.playerId;
        clear();
        PlayerAr playerAr = realm.where(PlayerAr.class).equalTo("id", id).findFirst();
        if(playerAr != null)
            getdetalleEdit();
        else
            getdetalle();
    }

    /**
     * Blanks the data fields and hides the list until a response fills them; the title, the label
     * views and the line keep their text.
     */
    private void clear() {
        nombre.setText("");
        club.setText("");
        vigencia.setText("");
        standard.setText("");
        par.setText("");
        lista.setVisibility(View.GONE);
    }

    /**
     * Fetches the revision for a player already stored as PlayerAr. In one Realm transaction it
     * updates that object's name, club, handicaps and validity date and replaces the player's
     * differentials.
     */
    void getdetalleEdit(){
        // The response is stored under the player clicked now, even if another click changes the
        // field before it arrives.
        final String id = this.id;
        AsyncHttpClient client=new AsyncHttpClient();
        String url = Config.REVISION_AR_URL+"?ply="+id;
        Log.e("url",url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart and onFinish bracket every request, success or failure, so the indicator
                // shows only while a request is in flight.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The view, and with it the Realm, is gone; a new view shows the player again.
                if (getView() == null) return;
                try {
                    JSONObject res=new JSONObject(new String(responseBody));
                    JSONObject revision = res.getJSONObject("revision");
                    JSONObject player = revision.getJSONObject("player");
                    JSONArray diferenciales = revision.getJSONArray("diferenciales");

                    Log.e("res",res.toString());
                    // The transaction opens before the views are set, so a missing field below can
                    // leave the views partly filled while the finally block discards every Realm
                    // write.
                    realm.beginTransaction();

                    nombre.setText(player.getString("Name"));
                    club.setText(player.getString("Club"));
                    // Joda LocalDate parses the revision string as an ISO date; it is shown as
                    // day/month/year after the vigencia text.
                    LocalDate dt = new LocalDate(player.getString("revision"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
                    vigencia.setText(getString(R.string.vigencia) + dt.toString(fmt));

                    // Looked up again inside the transaction by the captured id; the stored
                    // differentials for that id are deleted before the new ones are created.
                    PlayerAr playerAr = realm.where(PlayerAr.class).equalTo("id", id).findFirst();
                    RealmResults<DiferentialAr> difs = realm.where(DiferentialAr.class).equalTo("player", id).findAll();
                    difs.deleteAllFromRealm();

                    playerAr.setNombre(player.getString("Name"));
                    playerAr.setHcp_par3(player.getString("handicap_par3"));
                    playerAr.setHcp_std(player.getString("handicap_st"));
                    playerAr.setVigencia(dt.toDate());
                    playerAr.setClub(player.getString("Club"));

                    standard.setText(player.getString("handicap_st"));
                    par.setText(player.getString("handicap_par3"));

                    for (int i = 0; i < diferenciales.length(); i++) {
                        // getNextKeyDiferential sees the objects created earlier in this
                        // transaction, so each new row gets the next key.
                        DiferentialAr difer = realm.createObject(DiferentialAr.class, getNextKeyDiferential());
                        LocalDate fecha = LocalDate.parse(diferenciales.getJSONObject(i).getString("date"));
                        // An empty dif string leaves the differential at 0. Any other value must
                        // parse as a double; otherwise the exception is caught and the whole
                        // transaction is cancelled.
                        double dif = 0;
                        if (diferenciales.getJSONObject(i).getString("dif") != null && !diferenciales.getJSONObject(i).getString("dif").equals("")) {
                            dif = Double.parseDouble(diferenciales.getJSONObject(i).getString("dif"));
                        }
                        difer.setClub(diferenciales.getJSONObject(i).getString("club"));
                        difer.setDate(fecha.toDate());
                        difer.setDif(dif);
                        difer.setTiposcore(diferenciales.getJSONObject(i).getString("tiposcore"));
                        difer.setIs_used(diferenciales.getJSONObject(i).getString("is_used"));
                        difer.setScore(diferenciales.getJSONObject(i).getInt("score"));

                        // getInt and getDouble throw JSONException when score or rating cannot be
                        // read as a number, and the transaction is then cancelled.
                        difer.setRating(diferenciales.getJSONObject(i).getDouble("rating"));
                        difer.setPlayer(id);
                    }
                    // playerAr came from this Realm, so the setters above already changed it
                    // inside the transaction.
                    realm.copyToRealmOrUpdate(playerAr);
                    realm.commitTransaction();
                    // The list is built from Realm after the commit, so it shows what was stored,
                    // not the raw response.
                    getLista();
                } catch (JSONException e) {
                    Log.e("e",e.getMessage());
                } catch (Exception e) {
                    Log.e("e",e.getMessage());
                } finally {
                    // Still open only if parsing failed after it began: nothing of it is kept
                    if (realm.isInTransaction())
                        realm.cancelTransaction();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Failures are only logged; the cleared views stay blank and onFinish hides the
                // indicator.
                Log.e("errpr", error.getMessage(),error);
            }
        });
    }

    /**
     * Used when no PlayerAr exists for this id. Earlier differentials stored for the same player
     * are deleted before the new ones are inserted, so repeated visits do not add to them.
     */
    void getdetalle(){
        final String id = this.id;
        AsyncHttpClient client=new AsyncHttpClient();
        String url = Config.REVISION_AR_URL+"?ply="+id;
        Log.e("url",url);
        client.get(url, new AsyncHttpResponseHandler() {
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
                // The view, and with it the Realm, is gone; a new view shows the player again.
                if (getView() == null) return;
                try {
                    JSONObject res=new JSONObject(new String(responseBody));
                    JSONObject revision = res.getJSONObject("revision");
                    JSONObject player = revision.getJSONObject("player");
                    JSONArray diferenciales = revision.getJSONArray("diferenciales");

                    Log.e("res",res.toString());
                    realm.beginTransaction();

                    nombre.setText(player.getString("Name"));
                    club.setText(player.getString("Club"));
                    LocalDate dt = new LocalDate(player.getString("revision"));
                    DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
                    vigencia.setText(getString(R.string.vigencia) + dt.toString(fmt));

                    standard.setText(player.getString("handicap_st"));
                    par.setText(player.getString("handicap_par3"));
                    realm.where(DiferentialAr.class).equalTo("player", id).findAll().deleteAllFromRealm();

                    for (int i = 0; i < diferenciales.length(); i++) {
                        DiferentialAr difer = realm.createObject(DiferentialAr.class, getNextKeyDiferential());
                        LocalDate fecha = LocalDate.parse(diferenciales.getJSONObject(i).getString("date"));
                        double dif = 0;
                        if (diferenciales.getJSONObject(i).getString("dif") != null && !diferenciales.getJSONObject(i).getString("dif").equals("")) {
                            dif = Double.parseDouble(diferenciales.getJSONObject(i).getString("dif"));
                        }
                        difer.setClub(diferenciales.getJSONObject(i).getString("club"));
                        difer.setDate(fecha.toDate());
                        difer.setDif(dif);
                        difer.setTiposcore(diferenciales.getJSONObject(i).getString("tiposcore"));
                        difer.setIs_used(diferenciales.getJSONObject(i).getString("is_used"));
                        difer.setScore(diferenciales.getJSONObject(i).getInt("score"));

                        difer.setRating(diferenciales.getJSONObject(i).getDouble("rating"));
                        difer.setPlayer(id);
                    }
                    // No PlayerAr is written here; only the differentials and the views change.
                    realm.commitTransaction();
                    getLista();
                } catch (JSONException e) {
                    Log.e("e",e.getMessage());
                } catch (Exception e) {
                    Log.e("e",e.getMessage());
                } finally {
                    // Still open only if parsing failed after it began: nothing of it is kept
                    if (realm.isInTransaction())
                        realm.cancelTransaction();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("errpr", error.getMessage(),error);
            }
        });
    }

    /**
     * Builds list rows from the stored differentials of the current id, in the order findAll
     * returns them; for example, 25 stored rows give 20 items and 7 rows give 7.
     */
    void getLista(){
        revisionItems=new ArrayList<>();
        RealmResults<DiferentialAr> diferentials = realm.where(DiferentialAr.class).equalTo("player", id).findAll();
        // At most 20 differentials are listed
        int total = 20;
        if (diferentials.size() < 20) {
            total = diferentials.size();
        }
        for (int i = 0; i < total; i++) {
            // Values become strings for the row: the date as day/month/year, and a dif of 0 from
            // an empty value shows as "0.0".
            LocalDate fecha = new LocalDate(diferentials.get(i).getDate());
            DateTimeFormatter fmt = DateTimeFormat.forPattern("dd/MM/yyyy");
            // Both the fifth and the last constructor arguments get the club value.
            revisionItems.add(new RevisionItem(diferentials.get(i).getId(), fecha.toString(fmt), Math.round(diferentials.get(i).getScore()) + "", diferentials.get(i).getDif() + "", diferentials.get(i).getClub(), diferentials.get(i).getRating() + "", diferentials.get(i).getIs_used(),diferentials.get(i).getClub()));
        }
        // Each call replaces the previous adapter and layout manager with new ones.
        adapter=new RevisionArAdapter(getContext(),revisionItems);
        linearLayoutManager = new LinearLayoutManager(getContext());
        lista.setLayoutManager(linearLayoutManager);
        lista.setAdapter(adapter);
        lista.setVisibility(View.VISIBLE);
    }

    /**
     * Next DiferentialAr key: the largest stored id plus one, or 1 when the table is empty,
     * because max returns null then; with ids 4 and 9 stored it returns 10.
     */
    public int getNextKeyDiferential() {
        Number max = realm.where(DiferentialAr.class).max("id");
        return max != null ? max.intValue() + 1 : 1;
    }
}
