package br.com.brasanex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.forgot.forgotPasswordFragment;
import br.com.brasanex.utility.BaseActivity;

/**
 * Second step of password reset; hosts the reset fragments, which share state through info.
 */
public class ForgotPasswordInitActivity extends BaseActivity {

    //region Variables
    private static final int CONTAINER = R.id.activity_forgot_password_init_main_content;

    public API.SetupReset info;

    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password_init);

        // Not added to the back stack, so Back leaves the activity instead of leaving an empty
        // container.
        openFragment(new forgotPasswordFragment(),CONTAINER,false);

    }





    //region getters&Setters

    public static int getCONTAINER() {
        return CONTAINER;
    }




    //endregion

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Fragment f : getSupportFragmentManager().getFragments())
        {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
