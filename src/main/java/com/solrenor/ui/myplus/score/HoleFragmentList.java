/*
 * Shows the card's holes in a RecyclerView built in code rather than inflated. The single Hole
 * list is owned here, handed to MyHoleRecyclerViewAdapter and returned by getHoles without
 * copying, so edits made through the adapter are exactly what the parent reads. The adapter is
 * created in onAttach, so it exists before the view and before any call to setPars.
 */
package com.solrenor.ui.myplus.score;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the card's holes; its parent fragment is told of every score change.
 */
public class HoleFragmentList extends Fragment {

    private final List<Hole> mHoles = new ArrayList<>();
    private MyHoleRecyclerViewAdapter mAdapter;

    /**
     * Told when a hole's score changes.
     */
    public interface OnHoleListInteractionListener {
        void onStrokeChanged(int position, String value);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement OnHoleListInteractionListener, as CardFragment does,
        // or this cast throws ClassCastException.
        mAdapter = new MyHoleRecyclerViewAdapter(mHoles, context, (OnHoleListInteractionListener) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(inflater.getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        recyclerView.setAdapter(mAdapter);
        return recyclerView;
    }

    /**
     * Starts a fresh card with these 18 hole pars.
     */
    void setPars(List<Integer> pars) {
        mAdapter.clearItems();
        // Hole i takes pars.get(i), so pars must hold at least as many entries as there are holes;
        // a shorter list throws IndexOutOfBoundsException.
        for (int i = 0; i < mHoles.size(); i++) {
            mHoles.get(i).setPar(pars.get(i));
        }
        mAdapter.notifyDataSetChanged();
    }

    List<Hole> getHoles() {
        return mHoles;
    }
}
