/*
 * Shows the signed-in user's profile from App.currentUser and lets the user edit name, email and
 * phone from the options menu, change the avatar with the camera or gallery, disable the account,
 * and open the related profile screens. onCreateView binds the views, fills them through
 * loadCurrentUserData and wires the click handlers. The Edit, Save and Cancel menu items switch
 * edit mode, and a save goes through the API. After a successful save, App.currentUser is updated
 * and written back as JSON to shared preferences under shared_user. Avatar changes go from a
 * picker dialog, through permission checks and onRequestPermissionsResult, to
 * startActivityForResult, and onActivityResult decodes, shows and uploads the image. The camera's
 * target path lives in filePath, which survives recreation through the instance-state bundle and
 * through shared preferences.
 */
package br.com.brasanex.fragment.perfil;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.FeaturesActivity;
import br.com.brasanex.activity.MainActivity;
import br.com.brasanex.activity.PerfilBankAccountActivity;
import br.com.brasanex.activity.PerfilReviewsActivity;
import br.com.brasanex.activity.PerfilValuesActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;
import br.com.brasanex.utility.Utility;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The host must be a MainActivity: onCreateView casts getBaseActivity() to it, and the media flows
 * set its startedMedia flag.
 */
public class PerfilPersonalFragment extends BaseFragment {

    /**
     * Bundle key for filePath, written in onSaveInstanceState and read in onCreate.
     */
    private static final String FILE_PATH = "filePath";
    /**
     * Set once in onCreateView; the API callbacks use it for strings and toasts rather than
     * calling getActivity() again.
     */
    private MainActivity activity;
    private TextView activatedLabel;
    private Button disableButton;
    private ImageView photoView;
    /**
     * Name, email and phone can be edited; cpf is only filled and is never added to editTexts, so
     * edit mode never enables it.
     */
    private EditText nameView, emailView, cpfView, phoneView;
    /**
     * Rows that each open another profile screen; featuresLayouts is hidden for profile kinds
     * other than Diarista.
     */
    private LinearLayout bankDataLayout, featuresLayouts, valuesLayout, myPerfilLayout, addressesLayout, documentsLayout;
    /**
     * Holds the last decoded avatar; it is shown in photoView and turned into the upload payload.
     */
    private Bitmap avatar;
    /**
     * Request codes 55 and 44 mark gallery and camera results in onActivityResult, and 3452 and
     * 4321 mark permission requests in onRequestPermissionsResult; each pair must stay distinct
     * for the switches to route correctly.
     */
    private static final int GALERY_REQUEST = 55;

    private static final int CAM_REQUEST = 44;
    private final static int EXTERNAL_STORAGE_REQUEST_CODE = 3452;
    /**
     * Absolute path of the JPEG the camera writes to; null until startCameraIntent runs, and
     * restored in onCreate or, failing that, from shared preferences in onActivityResult.
     */
    private String filePath;
    private final static int CAMERA_REQUEST_CODE = 4321;
    private boolean startedMedia;

    /**
     * Fields that edit mode enables and disables, added in onCreateView in the order name, email,
     * phone.
     */
    private ArrayList<EditText> editTexts = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        View view = inflater.inflate(R.layout.fragment_perfil_personal, container, false);
        photoView = view.findViewById(R.id.fragment_perfil_personal_photo_view);
        nameView = view.findViewById(R.id.fragment_perfil_personal_name);
        emailView = view.findViewById(R.id.fragment_perfil_personal_email);
        cpfView = view.findViewById(R.id.fragment_perfil_personal_cpf);
        phoneView = view.findViewById(R.id.fragment_perfil_personal_phone);
        bankDataLayout = view.findViewById(R.id.fragment_perfil_personal_bank_data);
        featuresLayouts = view.findViewById(R.id.fragment_perfil_personal_features);
        valuesLayout = view.findViewById(R.id.fragment_perfil_personal_values);
        myPerfilLayout = view.findViewById(R.id.fragment_perfil_personal_my_perfil);
        addressesLayout = view.findViewById(R.id.fragment_perfil_personal_addresses);
        documentsLayout = view.findViewById(R.id.fragment_perfil_personal_documents);
        activatedLabel = view.findViewById(R.id.fragment_perfil_activated_label);
        disableButton = view.findViewById(R.id.fragment_perfil_personal_disable_button);
        TextView phoneTitle = view.findViewById(R.id.phone_title);
        // getBaseActivity() must return a MainActivity here, or this cast throws
        // ClassCastException.
        activity = (MainActivity) getBaseActivity();
        editTexts.add(nameView);
        editTexts.add(emailView);
        editTexts.add(phoneView);
        // The host's startedMedia flag is reset here; it is set to true just before the camera or
        // gallery is launched and back to false when a successful result arrives.
        activity.startedMedia = false;

