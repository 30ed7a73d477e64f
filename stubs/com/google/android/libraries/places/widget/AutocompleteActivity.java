// Stand-in for Google Places' AutocompleteActivity (only 6.x is served and it lacks these calls): a plain search screen.
// The typed text is looked up with Geocoder.getFromLocationName; the first match comes back with RESULT_OK, none with RESULT_ERROR.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.Locale;

/**
 * The typed text is sent to Geocoder only when the button is tapped, and any exception is just
 * logged before the error result; the real widget suggests places from the Places service as the
 * user types and returns a fuller Place than this name and coordinates.
 */
public class AutocompleteActivity extends Activity {
    public static final int RESULT_ERROR = 2;

    static final String EXTRA_LAT = "lat";
    static final String EXTRA_LNG = "lng";
    static final String EXTRA_NAME = "name";
    static final String EXTRA_STATUS = "status";

    private EditText searchInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        searchInput = new EditText(this);
        searchInput.setId(android.R.id.edit);
        searchInput.setHint("Buscar endereço");
        searchInput.setSingleLine(true);

        Button searchButton = new Button(this);
        searchButton.setId(android.R.id.button1);
        searchButton.setText("Buscar");
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search(searchInput.getText().toString());
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(searchInput);
        layout.addView(searchButton);
        setContentView(layout);
    }

    private void search(String text) {
        Address address = null;
        try {
            List<Address> addresses = new Geocoder(this, Locale.getDefault()).getFromLocationName(text, 1);
            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
            }
        } catch (Exception e) {
            Log.d("teste", "AutocompleteActivity: " + e);
        }

        Intent data = new Intent();
        if (address == null) {
            data.putExtra(EXTRA_STATUS, new Status(CommonStatusCodes.ERROR, "Nenhum endereço encontrado para: " + text));
            setResult(RESULT_ERROR, data);
        } else {
            // The place's name is the address line the geocoder gives, or the typed text without one.
            String name = address.getAddressLine(0) != null ? address.getAddressLine(0) : text;
            data.putExtra(EXTRA_LAT, address.getLatitude());
            data.putExtra(EXTRA_LNG, address.getLongitude());
            data.putExtra(EXTRA_NAME, name);
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
