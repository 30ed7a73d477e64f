/*
 * Turns each backend function into one HTTP POST and its reply into a typed callback. A public
 * function builds the envelope with body and gets a Retrofit Call, either from its own service on
 * RetrofitConfig or from the generic httpConnect or noResponse one. It then hands the call to
 * send. send reads the reply's value as the requested type, or takes the value of a Res* DTO, and
 * deliver posts the outcome to the main looper, choosing the method by the callback's interface.
 * initialize must run first, because it sets deviceId and the client every call uses.
 */
package br.com.brasanex.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Base64;
import android.util.Log;

import br.com.brasanex.R;
import br.com.brasanex.model.dto.ResAvatar;
import br.com.brasanex.model.dto.ResBankAccount;
import br.com.brasanex.model.dto.ResBanks;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the backend. Every call posts {"type":"function-call","name":<function>,"args":{...}}
 * through RetrofitConfig with the deviceId header, and every callback runs on the main thread.
 */
public class API {

    /**
     * The same pattern is used to write and to parse. Z writes the offset as four digits with a
     * sign, such as -0300, and parsing requires the milliseconds part.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Static state set by initialize; every function reads deviceId and retrofit.
     */
    private static Context context;
    private static String deviceId;
    private static RetrofitConfig retrofit;

    /**
     * Dates travel as ISO-8601 strings with offset and byte arrays as base64 strings.
     */
    static final Gson gson = new GsonBuilder()
            .registerTypeHierarchyAdapter(Calendar.class, new TypeAdapter<Calendar>() {
                @Override
                public void write(JsonWriter out, Calendar value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                        return;
                    }
                    // A new SimpleDateFormat is made per call because SimpleDateFormat is not
                    // thread-safe. Using the value's own time zone keeps its offset in the output
                    // string.
                    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
                    format.setTimeZone(value.getTimeZone());
                    out.value(format.format(value.getTime()));
                }

                @Override
                public Calendar read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    try {
                        // The parsed instant is placed in the device's default time zone, so the
                        // moment is kept but the sender's offset is not.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(in.nextString()));
                        return calendar;
                    } catch (ParseException e) {
                        // Wrapping the parse error makes a bad date fail the whole read. In send
                        // that becomes the Erro Interno error.
                        throw new IOException(e);
                    }
                }
            })
            .registerTypeAdapter(byte[].class, new TypeAdapter<byte[]>() {
                @Override
                public void write(JsonWriter out, byte[] value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // NO_WRAP keeps the base64 on one line, with no line breaks inside the
                        // JSON string.
                        out.value(Base64.encodeToString(value, Base64.NO_WRAP));
                    }
                }

                @Override
                public byte[] read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // DEFAULT decoding also accepts base64 that contains line breaks.
                    return Base64.decode(in.nextString(), Base64.DEFAULT);
                }
            })
            .create();

    // ---------------------------------------------------------------------------------------------
    // Callbacks

    public interface APICallback<T> {
        /**
         * deliver calls exactly one of onError or onResult per request, always on the main thread.
         */
        void onError(APIException e);

        void onResult(T result, ReturnType returnType);
    }

    public interface APIVoidCallback {
        void onError(APIException e);

        void onResult();
    }

    public interface APIBooleanCallback {
        void onError(APIException e);

        /**
         * deliver passes false when the reply has no value or a value that is not Boolean true.
         */
        void onResult(boolean result, ReturnType returnType);
    }

    public interface APIIntCallback {
        void onError(APIException e);

        /**
         * deliver passes 0 when the reply has no value.
         */
        void onResult(int result, ReturnType returnType);
    }

    public interface APIDoubleCallback {
        void onError(APIException e);

        /**
         * deliver passes 0 when the reply has no value.
         */
        void onResult(double result, ReturnType returnType);
    }

    public interface APIStringCallback {
        void onError(APIException e);

        /**
         * The result is null when the reply has no value.
         */
        void onResult(String result, ReturnType returnType);
    }

    public interface Callback<T> {
    }

    public enum ReturnType {
        /**
         * deliver always passes Success; errors go to onError instead.
         */
        Success
    }

    // ---------------------------------------------------------------------------------------------
    // Model

    /**
     * Parcelable by writing the object as its JSON string; each subclass adds its CREATOR.
     */
    public abstract static class JsonParcelable implements Parcelable {
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the JSON string is written, so fields Gson skips, such as transient ones, do
            // not survive the parcel. Reading goes back through the same gson adapters.
            dest.writeString(gson.toJson(this));
        }
    }

    /**
     * Each subclass wires this up once, for example Prestador.CREATOR = creator(Prestador.class).
     */
    static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return gson.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance builds an array of the real runtime class, so the cast to T[]
                // holds at run time.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }

    /**
     * Round-trips through a JSON string. On failure it logs and returns an empty object rather
     * than throwing.
     */
    static JSONObject toJSONObject(Object object) {
        try {
            return new JSONObject(gson.toJson(object));
        } catch (JSONException e) {
            Log.d("teste", "toJSON: " + e.getMessage());
            return new JSONObject();
        }
    }

    public enum PriceType {
        FullPeriod, HalfPeriod, PartyKids, PartyOther, PartyWedding
    }

    public enum ProfileKind {
        Diarista, Garcom
    }

    public enum ServiceStatus {
        Proposal, Joker, Accepted, Completed, MaybeExecuted, ClaimedExecuted, CanceledByProvider,
        CanceledByClient, Refused, NotExecuted
    }

    /**
     * The document images arrive here as strings, while SetupPrestador sends them as byte arrays.
     */
    public static class Prestador extends JsonParcelable {
        public static final Creator<Prestador> CREATOR = creator(Prestador.class);

        public String id;
        public String name;
        public String email;
        public String cpf;
        public String phone;
        public String inviteCode;
        public boolean active;
        public ProfileKind kind;
        public GeolocAddress address;
        public City city;
        public BankAccount bankAccount;
        public ImageUrl avatar;
        public List<Feature> features;
        public String documentImage;
        public String documentImageBack;
        public String documentImageCpf;
        public List<PriceGroup> prices;

        /**
         * The receiver is ignored; a new object is parsed from the argument.
         */
        public Prestador fromJSON(JSONObject object) throws JSONException {
            return gson.fromJson(object.toString(), Prestador.class);
        }

        public JSONObject toJSON() {
            return toJSONObject(this);
        }
    }

    /**
     * The byte[] fields go out as base64 strings through the gson adapter.
     */
    public static class SetupPrestador {
        public ProfileKind kind;
        public String name;
        public String cpf;
        public String email;
        public String phone;
        public String password;
        public List<PriceGroup> prices;
        public List<Feature> features;
        public String cityId;
        public GeolocAddress address;
        public byte[] documentImage;
        public byte[] documentImageBack;
        public byte[] documentImageCpf;
        public byte[] addressConfirmation;
        public byte[] avatar;
        public BankAccount bankAccount;
    }

    public static class SetupReset {
        public String token;
        public String code;
        public String password;
    }

    public static class Service extends JsonParcelable {
        public static final Creator<Service> CREATOR = creator(Service.class);

        public String id;
        public Client client;
        public PriceType priceType;
        public int value;
        public Calendar startDate;
        public Calendar endDate;
        public Address address;
        public String description;
        public ServiceStatus status;
        public List<String> poolId;
    }

    public static class Client {
        public String name;
        public ImageUrl avatar;
    }

    public static class Address {
        public String street;
        public String num;
        public String complement;
    }

    public static class GeolocAddress extends JsonParcelable {
        public static final Creator<GeolocAddress> CREATOR = creator(GeolocAddress.class);

        public String addressLine;
        public String state;
        public String city;
        public String cityId;
        public String neighborhood;
        public String street;
        public String num;
        public String complement;
        public String postalCode;
        public double latitude;
        public double longitude;
    }

    public static class City {
        public String id;
        public String name;
        public String uf;
    }

    public static class CityPrice {
        public int prestadoresHalfPrice;
        public int prestadoresFullPrice;
    }

    public static class PriceGroup {
        public int price;
        public PriceType type;
    }

    public static class Feature {
        public String id;
        public String name;
    }

    public static class Bank {
        public String code;
        public String name;
    }

    public static class BankAccount {
        public Bank bank;
        public String agencia;
        public String agenciaDv;
        public String conta;
        public String contaDv;
        public boolean isSavingAccount;
    }

    public static class ImageUrl {
        public String url;
    }

    /**
     * The result type of setAllDocumentsImage.
     */
    public static class DocumentsImageUrl {
        public String front;
        public String back;
        public String cpf;

        public JSONObject toJSON() {
            return toJSONObject(this);
        }
    }

    public static class Payment {
        public String id;
        public int value;
        public Calendar releaseDate;
        public Calendar serviceDate;
        public boolean paid;
        public boolean released;
        public boolean advanceable;
        public Client client;
    }

    public static class Review2 {
        public Calendar date;
        public String body;
        public double score;
        public String name;
    }

    public static class Unit extends JsonParcelable {
        public static final Creator<Unit> CREATOR = creator(Unit.class);

        public String id;
        public String name;
    }

    public static class Form extends JsonParcelable {
        public static final Creator<Form> CREATOR = creator(Form.class);

        public String id;
        public String formCod;
        public boolean answered;
        public String videoLink;
        public int questions_quantity;
        public List<Question> questions;
    }

    public static class Question {
        public String name;
        public String title;
        public List<String> alternatives;
        public int correctAnswer;
    }

    public static class Answer {
        public String formId;
        public int score;
        public String prestadorId;
        public List<String> answers;
    }

    // ---------------------------------------------------------------------------------------------
    // Transport

    /**
     * Keeps the context, gets or creates this device's id and builds the Retrofit client (which
     * reads the system property api.url at this moment).
     */
    public static void initialize(Context ctx) {
        // The id is stored in preferences, so it stays the same across launches and goes out as a
        // header on every call. A new random UUID is made only when none is stored yet.
        context = ctx;
        SharedPreferences preferences = ctx.getSharedPreferences(ctx.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        deviceId = preferences.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            preferences.edit().putString("deviceId", deviceId).apply();
        }
        // Recreating the client replaces it for all later calls.
        retrofit = new RetrofitConfig();
        Log.d("teste", "initialize: deviceId " + deviceId);
    }

    /**
     * The envelope; args are given as name, value pairs.
     */
    private static RequestBody body(String name, Object... args) {
        // args must alternate a String name and a value. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String name throws ClassCastException. For
        // example, body("checkEmailCpfUsable", "email", e, "cpf", c) gives
        // {"type":"function-call","name":"checkEmailCpfUsable","args":{"email":e,"cpf":c}}.
        JsonObject arguments = new JsonObject();
        for (int i = 0; i < args.length; i += 2) {
            arguments.add((String) args[i], gson.toJsonTree(args[i + 1]));
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("type", "function-call");
        envelope.addProperty("name", name);
        envelope.add("args", arguments);
        return RequestBody.create(JSON, gson.toJson(envelope));
    }

    /**
     * For example, listOf(City.class) is List<City>, so gson builds City elements instead of
     * generic maps.
     */
    private static Type listOf(Class<?> type) {
        return TypeToken.getParameterized(List.class, type).getType();
    }

    /**
     * Sends the call and hands the reply's value, read as type (null: not read), or the error to
     * cb (any of the callback types above, or null) on the main thread.
     */
    private static <T> void send(final String name, Call<T> call, final Type type, final Object cb) {
        // There are three outcomes. A non-2xx reply is turned into an error by Error.parserError.
        // A 2xx reply is read by valueOf, and any exception while reading becomes Erro Interno. A
        // network failure becomes ConnectionError.
        call.enqueue(new retrofit2.Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (!response.isSuccessful()) {
                    APIException error = Error.parserError(response.errorBody());
                    Log.d("teste", name + ": " + error.getErroMessage());
                    deliver(cb, null, error);
                    return;
                }
                try {
                    deliver(cb, valueOf(response.body(), type), null);
                } catch (Exception e) {
                    Log.d("teste", name + ": " + e);
                    deliver(cb, null, new APIException("Erro Interno", "Erro Interno"));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                Log.d("teste", name + ": " + t);
                deliver(cb, null, new APIException("ConnectionError", "Erro de conexão"));
            }
        });
    }

    private static Object valueOf(Object body, Type type) throws IOException {
        // Replies already read into a Res* DTO are unwrapped whatever type is given, which is why
        // getBanks, setAvatar and setBankAccount pass a null type yet still deliver a value.
        if (body instanceof ResBanks) {
            return ((ResBanks) body).getValue();
        }
        if (body instanceof ResAvatar) {
            return ((ResAvatar) body).getValue();
        }
        if (body instanceof ResBankAccount) {
            return ((ResBankAccount) body).getValue();
        }
        // With no type the body is not read at all, as for void calls and fire-and-forget.
        if (type == null) {
            return null;
        }
        // The body is parsed as a JSON object and only its value member is kept. For example,
        // {"value":4.5} read as Double.class gives 4.5, and a reply without value gives null.
        JsonElement value = gson.fromJson(((ResponseBody) body).string(), JsonObject.class).get("value");
        return value == null ? null : gson.fromJson(value, type);
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final Object cb, final Object value, final APIException error) {
        // A null callback means nobody is waiting, as with fire-and-forget, so nothing is posted.
        if (cb == null) {
            return;
        }
        // The result is always posted, so the callback runs in a later main-loop turn even when
        // delivery starts on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The interfaces are checked in this order, so a callback implementing several of
                // them gets only the first match. A callback implementing none of them receives
                // nothing.
                if (cb instanceof APICallback) {
                    if (error != null) ((APICallback<Object>) cb).onError(error);
                    else ((APICallback<Object>) cb).onResult(value, ReturnType.Success);
                } else if (cb instanceof APIVoidCallback) {
                    if (error != null) ((APIVoidCallback) cb).onError(error);
                    else ((APIVoidCallback) cb).onResult();
                } else if (cb instanceof APIBooleanCallback) {
                    if (error != null) ((APIBooleanCallback) cb).onError(error);
                    else ((APIBooleanCallback) cb).onResult(Boolean.TRUE.equals(value), ReturnType.Success);
                } else if (cb instanceof APIIntCallback) {
                    if (error != null) ((APIIntCallback) cb).onError(error);
                    else ((APIIntCallback) cb).onResult(value == null ? 0 : (Integer) value, ReturnType.Success);
                } else if (cb instanceof APIDoubleCallback) {
                    if (error != null) ((APIDoubleCallback) cb).onError(error);
                    else ((APIDoubleCallback) cb).onResult(value == null ? 0 : (Double) value, ReturnType.Success);
                } else if (cb instanceof APIStringCallback) {
                    if (error != null) ((APIStringCallback) cb).onError(error);
                    else ((APIStringCallback) cb).onResult((String) value, ReturnType.Success);
                }
            }
        });
    }

    /**
     * The generic call, for functions with no service of their own.
     */
    private static void call(String name, Type type, Object cb, Object... args) {
        // The function name goes to the generic service and into the envelope; the reply is read
        // only when type is not null.
        send(name, retrofit.httpConnect().call(name, deviceId, body(name, args)), type, cb);
    }

    /**
     * Fire and forget.
     */
    private static void fireAndForget(String name, Object... args) {
        // No type and no callback, so a success is ignored and a failure is only logged.
        send(name, retrofit.noResponse().call(name, deviceId, body(name, args)), null, null);
    }

    // ---------------------------------------------------------------------------------------------
    // Functions

    public static void sendStatistic(String event) {
        fireAndForget("sendStatistic", "event", event);
    }

    public static void logOut() {
        fireAndForget("logOut");
    }

    public static void setPushToken(String token) {
        fireAndForget("setPushToken", "token", token);
    }

    public static void getBanks(APICallback<List<Bank>> cb) {
        // The value comes from the ResBanks reply, not from the null type.
        send("getBanks", retrofit.getBanks().getBanks(deviceId, body("getBanks")), null, cb);
    }

    public static void getCurrentPrestador(APICallback<Prestador> cb) {
        send("getCurrentPrestador", retrofit.getCurrentPrestador().getCurrentPrestador(deviceId, body("getCurrentPrestador")), Prestador.class, cb);
    }

    public static void setFeatures(List<Feature> features, APIVoidCallback cb) {
        // A null type means any 2xx reply counts as success, whatever its body.
        call("setFeatures", null, cb, "features", features);
    }

    public static void sendPasswordLink(String email, APIStringCallback cb) {
        // Delivers null when the reply has no value.
        send("sendPasswordLink", retrofit.sendPasswordCode().sendPasswordLink(deviceId, body("sendPasswordLink", "email", email)), String.class, cb);
    }

    public static void validateCode(SetupReset info, APIVoidCallback cb) {
        // Success means only that the reply was 2xx.
        send("validateCode", retrofit.ValidateCode().validateCode(deviceId, body("validateCode", "info", info)), null, cb);
    }

    public static void getStates(APICallback<List<String>> cb) {
        send("getStates", retrofit.getStates().getStates(deviceId, body("getStates")), listOf(String.class), cb);
    }

    public static void getCitiesForState(String state, APICallback<List<City>> cb) {
        call("getCitiesForState", listOf(City.class), cb, "state", state);
    }

    public static void getReview(APICallback<List<Review2>> cb) {
        send("getReview", retrofit.getReview().getReview(deviceId, body("getReview")), listOf(Review2.class), cb);
    }

    public static void getScore(APIDoubleCallback cb) {
        // A reply without value gives 0.
        send("getScore", retrofit.getScore().getScore(deviceId, body("getScore")), Double.class, cb);
    }

    public static void getCityPrice(String cityName, APICallback<CityPrice> cb) {
        send("getCityPrice", retrofit.getCityPrice().getCityPrice(deviceId, body("getCityPrice", "cityName", cityName)), CityPrice.class, cb);
    }

    public static void getService(String id, APICallback<Service> cb) {
        send("getService", retrofit.getService().getService(deviceId, body("getService", "id", id)), Service.class, cb);
    }

    public static void acceptService(String serviceId, APIVoidCallback cb) {
        call("acceptService", null, cb, "serviceId", serviceId);
    }

    public static void rejectService(String serviceId, APIVoidCallback cb) {
        call("rejectService", null, cb, "serviceId", serviceId);
    }

    public static void ValidateServiceDash(String serviceId, APIBooleanCallback cb) {
        // A reply without value gives false.
        send("ValidateServiceDash", retrofit.ValidateServiceDash().ValidateServiceDash(deviceId, body("ValidateServiceDash", "serviceId", serviceId)), Boolean.class, cb);
    }

    public static void enterJokerPool(String serviceId, APIBooleanCallback cb) {
        send("enterJokerPool", retrofit.enterJokerPool().enterJokerPool(deviceId, body("enterJokerPool", "serviceId", serviceId)), Boolean.class, cb);
    }

    public static void quitJokerPool(String serviceId, APIBooleanCallback cb) {
        send("quitJokerPool", retrofit.quitJokerPool().quitJokerPool(deviceId, body("quitJokerPool", "serviceId", serviceId)), Boolean.class, cb);
    }

    public static void cancelService(String serviceId, APIVoidCallback cb) {
        call("cancelService", null, cb, "serviceId", serviceId);
    }

    public static void deleteServices(List<Service> services, APIVoidCallback cb) {
        call("deleteServices", null, cb, "services", services);
    }

    public static void getNewServices(APICallback<List<Service>> cb) {
        send("getNewServices", retrofit.getNewServices().getNewServices(deviceId, body("getNewServices")), listOf(Service.class), cb);
    }

    public static void getJokerServices(APICallback<List<Service>> cb) {
        send("getJokerServices", retrofit.getJokerServices().getJokerServices(deviceId, body("getJokerServices")), listOf(Service.class), cb);
    }

    public static void getPayments(APICallback<List<Payment>> cb) {
        send("getPayments", retrofit.getPayments().getPayments(deviceId, body("getPayments")), listOf(Payment.class), cb);
    }

    public static void simulateAdvancePaymentFee(String paymentId, APIIntCallback cb) {
        // A reply without value gives 0.
        send("simulateAdvancePaymentFee", retrofit.simulateAdvancePaymentFee().simulateAdvancePaymentFee(deviceId, body("simulateAdvancePaymentFee", "paymentId", paymentId)), Integer.class, cb);
    }

    public static void advancePayment(String paymentId, APIVoidCallback cb) {
        call("advancePayment", null, cb, "paymentId", paymentId);
    }

    public static void getUnits(String prestadorId, APICallback<List<Unit>> cb) {
        send("getUnits", retrofit.getUnits().getUnits(deviceId, body("getUnits", "prestadorId", prestadorId)), listOf(Unit.class), cb);
    }

    public static void getForms(String unitId, APICallback<List<Form>> cb) {
        send("getForms", retrofit.getForms().getForms(deviceId, body("getForms", "unitId", unitId)), listOf(Form.class), cb);
    }

    public static void setAnswers(Answer answer, APIVoidCallback cb) {
        call("setAnswers", null, cb, "answer", answer);
    }

    public static void checkEmailCpfUsable(String email, String cpf, APIBooleanCallback cb) {
        send("checkEmailCpfUsable", retrofit.checkEmailCpf().checkEmailCpfUsable(deviceId, body("checkEmailCpfUsable", "email", email, "cpf", cpf)), Boolean.class, cb);
    }

    public static void registerPrestador(SetupPrestador info, APICallback<Prestador> cb) {
        send("registerPrestador", retrofit.registerPrestador().registerPrestador(deviceId, body("registerPrestador", "info", info)), Prestador.class, cb);
    }

    public static void getUsableCities(APICallback<List<City>> cb) {
        send("getUsableCities", retrofit.getUsableCities().getUsableCities(deviceId, body("getUsableCities")), listOf(City.class), cb);
    }

    public static void setAllDocumentsImage(byte[] front, byte[] back, byte[] cpf, APICallback<DocumentsImageUrl> cb) {
        // Each image goes out as a base64 string through the gson adapter.
        send("setAllDocumentsImage", retrofit.setAllDocumentsImage().setAllDocumentsImage(deviceId, body("setAllDocumentsImage", "front", front, "back", back, "cpf", cpf)), DocumentsImageUrl.class, cb);
    }

    public static void setGeolocAddress(GeolocAddress address, byte[] proofImage, APICallback<GeolocAddress> cb) {
        send("setGeolocAddress", retrofit.setGeolocAddress().setGeolocAddress(deviceId, body("setGeolocAddress", "address", address, "proofImage", proofImage)), GeolocAddress.class, cb);
    }

    public static void setAvatar(byte[] image, APICallback<ImageUrl> cb) {
        // The value comes from the ResAvatar reply.
        send("setAvatar", retrofit.setAvatar().setAvatar(deviceId, body("setAvatar", "image", image)), null, cb);
    }

    public static void disableMyAccount(APIVoidCallback cb) {
        // With no arguments the envelope carries an empty args object.
        call("disableMyAccount", null, cb);
    }

    public static void checkEmailUsable(String email, APIBooleanCallback cb) {
        send("checkEmailUsable", retrofit.checkEmail().checkEmailUsable(deviceId, body("checkEmailUsable", "email", email)), Boolean.class, cb);
    }

    public static void setProfileData(String name, String email, String phone, APIVoidCallback cb) {
        // All three fields are sent on every call.
        call("setProfileData", null, cb, "name", name, "email", email, "phone", phone);
    }

    public static void setCity(String cityId, APICallback<City> cb) {
        send("setCity", retrofit.setCity().setCity(deviceId, body("setCity", "cityId", cityId)), City.class, cb);
    }

    public static void setBankAccount(BankAccount account, APICallback<BankAccount> cb) {
        // The value comes from the ResBankAccount reply.
        send("setBankAccount", retrofit.setBankAccount().setBankAccount(deviceId, body("setBankAccount", "account", account)), null, cb);
    }
}
