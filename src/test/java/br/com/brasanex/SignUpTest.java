/*
 * Drives the provider sign-up through SignUpActivity's steps as a new device against the stub
 * server, then checks what the server stored and where the user lands. The helpers type, click,
 * yes and pickItem act on views and dialogs and then idle the main looper through await, so each
 * step sees the effects of the last. camera and gallery answer the photo requests through the Host
 * helpers, playing the part of the other app. Other tests cover each step's validation refusals, a
 * camera photo that survives the activity being recreated, and list requests that fail after the
 * screen is gone.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.activity.SignUpFinishActivity;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.signup.SignUpBankDataFragment;
import br.com.brasanex.fragment.signup.SignUpNameFragment;
import br.com.brasanex.fragment.signup.SignUpPasswordFragment;
import br.com.brasanex.fragment.signup.SignUpPhotoFragment;
import br.com.brasanex.fragment.signup.SignUpWorkCityFragment;
import br.com.brasanex.fragment.trainment.TrainmentListUnitsFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Geocoder lookups go through the Host shadow, which returns whatever a test puts in
 * GeocoderAtPin.found.
 */
@Config(shadows = Host.GeocoderAtPin.class)
public class SignUpTest extends ServerTest {

    /**
     * Kept to pause, recreate or destroy the screen; activity must be refreshed whenever the
     * controller makes a new instance, as after recreate.
     */
    private ActivityController<SignUpActivity> screen;
    private SignUpActivity activity;

