/*
 * Displays one address and lets the user either start entering a new address or change the work
 * city. newInstance stores the address in the arguments, onCreate reads it back, and onResume
 * copies it, plus the current user's city, into the text views through updateAddress. onCreateView
 * wires the change-address button to a confirmation dialog that opens SignUpAddressFragment, and
 * requests the usable cities; only when they arrive does the work-city button get a listener that
 * shows them in a picker. Picking one sends it with API.setCity and, on success, stores the
 * returned city on App.currentUser, saves the user as JSON in shared preferences and shows the
 * city's name.
 */
package br.com.brasanex.fragment.perfil.address;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.API.City;
import br.com.brasanex.core.API.GeolocAddress;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.signup.SignUpAddressFragment;
import br.com.brasanex.utility.BaseFragment;

import java.util.List;

/**
 * Fragment que mostra um endereço para editar
 */
public class PerfilEditAddressFragment extends BaseFragment {

    private TextView street, number, city, zipCode, complement, workCity;
    private Button changeAddressButton, changeWorkCityButton;
    private GeolocAddress address;
    private static final String ADDRESS_TAG = "address";
    /**
     * Picker labels, index-aligned with cities: citiesNames[i] is cities.get(i).name.
     */
    private CharSequence[] citiesNames;
    private List<City> cities;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view;

        view = inflater.inflate(R.layout.fragment_perfil_edit_address, container, false);

        street = view.findViewById(R.id.fragment_perfil_edit_address_street);
        number = view.findViewById(R.id.fragment_perfil_edit_address_number);
        city = view.findViewById(R.id.fragment_perfil_edit_address_city);
        workCity = view.findViewById(R.id.fragment_perfil_edit_address_work_city);
        zipCode = view.findViewById(R.id.fragment_perfil_edit_address_zip_code);
        complement = view.findViewById(R.id.fragment_perfil_edit_address_complement);
        changeAddressButton = view.findViewById(R.id.fragment_perfil_edit_address_button);
        changeWorkCityButton = view.findViewById(R.id.fragment_perfil_edit_work_city_button);

        changeAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The user confirms first, because a new address requires a new proof of
                // residence; Cancel has a null listener, so it just closes the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Trocar Endereço")
                        .setMessage("Ao trocar o endereço será necessário enviar um novo comprovante de residência")
                        .setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SignUpAddressFragment fragment = SignUpAddressFragment.newInstanceChange();
                                // Opened in the same AddressActivity container that
                                // PerfilAddressListFragment uses for this fragment.
                                getBaseActivity().openFragment(fragment, AddressActivity.getCONTAINER(), true);
                            }
                        })
                        .setNegativeButton(getActivity().getString(R.string.cancel), null)
                        .create()
                        .show();
            }
        });



        // The work city button gets its listener only after this call succeeds; until then, or
        // after an error (which is told), tapping it does nothing.
        API.getUsableCities(new API.APICallback<List<City>>() {
            @Override
            public void onError(APIException exception) {
                // The reply can arrive after the fragment is detached, when getActivity() would
                // return null; the isAdded check skips the toast in that case.
                if (isAdded())
                    Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(final List<City> returnObj, API.ReturnType type) {
                cities = returnObj;
                // The array is sized to the list, so three cities give slots 0 to 2, each filled
                // with the name at that city's index.
                citiesNames = new CharSequence[cities.size()];
                for(City city: cities){
                    citiesNames[cities.indexOf(city)] = city.name;
                }
                // Set here rather than alongside the other button so the picker can never open
                // before cities and citiesNames exist.
                changeWorkCityButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.select_work_city))
                                .setItems(citiesNames, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                        progressDialog.setMessage(getActivity().getString(R.string.loading));
                                        progressDialog.show();
                                        // Read now: the reply may come after the user has left.
                                        final String userKey = getActivity().getString(R.string.shared_user);

                                        // which is the tapped row in citiesNames and, by the
                                        // alignment above, the same index into cities; tapping row
                                        // 1 sends cities.get(1).id.
                                        API.setCity(cities.get(which).id, new API.APICallback<City>() {
                                            @Override
                                            public void onError(APIException exception) {
                                                // Dismissed before the isAdded check so the dialog
                                                // closes even if the fragment has been detached.
                                                progressDialog.dismiss();
                                                if (isAdded())
                                                    Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                                Log.d("teste", "onError: " +exception.getErroMessage());

                                            }

                                            @Override
                                            public void onResult(City returnObj, API.ReturnType type) {
                                                progressDialog.dismiss();
                                                // Stores the City the server returned, not the local
                                                // pick, so the user object matches the server's
                                                // answer.
                                                App.currentUser.city = returnObj;
                                                // The whole user is reserialized so the saved copy
                                                // includes the new city; apply writes in the
                                                // background without blocking this callback.
                                                App.getSharedPreferences().edit().putString(userKey, App.currentUser.toJSON().toString()).apply();
                                                workCity.setText(returnObj.name);

                                            }
                                        });
                                    }
                                })
                                .show();

                    }
                });
            }
        });


        return view;
    }

    /**
     * The address travels as a Parcelable in the arguments, which Android keeps when it recreates
     * the fragment, so onCreate can read it back.
     */
    public static PerfilEditAddressFragment newInstance(GeolocAddress address) {
        PerfilEditAddressFragment fragment = new PerfilEditAddressFragment();
        Bundle args = new Bundle();
        args.putParcelable(ADDRESS_TAG, address);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        address = getArguments().getParcelable(ADDRESS_TAG);
    }

    /**
     * Fills each field from the given address, except the work city, which comes from
     * App.currentUser.city and therefore must be set; the address is kept for the next onResume.
     */
    public void updateAddress(GeolocAddress address) {
        street.setText(address.street);
        number.setText(address.num);
        city.setText(address.city);
        complement.setText(address.complement);
        zipCode.setText(address.postalCode);
        workCity.setText(App.currentUser.city.name);

        this.address = address;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, after onCreateView has bound the text views, so coming back from
        // the change-address screen redraws from the stored address and the user's current city.
        updateAddress(address);
    }
}
