/*
 * Loads the provider's payments with API.getPayments on every resume and shows them in a
 * NewExtractRecyclerAdapter. When the adapter reports that one of its requests has completed, the
 * list is fetched again and a new adapter replaces the old one.
 */
package br.com.brasanex.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.adapter.NewExtractRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.BaseFragment;

import java.util.List;

/**
 * The provider's payments; the adapter asks the advance fee, confirms and advances, then this
 * screen reloads the list.
 */
public class ExtractFragment extends BaseFragment {

    /**
     * Assigned in onCreateView; each successful load swaps a new adapter into it.
     */
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_extract, container, false);
        recyclerView = view.findViewById(R.id.fragment_extract_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getBaseActivity().getSupportActionBar().setTitle(getString(R.string.extract_title));
        // Runs on every resume, so returning to this screen always shows fresh payments.
        loadPayments();
    }

    private void loadPayments() {
        // Every load shows its own dialog, including reloads started by the adapter's completion
        // listener. The dialog is dismissed on both outcomes.
        final ProgressDialog dialog = new ProgressDialog(getContext());
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        API.getPayments(new API.APICallback<List<API.Payment>>() {
            @Override
            public void onError(APIException e) {
                dialog.dismiss();
                Log.d("teste", "onError: " + e.getErroMessage());
                if (isAdded())
                    Toast.makeText(getContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(List<API.Payment> result, API.ReturnType returnType) {
                dialog.dismiss();
                // After detaching, getContext is null and the recycler belongs to a view that is
                // gone.
                if (!isAdded())
                    return;
                NewExtractRecyclerAdapter adapter = new NewExtractRecyclerAdapter(result, getContext());
                adapter.setOnRequestCompletedListener(new NewExtractRecyclerAdapter.OnRequestCompletedListener() {
                    @Override
                    public void onCompleted() {
                        // The reload builds a new adapter with a new listener, so later
                        // completions keep triggering reloads.
                        loadPayments();
                    }
                });
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
