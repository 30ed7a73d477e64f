/*
 * Checks that push messages handled by the Firebase messaging service post a notification whose
 * tap opens the right activity with the message. It also checks that MainActivity shows the
 * message dialog and the named fragment, both when launched fresh and when it is already running,
 * and that a new token reaches the stub server. The helper receive builds the raw message bundle,
 * clears earlier notifications, delivers the message and returns the intent saved in the posted
 * notification. Results that depend on server calls are read from the stub server state and polled
 * with await from ServerTest.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.FeaturesActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.PerfilBankAccountActivity;
import br.com.brasanex.activity.PerfilReviewsActivity;
import br.com.brasanex.activity.PerfilValuesActivity;
import br.com.brasanex.activity.RequestInfoActivity;
import br.com.brasanex.core.MyFirebaseMessagingService;
import br.com.brasanex.fragment.ExtractFragment;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class PushTest extends ServerTest {

    @Test
    public void everyClickActionPostsANotificationOpeningItsActivityWithTheMessage() {
        // One service instance handles all eight messages in turn; receive cancels earlier
        // notifications before each one, so the notification read back belongs to the current
        // message.
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        for (Class<?> target : new Class<?>[]{MainActivity.class, DocumentsActivity.class, FeaturesActivity.class,
                AddressActivity.class, RequestInfoActivity.class, PerfilValuesActivity.class,
                PerfilBankAccountActivity.class, PerfilReviewsActivity.class}) {
            // The click action is the activity's simple name, such as "DocumentsActivity", and the
            // message embeds the same name, so a mix-up between iterations fails the extra check.
            Intent opened = receive(service, target.getSimpleName(), "Aviso para " + target.getSimpleName());
            assertEquals(target.getName(), opened.getComponent().getClassName());
            assertEquals("Aviso para " + target.getSimpleName(), opened.getStringExtra("message"));
            // Tapped in the background, Firebase starts the activity that the click action names.
            Intent byAction = new Intent(target.getSimpleName()).setPackage(context().getPackageName());
            // resolveActivity returns null when no intent filter in the app declares that action,
            // so a missing filter shows up here as a NullPointerException rather than a failed
            // assertion.
            assertEquals(target.getName(), context().getPackageManager().resolveActivity(byAction, 0).activityInfo.name);
        }
    }

    @Test
    public void notificationOpensMainWithTheDialogAndTheNamedFragment() {
        // The seed provider is stored as the logged-in user before MainActivity is built.
        logInSeedUser();
        Intent opened = receive(Robolectric.setupService(MyFirebaseMessagingService.class), "MainActivity",
                "Seu pagamento foi liberado");
        // Starting with the notification's own intent covers the cold start, where the extras
        // arrive as the activity's launch intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertShowsDialogAndExtract(main);
    }

    @Test
    public void notificationTappedWhileMainIsOpenShowsTheDialogAndTheNamedFragment() {
        logInSeedUser();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent opened = receive(Robolectric.setupService(MyFirebaseMessagingService.class), "MainActivity",
                "Seu pagamento foi liberado");
        // Pausing, delivering through newIntent and resuming mimics a tap while the activity is on
        // screen, so the extras arrive through onNewIntent instead.
        main.pause().newIntent(opened).resume();
        // Idling runs whatever the resume posted to the main looper before the checks read dialogs
        // and fragments.
        shadowOf(Looper.getMainLooper()).idle();
        assertShowsDialogAndExtract(main.get());
    }

    /**
     * Passes when some shown dialog has the message text, the main container holds an
     * ExtractFragment, and the server has recorded "PushMenuExtract" in its statistics array.
     */
    private void assertShowsDialogAndExtract(MainActivity main) {
        boolean shown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            // Any one dialog may match; dialogs without a standard message view are skipped by the
            // null check instead of failing.
            shown |= dialog.isShowing() && text != null && "Seu pagamento foi liberado".equals(text.getText().toString());
        }
        assertTrue(shown);
        assertTrue(main.getSupportFragmentManager().findFragmentById(MainActivity.getCONTAINER())
                instanceof ExtractFragment);
        // The statistics entry arrives by a server call, so it is polled for up to ten seconds
        // instead of checked once.
        await(() -> server.state().getAsJsonArray("statistics").toString().contains("\"PushMenuExtract\""));
    }

    @Test
    public void theOneRegisteredServiceSendsANewTokenToTheServer() {
        // Lists every service in the app package that declares the Firebase messaging action;
        // exactly one must, and it must be this class.
        List<ResolveInfo> services = context().getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context().getPackageName()), 0);
        assertEquals(1, services.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        // The token is expected under the device id ServerTest stored, because the server keys
        // pushTokens by device.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-novo-42");
        await(() -> server.state().getAsJsonObject("pushTokens").has(SEED_DEVICE));
        assertEquals("token-novo-42",
                server.state().getAsJsonObject("pushTokens").getAsJsonObject(SEED_DEVICE).get("token").getAsString());
    }

    /** Delivers a push as Firebase hands it over and returns the intent its notification opens. */
    private Intent receive(MyFirebaseMessagingService service, String clickAction, String message) {
        // The keys mirror the raw extras a RemoteMessage is built from: the gcm.notification keys
        // form its notification part, including the click action, and the others its data.
        Bundle bundle = new Bundle();
        bundle.putString("gcm.notification.e", "1");
        bundle.putString("gcm.notification.click_action", clickAction);
        bundle.putString("fragment", "MenuExtract");
        if (!clickAction.equals("MainActivity")) { // a MainActivity message names a fragment, not a service
            bundle.putString("id", "s-1");
        }
        bundle.putString("dialog", "true");
        bundle.putString("message", message);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without this, a notification left over from an earlier call could be read back as this
        // message's.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(bundle));
        // Reads the notification posted with id 0; its channel must exist, because Android 8 and
        // later drop notifications sent on an unknown channel.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        // The saved intent is what the PendingIntent would start, so callers can check its
        // component and extras without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }
}