    @Test
    public void newProviderSignsUpAndLandsOnTraining() throws Exception {
        // The address the reverse lookup returns; its first line must appear on the address step,
        // and its complement comes from the dialog further down.
        Address rua = new Address(new Locale("pt", "BR"));
        rua.setAddressLine(0, "Rua Augusta, 100 - Consolação, São Paulo - SP");
        rua.setAdminArea("SP");
        rua.setSubAdminArea("São Paulo");
        rua.setSubLocality("Consolação");
        rua.setThoroughfare("Rua Augusta");
        rua.setSubThoroughfare("100");
        rua.setPostalCode("01305-000");
        // Set before start so the first lookup already sees it; being static, it stays set for
        // later tests in the same run.
        Host.GeocoderAtPin.found = Collections.singletonList(rua);
        start();

        // Data the name step accepts, including a CPF that passes its check and an email not yet
        // registered on the server.
        fillName("Ana Souza", "ana@example.com", "39053344705", "11987654321");
        await(() -> current() instanceof SignUpPhotoFragment);
        // The first photo step is answered by camera, and its next button moves on to the features
        // list.
        camera();
        click(R.id.fragment_sign_up_photo_next_button);

        RecyclerView features = activity.findViewById(R.id.fragment_sign_up_features_recycler);
        // Measuring and laying out by hand makes the RecyclerView bind its rows, so getChildAt(2)
        // exists; the third row's switch is turned on.
        features.measure(0, 0);
        features.layout(0, 0, 480, 2000);
        ((Switch) features.getChildAt(2).findViewById(R.id.features_recycler_row_check)).performClick();
        click(R.id.fragment_sign_up_features_next_button);

        click(R.id.fragment_sign_up_bank_data_bank);
        // Picks the third entry of the bank dialog; the server later holds bank code "237" for the
        // account.
        pickItem(2);
        type(R.id.fragment_sign_up_bank_data_agency, "1234");
        type(R.id.fragment_sign_up_bank_data_account, "56789");
        type(R.id.fragment_sign_up_bank_data_account_dv, "0");
        // Ticking savings is what makes isSavingAccount true in the stored account.
        click(R.id.fragment_sign_up_bank_data_savings);
        click(R.id.fragment_sign_up_bank_data_next_button);

        // The address step appears only after the bank step's work, so its confirm button is
        // awaited.
        await(() -> activity.findViewById(R.id.confirm_address) != null);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(-23.55);
        here.setLongitude(-46.65);
        // Simulating a GPS fix makes the screen locate itself and reverse-geocode through the
        // shadow; the shown address then begins with the found street.
        shadowOf((LocationManager) activity.getSystemService(LocationManager.class)).simulateLocation(here);
        await(() -> ((TextView) activity.findViewById(R.id.address_maps)).getText().toString().startsWith("Rua Augusta"));
        click(R.id.confirm_address);
        // The first dialog confirms the address; the second holds a custom view whose first child
        // is the complement input.
        yes(dialog());
        AlertDialog complement = dialog();
        ((EditText) ((ViewGroup) complement.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("ap 12");
        yes(complement);

        // The next photo step opens after the address is saved, and this one is answered from the
        // gallery.
        await(() -> current() instanceof SignUpPhotoFragment);
        gallery();
        click(R.id.fragment_sign_up_photo_next_button);

        // The latest dialog must be gone before the city input is tapped, or the tap would land
        // while it is still showing.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(R.id.fragment_sign_up_work_city_input);
        // Picks the second city; its value arrives from the server, so the formatted amount is
        // awaited before continuing.
        pickItem(1);
        await(() -> ((TextView) activity.findViewById(R.id.fragment_sign_up_work_city_value)).getText().toString().equals("R$ 80,00"));
        click(R.id.fragment_sign_up_work_city_button);
        yes(dialog());

        // Choosing this document type leads to two photo steps, one answered by camera and one by
        // gallery, both stored as files on the server.
        click(R.id.fragment_sign_up_doc_type_rg);
        camera();
        click(R.id.fragment_sign_up_photo_next_button);
        gallery();
        click(R.id.fragment_sign_up_photo_next_button);
        yes(dialog());

        type(R.id.fragment_sign_up_password_input, "segredo1");
        type(R.id.fragment_sign_up_confirm_password_input, "segredo1");
        // After this click the server holds the new provider and the finish screen is started,
        // which the next lines check.
        click(R.id.fragment_sign_up_password_next_button);
        // The camera and gallery requests stand in the queue of started activities too: skip them.
        Intent[] started = new Intent[1];
        // The assignment inside the lambda keeps the intent that ended the wait; intents without a
        // component are taken off the queue and dropped.
        await(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null && started[0].getComponent() != null);

        // Each answer given in the steps must reach the server record found by email.
        JsonObject p = provider("ana@example.com");
        assertEquals("39053344705", p.get("cpf").getAsString());
        assertEquals("11987654321", p.get("phone").getAsString());
        assertEquals("Diarista", p.get("kind").getAsString());
        assertEquals("cozinhar", p.getAsJsonArray("features").get(0).getAsJsonObject().get("id").getAsString());
        JsonObject account = p.getAsJsonObject("bankAccount");
        assertEquals("237", account.getAsJsonObject("bank").get("code").getAsString());
        assertEquals("56789", account.get("conta").getAsString());
        assertTrue(account.get("isSavingAccount").getAsBoolean());
        assertEquals("ap 12", p.getAsJsonObject("address").get("complement").getAsString());
        assertEquals(-23.55, p.getAsJsonObject("address").get("latitude").getAsDouble(), 1e-6);
        assertEquals("3509502", p.getAsJsonObject("city").get("id").getAsString());
        // Uploads are stored as server file paths, so only the "/files/" prefix is checked.
        for (String image : new String[]{"documentImage", "documentImageBack", "addressConfirmation"})
            assertTrue(image, p.get(image).getAsString().startsWith("/files/"));
        assertTrue(p.getAsJsonObject("avatar").get("url").getAsString().startsWith("/files/"));
        // The server's device map must link the new device to the new provider's id.
        assertEquals(p.get("id").getAsString(), server.state().getAsJsonObject("devices").get("device-new").getAsString());
        assertTrue(App.getSharedPreferences().getBoolean(activity.getString(R.string.share_is_loged), false));

        Intent finish = started[0];
        assertEquals(SignUpFinishActivity.class.getName(), finish.getComponent().getClassName());
        // The sign-up activity finishes once the finish screen is started, so back cannot return
        // to it.
        assertTrue(activity.isFinishing());
        Activity welcome = Robolectric.buildActivity(SignUpFinishActivity.class, finish).setup().get();
        welcome.findViewById(R.id.activity_sign_up_finish_button).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The welcome button leads to MainActivity, which must open the training list and fill it
        // with two units from the server.
        await(() -> home.getSupportFragmentManager().findFragmentById(MainActivity.getCONTAINER()) instanceof TrainmentListUnitsFragment);
        RecyclerView units = home.findViewById(R.id.fragment_trainment_list_recycler);
        await(() -> units.getAdapter() != null && units.getAdapter().getItemCount() == 2);
    }

    @Test
    public void eachStepRefusesWhatItChecks() throws Exception {
        start();
        // An empty email fails the fill-all check with a local toast.
        fillName("Ana Souza", "", "39053344705", "11987654321");
        assertToast(activity.getString(R.string.please_fill_all_inputs));
        // An invalid CPF is refused locally with its own toast.
        fillName("Ana Souza", "ana@example.com", "11111111111", "11987654321");
        assertToast("CPF Inválido");
        // An email the server already knows is refused by the server, so its toast is polled
        // instead of read at once.
        fillName("Ana Souza", "maria.silva@example.com", "39053344705", "11987654321");
        await(() -> activity.getString(R.string.invalid_email_CPF).equals(ShadowToast.getTextOfLatestToast()));
        // After the three refusals the screen is still on the name step.
        assertTrue(current() instanceof SignUpNameFragment);

        // openFragment jumps straight to a step so its check runs alone; without a photo the next
        // button only shows a toast.
        activity.openFragment(SignUpPhotoFragment.newInstanceAddressCheckerSignUp(), SignUpActivity.getCONTAINER(), false);
        click(R.id.fragment_sign_up_photo_next_button);
        assertToast(activity.getString(R.string.please_take_checker_photo));
        assertTrue(current() instanceof SignUpPhotoFragment);

        activity.openFragment(new SignUpPasswordFragment(), SignUpActivity.getCONTAINER(), false);
        await(() -> current() instanceof SignUpPasswordFragment);
        // Shorter than six characters is refused first; a mismatch is refused next and empties the
        // password input.
        type(R.id.fragment_sign_up_password_input, "abc");
        type(R.id.fragment_sign_up_confirm_password_input, "abc");
        click(R.id.fragment_sign_up_password_next_button);
        assertToast(activity.getString(R.string.password_must_have_6_digits));
        type(R.id.fragment_sign_up_password_input, "segredo1");
        type(R.id.fragment_sign_up_confirm_password_input, "segredo2");
        click(R.id.fragment_sign_up_password_next_button);
        assertToast(activity.getString(R.string.passwords_dont_match));
        assertEquals("", ((TextView) activity.findViewById(R.id.fragment_sign_up_password_input)).getText().toString());
        // The server still holds one provider and no activity was started, so no refusal
        // registered anyone.
        assertEquals(1, server.state().getAsJsonArray("prestadores").size());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aCameraPhotoIsKeptWhenTheAppIsRecreatedMeanwhile() throws Exception {
        start();
        activity.openFragment(SignUpPhotoFragment.newInstanceAddressCheckerSignUp(), SignUpActivity.getCONTAINER(), false);
        // Item 0 of the picker dialog is the camera, which queues a request for a result.
        click(R.id.fragment_sign_up_photo_photo_view);
        pickItem(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Recreating between the request and its result loses the old instance; the new one must
        // still know where the photo was asked to go.
        activity = screen.recreate().get(); // while the camera app is in front
        // Writes the photo to the output Uri the original request named, as the camera app would,
        // before the result reaches the new instance.
        Files.write(Paths.get(((Uri) request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Host.photo());
        shadowOf(activity).callOnActivityResult(request.requestCode, Activity.RESULT_OK, new Intent());
        click(R.id.fragment_sign_up_photo_next_button);
        // Moving on to the work city step shows the recreated screen accepted the photo.
        assertTrue(current() instanceof SignUpWorkCityFragment);
    }

    @Test
    public void theBankAndCityListsFailingAfterTheUserLeftAreNoCrash() {
        start();
        // With the server down and the banks cache cleared, both fragments must ask the network
        // for their lists, and those calls will fail.
        server.stop(); // no connection
        App.setAllBanks(null); // as when they could not be read at start
        activity.openFragment(new SignUpBankDataFragment(), SignUpActivity.getCONTAINER(), false);
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.findViewById(R.id.fragment_sign_up_bank_data_bank).performClick();
        activity.openFragment(new SignUpWorkCityFragment(), SignUpActivity.getCONTAINER(), false);
        activity.getSupportFragmentManager().executePendingTransactions();
        // The activity is destroyed before the failures come back; awaitReplies then delivers
        // them, so a crash in a late callback fails the test.
        screen.pause().stop().destroy();
        awaitReplies();
    }

    private void start() {
        // A device id with no provider on the seeded server, so the flow registers a new one.
        useDevice("device-new");
        // Registers Host's MediaStore provider under the MediaStore authority, so the photo steps'
        // calls to that authority reach it.
        Robolectric.setupContentProvider(Host.MediaStoreScan.class, MediaStore.AUTHORITY);
        Application app = (Application) context();
        // Grants each permission the steps ask for, so no step stops at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        screen = Robolectric.buildActivity(SignUpActivity.class).setup();
        activity = screen.get();
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(SignUpActivity.getCONTAINER());
    }

    private void fillName(String name, String email, String cpf, String phone) {
        type(R.id.fragment_sign_up_name_input, name);
        type(R.id.fragment_sign_up_email_input, email);
        type(R.id.fragment_sign_up_cpf_input, cpf);
        type(R.id.fragment_sign_up_phone_input, phone);
        click(R.id.fragment_sign_up_name_next_button);
    }

    private void type(int id, String text) {
        EditText input = activity.findViewById(id);
        input.setText("");
        input.setText(text);
    }

    private void click(int id) {
        // Steps swap fragments asynchronously, so the view is awaited first; the trailing await
        // idles the main looper once so the click's posted work runs.
        await(() -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        await(() -> true);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void yes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> true);
    }

    private static void pickItem(int position) {
        // Clicks a row of the latest dialog's list by position; the id passed is the position too.
        dialog().getListView().performItemClick(null, position, position);
        await(() -> true);
    }

    private static void assertToast(String text) {
        await(() -> true);
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record stops a later call from passing on this toast.
        ShadowToast.reset();
    }

    /** Takes the photo by camera: the test, as the camera app, writes the file the app asked for. */
    private void camera() throws Exception {
        click(R.id.fragment_sign_up_photo_photo_view);
        pickItem(0);
        // The shadow hands back the request the camera item started, whose action is checked
        // before Host answers it.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // Host writes the photo where the request asked and returns the result to the activity, as
        // a camera app would.
        Host.answerCamera(activity, request.intent);
    }

    /** Picks the photo from the gallery: the test, as the gallery, answers with an image Uri. */
    private void gallery() {
        click(R.id.fragment_sign_up_photo_photo_view);
        pickItem(1);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // Host answers with an image Uri, as a gallery app returning a picked image would.
        Host.answerGallery(activity, request.intent);
    }

    private JsonObject provider(String email) {
        JsonArray all = server.state().getAsJsonArray("prestadores");
        for (JsonElement e : all) {
            if (email.equals(e.getAsJsonObject().get("email").getAsString())) return e.getAsJsonObject();
        }
        // Failing here means the sign-up never reached the server under that email.
        throw new AssertionError("not registered: " + email);
    }
}
