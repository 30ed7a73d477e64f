/*
 * Lets the user pick an address by moving a map under a fixed centre pointer. Each time the camera
 * stops, its target is reverse-geocoded into the visible label and the address field. Confirming
 * asks for a complement, builds an API.GeolocAddress and opens the photo step. One fragment serves
 * both the sign-up and the address-change flows: the Type ordinal, set by the two factory methods,
 * decides which activity receives the address and which container is used. GPS updates centre the
 * map on the user the first time and then feed the recentre button. A Places autocomplete search
 * moves the camera, and that move in turn triggers geocoding.
 */
package br.com.brasanex.fragment.signup;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.brasanex.R;
import br.com.brasanex.activity.AddressActivity;
import br.com.brasanex.activity.SignUpActivity;
import br.com.brasanex.core.API;
import br.com.brasanex.utility.BaseFragment;
import br.com.brasanex.utility.Utility;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class SignUpAddressFragment extends BaseFragment implements OnMapReadyCallback {
    private ImageView imageView;
    private TextView addressLabel;
    private GoogleMap mMap;
    private LocationManager locationManager;
    private LocationListener locationListener;
    private Button confirmAddress;
    private Button centerUser;
    private TextView searchAddressBar;
    /**
     * The two location permissions checked before asking for updates. Either one being granted is
     * enough.
     */
    private String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Lets onActivityResult recognise the result coming back from the autocomplete screen.
     */
    private int AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Argument key under which the factory methods store the Type ordinal.
     */
    private static final String TYPE = "type";
    private Activity activity;
    /**
     * The last reverse-geocoded address of the camera target. It is null until the first geocode
     * succeeds and again after an IOException, and confirming does nothing while it is null.
     */
    private Address address;

    private Location userCurrentLocation;
    /**
     * Becomes true on the first location fix. After that the camera no longer follows new fixes.
     */
    private boolean userLocationLoaded = false;

    private Type type;

    /**
     * Stored in the arguments by ordinal, so the constant order matters: SignUp is 0 and Change is
     * 1.
     */
    enum Type {
        SignUp,
        Change;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments created by a factory method. For example, newInstanceChange stores 1,
        // which maps back to Type.Change. A fragment built with the plain constructor has no
        // arguments here.
        type = Type.values()[getArguments().getInt(TYPE)];

        // Each cast checks that the host matches the flow. A mismatched host throws
        // ClassCastException.
        if (type == Type.SignUp)
        {
            activity = (SignUpActivity) getBaseActivity();
        }
        else
        {
            activity = (AddressActivity) getBaseActivity();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.content_transicao, container, false);

        Utility.validatePermition(permissions, getBaseActivity(), 1);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        imageView = rootView.findViewById(R.id.center_pointer);
        confirmAddress = rootView.findViewById(R.id.confirm_address);
        searchAddressBar = rootView.findViewById(R.id.search_bar_address_maps);
        addressLabel = rootView.findViewById(R.id.address_maps);
        centerUser = rootView.findViewById(R.id.center_user);

        centerUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before the first fix the button only hides itself. Otherwise it jumps to the
                // last known position at zoom 18.
                if (userLocationLoaded)
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userCurrentLocation.getLatitude(), userCurrentLocation.getLongitude()), 18));
                // Hides the button after each click.
                centerUser.setVisibility(View.INVISIBLE);
            }
        });

        confirmAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored until a geocode has produced an address for the current camera target.
                if (address != null) {
                    final AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity)
                            .setTitle("Deseja confirmar este endereço?")
                            .setMessage(address.getAddressLine(0))
                            .setPositiveButton(activity.getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The complement dialog opens only from the first dialog's OK
                                    // button, so the address is confirmed before the complement is
                                    // asked for.
                                    AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
                                    adb.setTitle("Adicione um complemento");
                                    final EditText input = new EditText(getContext());


                                    // These padding values are raw pixels, not density-independent
                                    // units.
                                    input.setPaddingRelative(58, 0, 58, 0);
                                    input.setTextColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
                                    input.setHint("ex: ap 101, bloco 10...");
                                    input.setSingleLine(false);
                                    input.setLines(2);
                                    input.setMaxLines(2);
                                    adb.setView(input);
                                    adb.setPositiveButton(getContext().getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int i) {
                                            API.GeolocAddress geolocAddress = new API.GeolocAddress();
                                            geolocAddress.addressLine = address.getAddressLine(0);
                                            geolocAddress.state = address.getAdminArea();
                                            geolocAddress.city = address.getSubAdminArea();
                                            geolocAddress.cityId = "";
                                            geolocAddress.neighborhood = address.getSubLocality();
                                            geolocAddress.street = address.getThoroughfare();
                                            geolocAddress.num = address.getSubThoroughfare();
                                            // Concatenation turns the Editable into a String.
                                            // Leaving the field blank gives an empty complement.
                                            geolocAddress.complement = input.getText() + "";
                                            geolocAddress.postalCode = address.getPostalCode();
                                            // The coordinates come from the camera target at
                                            // confirm time, not from the geocoded Address object.
                                            geolocAddress.latitude = mMap.getCameraPosition().target.latitude;
                                            geolocAddress.longitude = mMap.getCameraPosition().target.longitude;

                                            // In sign-up, the address goes to SignUpActivity.info
                                            // and the photo step opens in the sign-up container.
                                            // In change mode, it goes to
                                            // AddressActivity.setupAddress and is also handed to
                                            // the photo fragment's factory.
                                            if (type == Type.SignUp) {
                                                ((SignUpActivity) getBaseActivity()).info.address = geolocAddress;

                                                SignUpPhotoFragment signUpPhotoFragment = SignUpPhotoFragment.newInstanceAddressCheckerSignUp();
                                                getBaseActivity().openFragment(signUpPhotoFragment, SignUpActivity.getCONTAINER(), false);
                                            }
                                            else
                                            {
                                                ((AddressActivity) getBaseActivity()).setupAddress = geolocAddress;
                                                SignUpPhotoFragment fragment = SignUpPhotoFragment.newInstanceAddressCheckerChange(geolocAddress);
                                                getBaseActivity().openFragment(fragment, AddressActivity.getCONTAINER(), false);
                                            }


                                        }
                                    });

                                    adb.create().show();

                                }
                            });

                    confirmDialog.create().show();
                }
            }
        });

        searchAddressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Places is initialised lazily on the first search tap and only once per process.
                if (!Places.isInitialized()) {
                    Places.initialize(getContext(), "YOUR_PLACES_API_KEY");
                }


                // Only ID, NAME and LAT_LNG are requested. The result handler reads the name and
                // the coordinates.
                List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);

                // Start the autocomplete intent.
                Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.FULLSCREEN, fields)
                        .build(getContext());
                startActivityForResult(intent, AUTOCOMPLETE_REQUEST_CODE);
            }
        });

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // The first fix centres the map at zoom 18. Later fixes only update the stored
                // position used by the recentre button.
                if (!userLocationLoaded) {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 18));
                    userCurrentLocation = location;
                    userLocationLoaded = true;
                } else {
                    userCurrentLocation = location;
                }

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            public void onProviderEnabled(String provider) {

            }

            public void onProviderDisabled(String provider) {

            }
        };

        // With minimum time 0 and minimum distance 0, the GPS provider delivers every fix it
        // produces.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
        }

        // The map fragment is nested in this layout, so it is found through the child fragment
        // manager. mMap stays null until onMapReady runs.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        return rootView;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Moving the camera fires the idle listener, which geocodes the target and replaces the
        // place name in the label with the full address line.
        if (requestCode == AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = Autocomplete.getPlaceFromIntent(data);
                addressLabel.setVisibility(View.VISIBLE);
                addressLabel.setText(place.getName());
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(place.getLatLng().latitude, place.getLatLng().longitude), 18));
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // On error the status message is logged and the label is hidden. A cancel also
                // just hides it.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e("AutoComplete", status.getStatusMessage());
                addressLabel.setVisibility(View.INVISIBLE);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                addressLabel.setVisibility(View.INVISIBLE);
            }
        }

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {
                // Hides the label while the camera moves, so text for the old centre isn't shown
                // over a new spot.
                addressLabel.setVisibility(View.INVISIBLE);
            }
        });

        mMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // At most one result is requested. An empty list leaves the previous address in
                // place and keeps the label hidden after the move.
                Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
                try {
                    List<Address> addresses = geocoder.getFromLocation(mMap.getCameraPosition().target.latitude, mMap.getCameraPosition().target.longitude, 1);
                    if (addresses.size() > 0) {
                        address = addresses.get(0);
                        addressLabel.setText(addresses.get(0).getAddressLine(0));
                        addressLabel.setVisibility(View.VISIBLE);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The previous address no longer matches the camera centre.
                    address = null;
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Updates are requested once for each result that isn't denied. Repeated calls with the
        // same listener replace its earlier registration instead of adding another one.
        for (int i : grantResults) {
            if (i != PackageManager.PERMISSION_DENIED && (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            }
        }


    }

    /**
     * Factory for the sign-up flow. It stores Type.SignUp's ordinal, which onCreate reads back.
     */
    public static SignUpAddressFragment newInstanceSignUp() {
        SignUpAddressFragment signUpAddressFragment = new SignUpAddressFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, Type.SignUp.ordinal());
        signUpAddressFragment.setArguments(args);
        return signUpAddressFragment;
    }

    /**
     * Factory for the address-change flow. It stores Type.Change's ordinal.
     */
    public static SignUpAddressFragment newInstanceChange() {

        SignUpAddressFragment signUpAddressFragment = new SignUpAddressFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, Type.Change.ordinal());
        signUpAddressFragment.setArguments(args);

        return signUpAddressFragment;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The updates requested in onCreateView end with its view.
        locationManager.removeUpdates(locationListener);
    }
}
