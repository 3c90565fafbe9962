package com.solrenor.Adapters;

import android.content.Context;
import android.view.View;

import com.solrenor.Models.RevisionItem;

import java.util.List;

/**
 * Rows of an AR revision: as RevisionAdapter, without the type column, which AR rows fill with
 * the club.
 */
public class RevisionArAdapter extends RevisionAdapter {

    public RevisionArAdapter(Context context, List<RevisionItem> itemList) {
        super(context, itemList);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.tipo.setVisibility(View.GONE);
    }
}
