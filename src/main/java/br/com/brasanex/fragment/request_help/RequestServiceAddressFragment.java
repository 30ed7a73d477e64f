/*
 * Inflates the service-address layout for a screen hosted by RequestActivity and returns it as the
 * fragment's view.
 */
package br.com.brasanex.fragment.request_help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.activity.RequestActivity;

import java.util.ArrayList;

public class RequestServiceAddressFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a RequestActivity. Any other host throws
        // ClassCastException here.
        RequestActivity activity = (RequestActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_request_service_address, container, false);
        ListView addressesListView = rootView.findViewById(R.id.fragment_request_service_addresses_list);
        ArrayList<String> addressArrayList = new ArrayList<>();

        return rootView;
    }
}
