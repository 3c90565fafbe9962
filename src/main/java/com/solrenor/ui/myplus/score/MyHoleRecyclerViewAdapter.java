/*
 * Binds each of a round's holes to a row with stroke, putt, drive and fairway, green and sand-save
 * controls. Every edit is written back into the row's Hole and then into the "wtot_vals" shared
 * preferences, under keys numbered from the hole's position. Stroke changes, whether from the less
 * and more buttons or the preset dialog, also go to the listener's onStrokeChanged. Rows are
 * recycled, so each bind detaches the previous hole's listeners before loading the new values,
 * then attaches fresh ones that capture this bind's holder and position. One stats flag is shared
 * by all rows, so showing the extra tables in one row carries over to rows bound afterwards.
 */
package com.solrenor.ui.myplus.score;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.R;

import java.util.List;

public class MyHoleRecyclerViewAdapter extends RecyclerView.Adapter<MyHoleRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the holes in display order; clearItems refills this same list in place, so the list
     * passed to the constructor is the one that changes.
     */
    private final List<Hole> mValues;
    Context mContext;
    HoleFragmentList.OnHoleListInteractionListener mListener;
    /**
     * Shared by every row: the last stats switch toggled sets it, and each later bind applies it
     * to that row's switch.
     */
    private boolean mIsStatsChecked;

    MyHoleRecyclerViewAdapter(List<Hole> items, Context context, HoleFragmentList.OnHoleListInteractionListener listener) {
        mValues = items;
        mContext = context;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_hole_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.mItem = mValues.get(position);
        holder.mTvPar.setText(String.valueOf(holder.mItem.getPar()));

        // The listener is attached before setChecked below, so when the recycled switch changes
        // state the tables' visibility follows it; if the state is unchanged, the visibility set
        // at an earlier bind still matches.
        holder.mSStats.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mIsStatsChecked = isChecked;
            if (isChecked) {
                holder.mTable2.setVisibility(View.VISIBLE);
                holder.mTable3.setVisibility(View.VISIBLE);
            } else {
                holder.mTable2.setVisibility(View.GONE);
                holder.mTable3.setVisibility(View.GONE);
            }
        });
        holder.mSStats.setChecked(mIsStatsChecked);

        holder.mBLess.setOnClickListener((view) -> {
            // A non-numeric score such as "-" or a not-played mark fails to parse and counts as 0,
            // the same as a stored 0. With par 4: "-" gives 4, "5" gives 4, "1" gives 0, and
            // pressing again on 0 gives par 4.
            int strokes = 0;
            try {
                strokes = Integer.parseInt(holder.mItem.getStrokes());
            } catch (NumberFormatException ignored) {}

            // An unset score starts at par; otherwise step down, never below zero
            int newStrokes = strokes - 1;
            if (strokes == 0) {
                newStrokes = holder.mItem.getPar();
            } else if (newStrokes < 0) {
                newStrokes = 0;
            }
            setNewStrokesValue(newStrokes, position, holder);
        });

        holder.mBMore.setOnClickListener((view) -> {
            // With par 4: "-" gives 4, "6" gives 7, and "35" gives 36, which is cut back to 35.
            int strokes = 0;
            try {
                strokes = Integer.parseInt(holder.mItem.getStrokes());
            } catch (NumberFormatException ignored) {}

            // An unset score starts at par; otherwise step up, capped at 35
            int newStrokes = strokes + 1;
            if (strokes == 0) {
                newStrokes = holder.mItem.getPar();
            } else if (newStrokes > 35) {
                newStrokes = 35;
            }
            setNewStrokesValue(newStrokes, position, holder);
        });

        // A hole with no score shows "-" and keeps it in the model, so later parses see "-" and
        // treat the hole as unset.
        if (holder.mItem.getStrokes() == null) {
            holder.mItem.setStrokes("-");
        }
        holder.mTvStrokes.setText(String.valueOf(holder.mItem.getStrokes()));
        holder.mTvStrokes.setOnClickListener((v) -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.strokes)
                        .setItems(R.array.strokes_array, new DialogInterface.OnClickListener() {
                            private static final int EMPTY = 0;
                            private static final int PAR = 1;
                            private static final int NOT_PLAYED = 2;
                            private static final int PICKED_BALL = 3;

                            public void onClick(DialogInterface dialog, int which) {
                                String value = null;
                                switch (which) {
                                    case EMPTY:
                                        value = "-";
                                        break;
                                    case PAR:
                                        value = String.valueOf(holder.mItem.getPar());
                                        break;
                                    case NOT_PLAYED:
                                        value = mContext.getString(R.string.np);
                                        break;
                                    case PICKED_BALL:
                                        value = mContext.getString(R.string.pb);
                                }
                                // Model, text, listener and preferences are updated together, the
                                // same steps setNewStrokesValue takes for the buttons.
                                if (value != null) {
                                    holder.mItem.setStrokes(value);
                                    holder.mTvStrokes.setText(value);
                                    mListener.onStrokeChanged(position, value);
                                    updatePlayer(position, holder.mItem);
                                }
                            }
                        });
                builder.create().show();
        });

        // A new adapter is built on every bind and loads the entries of R.array.numbers_array for
        // the putts spinner.
        ArrayAdapter<String> numAdapter = new ArrayAdapter<>(mContext, R.layout.textview_with_font_change, mContext.getResources().getStringArray(R.array.numbers_array));
        numAdapter.setDropDownViewResource(R.layout.textview_with_font_change);

        // As for the check boxes below, the listener of the hole this row showed before must not
        // hear the new selection.
        holder.mSPutts.setOnItemSelectedListener(null);
        holder.mSPutts.setAdapter(numAdapter);
        // The stored putts count is used as the spinner index, while a selection stores the chosen
        // entry's text parsed as an int; an entry that isn't a number would throw
        // NumberFormatException there.
        holder.mSPutts.setSelection(holder.mItem.getPutts());
        holder.mSPutts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int itemPosition, long id) {
                String itemToString = parent.getItemAtPosition(itemPosition).toString();
                holder.mItem.setPutts(Integer.parseInt(itemToString));
                updatePlayer(position, holder.mItem);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updatePlayer(position, holder.mItem);
            }
        });

        // The watcher of the hole this row showed before is removed first, so neither the text set
        // here nor later typing updates that hole.
        holder.mEtDrive.removeTextChangedListener(holder.mDriveWatcher);
        if (holder.mItem.getDrive() != null) {
            holder.mEtDrive.setText(String.valueOf(holder.mItem.getDrive()));
        } else {
            holder.mEtDrive.setText("");
        }
        // Kept on the holder so the next bind of this row can remove it. It stores the raw text,
        // and updatePlayer turns text that isn't an integer, such as an empty field, into a drive
        // of 0.
        holder.mDriveWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                holder.mItem.setDrive(s.toString());
                updatePlayer(position, holder.mItem);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        };
        holder.mEtDrive.addTextChangedListener(holder.mDriveWatcher);

        // The listeners still hold the hole this row showed before; they must not hear these.
        holder.firCheckBox.setOnCheckedChangeListener(null);
        holder.girCheckBox.setOnCheckedChangeListener(null);
        holder.sandSaveCheckBox.setOnCheckedChangeListener(null);
        // Values are set while the listeners are null, so loading a hole does not write it back to
        // preferences.
        holder.firCheckBox.setChecked(holder.mItem.isFirCheck());
        holder.girCheckBox.setChecked(holder.mItem.isGirCheck());
        holder.sandSaveCheckBox.setChecked(holder.mItem.isSandSaveCheck());

        holder.firCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            holder.mItem.setFirCheck(isChecked);
            updatePlayer(position, holder.mItem);
        });

        holder.girCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            holder.mItem.setGirCheck(isChecked);
            updatePlayer(position, holder.mItem);
        });

        holder.sandSaveCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            holder.mItem.setSandSaveCheck(isChecked);
            updatePlayer(position, holder.mItem);
        });
    }

    /**
     * Shared by the less and more buttons: updates the model, then the text, then tells the
     * listener and persists the hole.
     */
    private void setNewStrokesValue(int strokes, int position, ViewHolder holder) {
        holder.mItem.setStrokes(String.valueOf(strokes));
        holder.mTvStrokes.setText(String.valueOf(holder.mItem.getStrokes()));
        mListener.onStrokeChanged(position, String.valueOf(strokes));
        updatePlayer(position, holder.mItem);
    }

    /**
     * Saves one hole under keys prefixed with its 1-based number: position 0 writes "_1_strokes",
     * "_1_putts", "_1_fir" and so on. Strokes are saved as the raw string, flags as 1 or 0, and
     * drive as an int. apply() writes in the background; with no context nothing is saved.
     */
    final void updatePlayer(int position, Hole hole) {
        if (mContext != null) {
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("wtot_vals", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            String holeNumStr = "_" + (position + 1);

            editor.putString(holeNumStr + "_strokes", hole.getStrokes());
            editor.putInt(holeNumStr + "_putts", hole.getPutts());
            editor.putInt(holeNumStr + "_fir", boolToInt(hole.isFirCheck()));
            editor.putInt(holeNumStr + "_gir", boolToInt(hole.isGirCheck()));
            editor.putInt(holeNumStr + "_sandsave", boolToInt(hole.isSandSaveCheck()));
            int drive;
            try {
                drive = Integer.parseInt(hole.getDrive());
            } catch (NumberFormatException e) {
                drive = 0;
            }
            editor.putInt(holeNumStr + "_drive", drive);
            editor.apply();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Replaces the receiver of stroke changes; listeners attached at bind time read mListener when
     * they fire, so they reach the new one.
     */
    void setListener(HoleFragmentList.OnHoleListInteractionListener listener) {
        mListener = listener;
    }

    /**
     * Resets the round to 18 blank holes in the same list.
     */
    public void clearItems() {
        mValues.clear();
        for (int i = 0; i < 18; i++) {
            mValues.add(new Hole());
        }
    }

    /**
     * Looks up the row's views once; mItem and mDriveWatcher are replaced at every bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        Hole mItem;
        final TextView mTvStrokes;
        private final Spinner mSPutts;
        private final View mTable2;
        private final View mTable3;
        private final SwitchCompat mSStats;
        private final CheckBox firCheckBox;
        private final CheckBox girCheckBox;
        private final CheckBox sandSaveCheckBox;
        private final EditText mEtDrive;
        /**
         * Null until the first bind, then the watcher to remove before the row shows another hole.
         */
        private TextWatcher mDriveWatcher;
        private final TextView mTvPar;
        private final Button mBLess;
        private final Button mBMore;

        public ViewHolder(View view) {
            super(view);
            mTvStrokes = view.findViewById(R.id.tv_strokes);
            mSPutts = view.findViewById(R.id.puttsSpinner);
            mTable2 = view.findViewById(R.id.table2);
            mTable3 = view.findViewById(R.id.table3);
            mSStats = view.findViewById(R.id.s_stats);
            firCheckBox = view.findViewById(R.id.firCheckBox);
            girCheckBox = view.findViewById(R.id.girCheckBox);
            sandSaveCheckBox = view.findViewById(R.id.sandSaveCheckBox);
            mEtDrive = view.findViewById(R.id.driveEditText);
            mTvPar = view.findViewById(R.id.parTV);
            mBLess = view.findViewById(R.id.b_less);
            mBMore = view.findViewById(R.id.b_more);
        }
    }

    /**
     * Flags are stored in preferences as 1 for true and 0 for false.
     */
    private int boolToInt(boolean b) {
        return b ? 1 : 0;
    }
}
