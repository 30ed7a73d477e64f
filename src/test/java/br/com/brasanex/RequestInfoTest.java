/*
 * Tests the service details screen, reached the way a user gets there. Each test opens
 * MainActivity as the seed provider, picks a drawer panel, taps a row by client name and starts
 * the details activity from the intent MainActivity queued. It then presses the finish or cancel
 * button, accepts the dialogs, waits for the screen to finish, and reads the service's status or
 * pool membership straight from the stub server state. Row lookup, panel listing and dialog clicks
 * come from ControlPanelTest; every wait goes through await, which idles the main looper between
 * checks.
 */
package br.com.brasanex;

import static br.com.brasanex.ControlPanelTest.assertReboundRowShowsThePlaceholder;
import static br.com.brasanex.ControlPanelTest.clickDialogButton;
import static br.com.brasanex.ControlPanelTest.panel;
import static br.com.brasanex.ControlPanelTest.row;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.RequestInfoActivity;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonPrimitive;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Service details against the stub server, opened from the panels as a person does. */
@Config(qualifiers = "w400dp-h2400dp")
public class RequestInfoTest extends ServerTest {

    /**
     * The finish button's label and visibility change with the service state, so tests read it as
     * well as click it.
     */
    static final int FINISH = R.id.activity_request_info_finish_button;
    static final int CANCEL = R.id.activity_request_info_cancel_button;
    static final int STATUS = R.id.activity_request_info_status_textview;

    /**
     * Set by open and read by tap to collect the started intent, so tap only works after open.
     */
    MainActivity main;

    /**
     * Reads the status from the server record rather than from the screen, so it reflects what the
     * app's calls actually changed.
     */
    String status(String id) {
        return ControlPanelTest.service(server, id).get("status").getAsString();
    }

    boolean inPool(String id) {
        // True when the service's poolId array holds the provider id "prestador-1"; Gson's
        // contains compares JSON elements by value, so a new JsonPrimitive matches.
        return ControlPanelTest.service(server, id).getAsJsonArray("poolId").contains(new JsonPrimitive("prestador-1"));
    }

    /** Opens MainActivity, then the drawer item (0 for the first screen), and returns its list. */
    RecyclerView open(int menuItem, int listId) {
        // Logging in first matters: MainActivity is built only after the current user and the
        // logged-in flag have been stored.
        logInSeedUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Zero keeps the screen MainActivity opens by default; performIdentifierAction runs the
        // drawer item's handler as a tap would.
        if (menuItem != 0)
            ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu().performIdentifierAction(menuItem, 0);
        // The list fills from a server reply, so the wait ends only once the view exists and has
        // at least one bound row; returning earlier would find no rows to tap.
        await(() -> main.findViewById(listId) != null && ((RecyclerView) main.findViewById(listId)).getChildCount() > 0);
        return main.findViewById(listId);
    }

    /** Taps a row and starts the details screen it asks for. */
    RequestInfoActivity tap(RecyclerView list, String client) {
        // The click makes MainActivity queue a start intent, which the shadow hands back; nothing
        // runs until it is built below.
        row(list, client).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // setup runs create, start and resume, so the screen begins loading with that intent's
        // extras.
        return Robolectric.buildActivity(RequestInfoActivity.class, intent).setup().get();
    }

    static TextView view(android.app.Activity activity, int id) {
        return activity.findViewById(id);
    }

    static String dialogText(int id) {
        // Reads a text view of whichever dialog was shown last, so it must be called right after
        // the click that opens the dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void jokerPanelEntersAndQuitsThePool() {
        RecyclerView list = open(R.id.menu_control_panel_joker, R.id.fragment_control_panel_joker_recycler);
        assertEquals("Painel coringa", main.getSupportActionBar().getTitle().toString());
        // panel returns section headers, marked with "#", and client names in display order, so
        // this pins both grouping and order.
        assertEquals(List.of("# Serviços", "Mariana Costa", "# Aguardando confirmação", "Lucas Ferreira"), panel(list));

        RequestInfoActivity info = tap(list, "Mariana Costa");
        final TextView enter = view(info, FINISH);
        // The label depends on the loaded service, so it is awaited before clicking.
        await(() -> enter.getText().toString().equals("Entrar na fila"));
        enter.performClick();
        assertEquals("Entrar na fila", dialogText(androidx.appcompat.R.id.alertTitle));
        clickDialogButton(BUTTON_POSITIVE);
        // The activity finishes only after the server answers, so isFinishing marks the end of the
        // round trip.
        await(() -> info.isFinishing());
        assertTrue(inPool("service-joker-open"));
        assertEquals("Você entrou na fila", ShadowToast.getTextOfLatestToast());

        // the same row, opened again before the list reloads: the provider is in already, so the pool
        // does not change and the app says so
        RequestInfoActivity again = Robolectric.buildActivity(RequestInfoActivity.class, info.getIntent()).setup().get();
        final TextView confirm = view(again, FINISH);
        // The same intent now yields a different label, which shows the screen reloads the service
        // instead of reusing the list's data.
        await(() -> confirm.getText().toString().equals("Confirmar serviço"));
        confirm.performClick();
        clickDialogButton(BUTTON_POSITIVE);
        await(() -> again.isFinishing());
        assertEquals("Ocorreu um erro. Entre em contato com o suporte para mais informações", ShadowToast.getTextOfLatestToast());

        // reopened with Mariana Costa (a picture) waiting too: her row rebound to Lucas Ferreira (none) shows the placeholder
        list = open(R.id.menu_control_panel_joker, R.id.fragment_control_panel_joker_recycler);
        // After joining, the open section is empty and both clients sit under the waiting header.
        assertEquals(List.of("# Aguardando confirmação", "Lucas Ferreira", "Mariana Costa"), panel(list));
        assertReboundRowShowsThePlaceholder(list, 5, 4);

        RequestInfoActivity quit = tap(list, "Lucas Ferreira");
        // While already in the pool the finish button is hidden, so leaving goes through cancel.
        assertEquals(View.GONE, quit.findViewById(FINISH).getVisibility());
        view(quit, CANCEL).performClick();
        clickDialogButton(BUTTON_POSITIVE);
        await(() -> quit.isFinishing());
        // A different service id than the one joined above, so this checks the seeded in-pool
        // service.
        assertFalse(inPool("service-joker-in-pool"));
    }

