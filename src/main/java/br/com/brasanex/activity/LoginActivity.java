package br.com.brasanex.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.R;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseActivity;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;

public class LoginActivity extends BaseActivity  {
    public final static String EMAIL_TAG = "email";

    private AppEventsLogger logger;

    /**
     * Updates the security provider through Google Play Services; failures are reported but never
     * stop the caller.
     */
    private void updateAndroidSecurityProvider(Activity callingActivity) {
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException e) {
            // Thrown when Google Play Services is not installed, up-to-date, or enabled
            GooglePlayServicesUtil.getErrorDialog(e.getConnectionStatusCode(), callingActivity, 0);
        } catch (GooglePlayServicesNotAvailableException e) {
            Log.e("SecurityException", "Google Play Services not available.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A stored logged-in user goes straight to the main screen.
        if (App.getCurrentUser() != null && App.getSharedPreferences().getBoolean(getString(R.string.share_is_loged), false)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        logger = AppEventsLogger.newLogger(getApplicationContext());
        setContentView(R.layout.activity_login);

        final EditText emailInput = findViewById(R.id.activity_login_email_input);
        final EditText passwordInput = findViewById(R.id.activity_login_password_input);
        CheckBox stayLogedIn = findViewById(R.id.activity_login_stay_logged);
        final Button loginButton = findViewById(R.id.activity_login_login_button);
        TextView registerButton = findViewById(R.id.activity_login_sign_up_button);
        final Button forgotPassword = findViewById(R.id.activity_login_forgot_password_button) ;
        // Stay-logged-in is forced on and then hidden, so the user cannot turn it off.
        stayLogedIn.setChecked(true);
        ArrayList<EditText> inputs = new ArrayList<>();
        inputs.add(emailInput);
        inputs.add(passwordInput);

        stayLogedIn.setVisibility(View.GONE);

            // Both login and sign-up only show the same notice dialog; no request is made from
            // this screen.
            if (loginButton != null) {
                loginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(LoginActivity.this.getApplicationContext().getString(R.string.title_aviso))
                                .setMessage(LoginActivity.this.getApplicationContext().getString(R.string.message_Meajuda1))
                                .setPositiveButton(LoginActivity.this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
            }
            if (registerButton != null) {
                registerButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle(LoginActivity.this.getApplicationContext().getString(R.string.title_aviso))
                                .setMessage(LoginActivity.this.getApplicationContext().getString(R.string.message_Meajuda1))
                                .setPositiveButton(LoginActivity.this.getApplicationContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    }
                });
            }

            // forgotPassword is used without a null check, unlike the two buttons above.
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class)
                            .putExtra(EMAIL_TAG, emailInput.getText().toString()));
                }
            });
    }

    public void logSentFriendRequestEvent() {
        logger.logEvent("sentFriendRequest");
    }
}
