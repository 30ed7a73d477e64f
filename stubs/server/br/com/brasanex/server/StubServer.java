// Stand-in for the app's backend server, used by tests and local runs: JDK HTTP server and Gson, data in memory, seeded from stubs/server/seed.json.
package br.com.brasanex.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend the app calls: {@code POST /prestador/<function>} with header {@code deviceId} and body
 * {@code {"type":"function-call","name":..,"args":{..}}}; replies {@code {"status":200,"value":..}} or an
 * HTTP error with {@code {"type":..,"message":..}}. Stored images are served under {@code GET /files/<name>}.
 */
public class StubServer {

    private static final ZoneOffset ZONE = ZoneOffset.ofHours(-3);
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSxx");
    private static final Pattern RELATIVE_DATE = Pattern.compile("now([+-]\\d+)([hd])");
    private static final List<String> FINISHED = Arrays.asList(
            "Completed", "CanceledByProvider", "CanceledByClient", "Refused", "NotExecuted");
    private static final List<String> HIDDEN = Arrays.asList("password", "prestadorId");
    private static final List<String> PROVIDER_FUNCTIONS = Arrays.asList("getCurrentPrestador", "setFeatures",
            "setProfileData", "disableMyAccount", "setAvatar", "setAllDocumentsImage", "setGeolocAddress", "setCity",
            "setBankAccount", "getReview", "getScore", "getNewServices", "getJokerServices", "getService",
            "acceptService", "rejectService", "cancelService", "deleteServices", "ValidateServiceDash",
            "enterJokerPool", "quitJokerPool", "getPayments", "simulateAdvancePaymentFee", "advancePayment",
            "getForms", "setAnswers");

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> files = new HashMap<>();
    private final JsonObject state;
    private HttpServer http;
    private int port;
    private String lastResetCode;

    /** Loads the seed from {@code stubs/server/seed.json} under the working directory. */
    public StubServer() {
        this(Paths.get("stubs/server/seed.json"));
    }

    public StubServer(String seedPath) {
        this(Paths.get(seedPath));
    }

    public StubServer(Path seedPath) {
        try {
            String text = new String(Files.readAllBytes(seedPath), StandardCharsets.UTF_8);
            state = JsonParser.parseString(text).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed not readable: " + seedPath.toAbsolutePath(), e);
        }
        state.remove("_comment");
        resolveDates(state);
        JsonObject seedFiles = state.has("files") ? state.remove("files").getAsJsonObject() : new JsonObject();
        for (Map.Entry<String, JsonElement> e : seedFiles.entrySet()) {
            files.put(e.getKey(), Base64.getMimeDecoder().decode(e.getValue().getAsString()));
        }
        for (String key : new String[]{"prestadores", "services", "payments", "reviews", "banks", "states",
                "cities", "usableCities", "units", "answers", "statistics"}) {
            if (!state.has(key)) state.add(key, new JsonArray());
        }
        for (String key : new String[]{"devices", "cityPrices", "pushTokens", "resets"}) {
            if (!state.has(key)) state.add(key, new JsonObject());
        }
        for (JsonElement s : arr("services")) {
            if (!s.getAsJsonObject().has("poolId") || s.getAsJsonObject().get("poolId").isJsonNull()) {
                s.getAsJsonObject().add("poolId", new JsonArray());
            }
        }
    }

