package br.com.brasanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.signup.SignUpNameFragment;
import br.com.brasanex.utility.BaseActivity;

/**
 * Hosts the sign-up steps; every step reads and writes the shared info and opens the next step
 * into CONTAINER.
 */
public class SignUpActivity extends BaseActivity {

    private static final int CONTAINER = R.id.activity_sign_up_container;

    /**
     * Data collected by the steps and sent by SignUpPasswordFragment. SignUpNameFragment replaces
     * it with a new object, so it is created here only so it is never null.
     */
    public API.SetupPrestador info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up);

        info = new API.SetupPrestador();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.signup_title));
        }

        // Not added to the back stack, like the steps themselves: Back leaves the sign-up.
        if (savedInstanceState == null)
            openFragment(new SignUpNameFragment(), CONTAINER, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static int getCONTAINER() {
        return CONTAINER;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The steps ask for permissions through the activity (location on the map step), so the
        // answer is handed to them.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            f.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
