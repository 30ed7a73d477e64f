/*
 * Shows the two service prices for the user's city, half-period and full-period, fetched by city
 * name from App.currentUser. A blocking loading dialog covers the screen until the price request
 * answers either way. The reply becomes two PriceGroup entries added to prices in a fixed order,
 * and loadDiaristaValues reads them by position and formats them through Utility.centsToReal.
 */
package br.com.brasanex.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;
import br.com.brasanex.utility.Utility;

import java.util.ArrayList;
import java.util.List;

public class PerfilValuesActivity extends BaseActivity {
    private TextView           firstValue;
    private TextView           secondValue;
    private TextView           bottomMsg;
    /**
     * Index 0 holds the half-period group and index 1 the full-period group, and the display
     * depends on this order.
     */
    private List<API.PriceGroup> prices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_perfil_values);

        secondValue = findViewById(R.id.fragment_perfil_values_second);
        firstValue = findViewById(R.id.fragment_perfil_values_first);
        bottomMsg = findViewById(R.id.activity_fragment_values_bottom_message);
        bottomMsg.setText(getString(R.string.values_message_bottom));

        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // Keyed by the city's name, so App.currentUser and its city must be set before this screen
        // opens.
        API.getCityPrice(App.currentUser.city.name, new API.APICallback<API.CityPrice>() {
            @Override
            public void onError(APIException exception) {
                Log.d("teste", "onError: " + exception.getErroMessage());
                Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                // Dismissed on error too, so the user is not stuck behind the non-cancelable
                // dialog. The price fields then keep their layout text.
                dialog.dismiss();
            }

            @Override
            public void onResult(API.CityPrice results, API.ReturnType returnType) {

                API.PriceGroup fullGroup = new API.PriceGroup();
                API.PriceGroup halfGroup = new API.PriceGroup();
                fullGroup.price = results.prestadoresFullPrice;
                fullGroup.type = API.PriceType.FullPeriod;
                halfGroup.price = results.prestadoresHalfPrice;
                halfGroup.type = API.PriceType.HalfPeriod;

                // Half is added before full to fix the index order that loadDiaristaValues reads.
                prices.add(halfGroup);
                prices.add(fullGroup);

                loadDiaristaValues();
                dialog.dismiss();
            }
        });

        getSupportActionBar().setTitle(getString(R.string.values));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no menu items of its own and defers to the superclass.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Needs at least two entries in prices. Calling it before the reply has filled the list throws
     * IndexOutOfBoundsException.
     */
    public void loadDiaristaValues() {
        firstValue.setText(Utility.centsToReal(prices.get(0).price));
        secondValue.setText(Utility.centsToReal(prices.get(1).price));
    }

}
