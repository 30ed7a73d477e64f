/*
 * Lets the user toggle features, keeping a working list that is seeded from the activity's shared
 * info and updated as the adapter reports each check. The list is written back to info only when
 * Next is pressed, and then the next step opens. Until Next is pressed, toggles leave info
 * untouched.
 */
package br.com.brasanex.fragment.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.adapter.FeaturesAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Sign-up step where the user switches on the features they offer; the chosen ones go to
 * {@link API.SetupPrestador#features}, then the bank data step opens.
 */
public class SignUpFeaturesFragment extends BaseFragment {

    private SignUpActivity activity;
    private List<API.Feature> allFeatures;
    private List<API.Feature> features;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires this fragment to be hosted by SignUpActivity, whose info is shared
        // across the sign-up steps.
        activity = (SignUpActivity) getBaseActivity();
        // With no loaded list, the adapter gets an empty list and shows no rows instead of failing
        // on null.
        allFeatures = App.featuresList != null ? App.featuresList : new ArrayList<API.Feature>();
        // A separate list, so toggling does not change info until Next.
        features = new ArrayList<>();
        if (activity.info.features != null)
            features.addAll(activity.info.features);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_features, container, false);

        RecyclerView recycler = view.findViewById(R.id.fragment_sign_up_features_recycler);
        Button nextButton = view.findViewById(R.id.fragment_sign_up_features_next_button);

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        FeaturesAdapter adapter = new FeaturesAdapter(allFeatures, features, getContext());
        recycler.setAdapter(adapter);

        adapter.setOnCheckListener(new FeaturesAdapter.OnCheckListener() {
            @Override
            public void onCheck(int position, boolean selected) {
                // Position indexes allFeatures, the rows the adapter shows, not the selected list.
                API.Feature changed = allFeatures.get(position);
                // Removes every entry with this id, so the list never holds a feature twice.
                for (int i = features.size() - 1; i >= 0; i--) {
                    if (features.get(i).id.equals(changed.id))
                        features.remove(i);
                }
                // The add comes after the removal, so checking an already selected feature still
                // leaves one entry, and unchecking leaves none.
                if (selected)
                    features.add(changed);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy is stored, so info does not share this fragment's list.
                activity.info.features = new ArrayList<>(features);
                // Passing false keeps this step off the back stack.
                getBaseActivity().openFragment(new SignUpBankDataFragment(), SignUpActivity.getCONTAINER(), false);
            }
        });

        return view;
    }
}
