/*
 * Collects one photo per screen for a sign-up flow, for the documents editing screen or for an
 * address change, with the step picked from an ordinal in the fragment arguments. Tapping the
 * picture offers the camera, which writes to a file whose path survives recreation, or the
 * gallery. onActivityResult decodes the result into the one Bitmap field that matches the step and
 * shows it. The next button checks that a photo exists, then either stores it on
 * SignUpActivity.info and opens the next step, or, when editing, keeps it on DocumentsActivity and
 * uploads the set through API. Uploads update App.currentUser, save it as JSON in shared
 * preferences and restart the hosting screen.
 */
package br.com.brasanex.fragment.signup;

import android.Manifest.permission;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.DocumentsActivity;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.core.App;
import br.com.brasanex.utility.BaseFragment;
import br.com.brasanex.utility.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Instances must come from the newInstance factories, since onCreate reads REQUEST_TYPE from the
 * arguments without checking that a bundle exists.
 */
public class SignUpPhotoFragment extends BaseFragment {

    /**
     * Request codes passed to startActivityForResult; onActivityResult tells a camera result from
     * a gallery result by them.
     */
    private static final int CAM_REQUEST = 66;
    private static final int GALERY_REQUEST = 88;
    /**
     * Request codes for the permission prompts; the prompts are raised on the host activity, so
     * these codes reach that activity's permission callback, not this fragment.
     */
    private static final int EXTERNAL_STORAGE_REQUEST_CODE = 2343;
    private static final int CAMERA_REQUEST_CODE = 3242;
    /**
     * Bundle keys: ADDRESS, REQUEST_TYPE and TYPE are written by the factories and read in
     * onCreate, and FILE_PATH is written by onSaveInstanceState and read back in onCreate.
     */
    private static final String ADDRESS = "address";
    private static final String REQUEST_TYPE = "resquestType";
    private static final String TYPE = "type";
    private static final String FILE_PATH = "filePath";

