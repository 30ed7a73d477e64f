/*
 * Shows a list of API.Review2 records as rows with a fixed "Cliente" label, the review date, its
 * text and a row of star images. The stars are the children of one LinearLayout. The number of
 * stars drawn is therefore the number of images in the row layout, and the score is compared
 * against each star in turn.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.Utility;

import java.util.List;

public class ReviewsRecyclerAdapter extends RecyclerView.Adapter<ReviewsRecyclerAdapter.ViewHolder> {

    /**
     * Held by reference, so the item count follows the given list.
     */
    private List<API.Review2> reviews;
    private Context context;

    public  ReviewsRecyclerAdapter(Context context, List<API.Review2> list) {
        this.reviews = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ReviewsRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_provider_review_recycler_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewsRecyclerAdapter.ViewHolder holder, int position) {
        API.Review2 review = reviews.get(position);
        // Every row shows the same label; no reviewer name is read from the review.
        holder.name.setText("Cliente");
        holder.date.setText(Utility.calendarToDate(review.date));
        holder.text.setText(review.body);
        // Each star is painted from the score, full up to it, half where it ends halfway into the
        // star and empty past it, so a recycled row keeps no stars of an earlier score.
        for (int i = 0; i < holder.stars.getChildCount(); i++) {
            // Example with five stars and a score of 3.5: positions 0 to 2 pass i + 1 <= 3.5 and
            // are full. Position 3 fails that test but passes 3.5 <= 3.5 and is half. Position 4
            // is empty. A score of 3 gives three full stars and two empty ones.
            if(i + 1 <= review.score){
                ((ImageView)holder.stars.getChildAt(i)).setImageResource(R.drawable.star_full);
            } else if(i + 0.5 <= review.score) {
                ((ImageView)holder.stars.getChildAt(i)).setImageResource(R.drawable.half_star);
            } else {
                ((ImageView)holder.stars.getChildAt(i)).setImageResource(R.drawable.star_empty);
            }
        }
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView date;
        TextView text;
        LinearLayout stars;
        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.reviews_row_name);
            date = (TextView)itemView.findViewById(R.id.reviews_row_date);
            text = (TextView)itemView.findViewById(R.id.reviews_row_text);
            stars = itemView.findViewById(R.id.activity_provider_review_recycler_row_stars);


        }


    }
}
