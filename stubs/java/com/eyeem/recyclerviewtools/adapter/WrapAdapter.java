// Stand-in: a small replacement of the RecyclerViewTools library's WrapAdapter, which is not available here.
package com.eyeem.recyclerviewtools.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.eyeem.recyclerviewtools.OnItemClickListener;

/**
 * Shows the rows of another adapter, passes on that adapter's change notices and reports clicks
 * on whole rows.
 */
public class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter wrapped;
    private RecyclerView parent;
    private OnItemClickListener listener;

    @SuppressWarnings("rawtypes")
    public WrapAdapter(RecyclerView.Adapter wrapped) {
        this.wrapped = wrapped;
        wrapped.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // RecyclerView only ever moves one item at a time.
                notifyItemMoved(fromPosition, toPosition);
            }
        });
    }

    /** Clicks on a row (not on its children that handle their own clicks) go to the listener. */
    public void setOnItemClickListener(RecyclerView parent, OnItemClickListener listener) {
        this.parent = parent;
        this.listener = listener;
    }

    /**
     * This stub has no headers or footers, which the library's WrapAdapter can add, so its counts
     * and positions are always the wrapped adapter's own.
     */
    @Override
    public int getItemCount() {
        return wrapped.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return wrapped.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder = wrapped.onCreateViewHolder(viewGroup, viewType);
        holder.itemView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (listener != null && position != RecyclerView.NO_POSITION) {
                listener.onItemClick(parent, view, position, holder.getItemId(), holder);
            }
        });
        return holder;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        wrapped.onBindViewHolder(holder, position);
    }
}
