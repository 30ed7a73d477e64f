/*
 * Collects the bank account during sign-up and stores it in the hosting SignUpActivity's info. The
 * bank is chosen from a dialog built from App's cached bank list. When the cache is empty, the
 * list is fetched once with API.getBanks and stored back into App. The next button checks the
 * required fields, builds an API.BankAccount, and opens SignUpAddressFragment in the sign-up
 * container. The chosen bank is kept in selectedBank and written back to its label on each resume.
 */
package br.com.brasanex.fragment.signup;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

import java.util.List;

/**
 * Sign-up step for the bank account (bank, agency, account and its type), kept in
 * info.bankAccount; then the address step opens.
 */
public class SignUpBankDataFragment extends BaseFragment {

    /**
     * Cached in onCreate. The host must be a SignUpActivity, or the cast throws.
     */
    private SignUpActivity activity;
    /**
     * Null until a bank is picked from the dialog; the next button refuses to continue while it is
     * null.
     */
    private API.Bank selectedBank;
    /**
     * Kept as a field because showBanks and onResume both write the chosen bank into it.
     */
    private TextView bankInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (SignUpActivity) getBaseActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_bank_data, container, false);

        bankInput = view.findViewById(R.id.fragment_sign_up_bank_data_bank);
        final EditText agencyInput = view.findViewById(R.id.fragment_sign_up_bank_data_agency);
        final EditText agencyDvInput = view.findViewById(R.id.fragment_sign_up_bank_data_agency_dv);
        final EditText accountInput = view.findViewById(R.id.fragment_sign_up_bank_data_account);
        final EditText accountDvInput = view.findViewById(R.id.fragment_sign_up_bank_data_account_dv);
        final RadioButton savingsButton = view.findViewById(R.id.fragment_sign_up_bank_data_savings);
        Button nextButton = view.findViewById(R.id.fragment_sign_up_bank_data_next_button);

        bankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the cache is filled, later taps, even from another screen, show the list at
                // once with no network call.
                if (App.getAllBanks() != null) {
                    showBanks(App.getAllBanks());
                } else {
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage(getString(R.string.loading));
                    dialog.show();
                    API.getBanks(new API.APICallback<List<API.Bank>>() {
                        @Override
                        public void onError(APIException exception) {
                            dialog.dismiss();
                            Log.d("teste", "onError: " + exception.getErroMessage());
                            // The user may have left this step before the reply came back.
                            if (isAdded())
                                Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResult(List<API.Bank> results, API.ReturnType returnType) {
                            dialog.dismiss();
                            // The cache is stored even when the fragment is detached, so the next
                            // open skips the fetch.
                            App.setAllBanks(results);
                            if (isAdded())
                                showBanks(results);
                        }
                    });
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are trimmed before the empty check, so "  1234 " becomes "1234" and input
                // made only of spaces counts as empty.
                String agency = agencyInput.getText().toString().trim();
                String account = accountInput.getText().toString().trim();
                String accountDv = accountDvInput.getText().toString().trim();
                // The agency digit may be empty: many banks have none.
                if (selectedBank == null || agency.isEmpty() || account.isEmpty() || accountDv.isEmpty()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.please_fill_all_inputs), Toast.LENGTH_SHORT).show();
                    return;
                }
                API.BankAccount bankAccount = new API.BankAccount();
                bankAccount.bank = selectedBank;
                bankAccount.agencia = agency;
                // The agency digit is trimmed and stored even when empty.
                bankAccount.agenciaDv = agencyDvInput.getText().toString().trim();
                bankAccount.conta = account;
                bankAccount.contaDv = accountDv;
                // This is false whenever the savings option is not checked.
                bankAccount.isSavingAccount = savingsButton.isChecked();
                activity.info.bankAccount = bankAccount;

                getBaseActivity().openFragment(SignUpAddressFragment.newInstanceSignUp(), SignUpActivity.getCONTAINER(), false);
            }
        });

        return view;
    }

    private void showBanks(final List<API.Bank> banks) {
        // Labels are "code - name" in the same order as banks, so the dialog's which index maps
        // straight back into the list. Tapping the second row gives which = 1 and banks.get(1).
        CharSequence[] names = new CharSequence[banks.size()];
        for (int i = 0; i < banks.size(); i++) {
            names[i] = banks.get(i).code + " - " + banks.get(i).name;
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.signup_select_bank))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedBank = banks.get(which);
                        // The label uses the same "code - name" format as the list rows.
                        bankInput.setText(selectedBank.code + " - " + selectedBank.name);
                    }
                })
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView inflates a new label each time the view is rebuilt, so the chosen bank is
        // written back to it here.
        if (selectedBank != null)
            bankInput.setText(selectedBank.code + " - " + selectedBank.name);
    }
}
