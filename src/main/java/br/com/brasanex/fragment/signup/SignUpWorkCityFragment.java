/*
 * Lets a signing-up user pick the city they will work in, shows that city's prices, and on
 * accepting the price policy saves the city id and opens the document-type screen. When the view
 * is built, a progress dialog the user can't dismiss is shown while the usable cities load. The
 * picker dialog lists their names, and each pick starts a price request whose reply fills the four
 * price views. The list callback, the picker and the Yes button all share the fields cities,
 * citiesNames and selectedCity.
 */
package br.com.brasanex.fragment.signup;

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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.BaseFragment;
import br.com.brasanex.utility.Utility;

import java.util.List;

public class SignUpWorkCityFragment extends BaseFragment {
    /**
     * Filled by the city-list reply. citiesNames holds the same cities' names at matching indexes,
     * so one picker index selects from both.
     */
    private List<API.City> cities;
    private CharSequence[] citiesNames;
    /**
     * Null until the user picks a city, and the Yes button only moves on once it is set.
     */
    private API.City selectedCity;
    /**
     * The price reply for the selected city. Its amounts are in cents and are shown through
     * Utility.centsToReal.
     */
    private API.CityPrice cityPrice;
    private TextView cityInput;
    private TextView cityValue;
    private TextView cityValueFull;
    private TextView textviewCityValue;
    private TextView textviewCityValueFull;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sign_up_work_city, container, false);

        cityInput = v.findViewById(R.id.fragment_sign_up_work_city_input);
        cityValue = v.findViewById(R.id.fragment_sign_up_work_city_value);
        cityValueFull = v.findViewById(R.id.fragment_sign_up_work_city_value_full);
        textviewCityValue = v.findViewById(R.id.fragment_sign_up_work_city_value_textview);
        textviewCityValueFull = v.findViewById(R.id.fragment_sign_up_work_city_value_full_textview);

        // The price labels and values stay hidden until a price reply for the current pick
        // arrives.
        cityValue.setVisibility(View.INVISIBLE);
        cityValueFull.setVisibility(View.INVISIBLE);
        textviewCityValue.setVisibility(View.INVISIBLE);
        textviewCityValueFull.setVisibility(View.INVISIBLE);
        Button next = v.findViewById(R.id.fragment_sign_up_work_city_button);

        // Only the list callback, on success or on error, closes this dialog, because touches
        // outside it and the back key are both disabled.
        final ProgressDialog dialog = new ProgressDialog(getBaseActivity());
        dialog.setMessage(getString(R.string.loading_cities));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        API.getUsableCities(new API.APICallback<List<API.City>>() {
            @Override
            public void onError(APIException error) {

                // Guarded because the reply can arrive after the fragment is detached, when
                // getActivity() returns null.
                if (isAdded())
                    Toast.makeText(getActivity() , getActivity().getString(R.string.connection_error) , Toast.LENGTH_SHORT).show();
                Log.d("teste" , "onError: " +error.getErroMessage());
                dialog.dismiss();

            }

            @Override
            public void onResult(List<API.City> data, API.ReturnType type) {
                cities = data;
                // Names are copied in list order. For example, cities [A, B] give names [A.name,
                // B.name], so picker item 1 maps back to cities.get(1).
                citiesNames = new CharSequence[cities.size()];
                for (API.City city : cities){
                    citiesNames[cities.indexOf(city)] = city.name;
                }
                dialog.dismiss();
            }

        });

        cityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The items come from citiesNames, which the city-list reply fills.
                new AlertDialog.Builder(getBaseActivity())
                        .setTitle(getActivity().getString(R.string.select_a_city))
                        .setItems(citiesNames, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The 'which' argument contains the index position
                                // of the selected item
                                cityInput.setText(citiesNames[which]);
                                // Stored before the price request so that the reply can check
                                // whether this pick is still the current one.
                                selectedCity = cities.get(which);

                                // The price is fetched by city name, not by id; a reply for a
                                // city no longer selected is dropped.
                                API.getCityPrice(selectedCity.name, new API.APICallback<API.CityPrice>() {
                                    @Override
                                    public void onError(APIException error) {
                                        Log.d("teste" , "onError: " +error.getErroMessage());
                                        if (isAdded())
                                            Toast.makeText(getBaseActivity() , getBaseActivity().getString(R.string.connection_error) , Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResult(API.CityPrice data, API.ReturnType type) {
                                        // For example, the user picks index 0 and then index 2
                                        // before the first reply comes back. That reply sees
                                        // cities.get(0) != selectedCity and returns without
                                        // touching the views.
                                        if (cities.get(which) != selectedCity)
                                            return;
                                        cityPrice = data;
                                        cityValue.setVisibility(View.VISIBLE);
                                        cityValueFull.setVisibility(View.VISIBLE);
                                        textviewCityValue.setVisibility(View.VISIBLE);
                                        textviewCityValueFull.setVisibility(View.VISIBLE);
                                        // The half price goes to the first value view and the full
                                        // price to the second.
                                        cityValue.setText(Utility.centsToReal(cityPrice.prestadoresHalfPrice));
                                        cityValueFull.setText(Utility.centsToReal(cityPrice.prestadoresFullPrice));
                                    }
                                });

                            }
                        })
                        .show();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up moves on only through Yes, and only when a city is selected. Otherwise
                // Yes just closes the dialog.
                new AlertDialog.Builder(getBaseActivity())
                        .setTitle("Preços da Cidade")
                        .setMessage("Para continuar o cadastro é necessário aceitar a política de preço do Me Ajuda. Deseja aceitar?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (selectedCity != null) {
                                    ((SignUpActivity) getBaseActivity()).info.cityId = selectedCity.id;
                                    SignUpDocTypeFragment fragment = SignUpDocTypeFragment.newInstanceSignUp();
                                    getBaseActivity().openFragment(fragment, SignUpActivity.getCONTAINER(), false);
                                }
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .show();
            }
        });
        return v;
    }

    

    @Override
    public void onResume() {
        super.onResume();
        // Restores the picker text when the screen comes back, from the pick kept on this fragment
        // instance.
        if (selectedCity != null) {
            cityInput.setText(selectedCity.name);
        }
    }
}
