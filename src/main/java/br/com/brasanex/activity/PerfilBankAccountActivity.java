/*
 * Shows the signed-in user's bank account from App.currentUser: bank line, agency, account and
 * account type, plus a button that opens EditBankAccountActivity. The screen is refilled on every
 * onResume, so changes made on the edit screen appear on return. The bank name comes from the bank
 * list shared in App. When that list is not loaded yet it is requested from the server, and the
 * bank line is rewritten once the reply arrives.
 */
package br.com.brasanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

import java.util.List;

public class PerfilBankAccountActivity extends BaseActivity {
    private TextView bankView;
    private TextView agencyView;
    private TextView accountView;
    private TextView typeAccount;
    private Button button;

    /**
     * Snapshot of App.currentUser.bankAccount taken on each refresh. The asynchronous callbacks
     * read this field when they run.
     */
    private API.BankAccount bank;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_perfil_edit_credit_card);
        button = findViewById(R.id.fragment_perfil_edit_button);
        agencyView = findViewById(R.id.fragment_perfil_edit_agency);
        accountView = findViewById(R.id.fragment_perfil_edit_account);
        bankView = findViewById(R.id.fragment_perfil_edit_bank);
        typeAccount = findViewById(R.id.fragment_perfil_edit_type_account);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bank_data));

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PerfilBankAccountActivity.this, EditBankAccountActivity.class));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and again on return from the edit screen.
        updateBankInfo();
    }

    public void updateBankInfo() {

        bank = App.currentUser.bankAccount;

        // A one-element array so the anonymous callback can assign the name, since a plain local
        // would have to stay unchanged. It holds an empty string until a matching bank code is
        // found.
        final String[] userBank = {""};
        if (App.getAllBanks() == null) {
            API.getBanks(new API.APICallback<List<API.Bank>>() {
                @Override
                public void onError(APIException exception) {
                    Log.d("teste", "onError: " + exception.getErroMessage());

                }

                @Override
                public void onResult(List<API.Bank> results, API.ReturnType returnType) {
                    App.setAllBanks(results);
                }
            });
        }
        // The request above answers asynchronously, so right after it starts this check still sees
        // null and takes the else branch.
        if (App.getAllBanks() != null) {

            for (API.Bank allBank : App.getAllBanks()) {
                // Banks are matched on code, and the first match ends the search. If no code
                // matches, the name stays empty.
                if (allBank.code.equals(bank.bank.code)) {
                    userBank[0] = allBank.name;
                    break;
                }
            }
        } else {

            API.getBanks(new API.APICallback<List<API.Bank>>() {
                @Override
                public void onError(APIException exception) {
                    Toast.makeText(PerfilBankAccountActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResult(List<API.Bank> results, API.ReturnType returnType) {
                    App.setAllBanks(results);
                    for (API.Bank allBank : App.getAllBanks()) {
                        if (allBank.code.equals(bank.bank.code)) {
                            userBank[0] = allBank.name;
                            // the bank name arrives after the view was filled
                            bankView.setText(bank.bank.code + " - " + userBank[0]);
                            break;
                        }
                    }
                }
            });
        }

        // When the list was not loaded, userBank[0] is still empty here, so the line shows the bank
        // code followed by " - " until the callback rewrites it.
        bankView.setText(bank.bank.code + " - " + userBank[0]);
        // The agency check digit is appended only when non-empty: agencia 1234 with agenciaDv 5
        // gives "1234 - 5", and with an empty agenciaDv just "1234".
        agencyView.setText(bank.agencia + ((!bank.agenciaDv.equals("") ? " - " + bank.agenciaDv : "")));
        accountView.setText(bank.conta + " - " + bank.contaDv);

        // Any account not flagged as savings is shown as checking.
        if (bank.isSavingAccount) {
            typeAccount.setText(getString(R.string.savings_account));
        } else {
            typeAccount.setText(getString(R.string.checking_account));
        }
    }

}
