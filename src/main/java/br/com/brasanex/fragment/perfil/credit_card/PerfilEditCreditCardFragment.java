/*
 * Holds the title of the card screen: newInstance puts it in the arguments, onCreate reads it back
 * into title, and onCreateView inflates the fixed layout. PerfilCreditCardListFragment passes the
 * tapped row's title, and onCreate needs the arguments that only newInstance sets.
 */
package br.com.brasanex.fragment.perfil.credit_card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import br.com.brasanex.R;

public class PerfilEditCreditCardFragment extends Fragment {

    private static final String TITLE_TAG = "title";
    private static final String CARD_TAG = "card";
    private String title;

    /**
     * Arguments, unlike constructor fields, survive when Android recreates the fragment.
     */
    public static PerfilEditCreditCardFragment newInstance(String title) {
        PerfilEditCreditCardFragment fragment = new PerfilEditCreditCardFragment();
        Bundle args = new Bundle();
        args.putString(TITLE_TAG, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_perfil_edit_credit_card, container, false);
        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString(TITLE_TAG);
    }

}
