package br.com.brasanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Looper;

import br.com.brasanex.core.API;
import br.com.brasanex.core.APIException;

import java.util.List;

import org.junit.Test;

/** The server calls: replies on the main thread with what the server computed, and the errors. */
public class ApiTest extends ServerTest {

    private final Object[] reply = new Object[2];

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
                reply[1] = Looper.myLooper();
            }
        });
        await(() -> reply[0] != null);
        assertEquals(4.5, (Double) reply[0], 0.001);
        assertSame(Looper.getMainLooper(), reply[1]);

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
        API.acceptService("service-completed", voidCallback);
        await(() -> reply[0] != null);
        assertEquals("Só é possível aceitar uma proposta", ((APIException) reply[0]).getMessage());
    }

    @Test
    public void noServerReachesOnError() {
        server.stop();
        API.disableMyAccount(voidCallback);
        await(() -> reply[0] != null);
        assertEquals("ConnectionError", ((APIException) reply[0]).getType());
    }
}
