/*
 * Collects the provider's prices, with the layout and price types chosen from activity.info.kind,
 * which must be set before this view is built. A diarist enters half-period and full-period prices
 * and continues to SignUpFeaturesFragment. Any other kind enters wedding, kids and other party
 * prices, gets an empty features list and continues straight to SignUpBankDataFragment. In both
 * modes, the inputs tracked in editTexts are seeded with zeros, validated together by
 * Utility.checkMoneyEditTexts, and parsed by stripping every non-digit before API.PriceGroup
 * entries are built in a fixed order.
 */
package br.com.brasanex.fragment.signup;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.BaseFragment;
import br.com.brasanex.utility.Utility;

import faranjit.currency.edittext.CurrencyEditText;

import java.util.ArrayList;

/**
 * Fragmento para entrada de dados de preço para o setup.
 * Adiciona uma lista de {@link API.PriceGroup} a {@link API.SetupPrestador#prices}
 */

public class SignUpValuesFragment extends BaseFragment {
    /**
     * Bound in onCreateView to whichever layout matches the kind; the diarist layout's third input
     * is looked up but never read.
     */
    private CurrencyEditText firstValue, thirdValue;
    private CurrencyEditText secondValue;
    private SignUpActivity activity;
    /**
     * The inputs that are seeded, validated and parsed when next is pressed. The list is created
     * once in onCreate and filled in onCreateView.
     */
    private ArrayList<EditText> editTexts;

