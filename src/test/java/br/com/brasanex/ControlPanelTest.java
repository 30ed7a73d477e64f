/*
 * Drives the main screen's control panel through Robolectric against the stub server. The tests
 * cover the section layout, accepting a proposal, selecting and deleting finished services, and a
 * section header that appears after its data changes. The helpers read the RecyclerView's attached
 * children, which are only the rows laid out; the tall w400dp-h2400dp configuration lets the whole
 * list be laid out at once, so panel() sees every row. The UI changes the server's state, and
 * service() and status() read that state back.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.RequestInfoActivity;
import br.com.brasanex.adapter.ControlPanelRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.server.StubServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The control panel, the first screen of the drawer, against the stub server. */
@Config(qualifiers = "w400dp-h2400dp")
public class ControlPanelTest extends ServerTest {

    /** The panel as a person reads it: "# header" lines and client names, top to bottom. */
    static List<String> panel(RecyclerView list) {
        // Only children currently attached are read. A row with the header text view counts as a
        // header, even if it also has a name. A row with a name counts as a client. A row with
        // neither is skipped.
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.control_panel_toolbar_text);
            TextView name = row.findViewById(R.id.control_panel_name);
            if (header != null)
                lines.add("# " + header.getText());
            else if (name != null)
                lines.add(name.getText().toString());
        }
        return lines;
    }

    /**
     * Returns the inner row layout rather than the item view, because the tests click and read the
     * background color on that layout.
     */
    static View row(RecyclerView list, String clientName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.control_panel_name);
            if (name != null && name.getText().toString().equals(clientName))
                return list.getChildAt(i).findViewById(R.id.control_panel_row_layout);
        }
        // Throws instead of returning null, so a missing row fails with the client's name rather
        // than with a NullPointerException later.
        throw new AssertionError("no row for " + clientName);
    }

    /** Binds the row at {@code from} (a client with a picture), rebinds it to {@code to} (none). */
    static void assertReboundRowShowsThePlaceholder(RecyclerView list, int from, int to) {
        // A fresh holder outside the list, bound first to one position and then to another,
        // reproduces a recycled row. In the panel's order, position 4 is Carla Mendes and position
        // 3 is Bruno Lima, so the picture from the first bind must be replaced by the placeholder.
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder rebound = adapter.createViewHolder(list, adapter.getItemViewType(from));
        adapter.bindViewHolder(rebound, from);
        adapter.bindViewHolder(rebound, to);
        Drawable avatar = ((ImageView) rebound.itemView.findViewById(R.id.control_panel_avatar)).getDrawable();
        // A null drawable maps to 0 so the assert fails with a value mismatch. getCreatedFromResId
        // tells which resource the drawable was loaded from.
        assertEquals(R.drawable.avatar_placeholder, avatar == null ? 0 : shadowOf(avatar).getCreatedFromResId());
    }

    /**
     * Looks up the stub server's current "services" array by id. A null result means the service
     * is no longer there, which is how the tests check a deletion.
     */
    static JsonObject service(StubServer server, String id) {
        for (JsonElement s : server.state().getAsJsonArray("services"))
            if (s.getAsJsonObject().get("id").getAsString().equals(id))
                return s.getAsJsonObject();
        return null;
    }

    String status(String id) {
        JsonObject s = service(server, id);
        // Null when the service is gone, otherwise its status string, such as "Accepted" or
        // "Completed".
        return s == null ? null : s.get("status").getAsString();
    }

    RecyclerView openPanel(ActivityController<MainActivity> controller) {
        final RecyclerView list = controller.get().findViewById(R.id.fragment_control_panel_recycler);
        // The panel fills in only after the server has answered, so the first child to appear
        // marks the load as done.
        await(() -> list.getChildCount() > 0);
        return list;
    }

    @Test
    public void panelShowsSectionsAndAcceptingAProposalMovesItToConfirmed() {
        logInSeedUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = openPanel(controller);
        assertEquals("Meus serviços", main.getSupportActionBar().getTitle().toString());
        // Sections come in a fixed order, each header followed by its clients. Finished services
        // are listed under Finalizados and Não executados.
        assertEquals(List.of("# Solicitados", "Ana Souza",
                "# Confirmados", "Bruno Lima", "Carla Mendes",
                "# Pendentes", "Daniel Rocha", "Eduarda Castro",
                "# Finalizados", "Gabriela Nunes", "Helena Prado", "Igor Tavares", "Júlia Ramos",
                "# Não executados", "Fernando Alves"), panel(list));
        // Carla Mendes's row (a picture) rebound to Bruno Lima (none) shows the placeholder
        assertReboundRowShowsThePlaceholder(list, 4, 3);

        row(list, "Ana Souza").performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestInfoActivity.class.getName(), opened.getComponent().getClassName());
        RequestInfoActivity info = Robolectric.buildActivity(RequestInfoActivity.class, opened).setup().get();
        TextView accept = info.findViewById(R.id.activity_request_info_finish_button);
        assertEquals("Aceitar", accept.getText().toString());
        accept.performClick();
        // Accepting asks for confirmation. The positive button sends the request, and the info
        // screen finishes once it is done, after which the server state shows the proposal as
        // accepted.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        await(() -> info.isFinishing());
        assertEquals("Accepted", status("service-proposal"));

        // Pausing and resuming the main screen makes the panel load again. The wait holds until
        // the now empty requested section has dropped its header.
        controller.pause().resume();
        await(() -> !panel(list).contains("# Solicitados"));
        // The accepted proposal now opens the confirmed section, ahead of the two services already
        // confirmed.
        assertEquals(List.of("# Confirmados", "Ana Souza", "Bruno Lima", "Carla Mendes"), panel(list).subList(0, 4));
    }

    @Test
    public void onlyFinishedServicesAreSelectedAndDeleted() {
        logInSeedUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = openPanel(controller);
        // The menu items are read through static fields on the fragment. Delete stays hidden until
        // a service is selected.
        assertFalse(ControlPanelFragment.deleteMenu.isVisible());

        // cancel clears a selection
        row(list, "Gabriela Nunes").performLongClick();
        // A long click starts selection mode, and the action bar title turns into the number of
        // selected services.
        assertEquals("1", main.getSupportActionBar().getTitle().toString());
        assertTrue(ControlPanelFragment.cancelMenu.isVisible());
        clickMenu(main, ControlPanelFragment.cancelMenu);
        // Runs the work the cancel action posted, so the title and menu are read after they have
        // been restored.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Meus serviços", main.getSupportActionBar().getTitle().toString());
        assertFalse(ControlPanelFragment.deleteMenu.isVisible());
        // Cancel restores the plain background, and a plain click once again opens the service's
        // details instead of toggling the selection.
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, "Gabriela Nunes").getBackground()).getColor());
        row(list, "Gabriela Nunes").performClick();
        assertEquals(RequestInfoActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a service in progress is refused, finished ones are picked and deleted
        row(list, "Helena Prado").performLongClick();
        // Daniel Rocha is listed under Pendentes, not a finished section, so tapping him during
        // selection is refused with a toast and the count is unchanged.
        row(list, "Daniel Rocha").performClick();
        assertEquals(main.getString(R.string.cannot_delete_service_message),
                ShadowToast.getTextOfLatestToast());
        row(list, "Fernando Alves").performClick();
        // Services under Finalizados and Não executados can both be picked, so the count reaches
        // 2.
        assertEquals("2", main.getSupportActionBar().getTitle().toString());
        list.getAdapter().notifyDataSetChanged(); // rows rebound, as after scrolling away and back
        shadowOf(Looper.getMainLooper()).idle();
        // After rebinding, each row's color must come from the adapter's selection rather than
        // from the view it had before, and the refused row stays unselected.
        assertEquals(0xFFBBDEFB, ((ColorDrawable) row(list, "Fernando Alves").getBackground()).getColor());
        assertEquals(0xFFFFFFFF, ((ColorDrawable) row(list, "Daniel Rocha").getBackground()).getColor());
        clickMenu(main, ControlPanelFragment.deleteMenu);
        // After the delete request, the screen starts MainActivity again. The wait holds until
        // that start is recorded.
        await(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Both picked services are gone from the server's state, while the service whose selection
        // was cancelled earlier stays, still completed.
        assertEquals(null, status("service-canceled-by-provider"));
        assertEquals(null, status("service-not-executed"));
        assertEquals("Completed", status("service-completed"));
    }

    @Test
    public void aSectionThatGainsServicesAfterItsHeaderWasMadeShowsItsHeader() {
        logInSeedUser();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        RecyclerView list = openPanel(controller);
        row(list, "Ana Souza").performClick();
        // The parceled Service sent to the info screen under the fragment's request tag is reused
        // here as panel data.
        API.Service ana = shadowOf(main).getNextStartedActivity().getParcelableExtra(ControlPanelFragment.getRequestTag());

        List<API.Service> requested = new ArrayList<>();
        // Every section starts empty. The requested list is changed afterwards, so the adapter has
        // to read its sections again on each change, not fix its headers when it is built.
        ControlPanelRecyclerAdapter adapter = new ControlPanelRecyclerAdapter(requested, new ArrayList<API.Service>(),
                new ArrayList<API.Service>(), new ArrayList<API.Service>(), new ArrayList<API.Service>(), main);
        list.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        // With every section empty, no header rows are shown at all.
        assertEquals(List.of(), panel(list));
        requested.add(ana);
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the requested section has a service, its header appears above it.
        assertEquals(List.of("# Solicitados", "Ana Souza"), panel(list));
    }

    /** Taps the action bar's view of a menu item. */
    static void clickMenu(MainActivity main, MenuItem item) {
        // Idles first so any pending menu change has rebuilt the toolbar before the search.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> found = new ArrayList<>();
        // Finds the toolbar view whose content description matches the item's title. The raw List
        // cast only satisfies the ArrayList<View> parameter.
        main.findViewById(R.id.activity_main_toolbar).findViewsWithText((ArrayList<View>) (List) found,
                item.getTitle(), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        // Exactly one match is required, so an item that is hidden or shown twice fails here
        // instead of clicking the wrong view.
        assertEquals(1, found.size());
        found.get(0).performClick();
    }

    static void clickDialogButton(int which) {
        // Takes the most recent dialog Robolectric has recorded. After the click, the main looper
        // runs the work the button's handler posted.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
