/*
 * Binds training forms to rows that show the form code and a status: concluded in green when
 * answered, pending in grey otherwise. Row taps go to a listener. The owning fragment builds it
 * with the forms and a context, then sets the listener.
 */
package br.com.brasanex.fragment.trainment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;

import java.util.List;

public class TrainmentListFormsReciclerAdapter extends RecyclerView.Adapter<TrainmentListFormsReciclerAdapter.ViewHolder> {
    public TrainmentListFormsReciclerAdapter(List<API.Form> formList, Context context){
        this.formList = formList;
        this.context = context;
    }

    /**
     * Package-visible and null until setOnRowClickedListener is called. Each row tap calls it
     * directly, so it must be set before rows can be tapped.
     */
    TrainmentListFormsReciclerAdapter.OnRowClickedListener onRowClickedListener;

    public void setOnRowClickedListener(TrainmentListFormsReciclerAdapter.OnRowClickedListener onRowClickedListener) {
        this.onRowClickedListener = onRowClickedListener;
    }

    private Context context;
    private List<API.Form> formList;

    @NonNull
    @Override
    public TrainmentListFormsReciclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same row layout as the unit list adapter and inflates it with the context given
        // to the constructor.
        return new TrainmentListFormsReciclerAdapter.ViewHolder(LayoutInflater.from(context).inflate(R.layout.fragment_trainment_list_module_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TrainmentListFormsReciclerAdapter.ViewHolder holder, int position) {
        final API.Form form = formList.get(position);
        holder.title.setText(form.formCod);
        // Both branches set text and color because recycled holders keep the previous row's
        // values. For example, a holder reused from a concluded row for a pending form goes back
        // to grey.
        if(form.answered){
            holder.status.setText(context.getResources().getString(R.string.concluded));
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.colorPrimaryGreen));
        }else{
            holder.status.setText(context.getResources().getString(R.string.pending));
            holder.status.setTextColor(ContextCompat.getColor(context,R.color.lightGrey));
        }
        // A new listener is set on each bind and captures this position's form, so a recycled row
        // reports the form it now shows.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClickedListener.onRowClicked(form , v);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list given to the constructor, so an empty list shows
        // no rows.
        return formList.size();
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
        void onRowClicked(API.Form form, View v);
    }
}