    @Test
    public void cancellingWarnsWithinADayAndReportsTheServersRefusal() {
        // Zero keeps the first screen, the plain control panel list.
        RecyclerView list = open(0, R.id.fragment_control_panel_recycler);

        RequestInfoActivity soon = tap(list, "Bruno Lima");
        view(soon, CANCEL).performClick();
        // A service starting within a day shows the 24-hour warning first and then the usual
        // confirmation; both must be accepted before the call is made.
        assertEquals(soon.getString(R.string.cancel_warning_24), dialogText(android.R.id.message));
        clickDialogButton(BUTTON_POSITIVE);
        assertEquals(soon.getString(R.string.sure_cancel), dialogText(android.R.id.message));
        clickDialogButton(BUTTON_POSITIVE);
        await(() -> soon.isFinishing());
        assertEquals("CanceledByProvider", status("service-accepted-soon"));

        // A later service skips the warning and goes straight to the confirmation.
        RequestInfoActivity later = tap(list, "Carla Mendes");
        // Kept to rebuild a screen that still offers cancelling after the server has already
        // cancelled the service.
        Intent intent = later.getIntent();
        view(later, CANCEL).performClick();
        assertEquals(later.getString(R.string.sure_cancel), dialogText(android.R.id.message));
        clickDialogButton(BUTTON_POSITIVE);
        await(() -> later.isFinishing());
        assertEquals("CanceledByProvider", status("service-accepted-later"));

        // a stale screen: the server refuses and its text is shown
        RequestInfoActivity stale = Robolectric.buildActivity(RequestInfoActivity.class, intent).setup().get();
        view(stale, CANCEL).performClick();
        clickDialogButton(BUTTON_POSITIVE);
        // The refusal comes back with the server reply, so the toast is polled rather than read at
        // once.
        await(() -> "Só é possível cancelar um serviço confirmado".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void statusesShowTheirTextsRefusingAndSupportChat() {
        RecyclerView list = open(0, R.id.fragment_control_panel_recycler);
        RequestInfoActivity completed = tap(list, "Gabriela Nunes");
        // A finished service shows its status label, another action bar title and no finish
        // button.
        assertEquals("CONCLUÍDO", view(completed, STATUS).getText().toString());
        assertEquals("Finalizados", completed.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, completed.findViewById(FINISH).getVisibility());

        RequestInfoActivity proposal = tap(list, "Ana Souza");
        // On a proposal the cancel button rejects, and the server then records "Refused" rather
        // than a provider cancellation.
        view(proposal, CANCEL).performClick();
        assertEquals(proposal.getString(R.string.are_you_sure_you_want_to_reject), dialogText(android.R.id.message));
        clickDialogButton(BUTTON_POSITIVE);
        await(() -> proposal.isFinishing());
        assertEquals("Refused", status("service-proposal"));

        RequestInfoActivity claimed = tap(list, "Eduarda Castro");
        TextView support = view(claimed, FINISH);
        // For this service the finish button is relabelled and opens the support chat instead of
        // acting on the service.
        assertEquals("Falar com o suporte", support.getText().toString());
        shadowOf(claimed.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        support.performClick();
        assertEquals(ZopimChatActivity.class.getName(),
                shadowOf(claimed).getNextStartedActivity().getComponent().getClassName());
        // The chat's visitor info is filled in before the chat screen starts, so it can be checked
        // right after the click.
        assertEquals("Maria da Silva", ZopimChat.getVisitorInfo().getName());
    }

    @Test
    public void aPushWithOnlyAnIdLoadsTheService() {
        logInSeedUser();
        // Only the id extra is given; the screen must fetch the rest from the server, which is why
        // the name is awaited.
        Intent push = new Intent(context(), RequestInfoActivity.class).putExtra(RequestInfoActivity.ID_TAG, "service-canceled-by-client");
        final RequestInfoActivity info = Robolectric.buildActivity(RequestInfoActivity.class, push).setup().get();
        await(() -> view(info, R.id.activity_request_info_name).getText().toString().equals("Igor Tavares"));
        assertEquals("CANCELADO PELO CLIENTE", view(info, STATUS).getText().toString());
        info.onBackPressed();
        // Opened straight from an intent like this, back starts MainActivity explicitly, and that
        // start is what is checked.
        assertEquals(MainActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }
}
