// Stands in for the platform's account service: register, login, guest, bind, third-party login,
// token check, find password and feedback. Accounts, tokens, mails and feedback kept in memory.
package platformserver;

import org.json.JSONObject;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AccountRoutes {
    /** error codes the client shows as mosdk_<code> */
    public static final int WRONG_PASSWORD = 1001, UNKNOWN_NAME = 1002, NAME_TAKEN = 1003, BAD_TOKEN = 1004,
            BAD_INPUT = 1005, NOT_GUEST = 1006;
    /** by id: name ("" for a guest), password, token, device, email */
    final Map<String, Map<String, String>> accounts = new HashMap<>();
    /** name -> id, device -> guest id, auth:accountid -> id */
    final Map<String, String> names = new HashMap<>(), guests = new HashMap<>(), auths = new HashMap<>();
    /** password mails sent ("name email") and feedback received ("userid: text"), read by tests */
    public final List<String> mails = new CopyOnWriteArrayList<>(), feedback = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final String secret = new BigInteger(130, random).toString(32);
    private int nextId = 100001;

    AccountRoutes(PlatformServer server) {
        server.route("/platform/account/register", this::register);
        server.route("/platform/account/login", this::login);
        server.route("/platform/account/guest", this::guest);
        server.route("/platform/account/bind", this::bind);
        server.route("/platform/account/auth", this::auth);
        server.route("/platform/account/verify", this::verify);
        server.route("/platform/account/findpassword", this::findPassword);
        server.route("/platform/account/feedback", this::feedback);
    }

    /** The account's id under this name, or null. */
    public synchronized String idOf(String name) {
        return names.get(name);
    }

    public synchronized int count() {
        return accounts.size();
    }

    private static String error(int code) {
        return "{\"code\":" + code + "}";
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** A new account's name (letters and digits) and password (6 or more characters). */
    private static boolean badInput(String name, String pwd) {
        return name == null || !name.matches("[A-Za-z0-9]+") || pwd == null || pwd.length() < 6;
    }

    private Map<String, String> create(String name, String password) {
        Map<String, String> a = new HashMap<>();
        a.put("id", String.valueOf(nextId++));
        a.put("name", name);
        a.put("password", password);
        accounts.put(a.get("id"), a);
        if (!password.isEmpty()) {
            names.put(name, a.get("id"));
        }
        return a;
    }

    /** Logs the account in with a new token; the sign ties id and token to this server. */
    private String loggedIn(Map<String, String> a) throws Exception {
        a.put("token", String.format("%032x", new BigInteger(128, random)));
        return answer(a);
    }

    private String answer(Map<String, String> a) throws Exception {
        return new JSONObject().put("code", 0).put("userid", a.get("id")).put("username", a.get("name"))
                .put("token", a.get("token")).put("sign", sign(a.get("id"), a.get("token"))).toString();
    }

    private String sign(String id, String token) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest((id + token + secret).getBytes("UTF-8"));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** The account the request's userid, token and sign prove, or null. */
    private Map<String, String> proven(Map<String, String> p) throws Exception {
        Map<String, String> a = accounts.get(p.get("userid"));
        boolean ok = a != null && a.get("token") != null && a.get("token").equals(p.get("token"))
                && sign(a.get("id"), a.get("token")).equals(p.get("sign"));
        return ok ? a : null;
    }

    synchronized Object register(Map<String, String> p, String body) throws Exception {
        String name = p.get("username"), pwd = p.get("password");
        if (badInput(name, pwd)) {
            return error(BAD_INPUT);
        }
        if (names.containsKey(name)) {
            return error(NAME_TAKEN);
        }
        Map<String, String> a = create(name, pwd);
        a.put("invitation", p.get("invitation"));
        return loggedIn(a);
    }

    synchronized Object login(Map<String, String> p, String body) throws Exception {
        String id = names.get(p.get("username"));
        if (id == null) {
            return error(UNKNOWN_NAME);
        }
        Map<String, String> a = accounts.get(id);
        return a.get("password").equals(p.get("password")) ? loggedIn(a) : error(WRONG_PASSWORD);
    }

    synchronized Object guest(Map<String, String> p, String body) throws Exception {
        String device = p.get("device");
        if (empty(device)) {
            return error(BAD_INPUT);
        }
        String id = guests.get(device);
        Map<String, String> a = id != null ? accounts.get(id) : create("", "");
        guests.put(device, a.get("id"));
        return loggedIn(a);
    }

    /** Gives a proven guest account a name and password; the id stays. */
    synchronized Object bind(Map<String, String> p, String body) throws Exception {
        Map<String, String> a = proven(p);
        String name = p.get("username"), pwd = p.get("password");
        if (a == null) {
            return error(BAD_TOKEN);
        }
        if (!a.get("name").isEmpty()) {
            return error(NOT_GUEST);
        }
        if (badInput(name, pwd)) {
            return error(BAD_INPUT);
        }
        if (names.containsKey(name)) {
            return error(NAME_TAKEN);
        }
        a.put("name", name);
        a.put("password", pwd);
        names.put(name, a.get("id"));
        guests.values().remove(a.get("id"));
        return loggedIn(a);
    }

    /** The same auth account id always gives the same platform account. */
    synchronized Object auth(Map<String, String> p, String body) throws Exception {
        String auth = p.get("auth"), account = p.get("accountid");
        if (empty(auth) || empty(account)) {
            return error(BAD_INPUT);
        }
        String id = auths.get(auth + ":" + account);
        Map<String, String> a = id != null ? accounts.get(id)
                : create(empty(p.get("name")) ? auth + ":" + account : p.get("name"), "");
        auths.put(auth + ":" + account, a.get("id"));
        return loggedIn(a);
    }

    synchronized Object verify(Map<String, String> p, String body) throws Exception {
        Map<String, String> a = proven(p);
        return a == null ? error(BAD_TOKEN) : answer(a);
    }

    synchronized Object findPassword(Map<String, String> p, String body) throws Exception {
        String name = p.get("username"), email = p.get("email");
        if (empty(email) || !email.contains("@")) {
            return error(BAD_INPUT);
        }
        if (!names.containsKey(name)) {
            return error(UNKNOWN_NAME);
        }
        mails.add(name + " " + email);
        return new JSONObject().put("code", 0).put("email", email).toString();
    }

    synchronized Object feedback(Map<String, String> p, String body) throws Exception {
        String text = p.get("content");
        if (empty(text)) {
            return error(BAD_INPUT);
        }
        feedback.add((empty(p.get("userid")) ? "guest" : p.get("userid")) + ": " + text);
        return new JSONObject().put("code", 0).put("id", feedback.size()).toString();
    }
}
