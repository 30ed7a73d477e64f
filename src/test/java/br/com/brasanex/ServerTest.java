package br.com.brasanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import br.com.brasanex.core.API;
import br.com.brasanex.core.App;
import br.com.brasanex.core.RetrofitConfig;
import br.com.brasanex.server.StubServer;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;

/**
 * Base of the tests: each test gets a fresh stub server seeded from stubs/server/seed.json, and the
 * app's API talks to it as the seeded provider's device.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static final String SEED_DEVICE = "device-seed-1";

    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        server.start(0);
        System.setProperty("api.url", server.baseUrl());
        useDevice(SEED_DEVICE);
        // The app started before this server: start it again, now against the server.
        App.currentUser = null;
        App.setAllBanks(null);
        ((App) context()).onCreate();
        await(() -> App.getAllBanks() != null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Makes the app call the server as the given device, as if it had been stored before start. */
    protected void useDevice(String deviceId) {
        Context context = context();
        context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putString("deviceId", deviceId).commit();
        API.initialize(context);
    }

    /** Logs the seeded provider in the way the app keeps a logged-in user. */
    protected void logInSeedUser() {
        final API.Prestador[] user = new API.Prestador[1];
        API.getCurrentPrestador(new API.APICallback<API.Prestador>() {
            @Override
            public void onError(br.com.brasanex.core.APIException e) {
            }

            @Override
            public void onResult(API.Prestador result, API.ReturnType returnType) {
                user[0] = result;
            }
        });
        await(() -> user[0] != null);
        App.currentUser = user[0];
        App.getSharedPreferences().edit()
                .putBoolean(context().getString(R.string.share_is_loged), true)
                .putString(context().getString(R.string.shared_user), user[0].toJSON().toString())
                .commit();
    }

    /** Waits until the app has no call to the server in flight and has handled every reply. */
    protected static void awaitReplies() {
        try {
            Field config = API.class.getDeclaredField("retrofit");
            config.setAccessible(true);
            Field retrofit = RetrofitConfig.class.getDeclaredField("retrofit");
            retrofit.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) ((Retrofit) retrofit.get(config.get(null))).callFactory()).dispatcher();
            do { // a reply is handed to the main looper before its call counts as finished
                await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
                shadowOf(Looper.getMainLooper()).idle();
            } while (calls.runningCallsCount() + calls.queuedCallsCount() > 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for server replies, running the main looper, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
