/*
 * Lists document items in a RecyclerView, one row per item showing its name and an image that
 * Glide loads from the item's url. The list is held by reference, and each row is inflated from
 * documents_recycler_row and filled by position in onBindViewHolder.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.utility.DocumentItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.ViewHolder> {

    private ArrayList<DocumentItem> documentItems;
    private Context context;

    /**
     * Inflation and image loading use this context, not the parent view's context.
     */
    public DocumentsAdapter(ArrayList<DocumentItem> documentItems, Context context) {
        this.documentItems = documentItems;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.documents_recycler_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(documentItems.get(position).name);
        // Glide is bound to the stored context and loads straight into the row's ImageView,
        // replacing whatever image a recycled row held.
        Glide.with(context).load(documentItems.get(position).url).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return documentItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private TextView name;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.documents_row_image);
            name = (TextView) view.findViewById(R.id.documents_row_name);
        }
    }
}
