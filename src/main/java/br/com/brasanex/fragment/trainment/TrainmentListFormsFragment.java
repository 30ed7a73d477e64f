/*
 * Shows the modules of one training unit, passed in the "unit" argument, each with its done or
 * pending state, and opens the video screen for a tapped module. onCreateView reads the unit and
 * calls updateList. The API reply then installs a new adapter whose row listener passes the form
 * and the unit on to the video screen in this fragment's argument bundle.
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
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.BaseFragment;

import java.util.List;

public class TrainmentListFormsFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TextView textView;
    private BaseActivity activity;
    /**
     * Read from the "unit" argument in onCreateView, so arguments must be set before the view is
     * created. Its id selects which forms are loaded.
     */
    private API.Unit unit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View v = inflater.inflate(R.layout.fragment_trainment_list, container, false);
        setHasOptionsMenu(true);
        recyclerView = v.findViewById(R.id.fragment_trainment_list_recycler);
        // Opening the next screen goes through the host activity, into this screen's container.
        activity = getBaseActivity();
        unit = getArguments().getParcelable("unit");
        textView = v.findViewById(R.id.title_list);
        textView.setText("Escolha um Módulo");
        updateList();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the bar shows the training title whenever this screen is shown
        // again.
        getBaseActivity().getSupportActionBar().setTitle(getResources().getString(R.string.trainment));
    }

    public void updateList(){
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.loading));
        // Both the error and the result callbacks dismiss this dialog.
        dialog.show();

        API.getForms(unit.id,new API.APICallback<List<API.Form>>() {
            @Override
            public void onError(APIException error) {
                if (isAdded())
                    Toast.makeText(getContext() , getContext().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }

            @Override
            public void onResult(List<API.Form> forms, API.ReturnType type) {
                dialog.dismiss();
                // A new adapter and layout manager are set on every reply, so calling updateList
                // again replaces the whole list.
                TrainmentListFormsReciclerAdapter adapter = new TrainmentListFormsReciclerAdapter(forms,getActivity());
                recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                recyclerView.setAdapter(adapter);
                adapter.setOnRowClickedListener(new TrainmentListFormsReciclerAdapter.OnRowClickedListener() {
                    @Override
                    public void onRowClicked(API.Form form , View view) {
                        TrainmentVideoFragment fragment = new TrainmentVideoFragment();
                        // This is the bundle already set on this fragment, which holds "unit".
                        // Adding "form" to it and passing it on gives the video screen both values
                        // under those keys.
                        Bundle args = getArguments();
                        args.putParcelable("form",form);
                        args.putParcelable("unit",args.getParcelable("unit"));
                        fragment.setArguments(args);
                        activity.openFragment(fragment, getId(), false);
                    }
                });
            }
        });
    }
}
