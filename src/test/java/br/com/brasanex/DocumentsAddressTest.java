/*
 * Covers replacing identity documents and changing addresses from the profile screen against the
 * stub server, with the camera, the gallery and the geocoder answered through the Host helpers.
 * Each test logs in the seed user, opens a screen through MainActivity's profile menu and walks
 * the photo step with clicks. It then checks the server's state through me() and the locally
 * stored user. A photo is taken in this order: tap the photo view, pick a source from the chooser
 * dialog by position, answer the started activity, then press next. idle() runs the main looper
 * between steps so posted UI work has finished.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.fragment.signup.SignUpPhotoFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DocumentsAddressTest extends ServerTest {
    /**
     * Positions in the chooser dialog's list. takePhoto uses them as both the position and the id
     * for performItemClick.
     */
    private static final int CAMERA = 0;
    private static final int GALLERY = 1;

    /**
     * Runs before each test. It grants the camera and storage permissions so no permission request
     * comes up, and routes the MediaStore authority to Host.MediaStoreScan.
     */
    @Before
    public void logIn() {
        logInSeedUser();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(Host.MediaStoreScan.class, MediaStore.AUTHORITY);
    }

    @Test
    public void documentsReplacedWithRgFrontBackAndCpfPhotos() throws Exception {
        DocumentsActivity docs = replaceDocumentsWith(R.id.fragment_sign_up_doc_type_rg);
        // Pressing next before any photo is taken is refused with a toast asking for the document
        // photo.
        next(docs);
        assertEquals(docs.getString(R.string.please_take_document_photo), ShadowToast.getTextOfLatestToast());
        takePhoto(docs, CAMERA);
        next(docs);
        takePhoto(docs, GALLERY);
        next(docs);
        // After the back photo, the screen asks whether the RG carries the CPF. The negative
        // answer adds a third photo step for the CPF.
        answerCpfQuestion(DialogInterface.BUTTON_NEGATIVE);
        takePhoto(docs, CAMERA);
        next(docs);

        // Three photos were sent, and the documents screen opened afterwards lists three.
        assertEquals(3, documentsShownAfter(docs));
        JsonObject me = me();
        // Each stored path now differs from the seed user's file, which shows the server replaced
        // all three.
        assertNotEquals("/files/seed-doc-front.png", me.get("documentImage").getAsString());
        assertNotEquals("/files/seed-doc-back.png", me.get("documentImageBack").getAsString());
        assertNotEquals("/files/seed-doc-cpf.png", me.get("documentImageCpf").getAsString());
        // The locally stored CPF image ends with the server's path, so the local user was updated
        // from the reply.
        assertTrue(App.currentUser.documentImageCpf.endsWith(me.get("documentImageCpf").getAsString()));
    }

    @Test
    public void documentsReplacedWithRgThatCarriesTheCpf() throws Exception {
        DocumentsActivity docs = replaceDocumentsWith(R.id.fragment_sign_up_doc_type_rg);
        takePhoto(docs, GALLERY);
        next(docs);
        takePhoto(docs, CAMERA);
        next(docs);
        // The positive answer ends the flow after two photos, and the server clears the separate
        // CPF image.
        answerCpfQuestion(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, documentsShownAfter(docs));
        assertNotEquals("/files/seed-doc-back.png", me().get("documentImageBack").getAsString());
        // No separate CPF photo exists, so the server holds JSON null for it.
        assertTrue(me().get("documentImageCpf").isJsonNull());
    }

    @Test
    public void documentsReplacedWithCnhPhoto() throws Exception {
        // A CNH takes a single photo. The server clears the back image and the local user has no
        // CPF image.
        DocumentsActivity docs = replaceDocumentsWith(R.id.fragment_sign_up_doc_type_cnh);
        takePhoto(docs, GALLERY);
        next(docs);

        assertEquals(1, documentsShownAfter(docs));
        assertNotEquals("/files/seed-doc-front.png", me().get("documentImage").getAsString());
        // A CNH has no back side, so the server holds JSON null for it.
        assertTrue(me().get("documentImageBack").isJsonNull());
        assertNull(App.currentUser.documentImageCpf);
    }

    @Test
    public void theRgBackStepSavesNoPhotoInItsState() throws Exception {
        DocumentsActivity docs = replaceDocumentsWith(R.id.fragment_sign_up_doc_type_rg);
        // Takes the photo by hand instead of through takePhoto, so that a large 2000x1500 image is
        // written to the camera's output file.
        docs.findViewById(R.id.fragment_sign_up_photo_photo_view).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, CAMERA, CAMERA);
        Intent shot = shadowOf(docs).getNextStartedActivityForResult().intent;
        try (OutputStream out = new FileOutputStream(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image is already in the EXTRA_OUTPUT file, so the result carries an empty data
        // intent, as a camera app's would.
        shadowOf(docs).receiveResult(shot, Activity.RESULT_OK, new Intent());
        next(docs);
        Bundle state = new Bundle(); // handed to the system (1 MB at most) as the camera opens for the back
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(docs, state);
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        // A 2000x1500 ARGB_8888 bitmap is 2000 × 1500 × 4 = 12,000,000 bytes raw. Keeping the
        // photo in the state would therefore far exceed this 500,000-byte bound.
        assertTrue(parcel.dataSize() < 500_000);
    }

    @Test
    public void documentsSentAsTheUserClosesTheStepAreShown() throws Exception {
        DocumentsActivity docs = replaceDocumentsWith(R.id.fragment_sign_up_doc_type_cnh);
        takePhoto(docs, GALLERY);
        // Next is pressed without idling, so the upload is still pending when the step is left.
        docs.findViewById(R.id.fragment_sign_up_photo_next_button).performClick();
        ShadowDialog.getLatestDialog().cancel(); // back closes the loading dialog, then the step
        docs.onBackPressed();
        // Runs the pending fragment pop from the back press, so the step is really closed before
        // the check.
        docs.getSupportFragmentManager().executePendingTransactions();
        assertEquals(1, documentsShownAfter(docs));
        // The stored preference matches the in-memory user's JSON, so the reply was saved even
        // though the step had been closed.
        assertEquals(App.currentUser.toJSON().toString(), App.getSharedPreferences().getString(docs.getString(R.string.shared_user), ""));
    }

    @Test
    public void addressSentAsTheUserLeavesIsStored() throws Exception {
        ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class,
                openFromProfile(R.id.fragment_perfil_personal_addresses)).setup();
        AddressActivity address = screen.get();
        // Sets a new address directly and opens the proof-photo fragment for it, which skips the
        // map step.
        address.setupAddress = new API.GeolocAddress();
        address.setupAddress.street = "Rua Nova";
        address.openFragment(SignUpPhotoFragment.newInstanceAddressCheckerChange(address.setupAddress), AddressActivity.getCONTAINER(), false);
        idle();
        takePhoto(address, GALLERY);
        synchronized (server) { // the server answers once the user has left
            address.findViewById(R.id.fragment_sign_up_photo_finish_button).performClick();
            screen.pause().stop().destroy();
        }
        // Lets the held reply through after the activity is destroyed. The stored user must still
        // pick up the new street.
        awaitReplies();
        assertTrue(App.getSharedPreferences().getString(address.getString(R.string.shared_user), "").contains("Rua Nova"));
    }

    @Test
    public void workCityChangedToAUsableCity() {
        ActivityController<AddressActivity> screen = Robolectric.buildActivity(AddressActivity.class,
                openFromProfile(R.id.fragment_perfil_personal_addresses)).setup();
        AddressActivity address = screen.get();
        TextView workCity = address.findViewById(R.id.fragment_perfil_edit_address_work_city);
        assertEquals("São Paulo", workCity.getText().toString());
        // Clicks again on each check until a click produces the city list dialog.
        await(() -> {
            address.findViewById(R.id.fragment_perfil_edit_work_city_button).performClick();
            return ShadowDialog.getLatestDialog() instanceof AlertDialog;
        });
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 is Campinas. Position 0, picked further down, holds the city the user started
        // with.
        assertEquals("Campinas", cities.getAdapter().getItem(1).toString());
        cities.performItemClick(null, 1, 1);
        await(() -> workCity.getText().toString().equals("Campinas"));
        // The server and the in-memory user both hold the new city's id.
        assertEquals("3509502", me().getAsJsonObject("city").get("id").getAsString());
        assertEquals("3509502", App.currentUser.city.id);

        // Back to São Paulo, leaving the screen before the reply: the choice is still kept.
        address.findViewById(R.id.fragment_perfil_edit_work_city_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Closes the loading dialog, and the screen is destroyed before the reply. After
        // awaitReplies, the reply must still reach both the in-memory user and the stored
        // preference.
        ShadowDialog.getLatestDialog().cancel();
        screen.pause().stop().destroy();
        awaitReplies();
        assertEquals("3550308", App.currentUser.city.id);
        assertTrue(App.getSharedPreferences().getString(address.getString(R.string.shared_user), "").contains("3550308"));
    }

    @Test
    @Config(shadows = Host.GeocoderAtPin.class)
    public void addressChangedFromLocationFixThroughProofPhoto() throws Exception {
        // This test uses Host.GeocoderAtPin, which answers with the list later put in its static
        // found field.
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
                openFromProfile(R.id.fragment_perfil_personal_addresses)).setup().get();
        assertEquals("Rua Augusta", text(address, R.id.fragment_perfil_edit_address_street));
        // The edit button and its confirmation lead into the map step, which asks for the location
        // permission.
        address.findViewById(R.id.fragment_perfil_edit_address_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The user grants the location permission the screen asks for.
        ShadowActivity.PermissionsRequest asked = shadowOf(address).getLastRequestedPermission();
        // grantPermissions changes only what the system reports. The screen's callback is called
        // by hand so it can go on as if the user had answered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        address.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // No address under the pin yet: confirming does nothing.
        Dialog before = ShadowDialog.getLatestDialog();
        address.findViewById(R.id.confirm_address).performClick();
        // The latest dialog is still the same one, so no confirmation opened.
        assertEquals(before, ShadowDialog.getLatestDialog());

        Address found = new Address(new Locale("pt", "BR"));
        found.setAddressLine(0, "Rua Barão de Jaguara, 42 - Centro, Campinas - SP");
        found.setThoroughfare("Rua Barão de Jaguara");
        found.setSubThoroughfare("42");
        found.setSubLocality("Centro");
        found.setSubAdminArea("Campinas");
        found.setAdminArea("SP");
        found.setPostalCode("13015-000");
        // Set before the fix arrives, so the lookup that the fix triggers finds this address.
        Host.GeocoderAtPin.found = Collections.singletonList(found);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-22.9);
        fix.setLongitude(-47.06);
        // Feeds the fix to the screen's location listeners. idle() then runs the posted work,
        // after which the address line under the pin is shown.
        shadowOf((LocationManager) address.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
        assertEquals(found.getAddressLine(0), text(address, R.id.address_maps));

        address.findViewById(R.id.confirm_address).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog complement = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) complement.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText("casa 2");
        complement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        LocationManager locations = (LocationManager) address.getSystemService(Context.LOCATION_SERVICE);
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty()); // the map step is left
        address.findViewById(R.id.fragment_sign_up_photo_finish_button).performClick();
        // Finishing without a proof photo is refused with a toast.
        assertEquals(address.getString(R.string.address_checker_is_required), ShadowToast.getTextOfLatestToast());
        takePhoto(address, CAMERA);
        address.findViewById(R.id.fragment_sign_up_photo_finish_button).performClick();
        await(address::isFinishing);

        // The server stores the typed complement, the same city id the work-city test expects for
        // Campinas, and the fix's latitude.
        JsonObject stored = me().getAsJsonObject("address");
        assertEquals("casa 2", stored.get("complement").getAsString());
        assertEquals("3509502", stored.get("cityId").getAsString());
        assertEquals(-22.9, stored.get("latitude").getAsDouble(), 1e-9);
        // The screen starts itself again on finishing. Building that intent shows the geocoded
        // street on the new screen.
        AddressActivity shown = Robolectric.buildActivity(AddressActivity.class,
                shadowOf(address).getNextStartedActivity()).setup().get();
        assertEquals("Rua Barão de Jaguara", text(shown, R.id.fragment_perfil_edit_address_street));
    }

    /**
     * Opens the documents screen from the profile, where the seed user starts with three
     * documents. It then presses replace and chooses the document type.
     */
    private DocumentsActivity replaceDocumentsWith(int docTypeButton) {
        DocumentsActivity docs = Robolectric.buildActivity(DocumentsActivity.class,
                openFromProfile(R.id.fragment_perfil_personal_documents)).setup().get();
        assertEquals(3, ((RecyclerView) docs.findViewById(R.id.activity_documents_recycler)).getAdapter().getItemCount());
        docs.findViewById(R.id.activity_documents_replace_button).performClick();
        idle();
        docs.findViewById(docTypeButton).performClick();
        idle();
        return docs;
    }

    /**
     * The positive button means the RG carries the CPF, and the negative asks for a CPF photo.
     */
    private static void answerCpfQuestion(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** Waits for the server's answer, then opens the documents screen the photo step started. */
    private static int documentsShownAfter(DocumentsActivity docs) {
        // The photo step finishes once the server has answered and starts a fresh documents
        // screen. The number of items in that screen's list is returned.
        await(docs::isFinishing);
        DocumentsActivity shown = Robolectric.buildActivity(DocumentsActivity.class,
                shadowOf(docs).getNextStartedActivity()).setup().get();
        return ((RecyclerView) shown.findViewById(R.id.activity_documents_recycler)).getAdapter().getItemCount();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private JsonObject me() {
        // The seed user is read as the first entry of the stub server's "prestadores" array.
        return server.state().getAsJsonArray("prestadores").get(0).getAsJsonObject();
    }

    /**
     * Opens the profile through the drawer menu and taps a row. The intent it started is returned
     * unlaunched, so callers build the target activity themselves.
     */
    private Intent openFromProfile(int rowId) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.activity_main_nav_view)).getMenu().performIdentifierAction(R.id.menu_perfil, 0);
        idle();
        main.findViewById(rowId).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.fragment_sign_up_photo_next_button).performClick();
        idle();
    }

    /** Picks the camera or the gallery in the photo step and answers as that app would, with a small PNG. */
    private void takePhoto(Activity activity, int source) throws Exception {
        activity.findViewById(R.id.fragment_sign_up_photo_photo_view).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(null, source, source);
        idle();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (source == CAMERA) {
            // The camera is handed a file URI in EXTRA_OUTPUT. Its path must lie inside the app's
            // external files directory.
            File shot = new File(((Uri) request.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
            assertTrue(shot.getPath().startsWith(activity.getExternalFilesDir(null).getPath())); // the app's own folder
            // Host answers the request as the camera app would. The gallery branch answers through
            // Host.answerGallery in the same way.
            Host.answerCamera(activity, request);
            assertFalse(shot.exists()); // and it is not left behind
        } else {
            Host.answerGallery(activity, request);
        }
        // Runs the work posted while the result was handled, so the photo is shown before the
        // caller continues.
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper, so Robolectric's paused looper
        // catches up before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
