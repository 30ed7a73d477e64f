package br.com.brasanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import br.com.brasanex.R;
import br.com.brasanex.utility.BaseActivity;

/**
 * Welcome screen shown after the registration; its button opens the main screen with the
 * training first.
 */
public class SignUpFinishActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_finish);

        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(getString(R.string.signup_title));

        Button button = findViewById(R.id.activity_sign_up_finish_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MainActivity opens the training when this extra is present.
                Intent intent = new Intent(SignUpFinishActivity.this, MainActivity.class);
                intent.putExtra("isNewUser", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
