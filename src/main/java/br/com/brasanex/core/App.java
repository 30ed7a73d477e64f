/*
 * Application class that starts the libraries and the server API at launch and holds process-wide
 * state that other classes read statically: the features list, the logged-in provider, the bank
 * list and the preferences. onCreate sets these up in order, opening the preferences before
 * calling loadUser, which reads from them. The user is first restored from stored JSON and then
 * refreshed from the server. The bank list is fetched once without waiting, so getAllBanks returns
 * null until that call answers or setAllBanks is used.
 */
package br.com.brasanex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import br.com.brasanex.R;
import br.com.brasanex.utility.Utility;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends MultiDexApplication {

    public static ArrayList<API.City> cities;
    public static boolean shouldOpenPerfil;
    public static API.Prestador currentUser;
    private static List<API.Bank> allBanks;



    private static SharedPreferences sharedPreferences;

    public static List<API.Feature> featuresList;


    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public static List<API.Bank> getAllBanks() {
        return allBanks;
    }

    public static API.Prestador getCurrentUser() {
        return currentUser;
    }

    public static void setAllBanks(List<API.Bank> allBanks) {
        App.allBanks = allBanks;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the extra dex files before any class in them is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        try {
            // Lets Google Play services update the security provider; a failure is only logged,
            // and startup goes on.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
        API.initialize(this);
        shouldOpenPerfil = false;

        featuresList = new ArrayList<>();
        // Builds one Feature per id from two parallel arrays; featuresNames must be at least as
        // long as featuresIds or the loop throws.
        for (int i = 0; i < Utility.featuresIds.length; i++) {
            API.Feature feature = new API.Feature();
            feature.name = Utility.featuresNames[i];
            feature.id = Utility.featuresIds[i];
            featuresList.add(feature);
        }

        sharedPreferences = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // Only a session flagged as logged in restores the user; otherwise currentUser stays null
        // at startup.
        if(sharedPreferences.getBoolean(getString(R.string.share_is_loged), false)) {
            Log.d("teste", "onCreate: tava logado");
            loadUser();
        }

        //load all banks
        API.getBanks(new API.APICallback<List<API.Bank>>() {
            @Override
            public void onError(APIException e) {
                Log.d("teste", "onError: " + e.getMessage());
            }

            @Override
            public void onResult(List<API.Bank> result, API.ReturnType returnType) {
                allBanks = result;
            }
        });
    }

    public void loadUser() {
        try {
            JSONObject object = new JSONObject(sharedPreferences.getString(getString(R.string.shared_user), null));
            currentUser = new API.Prestador().fromJSON(object);
            // The stored JSON can hold the text "null" for a missing invite code; it is turned
            // back into a real null so callers need only a null check.
            if (currentUser.inviteCode != null && currentUser.inviteCode.equals("null")) {
                currentUser.inviteCode = null;
            }
            //Atualizando os dados a cada login
            API.getCurrentPrestador(new API.APICallback<API.Prestador>() {
                @Override
                public void onError(APIException e) {

                }

                @Override
                public void onResult(API.Prestador result, API.ReturnType returnType) {
                    currentUser = result;
                    sharedPreferences.edit()
                            .putString(getString(R.string.shared_user), result.toJSON().toString())
                            .apply();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
