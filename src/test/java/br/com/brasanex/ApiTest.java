/*
 * Drives the static API client against the stub server from the shared test base: a number and a
 * list reply, an error the server reports, a refused connection, the request log, and the DTO and
 * Retrofit classes used on their own. Each callback writes into the shared reply array, and the
 * test then waits until slot 0 is filled. Any slot a test reuses for a second call must be cleared
 * first, or the wait would pass on the earlier reply.
 */
package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;
import br.com.brasanex.model.dto.CEP;
import br.com.brasanex.model.dto.GetStates;
import br.com.brasanex.model.dto.bodyRequest;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The server calls: replies on the main thread with what the server computed, and the errors. */
public class ApiTest extends ServerTest {

    /**
     * Slot 0 holds the result, the "ok" marker or the APIException. Slot 1 holds the Looper the
     * callback ran on. JUnit creates a new instance for each test, so every test starts with both
     * slots null.
     */
    private final Object[] reply = new Object[2];

    /**
     * Shared by the calls that return no value. Success stores the marker "ok" so that every
     * callback fills slot 0, whichever way the call ends.
     */
    private final API.APIVoidCallback voidCallback = new API.APIVoidCallback() {
        @Override
        public void onError(APIException e) {
            reply[0] = e;
        }

        @Override
        public void onResult() {
            reply[0] = "ok";
        }
    };

    @Test
    public void repliesComeOnTheMainThreadWithTheServersValues() {
        API.getScore(new API.APIDoubleCallback() {
            @Override
            public void onError(APIException e) {
                reply[0] = e;
            }

            @Override
            public void onResult(double result, API.ReturnType returnType) {
                reply[0] = result;
                // Captured inside the callback, so the test checks the thread the reply was
                // delivered on and not the thread the test runs on.
                reply[1] = Looper.myLooper();
            }
        });
        await(() -> reply[0] != null);
        assertEquals(4.5, (Double) reply[0], 0.001);
        assertSame(Looper.getMainLooper(), reply[1]);

        // Cleared so the next wait holds until the city list arrives, instead of passing at once
        // on the score already stored.
        reply[0] = null;
        API.getCitiesForState("RJ", new API.APICallback<List<API.City>>() {
            @Override
            public void onError(APIException e) {
                reply[0] = e;
            }

            @Override
            public void onResult(List<API.City> result, API.ReturnType returnType) {
                reply[0] = result;
            }
        });
        await(() -> reply[0] != null);
        List<API.City> cities = (List<API.City>) reply[0];
        assertEquals(2, cities.size());
        assertEquals("Rio de Janeiro", cities.get(0).name);
        assertEquals("RJ", cities.get(1).uf);
    }

    @Test
    public void serverErrorsReachOnErrorWithTheServersMessage() {
        // The control panel test shows "service-completed" with status "Completed" in the server
        // state, so accepting it fails. The server's own message is passed through as the
        // exception message.
        API.acceptService("service-completed", voidCallback);
        await(() -> reply[0] != null);
        assertEquals("Só é possível aceitar uma proposta", ((APIException) reply[0]).getMessage());
    }

    @Test
    public void noServerReachesOnError() {
        // With the server stopped the request cannot connect, and the client reports this as an
        // APIException of type "ConnectionError" rather than a server message.
        server.stop();
        API.disableMyAccount(voidCallback);
        await(() -> reply[0] != null);
        assertEquals("ConnectionError", ((APIException) reply[0]).getType());
    }

    @Test
    public void passwordsSentStayOutOfTheLog() {
        final StringBuilder log = new StringBuilder();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                log.append(record.getMessage()).append('\n');
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler collects every record from the logger named after OkHttpClient. The asserts
        // expect the request log there: it contains the endpoint name but not the password that
        // was sent.
        Logger.getLogger(OkHttpClient.class.getName()).addHandler(handler);
        API.SetupReset reset = new API.SetupReset();
        reset.token = "token-1";
        reset.code = "123456";
        reset.password = "novaSenha42";
        API.validateCode(reset, voidCallback);
        await(() -> reply[0] != null);
        // Detached once the reply is in, so requests from later tests are not appended to this
        // log.
        Logger.getLogger(OkHttpClient.class.getName()).removeHandler(handler);
        assertTrue(log.toString().contains("validateCode"));
        assertFalse(log.toString().contains("novaSenha42"));
    }

    @Test
    public void dtoServicesSendAndReadPlainJsonAndForms() {
        Gson gson = new Gson();
        JsonObject args = new JsonObject();
        args.addProperty("cep", "01001000");
        // The expected text fixes both the field names and their order: type, name, then args as a
        // nested object.
        assertEquals("{\"type\":\"function-call\",\"name\":\"getStates\",\"args\":{\"cep\":\"01001000\"}}",
                gson.toJson(new bodyRequest("function-call", "getStates", args)));
        CEP cep = gson.fromJson("{\"status\":200,\"value\":{\"localidade\":\"São Paulo\"}}", CEP.class);
        assertEquals("São Paulo", cep.getValue().get("localidade").getAsString());

        // request() only builds the OkHttp request without sending it, so the form fields can be
        // read without a reply from the server.
        GetStates states = new Retrofit.Builder().baseUrl(server.baseUrl())
                .addConverterFactory(GsonConverterFactory.create()).build().create(GetStates.class);
        FormBody form = (FormBody) states.getstates("function-call", "getStates",
                new ArrayList<>(Collections.singletonList("SP"))).request().body();
        // The list goes out as the repeated field "args[]" after two other fields, so the single
        // element "SP" sits at index 2.
        assertEquals("args[]", form.name(2));
        assertEquals("SP", form.value(2));
    }
}
