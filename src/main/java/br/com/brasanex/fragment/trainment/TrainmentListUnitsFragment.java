/*
 * Lists the training units of the current user and opens that unit's module list when a row is
 * tapped. onCreateView sets the heading and calls updateList. updateList shows a progress dialog
 * and asks the API for the units of App.getCurrentUser().id. On reply it installs a new adapter
 * whose row listener builds the module screen with the unit in a "unit" argument.
 */
package br.com.brasanex.fragment.trainment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.BaseFragment;

import java.util.List;

public class TrainmentListUnitsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    /**
     * Kept from onCreateView for the reply callbacks, which use it as the adapter's context and to
     * open the next screen.
     */
    private BaseActivity activity;
    private TextView textView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v =  inflater.inflate(R.layout.fragment_trainment_list, container, false);
        setHasOptionsMenu(true);
        activity = getBaseActivity();
        recyclerView = v.findViewById(R.id.fragment_trainment_list_recycler);
        textView = v.findViewById(R.id.title_list);
        textView.setText("Escolha um Treinamento");

        updateList();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().getSupportActionBar().setTitle(getResources().getString(R.string.trainment));
    }

    public void updateList(){
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.loading));
        dialog.show();

        // A current user must be set here, since its id selects the units.
        API.getUnits(App.getCurrentUser().id, new API.APICallback<List<API.Unit>>() {
            @Override
            public void onError(APIException error) {
                // The user may have left this screen before the reply came back.
                if (isAdded())
                    Toast.makeText(getContext() , getContext().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                // Dismissed even when the fragment is no longer added, so an error never leaves
                // the dialog open.
                dialog.dismiss();
            }

            @Override
            public void onResult(List<API.Unit> data, API.ReturnType type) {
                dialog.dismiss();
                // The adapter gets the host activity as its context for inflating rows and reading
                // resources.
                TrainmentListUnitsRecyclerAdapter adapter = new TrainmentListUnitsRecyclerAdapter(data,activity);
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.setOnRowClickedListener(new TrainmentListUnitsRecyclerAdapter.OnRowClickedListener() {
                    @Override
                    public void onRowClicked (API.Unit unit, View v) {
                        final TrainmentListFormsFragment fragment = new TrainmentListFormsFragment();
                        // A fresh bundle holds only the unit, under the "unit" key that the module
                        // screen reads in its onCreateView.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("unit",unit);
                        fragment.setArguments(bundle);

                        // For a fragment added into a container, getId() is that container's view
                        // id, so the module list opens in the same place.
                        activity.openFragment(fragment, getId(), false);
                    }
                });
            }
        });
    }
}
