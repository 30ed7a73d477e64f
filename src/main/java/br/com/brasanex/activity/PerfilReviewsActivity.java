/*
 * Lists the user's reviews and shows their average score as star images plus a number. Two
 * independent requests start in onCreate: one fills the RecyclerView, and the other paints the
 * star row and the numeric label. A blocking, non-cancelable loading dialog opens first. Only the
 * score request dismisses it, whether it succeeds or fails, and the reviews request never touches
 * it. The static round helper scales by a power of ten to round to a given number of decimal
 * places.
 */
package br.com.brasanex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.adapter.ReviewsRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.BaseActivity;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PerfilReviewsActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Collects the reviews from the callback and backs the adapter.
     */
    private List<API.Review2> review2sList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfil_reviews);
        recyclerView = findViewById(R.id.activity_perfil_reviews_recycler);
        final LinearLayout starViews = findViewById(R.id.activity_perfil_reviews_stars);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        review2sList = new ArrayList<>();
        getSupportActionBar().setTitle(getString(R.string.my_reviews));
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        // Neither a touch outside nor back cancels it, so the screen stays blocked until the score
        // callback dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        API.getReview(new API.APICallback<List<API.Review2>>() {
            @Override
            public void onError(APIException exception) {
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
                Log.d("teste", "resultado review: tetei  ");

            }

            @Override
            public void onResult(List<API.Review2> results, API.ReturnType returnType) {

                Log.d("teste", "resultado review:: " + results + "  ");

                // An empty reply hides the list entirely instead of showing an empty adapter.
                if (results.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                } else {

                    recyclerView.setVisibility(View.VISIBLE);

                    // Copied into the field list, and the adapter is given that list rather than
                    // the reply list.
                    for (API.Review2 review : results) {
                        review2sList.add(review);
                    }
                    ReviewsRecyclerAdapter adapter = new ReviewsRecyclerAdapter(getApplicationContext(), review2sList);
                    recyclerView.setAdapter(adapter);
                }
            }
        });
        // chama a Api que pega a nota dos usuarios
        API.getScore(new API.APIDoubleCallback() {
            @Override
            public void onError(APIException exception) {
                dialog.dismiss();
            }

            @Override
            public void onResult(double rating, API.ReturnType returnType) {

                Log.d("teste", "onResult: " + rating + "  " + rating);

                // Counts half-stars: the loop runs floor(2 × rating) times, and each pair of
                // passes first sets a star view to half and then to full. Example: a rating of 3.7
                // gives 7 passes, where indices 0–5 fill stars 0, 1 and 2 fully and index 6 leaves
                // star 3 half. Stars beyond that keep their layout drawable.
                for (int index = 0; index < (int) (2.0 * rating); index++) {

                    if (index % 2 == 0) {

                        ((ImageView) starViews.getChildAt(index / 2)).setImageDrawable(getResources().getDrawable(R.drawable.half_star));

                    } else {
                        ((ImageView) starViews.getChildAt(index / 2)).setImageDrawable(getResources().getDrawable(R.drawable.star_full));
                    }

                }
                // fixed symbols so Double.valueOf can parse the result under any locale
                DecimalFormat decimalFormat = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.US));

                // Rounds to at most one decimal by formatting and parsing back, e.g. 3.76 gives
                // "3.8" and then 3.8, using DecimalFormat's default HALF_EVEN rounding.
                double resultRound = Double.valueOf(decimalFormat.format(rating));

                // Child 5 is read as the label, so the row must hold star ImageViews at 0–4 and a
                // TextView at 5. A rating above 5 would reach child 5 in the loop above and fail
                // the ImageView cast.
                TextView points = (TextView) starViews.getChildAt(5);

                // Shown in parentheses, e.g. "(3.8)". A whole value such as 4 prints as "(4.0)"
                // because String.valueOf formats a double.
                points.setText("(" + String.valueOf(resultRound) + ")");
                dialog.dismiss();
            }
        });

    }


    /**
     * Multiplies by 10^places, rounds to the nearest long with Math.round, where halves go up, and
     * divides back. Example: round(3.14159, 2) gives 314.159, then 314, then 3.14. Negative places
     * throw IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