        // Views are filled before the listeners are attached, and loadCurrentUserData also
        // attaches the disable button's listener when the account is active.
        loadCurrentUserData();
        // A tap on the photo offers two choices: index 0 takes a photo with the camera, and index
        // 1 picks one from the gallery.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("Escolha:");
                String[] items = {"Tire uma foto", "Use uma foto da galeria"};
                builder.setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // The camera path needs both storage permissions and CAMERA. If
                                // any one is missing, all three are requested under
                                // CAMERA_REQUEST_CODE, and onRequestPermissionsResult starts the
                                // camera only if all three are granted.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                                    startCameraIntent();
                                } else {
                                    // The fragment's own requestPermissions is used so the answer
                                    // reaches this fragment's onRequestPermissionsResult rather
                                    // than only the activity's.
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, CAMERA_REQUEST_CODE);
                                }

                                break;

                            case 1:
                                // The gallery path checks only the two storage permissions; if
                                // either is missing, both are requested under
                                // EXTERNAL_STORAGE_REQUEST_CODE.
                                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // The flag is raised before the picker is launched, mirroring
                                    // startCameraIntent.
                                    activity.startedMedia = true;
                                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(pickIntent, GALERY_REQUEST);
                                } else {
                                    requestPermissions(
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_REQUEST_CODE);

                                }
                                break;

                        }
                    }
                });
                builder.show();
            }
        });

        // Each navigation row gets the list_item_background drawable and starts its screen with
        // the host activity as the Intent context; none of them expects a result back.
        myPerfilLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
        myPerfilLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PerfilReviewsActivity.class));
            }
        });
        documentsLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
        documentsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, DocumentsActivity.class));
            }
        });
        addressesLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
        addressesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, AddressActivity.class));
            }
        });

        // The features row is only active for Diarista profiles; for other kinds it is set to
        // GONE, so it takes no space and keeps no listener.
        if (App.currentUser.kind == API.ProfileKind.Diarista) {
            featuresLayouts.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
            featuresLayouts.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(activity, FeaturesActivity.class));
                }
            });
        } else {
            featuresLayouts.setVisibility(View.GONE);
        }
        valuesLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
        valuesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PerfilValuesActivity.class));
            }
        });
        bankDataLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.list_item_background));
        bankDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(activity, PerfilBankAccountActivity.class));
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class still sees every result before this fragment handles
        // its own codes.
        super.onActivityResult(requestCode, resultCode, data);
        Uri selectedImage;
        // Results other than RESULT_OK, such as a cancelled camera or picker, are ignored
        // entirely.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CAM_REQUEST:
                    activity.startedMedia = false;
                    // When filePath was not restored from the bundle, the path is read from shared
                    // preferences, where onDestroy stored it, and the entry is cleared so it is
                    // used only once.
                    if (filePath == null) {
                    filePath = App.getSharedPreferences().getString(getActivity().getString(R.string.shared_file), null);
                    App.getSharedPreferences().edit().putString(getActivity().getString(R.string.shared_file), null).apply();
                }
                    // The photo is decoded through Utility.decodeSampledBitmapFromFile with the
                    // bounds 1000 and 700, and then the file is deleted, so from here on the image
                    // exists only as the in-memory avatar.
                    avatar = Utility.decodeSampledBitmapFromFile(filePath, 1000, 700);
                    new File(filePath).delete();
                    // adjustAvatarBitmap turns the bitmap into the byte payload that API.setAvatar
                    // uploads; both avatar branches build the upload this same way.
                    final byte[] imageParam = Utility.adjustAvatarBitmap(avatar);
                    // The new bitmap is shown before the upload finishes. On error the user is told,
                    // and the view keeps showing the local photo.
                    photoView.setImageBitmap(avatar);
                    // The progress dialog cannot be cancelled by back or an outside touch, so it
                    // blocks the screen until one of the two callbacks dismisses it.
                    final ProgressDialog dialog = new ProgressDialog(getContext());
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setMessage(getContext().getString(R.string.loading));
                    dialog.show();
                    // On success the server's ImageUrl replaces the user's avatar, and the whole
                    // user JSON is saved again so the new url is there on the next launch.
                    API.setAvatar(imageParam, new API.APICallback<API.ImageUrl>() {
                        @Override
                        public void onError(APIException e) {
                            Log.d("teste", "onError: " + e.getErroMessage());
                            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }

                        @Override
                        public void onResult(API.ImageUrl objetoDeResultado, API.ReturnType tipoDeRetorno) {
                            // Only the in-memory user is changed here; photoView already shows the
                            // local bitmap, so the returned url is not loaded again.
                            App.currentUser.avatar = objetoDeResultado;
                            App.getSharedPreferences().edit().putString(activity.
                                    getString(R.string.shared_user),
                                    App.currentUser.toJSON().toString()).apply();
                            Toast.makeText(activity, "Foto do perfil alterada", Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    });
                    break;
                // For a gallery pick, the result intent's data is the content Uri of the chosen
                // image; with RESULT_OK the code takes it to be present.
                case GALERY_REQUEST:
                    activity.startedMedia = false;
                    selectedImage = data.getData();

                    try {
                        // If the image cannot be read, the user is told and nothing is shown or sent.
                        avatar = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), selectedImage);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getString(R.string.photo_read_error), Toast.LENGTH_SHORT).show();
                        // break leaves the switch, which skips both the display and the upload.
                        break;
                    }
                    photoView.setImageBitmap(avatar);

                    // From here the gallery branch follows the same show, compress and upload
                    // sequence as the camera branch, with its own dialog.
                    final byte[] paramAvatar = Utility.adjustAvatarBitmap(avatar);
                    final ProgressDialog dialog2 = new ProgressDialog(getContext());
                    dialog2.setMessage(getContext().getString(R.string.loading));
                    dialog2.setCancelable(false);
                    dialog2.setCanceledOnTouchOutside(false);
                    dialog2.show();
                    API.setAvatar(paramAvatar, new API.APICallback<API.ImageUrl>() {
                        @Override
                        public void onError(APIException e) {
                            Log.d("teste", "onError: "+e.getErroMessage());
                            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                            dialog2.dismiss();
                        }

                        @Override
                        public void onResult(API.ImageUrl objetoDeResultado, API.ReturnType tipoDeRetorno) {
                            App.currentUser.avatar = objetoDeResultado;
                            App.getSharedPreferences().edit().putString(activity.
                                            getString(R.string.shared_user),
                                    App.currentUser.toJSON().toString()).apply();
                            Toast.makeText(activity, "Foto do perfil alterada", Toast.LENGTH_SHORT).show();
                            dialog2.dismiss();
                        }
                    });
                    break;

            }
        }
    }

    /**
     * Fills the views from App.currentUser. It is also used to roll back unsaved edits after a
     * cancel or a failed save. It assumes currentUser is set; a reply that comes after the user
     * left the screen finds it no longer added, and nothing is filled (the screen fills itself
     * again when it is shown).
     */
    public void loadCurrentUserData() {
        // The API callbacks call this method after the request has finished; without this guard,
        // getActivity() below would return null once the fragment is detached.
        if (!isAdded())
            return;
        // With no avatar on the user, photoView keeps whatever it already shows, either the
        // layout's image or a bitmap set earlier.
        if (App.currentUser.avatar != null) {
            Glide.with(getActivity())
                    .load(App.currentUser.avatar.url)
                    .into(photoView);
        }
        nameView.setText(App.currentUser.name);
        emailView.setText(App.currentUser.email);
        cpfView.setText(App.currentUser.cpf);
        phoneView.setText(App.currentUser.phone);

        // An active account shows the enabled label in green and offers the disable button; an
        // inactive one shows the disabled label in grey and hides the button.
        if (App.currentUser.active) {
            activatedLabel.setText(getActivity().getString(R.string.enabled));
            activatedLabel.setTextColor(getActivity().getResources().getColor(R.color.colorPrimaryGreen));

            disableButton.setVisibility(View.VISIBLE);
            // Each call while the account is active sets a fresh listener, which replaces any
            // earlier one, so reloading the data does not stack handlers.
            disableButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getActivity().getString(R.string.want_to_disable))
                            .setMessage(getActivity().getString(R.string.disable_warning))
                            .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The screen changes only after the server confirms; on error
                                    // a toast is shown and the label, the button and the user's
                                    // active flag stay as they were.
                                    API.disableMyAccount(new API.APIVoidCallback() {
                                        @Override
                                        public void onError(APIException e) {
                                            Toast.makeText(activity, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                                            Log.d("teste", "onError: " + e.getErroMessage());
                                        }

                                        @Override
                                        public void onResult() {
                                            activatedLabel.setText(activity.getString(R.string.disabled));
                                            activatedLabel.setTextColor(activity.getResources().getColor(R.color.lightGrey));
                                            disableButton.setVisibility(View.GONE);
                                            // The active flag is changed in memory and then saved
                                            // in the user JSON, so a later loadCurrentUserData
                                            // shows the disabled state.
                                            App.currentUser.active = false;
                                            App.getSharedPreferences().edit().putString(activity.getString(R.string.shared_user),
                                                    App.currentUser.toJSON().toString()).apply();
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(getActivity().getString(R.string.no), null)
                            .show();
                }
            });
        } else {
            activatedLabel.setText(getActivity().getString(R.string.disabled));
            activatedLabel.setTextColor(getActivity().getResources().getColor(R.color.lightGrey));
            disableButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would never be called and the Edit, Save and Cancel
        // items would not appear.
        setHasOptionsMenu(true);
        // Restores the camera path after recreation, for example when the system destroyed the
        // fragment while the camera app was in front.
        if (savedInstanceState != null)
            filePath = savedInstanceState.getString(FILE_PATH);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume because the action bar belongs to the host and other
        // screens may have changed it.
        getBaseActivity().getSupportActionBar().setTitle(getResources().getString(R.string.perfil));
    }

    @Override
    public void onCreateOptionsMenu(@NonNull final Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The three items are added without ids, so the only way to reach them is through these
        // captured references, which the listeners below use to switch visibility.
        final MenuItem editMenu = menu.add(getResources().getString(R.string.edit)).setIcon(R.drawable.ic_edit_black_36dp);
        final MenuItem saveMenu = menu.add(getResources().getString(R.string.save)).setIcon(R.drawable.ic_check_green_36dp);
        final MenuItem cancelMenu =  menu.add(getResources().getString(R.string.cancel)).setIcon(R.drawable.ic_clear_green_36dp);

        editMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        cancelMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The menu starts in view mode, with only Edit shown.
        cancelMenu.setVisible(false);
        saveMenu.setVisible(false);

        editMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Edit hides itself, shows Save and Cancel, and enables the three editable fields
                // with the active background.
                editMenu.setVisible(false);
                saveMenu.setVisible(true);
                cancelMenu.setVisible(true);
                for (EditText editText : editTexts) {
                    editText.setEnabled(true);
                    editText.setBackground(getResources().getDrawable(R.drawable.active_edit_text));
                }
                return true;
            }
        });
        cancelMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Cancel goes back to view mode and reloads the fields from App.currentUser, which
                // throws away the text typed since Edit.
                editMenu.setVisible(true);
                saveMenu.setVisible(false);
                cancelMenu.setVisible(false);
                exitEditMode();
                loadCurrentUserData();
                return true;
            }
        });
        saveMenu.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Name and email must be non-empty after trimming: a name of three spaces fails
                // and shows fields_should_be_filled. Phone is not checked.
                if (!emailView.getText().toString().trim().equals("") && !nameView.getText().toString().trim().equals("")) {
                    if (!emailView.getText().toString().equals(App.currentUser.email)) {
                        API.checkEmailUsable(emailView.getText().toString(),
                                new API.APIBooleanCallback() {

                                    @Override
                                    public void onError(APIException e) {
                                        // A failed check is handled like an unusable email: the
                                        // fields are restored and invalid_email is shown.
                                        loadCurrentUserData();

                                        Toast.makeText(activity, activity.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void onResult(boolean b, API.ReturnType objeto) {
                                        // When the server reports the email as unusable, no save
                                        // is attempted and the fields are restored.
                                        if (b) {
                                            // The profile is saved only after the server says the
                                            // new email is usable; the current text of the three
                                            // fields is read again at this point.
                                            API.setProfileData(nameView.getText().toString(), emailView.getText().toString(),
                                                    phoneView.getText().toString(), new API.APIVoidCallback() {
                                                        @Override
                                                        public void onError(APIException e) {
                                                            loadCurrentUserData();

                                                            Toast.makeText(activity, activity.getString(R.string.error_while_saving_changes), Toast.LENGTH_SHORT).show();
                                                        }

                                                        @Override
                                                        public void onResult() {
                                                            // App.currentUser changes only after the server
                                                            // accepts the save, and then it is saved to
                                                            // preferences so the stored user matches the server.
                                                            App.currentUser.name = nameView.getText().toString();
                                                            App.currentUser.email = emailView.getText().toString();
                                                            App.currentUser.phone = phoneView.getText().toString();

                                                            App.getSharedPreferences().edit().putString(activity.getString(R.string.shared_user),
                                                                    App.currentUser.toJSON().toString()).apply();

                                                        }
                                                    });

                                        } else {
                                            loadCurrentUserData();

                                            Toast.makeText(activity, activity.getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                    } else {
                        // An unchanged email skips the usability check and saves the three fields
                        // directly.
                        API.setProfileData(nameView.getText().toString(), emailView.getText().toString(),
                                phoneView.getText().toString(), new API.APIVoidCallback() {
                                    @Override
                                    public void onError(APIException e) {
                                        loadCurrentUserData();

                                        Toast.makeText(activity, activity.getString(R.string.error_while_saving_changes), Toast.LENGTH_SHORT).show();

                                        loadCurrentUserData();
                                    }


                                    @Override
                                    public void onResult() {
                                        App.currentUser.name = nameView.getText().toString();
                                        App.currentUser.email = emailView.getText().toString();
                                        App.currentUser.phone = phoneView.getText().toString();

                                        App.getSharedPreferences().edit().putString(activity.getString(R.string.shared_user),
                                                App.currentUser.toJSON().toString()).apply();

                                    }
                                });
                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fields_should_be_filled), Toast.LENGTH_SHORT).show();
                }
                // This runs as soon as the requests are started, not when they finish, so the
                // screen is read-only again while the save is pending. The fields keep the edited
                // text unless an error or rejection reloads them.
                editMenu.setVisible(true);
                saveMenu.setVisible(false);
                cancelMenu.setVisible(false);
                exitEditMode();
                return true;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each request code matches the one used when the permissions were asked for in the photo
        // dialog.
        switch (requestCode) {
            case EXTERNAL_STORAGE_REQUEST_CODE:
                // The length check matches the two permissions asked for; an interrupted request
                // gives an empty array and falls through to the toast.
                if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    activity.startedMedia = true;
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, GALERY_REQUEST);
                } else {
                    Toast.makeText(getActivity(), "Read/Write External Storage Not Granted", Toast.LENGTH_LONG).show();
                }
                break;
            case CAMERA_REQUEST_CODE:
                // All three camera-path permissions must be granted, in the order they were
                // requested; a partial grant shows the toast and the camera is not started.
                if (grantResults.length == 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    startCameraIntent();
                } else {
                    Toast.makeText(getActivity(), "Camera Permission Not Granted", Toast.LENGTH_LONG).show();
                }
                break;
            }

    }

    /**
     * Called from the photo dialog when the permissions are already granted, and from
     * onRequestPermissionsResult once they are granted.
     */
    public void startCameraIntent() {
        activity.startedMedia = true;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture target is a timestamped JPEG in the app's own pictures folder, deleted once
        // decoded. The path is kept in filePath because the camera app writes to it and returns no
        // image data in the result intent.
        filePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg";
        File file = new File(filePath);
        Uri fileUri = Uri.fromFile(file);
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
        // The result comes back to this fragment under CAM_REQUEST, and onActivityResult reads the
        // photo from filePath.
        startActivityForResult(takePictureIntent, CAM_REQUEST);
    }

    /**
     * Makes the editable fields read-only and removes their edit background; the menu items and
     * the field text are left to the callers.
     */
    public void exitEditMode() {
        for (EditText editText : editTexts) {
            editText.setEnabled(false);
            editText.setBackground(null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out){
        // The path being saved is logged, and may be null if the camera was never started.
        Log.d("teste", "onSaveInstanceState: "+filePath);
        // The capture path is also stored in the instance state bundle under FILE_PATH and read
        // back in onCreate.
        out.putString(FILE_PATH,filePath);
        // The bundle entry is written before super so it is part of the state the framework saves.
        super.onSaveInstanceState(out);
    }

    @Override
    public void onDestroy() {
        // Storing filePath in preferences covers the case where this instance is destroyed while
        // the camera runs and no bundle comes back; onActivityResult reads it once and clears it.
        super.onDestroy();
        if(filePath != null)
            App.getSharedPreferences().edit().putString(getActivity().getString(R.string.shared_file),filePath).apply();
        Log.d("teste", "onDestroy: ");

    }


}
