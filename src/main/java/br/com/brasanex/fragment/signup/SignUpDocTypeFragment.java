/*
 * Shows two buttons that open the photo step for either document, passing on whether the flow is
 * sign-up or editing. The mode travels as an enum ordinal in the fragment arguments and is read
 * back in onCreate. It then decides both the mode handed to SignUpPhotoFragment and which activity
 * container that fragment replaces.
 */
package br.com.brasanex.fragment.signup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import br.com.brasanex.R;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.utility.BaseFragment;

/**
 * Step where the user picks the document to photograph, RG or CNH. Used in the sign-up
 * (SignUpActivity) and to replace the documents (DocumentsActivity).
 */
public class SignUpDocTypeFragment extends BaseFragment {

    private static final String TYPE = "type";

    private Type type;

    /**
     * The ordinal is stored in the arguments of this fragment and of SignUpPhotoFragment.
     */
    public enum Type {
        SignUp,
        Edit
    }

    public static SignUpDocTypeFragment newInstanceSignUp() {
        return newInstance(Type.SignUp);
    }

    public static SignUpDocTypeFragment newInstanceEdit() {
        return newInstance(Type.Edit);
    }

    private static SignUpDocTypeFragment newInstance(Type type) {
        SignUpDocTypeFragment fragment = new SignUpDocTypeFragment();
        Bundle bundle = new Bundle();
        // Only the ordinal is stored, so reordering or removing constants changes how existing
        // arguments are read.
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This relies on arguments set by newInstance, and the stored ordinal indexes values(),
        // e.g. 1 gives Edit.
        type = Type.values()[getArguments().getInt(TYPE)];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_doc_type, container, false);

        Button rgButton = view.findViewById(R.id.fragment_sign_up_doc_type_rg);
        Button cnhButton = view.findViewById(R.id.fragment_sign_up_doc_type_cnh);

        rgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false keeps this step off the back stack, so Back does not return to the
                // choice.
                getBaseActivity().openFragment(SignUpPhotoFragment.newInstanceFrontRgr(type), getContainer(), false);
            }
        });

        cnhButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().openFragment(SignUpPhotoFragment.newInstanceCnh(type), getContainer(), false);
            }
        });

        return view;
    }

    /**
     * SignUp targets the sign-up activity's container, and every other mode targets
     * DocumentsActivity.CONTAINER, which must match the activity actually hosting this fragment.
     */
    private int getContainer() {
        if (type == Type.SignUp)
            return SignUpActivity.getCONTAINER();
        return DocumentsActivity.CONTAINER;
    }
}
