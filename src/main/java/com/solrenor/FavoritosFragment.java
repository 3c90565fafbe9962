/*
 * Shows the players stored locally in Realm as a tappable list, choosing between two record kinds
 * by the handicap mode held in the stored Configuration. onViewCreated opens a Realm, reads the
 * first Configuration row, styles the "more" button and calls loadList, which builds either the
 * Player list or the PlayerAr list, each with its own adapter and tap handler. The refresh methods
 * reuse the list and adapter made by that first build and only refill them, so they must run after
 * it; setUserVisibleHint calls them only once the inicial flag is cleared. A tap either opens a
 * detail activity or publishes the player id on HandicapBus, depending on a boolean resource.
 */
package com.solrenor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.OnItemClickListener;
import com.eyeem.recyclerviewtools.adapter.WrapAdapter;
import com.solrenor.Adapters.FavoritoArAdapter;
import com.solrenor.Adapters.FavoritosAdapter;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.JugadorArItem;
import com.solrenor.Models.JugadorItem;
import com.solrenor.Models.Player;
import com.solrenor.Models.PlayerAr;
import com.solrenor.data.UserManager;
import com.solrenor.utils.Utilities;
import com.solrenor.ui.handicap.HandicapBus;
import com.yarolegovich.lovelydialog.LovelyInfoDialog;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FavoritosFragment extends Fragment {
    private static final String TAG = FavoritosFragment.class.getSimpleName();
    Realm realm;
    ArrayList<JugadorItem> jugadorItems;
    ArrayList<JugadorArItem> jugadorArItems;
    FavoritosAdapter adapter;
    WrapAdapter wrapAdapter;
    LinearLayoutManager linearLayoutManager;
    RecyclerView lista;
    Activity activity;
    Typeface type;
    /**
     * Starts true and is cleared by the first list build. While it is true, setUserVisibleHint
     * skips the refresh, because jugadorItems, jugadorArItems and both adapters are still null.
     */
    boolean inicial = true;
    FavoritoArAdapter favoritoArAdapter;
    /**
     * Read once in onViewCreated. Its color styles the button and dialogs, and its modo_handicap
     * picks which list is built and refreshed.
     */
    Configuration configuration;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.favoritos, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // This Realm stays open while the fragment lives, because the refresh methods query it
        // again each time the fragment becomes visible.
        realm = Realm.getDefaultInstance();
        configuration = realm.where(Configuration.class).findFirst();
        activity = getActivity();
        lista = v.findViewById(R.id.favoritos_lista);
        lista.setNestedScrollingEnabled(true);
        type = Typeface.createFromAsset(activity.getAssets(), "fonts/century.ttf");

        Button b = v.findViewById(R.id.b_more);
        // SRC mode paints the configured color in place of the drawable's own pixels, so the
        // button background becomes that solid color.
        b.getBackground().setColorFilter(android.graphics.Color.parseColor(configuration.getColor()), PorterDuff.Mode.SRC);
        b.setOnClickListener(view -> Utilities.openFullScreenURL(Config.MY_GROUP_URL, getContext()));
        loadList();
    }

    /**
     * The mode test ignores case, so "ar", "AR" or "Ar" builds the PlayerAr list, and any other
     * value builds the Player list.
     */
    public void loadList(){
        if (configuration.getModo_handicap().toLowerCase().equals("ar"))
            getListaAr();
        else getLista();
    }

    /**
     * Builds a new item list from every stored Player in query order and attaches a fresh
     * WrapAdapter and layout manager. Every item gets "" as its fourth argument and true as its
     * last.
     */
    void getLista(){
        inicial = false;
        jugadorItems = new ArrayList<JugadorItem>();
        RealmResults<Player> players = realm.where(Player.class).findAll();
        Log.e("plater", "" + players.size());
        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            // The player read at the top of the loop is used only for id and name; the other
            // fields are read again from players by index, which yields the same row.
            jugadorItems.add(new JugadorItem(player.getId(), player.getNombre(), players.get(i).getIndex(), "", players.get(i).getStatus(), players.get(i).getPenalty(), true));
        }
        adapter = new FavoritosAdapter(activity, jugadorItems, this);
        wrapAdapter = new WrapAdapter(adapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        lista.setLayoutManager(linearLayoutManager);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                // A status of "b", in any case, shows only an info dialog; no screen opens and no
                // bus event is sent for that row.
                if (jugadorItems.get(position).getStatus().toLowerCase().equals("b")) {
                    new LovelyInfoDialog(activity)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTopColor(Color.parseColor(configuration.getColor()))
                            .setMessage(getString(R.string.jugador_baja))
                            .setConfirmButtonColor(ContextCompat.getColor(activity,R.color.negro))
                            .setConfirmButtonText("Ok")
                            .show();
                } else {
                // The original_ui boolean resource picks the navigation: true starts
                // JugadorActivity with the row id as the "id" extra, false publishes a
                // PlayerRequest on HandicapBus.
                if (getContext().getResources().getBoolean(R.bool.original_ui)) {
                Intent i = new Intent(activity, JugadorActivity.class);
                i.putExtra("id", jugadorItems.get(position).getId());
                startActivity(i);
                }else {
                    HandicapBus.publishPlayerClicked(new HandicapBus.PlayerRequest(jugadorItems.get(position).getId()));
                }
                }
            }
        });
    }
    /**
     * Same steps as getLista for PlayerAr rows, with handicap, year and club fields. Taps have no
     * status check, so every row navigates, to RevisionArActivity when original_ui is true.
     */
    void getListaAr(){
        inicial = false;
        jugadorArItems = new ArrayList<JugadorArItem>();
        RealmResults<PlayerAr> players = realm.where(PlayerAr.class).findAll();
        Log.e("player", "" + players.size());
        for (int i = 0; i < players.size(); i++) {
            jugadorArItems.add(new JugadorArItem(players.get(i).getId(), players.get(i).getNombre(), players.get(i).getHcp_std(),
                    players.get(i).getHcp_par3(), players.get(i).getStatus(), players.get(i).getSubidas_anio(), players.get(i).getClub(), players.get(i).getVigencia(), true));
        }
        favoritoArAdapter = new FavoritoArAdapter(activity, jugadorArItems, this);
        wrapAdapter = new WrapAdapter(favoritoArAdapter);
        linearLayoutManager = new LinearLayoutManager(activity);
        lista.setLayoutManager(linearLayoutManager);
        lista.setAdapter(wrapAdapter);

        wrapAdapter.setOnItemClickListener(lista, new OnItemClickListener() {

            @Override
            public void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder) {
                if (getContext().getResources().getBoolean(R.bool.original_ui)) {
                    Intent i = new Intent(activity, RevisionArActivity.class);
                    i.putExtra("id", jugadorArItems.get(position).getId());
                    startActivity(i);
                }else {
                    HandicapBus.publishPlayerClicked(new HandicapBus.PlayerRequest(jugadorArItems.get(position).getId()));
                }
            }
        });
    }

    /**
     * Clears and refills the same jugadorItems instance the adapter already holds, then calls
     * notifyDataSetChanged, so the adapter and click listener are kept. It needs getLista to have
     * run first.
     */
    public void getListaRefresh() {
        jugadorItems.clear();
        RealmResults<Player> players = realm.where(Player.class).findAll();
        for (int i = 0; i < players.size(); i++) {
            jugadorItems.add(new JugadorItem(players.get(i).getId(), players.get(i).getNombre(), players.get(i).getIndex(), "", players.get(i).getStatus(), players.get(i).getPenalty(), true));
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * PlayerAr counterpart of getListaRefresh: refills jugadorArItems in place and notifies
     * favoritoArAdapter, so getListaAr must have run first.
     */
    public void getListaRefreshAr() {
        jugadorArItems.clear();
        RealmResults<PlayerAr> players = realm.where(PlayerAr.class).findAll();
        Log.e("plater", "" + players.size());
        for (int i = 0; i < players.size(); i++) {
            jugadorArItems.add(new JugadorArItem(players.get(i).getId(), players.get(i).getNombre(), players.get(i).getHcp_std(),
                    players.get(i).getHcp_par3(), players.get(i).getStatus(),players.get(i).getSubidas_anio(), players.get(i).getClub(),
                    players.get(i).getVigencia(), true));
        }
        favoritoArAdapter.notifyDataSetChanged();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //isVisibleToUser is true if the fragment is visible to the user and false if it is not.
        if (isVisible()) {
            // Acts only when the fragment's view is visible and the hint says it is now shown to
            // the user; a hint of false does nothing beyond the super call.
            if (isVisibleToUser)
            {
                // Picks the refresh by the same modo_handicap test as loadList.
                if (!inicial) {
                    if (configuration.getModo_handicap().toLowerCase().equals("ar"))
                        getListaRefreshAr();
                    else getListaRefresh();
                }
                // Checked each time the fragment becomes visible, so a logged-out user sees the
                // my_group_error dialog again on every return; its OK button only dismisses it.
                if (!UserManager.isLoggedIn()) {
                    String error = getResources().getString(R.string.my_group_error);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(error);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();

                    });
                    AlertDialog alertD = builder.create();
                    alertD.show();
                }
                Log.e("MyFragment", "Not visible anymore.  Stopping audio.");
            }
        }
    }
}
