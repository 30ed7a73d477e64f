/*
 * Shows the card list with a trailing new-card row and routes taps the same way the address list
 * does. onCreate builds the model list and an adapter over it, then calls updateCards;
 * onCreateView attaches that adapter and a click handler. Tapping a card opens
 * PerfilEditCreditCardFragment in CardActivity with that row's title, and the new-card row starts
 * NewCreditCardActivity for a result. updateCards runs again after an OK result from that
 * activity, or on resume when CardActivity's need-update flag is set, which this class then
 * clears.
 */
package br.com.brasanex.fragment.perfil.credit_card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import br.com.brasanex.R;
import br.com.brasanex.activity.CardActivity;
import br.com.brasanex.activity.NewCreditCardActivity;
import br.com.brasanex.adapter.BaseListAdapter;
import br.com.brasanex.utility.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment que mostra a lista de cartões
 */
public class PerfilCreditCardListFragment extends BaseFragment {

    private ListView listView;
    private BaseListAdapter adapter;
    private List<BaseListAdapter.ListItemModel> list;
    private String creditCard;
    /**
     * Request code matched in onActivityResult to recognise the result coming back from
     * NewCreditCardActivity.
     */
    private static final int NEW_CARD_CODE = 342;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        list = new ArrayList<>();

        creditCard = getResources().getString(R.string.credit_card);
        // R.string.new_credit_card labels the extra row placed after the models, which the click
        // handler expects at position list.size().
        adapter = new BaseListAdapter(getActivity(), R.layout.perfil_basic_list_item, list, R.string.new_credit_card);
        updateCards();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;

        view = inflater.inflate(R.layout.fragment_perfil_credit_card_list, container, false);

        listView = view.findViewById(R.id.fragment_perfil_credit_card_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // o último item da lista é o de novo cartão
                if (position == list.size()) {
                    // Any position below list.size() is a card row and indexes list directly.
                    startActivityForResult(new Intent(getActivity(), NewCreditCardActivity.class), NEW_CARD_CODE);
                } else {
                    ((CardActivity)getActivity()).openFragment(PerfilEditCreditCardFragment.newInstance(list.get(position).getTitle()), CardActivity.getCONTAINER(), true);
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a CardActivity host; clearing the flag after the refresh keeps later resumes
        // from rebuilding the list.
        if (((CardActivity) getActivity()).getNeedUpdate()) {
            updateCards();
            ((CardActivity) getActivity()).setNeedUpdate(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == NEW_CARD_CODE && resultCode == Activity.RESULT_OK) {
            updateCards();
        }
    }

    public void updateCards() {

        // FIXME: NÃO ESTÁ IMPLEMENTADO!!!

    }
}
