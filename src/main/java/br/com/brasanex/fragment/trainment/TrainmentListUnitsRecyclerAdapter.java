/*
 * Binds training units to rows that show each unit's name with the status view hidden, and sends
 * row taps to a listener set through setOnRowClickedListener.
 */
package br.com.brasanex.fragment.trainment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;

import java.util.List;

public class TrainmentListUnitsRecyclerAdapter extends RecyclerView.Adapter<TrainmentListUnitsRecyclerAdapter.ViewHolder> {

    private List<API.Unit> unitList;
    private Context context;

    public TrainmentListUnitsRecyclerAdapter(List<API.Unit> unitList, Context context){
        this.unitList = unitList;
        this.context = context;
    }
    /**
     * Package-visible and null until setOnRowClickedListener is called. Each row tap calls it
     * directly, so it must be set before the user can tap a row.
     */
    OnRowClickedListener onRowClickedListener;

    @NonNull
    @Override
    public TrainmentListUnitsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TrainmentListUnitsRecyclerAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_trainment_list_module_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrainmentListUnitsRecyclerAdapter.ViewHolder holder, int position) {
        final API.Unit unit = unitList.get(position);
        holder.title.setText(unit.name);
        // The row layout is shared with the forms list, which uses this status view. GONE removes
        // it from the layout here instead of leaving a blank gap.
        holder.status.setVisibility(View.GONE);
        // Set again on each bind so a recycled row reports the unit it now shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClickedListener.onRowClicked(unit, v);
            }
        });
    }

    public void setOnRowClickedListener(OnRowClickedListener onRowClickedListener) {
        this.onRowClickedListener = onRowClickedListener;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so an empty list shows
        // no rows.
        return unitList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        private TextView title;
        private TextView status;
        private LinearLayout layout;
        public ViewHolder(View itemView){
            super(itemView);
            title = itemView.findViewById(R.id.fragment_trainment_list_row_title);
            status = itemView.findViewById(R.id.fragment_trainment_list_row_status);
            layout = itemView.findViewById(R.id.fragment_trainment_list_row_layout);
        }
    }

    public interface OnRowClickedListener{
        void onRowClicked(API.Unit unit, View view);
    }
}
