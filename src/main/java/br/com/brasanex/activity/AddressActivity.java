package br.com.brasanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.perfil.address.PerfilEditAddressFragment;
import br.com.brasanex.utility.BaseActivity;

/**
 * Hosts the address-editing fragment for the current user; fragments read addressToEdit,
 * setupAddress and needUpdate from here.
 */
public class AddressActivity extends BaseActivity {

    private static final int CONTAINER = R.id.activity_address_container;
    private ActionBar actionBar;

    // Variaveis Usadas

    public API.Address addressToEdit ;
    public API.GeolocAddress setupAddress;

    private boolean needUpdate = false;




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_address);

        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.address));

        // Opens on the address stored in App.currentUser, so currentUser must be set before this
        // activity starts.
        openFragment(PerfilEditAddressFragment.newInstance(App.currentUser.address),CONTAINER, true);

    }


    //region Actionbar
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }



    //endregion

    //region getter&Setter

    public static int getCONTAINER() {
        return CONTAINER;
    }

    public boolean getNeedUpdate(){
        return  needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate){
        this.needUpdate = needUpdate;
    }


    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to each attached fragment, so a fragment that started the request
        // receives it even if it used the activity to launch.
        for (Fragment f : getSupportFragmentManager().getFragments())
        {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The address map asks for the location through this activity; its fragment starts the
        // location updates once the answer is handed on.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
