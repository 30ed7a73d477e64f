/*
 * Drives the forgot-password flow screen by screen with Robolectric against the server fixture
 * this class inherits, checking both the toasts shown and the password stored in the server's
 * state. sendLink builds the request screen from an intent, presses send, waits until that screen
 * finishes and then builds the code screen from the intent it started. send fills both password
 * fields, clears old toasts, presses send, waits for any toast and returns the next started
 * activity, or null. Password checks go through seedUser, so they show what the server kept and
 * not only what the screens showed.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import br.com.brasanex.activity.ForgotPasswordActivity;
import br.com.brasanex.activity.ForgotPasswordInitActivity;
import br.com.brasanex.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends ServerTest {

    @Test
    public void resetFromLoginScreenChangesThePasswordAndReturnsToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.activity_login_email_input, "maria.silva@example.com");
        login.findViewById(R.id.activity_login_forgot_password_button).performClick();
        // The login screen's own started intent is handed unchanged to sendLink, so whatever the
        // login screen put in it is what the forgot screen works with.
        Intent forgot = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), forgot.getComponent().getClassName());

        ForgotPasswordInitActivity init = sendLink(forgot);
        // The code the server produced for the link request just made is typed in, so only a real
        // code leads back to login.
        type(init, R.id.fragment_forgot_password_code_input, server.lastResetCode());
        Intent back = send(init, "novaSenha1", "novaSenha1");
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(init.getString(R.string.forgot_password_changed), ShadowToast.getTextOfLatestToast());
        // Read from the server's state, so this proves the server stored the new password.
        assertEquals("novaSenha1", seedUser().get("password").getAsString());
    }

    @Test
    public void unknownEmailWrongCodeEmptyFieldAndPasswordRulesKeepTheUserOnTheScreen() {
        // Built directly with the email extra that login would pass, holding an address the test
        // treats as unknown, so the login screen is not needed.
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(context(), ForgotPasswordActivity.class).putExtra(LoginActivity.EMAIL_TAG, "ninguem@example.com"))
                .setup().get();
        forgot.findViewById(R.id.activity_forgot_password_send_button).performClick();
        await(() -> "E-mail não encontrado".equals(ShadowToast.getTextOfLatestToast()));
        // With the address refused, the request screen must not move on to the code screen.
        assertNull(shadowOf(forgot).getNextStartedActivity());

        ForgotPasswordInitActivity init = sendLink(new Intent(context(), ForgotPasswordActivity.class)
                .putExtra(LoginActivity.EMAIL_TAG, "maria.silva@example.com"));
        // The code field is still empty here, so the form is refused before anything is sent and
        // send returns null.
        assertNull(send(init, "novaSenha1", "novaSenha1"));
        assertEquals(init.getString(R.string.please_fill_all_inputs), ShadowToast.getTextOfLatestToast());

        // Chooses a code sure to differ from the real one: if the server's code is "000000" then
        // "111111" is used, otherwise "000000".
        String wrong = server.lastResetCode().equals("000000") ? "111111" : "000000";
        type(init, R.id.fragment_forgot_password_code_input, wrong);
        // "curta" has 5 characters and the confirmation differs too; the length message is the one
        // shown, so length is judged before the match.
        assertNull(send(init, "curta", "outra"));
        assertEquals(init.getString(R.string.password_must_have_6_digits), ShadowToast.getTextOfLatestToast());
        assertNull(send(init, "novaSenha1", "novaSenha2"));
        assertEquals(init.getString(R.string.passwords_dont_match), ShadowToast.getTextOfLatestToast());
        // A mismatch empties the password field, so the next send must type it again.
        assertEquals("", ((EditText) init.findViewById(R.id.fragment_forgot_password_password_input)).getText().toString());

        send(init, "novaSenha1", "novaSenha1");
        // send returns after the first toast; waiting for this exact text makes sure the server's
        // reply to the wrong code has arrived before checking that nothing was started.
        await(() -> "Código inválido".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(init).getNextStartedActivity());
        // The seed password is unchanged after a refused code.
        assertEquals("segredo123", seedUser().get("password").getAsString());
    }

    /** Sends the link from ForgotPasswordActivity and opens the code screen it starts. */
    private ForgotPasswordInitActivity sendLink(Intent intent) {
        ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        forgot.findViewById(R.id.activity_forgot_password_send_button).performClick();
        // The request screen finishes only after the server has answered, so its started intent is
        // read only once it is finishing.
        await(() -> forgot.isFinishing());
        Intent next = shadowOf(forgot).getNextStartedActivity();
        assertEquals(ForgotPasswordInitActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ForgotPasswordInitActivity.class, next).setup().get();
    }

    /** Types both passwords, sends, and returns the activity started once the server answered, if any. */
    private Intent send(ForgotPasswordInitActivity init, String password, String confirmation) {
        type(init, R.id.fragment_forgot_password_password_input, password);
        type(init, R.id.fragment_forgot_password_confirm_password_input, confirmation);
        // Without the reset, a toast left from an earlier step would satisfy the wait at once and
        // the result would be read too early.
        ShadowToast.reset();
        init.findViewById(R.id.fragment_forgot_password_send_button).performClick();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return shadowOf(init).getNextStartedActivity();
    }

    private com.google.gson.JsonObject seedUser() {
        // The first entry of the server's "prestadores" array is taken as the seed user.
        return server.state().getAsJsonArray("prestadores").get(0).getAsJsonObject();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
