/*
 * Binds JugadorItem rows into the jugador_item layout for a general player list, with alternating
 * row shading. Each row shows the name, a visible status label and a like button. The like button
 * is hidden for players whose status is "b". A tap first checks UserManager.isLoggedIn(). For a
 * logged-in user, the fav flag is changed and the item goes to DataManager; removal passes this
 * adapter and a null fragment. Otherwise an error dialog appears and the button reverts.
 */
package com.solrenor.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Holders.JugadorHolder;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.JugadorItem;
import com.solrenor.R;
import com.solrenor.data.DataManager;
import com.solrenor.data.UserManager;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.realm.Realm;

import java.util.ArrayList;

public class JugadorAdapter extends RecyclerView.Adapter<JugadorHolder> {
    private static final String TAG = JugadorAdapter.class.getSimpleName();
    /**
     * Stored as given, not copied, so binding and getItemCount read the caller's list directly.
     */
    private ArrayList<JugadorItem> itemList;
    private Activity context;
    /**
     * Opened once in the constructor and read on every bind for the Configuration row.
     */
    private Realm realm;

    public JugadorAdapter(Activity context, ArrayList<JugadorItem> itemList) {
        this.itemList = itemList;
        this.context = context;
        // A Realm instance is confined to its opening thread, so binding must run on the thread
        // that builds the adapter.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public JugadorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jugador_item, parent, false);
        return new JugadorHolder(view,context);
    }

    @Override
    public void onBindViewHolder(final JugadorHolder holder, int position) {
        final JugadorItem jugadorItem = itemList.get(position);

        // Odd positions are white and even positions get R.color.view, so row 0 is shaded.
        if (position % 2 == 1) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.view));

        }

        // Queried on each bind; its colour string goes through Color.parseColor, which throws on a
        // format it does not accept.
        Configuration configuration = realm.where(Configuration.class).findFirst();

        holder.estado.setTextColor(Color.parseColor(configuration.getColor()));
        holder.nombre.setText(jugadorItem.getNombre());
        // A status of "b", in any case, is shown as is. Otherwise the index is prefixed unless it
        // is "-". For example, index "8.1" with status "A" shows "8.1 A", index "-" shows "A", and
        // "B" shows "B".
        String status = jugadorItem.getStatus();
        if(!jugadorItem.getStatus().toLowerCase().equals("b")){
            if(!jugadorItem.getIndex().equals("-")){
                status = jugadorItem.getIndex()+" "+jugadorItem.getStatus();
            }else{
                status = jugadorItem.getStatus();
            }
        }
        holder.estado.setText(status);

        Log.d(TAG, "onBindViewHolder: "+position +" "+jugadorItem.isFav());
        // Reset every bind because a recycled holder keeps the previous row's liked state.
        holder.fav.setLiked(jugadorItem.isFav());

        // Both branches set visibility explicitly; otherwise a recycled holder from a "b" row
        // would keep its button hidden on a later row.
        if(jugadorItem.getStatus().toLowerCase().equals("b")){
            holder.fav.setVisibility(View.GONE);
        }else{
            holder.fav.setVisibility(View.VISIBLE);
        }

        // A fresh listener per bind captures this row's item and holder and replaces the holder's
        // earlier one.
        holder.fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {

                // Login is checked when tapped, so a change in session applies to the next tap.
                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorItem.setFav(true);
                    DataManager.addToMyGroup(context, jugadorItem);
                } else {
                    // The button already shows as liked here, so the item flag and the button are
                    // reset to false.
                    String error_msg = context.getResources()
                            .getString(R.string.my_group_error);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setMessage(error_msg);
                    b.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = b.create();
                    dialog.show();
                    jugadorItem.setFav(false);
                    holder.fav.setLiked(false);
                }
            }

            @Override
            public void unLiked(LikeButton likeButton) {


                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorItem.setFav(false);
                    // No fragment exists for this list, so null is passed where the favourites
                    // adapters pass their FavoritosFragment.
                    DataManager.removeFromMyGroup(context, jugadorItem, JugadorAdapter.this, null);
                } else {
                    String error_msg = context.getResources()
                            .getString(R.string.my_group_error);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setMessage(error_msg);
                    b.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = b.create();
                    dialog.show();
                    // The tap already cleared the button, so the flag and button are restored to
                    // true.
                    jugadorItem.setFav(true);
                    holder.fav.setLiked(true);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }
}