    private TextView textView;
    private TextView textViewWarning;
    private ImageView photoView;
    /**
     * Absolute path the camera app writes to, set by startCameraIntent before the camera opens and
     * read in onActivityResult; it is saved in instance state because the fragment can be rebuilt
     * while the camera has the screen.
     */
    private String filePath;
    /**
     * Set only for sign-up steps, meaning any type but Edit and not the address change; the next
     * button writes the chosen photos into its info object.
     */
    private SignUpActivity activity;
    // The documents screen: the upload replies go to it, as the user may have closed this step
    // before they come.
    private DocumentsActivity editActivity;
    /**
     * One slot per step: an instance only ever fills the slot that matches its requestType, and
     * null means no photo has been chosen yet.
     */
    private Bitmap frontRg;
    private Bitmap backRg;
    private Bitmap cpf;
    private Bitmap cnh;
    private Bitmap avatar;
    private Bitmap addresChecker;
    private API.GeolocAddress address;
    /**
     * Fixed once in onCreate; every switch in this class branches on it.
     */
    private RequestType requestType;
    /**
     * SignUp or Edit for the four document steps; stays null for Avatar and both address steps,
     * which carry no TYPE argument.
     */
    private SignUpDocTypeFragment.Type type;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        // The arguments hold the enum ordinal, and values()[i] turns it back into the constant, so
        // both sides must use the same RequestType declaration.
        requestType = RequestType.values()[getArguments().getInt(REQUEST_TYPE)];
        // Restores the pending camera output path when the fragment is rebuilt while the camera
        // app had the screen.
        if (savedInstanceState != null)
            filePath = savedInstanceState.getString(FILE_PATH);
        // installs a permissive VM policy so a file:// URI can be handed to the camera app
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }

        // Only the document steps read TYPE, because getInt returns 0 for an absent key, which
        // would give the other steps a real Type instead of null.
        switch (requestType)
        {
            case FrontRg:
            case BackRg:
            case Cpf:
            case Cnh:
                type = SignUpDocTypeFragment.Type.values()[getArguments().getInt(TYPE)];
                break;
            case AddressCheckerChange:
                address = getArguments().getParcelable(ADDRESS);
                break;
        }


        super.onCreate(savedInstanceState);

        // The address-change step sets neither host field; its finish button casts the host to
        // AddressActivity instead. Edit-mode document steps expect DocumentsActivity as host and
        // every other step SignUpActivity, and a different host makes these casts throw.
        if(requestType != RequestType.AddressCheckerChange) {
            if (type != null && type == SignUpDocTypeFragment.Type.Edit)
                editActivity = (DocumentsActivity) getActivity();
            else
                activity = (SignUpActivity) getBaseActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up_photo, container, false);

        textView = view.findViewById(R.id.fragment_sign_up_photo_text);
        textViewWarning = view.findViewById(R.id.fragment_sign_up_photo_warning);
        photoView = view.findViewById(R.id.fragment_sign_up_photo_photo_view);
        Button nextButton = view.findViewById(R.id.fragment_sign_up_photo_next_button);
        TextView instructions = view.findViewById(R.id.fragment_sign_up_photo_instructions);
        Button finishButton = view.findViewById(R.id.fragment_sign_up_photo_finish_button);

        // Only the heading and hints are set here; the picture itself is filled later by
        // onActivityResult or restored in onResume.
        switch (requestType)
        {
            case FrontRg:
                textView.setText(getActivity().getString(R.string.register_your_front_rg));
                break;
            case Cpf:
                textView.setText(getActivity().getString(R.string.register_cpf));
                break;
            case Cnh:
                textView.setText(getActivity().getString(R.string.register_your_cnh));
                break;
            case BackRg:
                textView.setText(getActivity().getString(R.string.register_your_back_rg));
                break;
            case Avatar:
                textView.setText(getActivity().getString(R.string.you_can_add_a_photo));
                photoView.setImageResource(R.drawable.photo_icon);
                textViewWarning.setVisibility(View.VISIBLE);
                break;
            case AddressChecker:
            case AddressCheckerChange:
                textView.setText(getActivity().getString(R.string.register_your_address_checker));
                instructions.setVisibility(View.VISIBLE);
                break;
        }

        // Each tap offers both sources again, so a photo can be replaced any number of times
        // before moving on.
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Escolha:");

                        // Item order matters: the dialog reports the tapped index as which, so
                        // index 0 is the camera and 1 the gallery.
                        CharSequence[] picMethod = {getActivity().getString(R.string.take_a_picture),
                                getActivity().getString(R.string.use_a_picture_from_galery)};
                        builder.setItems(picMethod, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                switch (which) {
                                    case 0:
                                        // The camera path needs both storage permissions and the
                                        // camera; if any is missing, all three are requested and
                                        // nothing opens, so the user taps again after granting and
                                        // then passes this check.
                                        if(ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(getActivity(), permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(getActivity(), permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
                                            startCameraIntent();
                                        else
                                            ActivityCompat.requestPermissions(getActivity(),new String[] {
                                                    permission.WRITE_EXTERNAL_STORAGE,
                                                    permission.READ_EXTERNAL_STORAGE,
                                                    permission.CAMERA},CAMERA_REQUEST_CODE);
                                            // This break sits after the whole if/else, so despite
                                            // its indentation it ends case 0 on both branches and
                                            // keeps the camera choice from falling into the
                                            // gallery case.
                                            break;
                                    case 1:
                                        // The gallery only needs the two storage permissions, not
                                        // the camera.
                                        if(ContextCompat.checkSelfPermission(getActivity(), permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                                ContextCompat.checkSelfPermission(getActivity(), permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            // ACTION_PICK on the external image collection returns
                                            // the chosen item as a content URI in the result
                                            // intent, which onActivityResult reads.
                                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            startActivityForResult(intent, GALERY_REQUEST);

                                        } else
                                            ActivityCompat.requestPermissions(getActivity(),new String[] {
                                                    permission.WRITE_EXTERNAL_STORAGE,
                                                    permission.READ_EXTERNAL_STORAGE},EXTERNAL_STORAGE_REQUEST_CODE);
                                            break;

                                }

                            }
                        });
                        builder.show();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every branch checks its photo first and, without one, shows a toast and stays on
                // this step; Avatar is the only step where the photo is optional.
                switch (requestType)
                {
                    case FrontRg:

                        // During sign-up the photo is stored already adjusted on the shared info
                        // object, while in edit mode the raw bitmap is kept on DocumentsActivity
                        // and only adjusted when uploading.
                        if(frontRg != null) {

                            if(type == SignUpDocTypeFragment.Type.SignUp) {
                                activity.info.documentImage = Utility.adjustPhotoBitmap(frontRg);

                                // The front step always leads to the back step, keeping the same
                                // mode and opening in the container of the matching host.
                                SignUpPhotoFragment fragment = SignUpPhotoFragment.newInstanceBackRg(SignUpDocTypeFragment.Type.SignUp);

                                getBaseActivity().openFragment(fragment, SignUpActivity.getCONTAINER(), false);

                            }
                            else{
                                editActivity.frontDocument = frontRg;
                                SignUpPhotoFragment fragment = SignUpPhotoFragment.newInstanceBackRg(SignUpDocTypeFragment.Type.Edit);

                                getBaseActivity().openFragment(fragment, DocumentsActivity.CONTAINER, false);
                            }
                        }
                        else{
                            Toast.makeText(getActivity(), getActivity().getString(R.string.please_take_document_photo), Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case BackRg:
                    {
                        // The back photo is stored before the question is asked, so it is already
                        // in place whichever answer comes.
                        if(backRg != null) {

                            if(type == SignUpDocTypeFragment.Type.SignUp)
                                activity.info.documentImageBack = Utility.adjustPhotoBitmap(backRg);
                            else
                                editActivity.backDocument = backRg;

                            // The positive answer skips the CPF photo step; only the negative
                            // answer opens it.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.cpf_docs_question))
                                    .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Sign-up moves on to the password step, while edit
                                            // mode uploads right away.
                                            if(type == SignUpDocTypeFragment.Type.SignUp)
                                                getBaseActivity().openFragment(new SignUpPasswordFragment(), SignUpActivity.getCONTAINER(), false);
                                            else{
                                                //edit profile

                                                final ProgressDialog dialog2 = new ProgressDialog(getContext());
                                                dialog2.setMessage(getActivity().getString(R.string.loading));
                                                dialog2.show();

                                                // Front and back come from the earlier edit steps
                                                // held on DocumentsActivity; an empty array is sent
                                                // for the CPF image, as none was taken on this path.
                                                API.setAllDocumentsImage(Utility.adjustPhotoBitmap(editActivity.frontDocument),
                                                        Utility.adjustPhotoBitmap(editActivity.backDocument),
                                                        new byte[0],
                                                        new API.APICallback<API.DocumentsImageUrl>() {
                                                            @Override
                                                            public void onError(APIException exception) {

                                                                // Errors only dismiss the progress dialog and show a
                                                                // toast; backRg and the photos on DocumentsActivity
                                                                // stay set, so pressing next again repeats the
                                                                // question and the upload.
                                                                dialog2.dismiss();
                                                                Log.d("teste", "onError: " + exception.getErroMessage());
                                                                Toast.makeText(editActivity, editActivity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();

                                                            }

                                                            @Override
                                                            public void onResult(API.DocumentsImageUrl documentImage, API.ReturnType returnType) {

                                                                dialog2.dismiss();
                                                                Log.d("teste", "onResult: " + documentImage.toJSON().toString());

                                                                // The reply carries the stored URLs of all three
                                                                // images, and they replace the user's copies in
                                                                // memory.
                                                                App.currentUser.documentImage = documentImage.front;
                                                                App.currentUser.documentImageBack = documentImage.back;
                                                                App.currentUser.documentImageCpf = documentImage.cpf;

                                                                // The whole user is written as JSON to shared
                                                                // preferences under the shared_user key, so the new
                                                                // URLs outlive the process.
                                                                App.getSharedPreferences().edit().putString(editActivity.getString(R.string.shared_user), App.currentUser.toJSON().toString()).apply();

                                                                // A new DocumentsActivity is started and the current
                                                                // one finished, which also drops this fragment and
                                                                // the photo steps stacked in it.
                                                                editActivity.startActivity(new Intent(editActivity, DocumentsActivity.class));
                                                                editActivity.finish();
                                                            }
                                                        });

                                            }

                                        }
                                    }).setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The CPF step keeps the mode of this step and opens
                                            // in the container of the matching host.
                                            if(type == SignUpDocTypeFragment.Type.SignUp)
                                            {
                                                SignUpPhotoFragment fragment = SignUpPhotoFragment.newInstanceCpf(SignUpDocTypeFragment.Type.SignUp);

                                                getBaseActivity().openFragment(fragment, SignUpActivity.getCONTAINER(), false);
                                            }
                                            else{
                                                SignUpPhotoFragment fragment = SignUpPhotoFragment.newInstanceCpf(SignUpDocTypeFragment.Type.Edit);

                                                getBaseActivity().openFragment(fragment, DocumentsActivity.CONTAINER, false);
                                            }

                                        }
                                    });
                            builder.show();

                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(R.string.please_take_document_photo), Toast.LENGTH_SHORT).show();

                    }
                        break;

                    case Cpf:

                        if(cpf != null)
                        {
                            if(type == SignUpDocTypeFragment.Type.SignUp)
                            {
                                // Sign-up stores the CPF in its own field and goes to the password
                                // step, the same target as skipping the CPF.
                                activity.info.documentImageCpf = Utility.adjustPhotoBitmap(cpf);
                                getBaseActivity().openFragment(new SignUpPasswordFragment(), SignUpActivity.getCONTAINER(), false);
                            }
                            else
                            {
                                // newInstanceCpf is private and only called from the back step's
                                // negative answer, so frontDocument and backDocument are already
                                // set when this upload reads them.
                                editActivity.cpfDocument = cpf;

                                final ProgressDialog dialog = new ProgressDialog(getContext());
                                dialog.setMessage(getActivity().getString(R.string.loading));
                                dialog.show();

                                // Unlike the back step's upload, this one sends all three images.
                                API.setAllDocumentsImage(Utility.adjustPhotoBitmap(editActivity.frontDocument),
                                        Utility.adjustPhotoBitmap(editActivity.backDocument),
                                        Utility.adjustPhotoBitmap(editActivity.cpfDocument),
                                        new API.APICallback<API.DocumentsImageUrl>() {
                                            @Override
                                            public void onError(APIException exception) {

                                                dialog.dismiss();
                                                Log.d("teste", "onError: " + exception.getErroMessage());
                                                Toast.makeText(editActivity, editActivity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();

                                            }

                                            @Override
                                            public void onResult(API.DocumentsImageUrl documentImage, API.ReturnType returnType) {

                                                // The reply is handled as in the back step: copy the
                                                // three URLs, save the user, then replace the
                                                // documents screen.
                                                dialog.dismiss();

                                                App.currentUser.documentImage = documentImage.front;
                                                App.currentUser.documentImageBack = documentImage.back;
                                                App.currentUser.documentImageCpf = documentImage.cpf;

                                                App.getSharedPreferences().edit().putString(editActivity.getString(R.string.shared_user), App.currentUser.toJSON().toString()).apply();

                                                editActivity.startActivity(new Intent(editActivity, DocumentsActivity.class));
                                                editActivity.finish();
                                            }
                                        });
                            }

                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(R.string.please_take_document_photo), Toast.LENGTH_SHORT).show();

                        break;

                    case Cnh:

                        if(cnh != null)
                        {
                            if(type == SignUpDocTypeFragment.Type.SignUp)
                            {
                                // In sign-up the CNH goes into documentImage, the same field as
                                // the RG front, and the back and CPF steps are skipped.
                                activity.info.documentImage = Utility.adjustPhotoBitmap(cnh);
                                getBaseActivity().openFragment(new SignUpPasswordFragment(), SignUpActivity.getCONTAINER(), false);
                            }
                            else{

                                final ProgressDialog dialog = new ProgressDialog(getContext());
                                dialog.setMessage(getActivity().getString(R.string.loading));
                                dialog.show();

                                // In edit mode the CNH is uploaded as the front image with empty
                                // arrays for back and CPF, and none of DocumentsActivity's photo
                                // fields is touched.
                                API.setAllDocumentsImage(Utility.adjustPhotoBitmap(cnh),
                                        new byte[0],
                                        new byte[0],
                                        new API.APICallback<API.DocumentsImageUrl>() {
                                            @Override
                                            public void onError(APIException exception) {

                                                dialog.dismiss();
                                                Log.d("teste", "onError: " + exception.getErroMessage());
                                                Toast.makeText(editActivity, editActivity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();

                                            }

                                            @Override
                                            public void onResult(API.DocumentsImageUrl documentImage, API.ReturnType returnType) {

                                                dialog.dismiss();

                                                App.currentUser.documentImage = documentImage.front;
                                                App.currentUser.documentImageBack = documentImage.back;
                                                App.currentUser.documentImageCpf = documentImage.cpf;

                                                App.getSharedPreferences().edit().putString(editActivity.getString(R.string.shared_user), App.currentUser.toJSON().toString()).apply();

                                                editActivity.startActivity(new Intent(editActivity, DocumentsActivity.class));
                                                editActivity.finish();
                                            }
                                        });
                            }

                        }
                        else
                            Toast.makeText(getActivity(), getActivity().getString(R.string.please_take_document_photo), Toast.LENGTH_SHORT).show();

                        break;

                    case AddressChecker:

                        // The address proof is required; once set, it is stored adjusted on the
                        // info object and the flow goes to the work-city step.
                        if(addresChecker != null)
                        {
                            activity.info.addressConfirmation = Utility.adjustPhotoBitmap(addresChecker);
                            getBaseActivity().openFragment(new SignUpWorkCityFragment(), SignUpActivity.getCONTAINER(), false);
                        }
                        else
                            Toast.makeText(getContext(), getContext().getString(R.string.please_take_checker_photo), Toast.LENGTH_SHORT).show();

                        break;

                    case Avatar:

                        // The avatar goes through adjustAvatarBitmap rather than
                        // adjustPhotoBitmap, and null is written when no photo was chosen, so
                        // info.avatar always matches this screen.
                        if(avatar != null)
                            activity.info.avatar = Utility.adjustAvatarBitmap(avatar);
                        else
                            activity.info.avatar = null;


                        // This step also fixes the profile kind and seeds the price list with a
                        // half-period and a full-period entry, both priced 0, before opening the
                        // features step.
                        activity.info.kind = API.ProfileKind.Diarista;
                        API.PriceGroup halfGroup = new API.PriceGroup();
                        halfGroup.type = API.PriceType.HalfPeriod;
                        halfGroup.price = 0;

                        API.PriceGroup fullGroup = new API.PriceGroup();
                        fullGroup.type = API.PriceType.FullPeriod;
                        fullGroup.price = 0;

                        // The list is built new on each press, so pressing next twice still leaves
                        // exactly two entries rather than four.
                        ArrayList<API.PriceGroup> array = new ArrayList<>();
                        array.add(halfGroup);
                        array.add(fullGroup);

                        activity.info.prices = array;

                        getBaseActivity().openFragment(new SignUpFeaturesFragment(), SignUpActivity.getCONTAINER(), false);

                        break;
                }

            }
        });

        // Only the address-change step uses the finish button; INVISIBLE keeps the next button's
        // space in the layout, while other steps remove the finish button with GONE.
        if(requestType == RequestType.AddressCheckerChange) {
            nextButton.setVisibility(View.INVISIBLE);
            finishButton.setVisibility(View.VISIBLE);

            finishButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The address itself comes from AddressActivity.setupAddress, and this screen
                    // only adds the proof photo to it.
                    if(addresChecker != null)
                    {
                        // Read now: the reply may come after the user has left.
                        final String userKey = getActivity().getString(R.string.shared_user);
                        API.setGeolocAddress(((AddressActivity) getBaseActivity()).setupAddress, Utility.adjustPhotoBitmap(addresChecker), new API.APICallback<API.GeolocAddress>() {
                            @Override
                            public void onError(APIException exception) {
                                Log.d("teste", "onError: " + exception.getErroMessage());
                                // The toast needs an attached fragment, since getActivity()
                                // returns null once the fragment has been removed.
                                if (isAdded())
                                    Toast.makeText(getActivity(), getActivity().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onResult(API.GeolocAddress result, API.ReturnType returnType) {

                                // The user is updated and saved before the isAdded check, so the
                                // new address is kept even when the screen has already closed.
                                App.currentUser.address = result;
                                App.getSharedPreferences().edit().putString(userKey, App.currentUser.toJSON().toString()).apply();
                                // Starting an activity from a detached fragment throws, so
                                // navigation is skipped in that case.
                                if (!isAdded())
                                    return;

                                // A fresh AddressActivity is opened and the current one finished.
                                startActivity(new Intent(getActivity(), AddressActivity.class));
                                getActivity().finish();
                            }
                        });

                    }
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.address_checker_is_required), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
            finishButton.setVisibility(View.GONE);


        return view;
    }

    /**
     * Only the back step calls this, so a CPF step always follows front and back photos taken in
     * the same mode.
     */
    private static SignUpPhotoFragment newInstanceCpf(SignUpDocTypeFragment.Type type)
    {
        SignUpPhotoFragment fragment = new SignUpPhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.Cpf.ordinal());
        bundle.putInt(TYPE, type.ordinal());

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * No TYPE argument, so type stays null and the step runs against SignUpActivity.
     */
    public static SignUpPhotoFragment newInstanceAvatar() {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.Avatar.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Starts the RG chain: front, then back, then the CPF if the user asks for it.
     */
    public static SignUpPhotoFragment newInstanceFrontRgr(SignUpDocTypeFragment.Type type) {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.FrontRg.ordinal());
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    public static SignUpPhotoFragment newInstanceBackRg(SignUpDocTypeFragment.Type type) {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.BackRg.ordinal());
        bundle.putInt(TYPE, type.ordinal());
        // The front photo stays out of the arguments, which are saved with the screen (a binder
        // call carries 1 MB at most) when the camera opens; the sign-up info or the documents
        // screen already keeps it.
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * A CNH step has no further photo steps in either mode.
     */
    public static SignUpPhotoFragment newInstanceCnh(SignUpDocTypeFragment.Type type) {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.Cnh.ordinal());
        bundle.putInt(TYPE, type.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Sign-up address proof; without TYPE, onCreate takes SignUpActivity as host.
     */
    public static SignUpPhotoFragment newInstanceAddressCheckerSignUp() {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(REQUEST_TYPE, RequestType.AddressChecker.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);



        // Cancelled or failed picks are ignored, so a photo already held stays in place.
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CAM_REQUEST:
                    // The camera wrote a full-size file; it is decoded with 1000 and 700 as the
                    // requested size and then deleted, so the pictures directory does not keep one
                    // file per shot.
                    Bitmap image = Utility.decodeSampledBitmapFromFile(filePath, 1000, 700);
                    new File(filePath).delete();
                    photoView.setImageBitmap(image);

                    // Both address steps share addresChecker; the field that gets filled is always
                    // the one matching requestType.
                    switch (requestType) {
                        case BackRg:
                            backRg = image;
                            break;
                        case FrontRg:
                            frontRg = image;
                            break;
                        case Cpf:
                            cpf = image;
                            break;

                        case Cnh:
                            cnh = image;
                            break;

                        case AddressChecker:
                            addresChecker = image;
                            break;

                        case AddressCheckerChange:
                            addresChecker = image;
                            break;

                        case Avatar:
                            avatar = image;
                            break;
                    }
                    break;

                case GALERY_REQUEST:

                    // The intent is only read for gallery results; a camera result is taken from
                    // the file, not from the intent.
                    Uri imageUri = data.getData();

                    Bitmap picture = null;

                    try {
                        // Reads the picked image through the content resolver at full size, unlike
                        // the sampled camera decode.
                        picture = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), getActivity().getString(R.string.photo_read_error), Toast.LENGTH_SHORT).show();
                        // On a read error this break leaves both the view and the held photo
                        // unchanged.
                        break;
                    }

                    photoView.setImageBitmap(picture);

                    switch (requestType) {
                        case BackRg:
                            backRg = picture;
                            break;
                        case FrontRg:
                            frontRg = picture;
                            break;
                        case Cpf:
                            cpf = picture;
                            break;
                        case Cnh:
                            cnh = picture;
                            break;
                        case AddressChecker:
                            addresChecker = picture;
                            break;
                        case AddressCheckerChange:
                            addresChecker = picture;
                            break;

                        case Avatar:
                            avatar = picture;
                            break;
                    }

                    break;
            }
        }
    }

    public  void startCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file lives under the app's own external Pictures directory and is named by the
        // current time in milliseconds, so each shot gets a new name; the path must be set before
        // the camera starts because onActivityResult decodes from it.
        filePath = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + System.currentTimeMillis() + ".jpg";
        // EXTRA_OUTPUT makes the camera write the full image to that file rather than return a
        // small thumbnail in the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
        startActivityForResult(intent, CAM_REQUEST);
    }

    /**
     * The address travels as a parcelable in the argument bundle; this step has no TYPE and no
     * host field.
     */
    public static SignUpPhotoFragment newInstanceAddressCheckerChange(API.GeolocAddress address) {

        SignUpPhotoFragment fragment = new SignUpPhotoFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable(ADDRESS, address);
        bundle.putInt(REQUEST_TYPE, RequestType.AddressCheckerChange.ordinal());

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the pending camera path is saved here; onCreate reads it back under FILE_PATH.
        outState.putString(FILE_PATH, filePath);
    }

    /**
     * Constants travel as ordinals in the argument bundle and are read back with values()[i], so
     * the int only means something against this same declaration order.
     */
    enum RequestType{
        Avatar,
        AddressChecker,
        FrontRg,
        BackRg,
        Cnh,
        AddressCheckerChange,
        Cpf
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the view is inflated again while the fragment keeps its fields, onCreateView shows
        // only the layout defaults, so the held bitmap for the step is put back here.
        switch (requestType)
        {
            case Avatar:
                if(avatar != null)
                    photoView.setImageBitmap(avatar);
                break;

            case BackRg:
                if(backRg != null)
                    photoView.setImageBitmap(backRg);
                break;

            case FrontRg:
                if(frontRg != null)
                    photoView.setImageBitmap(frontRg);
                break;

            case Cnh:
                if(cnh != null)
                    photoView.setImageBitmap(cnh);
                break;

            case Cpf:
                if(cpf != null)
                    photoView.setImageBitmap(cpf);
                break;

            case AddressChecker:
                if(addresChecker != null)
                    photoView.setImageBitmap(addresChecker);
                break;
        }
    }
}
