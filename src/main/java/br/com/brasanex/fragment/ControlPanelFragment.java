/*
 * Fetches the provider's services from API.getNewServices on every resume, groups them by status
 * into five sections of a ControlPanelRecyclerAdapter, and opens RequestInfoActivity for a tapped
 * row. Two asynchronous events must both happen first: the network reply fills services, and
 * onCreateOptionsMenu creates the delete and cancel items. showServices runs after each of them
 * and builds the adapter only once both are done. The menu items are public static so the adapter
 * can show, hide and handle them.
 */
package br.com.brasanex.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.RequestInfoActivity;
import br.com.brasanex.adapter.ControlPanelRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawer's first screen: the provider's services in five sections. The rows are bound only
 * after onCreateOptionsMenu has created deleteMenu and cancelMenu, which the adapter uses on every
 * bind.
 */
public class ControlPanelFragment extends BaseFragment {
    /**
     * This is the intent extra key under which a tapped Service goes to RequestInfoActivity.
     * ControlPanelJokerFragment reads it through getRequestTag, so both screens share one key.
     */
    private static final String REQUEST_TAG = "request";

    /**
     * These are static, so they always point at the most recently created menu. Both start hidden
     * and are hidden again whenever a new adapter is installed.
     */
    public static MenuItem deleteMenu;
    public static MenuItem cancelMenu;

    private RecyclerView recyclerView;
    private ControlPanelRecyclerAdapter adapter;
    /**
     * Null until the first reply. It is kept across reloads, so a menu created later can still
     * build the list from it.
     */
    private List<API.Service> services;
    /**
     * Set once the menu items exist. showServices returns before this is set, because it touches
     * deleteMenu and cancelMenu.
     */
    private boolean menuCreated;

    public static String getRequestTag() {
        return REQUEST_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called, menuCreated stays false and the list
        // is never shown.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_control_panel, container, false);
        recyclerView = view.findViewById(R.id.fragment_control_panel_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().getSupportActionBar().setTitle(getString(R.string.my_services));
        // Reloads on every resume, so coming back from RequestInfoActivity shows updated statuses.
        loadServices();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        deleteMenu = menu.add(getString(R.string.control_panel_delete)).setIcon(android.R.drawable.ic_menu_delete);
        cancelMenu = menu.add(getString(R.string.cancel)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        deleteMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        cancelMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Both items start hidden; the adapter makes them visible when rows are selected.
        deleteMenu.setVisible(false);
        cancelMenu.setVisible(false);
        // The delete handler is the adapter's own, set on every row bind.
        cancelMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The menu can exist before any adapter has been built.
                if (adapter != null)
                    adapter.clearSelections();
                return true;
            }
        });
        // The flag must be set before the calls below, or showServices would return at its
        // menuCreated check.
        menuCreated = true;
        // A new menu means new items: rebinding registers the delete handler on them.
        if (adapter != null)
            adapter.notifyDataSetChanged();
        else
            showServices();
    }

    private void loadServices() {
        // Each load gets its own dialog, and it is dismissed on both error and result.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        API.getNewServices(new API.APICallback<List<API.Service>>() {
            @Override
            public void onError(APIException e) {
                dialog.dismiss();
                Log.d("teste", "onError: " + e.getErroMessage());
                // The reply can arrive after the fragment is detached, when getString would throw.
                if (isAdded())
                    Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(List<API.Service> result, API.ReturnType returnType) {
                dialog.dismiss();
                // The result is stored even if the view or menu is not ready yet. showServices
                // checks that, and onCreateOptionsMenu retries later.
                services = result;
                showServices();
            }
        });
    }

    /**
     * Builds a new adapter once both the services and the menu items exist.
     */
    private void showServices() {
        // Trace for the reply arriving first: onResult sets services, this returns at
        // !menuCreated, and onCreateOptionsMenu later calls it again with adapter still null. If
        // the menu comes first, its call returns at services == null, and onResult's call builds
        // the list.
        if (services == null || !menuCreated || !isAdded())
            return;
        List<API.Service> requested = new ArrayList<>();
        List<API.Service> confirmed = new ArrayList<>();
        List<API.Service> pending = new ArrayList<>();
        List<API.Service> finished = new ArrayList<>();
        List<API.Service> notExecuted = new ArrayList<>();
        for (API.Service service : services) {
            // A service with no status goes into no section.
            if (service.status == null)
                continue;
            // Statuses not listed here, such as Joker, match no case and appear in no section. Two
            // statuses share the pending section and four share finished.
            switch (service.status) {
                case Proposal:
                    requested.add(service);
                    break;
                case Accepted:
                    confirmed.add(service);
                    break;
                case MaybeExecuted:
                case ClaimedExecuted:
                    pending.add(service);
                    break;
                case Completed:
                case CanceledByProvider:
                case CanceledByClient:
                case Refused:
                    finished.add(service);
                    break;
                case NotExecuted:
                    notExecuted.add(service);
                    break;
            }
        }
        // The sections are passed in the order requested, confirmed, pending, finished, not
        // executed. The host must be a MainActivity, or the cast throws.
        adapter = new ControlPanelRecyclerAdapter(requested, confirmed, pending, finished, notExecuted,
                (MainActivity) getActivity());
        adapter.setOnRowClickedListener(new ControlPanelRecyclerAdapter.OnRowClickedListener() {
            @Override
            public void onRowClicked(API.Service service, View view) {
                Intent intent = new Intent(getActivity(), RequestInfoActivity.class);
                intent.putExtra(getRequestTag(), service);
                startActivity(intent);
            }
        });
        // A new adapter starts with nothing selected, so items left visible by an earlier
        // selection are hidden again.
        deleteMenu.setVisible(false);
        cancelMenu.setVisible(false);
        recyclerView.setAdapter(adapter);
    }
}
