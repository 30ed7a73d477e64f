/*
 * Checks the profile screen and the screens opened from it: personal data editing and saving,
 * account disabling, avatar upload from the gallery or camera, reviews, prices, features and bank
 * account. Each test logs in a seed user and opens the profile from the drawer. Results are
 * checked in three places: on screen, in the server's stored state through me(), and in the user
 * stored in shared preferences through storedUser().
 */
package br.com.brasanex.perfil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.R;
import br.com.brasanex.Host;
import br.com.brasanex.ServerTest;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.EditBankAccountActivity;
import br.com.brasanex.activity.FeaturesActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.PerfilBankAccountActivity;
import br.com.brasanex.activity.PerfilReviewsActivity;
import br.com.brasanex.activity.PerfilValuesActivity;
import br.com.brasanex.adapter.FeaturesAdapter;
import br.com.brasanex.adapter.ReviewsRecyclerAdapter;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;

import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PerfilTest extends ServerTest {

    private MainActivity main;

    private void openPerfil() {
        logInSeedUser();
        main = ExtractTest.openFromDrawer(R.id.menu_perfil);
    }

    /** Opens the profile from the drawer and taps the row; the screen it starts is set up. */
    private <T extends Activity> ActivityController<T> openRow(int row, Class<T> screen) {
        openPerfil();
        main.findViewById(row).performClick();
        return Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
    }

    private static String text(Activity screen, int id) {
        // Reads through the decor view so the id is found in whatever layout the activity set.
        return ExtractTest.text(screen.getWindow().getDecorView(), id);
    }

    private JsonObject me() {
        // The seed user is the first entry of the server's prestadores array, so tests that add
        // users must append after it.
        return server.state().getAsJsonArray("prestadores").get(0).getAsJsonObject();
    }

    private JSONObject storedUser() throws Exception {
        // The default is an empty string, so with no stored user the parse throws instead of
        // returning an empty object.
        return new JSONObject(App.getSharedPreferences().getString(main.getString(R.string.shared_user), ""));
    }

    /** Taps the toolbar action: 0 edit, 1 save, 2 cancel. */
    private void menu(int index) {
        MenuBuilder menu = (MenuBuilder) ((Toolbar) main.findViewById(R.id.activity_main_toolbar)).getMenu();
        // Visibility is asserted first because edit, save and cancel each appear only in the
        // matching mode.
        assertTrue(menu.getItem(index).isVisible());
        menu.performItemAction(menu.getItem(index), 0);
        // Idling runs the work the menu action posts, so the screen reflects the new mode when
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheUserEditsCancelsAndSavesWithTheNewEmailChecked() {
        openPerfil();
        EditText name = main.findViewById(R.id.fragment_perfil_personal_name);
        EditText email = main.findViewById(R.id.fragment_perfil_personal_email);
        assertEquals("Maria da Silva", name.getText().toString());
        assertEquals("maria.silva@example.com", email.getText().toString());
        // Fields start disabled and become editable only after the edit action.
        assertFalse(name.isEnabled());
        menu(0);
        name.setText("Maria Souza");
        menu(2);
        // Cancel puts the fields back to read-only.
        assertFalse(name.isEnabled());

        menu(0);
        name.setText("Maria Souza");
        email.setText("maria.nova@example.com");
        menu(1);
        // The current user changes only after the server accepts the save, so the test waits on it
        // before reading the server state.
        await(() -> "maria.nova@example.com".equals(App.currentUser.email));
        assertEquals("Maria Souza", me().get("name").getAsString());
        assertEquals("maria.nova@example.com", me().get("email").getAsString());
    }

    @Test
    public void refusesAnEmptyNameAndAnEmailInUse() {
        JsonObject other = new JsonObject();
        other.addProperty("id", "prestador-2");
        other.addProperty("email", "joana@example.com");
        // A second user with this e-mail makes the address taken for the later save.
        server.state().getAsJsonArray("prestadores").add(other);
        openPerfil();
        EditText name = main.findViewById(R.id.fragment_perfil_personal_name);
        menu(0);
        // A name of one space counts as empty.
        name.setText(" ");
        menu(1);
        assertEquals(main.getString(R.string.fields_should_be_filled), ShadowToast.getTextOfLatestToast());
        // Resetting the toasts makes the count checked at the end include only toasts shown after
        // this point.
        ShadowToast.reset();

        menu(0);
        name.setText("Maria Souza");
        EditText email = main.findViewById(R.id.fragment_perfil_personal_email);
        email.setText("joana@example.com");
        menu(1);
        awaitReplies(); // the app's e-mail check answers that the e-mail is in use: nothing is saved
        assertEquals("Maria da Silva", me().get("name").getAsString());
        assertEquals("maria.silva@example.com", me().get("email").getAsString());
        assertEquals("maria.silva@example.com", App.currentUser.email);
        // On refusal the field reverts to the stored e-mail instead of keeping the rejected one.
        assertEquals("maria.silva@example.com", email.getText().toString()); // the screen shows what is saved
        assertEquals(main.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        // A count of one means the e-mail check was the only toast, so no save was attempted after
        // it.
        assertEquals(1, ShadowToast.shownToastCount()); // no failed save after the check
    }

    @Test
    public void disablesTheAccount() throws Exception {
        openPerfil();
        assertEquals(main.getString(R.string.enabled), text(main, R.id.fragment_perfil_activated_label));
        main.findViewById(R.id.fragment_perfil_personal_disable_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The label changes only after the server replies, hence the wait before the other checks.
        await(() -> main.getString(R.string.disabled).equals(text(main, R.id.fragment_perfil_activated_label)));
        assertFalse(me().get("active").getAsBoolean());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_perfil_personal_disable_button).getVisibility());
        // Disabling updates the user stored in preferences as well as the server record.
        assertFalse(storedUser().getBoolean("active"));
    }

    @Test
    public void addressRowOpensItsScreenAndOnlyADiaristaSeesFeatures() {
        openPerfil();
        main.findViewById(R.id.fragment_perfil_personal_addresses).performClick();
        assertEquals(AddressActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Changing the kind takes effect only when the profile is rebuilt, so the drawer opens it
        // again.
        App.currentUser.kind = API.ProfileKind.Garcom;
        main = ExtractTest.openFromDrawer(R.id.menu_perfil);
        assertEquals(View.GONE, main.findViewById(R.id.fragment_perfil_personal_features).getVisibility());
    }

    /** Taps the photo, picks the camera (0) or the gallery (1), and grants what the screen asks. */
    private Intent choosePhoto(int item) {
        main.findViewById(R.id.fragment_perfil_personal_photo_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(main.getApplication()).grantPermissions(asked);
        // PackageManager.PERMISSION_GRANTED is 0, so a zero-filled array reports every requested
        // permission as granted.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[asked.length])); // granted
        // After permission is granted the screen starts the picker or the camera, whose intent is
        // returned for the caller to answer.
        return shadowOf(main).getNextStartedActivity();
    }

    private void awaitNewAvatar(String oldUrl) throws Exception {
        await(() -> !oldUrl.equals(App.currentUser.avatar.url));
        // The app's URL must end with the server's stored value, so any prefix the app adds is
        // allowed.
        assertTrue(App.currentUser.avatar.url.endsWith(me().getAsJsonObject("avatar").get("url").getAsString()));
        assertEquals(App.currentUser.avatar.url, storedUser().getJSONObject("avatar").getString("url"));
    }

    @Test
    public void aPhotoFromTheGalleryOrTheCameraBecomesTheAvatar() throws Exception {
        openPerfil();
        String oldUrl = App.currentUser.avatar.url;
        Intent pick = choosePhoto(1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Host.answerGallery(main, pick);
        awaitNewAvatar(oldUrl);

        oldUrl = App.currentUser.avatar.url;
        // The camera path needs a MediaStore provider, so Host.MediaStoreScan is registered under
        // that authority before the camera is chosen.
        Robolectric.setupContentProvider(Host.MediaStoreScan.class, MediaStore.AUTHORITY);
        Intent camera = choosePhoto(0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Host.answerCamera(main, camera);
        awaitNewAvatar(oldUrl);

        server.stop(); // an upload that fails is told
        main.findViewById(R.id.fragment_perfil_personal_photo_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        Host.answerGallery(main, shadowOf(main).getNextStartedActivity());
        awaitReplies();
        assertEquals(main.getString(R.string.connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savingAndDisablingAsTheUserLeavesAreStored() throws Exception {
        openPerfil();
        menu(0);
        ((EditText) main.findViewById(R.id.fragment_perfil_personal_name)).setText("Maria Souza");
        synchronized (server) { // the server answers once the user has left
            menu(1);
            main.onBackPressed();
        }
        awaitReplies();
        // The name is stored even though the reply arrives after the screen was left.
        assertEquals("Maria Souza", storedUser().getString("name"));

        main = ExtractTest.openFromDrawer(R.id.menu_perfil);
        synchronized (server) {
            main.findViewById(R.id.fragment_perfil_personal_disable_button).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            main.onBackPressed();
        }
        awaitReplies();
        // Disabling while leaving is stored in the same way.
        assertFalse(storedUser().getBoolean("active"));
    }

    @Test
    public void reviewsShowTheListAndTheScoreAsStarsAndNumber() {
        PerfilReviewsActivity reviews = openRow(R.id.fragment_perfil_personal_my_perfil, PerfilReviewsActivity.class).get();
        RecyclerView list = reviews.findViewById(R.id.activity_perfil_reviews_recycler);
        ViewGroup stars = reviews.findViewById(R.id.activity_perfil_reviews_stars);
        // The score text is the sixth child of the stars group and is set when the reply arrives;
        // waiting on it also ensures the adapter exists.
        await(() -> list.getAdapter() != null && ExtractTest.text(stars.getChildAt(5)).length() > 0);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("(4.5)", ExtractTest.text(stars.getChildAt(5)));
        for (int i = 0; i < 5; i++) {
            int drawn = shadowOf(((ImageView) stars.getChildAt(i)).getDrawable()).getCreatedFromResId();
            // A 4.5 score draws four full stars and a half star in the fifth place.
            assertEquals(i < 4 ? R.drawable.star_full : R.drawable.half_star, drawn);
        }

        // One row rebound from a 5 to a 4 and then to a 4.5: the fifth star goes empty, then half.
        ReviewsRecyclerAdapter adapter = (ReviewsRecyclerAdapter) list.getAdapter();
        ReviewsRecyclerAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        ViewGroup rowStars = row.itemView.findViewById(R.id.activity_provider_review_recycler_row_stars);
        int[] fifthStar = new int[3];
        for (int position = 0; position < 3; position++) {
            adapter.bindViewHolder(row, position);
            fifthStar[position] = shadowOf(((ImageView) rowStars.getChildAt(4)).getDrawable()).getCreatedFromResId();
        }
        // Each position's fifth star is read after binding the same holder, so a drawable left
        // from the previous review would show here.
        assertArrayEquals(new int[]{R.drawable.star_full, R.drawable.star_empty, R.drawable.half_star}, fifthStar);
    }

    @Test
    public void valuesShowTheCityPrices() {
        PerfilValuesActivity values = openRow(R.id.fragment_perfil_personal_values, PerfilValuesActivity.class).get();
        // The second price is filled last, so waiting for it means both are set.
        await(() -> !text(values, R.id.fragment_perfil_values_second).isEmpty());
        assertEquals("90,00", text(values, R.id.fragment_perfil_values_first));
        assertEquals("150,00", text(values, R.id.fragment_perfil_values_second));
    }

    @Test
    public void switchedFeaturesAreSentWhenTheScreenPausesAndKept() {
        ActivityController<FeaturesActivity> features = openRow(R.id.fragment_perfil_personal_features, FeaturesActivity.class);
        RecyclerView list = features.get().findViewById(R.id.activity_features_recycler);
        list.measure(0, 0);
        // Laying out the list creates the rows so their switches can be clicked.
        list.layout(0, 0, 1000, 5000);
        list.getChildAt(0).findViewById(R.id.features_recycler_row_check).performClick(); // passar_roupa off
        list.getChildAt(1).findViewById(R.id.features_recycler_row_check).performClick(); // lavar_roupa on
        // a row rebound to other features, as when scrolled, shows their switches as left and reports nothing
        FeaturesAdapter adapter = (FeaturesAdapter) list.getAdapter();
        FeaturesAdapter.ViewHolder row = adapter.createViewHolder(list, 0);
        Switch check = row.itemView.findViewById(R.id.features_recycler_row_check);
        adapter.bindViewHolder(row, 1);
        // Binding position 1 must show the switch as it was left by the click above.
        assertTrue(check.isChecked());
        adapter.bindViewHolder(row, 0);
        assertFalse(check.isChecked());
        features.pause();
        // The list is sent only when the screen pauses, and the current user changes after the
        // reply.
        await(() -> App.currentUser.features.size() == 2 && "lavar_roupa".equals(App.currentUser.features.get(1).id));
        assertEquals("cozinhar", App.currentUser.features.get(0).id);
        String sent = me().get("features").toString();
        assertTrue(sent.contains("cozinhar") && sent.contains("lavar_roupa") && !sent.contains("passar_roupa"));
    }

    @Test
    public void bankAccountIsShownEditedAndShownAgain() {
        ActivityController<PerfilBankAccountActivity> shown = openRow(R.id.fragment_perfil_personal_bank_data, PerfilBankAccountActivity.class);
        PerfilBankAccountActivity account = shown.get();
        // The bank shows as code and name, and the account type as a string resource.
        assertEquals("341 - Itaú", text(account, R.id.fragment_perfil_edit_bank));
        assertEquals(account.getString(R.string.checking_account), text(account, R.id.fragment_perfil_edit_type_account));

        account.findViewById(R.id.fragment_perfil_edit_button).performClick();
        EditBankAccountActivity edit = Robolectric.buildActivity(EditBankAccountActivity.class,
                shadowOf(account).getNextStartedActivity()).setup().get();
        edit.findViewById(R.id.activity_edit_bank_account_bank_input).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        int[] inputs = {R.id.activity_edit_bank_account_agency_input, R.id.activity_edit_bank_account_agency_digit_input,
                R.id.activity_edit_bank_account_account_input, R.id.activity_edit_bank_account_account_digit_input};
        String[] typed = {"4321", "9", "11223", "4"};
        for (int i = 0; i < 4; i++) {
            ((EditText) edit.findViewById(inputs[i])).setText(typed[i]);
        }
        edit.findViewById(R.id.activity_edit_bank_account_savings_radio).performClick();
        edit.findViewById(R.id.activity_edit_bank_account_save_button).performClick();
        // The edit screen finishes only after a successful save.
        await(edit::isFinishing);
        assertEquals("237", me().getAsJsonObject("bankAccount").getAsJsonObject("bank").get("code").getAsString());

        // Pausing and resuming reloads the account, so the shown screen must display the edited
        // data without being rebuilt.
        shown.pause().resume();
        assertEquals("237 - Bradesco", text(account, R.id.fragment_perfil_edit_bank));
        // Agency and account are each shown with their check digit after a dash.
        assertEquals("4321 - 9", text(account, R.id.fragment_perfil_edit_agency));
        assertEquals("11223 - 4", text(account, R.id.fragment_perfil_edit_account));
        assertEquals(account.getString(R.string.savings_account), text(account, R.id.fragment_perfil_edit_type_account));
    }
}
