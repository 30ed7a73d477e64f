/*
 * Checks the main screen's navigation drawer with the seed user logged in: each menu item's
 * fragment and statistic, logout, and restoring after recreation. Before each test openMain logs
 * the seed user in and keeps the ActivityController, because the recreation test needs it for
 * recreate and saveInstanceState. select runs a menu item by id, runs the main looper so the
 * fragment transaction is applied, checks the fragment in the container, then polls the server's
 * "statistics" until the item's event appears. shown and menu always look through the current
 * main, so main must be reassigned after a recreate.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;

import androidx.appcompat.app.AlertDialog;

import br.com.brasanex.activity.LoginActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.AboutFragment;
import br.com.brasanex.fragment.ControlPanelFragment;
import br.com.brasanex.fragment.ControlPanelJokerFragment;
import br.com.brasanex.fragment.ExtractFragment;
import br.com.brasanex.fragment.perfil.PerfilPersonalFragment;
import br.com.brasanex.fragment.trainment.TrainmentListUnitsFragment;

import com.google.android.material.navigation.NavigationView;
import com.zopim.android.sdk.api.ZopimChat;
import com.zopim.android.sdk.prechat.ZopimChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MainDrawerTest extends ServerTest {
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void openMain() {
        logInSeedUser();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    @Test
    public void everyItemOpensItsFragmentAndSendsItsStatistic() {
        // The control panel is already shown when the screen opens; its own statistic is checked
        // only later, after time has passed, at the line asserting "ControlPanel".
        assertTrue(shown() instanceof ControlPanelFragment);
        select(R.id.menu_control_panel_joker, ControlPanelJokerFragment.class, "MenuControlPanelJoker");
        select(R.id.menu_extract, ExtractFragment.class, "MenuExtract");
        select(R.id.menu_perfil, PerfilPersonalFragment.class, "MenuPerfil");
        select(R.id.menu_trainment, TrainmentListUnitsFragment.class, "MenuTrainment");
        select(R.id.menu_control_panel, ControlPanelFragment.class, "MenuControlPanel");
        select(R.id.menu_support, AboutFragment.class, "MenuSupport");
        assertTrue(recorded("ControlPanel"));

        // Support: the button opens the chat with the current user as visitor.
        shown().getView().findViewById(R.id.fragment_about_support_button).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ZopimChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat library's visitor name and email must be those of the seed user.
        assertEquals("Maria da Silva", ZopimChat.getVisitorInfo().getName());
        assertEquals("maria.silva@example.com", ZopimChat.getVisitorInfo().getEmail());
    }

    @Test
    public void logoutAsksThenClearsTheUserAndUnbindsTheDevice() {
        menu().performIdentifierAction(R.id.menu_logout, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only closes the dialog; the screen stays open and the user stays
        // logged in.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        menu().performIdentifierAction(R.id.menu_logout, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(App.currentUser);
        // Reading with a default of true means the test fails unless false was really stored.
        assertFalse(App.getSharedPreferences().getBoolean(main.getString(R.string.share_is_loged), true));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        // Unbinding the device is a server request, so its removal from "devices" is polled
        // instead of checked at once.
        await(() -> !server.state().getAsJsonObject("devices").has(SEED_DEVICE));
    }

    @Test
    public void recreatingTheScreenKeepsTheUserAndTheFragmentShown() {
        API.Prestador user = App.currentUser;
        select(R.id.menu_perfil, PerfilPersonalFragment.class, "MenuPerfil");
        controller.recreate();
        // Recreation keeps the same user object, as assertSame requires, not just an equal one.
        assertSame(user, App.currentUser);
        main = controller.get();
        assertTrue(shown() instanceof PerfilPersonalFragment);

        // While a photo is being picked the user travels in the saved state, to a new process.
        controller.get().startedMedia = true;
        Bundle saved = new Bundle();
        controller.saveInstanceState(saved);
        App.currentUser = null;
        Robolectric.buildActivity(MainActivity.class).setup(saved);
        // The restored user is rebuilt from the bundle, so only its id is compared.
        assertEquals(user.id, App.currentUser.id);
    }

    private void select(int item, Class<?> fragment, String event) {
        menu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.isInstance(shown()));
        await(() -> recorded(event));
    }

    private boolean recorded(String event) {
        // The event name is matched with its quotes inside the JSON text, so "ControlPanel" does
        // not match "MenuControlPanel".
        return server.state().getAsJsonArray("statistics").toString().contains("\"" + event + "\"");
    }

    private Menu menu() {
        return ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu();
    }

    private androidx.fragment.app.Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(MainActivity.getCONTAINER());
    }
}
