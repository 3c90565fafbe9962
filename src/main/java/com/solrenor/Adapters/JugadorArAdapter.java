/*
 * Binds JugadorArItem rows into the jugador_item layout for a player list, with alternating row
 * shading. Each row shows the name, a visible label joining the hcp_std value and status, and a
 * like button. A tap first checks UserManager.isLoggedIn(). For a logged-in user, the fav flag is
 * changed and the item goes to DataManager; removal passes this adapter and a null fragment.
 * Otherwise an error dialog appears and the button reverts.
 */
package com.solrenor.Adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Holders.JugadorHolder;
import com.solrenor.Models.Configuration;
import com.solrenor.Models.JugadorArItem;
import com.solrenor.R;
import com.solrenor.data.DataManager;
import com.solrenor.data.UserManager;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.realm.Realm;

import java.util.ArrayList;

public class JugadorArAdapter extends RecyclerView.Adapter<JugadorHolder> {
    /**
     * Stored as given, not copied, so binding and getItemCount read the caller's list directly.
     */
    private ArrayList<JugadorArItem> itemList;
    private Activity context;
    /**
     * Package-private; opened in the constructor and used in every bind to read the Configuration
     * row.
     */
    Realm realm;

    public JugadorArAdapter(Activity context, ArrayList<JugadorArItem> itemList) {
        this.itemList = itemList;
        this.context = context;
        // Realm instances are confined to their opening thread, so binding must run on the thread
        // that builds the adapter.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public JugadorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jugador_item, parent, false);
        return new JugadorHolder(view, context);
    }

    @Override
    public void onBindViewHolder(JugadorHolder holder, int position) {
        final JugadorArItem jugadorArItem = itemList.get(position);


        // Odd positions are white and even positions are shaded, so row 0 gets R.color.view.
        if (position % 2 == 1) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.view));
        }

        // Re-read on each bind; the colour string must be accepted by Color.parseColor, such as
        // "#RRGGBB", or it throws.
        Configuration configuration = realm.where(Configuration.class).findFirst();

        holder.estado.setTextColor(Color.parseColor(configuration.getColor()));
        holder.nombre.setText(jugadorArItem.getNombre());
            // Unlike the JugadorItem adapters, the label does not special-case any status. For
            // example, hcp_std "5.2" and status "A" give "5.2 A".
            String status = jugadorArItem.getHcp_std()+" "+jugadorArItem.getStatus();

        holder.estado.setText(status);

        // Reset every bind since recycled holders keep the previous row's liked state.
        holder.fav.setLiked(jugadorArItem.isFav());

        // Each bind installs a new listener that captures this row's item and holder.
        holder.fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The session is checked at tap time rather than at bind time.
                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorArItem.setFav(true);
                    DataManager.addToMyGroup(context, jugadorArItem);
                } else {
                    // The button already shows as liked, so the flag and button go back to false.
                    String error_msg = context.getResources()
                            .getString(R.string.my_group_error);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setMessage(error_msg);
                    b.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = b.create();
                    dialog.show();
                    jugadorArItem.setFav(false);
                    holder.fav.setLiked(false);
                }

            }

            @Override
            public void unLiked(LikeButton likeButton) {
                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorArItem.setFav(false);
                    // There is no fragment for this list, so null is passed with this adapter.
                    DataManager.removeFromMyGroup(context, jugadorArItem, JugadorArAdapter.this, null);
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
                    jugadorArItem.setFav(true);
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
