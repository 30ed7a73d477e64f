/*
 * Checks the reset code and new password the user typed, then sends them with the stored reset
 * token to API.validateCode. The checks run in order: all three fields filled, password at least 6
 * characters, then password equal to its confirmation. The first failure shows a toast and stops.
 * The request is built in the hosting ForgotPasswordInitActivity's info field. On success the user
 * is sent to LoginActivity and this activity finishes.
 */
package br.com.brasanex.fragment.forgot;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.activity.ForgotPasswordInitActivity;
import br.com.brasanex.activity.LoginActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

/**
 * Second step of the password reset: the code sent by e-mail and the new password, sent with the
 * token stored by ForgotPasswordActivity under "resettokenforgot".
 */
public class forgotPasswordFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password, container, false);
        final EditText codeInput = view.findViewById(R.id.fragment_forgot_password_code_input);
        final EditText passwordInput = view.findViewById(R.id.fragment_forgot_password_password_input);
        final EditText confirmPasswordInput = view.findViewById(R.id.fragment_forgot_password_confirm_password_input);
        Button sendButton = view.findViewById(R.id.fragment_forgot_password_send_button);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is trimmed. The password keeps its spaces, so " abcde" counts as 6
                // characters and must match the confirmation exactly.
                String code = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (code.equals("") || password.equals("") || confirmPasswordInput.getText().toString().equals("")) {
                    Toast.makeText(getContext(), R.string.please_fill_all_inputs, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same rules as the sign-up password: at least 6 characters, checked first, then
                // both fields equal.
                if (password.length() < 6) {
                    Toast.makeText(getContext(), R.string.password_must_have_6_digits, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Example: "secret1" against "secret2" passes the length check and fails here.
                // Both password fields are cleared and focus returns to the first, while the code
                // stays filled.
                if (!password.equals(confirmPasswordInput.getText().toString())) {
                    Toast.makeText(getContext(), R.string.passwords_dont_match, Toast.LENGTH_SHORT).show();
                    passwordInput.setText("");
                    confirmPasswordInput.setText("");
                    passwordInput.requestFocus();
                    return;
                }

                // The host must be a ForgotPasswordInitActivity, or the cast throws. info is
                // replaced on each tap, so a retry carries nothing from an earlier attempt.
                ForgotPasswordInitActivity activity = (ForgotPasswordInitActivity) getActivity();
                activity.info = new API.SetupReset();
                // The token is read at tap time, so the latest value saved under this key is sent.
                activity.info.token = App.getSharedPreferences().getString("resettokenforgot", "");
                activity.info.code = code;
                activity.info.password = password;

                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.loading));
                // The dialog is not cancelable, so it stays up until the reply arrives.
                dialog.setCancelable(false);
                dialog.show();
                API.validateCode(activity.info, new API.APIVoidCallback() {
                    @Override
                    public void onError(APIException e) {
                        dialog.dismiss();
                        Log.d("teste", "onError: " + e.getErroMessage());
                        if (isAdded())
                            Toast.makeText(getContext(), e.getErroMessage(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResult() {
                        dialog.dismiss();
                        if (!isAdded())
                            return;
                        Toast.makeText(getContext(), R.string.forgot_password_changed, Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        // CLEAR_TOP removes activities above an existing LoginActivity in the
                        // stack. finish() also ends this one, so Back does not return to the reset
                        // form.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        getActivity().finish();
                    }
                });
            }
        });
        return view;
    }
}
