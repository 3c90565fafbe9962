/*
 * Caches the stored Configuration in a static field and mirrors the signed-in user's favourite
 * group between the server and local Realm rows. Every group operation (list, add, remove) goes
 * through changeMyGroup, which posts one request with the user's token and passes the returned
 * player list to saveGroup on an ok answer. saveGroup chooses Player or PlayerAr rows by the
 * configuration's handicap mode, updates or creates each matching entry by id, and deletes rows
 * whose id the answer lacks. A refused add or remove reverts the item's fav flag and shows a
 * Toast, and a given refresh callback runs after either outcome.
 */
package com.solrenor.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrenor.FavoritosFragment;
import com.solrenor.Models.Config;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.JugadorArItem;
import com.solrenor.Models.JugadorItem;
import com.solrenor.Models.Player;
import com.solrenor.Models.PlayerAr;
import com.solrenor.Models.User;
import com.solrenor.R;

import cz.msebera.android.httpclient.Header;

import io.reactivex.Single;
import io.realm.Realm;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Set;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored configuration, and the signed-in user's group of players kept in step between the
 * server and the local Player (or PlayerAr, in "ar" handicap mode) rows.
 */
public class DataManager {

    private static final String TAG = DataManager.class.getSimpleName();

    /**
     * Holds whatever the last cacheConfiguration call read; that is null when no row was stored at
     * that time.
     */
    private static Configuration cachedConfiguration;

    /**
     * Emits the stored configuration at once on the subscribing thread, or a
     * NoSuchElementException when none is stored.
     */
    public static Single<Configuration> getConfiguration() {
        // fromCallable defers the Realm read until subscription, so each subscriber rereads the
        // stored row instead of getting a value fixed when getConfiguration was called.
        return Single.fromCallable(() -> {
            cacheConfiguration();
            if (cachedConfiguration == null)
                throw new NoSuchElementException("No stored configuration");
            return cachedConfiguration;
        });
    }

    /** Takes the stored configuration row as the cached one. */
    public static void cacheConfiguration() {
        // Overwrites the cache on each call, so a row deleted since the last call leaves the cache
        // null.
        cachedConfiguration = Realm.getDefaultInstance().where(Configuration.class).findFirst();
    }

    /** Brings the user's group from the server into the local rows. */
    public static void checkMyGroup(Context context) {
        // list sends no player id and no undo, so a failed refresh is only logged and the local
        // rows stay as they were.
        changeMyGroup(context, "list", null, null, null);
    }

    public static void addToMyGroup(Context context, JugadorItem item) {
        // If the server refuses the add, the undo clears the item's fav flag; no refresh callback
        // is given.
        changeMyGroup(context, "add", item.getId(), () -> item.setFav(false), null);
    }

    public static void addToMyGroup(Context context, JugadorArItem item) {
        changeMyGroup(context, "add", item.getId(), () -> item.setFav(false), null);
    }

    /** Removes the player, then refreshes the fragment's list, or else the adapter. */
    public static void removeFromMyGroup(Context context, JugadorItem item, RecyclerView.Adapter adapter, FavoritosFragment fragment) {
        // If the server refuses the remove, the undo sets fav back to true. The refresh runs after
        // success and failure alike, and adapter must be non-null whenever fragment is null.
        changeMyGroup(context, "remove", item.getId(), () -> item.setFav(true), () -> {
            if (fragment != null) fragment.getListaRefresh();
            else adapter.notifyDataSetChanged();
        });
    }

    /**
     * Same as the JugadorItem overload, refreshing the list through getListaRefreshAr.
     */
    public static void removeFromMyGroup(Context context, JugadorArItem item, RecyclerView.Adapter adapter, FavoritosFragment fragment) {
        changeMyGroup(context, "remove", item.getId(), () -> item.setFav(true), () -> {
            if (fragment != null) fragment.getListaRefreshAr();
            else adapter.notifyDataSetChanged();
        });
    }

