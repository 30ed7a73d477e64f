/*
 * Fetches open-pool services with API.getJokerServices on every resume and shows them in a
 * ControlPanelJokerRecyclerAdapter. A service whose poolId holds the current user's id goes to the
 * waiting section. Otherwise, a service whose status is Joker goes to the open section, and
 * anything else is dropped. Tapping a row opens RequestInfoActivity with that service under the
 * control panel's request tag.
 */
package br.com.brasanex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.activity.RequestInfoActivity;
import br.com.brasanex.adapter.ControlPanelJokerRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Open-pool (Joker) services: the ones the provider has not entered yet as "requested", and the
 * ones whose pool already holds the provider as "waiting confirmation".
 */
public class ControlPanelJokerFragment extends BaseFragment {

    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_panel_joker, container, false);
        recyclerView = view.findViewById(R.id.fragment_control_panel_joker_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().getSupportActionBar().setTitle(getString(R.string.control_panel_joker_title));
        // Reloads on every resume, so a service the user just joined moves to waiting when they
        // return.
        loadServices();
    }

    private void loadServices() {
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        API.getJokerServices(new API.APICallback<List<API.Service>>() {
            @Override
            public void onError(APIException e) {
                dialog.dismiss();
                Log.d("teste", "onError: " + e.getErroMessage());
                if (isAdded())
                    Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(List<API.Service> result, API.ReturnType returnType) {
                dialog.dismiss();
                // The list is skipped if the fragment was detached before the reply arrived.
                if (isAdded())
                    showServices(result);
            }
        });
    }

    /**
     * Splits one reply into the adapter's five-list constructor. Open services fill the first list
     * and waiting ones the fourth; the second, third and fifth lists are always empty.
     */
    private void showServices(List<API.Service> services) {
        // The user id is read once per load and compared against each pool entry.
        String userId = App.getCurrentUser().id;
        List<API.Service> open = new ArrayList<>();
        List<API.Service> waiting = new ArrayList<>();
        for (API.Service service : services) {
            // Pool membership is checked first, so a Joker service that already lists the user
            // shows as waiting, not open. For example, with poolId ["a", "b"] and user "b", the
            // service goes to waiting.
            if (isInPool(service, userId))
                waiting.add(service);
            else if (service.status == API.ServiceStatus.Joker)
                open.add(service);
        }
        // A new adapter on every load.
        ControlPanelJokerRecyclerAdapter adapter = new ControlPanelJokerRecyclerAdapter(open,
                new ArrayList<API.Service>(), new ArrayList<API.Service>(), waiting, new ArrayList<API.Service>());
        adapter.setOnRowClickedListener(new ControlPanelJokerRecyclerAdapter.OnRowClickedListener() {
            @Override
            public void onRowClicked(API.Service request, View view) {
                Intent intent = new Intent(getActivity(), RequestInfoActivity.class);
                // This uses the same extra key as the main control panel, so RequestInfoActivity
                // reads services from both screens the same way.
                intent.putExtra(ControlPanelFragment.getRequestTag(), request);
                startActivity(intent);
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * A null poolId counts as not in the pool. The loop returns at the first id equal to userId.
     */
    private boolean isInPool(API.Service service, String userId) {
        if (service.poolId != null)
            for (String idPool : service.poolId)
                if (userId.equals(idPool))
                    return true;
        return false;
    }
}
