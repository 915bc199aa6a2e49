/*
 * Stand-in for the portal server (and the app store's version page) that the app talks to; the real
 * one cannot be had here. One JDK HttpServer on 127.0.0.1 serves the central service (configure/...),
 * every instance (path prefix per instance, e.g. state1/validateUser) and the store page (store?id=).
 * Its data (stubs/server/data.json) is loaded at start and changed in memory only. Every reply is
 * computed from the request and the data. OTPs and other texts "sent by SMS" go to System.out (the
 * SMS gateway's part) and are kept for tests (lastOtp, lastSms).
 */
package portal;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {
    public static final String APP_PACKAGE = "com.org.ep.serviceplusapp";
    public static final String DEFAULT_DATA = "stubs/server/data.json";
    /** PKCS#8 DER private half of src/main/assets/publickey; signs QR texts. */
    public static final String PRIVATE_KEY = "stubs/server/privatekey";
    /** Protocol setting: the 16-byte AES key of the credential fields (AES/ECB/PKCS5, Base64). */
    static final byte[] CREDENTIAL_KEY = "REPLACE_WITH_KEY".getBytes(UTF_8);
    static final String CENTRAL_STATE = "99";
    static final long OTP_LIFETIME_MS = 10 * 60 * 1000;

    interface Handler { Reply handle(Call c) throws Exception; }

    record Reply(int status, String type, byte[] body) {}

    /** One request: its instance (null for the central service and the store) and its fields. */
    record Call(HttpExchange ex, ObjectNode inst, Map<String, String> form) {
        String p(String name) { return form.get(name); }
        String dec(String name) { return decrypt(form.get(name)); }
        boolean post() { return "POST".equalsIgnoreCase(ex.getRequestMethod()); }
    }

    /** An OTP "sent" for a session id (otpGenerationSessionId) to a mobile on an instance. */
    record Otp(String instance, String mobile, String code, long expires) {}

    static final ObjectMapper JSON = new ObjectMapper().enable(JsonParser.Feature.ALLOW_COMMENTS);

    private final String dataFile;
    ObjectNode data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** Top-level paths (central service, store) and per-instance endpoints (after "<instance path>/"). */
    private final Map<String, Handler> global = new HashMap<>();
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtpByMobile = new HashMap<>();
    private final Map<String, String> lastSms = new HashMap<>();
    /** device_token + "\n" + user_token → instance path + "\n" + sign number. */
    private final Map<String, String> sessions = new HashMap<>();

    PortalServer(int port, String dataFile) throws IOException {
        this.dataFile = dataFile;
        reset();
        global.put("store", this::store);
        global.put("configure/getAllStateUrl", this::allStateUrl);
        global.put("configure/getAllStateOnCentralInstance", c -> json(statesOnCentral()));
        routes.put("generateLoginOTP", this::generateLoginOtp);
        routes.put("validateUser", this::validateUser);
        routes.put("forgotPassword", c -> json(forgotPassword(c.inst(), c.p("login_id"))));
        routes.put("forgotPassword.html", this::forgotPasswordPage);
        routes.put("generateRegistrationOTP", this::generateRegistrationOtp);
        routes.put("citizenRegistrationByMobile", this::citizenRegistrationByMobile);
        routes.put("citizenRegistration.html", this::citizenRegistrationPage);
        CitizenEndpoints.register(this, routes);
        OfficialEndpoints.register(this, routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static PortalServer start(int port) { return start(port, DEFAULT_DATA); }

    public static PortalServer start(int port, String dataFile) {
        try {
            return new PortalServer(port, dataFile);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        PortalServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089,
                args.length > 1 ? args[1] : DEFAULT_DATA);
        System.out.println("Portal stand-in at " + s.url() + " (central: " + s.url() + "configure/, store: "
                + s.url() + "store?id=)");
    }

    // ---- for tests ----

    /** Back to the data file as it is, forgetting OTPs, texts sent and sessions. */
    public synchronized void reset() {
        try {
            data = (ObjectNode) JSON.readTree(Path.of(dataFile).toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        otps.clear();
        lastOtpByMobile.clear();
        lastSms.clear();
        sessions.clear();
    }

    /** The last OTP sent to a mobile, or for a session id, or to the mobile of a login id/email/sign. */
    public synchronized String lastOtp(String key) {
        if (lastOtpByMobile.containsKey(key)) return lastOtpByMobile.get(key);
        if (otps.containsKey(key)) return otps.get(key).code();
        for (JsonNode u : data.withArray("users"))
            if (key.equalsIgnoreCase(u.path("loginId").asText()) || key.equalsIgnoreCase(u.path("email").asText())
                    || key.equals(u.path("signNo").asText()))
                return lastOtpByMobile.get(u.path("mobile").asText());
        return null;
    }

    /** The last text "sent by SMS" to a mobile number. */
    public synchronized String lastSms(String mobile) { return lastSms.get(mobile); }

    /** The files that the actions recorded on an application uploaded, by attribute id. */
    public synchronized Map<String, byte[]> uploads(String applId) {
        Map<String, byte[]> files = new HashMap<>();
        for (JsonNode action : data.path("workflow").path("applications").path(applId).path("history"))
            for (JsonNode d : action.path("uploads"))
                files.put(d.path("additionalDocAttributeId").asText(), Base64.getDecoder().decode(d.path("document").asText()));
        return files;
    }

    /** The version the store page lists for the app. */
    public synchronized void setStoreVersion(String version) { data.with("store").put(APP_PACKAGE, version); }

    /** Whether the instance list tells the app that an update is forced. */
    public synchronized void setUpdateForceful(boolean forced) { data.put("updateForceful", forced ? "Y" : "N"); }

    /** A server-signed QR text: RSA (PKCS#1) encrypted with the private key, Base64 without line breaks. */
    public static String signQr(String text) {
        try {
            byte[] der = Files.readAllBytes(Path.of(PRIVATE_KEY));
            Cipher rsa = Cipher.getInstance("RSA");
            rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)));
            return Base64.getEncoder().encodeToString(rsa.doFinal(text.getBytes(UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("cannot sign (at most 245 bytes of text): " + e, e);
        }
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            Map<String, String> form = form(ex);
            synchronized (this) {
                Handler h = global.get(path);
                ObjectNode inst = null;
                int slash = path.indexOf('/');
                if (h == null && slash > 0 && (inst = instance(path.substring(0, slash))) != null)
                    h = routes.get(path.substring(slash + 1));
                r = h == null ? page(404, "Not found", "<p>No such page: " + esc(path) + "</p>") : h.handle(new Call(ex, inst, form));
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    /** Query fields and url-encoded body fields (the first value of each name). */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), form);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        ex.setAttribute("body", body); // multipart bodies are read by their endpoints
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(new String(body, UTF_8), form);
        return form;
    }

    private static void parse(String text, Map<String, String> form) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            form.putIfAbsent(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static String decrypt(String text) {
        if (text == null) return null;
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(CREDENTIAL_KEY, "AES"));
            return new String(aes.doFinal(Base64.getMimeDecoder().decode(text)), UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    static Reply json(JsonNode node) throws IOException {
        return new Reply(200, "application/json; charset=utf-8", JSON.writeValueAsBytes(node));
    }

    static Reply page(int status, String title, String body) {
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h2>" + esc(title)
                + "</h2>" + body + "</body></html>";
        return new Reply(status, "text/html; charset=utf-8", html.getBytes(UTF_8));
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static ObjectNode status(String status, String message) {
        return JSON.createObjectNode().put("status", status).put("message", message);
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    // ---- data ----

    private ObjectNode instance(String path) {
        for (JsonNode i : data.withArray("instances"))
            if (i.path("path").asText().equals(path)) return (ObjectNode) i;
        return null;
    }

    static String path(ObjectNode inst) { return inst.path("path").asText(); }

    private static boolean otpLogin(ObjectNode inst) {
        return (inst.path("login_mobile_pwd").asText() + inst.path("login_email_pwd").asText()).toLowerCase().contains("otp");
    }

    /** The instance's user with that login id or sign number (or mobile / email where the instance
     *  logs in with them; both always when {@code any}). */
    private ObjectNode findUser(ObjectNode inst, String id, boolean any) {
        if (blank(id)) return null;
        id = id.trim();
        boolean mobile = any || inst.path("login_with_mobile").asText().equalsIgnoreCase("true");
        boolean email = any || inst.path("login_with_email").asText().equalsIgnoreCase("true");
        for (JsonNode u : data.withArray("users")) {
            if (!onInstance(u, inst)) continue;
            if (id.equalsIgnoreCase(u.path("loginId").asText()) || id.equals(u.path("signNo").asText())
                    || mobile && id.equals(u.path("mobile").asText()) || email && id.equalsIgnoreCase(u.path("email").asText()))
                return (ObjectNode) u;
        }
        return null;
    }

    private static boolean onInstance(JsonNode user, ObjectNode inst) {
        for (JsonNode p : user.path("instances")) if (p.asText().equals(path(inst))) return true;
        return false;
    }

    private boolean taken(ObjectNode inst, String field, String value) {
        for (JsonNode u : data.withArray("users"))
            if (onInstance(u, inst) && value.equalsIgnoreCase(u.path(field).asText())) return true;
        return false;
    }

    ArrayNode states(String codeKey) {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode s : data.withArray("states"))
            list.addObject().put("stateNameEnglish", s.path("name").asText()).put(codeKey, s.path("code").asText());
        return list;
    }

    /** The user of a call's session triple (device_token, user_token, user) on its instance, or null. */
    ObjectNode sessionUser(Call c) {
        String sign = c.p("user");
        if (!(path(c.inst()) + "\n" + sign).equals(sessions.get(c.p("device_token") + "\n" + c.p("user_token")))) return null;
        return findUser(c.inst(), sign, false);
    }

    private String sendOtp(ObjectNode inst, String session, String mobile, String purpose) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        otps.put(session, new Otp(path(inst), mobile, code, System.currentTimeMillis() + OTP_LIFETIME_MS));
        lastOtpByMobile.put(mobile, code);
        sms(mobile, code + " is your OTP for " + purpose + " on " + inst.path("url_alias").asText() + ".");
        return code;
    }

    /** Whether {@code code} is the live OTP of that session for that mobile on that instance. */
    private boolean otpMatches(ObjectNode inst, String session, String mobile, String code) {
        Otp o = session == null ? null : otps.get(session);
        return o != null && o.instance().equals(path(inst)) && o.mobile().equals(mobile) && o.code().equals(code)
                && System.currentTimeMillis() <= o.expires();
    }

    private void sms(String mobile, String text) {
        lastSms.put(mobile, text);
        System.out.println("[portal SMS to " + mobile + "] " + text);
    }

    private static String mask(String mobile) {
        return "******" + mobile.substring(Math.max(0, mobile.length() - 4));
    }

    private String randomText(int length) {
        String symbols = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder b = new StringBuilder();
        while (b.length() < length) b.append(symbols.charAt(random.nextInt(symbols.length())));
        return b.toString();
    }

    static final class Refused extends Exception {
        private static final long serialVersionUID = 1L;

        Refused(String message) { super(message); }
    }

    /** Creates a citizen on the instance; refuses a known mobile or email or (central) an unknown state. */
    private ObjectNode register(ObjectNode inst, String name, String email, String mobile, String password, String state)
            throws Refused {
        if (blank(name) || blank(mobile) || blank(password)) throw new Refused("Please fill in all the details.");
        if (taken(inst, "mobile", mobile.trim())) throw new Refused("This mobile number is already registered.");
        if (!blank(email) && taken(inst, "email", email.trim())) throw new Refused("This email ID is already registered.");
        String citizenState = inst.path("state_id").asText();
        if (citizenState.equals(CENTRAL_STATE)) {
            citizenState = null;
            for (JsonNode s : data.withArray("states")) if (s.path("code").asText().equals(state)) citizenState = state;
            if (citizenState == null) throw new Refused("Please select a valid state.");
        }
        long sign = 0;
        for (JsonNode u : data.withArray("users")) sign = Math.max(sign, u.path("signNo").asLong());
        sign++;
        ObjectNode u = data.withArray("users").addObject();
        u.put("loginId", "citizen" + sign).put("password", password).put("mobile", mobile.trim())
                .put("email", email == null ? "" : email.trim()).put("signNo", String.valueOf(sign))
                .put("name", name.trim()).put("citizenState", citizenState);
        u.putArray("roles").add(6);
        u.putArray("instances").add(path(inst));
        sms(mobile.trim(), "Welcome " + name.trim() + ". Your Login ID is " + u.path("loginId").asText() + ".");
        return u;
    }

    // ---- central service and store ----

    private Reply allStateUrl(Call c) throws IOException {
        ArrayNode list = JSON.createArrayNode();
        for (JsonNode i : data.withArray("instances")) {
            ObjectNode o = i.deepCopy();
            o.remove("path");
            o.put("url", url() + path((ObjectNode) i) + "/");
            list.add(o);
        }
        ObjectNode r = JSON.createObjectNode();
        r.set("all_state", states("lgdStateCode"));
        r.set("state_url", list);
        r.put("update_forceful", data.path("updateForceful").asText("N"));
        return json(r);
    }

    private ArrayNode statesOnCentral() { return states("stateCode"); }

    private Reply store(Call c) {
        String id = c.p("id");
        JsonNode version = id == null ? null : data.path("store").get(id);
        if (version == null) return page(404, "Not found", "<p>No app with id " + esc(id) + ".</p>");
        return page(200, id, "<div itemscope itemtype=\"http://schema.org/SoftwareApplication\">"
                + "<meta itemprop=\"name\" content=\"" + esc(id) + "\">"
                + "<p>Current Version: <span itemprop=\"softwareVersion\">" + esc(version.asText()) + "</span></p></div>");
    }

    // ---- instance: login and account ----

    private Reply generateLoginOtp(Call c) throws IOException {
        String session = c.p("otpGenerationSessionId");
        if (!otpLogin(c.inst())) return json(status("fail", "Login with OTP is not enabled on this instance."));
        ObjectNode u = findUser(c.inst(), c.dec("userName"), false);
        if (u == null) return json(status("fail", "This Login ID is not registered."));
        if (blank(session)) return json(status("fail", "Unable to send OTP, try again."));
        String mobile = u.path("mobile").asText();
        sendOtp(c.inst(), session, mobile, "login");
        return json(status("success", "OTP has been sent to your registered mobile number " + mask(mobile) + "."));
    }

    private Reply validateUser(Call c) throws IOException {
        ObjectNode u = findUser(c.inst(), c.dec("userName"), false);
        String password = c.dec("password");
        String session = c.p("otpGenerationSessionId");
        boolean ok = u != null && password != null && (password.equals(u.path("password").asText())
                || otpMatches(c.inst(), session, u.path("mobile").asText(), password) && otps.remove(session) != null);
        String device = c.p("device_token"), token = c.p("user_token");
        ObjectNode r = JSON.createObjectNode();
        if (!ok || blank(device) || blank(token)) {
            return json(r.put("userStatus", "false").put("userName", "").put("signNo", "")
                    .put("message", ok ? "Unable to recognize the device." : "Invalid Login ID or Password.")
                    .put("roleIdList", "[]").put("citizenState", ""));
        }
        String sign = u.path("signNo").asText();
        sessions.put(device + "\n" + token, path(c.inst()) + "\n" + sign);
        ArrayNode roles = JSON.createArrayNode();
        for (JsonNode role : u.path("roles")) roles.addObject().put("role_id", role.asInt());
        // The app reads roleIdList with getString and parses it: a string holding the JSON array.
        return json(r.put("userStatus", "true").put("userName", u.path("name").asText()).put("signNo", sign)
                .put("message", "Login successful.").put("roleIdList", roles.toString())
                .put("citizenState", u.path("citizenState").asText()));
    }

    /** Sets a new temporary password and sends it by SMS to the user's mobile. */
    private ObjectNode forgotPassword(ObjectNode inst, String loginId) {
        ObjectNode u = findUser(inst, loginId, true);
        if (u == null) return status("fail", "The Login ID/Email ID you entered is not registered.");
        String password = randomText(6) + "@" + (10 + random.nextInt(90));
        u.put("password", password);
        String mobile = u.path("mobile").asText();
        sms(mobile, "Your new password for Login ID " + u.path("loginId").asText() + " is " + password + ".");
        return status("success", "A new password has been sent to your registered mobile number " + mask(mobile) + ".");
    }

    private Reply forgotPasswordPage(Call c) {
        String note = "";
        if (c.post()) {
            ObjectNode r = forgotPassword(c.inst(), c.p("login_id"));
            note = "<p class=\"" + r.path("status").asText() + "\">" + esc(r.path("message").asText()) + "</p>";
        }
        return page(200, "Forgot Password", note + "<form method=\"post\" action=\"forgotPassword.html\">"
                + "<label>Login ID/Email ID <input name=\"login_id\"></label> <button type=\"submit\">Submit</button></form>");
    }

    private Reply generateRegistrationOtp(Call c) throws IOException {
        String mobile = c.dec("userMobile"), session = c.p("otpGenerationSessionId");
        String message;
        if (mobile == null || !mobile.trim().matches("\\d{10}")) message = "Please enter a valid mobile number.";
        else if (taken(c.inst(), "mobile", mobile.trim())) message = "This mobile number is already registered.";
        else if (blank(session)) message = "Unable to send OTP, try again.";
        else {
            sendOtp(c.inst(), session, mobile.trim(), "registration");
            message = "OTP has been sent to your mobile number " + mask(mobile.trim()) + ".";
        }
        return json(JSON.createObjectNode().put("message", message));
    }

    private Reply citizenRegistrationByMobile(Call c) throws IOException {
        String mobile = c.dec("userMobile"), otp = c.dec("enteredOtp");
        String session = c.p("otpGenerationSessionId");
        if (mobile == null || otp == null || !otpMatches(c.inst(), session, mobile.trim(), otp.trim()))
            return json(status("fail", "Invalid OTP."));
        try {
            ObjectNode u = register(c.inst(), c.dec("userName"), c.dec("userEmail"), mobile, c.dec("userPassword"), c.dec("userState"));
            otps.remove(session);
            return json(status("success", "Registration successful. Your Login ID is " + u.path("loginId").asText()
                    + "; you can also log in with your mobile number."));
        } catch (Refused e) {
            return json(status("fail", e.getMessage()));
        }
    }

    /** The web registration page: its form registers the citizen, then the page returns to the app's login. */
    private Reply citizenRegistrationPage(Call c) {
        String note = "";
        if (c.post()) {
            try {
                ObjectNode u = register(c.inst(), c.p("name"), c.p("email"), c.p("mobile"), c.p("password"), null);
                return page(200, "Citizen Registration", "<p class=\"success\">Registration successful. Your Login ID is "
                        + esc(u.path("loginId").asText()) + ".</p><button onclick=\"Android.goToUserLogin()\">Go to Login</button>"
                        + "<script>if (window.Android) Android.goToUserLogin();</script>");
            } catch (Refused e) {
                note = "<p class=\"fail\">" + esc(e.getMessage()) + "</p>";
            }
        }
        return page(200, "Citizen Registration", note + "<form method=\"post\" action=\"citizenRegistration.html\">"
                + "<p><label>Name <input name=\"name\"></label></p><p><label>Email <input name=\"email\" type=\"email\"></label></p>"
                + "<p><label>Mobile <input name=\"mobile\"></label></p><p><label>Password <input name=\"password\" type=\"password\">"
                + "</label></p><button type=\"submit\">Register</button></form>"
                + "<p><button onclick=\"Android.goToUserLogin()\">Back to Login</button></p>");
    }
}
