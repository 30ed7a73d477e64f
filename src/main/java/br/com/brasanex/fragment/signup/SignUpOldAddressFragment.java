/*
 * Hosts an address-entry layout in one of two modes, sign-up or change, chosen by a factory method
 * and carried in the fragment arguments as the Type ordinal. onCreate decodes that ordinal and
 * keeps a SignUpActivity reference only in sign-up mode. onResume copies any selected city name
 * and state back into their text views, so a resumed view shows the earlier choice.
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

import java.util.List;

public class SignUpOldAddressFragment extends BaseFragment {
    private static final String TYPE= "type";

    /**
     * Stored by ordinal, so reordering or inserting constants changes the mode that existing
     * arguments decode to.
     */
    enum Type {
        SignUp,
        Change,
    }

    private List<String> states;
    private List<API.City> cities;
    private CharSequence[] citiesNames;
    private SignUpActivity activity;
    private Type type;
    private TextView stateInput;
    private TextView cityInput;
    private String selectedState;
    private API.City selectedCity;
    private String finalZip;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments set by newInstanceSignUp or newInstanceChange. Without arguments,
        // getArguments returns null and this line throws.
        this.type= Type.values()[getArguments().getInt(TYPE)];
        if (this.type == Type.SignUp) {
            // In change mode activity stays null, so code that reads it must check the type first.
            this.activity = (SignUpActivity) getBaseActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_up_address, container, false);
    }

    public static SignUpOldAddressFragment newInstanceSignUp() {
        SignUpOldAddressFragment fragment= new SignUpOldAddressFragment();
        Bundle bundle= new Bundle();
        bundle.putInt(TYPE, Type.SignUp.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    public static SignUpOldAddressFragment newInstanceChange() {
        SignUpOldAddressFragment fragment= new SignUpOldAddressFragment();
        Bundle bundle= new Bundle();
        bundle.putInt(TYPE, Type.Change.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each selection is applied only when it is non-null; a null one leaves whatever text the
        // view already shows.
        if (this.selectedCity != null) {
            this.cityInput.setText(selectedCity.name);
        }
        if (this.selectedState != null) {
            this.stateInput.setText(selectedState);
        }
    }
}
