/*
 * Shows the user's address as a one-row list followed by a new-address row, and handles taps on
 * either. onCreate reads the row title, builds the model list and the adapter, and fills them
 * through updateAddresses; onCreateView only attaches that adapter and a click handler. Tapping
 * the address opens PerfilEditAddressFragment inside AddressActivity, and the new-address row
 * starts NewAddressActivity for a result. The list is rebuilt after that activity returns OK, or
 * on resume when AddressActivity's need-update flag is set, which this class then clears.
 */
package br.com.brasanex.fragment.perfil.address;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.NewAddressActivity;
import br.com.brasanex.adapter.BaseListAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que mostra a lista de endereços para editar
 */
public class PerfilAddressListFragment extends BaseFragment {

    private BaseListAdapter adapter;
    /**
     * Row models shown by the adapter, built one per entry of addresses and in the same order, so
     * a tapped position also indexes the matching GeolocAddress.
     */
    private List<BaseListAdapter.ListItemModel> list;
    private List<API.GeolocAddress> addresses;
    private String addressString;
    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * NewAddressActivity.
     */
    private static final int NEW_ADDRESS_CODE = 312;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before updateAddresses runs, since every row title uses it.
        addressString = getResources().getString(R.string.address);

        list = new ArrayList<>();
        // The adapter holds this same list instance, so updateAddresses must change it in place
        // rather than replace it.
        adapter = new BaseListAdapter(getActivity(), R.layout.perfil_basic_list_item, list, R.string.new_address);
        updateAddresses();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_perfil_address_list, container, false);

        final ListView listView = view.findViewById(R.id.fragment_perfil_address_list_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // o último item da lista é o de novo endereço
                if (position == list.size()) {
                    // Position list.size() is one past the last model: with one address, row 0 is
                    // the address and row 1 is the new-address row.
                    startActivityForResult(new Intent(getActivity(), NewAddressActivity.class), NEW_ADDRESS_CODE);
                } else {
                    PerfilEditAddressFragment fragment = PerfilEditAddressFragment.newInstance(addresses.get(position));
                    ((AddressActivity) getActivity()).openFragment(fragment,AddressActivity.getCONTAINER(),true);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast requires an AddressActivity host; the flag is cleared after the refresh so
        // later resumes skip the rebuild.
        if (((AddressActivity) getActivity()).getNeedUpdate()) {
            updateAddresses();
            ((AddressActivity) getActivity()).setNeedUpdate(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NEW_ADDRESS_CODE && resultCode == Activity.RESULT_OK) {
            updateAddresses();
        }
    }

    /**
     * The app holds one address, the user's own: it becomes the only row, titled with
     * addressString.
     */
    public void updateAddresses() {
        addresses = new ArrayList<>();
        addresses.add(App.currentUser.address);
        list.clear();
        for (API.GeolocAddress address : addresses) {
            list.add(new BaseListAdapter.ListItemModel(addressString, address.addressLine));
        }
        adapter.notifyDataSetChanged();
    }
}
