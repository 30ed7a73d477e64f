/*
 * Final sign-up step: reads and confirms a password, then registers the provider with everything
 * the earlier fragments gathered in activity.info. On a successful registration, the returned user
 * is saved as JSON together with a logged-in flag in shared preferences and set as
 * App.currentUser. SignUpFinishActivity is then opened and the sign-up activity is finished.
 * Validation failures and server errors only show a toast and leave the user on this screen.
 */
package br.com.brasanex.fragment.signup;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.activity.SignUpFinishActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;

/**
 * Fragmento que implementa a entrada de {@link API.SetupPrestador#password} pelo {@link API.Prestador}.
 * Também faz o processo final de SignUp, Registrando o usuário e enviando para a {@link SignUpFinishActivity}.
 */

public class SignUpPasswordFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.fragment_sign_up_password, container, false);
        final SignUpActivity activity= (SignUpActivity)getActivity();
        final EditText passwordInput= view.findViewById(R.id.fragment_sign_up_password_input);
        final EditText confirmPasswordInput= view.findViewById(R.id.fragment_sign_up_confirm_password_input);
        Button nextButton= view.findViewById(R.id.fragment_sign_up_password_next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The length rule is checked before equality, in the branches below as well. So
                // "abc12" reports the six-character rule even when the confirmation differs, while
                // "abcdef" with "abcdeg" reports the mismatch.
                if (passwordInput.getText().toString().length() >= 6
                        && passwordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
                    // Set before the request, so activity.info keeps the password even if
                    // registration fails and the user tries again.
                    activity.info.password= passwordInput.getText().toString();
                    final ProgressDialog dialog= new ProgressDialog(getActivity());
                    dialog.setMessage(getString(R.string.loading));
                    // Not cancelable, so only the callbacks below close it.
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                    API.registerPrestador(activity.info, new API.APICallback<API.Prestador>() {
                        @Override
                        public void onError(APIException e) {
                            dialog.dismiss();
                            Toast.makeText(getContext(), e.getErroMessage(), Toast.LENGTH_SHORT).show();
                            Log.d("teste", "onError: " + e.getErroMessage());
                        }


                        @Override
                        public void onResult(API.Prestador result, API.ReturnType type) {
                            dialog.dismiss();
                            // The whole returned user is serialized. Both preference keys come
                            // from string resources, so any code reading these preferences must
                            // use the same resources.
                            String jsonUser = result.toJSON().toString();

                            SharedPreferences prefs = App.getSharedPreferences();
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString(getResources().getString(R.string.shared_user), jsonUser);
                            editor.putBoolean(getResources().getString(R.string.share_is_loged), true);
                            // apply writes to disk asynchronously, but the in-memory preferences
                            // already hold both values when the next activity starts.
                            editor.apply();
                            App.currentUser= result;
                            Intent intent = new Intent(getActivity(), SignUpFinishActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // The host is finished right after the next activity is started, so
                            // the sign-up activity does not remain behind it.
                            getBaseActivity().finish();

                        }
                    });
                }
                else if (passwordInput.getText().length() < 6){
                    Toast.makeText(getContext(), R.string.password_must_have_6_digits, Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(getContext(), R.string.passwords_dont_match, Toast.LENGTH_SHORT).show();
                    // Both fields are cleared and focus goes back to the first one, so the user
                    // types the pair again.
                    passwordInput.setText("");
                    confirmPasswordInput.setText("");
                    passwordInput.requestFocus();
                }
            }
        });
        return view;
    }
}
