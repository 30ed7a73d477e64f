/*
 * Checks the start-up path: the launcher intent resolves to LoginActivity, and its buttons open a
 * notice dialog. A user stored as logged in is reloaded by App.onCreate, and LoginActivity then
 * forwards straight to MainActivity. Once the stored logged-in flag is cleared, LoginActivity
 * stays on screen.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import br.com.brasanex.activity.LoginActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.App;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends ServerTest {

    @Test
    public void launcherShowsLoginAndItsButtonShowsTheNotice() {
        // The package's launch intent must name LoginActivity, so the manifest's launcher entry is
        // checked here rather than assumed.
        Intent launcher = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.activity_login_login_button).performClick();
        // The dialog may be shown after the click returns, so the test waits until one exists
        // before reading it.
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(login.getString(R.string.message_Meajuda1),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The title is looked up by the AppCompat alert title id, so the dialog must be an
        // androidx AlertDialog for this to find a view.
        assertEquals(login.getString(R.string.title_aviso),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
    }

    @Test
    public void storedLoggedInUserSkipsLogin() {
        // This stores a logged-in user, and App.onCreate below can only load what is stored here.
        logInSeedUser();
        // A new process: App loads the stored user before any screen opens.
        App.currentUser = null;
        ((App) context()).onCreate();
        // The id comes from the stored data, which proves onCreate restored the user rather than
        // keeping the one cleared above.
        assertEquals("prestador-1", App.currentUser.id);

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Forwarding is not enough on its own: the login screen must also finish, so back cannot
        // return to it.
        assertTrue(login.isFinishing());

        // After logout the flag is off: the next start stays on the login screen.
        App.getSharedPreferences().edit().putBoolean(context().getString(R.string.share_is_loged), false).commit();
        App.currentUser = null;
        ((App) context()).onCreate();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null next activity means LoginActivity started nothing, so it stayed as the visible
        // screen.
        assertNull(shadowOf(again).getNextStartedActivity());
        again.findViewById(R.id.activity_login_sign_up_button).performClick();
        assertEquals(again.getString(R.string.message_Meajuda1), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }
}
