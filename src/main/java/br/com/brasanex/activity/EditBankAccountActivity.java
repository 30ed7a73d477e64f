/*
 * Fills the form from App.getCurrentUser().bankAccount, or checks the checking option when there
 * is no account. The bank is picked from a dialog over App.getAllBanks(). That list is fetched
 * once with API.getBanks and cached in App the first time it is needed. save validates the
 * required fields and builds a new BankAccount from the trimmed inputs. It then sends the account
 * with API.setBankAccount behind a non-cancelable progress dialog and closes the screen on
 * success. The selectedBank field carries the chosen bank from the dialog to save.
 */
package br.com.brasanex.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

import java.util.List;

/**
 * Edits the user's bank account: bank picked from the shared bank list, agency, account and
 * account type. Saving stores the server's reply in App.currentUser and in the stored user JSON.
 */
public class EditBankAccountActivity extends BaseActivity {
    private TextView bankInput;
    private EditText agencyInput, agencyDigitInput, accountInput, accountDigitInput;
    private RadioButton savingsRadio;
    /**
     * Holds the chosen bank, since bankInput only displays it. It is null until an existing
     * account or the dialog sets it, and save refuses to send while it is null.
     */
    private API.Bank selectedBank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_account);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.bank_data));

        bankInput = findViewById(R.id.activity_edit_bank_account_bank_input);
        agencyInput = findViewById(R.id.activity_edit_bank_account_agency_input);
        agencyDigitInput = findViewById(R.id.activity_edit_bank_account_agency_digit_input);
        accountInput = findViewById(R.id.activity_edit_bank_account_account_input);
        accountDigitInput = findViewById(R.id.activity_edit_bank_account_account_digit_input);
        savingsRadio = findViewById(R.id.activity_edit_bank_account_savings_radio);
        RadioButton checkingRadio = findViewById(R.id.activity_edit_bank_account_checking_radio);
        Button saveButton = findViewById(R.id.activity_edit_bank_account_save_button);

        // Requires a current user: the result is dereferenced without a check.
        API.BankAccount account = App.getCurrentUser().bankAccount;
        if (account != null) {
            setBank(account.bank);
            agencyInput.setText(account.agencia);
            agencyDigitInput.setText(account.agenciaDv);
            accountInput.setText(account.conta);
            accountDigitInput.setText(account.contaDv);
            // Both radios are set explicitly, so exactly one is checked whatever the layout's
            // default is.
            savingsRadio.setChecked(account.isSavingAccount);
            checkingRadio.setChecked(!account.isSavingAccount);
        } else {
            checkingRadio.setChecked(true);
        }

        bankInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once App holds a bank list, taps reuse it and no request is made.
                if (App.getAllBanks() != null) {
                    showBanks();
                    return;
                }
                // On error nothing is cached, so the next tap tries the request again.
                API.getBanks(new API.APICallback<List<API.Bank>>() {
                    @Override
                    public void onError(APIException e) {
                        Log.d("teste", "onError: " + e.getErroMessage());
                        Toast.makeText(EditBankAccountActivity.this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult(List<API.Bank> results, API.ReturnType returnType) {
                        // Cached app-wide, so later taps, on this screen or another one using
                        // App.getAllBanks(), skip the network.
                        App.setAllBanks(results);
                        showBanks();
                    }
                });
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The label is only rewritten for a non-null bank, so a null account bank leaves the field's
     * layout text. For example, code "123" and name "Example" give "123 - Example".
     */
    private void setBank(API.Bank bank) {
        selectedBank = bank;
        if (bank != null)
            bankInput.setText(bank.code + " - " + bank.name);
    }

    /**
     * The labels are built in the same order as banks, so the dialog's which index maps straight
     * to banks.get(which). Capturing banks as a final local means a click maps into the list that
     * was shown, even if App's list is replaced while the dialog is open.
     */
    private void showBanks() {
        final List<API.Bank> banks = App.getAllBanks();
        CharSequence[] names = new CharSequence[banks.size()];
        for (int i = 0; i < banks.size(); i++)
            names[i] = banks.get(i).code + " - " + banks.get(i).name;
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.edit_bank_account_select_bank))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBank(banks.get(which));
                    }
                })
                .show();
    }

    /**
     * trim makes whitespace-only input count as empty; for example, "  " in the account field
     * blocks the save.
     */
    private void save() {
        // The agency check digit is optional, as the bank data screen shows it only when present.
        if (selectedBank == null || agencyInput.getText().toString().trim().equals("")
                || accountInput.getText().toString().trim().equals("")
                || accountDigitInput.getText().toString().trim().equals("")) {
            Toast.makeText(this, getString(R.string.please_fill_all_inputs), Toast.LENGTH_SHORT).show();
            return;
        }
        // A fresh object is built rather than editing the current one, so App.currentUser is
        // untouched until the server answers. agenciaDv may be an empty string.
        API.BankAccount account = new API.BankAccount();
        account.bank = selectedBank;
        account.agencia = agencyInput.getText().toString().trim();
        account.agenciaDv = agencyDigitInput.getText().toString().trim();
        account.conta = accountInput.getText().toString().trim();
        account.contaDv = accountDigitInput.getText().toString().trim();
        // A checked savings radio means a savings account; otherwise, since one radio is always
        // checked, it is a checking account.
        account.isSavingAccount = savingsRadio.isChecked();

        // Non-cancelable, so the user cannot dismiss it and tap save again while the request runs;
        // both callbacks dismiss it.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(false);
        dialog.show();
        // API delivers both callbacks on the main thread, so the dialog, the toast and finish can
        // be touched directly.
        API.setBankAccount(account, new API.APICallback<API.BankAccount>() {
            @Override
            public void onError(APIException e) {
                dialog.dismiss();
                Log.d("teste", "onError: " + e.getErroMessage());
                Toast.makeText(EditBankAccountActivity.this, e.getErroMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResult(API.BankAccount result, API.ReturnType returnType) {
                dialog.dismiss();
                // The server's reply is stored, not the local account object. For this call API
                // takes the value from the ResBankAccount reply.
                App.currentUser.bankAccount = result;
                // The whole user is rewritten under the shared_user key, so the stored copy
                // matches App.currentUser; apply writes in the background.
                App.getSharedPreferences().edit()
                        .putString(getString(R.string.shared_user), App.currentUser.toJSON().toString()).apply();
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up acts like Back here as well.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
