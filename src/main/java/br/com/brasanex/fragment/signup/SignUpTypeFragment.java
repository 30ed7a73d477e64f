/*
 * Lets the user pick the provider kind, diarist or waiter, by tapping one of two text views. Each
 * tap writes the kind into activity.info and opens SignUpValuesFragment. That fragment reads the
 * kind when it builds its view, so the kind must be set before the fragment is opened, as both
 * handlers do.
 */
package br.com.brasanex.fragment.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.BaseFragment;

/**
 * Fragmento que implementa a entrada de {@link API.SetupPrestador#kind} pelo usuário {@link API.Prestador}.
 */


public class SignUpTypeFragment extends BaseFragment {

    private SignUpActivity activity;

    //-------------------------------------------------------------------------------------------------------------------||
    // region Lifecycle ||
    //-------------------------------------------------------------------------------------------------------------------||
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity.info must already exist when a tap occurs; SignUpNameFragment's onCreateView
        // creates it.
        this.activity = (SignUpActivity)getBaseActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_sign_up_type, container, false);
        TextView diaristText= view.findViewById(R.id.fragment_sign_up_type_diarist);
        TextView waiterText= view.findViewById(R.id.fragment_sign_up_type_waiter);
        diaristText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Diarista leads SignUpValuesFragment to its two-price layout, and any other kind
                // gets the three-price party layout.
                activity.info.kind= API.ProfileKind.Diarista;
                SignUpValuesFragment valuesFragment= new SignUpValuesFragment();
                getBaseActivity().openFragment(valuesFragment, SignUpActivity.getCONTAINER(),false);
            }
        });
        waiterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new SignUpValuesFragment is built on each tap, so choosing again after
                // returning builds the values screen for the newly chosen kind.
                activity.info.kind= API.ProfileKind.Garcom;
                SignUpValuesFragment valuesFragment= new SignUpValuesFragment();
                getBaseActivity().openFragment(valuesFragment, SignUpActivity.getCONTAINER(), false);
            }
        });
        return view;
    }
}

//    endregion
