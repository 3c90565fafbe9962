/*
 * Shows a player's handicap revision. onCreate colours the screen from the stored Configuration
 * and reads the player id from the intent. It then picks one of two fetch methods, and both
 * request the same revision JSON from Config.REVISION_AR_URL. On success, the response is written
 * to Realm in one transaction, and getLista reads the stored differentials back into the
 * RecyclerView. The Realm instance opened in onCreate and the id field are shared by every method,
 * so they must be set before a fetch starts, and the instance is closed in onDestroy.
 */
package com.solrenor;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Adapters.RevisionArAdapter;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.DiferentialAr;
import com.solrenor.Models.PlayerAr;
import com.solrenor.Models.RevisionItem;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RevisionArActivity extends AppCompatActivity{

    RevisionArAdapter adapter;
    LinearLayoutManager linearLayoutManager;
    ArrayList<RevisionItem> revisionItems;
    Activity activity;
    TextView nombre, titulo, vigencia, line, club, standard, standardT, par, parT;
    RecyclerView lista;
    /**
     * Single Realm instance for the activity's lifetime. Every query, write and key lookup in this
     * class goes through it.
     */
    Realm realm;
    AVLoadingIndicatorView loading;
    /**
     * Player id from the "id" extra. It is the request parameter, the PlayerAr lookup key and the
     * player value stamped on each DiferentialAr row.
     */
    String id;
    /**
     * First stored Configuration row. onCreate needs it present, with a colour string
     * Color.parseColor accepts, such as "#RRGGBB", because the status bar, toolbar, spinner,
     * divider and title are all tinted from it.
     */
    Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Realm must be opened before the Configuration query on the next line.
        realm = Realm.getDefaultInstance();
        configuration = realm.where(Configuration.class).findFirst();
        // Window.setStatusBarColor only exists from API 21, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(configuration.getColor()));
        }
        // The layout must be inflated before any findViewById call below, or those calls find
        // nothing.
        setContentView(R.layout.activity_revisionar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(configuration.getColor()));
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so the action bar exists here. The
        // up arrow is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        activity = this;
        loading = findViewById(R.id.loading);
        nombre = findViewById(R.id.revisionar_nombre);
        lista = findViewById(R.id.revisionar_lista);
        line = findViewById(R.id.line);
        vigencia = findViewById(R.id.revisionar_vigencia);
        titulo = findViewById(R.id.revisionar_title);
        club = findViewById(R.id.revisionar_club);
        par = findViewById(R.id.revisionar_par);
        standard = findViewById(R.id.revisionar_standar);
        standardT = findViewById(R.id.revisionar_standar_titulo);
        parT = findViewById(R.id.revisionar_par_titulo);
        loading.setIndicatorColor(Color.parseColor(configuration.getColor()));
        // The asset font is loaded once and shared by all eight text views.
        final Typeface tf = Typeface.createFromAsset(getAssets(),"fonts/cuprum.ttf");
        line.setBackgroundColor(Color.parseColor(configuration.getColor()));
        titulo.setTextColor(Color.parseColor(configuration.getColor()));
        nombre.setTypeface(tf);
        vigencia.setTypeface(tf);
        titulo.setTypeface(tf);
        club.setTypeface(tf);
        parT.setTypeface(tf);
        par.setTypeface(tf);
        standardT.setTypeface(tf);
        standard.setTypeface(tf);

        // Without extras, id stays null, no request is sent, and the screen shows only the styled
        // empty layout.
        Bundle b = getIntent().getExtras();
        if(b!=null){
            id = b.getString("id");
            // Picks the path by whether the player is already stored locally. A stored player gets
            // its name, handicaps, validity date and club updated along with the differentials.
            // Otherwise only the differentials are replaced.
            PlayerAr player = realm.where(PlayerAr.class).equalTo("id", id).findFirst();
            if(player != null){
                getdetalleEdit();
            }else{
                getdetalle();
            }
        }

    }

    /**
     * Fetches the revision for a player already stored locally. In one transaction it updates that
     * PlayerAr's name, handicaps, validity and club, and it replaces the player's differentials.
     * It relies on onCreate having found the row.
     */
    void getdetalleEdit(){
        AsyncHttpClient client = new AsyncHttpClient();
        // The id is sent as the ply query parameter.
        String url = Config.REVISION_AR_URL+"?ply="+id;
        Log.e("url", url);
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart shows the spinner and onFinish hides it, on success and on failure
                // alike.
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // onDestroy closes the Realm, so a response arriving after the screen is gone must
                // not touch it.
                if (isDestroyed()) return;
                try {
                    // Expected shape: an object with "revision", holding a "player" object and a
                    // "diferenciales" array. Any missing key throws JSONException and lands in the
                    // catch below.
                    JSONObject jobj = new JSONObject(new String(responseBody));
                    JSONObject jrevision = jobj.getJSONObject("revision");
                    JSONObject jplayer = jrevision.getJSONObject("player");
                    JSONArray jdiferenciales = jrevision.getJSONArray("diferenciales");
                    Log.e("res", jobj.toString());
                    // The transaction opens before the view updates, so everything up to the
                    // commit is one atomic write.
                    realm.beginTransaction();
                    nombre.setText(jplayer.getString("Name"));
                    club.setText(jplayer.getString("Club"));
                    // The revision string is read as an ISO local date and shown as day/month/year
                    // after the vigencia label. The same date is stored on the player as a
                    // java.util.Date.
                    LocalDate rev =  new LocalDate(jplayer.getString("revision"));
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
                    vigencia.setText(getString(R.string.vigencia)+rev.toString(dtf));
                    // The player is fetched again inside the transaction because a managed object
                    // can only be modified while a write is open.
                    PlayerAr playerR = realm.where(PlayerAr.class).equalTo("id", id).findFirst();
                    // Old rows are deleted before inserting, so revisiting the screen does not
                    // duplicate differentials.
                    realm.where(DiferentialAr.class).equalTo("player", id).findAll().deleteAllFromRealm();
                    playerR.setNombre(jplayer.getString("Name"));
                    playerR.setHcp_par3(jplayer.getString("handicap_par3"));
                    playerR.setHcp_std(jplayer.getString("handicap_st"));
                    playerR.setVigencia(rev.toDate());
                    playerR.setClub(jplayer.getString("Club"));
                    standard.setText(jplayer.getString("handicap_st"));
                    par.setText(jplayer.getString("handicap_par3"));
                    for(int i = 0; i<jdiferenciales.length(); i++){
                        // Each row gets an explicit primary key from getNextKeyDiferential.
                        // Because the max is taken inside this transaction, a row created earlier
                        // in the loop counts. For example, with a stored max of 7, the first row
                        // gets 8 and the next gets 9.
                        DiferentialAr diferencial = realm.createObject(DiferentialAr.class, getNextKeyDiferential());
                        LocalDate date =  LocalDate.parse(jdiferenciales.getJSONObject(i).getString("date"));
                        // An empty "dif" string leaves the differential at 0.0. A value such as
                        // "12.4" is parsed to 12.4.
                        double dif = 0.0;
                        if(jdiferenciales.getJSONObject(i).getString("dif")!= null &&
                                !jdiferenciales.getJSONObject(i).getString("dif").equals("")){
                            dif = Double.parseDouble(jdiferenciales.getJSONObject(i).getString("dif"));
                        }
                        diferencial.setClub(jdiferenciales.getJSONObject(i).getString("club"));
                        diferencial.setDate(date.toDate());
                        diferencial.setDif(dif);
                        diferencial.setTiposcore(jdiferenciales.getJSONObject(i).getString("tiposcore"));
                        diferencial.setIs_used(jdiferenciales.getJSONObject(i).getString("is_used"));
                        diferencial.setScore(jdiferenciales.getJSONObject(i).getInt("score"));
                        diferencial.setRating(jdiferenciales.getJSONObject(i).getDouble("rating"));
                        diferencial.setPlayer(id);

                    }
                    realm.copyToRealmOrUpdate(playerR);
                    realm.commitTransaction();

                    // The list is built only after the commit, so it reads the rows just written.
                    getLista();
                } catch (JSONException e) {
                    // Rolling back on a parse error discards any partial player or differential
                    // changes and leaves the Realm out of a write.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    Log.e("e", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                // A failed request is only logged. onFinish still hides the spinner, and the list
                // is not built.
                Log.e("errpr", error.getMessage(), error);
            }
        });
    }

    /**
     * Fetches the revision for a player not stored locally. It shows the player's details and
     * handicaps but writes only the differentials to Realm, never a PlayerAr row.
     */
    void getdetalle(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Config.REVISION_AR_URL+"?ply="+id;
        Log.e("url", url);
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
                // As in getdetalleEdit, the Realm may already be closed once the activity is
                // destroyed.
                if (isDestroyed()) return;
                try {
                    JSONObject jobj = new JSONObject(new String(responseBody));
                    JSONObject jrevision = jobj.getJSONObject("revision");
                    JSONObject jplayer = jrevision.getJSONObject("player");
                    JSONArray jdiferenciales = jrevision.getJSONArray("diferenciales");
                    Log.e("res", jobj.toString());
                    // The transaction covers the delete and all inserts below, so a failure midway
                    // leaves the old rows intact after the rollback.
                    realm.beginTransaction();
                    nombre.setText(jplayer.getString("Name"));
                    club.setText(jplayer.getString("Club"));
                    LocalDate rev =  new LocalDate(jplayer.getString("revision"));
                    DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
                    vigencia.setText(getString(R.string.vigencia)+rev.toString(dtf));
                    standard.setText(jplayer.getString("handicap_st"));
                    par.setText(jplayer.getString("handicap_par3"));
                    // As in getdetalleEdit, a new visit replaces this player's stored rows.
                    realm.where(DiferentialAr.class).equalTo("player", id).findAll().deleteAllFromRealm();
                    for(int i = 0; i<jdiferenciales.length(); i++){
                        // Keys come from the running max, as described in getdetalleEdit.
                        DiferentialAr diferencial = realm.createObject(DiferentialAr.class, getNextKeyDiferential());
                        LocalDate date =  LocalDate.parse(jdiferenciales.getJSONObject(i).getString("date"));
                        double dif = 0.0;
                        if(jdiferenciales.getJSONObject(i).getString("dif") != null &&
                                !jdiferenciales.getJSONObject(i).getString("dif").equals("")){
                            dif = Double.parseDouble(jdiferenciales.getJSONObject(i).getString("dif"));
                        }
                        diferencial.setClub(jdiferenciales.getJSONObject(i).getString("club"));
                        diferencial.setDate(date.toDate());
                        diferencial.setDif(dif);
                        diferencial.setTiposcore(jdiferenciales.getJSONObject(i).getString("tiposcore"));
                        diferencial.setIs_used(jdiferenciales.getJSONObject(i).getString("is_used"));
                        diferencial.setScore(jdiferenciales.getJSONObject(i).getInt("score"));
                        diferencial.setRating(jdiferenciales.getJSONObject(i).getDouble("rating"));
                        diferencial.setPlayer(id);
                    }
                    // Committing before getLista lets the query there see the new rows.
                    realm.commitTransaction();
                    getLista();
                } catch (JSONException e) {
                    // Cancels the open write on malformed JSON, so the delete above is undone too.
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    Log.e("e", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                    error) {
                // Logged only. No list is shown for this visit.
                Log.e("errpr", error.getMessage(), error);
            }
        });
    }

    /**
     * Turns this player's stored differentials, in the order the Realm query returns them, into
     * display rows and binds a fresh adapter to the list.
     */
    void getLista(){
        revisionItems = new ArrayList<>();
        int size;
        RealmResults<DiferentialAr> results = realm.where(DiferentialAr.class).equalTo("player", id).findAll();
        // Show at most 20 differentials
        if(results.size()<20){
            // With 35 stored rows, size becomes 20. With 8 rows it is 8. With none, the loop is
            // skipped and the adapter gets an empty list.
            size = results.size();
        }else{
            size = 20;
        }
        for(int i = 0; i < size; i++){
            LocalDate date = new LocalDate(results.get(i).getDate());
            // The date is formatted the same way as the validity date, as day/month/year.
            DateTimeFormatter dtf = DateTimeFormat.forPattern("dd/MM/yyyy");
            // Score is rounded and turned into text. Dif and rating become text by concatenation,
            // so 12.4 shows as "12.4" and a missing dif shows as "0.0". The club value fills two
            // argument positions.
            RevisionItem revisionItem = new RevisionItem(results.get(i).getId(), date.toString(dtf),
                    ""+ Math.round(results.get(i).getScore()),""+results.get(i).getDif(),
                    results.get(i).getClub(), ""+results.get(i).getRating(), results.get(i).getIs_used(),
                    results.get(i).getClub());
            revisionItems.add(revisionItem);
        }
        // A new adapter and layout manager replace any previous ones on each call, so a second
        // fetch redraws the list rather than appending to it.
        adapter = new RevisionArAdapter(activity, revisionItems);
        linearLayoutManager = new LinearLayoutManager(activity);
        lista.setLayoutManager(linearLayoutManager);
        lista.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to the previous one.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in onCreate. No Realm object from this screen may be used
        // after this point, so a response arriving later is ignored.
        realm.close();
    }

    /**
     * Returns one more than the largest stored DiferentialAr id, or 1 when the table is empty. For
     * example, a max of 41 yields 42. It is called inside an open write, so rows created earlier
     * in the same transaction raise the max.
     */
    public int getNextKeyDiferential(){
        Number max = realm.where(DiferentialAr.class).max("id");
        if(max != null){
            return max.intValue()+1;
        }else{
            return 1;
        }
    }
}
