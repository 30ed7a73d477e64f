/*
 * Shows the credit-card form: name, number, security code, and a month/year validity entry that
 * stays hidden behind a hint until tapped. The five text inputs are gathered into a list in form
 * order. The toolbar up arrow closes the screen like the back button.
 */
package br.com.brasanex.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.brasanex.R;
import br.com.brasanex.utility.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class NewCreditCardActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_credit_card);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.new_credit_card));

        // These locals are captured by the anonymous listeners below. Java allows that because
        // none of them is reassigned.
        EditText nameInput = findViewById(R.id.activity_new_credit_card_name_input);
        EditText numberInput = findViewById(R.id.activity_new_credit_card_number_input);
        EditText securityCodeInput = findViewById(R.id.activity_new_credit_card_security_code_input);
        EditText validityYearInput = findViewById(R.id.activity_new_credit_card_validity_year);
        EditText validityMonthInput = findViewById(R.id.activity_new_credit_card_validity_month);

        LinearLayout validityLayout = findViewById(R.id.activity_new_credit_card_validity_layout);
        TextView validityHint = findViewById(R.id.activity_new_credit_card_validity_hint);
        RelativeLayout validityInput = findViewById(R.id.activity_new_credit_card_validity_input);

        Button finishButton = findViewById(R.id.activity_new_credit_card_finish_button);

        List<EditText> editTextList = new ArrayList<>();
        editTextList.add(nameInput);
        editTextList.add(numberInput);
        editTextList.add(securityCodeInput);
        editTextList.add(validityMonthInput);
        editTextList.add(validityYearInput);

        // Tapping the validity area swaps the hint for the month and year fields. Nothing here
        // swaps them back, so after the first tap they stay shown.
        validityInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE rather than INVISIBLE, so the hint gives up its space to the layout that
                // replaces it.
                validityHint.setVisibility(View.GONE);
                validityLayout.setVisibility(View.VISIBLE);
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts like the back button, and the superclass still receives the item
        // afterward.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
