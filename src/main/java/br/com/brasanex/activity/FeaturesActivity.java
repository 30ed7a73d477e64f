package br.com.brasanex.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.adapter.FeaturesAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user toggle features; the chosen list is sent to the server when the screen pauses.
 */
public class FeaturesActivity extends BaseActivity {

    private List<API.Feature> features;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_features);

        RecyclerView mainRecycler = findViewById(R.id.activity_features_recycler);
        Button sendButton = findViewById(R.id.activity_features_button);
        TextView title = findViewById(R.id.activity_features_title);
        title.setVisibility(View.GONE);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setTitle(getString(R.string.features));

        sendButton.setVisibility(View.GONE);

        mainRecycler.setLayoutManager(new LinearLayoutManager(this));
        // Works on a copy so the user's saved list stays unchanged until the server accepts the
        // new one.
        features = new ArrayList<>(App.currentUser.features);
        FeaturesAdapter adapter = new FeaturesAdapter(App.featuresList, App.currentUser.features, this);
        mainRecycler.setAdapter(adapter);

        adapter.setOnCheckListener(new FeaturesAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position, boolean selected) {
                // Removal matches by name, not by reference, because the copied list may hold
                // different objects than App.featuresList; only the first match is removed, and
                // the break avoids modifying the list while iterating it.
                if (!selected){
                    for (API.Feature feature : features){
                        if (feature.name.equals(App.featuresList.get(position).name)){
                            features.remove(feature);
                            break;
                        }
                    }
                }else {

                    // Adds without a duplicate check, so a repeated check event would add the same
                    // feature twice.
                    features.add(App.featuresList.get(position));

                }

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Sends on every pause, not only on change; the local user and stored JSON are replaced
        // only after the server reports success.
        API.setFeatures(features,new API.APIVoidCallback(){

            @Override
            public void onError(APIException error) {
                Log.d("teste", "onError: " + error.getErroMessage());
                Toast.makeText(getApplicationContext(), getString(R.string.error_while_saving_changes), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult() {
                App.currentUser.features = features;
                // commit() writes synchronously, so the saved user is on disk before the callback
                // returns.
                App.getSharedPreferences().edit().putString(getString(R.string.shared_user), App.currentUser.toJSON().toString()).commit();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
