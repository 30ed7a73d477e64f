/*
 * Collects a new address: street, number, complement and zip code are typed, while state and city
 * are picked from lists the server sends, shown in dialogs. The state list is fetched once in
 * onCreate, and the state field gets its click listener only when that list arrives. Picking a
 * state fetches that state's cities, and only then does the city field get its click listener. The
 * chosen city is kept in selectedCity, and the finish button checks it together with the four
 * typed fields. Cancel reports RESULT_CANCELED to the caller and closes the screen.
 */
package br.com.brasanex.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class NewAddressActivity extends BaseActivity {
    private EditText streetInput;
    private EditText numberInput;
    private EditText complementInput;
    private TextView cityInput;
    private TextView stateInput;
    private EditText zipCodeInput;

    /**
     * Set only when a city is picked in a dialog. It stays null until then, and the finish check
     * treats null as incomplete.
     */
    private API.City selectedCity;
    private List<String> states;
    /**
     * Cities of the most recently picked state, in the same order as citiesNames, so a dialog
     * position maps straight back to a City.
     */
    private List<API.City> cities;
    /**
     * Typed fields that must be non-empty before finishing. City and state are TextViews filled
     * from dialogs, so they are not in this list.
     */
    private List<EditText> editTextList;

    /**
     * Dialog labels shared by both city pickers: rebuilt on each city fetch and also overwritten
     * by setCitySearchListener, so whichever filled it last supplies the labels.
     */
    private CharSequence[] citiesNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_address);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.new_address));

        streetInput = findViewById(R.id.activity_new_address_street_input);
        numberInput = findViewById(R.id.activity_new_address_number_input);
        complementInput = findViewById(R.id.activity_new_address_complement_input);
        cityInput = findViewById(R.id.activity_new_address_city_input);
        stateInput = findViewById(R.id.activity_new_address_state_input);
        zipCodeInput = findViewById(R.id.activity_new_address_zip_code_input);
        Button finishButton = findViewById(R.id.activity_new_address_finish_button);
        Button cancelButton = findViewById(R.id.activity_new_address_cancel_button);
        editTextList = new ArrayList<>();

        // The request runs asynchronously, so onCreate goes on to the list and button setup below
        // before any reply. If the request fails, the state field never gets a listener until the
        // activity is created again.
        API.getStates(new API.APICallback<List<String>>() {
            @Override
            public void onError(APIException exception) {
                Toast.makeText(NewAddressActivity.this, getString(R.string.connection_error),
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(List<String> results, API.ReturnType returnType) {
                // Kept in a field so the dialog listener below reads the list at click time.
                states = results;
                stateInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(NewAddressActivity.this)
                                .setTitle(getString(R.string.select_a_state))
                                .setItems(states.toArray(new CharSequence[states.size()]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stateInput.setText(states.get(which));
                                        // A city picked for the previous state no longer fits.
                                        cityInput.setText("");
                                        selectedCity = null;
                                        // Each state pick starts a new city fetch. Its reply
                                        // replaces cities and citiesNames and reassigns the city
                                        // field's listener.
                                        API.getCitiesForState(states.get(which), new API.APICallback<List<API.City>>() {
                                            @Override
                                            public void onError(APIException exception) {
                                                Toast.makeText(NewAddressActivity.this,
                                                        getString(R.string.connection_error),
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                Log.d("teste", "onError: " + exception.getErroMessage());
                                            }

                                            @Override
                                            public void onResult(List<API.City> results, API.ReturnType returnType) {
                                                cities = results;
                                                // Sized to the reply so each city's name can sit at
                                                // the same index as its City object.
                                                citiesNames = new CharSequence[results.size()];
                                                for (API.City city: cities) {
                                                    // The position comes from indexOf, a search over the
                                                    // list, rather than from a loop counter.
                                                    citiesNames[cities.indexOf(city)] = city.name;
                                                }
                                                cityInput.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        new AlertDialog.Builder(NewAddressActivity.this)
                                                                .setTitle(getString(R.string.select_a_city))
                                                                .setItems(citiesNames, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        // which is the tapped row. Because citiesNames and
                                                                        // cities share one order, the label shown and the
                                                                        // City stored stay in step.
                                                                        cityInput.setText(citiesNames[which]);
                                                                        selectedCity = cities.get(which);
                                                                    }
                                                                })
                                                                .show();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .show();
                    }
                });
            }
        });

        // Complement is added alongside the other fields, so it also counts as required by the
        // finish check.
        editTextList.add(numberInput);
        editTextList.add(zipCodeInput);
        editTextList.add(streetInput);
        editTextList.add(complementInput);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before closing so the calling screen receives it.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Incomplete when any listed field is empty or no city was picked. A state alone
                // is not enough, since selectedCity is set only from the city dialog.
                if (!Utility.checkAllEditTextsNotEmpty(editTextList) || selectedCity == null) {
                    Toast.makeText(NewAddressActivity.this,
                            getResources().getString(R.string.please_fill_all_inputs),
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back button, and the item is still passed on to
        // the superclass afterward.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * City picker over the app-wide App.cities list, labelled as name and uf joined by " - ", e.g.
     * name X with uf Y shows "X - Y". It overwrites citiesNames and sets selectedCity from
     * App.cities without changing the city text field.
     */
    public void setCitySearchListener(TextView citySearch) {

        citiesNames = new CharSequence[App.cities.size()];
        for (int i = 0; i < App.cities.size(); i++) {
            citiesNames[i] = App.cities.get(i).name + " - " + App.cities.get(i).uf;
        }

        citySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(NewAddressActivity.this)
                        .setTitle(getString(R.string.select_a_city))
                        .setItems(citiesNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes App.cities directly, because the labels were built
                                // from the same list in the same order.
                                selectedCity = App.cities.get(which);
                            }
                        })
                        .show();
            }
        });

    }

}
