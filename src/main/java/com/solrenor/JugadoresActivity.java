/*
 * Searches players by surname on a remote endpoint and lists the results. onCreate reads the first
 * Configuration row for colors and the search URL, takes the optional surname extra and calls
 * getLista, which sends an async GET. On success each returned player is matched by id against the
 * local Player rows; a matched row gets its status and index updated, and every result becomes a
 * list item flagged by whether it was found locally. Tapping an item opens JugadorActivity with
 * that row's values as extras, and the Realm opened in onCreate is used by the response callback
 * and closed in onDestroy.
 */
package com.solrenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.OnItemClickListener;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.solrenor.Adapters.JugadorAdapter;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.JugadorItem;
import com.solrenor.Models.Player;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.wang.avi.AVLoadingIndicatorView;

import cz.msebera.android.httpclient.Header;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JugadoresActivity extends AppCompatActivity {
    TextView titulo, subtitulo;
    AVLoadingIndicatorView loading;
    String apellido;
    Realm realm;
    ArrayList<JugadorItem> jugadorItems;
    JugadorAdapter adapter;
    WrapAdapter wrapAdapter;
    RecyclerView lista;
    LinearLayoutManager linearLayoutManager;
    Activity activity;
    Configuration configuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realm = Realm.getDefaultInstance();
        configuration = realm.where(Configuration.class).findFirst();

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(Color.parseColor(configuration.getColor()));
        }

        setContentView(R.layout.jugadores);

        // Añade la barra de navegacion superior
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.parseColor(configuration.getColor()));
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar once setSupportActionBar has run, which is why
        // the colored toolbar is installed first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        activity = this;
        titulo = findViewById(R.id.jugadores_titulo);
        subtitulo = findViewById(R.id.jugadores_eliga);
        loading = findViewById(R.id.loading);
        loading.setIndicatorColor(android.graphics.Color.parseColor(configuration.getColor()));
        titulo.setTextColor(android.graphics.Color.parseColor(configuration.getColor()));
        lista = findViewById(R.id.jugadores_lista);


        //Fonts
        Typeface type = Typeface.createFromAsset(this.getAssets(), "fonts/century.ttf");
        titulo.setTypeface(type);
        subtitulo.setTypeface(type);

        // The "apellido" extra is optional. Without it apellido stays null and no surname is sent.
        Bundle parametro = getIntent().getExtras();

        if (parametro != null) {
            apellido = parametro.getString("apellido");
        }

        // Runs on every onCreate, so a recreated activity sends the search again.
        getLista();
    }

    void getLista() {
        jugadorItems = new ArrayList<JugadorItem>();
        AsyncHttpClient client = new AsyncHttpClient();
        // The surname goes as an encoded parameter, so spaces, accents and "&" reach the server as
        // typed; without a surname none is sent.
        RequestParams params = new RequestParams();
        params.put("apellido", apellido);
        String url = configuration.getSearch_url();
        Log.e("url", url);
        // The response handler delivers its callbacks on the thread that created it, here the main
        // thread, so the callbacks may update views and use the Realm opened on this thread.
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // called before request is started
                loading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The Realm is closed in onDestroy, and using a closed Realm throws, so a late
                // response returns here before touching it.
                if (isDestroyed()) return;
                try {
                    JSONObject r = new JSONObject(new String(response));
                    Log.e("res", r.toString());
                    // The body must be a JSON object with a "Lista_Jugadores" array whose elements
                    // carry id, name, lastname, index and status strings.
                    JSONArray array = r.getJSONArray("Lista_Jugadores");
                    for (int i = 0; i < array.length(); i++) {
                        // Matches by exact id string. With three results of which one id is stored
                        // locally, only that Player is updated and only its item gets fav = true.
                        Player player = realm.where(Player.class).equalTo("id", array.getJSONObject(i).getString("id")).findFirst();
                        boolean fav = false;
                        if (player != null) {
                            fav = true;
                            // A separate transaction for each matching player. If a JSON field is
                            // missing, getString throws inside the transaction, and the catch below
                            // cancels it.
                            realm.beginTransaction();
                            player.setStatus(array.getJSONObject(i).getString("status"));
                            player.setIndex(array.getJSONObject(i).getString("index"));
                            realm.copyToRealmOrUpdate(player);
                            realm.commitTransaction();
                        }

                        // The displayed name joins name and lastname with a single space.
                        String nombre = array.getJSONObject(i).getString("name") + " " + array.getJSONObject(i).getString("lastname");
                        jugadorItems.add(new JugadorItem(array.getJSONObject(i).getString("id"), nombre, array.getJSONObject(i).getString("index"), "", array.getJSONObject(i).getString("status"), array.getJSONObject(i).optString("penalty"), fav));
                    }
                    // The adapter is built only after the whole array parses. Any JSONException
                    // leaves the list empty, and the error is only logged. A missing penalty is
                    // read as "".
                    adapter = new JugadorAdapter(activity, jugadorItems);
                    wrapAdapter = new WrapAdapter(adapter);
                    linearLayoutManager = new LinearLayoutManager(activity);
                    lista.setLayoutManager(linearLayoutManager);
                    lista.setAdapter(wrapAdapter);

                    wrapAdapter.setOnItemClickListener(lista, new OnItemClickListener() {

                        @Override
                        public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                            // The extras carry the values as the search returned them, not the
                            // stored Player row.
                            Intent i = new Intent(activity, JugadorActivity.class);
                            i.putExtra("id",jugadorItems.get(position).getId());
                            i.putExtra("nombre",jugadorItems.get(position).getNombre());
                            i.putExtra("index",jugadorItems.get(position).getIndex());
                            i.putExtra("status",jugadorItems.get(position).getStatus());
                            i.putExtra("penalty",jugadorItems.get(position).getPenalty());
                            startActivity(i);
                        }
                    });

                } catch (JSONException e) {
                    if (realm.isInTransaction()) realm.cancelTransaction();
                    Log.e("e", e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request is only logged; onFinish still hides the loading indicator, and
                // the list keeps no adapter.
                Log.e("errpr", e.getMessage(), e);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning true with no menu inflated leaves the toolbar with only the up arrow enabled
        // in onCreate.
        return true;
    }

    // methods to control the operations that will
    // happen when user clicks on the action buttons
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow finishes this activity, returning to whichever screen started it.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //Cuando se destruya la activity
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreate. A response arriving after this is ignored.
        realm.close();
    }
}
