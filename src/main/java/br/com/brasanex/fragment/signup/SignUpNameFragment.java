/*
 * Collects the provider's name, email, CPF and phone as the first sign-up step and stores them in
 * the host SignUpActivity's shared info object. onCreateView replaces activity.info with a new
 * API.SetupPrestador, so each time this view is built any data gathered earlier is discarded. The
 * next button runs three checks in order: all four inputs are non-empty, the masked CPF is not a
 * repeated-digit sequence, and the server accepts the email and CPF. Only after the server answers
 * true are the values unmasked, copied into activity.info and the flow moved on to
 * SignUpPhotoFragment.
 */
package br.com.brasanex.fragment.signup;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.utility.Mask;
import br.com.brasanex.utility.Utility;

import com.facebook.FacebookSdk;

import java.util.ArrayList;

/**
 * Fragmento com a Ui para entrada dos dados de {@link API.SetupPrestador}.
 * Esses dados são: {@link API.SetupPrestador#name}, {@link API.SetupPrestador#phone}, {@link API.SetupPrestador#email}, {@link API.SetupPrestador#cpf}
 */
public class SignUpNameFragment extends Fragment {

    /**
     * Host activity, cast once in onCreate; it owns the info object that each sign-up fragment
     * fills.
     */
    private SignUpActivity activity;
    private String cpf;

    //------------------------------------------------------------------------------------------||
    //region Lifecycle ||
    //------------------------------------------------------------------------------------------||
    @Override
    public void onCreate(Bundle saved){
        super.onCreate(saved);
        // Throws ClassCastException if this fragment is hosted by any activity other than
        // SignUpActivity.
        this.activity= (SignUpActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState){
        View view= inflater.inflate(R.layout.fragment_sign_up_name, container, false);
        final EditText nameInput= view.findViewById(R.id.fragment_sign_up_name_input);
        final EditText emailInput= view.findViewById(R.id.fragment_sign_up_email_input);
        final EditText cpfInput= view.findViewById(R.id.fragment_sign_up_cpf_input);
        final EditText phoneInput= view.findViewById(R.id.fragment_sign_up_phone_input);
        Button nextButton=view.findViewById(R.id.fragment_sign_up_name_next_button);
        this.activity.info= new API.SetupPrestador();
        // From here on the phone and CPF inputs hold masked text, which is why the CPF check below
        // compares masked strings and why both values are unmasked before they are stored.
        phoneInput.addTextChangedListener(Mask.insert("(##)#####-####", phoneInput));
        cpfInput.addTextChangedListener(Mask.insert("###.###.###-##", cpfInput));
        // Gathered so that one call can test every input for emptiness.
        final ArrayList<EditText> editTexts= new ArrayList<>();
        editTexts.add(cpfInput);
        editTexts.add(nameInput);
        editTexts.add(phoneInput);
        editTexts.add(emailInput);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utility.checkAllEditTextsNotEmpty(editTexts)) {
                    // isValidCPF compares the masked text, so the input must already carry the mask.
                    if (isValidCPF(cpfInput.getText().toString())) {
                        // The user cannot dismiss this dialog, so it stays up until one of the two
                        // callbacks below dismisses it.
                        final ProgressDialog dialog= new ProgressDialog(getContext());
                        dialog.setMessage(getString(R.string.loading));
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                        // The CPF is sent with its mask still applied, and the email is sent as
                        // typed.
                        API.checkEmailCpfUsable(emailInput.getText().toString(), cpfInput.getText().toString(), new API.APIBooleanCallback() {
                            @Override
                            public void onError(APIException e) {
                                dialog.dismiss();
                                // On failure the inputs keep their contents, so the user can press
                                // next again.
                                Toast.makeText(getContext(), e.getErrorMessage(), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResult(boolean result, API.ReturnType type) {
                                dialog.dismiss();
                                if (result) {
                                    // The unmasked text is written back into the inputs before the
                                    // reads below, which take the stored values from the inputs
                                    // and not from local strings.
                                    phoneInput.setText(Mask.unmask(phoneInput.getText().toString()));
                                    cpfInput.setText(Mask.unmask(cpfInput.getText().toString()));
                                    activity.info.name= nameInput.getText().toString();
                                    activity.info.cpf= cpfInput.getText().toString();
                                    activity.info.email= emailInput.getText().toString();
                                    activity.info.phone= phoneInput.getText().toString();
                                    SignUpPhotoFragment photoFragment= SignUpPhotoFragment.newInstanceAvatar();
                                    // activity.info now holds the four fields, and
                                    // SignUpPhotoFragment is opened in avatar mode in the sign-up
                                    // container.
                                    activity.openFragment(photoFragment, SignUpActivity.getCONTAINER(), false);
                                } else {
                                    // A false result leaves every field as it is and only shows
                                    // the message.
                                    Toast.makeText(getContext(), R.string.invalid_email_CPF, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    Toast.makeText(getContext(),getContext().getString(R.string.please_fill_all_inputs) ,Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }
    //endregion

    /**
     * Metodo para validar CPF removendo CPFs não válidos
     */

//----------------------------------------------------------------------------------------------||
    // region CPF ||
    // ---------------------------------------------------------------------------------------------||
     private static boolean isValidCPF(String cpf) {
        // Rejects only the ten masked strings in which one digit repeats. For example,
        // "111.111.111-11" returns false, while "123.456.789-09" and an unmasked "11111111111"
        // both return true. Any other string passes, whatever its length.
        if (cpf.equals("000.000.000-00") ||
                cpf.equals("111.111.111-11") ||
                cpf.equals("222.222.222-22") ||
                cpf.equals("333.333.333-33") ||
                cpf.equals("444.444.444-44") ||
                cpf.equals("555.555.555-55") ||
                cpf.equals("666.666.666-66") ||
                cpf.equals("777.777.777-77") ||
                cpf.equals("888.888.888-88") ||
                cpf.equals("999.999.999-99")) {
            // The static method has no fragment context, so the toast uses the application context
            // from FacebookSdk. This toast is the only feedback the click handler gives for a
            // rejected CPF.
            Toast.makeText(FacebookSdk.getApplicationContext(), "CPF Inválido", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

}
    //endregion
