/*
 * Shows every available feature as a row with an icon, a name and a switch, the switch on when the
 * feature is among the user's own features. featuresMap holds that on/off state by feature id and
 * is rebuilt by the constructor and by updateUserFeatures. A switch change is kept in the map, so a
 * rebound row shows it, and is reported through OnCheckListener with the row's adapter position.
 */
package br.com.brasanex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.Utility;

import java.util.List;
import java.util.TreeMap;

public class FeaturesAdapter extends RecyclerView.Adapter<FeaturesAdapter.ViewHolder> {

    private List<API.Feature> features;
    /**
     * Every id from the full list starts false, then ids from the user's list are set true, so
     * each shown feature has an entry; ids found only in the user's list are kept as extra true
     * entries.
     */
    private TreeMap<String, Boolean> featuresMap;
    private Context context;
    OnCheckListener onCheckListener;

    public FeaturesAdapter(List<API.Feature> featuresList, List<API.Feature> myFeaturesList, Context context) {
        features = featuresList;
        this.context = context;
        featuresMap = new TreeMap<>();
        for (API.Feature feature : featuresList) {
            featuresMap.put(feature.id, false);
        }
        for (API.Feature feature : myFeaturesList) {
            featuresMap.put(feature.id, true);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.feature_recycler_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final API.Feature feature = features.get(position);

        // The listener of the row's previous feature goes first, so setting the switch reports
        // nothing.
        holder.switcher.setOnCheckedChangeListener(null);
        // The lookup unboxes a Boolean and always finds an entry for a listed feature, since all
        // their ids are put in the map.
        if (featuresMap.get(features.get(position).id)) {
            holder.switcher.setChecked(true);
        } else {
            holder.switcher.setChecked(false);
        }

        // Icons are picked by row position from Utility.featuresIconIds, so that array must follow
        // the order of the features list and be at least as long.
        holder.icon.setImageDrawable(context.getResources().getDrawable(Utility.featuresIconIds[position]));
        holder.name.setText(feature.name);

        holder.switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                featuresMap.put(feature.id, checked);
                // Reports the holder's position at the moment of the change and needs a listener
                // set through setOnCheckListener first.
                onCheckListener.onCheck(holder.getAdapterPosition(), checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    /**
     * Clears and refills the map from the same features list, then rebinds every row so the
     * switches reflect the new list.
     */
    public void updateUserFeatures(List<API.Feature> myFeaturesList) {
        featuresMap.clear();
        for (API.Feature feature : features) {
            featuresMap.put(feature.id, false);
        }
        for (API.Feature feature : myFeaturesList) {
            featuresMap.put(feature.id, true);
        }
        notifyDataSetChanged();
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }

    public interface OnCheckListener {
        public void onCheck(int position, boolean isChecked);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView name;
        private Switch switcher;

        public ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.features_recycler_row_icon);
            name = (TextView) view.findViewById(R.id.features_recycler_row_name);
            switcher = (Switch) view.findViewById(R.id.features_recycler_row_check);
        }
    }


}
