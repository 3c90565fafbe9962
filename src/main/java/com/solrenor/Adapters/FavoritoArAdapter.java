/*
 * Binds JugadorArItem rows into the jugador_item layout for a favourites list, with alternating
 * row shading. Each row shows the name and a like button. A tap first checks
 * UserManager.isLoggedIn(). For a logged-in user, the item's fav flag is changed and the item goes
 * to DataManager; on removal, this adapter and the owning FavoritosFragment go too. Otherwise an
 * error dialog appears and the button is set back to its previous state.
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

import com.solrenor.FavoritosFragment;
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

public class FavoritoArAdapter extends RecyclerView.Adapter<JugadorHolder> {
    /**
     * Stored as given, not copied, so binding and getItemCount read the caller's list directly.
     */
    private ArrayList<JugadorArItem> itemList;
    private Activity context;
    /**
     * Opened once in the constructor and read on every bind to fetch the Configuration row.
     */
    private Realm realm;
    /**
     * Handed to DataManager.removeFromMyGroup together with this adapter when an item is unliked.
     */
    private FavoritosFragment favoritosFragment;

    public FavoritoArAdapter(Activity context, ArrayList<JugadorArItem> itemList, FavoritosFragment favoritosFragment) {
        this.itemList = itemList;
        this.context = context;
        this.favoritosFragment = favoritosFragment;
        // A Realm instance is confined to the thread that opens it, so binding must run on the
        // thread that builds the adapter.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public JugadorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jugador_item, parent, false);
        return new JugadorHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final JugadorHolder holder, int position) {
        final JugadorArItem jugadorArItem = itemList.get(position);


        // Odd positions get R.color.view and even positions white; for example, row 3 is shaded
        // and row 4 is white.
        if (position % 2 == 1) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.view));

        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // Queried again on every bind; the colour string must be in a form Color.parseColor
        // accepts, such as "#RRGGBB", or parsing throws.
        Configuration configuration = realm.where(Configuration.class).findFirst();

        holder.estado.setTextColor(Color.parseColor(configuration.getColor()));
        holder.nombre.setText(jugadorArItem.getNombre());
        // Hidden in this list, so only the name and like button are visible even though the text
        // colour is set above.
        holder.estado.setVisibility(View.GONE);
        // Holders are recycled between rows, so the liked state must be reset from this row's item
        // on every bind.
        holder.fav.setLiked(jugadorArItem.isFav());

        // Each bind installs a fresh listener that captures this row's item and holder, replacing
        // the one from the holder's earlier row.
        holder.fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // Checked at tap time, so logging in or out while the list is open takes effect on
                // the next tap.
                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorArItem.setFav(true);
                    DataManager.addToMyGroup(context, jugadorArItem);
                } else {
                    // By the time liked() runs the button already shows as liked, so this branch
                    // puts both the item flag and the button back to false.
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
                    // Unlike this adapter's like path, the removal call also receives the adapter
                    // and fragment along with the item.
                    DataManager.removeFromMyGroup(context, jugadorArItem, FavoritoArAdapter.this, favoritosFragment);
                } else {
                    String error_msg = context.getResources()
                            .getString(R.string.my_group_error);
                    AlertDialog.Builder b = new AlertDialog.Builder(context);
                    b.setMessage(error_msg);
                    b.setPositiveButton("OK", (dialog, which) -> dialog.dismiss());
                    AlertDialog dialog = b.create();
                    dialog.show();
                    // Mirrors the like branch: the tap already cleared the button, so the flag and
                    // button are restored to true.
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
