/*
 * Covers screens that no other screen opens, each started by hand the way its code expects: built
 * directly, given extras, or given a fragment through openFragment. Most steps press a view and
 * then run the main looper with idle, because fragment transactions and posted work happen only
 * when the looper runs. The checks read visible state: toasts, list adapters, the fragment in a
 * container, tab positions and the texts of fields. pick answers list dialogs by tapping a row and
 * returns every row the dialog offered. prices turns a price list into a string so one assertion
 * can check it.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.CardActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.NewAddressActivity;
import br.com.brasanex.activity.NewCreditCardActivity;
import br.com.brasanex.activity.RequestActivity;
import br.com.brasanex.activity.ReviewActivity;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.perfil.address.PerfilAddressListFragment;
import br.com.brasanex.fragment.perfil.address.PerfilEditAddressFragment;
import br.com.brasanex.fragment.request_help.ProviderPagerFragment;
import br.com.brasanex.fragment.request_help.RequestHelpFragment;
import br.com.brasanex.fragment.request_help.RequestServiceAddressFragment;
import br.com.brasanex.fragment.signup.SignUpBankDataFragment;
import br.com.brasanex.fragment.signup.SignUpFeaturesFragment;
import br.com.brasanex.fragment.signup.SignUpOldAddressFragment;
import br.com.brasanex.fragment.signup.SignUpTypeFragment;
import br.com.brasanex.fragment.signup.SignUpValuesFragment;
import br.com.brasanex.utility.BaseActivity;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens nothing in the app opens, started the way their code expects. */
public class LooseScreensTest extends ServerTest {

