/*
 * RecyclerView row holder that finds a row's name text, status text, like button and container
 * layout once at construction, then applies a font from the given activity's assets to both text
 * views.
 */
package com.solrenor.Holders;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.R;
import com.like.LikeButton;

public class JugadorHolder extends RecyclerView.ViewHolder {

    public TextView nombre,estado;
    public LikeButton fav;
    public LinearLayout view;

    public JugadorHolder(View itemView, Activity act) {
        super(itemView);
        nombre=itemView.findViewById(R.id.jugador_item_nombre);
         estado= itemView.findViewById(R.id.jugador_item_index);
         fav=itemView.findViewById(R.id.jugador_item_star);
        view=itemView.findViewById(R.id.jugador_item_view);

        // The font is reloaded from assets for every new holder; createFromAsset throws a
        // RuntimeException if the file is not present.
        final Typeface myTypeface = Typeface.createFromAsset(act.getAssets(), "fonts/century.ttf");
        nombre.setTypeface(myTypeface);
        estado.setTypeface(myTypeface);
    }
}
