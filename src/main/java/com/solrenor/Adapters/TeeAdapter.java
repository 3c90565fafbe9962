package com.solrenor.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.solrenor.Models.Tee;
import com.solrenor.R;
import com.solrenor.controllers.TeesController;
import com.solrenor.data.api.ApiFacade;
import com.solrenor.data.api.listeners.OnAddCourseListener;
import com.solrenor.ui.myplus.score.ScoreBus;
import com.solrenor.utils.DialogUtils;

import java.util.List;

/**
 * Shows one button per tee. A tap either registers the course or publishes CREATE_TEE.
 */
public class TeeAdapter extends RecyclerView.Adapter<TeeAdapter.ViewHolder> {

    private final List<Tee> teeList;
    final Context context;

    public TeeAdapter(Context context, List<Tee> items) {
        this.teeList = items;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.country_item,
            parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Tee tee = teeList.get(position);
        holder.bName.setText(tee.getName());
        holder.bName.setOnClickListener(view -> {
            // Only a ready tee is sent to addCourse. A tee that is not ready publishes CREATE_TEE and
            // sends nothing; it becomes the current tee, the one that CreateTeeFragment completes.
            if (tee.isReady()) {
                ApiFacade.addCourse(tee, context, new OnAddCourseListener() {
                    @Override
                    public void onAddCourseSuccess(String id) {
                        // The id from the server is stored on the tee before it becomes current,
                        // so listeners for LETS_START see the updated tee.
                        tee.setId(id);
                        TeesController.getInstance().setCurrentTee(tee);
                        ScoreBus.publish(ScoreBus.LETS_START);
                    }

                    @Override
                    public void onAddCourseFailure(Exception e) {
                        // On failure the current tee is left unchanged and no event is published.
                        DialogUtils.showOnAddCourseFailureDialog(context);
                    }
                });
            } else {
                TeesController.getInstance().setCurrentTee(tee);
                ScoreBus.publish(ScoreBus.CREATE_TEE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return teeList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final Button bName;

        ViewHolder(View view) {
            super(view);
            bName = view.findViewById(R.id.b_name);
        }
    }
}