    /** Binds 127.0.0.1 on the port (0 = a free one) and returns the port. */
    public int start(int wantedPort) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
        http.createContext("/prestador/", this::handleCall);
        http.createContext("/files/", this::handleFile);
        http.createContext("/", this::handleOther);
        http.start();
        port = http.getAddress().getPort();
        log("ouvindo em " + baseUrl());
        return port;
    }

    public void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    /** The URL the app uses as api.url, e.g. http://127.0.0.1:8080/prestador/. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/prestador/";
    }

    /** The live in-memory data (read it, do not change it while calls run). */
    public synchronized JsonObject state() {
        return state;
    }

    /** The code the last sendPasswordLink "e-mailed". */
    public synchronized String lastResetCode() {
        return lastResetCode;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = args.length > 1 ? new StubServer(args[1]) : new StubServer();
        server.start(port);
        System.out.println(server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handleCall(HttpExchange ex) throws IOException {
        String function = ex.getRequestURI().getPath().substring("/prestador/".length());
        String device = ex.getRequestHeaders().getFirst("deviceId");
        int code = 200;
        JsonObject reply = new JsonObject();
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                throw new ApiError(405, "MethodNotAllowed", "Use o método POST");
            }
            JsonObject args = parseArgs(function, readBody(ex.getRequestBody()));
            JsonElement value;
            synchronized (this) {
                value = call(function, device, args);
                reply.addProperty("status", 200);
                if (value != null && !value.isJsonNull()) reply.add("value", out(value));
            }
        } catch (ApiError e) {
            code = e.status;
            reply = error(e.type, e.getMessage());
        } catch (RuntimeException e) {
            code = 400;
            reply = error("InvalidArgument", "Requisição inválida");
            log("requisição inválida em " + function + ": " + e);
        }
        log(ex.getRequestMethod() + " " + function + " deviceId=" + device + " -> " + code
                + (code == 200 ? "" : " " + reply.get("message").getAsString()));
        send(ex, code, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/files/".length());
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(name);
        }
        if (bytes == null || !"GET".equals(ex.getRequestMethod())) {
            log(ex.getRequestMethod() + " /files/" + name + " -> 404");
            send(ex, 404, "application/json; charset=utf-8",
                    gson.toJson(error("NotFound", "Arquivo não encontrado")).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, contentType(name, bytes), bytes);
    }

    private void handleOther(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8",
                gson.toJson(error("NotFound", "Endereço não encontrado")).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject parseArgs(String function, String body) {
        JsonElement parsed = JsonParser.parseString(body.isEmpty() ? "{}" : body);
        if (!parsed.isJsonObject()) throw bad("Requisição inválida");
        JsonObject envelope = parsed.getAsJsonObject();
        if (envelope.has("type") && !"function-call".equals(envelope.get("type").getAsString())) {
            throw bad("Tipo de requisição inválido");
        }
        if (envelope.has("name") && !function.equals(envelope.get("name").getAsString())) {
            throw bad("O nome da função não confere com o endereço");
        }
        JsonElement args = envelope.get("args");
        if (args == null || args.isJsonNull()) return new JsonObject();
        if (!args.isJsonObject()) throw bad("Argumentos inválidos");
        return args.getAsJsonObject();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) buffer.write(chunk, 0, n);
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8).trim();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static String contentType(String name, byte[] bytes) {
        if (bytes.length > 3 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P') return "image/png";
        if (bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    private static JsonObject error(String type, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("message", message);
        return o;
    }

    // ---------------------------------------------------------------- functions

    private JsonElement call(String f, String device, JsonObject a) {
        switch (f) {
            case "getBanks":
                return arr("banks");
            case "getStates":
                return arr("states");
            case "getCitiesForState":
                return citiesForState(str(a, "state"));
            case "getUsableCities":
                return usableCities();
            case "getCityPrice":
                return cityPrice(str(a, "cityName"));
            case "checkEmailUsable":
                return new JsonPrimitive(providerByEmail(str(a, "email"), boundId(device)) == null);
            case "checkEmailCpfUsable":
                return new JsonPrimitive(providerByEmail(str(a, "email"), null) == null
                        && providerByCpf(str(a, "cpf")) == null);
            case "registerPrestador":
                return register(device, obj(a, "info"));
            case "sendPasswordLink":
                return sendPasswordLink(str(a, "email"));
            case "validateCode":
                validateCode(obj(a, "info"));
                return null;
            case "sendStatistic":
                sendStatistic(device, str(a, "event"));
                return null;
            case "setPushToken":
                setPushToken(device, str(a, "token"));
                return null;
            case "logOut":
                if (device != null && state.getAsJsonObject("devices").remove(device) != null) {
                    log("dispositivo " + device + " desvinculado");
                }
                return null;
            case "getUnits":
                return units(device, str(a, "prestadorId"));
            default:
                if (!PROVIDER_FUNCTIONS.contains(f)) throw notFound("Função desconhecida: " + f);
                return callAsProvider(f, me(device), a);
        }
    }

    private JsonElement callAsProvider(String f, JsonObject me, JsonObject a) {
        String meId = me.get("id").getAsString();
        switch (f) {
            case "getCurrentPrestador":
                return me;
            case "setFeatures":
                me.add("features", arrayArg(a, "features"));
                return null;
            case "setProfileData":
                setProfileData(me, str(a, "name"), str(a, "email"), str(a, "phone"));
                return null;
            case "disableMyAccount":
                me.addProperty("active", false);
                return null;
            case "setAvatar": {
                String url = storeImage(required(image(a.get("image")), "Imagem não enviada"));
                JsonObject avatar = new JsonObject();
                avatar.addProperty("url", url);
                me.add("avatar", avatar);
                return avatar;
            }
            case "setAllDocumentsImage":
                return setDocuments(me, a);
            case "setGeolocAddress":
                return setAddress(me, obj(a, "address"), image(a.get("proofImage")));
            case "setCity":
                return setCity(me, str(a, "cityId"));
            case "setBankAccount": {
                JsonObject account = bankAccount(obj(a, "account"));
                me.add("bankAccount", account);
                return account;
            }
            case "getReview":
                return ofProvider("reviews", meId);
            case "getScore":
                return new JsonPrimitive(score(meId));
            case "getNewServices": {
                JsonArray result = new JsonArray();
                for (JsonElement s : ofProvider("services", meId)) {
                    if (!"Joker".equals(s.getAsJsonObject().get("status").getAsString())) result.add(s);
                }
                return result;
            }
            case "getJokerServices":
                return jokerServices(me);
            case "getService": {
                JsonObject s = service(str(a, "id"));
                if (!meId.equals(owner(s)) && !"Joker".equals(status(s))) throw notFound("Serviço não encontrado");
                return s;
            }
            case "acceptService":
                changeStatus(meId, str(a, "serviceId"), "Proposal", "Accepted", "Só é possível aceitar uma proposta");
                return null;
            case "rejectService":
                changeStatus(meId, str(a, "serviceId"), "Proposal", "Refused", "Só é possível recusar uma proposta");
                return null;
            case "cancelService":
                changeStatus(meId, str(a, "serviceId"), "Accepted", "CanceledByProvider",
                        "Só é possível cancelar um serviço confirmado");
                return null;
            case "deleteServices":
                deleteServices(meId, arrayArg(a, "services"));
                return null;
            case "ValidateServiceDash":
                return new JsonPrimitive(!pool(str(a, "serviceId")).contains(new JsonPrimitive(meId)));
            case "enterJokerPool": {
                JsonArray pool = pool(str(a, "serviceId"));
                boolean entered = !pool.contains(new JsonPrimitive(meId));
                if (entered) pool.add(meId);
                return new JsonPrimitive(entered);
            }
            case "quitJokerPool":
                return new JsonPrimitive(pool(str(a, "serviceId")).remove(new JsonPrimitive(meId)));
            case "getPayments":
                return ofProvider("payments", meId);
            case "simulateAdvancePaymentFee":
                return new JsonPrimitive(fee(advanceable(meId, str(a, "paymentId"))));
            case "advancePayment": {
                JsonObject p = advanceable(meId, str(a, "paymentId"));
                int fee = fee(p);
                p.addProperty("value", p.get("value").getAsInt() - fee);
                p.addProperty("advanceFee", fee);
                p.addProperty("released", true);
                p.addProperty("advanceable", false);
                p.addProperty("releaseDate", now());
                return null;
            }
            case "getForms":
                return forms(meId, str(a, "unitId"));
            case "setAnswers":
                setAnswers(meId, obj(a, "answer"));
                return null;
            default:
                throw new ApiError(404, "NotFound", "Função desconhecida: " + f);
        }
    }

    // ---------------------------------------------------------------- providers

    private JsonObject register(String device, JsonObject info) {
        if (device == null || device.isEmpty()) throw bad("Dispositivo não identificado");
        String name = str(info, "name");
        String email = str(info, "email");
        String cpf = digits(str(info, "cpf"));
        String password = str(info, "password");
        String kind = str(info, "kind");
        if (name == null || name.trim().isEmpty()) throw bad("Informe o nome");
        if (email == null || !email.contains("@")) throw bad("E-mail inválido");
        if (cpf.length() != 11) throw bad("CPF inválido");
        if (password == null || password.length() < 6) throw bad("A senha deve ter no mínimo 6 caracteres");
        if (!"Diarista".equals(kind) && !"Garcom".equals(kind)) throw bad("Tipo de perfil inválido");
        if (providerByEmail(email, null) != null) throw bad("Este e-mail já está em uso");
        if (providerByCpf(cpf) != null) throw bad("Este CPF já está em uso");

        JsonObject p = new JsonObject();
        p.addProperty("id", UUID.randomUUID().toString());
        p.addProperty("name", name.trim());
        p.addProperty("email", email.trim());
        p.addProperty("password", password);
        p.addProperty("cpf", cpf);
        p.addProperty("phone", digits(str(info, "phone")));
        p.add("inviteCode", null);
        p.addProperty("active", true);
        p.addProperty("kind", kind);
        p.add("address", info.get("address") != null && info.get("address").isJsonObject()
                ? withCityId(info.getAsJsonObject("address")) : null);
        String cityId = str(info, "cityId");
        p.add("city", cityId == null || cityId.isEmpty() ? null : city(cityId));
        JsonObject account = info.get("bankAccount") != null && info.get("bankAccount").isJsonObject()
                ? bankAccount(info.getAsJsonObject("bankAccount")) : null;
        p.add("bankAccount", account);
        byte[] avatar = image(info.get("avatar"));
        JsonObject avatarUrl = null;
        if (avatar != null) {
            avatarUrl = new JsonObject();
            avatarUrl.addProperty("url", storeImage(avatar));
        }
        p.add("avatar", avatarUrl);
        p.add("features", arrayArg(info, "features"));
        p.addProperty("documentImage", storeImage(image(info.get("documentImage"))));
        p.addProperty("documentImageBack", storeImage(image(info.get("documentImageBack"))));
        p.addProperty("documentImageCpf", storeImage(image(info.get("documentImageCpf"))));
        p.addProperty("addressConfirmation", storeImage(image(info.get("addressConfirmation"))));
        p.add("prices", arrayArg(info, "prices"));
        arr("prestadores").add(p);
        state.getAsJsonObject("devices").addProperty(device, p.get("id").getAsString());
        log("prestador " + p.get("id").getAsString() + " cadastrado, dispositivo " + device + " vinculado");
        return p;
    }

    private void setProfileData(JsonObject me, String name, String email, String phone) {
        if (name == null || name.trim().isEmpty()) throw bad("Informe o nome");
        if (email == null || !email.contains("@")) throw bad("E-mail inválido");
        if (providerByEmail(email, me.get("id").getAsString()) != null) throw bad("Este e-mail já está em uso");
        me.addProperty("name", name.trim());
        me.addProperty("email", email.trim());
        me.addProperty("phone", phone == null ? "" : phone);
    }

    private JsonObject setDocuments(JsonObject me, JsonObject a) {
        String front = storeImage(image(a.get("front")));
        String back = storeImage(image(a.get("back")));
        String cpf = storeImage(image(a.get("cpf")));
        if (front == null && back == null && cpf == null) throw bad("Nenhuma imagem enviada");
        JsonObject urls = new JsonObject();
        urls.addProperty("front", front);
        urls.addProperty("back", back);
        urls.addProperty("cpf", cpf);
        me.addProperty("documentImage", front);
        me.addProperty("documentImageBack", back);
        me.addProperty("documentImageCpf", cpf);
        return urls;
    }

    private JsonObject setAddress(JsonObject me, JsonObject address, byte[] proof) {
        if (proof == null) throw bad("Envie o comprovante de endereço");
        JsonObject stored = withCityId(address.deepCopy());
        me.add("address", stored);
        me.addProperty("addressConfirmation", storeImage(proof));
        return stored;
    }

    /** Fills an empty cityId from the city name and state when the city is known. */
    private JsonObject withCityId(JsonObject address) {
        String cityId = str(address, "cityId");
        if (cityId == null || cityId.isEmpty()) {
            for (JsonElement c : arr("cities")) {
                JsonObject city = c.getAsJsonObject();
                if (city.get("name").getAsString().equalsIgnoreCase(String.valueOf(str(address, "city")))
                        && city.get("uf").getAsString().equalsIgnoreCase(String.valueOf(str(address, "state")))) {
                    address.addProperty("cityId", city.get("id").getAsString());
                }
            }
        }
        return address;
    }

    private JsonObject setCity(JsonObject me, String cityId) {
        JsonObject city = city(cityId);
        if (!arr("usableCities").contains(new JsonPrimitive(cityId))) throw bad("Ainda não atendemos esta cidade");
        me.add("city", city);
        return city;
    }

    private JsonObject bankAccount(JsonObject account) {
        JsonObject bank = account.get("bank") != null && account.get("bank").isJsonObject()
                ? account.getAsJsonObject("bank") : null;
        String code = bank == null ? null : str(bank, "code");
        JsonObject known = code == null ? null : find(arr("banks"), "code", code);
        if (known == null) throw bad("Banco não encontrado");
        String agencia = str(account, "agencia");
        String conta = str(account, "conta");
        if (agencia == null || agencia.isEmpty() || conta == null || conta.isEmpty()) {
            throw bad("Informe agência e conta");
        }
        JsonObject stored = new JsonObject();
        stored.add("bank", known.deepCopy());
        stored.addProperty("agencia", agencia);
        stored.addProperty("agenciaDv", str(account, "agenciaDv") == null ? "" : str(account, "agenciaDv"));
        stored.addProperty("conta", conta);
        stored.addProperty("contaDv", str(account, "contaDv") == null ? "" : str(account, "contaDv"));
        stored.addProperty("isSavingAccount",
                account.has("isSavingAccount") && account.get("isSavingAccount").getAsBoolean());
        return stored;
    }

    // ---------------------------------------------------------------- password reset, statistics, push

    private JsonPrimitive sendPasswordLink(String email) {
        JsonObject p = providerByEmail(email, null);
        if (p == null) throw notFound("E-mail não encontrado");
        String token = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        JsonObject reset = new JsonObject();
        reset.addProperty("prestadorId", p.get("id").getAsString());
        reset.addProperty("code", code);
        state.getAsJsonObject("resets").add(token, reset);
        lastResetCode = code;
        log("código de redefinição para " + p.get("email").getAsString() + ": " + code);
        return new JsonPrimitive(token);
    }

    private void validateCode(JsonObject info) {
        String token = str(info, "token");
        JsonObject resets = state.getAsJsonObject("resets");
        if (token == null || !resets.has(token)) throw bad("Link de redefinição inválido ou expirado");
        JsonObject reset = resets.getAsJsonObject(token);
        if (!reset.get("code").getAsString().equals(str(info, "code"))) throw bad("Código inválido");
        String password = str(info, "password");
        if (password == null || password.length() < 6) throw bad("A senha deve ter no mínimo 6 caracteres");
        JsonObject p = find(arr("prestadores"), "id", reset.get("prestadorId").getAsString());
        if (p == null) throw notFound("Prestador não encontrado");
        p.addProperty("password", password);
        resets.remove(token);
        log("senha redefinida para " + p.get("email").getAsString());
    }

    private void sendStatistic(String device, String event) {
        if (event == null || event.isEmpty()) throw bad("Evento não informado");
        JsonObject s = new JsonObject();
        s.addProperty("event", event);
        s.addProperty("deviceId", device);
        s.addProperty("prestadorId", boundId(device));
        s.addProperty("date", now());
        arr("statistics").add(s);
    }

    private void setPushToken(String device, String token) {
        if (device == null || device.isEmpty()) throw bad("Dispositivo não identificado");
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        t.addProperty("prestadorId", boundId(device));
        t.addProperty("date", now());
        state.getAsJsonObject("pushTokens").add(device, t);
    }

    // ---------------------------------------------------------------- places

    private JsonArray citiesForState(String uf) {
        if (uf == null || !arr("states").contains(new JsonPrimitive(uf))) throw notFound("Estado não encontrado");
        JsonArray result = new JsonArray();
        for (JsonElement c : arr("cities")) {
            if (uf.equals(c.getAsJsonObject().get("uf").getAsString())) result.add(c);
        }
        return result;
    }

    private JsonArray usableCities() {
        JsonArray result = new JsonArray();
        for (JsonElement id : arr("usableCities")) result.add(city(id.getAsString()));
        return result;
    }

    private JsonObject city(String id) {
        JsonObject c = find(arr("cities"), "id", id);
        if (c == null) throw notFound("Cidade não encontrada");
        return c;
    }

    private JsonObject cityPrice(String cityName) {
        if (cityName != null) {
            for (Map.Entry<String, JsonElement> e : state.getAsJsonObject("cityPrices").entrySet()) {
                if (e.getKey().equalsIgnoreCase(cityName.trim())) return e.getValue().getAsJsonObject();
            }
        }
        throw notFound("Não há preços para esta cidade");
    }

    // ---------------------------------------------------------------- services

    private JsonArray jokerServices(JsonObject me) {
        String cityId = me.get("city") != null && me.get("city").isJsonObject() ? str(me.getAsJsonObject("city"), "id") : null;
        JsonArray result = new JsonArray();
        for (JsonElement e : arr("services")) {
            JsonObject s = e.getAsJsonObject();
            String serviceCity = str(s, "cityId");
            if ("Joker".equals(status(s)) && (cityId == null || serviceCity == null || cityId.equals(serviceCity))) {
                result.add(s);
            }
        }
        return result;
    }

    private JsonObject service(String id) {
        JsonObject s = id == null ? null : find(arr("services"), "id", id);
        if (s == null) throw notFound("Serviço não encontrado");
        return s;
    }

    private JsonObject ownService(String meId, String id) {
        JsonObject s = service(id);
        if (!meId.equals(owner(s))) throw new ApiError(403, "Forbidden", "Este serviço não é seu");
        return s;
    }

    private void changeStatus(String meId, String id, String from, String to, String message) {
        JsonObject s = ownService(meId, id);
        if (!from.equals(status(s))) throw bad(message);
        s.addProperty("status", to);
        log("serviço " + id + ": " + from + " -> " + to);
    }

    private void deleteServices(String meId, JsonArray services) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : services) {
            String id = e.isJsonObject() ? str(e.getAsJsonObject(), "id") : e.getAsString();
            JsonObject s = ownService(meId, id);
            if (!FINISHED.contains(status(s))) throw bad("Só é possível apagar serviços finalizados");
            found.add(s);
        }
        for (JsonObject s : found) arr("services").remove(s);
    }

    private JsonArray pool(String serviceId) {
        JsonObject s = service(serviceId);
        if (!"Joker".equals(status(s))) throw bad("Este serviço não está mais disponível");
        return s.getAsJsonArray("poolId");
    }

    // ---------------------------------------------------------------- payments, reviews

    private JsonObject advanceable(String meId, String paymentId) {
        JsonObject p = paymentId == null ? null : find(arr("payments"), "id", paymentId);
        if (p == null || !meId.equals(owner(p))) throw notFound("Pagamento não encontrado");
        if (!p.get("advanceable").getAsBoolean() || p.get("released").getAsBoolean() || p.get("paid").getAsBoolean()) {
            throw bad("Este pagamento não pode ser antecipado");
        }
        return p;
    }

    /** Advance fee: 5% of the value, at least R$ 1,00. */
    private static int fee(JsonObject payment) {
        return Math.max(100, (int) Math.round(payment.get("value").getAsInt() * 0.05));
    }

    private double score(String meId) {
        JsonArray reviews = ofProvider("reviews", meId);
        if (reviews.size() == 0) return 0;
        double sum = 0;
        for (JsonElement r : reviews) sum += r.getAsJsonObject().get("score").getAsDouble();
        return sum / reviews.size();
    }

    // ---------------------------------------------------------------- training

    private JsonArray units(String device, String prestadorId) {
        if (prestadorId == null) prestadorId = me(device).get("id").getAsString();
        if (find(arr("prestadores"), "id", prestadorId) == null) throw notFound("Prestador não encontrado");
        JsonArray result = new JsonArray();
        for (JsonElement e : arr("units")) {
            JsonObject unit = new JsonObject();
            unit.add("id", e.getAsJsonObject().get("id"));
            unit.add("name", e.getAsJsonObject().get("name"));
            result.add(unit);
        }
        return result;
    }

    private JsonArray forms(String meId, String unitId) {
        JsonObject unit = unitId == null ? null : find(arr("units"), "id", unitId);
        if (unit == null) throw notFound("Unidade não encontrada");
        JsonArray result = new JsonArray();
        for (JsonElement e : unit.getAsJsonArray("forms")) {
            JsonObject f = e.getAsJsonObject();
            JsonArray questions = f.has("questions") ? f.getAsJsonArray("questions") : new JsonArray();
            JsonObject form = new JsonObject();
            form.add("id", f.get("id"));
            form.add("formCod", f.get("formCod"));
            form.addProperty("answered", answered(meId, f.get("id").getAsString()));
            form.add("videoLink", f.get("videoLink"));
            form.addProperty("questions_quantity", questions.size());
            form.add("questions", questions);
            result.add(form);
        }
        return result;
    }

    private boolean answered(String prestadorId, String formId) {
        for (JsonElement e : arr("answers")) {
            if (formId.equals(str(e.getAsJsonObject(), "formId")) && prestadorId.equals(owner(e.getAsJsonObject()))) {
                return true;
            }
        }
        return false;
    }

    private void setAnswers(String meId, JsonObject answer) {
        String formId = str(answer, "formId");
        if (formId == null || form(formId) == null) throw notFound("Módulo não encontrado");
        String prestadorId = str(answer, "prestadorId") == null ? meId : str(answer, "prestadorId");
        if (find(arr("prestadores"), "id", prestadorId) == null) throw notFound("Prestador não encontrado");
        JsonObject stored = new JsonObject();
        stored.addProperty("formId", formId);
        stored.addProperty("prestadorId", prestadorId);
        stored.addProperty("score", answer.has("score") ? answer.get("score").getAsInt() : 0);
        stored.add("answers", arrayArg(answer, "answers"));
        stored.addProperty("date", now());
        arr("answers").add(stored);
    }

    private JsonObject form(String formId) {
        for (JsonElement u : arr("units")) {
            JsonObject f = find(u.getAsJsonObject().getAsJsonArray("forms"), "id", formId);
            if (f != null) return f;
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    private JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    private String boundId(String device) {
        JsonElement id = device == null ? null : state.getAsJsonObject("devices").get(device);
        return id == null || id.isJsonNull() ? null : id.getAsString();
    }

    private JsonObject me(String device) {
        String id = boundId(device);
        JsonObject p = id == null ? null : find(arr("prestadores"), "id", id);
        if (p == null) throw new ApiError(401, "NotLoggedIn", "Você não está logado");
        return p;
    }

    private JsonObject providerByEmail(String email, String exceptId) {
        if (email == null) return null;
        for (JsonElement e : arr("prestadores")) {
            JsonObject p = e.getAsJsonObject();
            if (email.trim().equalsIgnoreCase(str(p, "email")) && !p.get("id").getAsString().equals(exceptId)) return p;
        }
        return null;
    }

    private JsonObject providerByCpf(String cpf) {
        String wanted = digits(cpf);
        if (wanted.isEmpty()) return null;
        for (JsonElement e : arr("prestadores")) {
            if (wanted.equals(digits(str(e.getAsJsonObject(), "cpf")))) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonArray ofProvider(String key, String meId) {
        JsonArray result = new JsonArray();
        for (JsonElement e : arr(key)) {
            if (meId.equals(owner(e.getAsJsonObject()))) result.add(e);
        }
        return result;
    }

    private static String owner(JsonObject o) {
        return str(o, "prestadorId");
    }

    private static String status(JsonObject service) {
        return str(service, "status");
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (e.isJsonObject() && value.equals(str(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        if (!e.isJsonPrimitive()) throw bad("Argumento inválido: " + key);
        JsonPrimitive p = e.getAsJsonPrimitive();
        // ids sent as JSON numbers (e.g. 3550308 or 11.0) compare equal to the stored strings
        if (p.isNumber() && p.getAsDouble() == Math.rint(p.getAsDouble())) return String.valueOf(p.getAsLong());
        return p.getAsString();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || !e.isJsonObject()) throw bad("Argumento ausente: " + key);
        return e.getAsJsonObject();
    }

    private static JsonArray arrayArg(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return new JsonArray();
        if (!e.isJsonArray()) throw bad("Argumento inválido: " + key);
        return e.getAsJsonArray().deepCopy();
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    /** An image sent as base64 (the app's byte[] adapter) or as Gson's default array of numbers; null when empty. */
    private static byte[] image(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        byte[] bytes;
        if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            bytes = new byte[a.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = a.get(i).getAsByte();
        } else {
            bytes = Base64.getMimeDecoder().decode(e.getAsString());
        }
        return bytes.length == 0 ? null : bytes;
    }

    private static byte[] required(byte[] bytes, String message) {
        if (bytes == null) throw bad(message);
        return bytes;
    }

    /** Stores the bytes and returns their path ("/files/<uuid>.jpg"), made absolute in replies; null for none. */
    private String storeImage(byte[] bytes) {
        if (bytes == null) return null;
        String name = UUID.randomUUID() + ".jpg";
        files.put(name, bytes);
        return "/files/" + name;
    }

    /** A reply copy: "/files/.." paths become absolute URLs and server-only keys are left out. */
    private JsonElement out(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (!HIDDEN.contains(m.getKey())) copy.add(m.getKey(), out(m.getValue()));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) copy.add(out(item));
            return copy;
        }
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive("http://127.0.0.1:" + port + e.getAsString());
        }
        return e;
    }

    /** Turns seed strings like "now+5h" or "now-3d" into ISO dates relative to the load time. */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    Matcher matcher = RELATIVE_DATE.matcher(v.getAsString());
                    if (matcher.matches()) {
                        long n = Long.parseLong(matcher.group(1));
                        OffsetDateTime base = OffsetDateTime.now(ZONE).truncatedTo(ChronoUnit.MINUTES);
                        m.setValue(new JsonPrimitive(ISO.format("h".equals(matcher.group(2))
                                ? base.plusHours(n) : base.plusDays(n))));
                    }
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) resolveDates(item);
        }
    }

    private static String now() {
        return ISO.format(OffsetDateTime.now(ZONE));
    }

    private static void log(String message) {
        System.out.println("[stub-server] " + message);
    }

    private static ApiError bad(String message) {
        return new ApiError(400, "InvalidArgument", message);
    }

    private static ApiError notFound(String message) {
        return new ApiError(404, "NotFound", message);
    }

    /** A failure answered as HTTP status with {"type":..,"message":..}. */
    private static class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final String type;

        ApiError(int status, String type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }
}
