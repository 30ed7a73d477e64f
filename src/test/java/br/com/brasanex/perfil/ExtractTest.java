/*
 * Checks the payments extract: the list of five payments, advancing a payment after a fee
 * confirmation, and how a reused row clears its status and date fields. The drawer and text
 * helpers are package-level statics, so the profile tests reuse them.
 */
package br.com.brasanex.perfil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.ServerTest;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.adapter.NewExtractRecyclerAdapter;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class ExtractTest extends ServerTest {

    /**
     * The drawer action only queues the fragment change; idling the main looper runs it, so the
     * returned activity already shows that screen.
     */
    static MainActivity openFromDrawer(int itemId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu().performIdentifierAction(itemId, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static String text(View view) {
        // The view must be a TextView, or the cast throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    /** The row of the payment of the given client. */
    private static View row(RecyclerView list, String client) {
        // Rows exist only after layout, so the list is measured and laid out on every call; this
        // also picks up rows rebound after an update.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (client.equals(text(list.getChildAt(i), R.id.fragment_extract_main_row_name))) {
                return list.getChildAt(i);
            }
        }
        // Returns null when no row carries this client name, so callers that read from it fail
        // with a NullPointerException.
        return null;
    }

    @Test
    public void advancingAPaymentAsksTheFeeAndTheListShowsItAdvanced() {
        logInSeedUser();
        MainActivity main = openFromDrawer(R.id.menu_extract);
        RecyclerView list = main.findViewById(R.id.fragment_extract_recycler);
        // The adapter is set only once the reply arrives, so the wait also checks that all five
        // payments are loaded.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        View carla = row(list, "Carla Mendes");
        assertEquals("R$ 150,00", text(carla, R.id.fragment_extract_main_row_price));

        carla.findViewById(R.id.fragment_extract_main_row_anticipation_button).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog fee = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation message must quote the fee: 7,50 on the 150,00 payment.
        assertTrue(((TextView) fee.findViewById(android.R.id.message)).getText().toString().contains("R$ 7,50"));
        fee.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The next dialog must be a different instance from the fee dialog, or the wait would end
        // on the dialog just confirmed.
        await(() -> ShadowDialog.getLatestDialog() != fee && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(main.getString(R.string.withdraw_advance_confirmed_title),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        // The row is looked up again on each poll because the list is refreshed: 150,00 less the
        // 7,50 fee gives 142,50.
        await(() -> "R$ 142,50".equals(text(row(list, "Carla Mendes"), R.id.fragment_extract_main_row_price)));
        View advanced = row(list, "Carla Mendes");
        // An advanced payment hides its advance controls and shows as available.
        assertEquals(View.GONE, advanced.findViewById(R.id.fragment_extract_main_row_anticipation_layout).getVisibility());
        assertEquals(main.getString(R.string.avaiable), text(advanced, R.id.fragment_extract_main_row_payment_status));
    }

    @Test
    public void aRowReboundToAPaymentWithoutReleaseDateShowsNoStatus() {
        logInSeedUser();
        MainActivity main = openFromDrawer(R.id.menu_extract);
        RecyclerView list = main.findViewById(R.id.fragment_extract_recycler);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 5);
        NewExtractRecyclerAdapter adapter = (NewExtractRecyclerAdapter) list.getAdapter();
        // The test makes its own holder so it can rebind one row to different positions, as
        // scrolling would.
        NewExtractRecyclerAdapter.ViewHolder holder = adapter.createViewHolder(list, 0);
        View row = holder.itemView;
        adapter.bindViewHolder(holder, 2); // Carla Mendes: to be available on a date
        assertEquals(main.getString(R.string.to_be_avaiable_in), text(row, R.id.fragment_extract_main_row_payment_status));
        adapter.bindViewHolder(holder, 4); // Daniel Rocha: no release date
        assertEquals("Daniel Rocha", text(row, R.id.fragment_extract_main_row_name));
        // Empty strings show that binding a payment with no release date clears the status and
        // date left from position 2.
        assertEquals("", text(row, R.id.fragment_extract_main_row_payment_status));
        assertEquals("", text(row, R.id.fragment_extract_main_row_drawable_date));
    }
}