    @Test
    public void newAddressPicksStateThenCityAndRefusesIncompleteForms() {
        // No intent extras and no login are needed; the state and city choices come from data the
        // screen loads by itself.
        NewAddressActivity activity = Robolectric.buildActivity(NewAddressActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.activity_new_address_state_input);
        TextView city = activity.findViewById(R.id.activity_new_address_city_input);
        View finish = activity.findViewById(R.id.activity_new_address_finish_button);
        for (int id : new int[]{R.id.activity_new_address_street_input, R.id.activity_new_address_number_input,
                R.id.activity_new_address_complement_input, R.id.activity_new_address_zip_code_input}) {
            ((EditText) activity.findViewById(id)).setText("x");
        }
        // Street, number, complement and zip are filled with "x" but no state or city is chosen
        // yet, so the form is refused.
        finish.performClick();
        assertEquals(activity.getString(R.string.please_fill_all_inputs), ShadowToast.getTextOfLatestToast());

        // The state field only becomes clickable once its options have loaded; clicking earlier
        // would open no dialog.
        await(state::hasOnClickListeners);
        state.performClick();
        assertEquals(Arrays.asList("SP", "RJ", "MG"), pick(0));
        assertEquals("SP", state.getText().toString());
        // The city field waits on its own listener, which comes after a state is chosen, and the
        // cities offered belong to the state picked at row 0.
        await(city::hasOnClickListeners);
        city.performClick();
        assertEquals(Arrays.asList("São Paulo", "Campinas", "Santos"), pick(1));
        assertEquals("Campinas", city.getText().toString());

        EditText complement = activity.findViewById(R.id.activity_new_address_complement_input);
        complement.setText(" ");
        // The toast count is checked instead of the text. With a whitespace-only complement the
        // count must be 2, and after filling the complement it must still be 2, so a complete form
        // shows no toast.
        finish.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        complement.setText("apto 1");
        finish.performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        activity.findViewById(R.id.activity_new_address_cancel_button).performClick();
        // Cancel reports RESULT_CANCELED to the caller and closes the screen.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addressListShowsTheUsersAddressAndOpensItOrANewOne() {
        // The list shows the logged-in user's address, so a user must be stored before the screen
        // is built.
        logInSeedUser();
        AddressActivity activity = Robolectric.buildActivity(AddressActivity.class).setup().get();
        activity.openFragment(new PerfilAddressListFragment(), AddressActivity.getCONTAINER(), true);
        // The fragment transaction runs only when the looper runs, so the list view does not exist
        // before this call.
        idle();
        ListView listView = activity.findViewById(R.id.fragment_perfil_address_list_listview);
        ListAdapter adapter = listView.getAdapter();
        // Two rows: row 0 is the user's single address, and row 1 is the entry that opens a new
        // address, as the two clicks below show.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(0, null, listView);
        assertEquals(activity.getString(R.string.address), text(row, R.id.basic_list_item_title));
        assertEquals("Rua Augusta, 1500 - Consolação, São Paulo - SP, 01304-001", text(row, R.id.basic_list_item_subtitle));

        // Position 1 starts NewAddressActivity instead of changing fragments, so the check reads
        // the started intent.
        listView.performItemClick(null, 1, 1);
        assertEquals(NewAddressActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Position 0 swaps in the edit fragment, which shows only after idle, with the street
        // split out of the joined line in row 0.
        listView.performItemClick(null, 0, 0);
        idle();
        assertTrue(shown(activity, AddressActivity.getCONTAINER()) instanceof PerfilEditAddressFragment);
        assertEquals("Rua Augusta", text(activity.getWindow().getDecorView(), R.id.fragment_perfil_edit_address_street));
        awaitReplies(); // its city list, or its failure would be told in the next test
    }

    @Test
    public void cardListOffersANewCardWhoseValidityAppearsOnTap() {
        CardActivity cards = Robolectric.buildActivity(CardActivity.class).setup().get();
        ListView listView = cards.findViewById(R.id.fragment_perfil_credit_card_list);
        // With no stored cards the list holds a single row, the one that starts a new card.
        assertEquals(1, listView.getAdapter().getCount());
        listView.performItemClick(null, 0, 0);
        Intent next = shadowOf(cards).getNextStartedActivity();
        assertEquals(NewCreditCardActivity.class.getName(), next.getComponent().getClassName());

        // Built from the intent the list started, so any extras the list put there reach the new
        // screen.
        NewCreditCardActivity card = Robolectric.buildActivity(NewCreditCardActivity.class, next).setup().get();
        View layout = card.findViewById(R.id.activity_new_credit_card_validity_layout);
        // The validity picker stays hidden until the validity field is tapped, and the tap then
        // hides the hint.
        assertEquals(View.GONE, layout.getVisibility());
        card.findViewById(R.id.activity_new_credit_card_validity_input).performClick();
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.activity_new_credit_card_validity_hint).getVisibility());
    }

    @Test
    public void reviewAsksForAScoreBeforeFinishing() {
        // The screen reads "id" and "name" from the intent; the name is shown as given.
        Intent intent = new Intent(context(), ReviewActivity.class).putExtra("id", "s-1").putExtra("name", "Joana");
        ReviewActivity activity = Robolectric.buildActivity(ReviewActivity.class, intent).setup().get();
        assertEquals("Joana", text(activity.getWindow().getDecorView(), R.id.activity_review_name));
        // Finishing with no score chosen is refused with a toast.
        activity.findViewById(R.id.activity_review_finish_button).performClick();
        assertEquals(activity.getString(R.string.give_a_score), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void requestScreensAndOldAddressOpen() {
        RequestActivity request = Robolectric.buildActivity(RequestActivity.class).setup().get();
        // A bare RequestActivity starts on the service address fragment.
        assertTrue(shown(request, RequestActivity.getCONTAINER()) instanceof RequestServiceAddressFragment);
        request.openFragment(new ProviderPagerFragment(), RequestActivity.getCONTAINER(), true);
        idle();
        TabLayout tabs = request.findViewById(R.id.fragment_provider_pager_tablayout);
        assertEquals(request.getString(R.string.informations), tabs.getTabAt(0).getText().toString());
        assertEquals(request.getString(R.string.reviews), tabs.getTabAt(1).getText().toString());
        ViewPager pager = request.findViewById(R.id.fragment_provider_pager_view_pager);
        // Paging to item 1 and running the looper must move the selected tab with it, so the pager
        // and the tabs stay linked.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, tabs.getSelectedTabPosition());

        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.openFragment(SignUpOldAddressFragment.newInstanceSignUp(), SignUpActivity.getCONTAINER(), false);
        idle();
        // A resumed fragment shows that the old-address screen opens without crashing in a fresh
        // SignUpActivity.
        assertTrue(shown(signUp, SignUpActivity.getCONTAINER()).isResumed());
    }

    @Test
    public void requestHelpShowsTabsAndACalendarThatNeverPagesBeforeThisMonth() {
        logInSeedUser();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RequestHelpFragment help = new RequestHelpFragment();
        activity.openFragment(help, MainActivity.getCONTAINER(), true);
        idle();
        TabLayout tabs = activity.findViewById(R.id.fragment_request_help_tab_layout);
        assertEquals(2, tabs.getTabCount());
        // Selecting the second of the two tabs sets the help fragment's kind to Garcom.
        tabs.getTabAt(1).select();
        assertEquals(API.ProfileKind.Garcom, help.getKind());

        TextView month = activity.findViewById(R.id.fragment_calendar_month);
        TextView year = activity.findViewById(R.id.fragment_calendar_year);
        View prev = activity.findViewById(R.id.fragment_calendar_prev);
        View next = activity.findViewById(R.id.fragment_calendar_next);
        String thisMonth = month.getText().toString();
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(String.valueOf(thisYear), year.getText().toString());
        // The month label starts fully transparent, with alpha 0.
        assertEquals(0f, month.getAlpha(), 0f);

        // At the current month, pressing back changes nothing, so the calendar never shows an
        // earlier month.
        prev.performClick();
        assertEquals(thisMonth, month.getText().toString());
        for (int i = 0; i < 12; i++) {
            next.performClick();
        }
        assertEquals(thisMonth, month.getText().toString());
        assertEquals(String.valueOf(thisYear + 1), year.getText().toString());
        // Twelve presses back return from the same month next year to this month, and the
        // thirteenth is refused, so month and year match the start.
        for (int i = 0; i < 13; i++) {
            prev.performClick();
        }
        assertEquals(thisMonth, month.getText().toString());
        assertEquals(String.valueOf(thisYear), year.getText().toString());
    }

    @Test
    public void signUpTypeLeadsToItsPricesThenFeaturesOrBankData() {
        // Picking diarist opens a two-price values form whose fields show amounts in cents
        // formatted with a comma.
        SignUpActivity activity = signUpAt(R.id.fragment_sign_up_type_diarist);
        assertTrue(shown(activity, SignUpActivity.getCONTAINER()) instanceof SignUpValuesFragment);
        EditText first = activity.findViewById(R.id.fragment_perfil_values_first);
        EditText second = activity.findViewById(R.id.fragment_perfil_values_second);
        assertEquals("0,00", first.getText().toString());
        // 12050 is typed as cents, so it would read 120,50, while the second field is left empty
        // and the next press is refused.
        first.setText("12050");
        activity.findViewById(R.id.fragment_sign_up_values_next_button).performClick();
        assertEquals(activity.getString(R.string.please_fill_all_inputs), ShadowToast.getTextOfLatestToast());
        second.setText("20000");
        // The field formats what is typed: 20000 cents becomes 200,00.
        assertEquals("200,00", second.getText().toString());
        activity.findViewById(R.id.fragment_sign_up_values_next_button).performClick();
        idle();
        // Prices are kept as the raw cents typed, in field order, with diarist's two period types.
        assertEquals("[HalfPeriod 12050, FullPeriod 20000]", prices(activity.info.prices));
        assertTrue(shown(activity, SignUpActivity.getCONTAINER()) instanceof SignUpFeaturesFragment);

        // A new activity for the waiter kind, whose values form has three party prices.
        activity = signUpAt(R.id.fragment_sign_up_type_waiter);
        ((EditText) activity.findViewById(R.id.fragment_perfil_values_first)).setText("30000");
        ((EditText) activity.findViewById(R.id.fragment_perfil_values_second)).setText("25000");
        ((EditText) activity.findViewById(R.id.fragment_perfil_values_third)).setText("18000");
        activity.findViewById(R.id.fragment_sign_up_values_next_button).performClick();
        idle();
        assertEquals("[PartyWedding 30000, PartyKids 25000, PartyOther 18000]", prices(activity.info.prices));
        // The waiter path skips the features step, so no features are stored and the next fragment
        // is bank data.
        assertTrue(activity.info.features.isEmpty());
        assertTrue(shown(activity, SignUpActivity.getCONTAINER()) instanceof SignUpBankDataFragment);
    }

    private SignUpActivity signUpAt(int kind) {
        // Each call builds a new SignUpActivity, so the two kinds in the test share no sign-up
        // info.
        SignUpActivity activity = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        activity.openFragment(new SignUpTypeFragment(), SignUpActivity.getCONTAINER(), false);
        idle();
        activity.findViewById(kind).performClick();
        idle();
        return activity;
    }

    /** Taps row which of the latest list dialog and gives the rows it offered. */
    private static List<String> pick(int which) {
        // The latest dialog must be an androidx AlertDialog with a list; any other dialog makes
        // the cast throw.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(list.getAdapter().getItem(i).toString());
        }
        // Labels are read before the tap, because the tap handles the choice and may close the
        // dialog.
        list.performItemClick(null, which, which);
        return labels;
    }

    private static String prices(List<API.PriceGroup> prices) {
        List<String> out = new ArrayList<>();
        for (API.PriceGroup price : prices) {
            // Each group becomes "type price", and List.toString joins them, e.g. "[HalfPeriod
            // 12050, FullPeriod 20000]".
            out.add(price.type + " " + price.price);
        }
        return out.toString();
    }

    private static Fragment shown(BaseActivity activity, int container) {
        // Gives whichever fragment the container holds now, or null if none has been added.
        return activity.getSupportFragmentManager().findFragmentById(container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as pending fragment transactions and
        // work posted by clicks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
