package br.com.brasanex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

/**
 * Requests a password reset link for the typed email and stores the returned token for the next
 * step.
 */
public class ForgotPasswordActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);
        getSupportActionBar().setTitle(getString(R.string.i_forgot_password));
        getSupportActionBar().setHomeButtonEnabled(true);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        Bundle extra = getIntent().getExtras();

        final EditText emailInput = findViewById(R.id.activity_forgot_password_email_input);
        Button sendButton = findViewById(R.id.activity_forgot_password_send_button);

        // Expects an "email" extra; if the intent carries no extras at all, getExtras() is null
        // and this line throws.
        emailInput.setText(extra.getString(LoginActivity.EMAIL_TAG));


        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Blank or whitespace-only input is rejected before any request, but the untrimmed
                // text is what gets sent.
                if (!emailInput.getText().toString().trim().equals("")) {

                    final ProgressDialog progresso = new ProgressDialog(ForgotPasswordActivity.this);
                    progresso.setMessage(getString(R.string.request_new_password_message));
                    progresso.show();

                    API.sendPasswordLink(emailInput.getText().toString(), new API.APIStringCallback() {
                        @Override
                        public void onError(APIException error) {
                            progresso.dismiss();
                            Toast.makeText(ForgotPasswordActivity.this, error.getErroMessage(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResult(String token, API.ReturnType type) {
                          // A null token counts as failure even when the call itself succeeded, so
                          // the user gets the retry message.
                          if (token != null) {
                                progresso.dismiss();

                                SharedPreferences.Editor edit = App.getSharedPreferences().edit();
                                // The next activity reads the reset token under this key, so the
                                // key must stay in sync with it.
                                edit.putString("resettokenforgot",token);
                                edit.apply();

                                Intent it = new Intent(ForgotPasswordActivity.this, ForgotPasswordInitActivity.class);
                            startActivity(it);
                              finish();
                            }else {
                               progresso.dismiss();
                              Toast.makeText(ForgotPasswordActivity.this, "Não foi possivel encaminhar o email.Verifique se você digitou corretamente no campo", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.forgot_password_empty_message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
