/*
 * Binds JugadorItem rows into the jugador_item layout for a favourites list, with alternating row
 * shading. The row shows the name and a like button. A status label is built and set but kept
 * hidden. A tap first checks UserManager.isLoggedIn(). For a logged-in user, the fav flag is
 * changed and the item goes to DataManager; removal also passes this adapter and the owning
 * FavoritosFragment. Otherwise an error dialog appears and the button reverts.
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
import com.solrenor.Models.JugadorItem;
import com.solrenor.R;
import com.solrenor.data.DataManager;
import com.solrenor.data.UserManager;
import com.like.LikeButton;
import com.like.OnLikeListener;

import io.realm.Realm;

import java.util.ArrayList;

public class FavoritosAdapter extends RecyclerView.Adapter<JugadorHolder> {
    /**
     * Stored as given, not copied, so binding and getItemCount read the caller's list directly.
     */
    private ArrayList<JugadorItem> itemList;
    private Activity context;
    /**
     * Package-private; opened in the constructor and read on every bind for the Configuration row.
     */
    Realm realm;
    /**
     * Passed, with this adapter, to DataManager.removeFromMyGroup on unlike.
     */
    FavoritosFragment favoritosFragment;

    public FavoritosAdapter(Activity context, ArrayList<JugadorItem> itemList, FavoritosFragment favoritosFragment) {
        this.itemList = itemList;
        this.context = context;
        this.favoritosFragment = favoritosFragment;
        // A Realm instance is confined to its opening thread, so binds must run on the thread that
        // builds this adapter.
        realm = Realm.getDefaultInstance();
    }

    @Override
    public JugadorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.jugador_item, parent, false);
        return new JugadorHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final JugadorHolder holder, int position) {
        final JugadorItem jugadorItem = itemList.get(position);


        // Odd positions are shaded with R.color.view and even ones are white.
        if (position % 2 == 1) {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.view));

        } else {
            holder.view.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }
        // A status of "b", in any case, keeps the raw status. Otherwise the index is prefixed
        // unless it is "-". For example, index "12.4" with status "A" gives "12.4 A", index "-"
        // with "A" gives "A", and "B" stays "B".
        String status = jugadorItem.getStatus();
        if(!jugadorItem.getStatus().toLowerCase().equals("b")){
            if(!jugadorItem.getIndex().equals("-")){
                status = jugadorItem.getIndex()+" "+jugadorItem.getStatus();
            }else{
                status = jugadorItem.getStatus();
            }
        }
        // Looked up on each bind; the colour string must parse with Color.parseColor, for example
        // "#RRGGBB", or it throws.
        Configuration configuration = realm.where(Configuration.class).findFirst();

        holder.estado.setTextColor(Color.parseColor(configuration.getColor()));
        holder.nombre.setText(jugadorItem.getNombre());
        holder.estado.setText(status);
        // The computed status is set but then hidden, so only the name and like button are visible
        // here.
        holder.estado.setVisibility(View.GONE);
        // Reset on every bind because recycled holders keep the previous row's liked state.
        holder.fav.setLiked(jugadorItem.isFav());

        // A new listener per bind captures this row's item and holder and replaces the holder's
        // earlier one.
        holder.fav.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The login check happens at tap time, not at bind time.
                boolean isLoggedIn = UserManager.isLoggedIn();
                if (isLoggedIn) {
                    jugadorItem.setFav(true);
                    DataManager.addToMyGroup(context, jugadorItem);
                } else {
                    // The button already shows as liked when this runs, so the flag and button are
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
                    // Removal also hands DataManager this adapter and the fragment, which the add
                    // path does not.
                    DataManager.removeFromMyGroup(context, jugadorItem, FavoritosAdapter.this, favoritosFragment);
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
