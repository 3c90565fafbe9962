// Stand-in: a small replacement of the RecyclerViewTools library's click listener, which is not available here.
package com.eyeem.recyclerviewtools;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Told when a row of a WrapAdapter is clicked. */
public interface OnItemClickListener {
    void onItemClick(RecyclerView parent, View view, int position, long id, RecyclerView.ViewHolder holder);
}