    /**
     * Sends one mygroup request (do = list, add or remove) and stores the group the server answers.
     * A refused change is told with a Toast and undone on the item; the local rows stay as they
     * were. The refresh runs after either outcome.
     */
    private static void changeMyGroup(final Context context, final String action, final String playerId,
                                      final Runnable undo, final Runnable refresh) {
        // Without a cached signed-in user nothing is sent, and neither undo nor refresh runs.
        User user = UserManager.getCachedSignedInUser();
        if (user == null) return;

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("tk", user.getToken());
        params.put("do", action);
        // Only add and remove pass a player id; list passes null and omits ply.
        if (playerId != null)
            params.put("ply", playerId);
        params.put("fd", "json");

        client.post(Config.MY_GROUP_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    JSONObject json = new JSONObject(new String(bytes));
                    // An HTTP success whose status is not ok is handled like a network failure:
                    // the JSONException leads to refused, saveGroup is skipped, and the local rows
                    // stay untouched.
                    if (!"ok".equals(json.optString("status")))
                        throw new JSONException("mygroup status: " + json.optString("status"));
                    // getJSONArray throws when jugadores is missing, which is also treated as
                    // refused.
                    saveGroup(json.getJSONArray("jugadores"));
                } catch (JSONException e) {
                    refused(e);
                }
                // Runs after refused too, so the caller's list redraws whether or not the change
                // took effect.
                if (refresh != null) refresh.run();
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                refused(throwable);
                if (refresh != null) refresh.run();
            }

            private void refused(Throwable throwable) {
                Log.w(TAG, "mygroup " + action + " failed", throwable);
                // Only add and remove pass an undo, so a failed list is logged without a Toast.
                if (undo != null) {
                    undo.run();
                    Toast.makeText(context, R.string.my_group_update_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Makes the local rows the group the server answered: adds, updates and removes rows. */
    private static void saveGroup(JSONArray jugadores) {
        Realm realm = Realm.getDefaultInstance();
        Configuration configuration = realm.where(Configuration.class).findFirst();
        // The mode comes from the stored row rather than the cache, and with no stored
        // configuration the non-ar mode is used. The match ignores case, so "AR" also selects ar.
        boolean ar = configuration != null && "ar".equalsIgnoreCase(configuration.getModo_handicap());
        Set<String> ids = new HashSet<>();
        realm.beginTransaction();
        try {
            for (int i = 0; i < jugadores.length(); i++) {
                JSONObject jugador = jugadores.optJSONObject(i);
                // A null entry, and every entry of the other mode, is skipped. In ar mode only a
                // tipo of exactly "ar" is kept, and this test is case-sensitive; otherwise only
                // entries whose tipo is not "ar" are kept.
                if (jugador == null || ar != "ar".equals(jugador.optString("tipo")))
                    continue;
                String id = jugador.optString("id");
                // The collected ids decide below which local rows survive; a repeated id updates
                // the same row twice, and the last entry wins.
                ids.add(id);
                if (ar) {
                    String revision = jugador.optString("revision");
                    PlayerAr player = realm.where(PlayerAr.class).equalTo("id", id).findFirst();
                    // Looked up first so an existing row is updated in place; createObject sets
                    // the id as the new row's primary key.
                    if (player == null)
                        player = realm.createObject(PlayerAr.class, id);
                    player.setNombre(jugador.optString("Name"));
                    player.setClub(jugador.optString("Club"));
                    player.setHcp_std(jugador.optString("handicap_st"));
                    player.setHcp_par3(jugador.optString("handicap_par3"));
                    player.setStatus(jugador.optString("status"));
                    player.setSubidas_anio(jugador.optString("subidas_anio"));
                    // A malformed revision makes LocalDate throw IllegalArgumentException, which
                    // is not a JSONException, so changeMyGroup's catch does not handle it.
                    player.setVigencia(TextUtils.isEmpty(revision) ? null : new LocalDate(revision).toDate());
                } else {
                    Player player = realm.where(Player.class).equalTo("id", id).findFirst();
                    if (player == null)
                        player = realm.createObject(Player.class, id);
                    // Name and lastname are joined with one space even when one is missing, e.g.
                    // name "Ana" with no lastname gives "Ana ".
                    player.setNombre(jugador.optString("name") + " " + jugador.optString("lastname"));
                    player.setIndex(jugador.optString("index"));
                    player.setStatus(jugador.optString("status"));
                    player.setPenalty(jugador.optString("penalty"));
                }
            }
            // Rows of the current mode whose id the answer lacks are deleted, so an answer with no
            // entries of this mode empties that table; rows of the other mode are left alone.
            if (ar) {
                for (PlayerAr player : realm.where(PlayerAr.class).findAll())
                    if (!ids.contains(player.getId())) player.deleteFromRealm();
            } else {
                for (Player player : realm.where(Player.class).findAll())
                    if (!ids.contains(player.getId())) player.deleteFromRealm();
            }
        } finally {
            // The commit sits in finally, so rows written before an exception thrown mid-loop are
            // still committed, and the exception then propagates.
            realm.commitTransaction();
        }
    }
}