    //--------------------------------------------------------------------------------------------------------------------||
    //region Lifecycle ||

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);
        this.activity = (SignUpActivity) getBaseActivity();
        this.editTexts= new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        // Only Diarista takes this branch; Garcom and any other kind fall through to the
        // party-price layout below.
        if (this.activity.info.kind == API.ProfileKind.Diarista) {
            view = inflater.inflate(R.layout.fragment_perfil_values, container, false);
            final Button nextButton= view.findViewById(R.id.fragment_sign_up_values_next_button);
            this.thirdValue = view.findViewById(R.id.fragment_perfil_values_third);
            this.secondValue = view.findViewById(R.id.fragment_perfil_values_second);
            this.firstValue = view.findViewById(R.id.fragment_perfil_values_first);
            TextView worker_price_type = view.findViewById(R.id.activity_fragment_values_prices_text);
            TextView info = view.findViewById(R.id.activity_fragment_values_bottom_message);
            worker_price_type.setText(getActivity().getString(R.string.values_signup_diarista));
            info.setText(getActivity().getString(R.string.values_message_bottom));
            // thirdValue is not added, so in this mode only two inputs are seeded and checked.
            editTexts.add(this.firstValue);
            editTexts.add(this.secondValue);
            for (EditText editText : editTexts) {
                // Each tracked input starts as a string of zeros instead of empty.
                editText.setText("00000");
            }
            // On the last diarist input, Enter or D-pad center on key-down hides the keyboard and
            // moves focus to the next button. Returning true consumes the key, while other keys
            // return false and keep their default handling.
            secondValue.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                Utility.dismissKeyboard(getContext(), secondValue);
                                nextButton.requestFocus();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            for (EditText editText : editTexts){
                editText.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.active_edit_text));
            }
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The parsing below runs only when Utility.checkMoneyEditTexts accepts every
                    // tracked input; otherwise a toast is shown and nothing is stored.
                    if (Utility.checkMoneyEditTexts(editTexts)) {
                        ArrayList<API.PriceGroup> priceGroups = new ArrayList<>();
                        API.PriceGroup priceStruct1 = new API.PriceGroup();
                        priceStruct1.type= API.PriceType.HalfPeriod;
                        // Every non-digit is removed before parsing, so a text such as "1.234,56"
                        // becomes 123456. Integer.valueOf throws NumberFormatException if no
                        // digits remain or if they exceed the int range.
                        priceStruct1.price= Integer.valueOf(firstValue.getText().toString().replaceAll("\\D+",""));
                        API.PriceGroup priceStruct2 = new API.PriceGroup();
                        priceStruct2.type= API.PriceType.FullPeriod;
                        priceStruct2.price= Integer.valueOf(secondValue.getText().toString().replaceAll("\\D+",""));
                        priceGroups.add(priceStruct1);
                        priceGroups.add(priceStruct2);
                        // The list replaces any earlier prices in activity.info, with HalfPeriod
                        // first and FullPeriod second.
                        activity.info.prices= priceGroups;
                        SignUpFeaturesFragment featuresFragment = new SignUpFeaturesFragment();
                        getBaseActivity().openFragment(featuresFragment, SignUpActivity.getCONTAINER(), false);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.please_fill_all_inputs), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Party-price layout for every non-diarist kind, with three inputs, all of them
            // tracked.
            view = inflater.inflate(R.layout.fragment_perfil_waiter_value, container, false);

            firstValue = view.findViewById(R.id.fragment_perfil_values_first);
            secondValue = view.findViewById(R.id.fragment_perfil_values_second);
            thirdValue = view.findViewById(R.id.fragment_perfil_values_third);
            final Button nextButton = view.findViewById(R.id.fragment_sign_up_values_next_button);
            TextView textView= view.findViewById(R.id.fragment_values_waiter_prices_text);
            textView.setText(getActivity().getString(R.string.values_signup_waiter));
            firstValue.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.active_edit_text));
            secondValue.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.active_edit_text));
            thirdValue.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.active_edit_text));
            editTexts.add(firstValue);
            editTexts.add(secondValue);
            editTexts.add(thirdValue);
            for (EditText editText : editTexts) {
                // Seeded with four zeros here, against five in the diarist branch.
                editText.setText("0000");
            }
            // Same key handling as in the diarist branch, attached to thirdValue, the last input
            // in this layout.
            thirdValue.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                Utility.dismissKeyboard(getContext(), thirdValue);
                                nextButton.requestFocus();
                                return true;
                            default:
                                break;
                        }
                    }
                    return false;
                }
            });
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Utility.checkMoneyEditTexts(editTexts)) {
                        ArrayList<API.PriceGroup> priceGroups = new ArrayList<>();
                        API.PriceGroup priceStruct1 = new API.PriceGroup();
                        priceStruct1.type= API.PriceType.PartyWedding;
                        // Parsed the same way as in the diarist branch, digits only, so "1.234,56"
                        // gives 123456.
                        priceStruct1.price= Integer.valueOf(firstValue.getText().toString().replaceAll("\\D+",""));
                        API.PriceGroup priceStruct2 = new API.PriceGroup();
                        priceStruct2.type= API.PriceType.PartyKids;
                        priceStruct2.price= Integer.valueOf(secondValue.getText().toString().replaceAll("\\D+",""));
                        API.PriceGroup priceStruct3 = new API.PriceGroup();
                        priceStruct3.type= API.PriceType.PartyOther;
                        priceStruct3.price= Integer.valueOf(thirdValue.getText().toString().replaceAll("\\D+",""));
                        priceGroups.add(priceStruct1);
                        priceGroups.add(priceStruct2);
                        // The order is wedding, kids, other, matching firstValue, secondValue and
                        // thirdValue.
                        priceGroups.add(priceStruct3);
                        activity.info.prices= priceGroups;
                        // An empty features list is set here because this path skips
                        // SignUpFeaturesFragment and opens the bank data step directly.
                        activity.info.features= new ArrayList<>();
                        SignUpBankDataFragment bankFragment = new SignUpBankDataFragment();
                        getBaseActivity().openFragment(bankFragment, SignUpActivity.getCONTAINER(), false);
                    } else {
                        Toast.makeText(getActivity(), getActivity().getString(R.string.please_fill_all_inputs), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        return view;
    }
    //endregion
}
