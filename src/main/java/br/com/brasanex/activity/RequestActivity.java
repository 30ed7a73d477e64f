/*
 * Hosts the service-request screen: it sets up the toolbar and places
 * RequestServiceAddressFragment in the container view. It also holds a selected address that other
 * code sets and reads through its accessors.
 */
package br.com.brasanex.activity;

import android.os.Bundle;
import android.widget.TextView;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.request_help.RequestServiceAddressFragment;
import br.com.brasanex.utility.BaseActivity;

public class RequestActivity extends BaseActivity {
    /**
     * The same view id the first fragment is opened into, also returned by getCONTAINER.
     */
    private static final int CONTAINER = R.id.activity_request_container;
    /**
     * Null until setSelectedAddress is called.
     */
    private API.Address selectedAddress;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        Bundle extras = getIntent().getExtras();

        getSupportActionBar().setTitle(getString(R.string.request_service));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        TextView name = findViewById(R.id.activity_request_name);

        // Runs unconditionally, so the fragment is opened again every time onCreate runs.
        openFragment(new RequestServiceAddressFragment(), CONTAINER, true);

    }

    public static int getCONTAINER() {
        return CONTAINER;
    }

    public API.Address getSelectedAddress() {
        return selectedAddress;
    }

    public void setSelectedAddress(API.Address selectedAddress) {
        this.selectedAddress = selectedAddress;
    }
}
