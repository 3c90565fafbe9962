/*
 * Binds a list of RevisionItem rows to a RecyclerView. onCreateViewHolder inflates the row layout,
 * and the Holder looks up its six text views once per row. onBindViewHolder copies one item's
 * strings into those views and restyles the row by its is_used flag. The list passed in is kept as
 * is, so it supplies both the rows and the count, and the adapter must be notified when it
 * changes.
 */
package com.solrenor.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Models.RevisionItem;
import com.solrenor.R;

import java.util.List;

/**
 * Rows of a player's revision: date, score, differential, type, slope/rating and club. The
 * differentials that count for the index ("S") are bold on a coloured background.
 */
public class RevisionAdapter extends RecyclerView.Adapter<RevisionAdapter.Holder> {
    private final Context context;
    private final List<RevisionItem> itemList;

    public RevisionAdapter(Context context, List<RevisionItem> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so its layout params apply.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.revision_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RevisionItem item = itemList.get(position);
        holder.fecha.setText(item.getFecha());
        holder.score.setText(item.getScore());
        holder.dif.setText(item.getDif());
        holder.tipo.setText(item.getTiposcore());
        holder.slope.setText(item.getSlope());
        holder.club.setText(item.getClub());
        // Calling equalsIgnoreCase on the literal makes the test null-safe: any value other than s
        // or S, null included, counts as not used.
        boolean used = "S".equalsIgnoreCase(item.getIs_used());
        // Both branches set the style and the background because holders are reused: a row that
        // last showed a used item has to go back to normal text on white.
        holder.dif.setTypeface(null, used ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, used ? R.color.hcp_usado : R.color.white));
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        /**
         * Looked up once when a row is inflated, not on every bind.
         */
        final TextView fecha, score, dif, tipo, slope, club;

        Holder(View view) {
            super(view);
            fecha = view.findViewById(R.id.revision_item_fecha);
            score = view.findViewById(R.id.revision_item_score);
            dif = view.findViewById(R.id.revision_item_dif);
            tipo = view.findViewById(R.id.revision_item_tipo);
            slope = view.findViewById(R.id.revision_item_slope);
            club = view.findViewById(R.id.revision_item_club);
        }
    }
}
