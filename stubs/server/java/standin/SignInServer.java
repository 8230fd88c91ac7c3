/*
 * Stand-in for the sign-in server, http://uss.example/ (the host of LenovoIdServerApi). It answers
 * every form that LenovoIdServerApi posts, in the reply forms that HttpParser / HttpJsonParser read:
 * accounts come from registration or from a test's createAccount, passwords are checked, tgts and
 * sts are issued and checked with their ttl, and wrong input is answered with a USS-xxxx code
 * (0101 wrong password, 0103 no such user, 0104 name taken, 0108 already activated, 0120 invalid
 * tgt, 0121 no realm, 0135 invalid request, 0140 wrong code). State lives until the next start().
 *
 * Java API for tests and other stand-ins:
 *   start()                       starts StandInProxy, registers this host, forgets all state
 *   createAccount(name, password) an activated account; gives its user id
 *   userOfSt(st)                  the name of the account that an unexpired st was issued to, else null
 *   tokenFor(name)                a one-time token for addAccountByToken
 *   requireConsent(realm)         sts for the realm need the user's consent in the page that USS-0701 names
 *   setTtl(tgtSeconds, stSeconds) the ttl of tickets issued from now on (7 days and 1 day at start)
 *   smsReceived(from, body)       the one-key registration SMS arrived from that number
 * The code that the server "sends" to a phone for regLogin and forgetPassword is always VERIFY_CODE.
 * An st reply also carries a new tgt when the tgt would expire before the st.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SignInServer {

    public static final String HOST = "uss.example";
    public static final String VERIFY_CODE = "246810";
    private static final String CONSENT_PAGE = "http://uss.example/authorize";

    private static final class Account {
        String password;
        final String userId;
        boolean activated;

        Account(String password, String userId, boolean activated) {
            this.password = password;
            this.userId = userId;
            this.activated = activated;
        }
    }

    private static final class Ticket {
        final String user;
        final String realm;
        final long expires;

        Ticket(String user, String realm, long expires) {
            this.user = user;
            this.realm = realm;
            this.expires = expires;
        }
    }

    private static final Map<String, Account> ACCOUNTS = new HashMap<String, Account>();
    private static final Map<String, Ticket> TGTS = new HashMap<String, Ticket>();
    private static final Map<String, Ticket> STS = new HashMap<String, Ticket>();
    private static final Map<String, String> TOKENS = new HashMap<String, String>();
    private static final Map<String, String> BINDINGS = new HashMap<String, String>();
    private static final Set<String> CONSENT_REALMS = new HashSet<String>();
    private static final Set<String> CONSENTS = new HashSet<String>();
    /** one-key key: { password, phone, status } */
    private static final Map<String, String[]> ONEKEYS = new HashMap<String, String[]>();
    private static int tgtTtl;
    private static int stTtl;
    private static int nextUserId;

    private SignInServer() {
    }

    public static synchronized void start() throws Exception {
        StandInProxy.start();
        StandInProxy.register(HOST, SignInServer::handle);
        ACCOUNTS.clear();
        TGTS.clear();
        STS.clear();
        TOKENS.clear();
        BINDINGS.clear();
        CONSENT_REALMS.clear();
        CONSENTS.clear();
        ONEKEYS.clear();
        tgtTtl = 7 * 86400;
        stTtl = 86400;
        nextUserId = 10001;
    }

    public static synchronized String createAccount(String name, String password) {
        String userId = String.valueOf(nextUserId++);
        ACCOUNTS.put(name, new Account(password, userId, true));
        return userId;
    }

    public static synchronized String userOfSt(String st) {
        Ticket ticket = valid(STS, st);
        return ticket == null ? null : ticket.user;
    }

    public static synchronized String tokenFor(String name) {
        String token = newId();
        TOKENS.put(token, name);
        return token;
    }

    public static synchronized void requireConsent(String realm) {
        CONSENT_REALMS.add(realm);
    }

    public static synchronized void setTtl(int tgtSeconds, int stSeconds) {
        tgtTtl = tgtSeconds;
        stTtl = stSeconds;
    }

    public static synchronized void smsReceived(String from, String body) {
        for (Map.Entry<String, String[]> e : ONEKEYS.entrySet()) {
            if (body.contains(e.getKey()) && e.getValue()[1] == null) {
                Account account = ACCOUNTS.get(from);
                e.getValue()[1] = from;
                e.getValue()[2] = account == null ? "0" : "1";
                if (account == null) {
                    createAccount(from, e.getValue()[0]);
                } else {
                    account.password = e.getValue()[0];
                }
            }
        }
    }

    private static synchronized StandInProxy.Response handle(StandInProxy.Request request) {
        if (request.path.startsWith("/authorize")) {
            return consentPage(request);
        }
        Map<String, String> form = request.form();
        String name = form.get("username");
        Account account = name == null ? null : ACCOUNTS.get(name);
        switch (request.path) {
        case "/accounts/register":
            if (empty(name) || empty(form.get("password"))) {
                return jsonError("USS-0135");
            }
            if (account != null) {
                return jsonError("USS-0104");
            }
            ACCOUNTS.put(name, new Account(form.get("password"), String.valueOf(nextUserId++), false));
            return xml("");
        case "/accounts/activation":
            String refused = checkPassword(account, form.get("password"));
            if (refused != null || account.activated) {
                return jsonError(refused != null ? refused : "USS-0108");
            }
            account.activated = true;
            return xml("");
        case "/accounts/status":
            return account == null ? xmlError("USS-0103")
                    : xml("<Verification><status>" + (account.activated ? "1" : "0") + "</status></Verification>");
        case "/accounts/password":
            refused = checkPassword(account, form.get("oldpassword"));
            if (refused == null && empty(form.get("newpassword"))) {
                refused = "USS-0135";
            }
            if (refused != null) {
                return jsonError(refused);
            }
            account.password = form.get("newpassword");
            return xml("");
        case "/accounts/password/reset":
            if (account == null || !VERIFY_CODE.equals(form.get("code")) || empty(form.get("password"))) {
                return jsonError(account == null ? "USS-0103" : empty(form.get("password")) ? "USS-0135" : "USS-0140");
            }
            account.password = form.get("password");
            return xml("");
        case "/tickets/tgt":
            refused = checkPassword(account, form.get("password"));
            return refused != null ? xmlError(refused) : xml(tgtInfo(name, true));
        case "/tickets/tgt/sms":
            if (empty(name) || !VERIFY_CODE.equals(form.get("code"))) {
                return xmlError(empty(name) ? "USS-0135" : "USS-0140");
            }
            if (account == null) {
                createAccount(name, null);
            }
            return xml("<LoginResponse>" + tgtInfo(name, true) + "</LoginResponse>");
        case "/tickets/tgt/token":
            String owner = TOKENS.remove(form.get("token"));
            return owner == null ? xmlError("USS-0120") : xml(tgtInfo(owner, true));
        case "/tickets/tgt/third":
            if (empty(form.get("tname")) || empty(form.get("oauth_id")) || empty(form.get("oauth_token"))) {
                return jsonError("USS-0135");
            }
            String bound = BINDINGS.get(form.get("tname") + ":" + form.get("oauth_id"));
            if (bound == null) {
                bound = form.get("tname") + "_" + form.get("oauth_id");
                BINDINGS.put(form.get("tname") + ":" + form.get("oauth_id"), bound);
                createAccount(bound, null);
            }
            String tgt = issue(TGTS, bound, null, tgtTtl);
            return StandInProxy.Response.json("{\"tgt\":\"" + tgt + "\",\"ttl\":\"" + tgtTtl + "\",\"uid\":\""
                    + ACCOUNTS.get(bound).userId + "\",\"userName\":\"" + bound + "\"}");
        case "/tickets/tgt/renew":
            Ticket old = valid(TGTS, form.get("tgt"));
            if (old == null) {
                return xmlError("USS-0120");
            }
            TGTS.remove(form.get("tgt"));
            return xml(tgtInfo(old.user, false));
        case "/tickets/st":
            return st(form.get("realm"), form.get("tgt"));
        case "/tickets/logout":
            TGTS.remove(form.get("tgt"));
            return xml("");
        case "/onekey/data":
            String key = newId().substring(0, 8);
            ONEKEYS.put(key, new String[] {form.get("password"), null, "-1"});
            return xml("<OneKey><k>" + key + "</k><ttl>300</ttl><to>10690000</to><body>LID " + key
                    + "</body></OneKey>");
        case "/onekey/result":
            String[] onekey = ONEKEYS.get(form.get("k"));
            if (onekey == null) {
                return xmlError("USS-0135");
            }
            return xml("<OneKey><username>" + onekey[1] + "</username><password>" + onekey[0] + "</password><status>"
                    + onekey[2] + "</status><flag>0</flag></OneKey>");
        default:
            return StandInProxy.Response.text(404, "no such service: " + request.path);
        }
    }

    private static StandInProxy.Response st(String realm, String tgt) {
        Ticket session = valid(TGTS, tgt);
        if (empty(realm)) {
            return xmlError("USS-0121");
        }
        if (session == null) {
            return xmlError("USS-0120");
        }
        if (CONSENT_REALMS.contains(realm) && !CONSENTS.contains(session.user + " " + realm)) {
            return reply(400, "text/xml", "<Error><Code>USS-0701</Code><url>" + CONSENT_PAGE + "</url></Error>");
        }
        return xml("<Tickets>" + stInfo(session, realm) + "</Tickets>");
    }

    /** The st's TicketInfo, followed by a new tgt's when the tgt would expire before the st. */
    private static String stInfo(Ticket session, String realm) {
        String st = issue(STS, session.user, realm, stTtl);
        String info = "<TicketInfo><Name>lpsust</Name><Value>" + st + "</Value><TTL>" + stTtl + "</TTL></TicketInfo>";
        if (session.expires < System.currentTimeMillis() + stTtl * 1000L) {
            String tgt = issue(TGTS, session.user, null, tgtTtl);
            info += "<TicketInfo><Name>lpstgt</Name><Value>" + tgt + "</Value><TTL>" + tgtTtl + "</TTL></TicketInfo>";
        }
        return info;
    }

    /** The page asks the user; "allow" records the consent and hands the st reply to the app's bridge. */
    private static StandInProxy.Response consentPage(StandInProxy.Request request) {
        Ticket session = valid(TGTS, request.query.get("ticket"));
        String realm = request.query.get("realm");
        if (session == null || empty(realm)) {
            return StandInProxy.Response.text(403, "USS-0120");
        }
        String html;
        if (request.path.equals("/authorize/allow")) {
            CONSENTS.add(session.user + " " + realm);
            html = "<script>window.lenovoid.onResult('" + stInfo(session, realm) + "');</script>";
        } else {
            html = "<form action=\"/authorize/allow\"><input type=\"hidden\" name=\"ticket\" value=\""
                    + request.query.get("ticket") + "\"><input type=\"hidden\" name=\"realm\" value=\"" + realm
                    + "\"><p>" + request.query.get("app_name") + " asks to use your account.</p>"
                    + "<button type=\"submit\">Allow</button></form>";
        }
        return reply(200, "text/html", html);
    }

    private static String checkPassword(Account account, String password) {
        if (account == null) {
            return "USS-0103";
        }
        return password != null && password.equals(account.password) ? null : "USS-0101";
    }

    private static String tgtInfo(String user, boolean withName) {
        String tgt = issue(TGTS, user, null, tgtTtl);
        return "<TicketInfo><Value>" + tgt + "</Value><TTL>" + tgtTtl + "</TTL><Userid>" + ACCOUNTS.get(user).userId
                + "</Userid>" + (withName ? "<Username>" + user + "</Username>" : "") + "</TicketInfo>";
    }

    private static String issue(Map<String, Ticket> tickets, String user, String realm, int ttl) {
        String id = newId();
        tickets.put(id, new Ticket(user, realm, System.currentTimeMillis() + ttl * 1000L));
        return id;
    }

    private static Ticket valid(Map<String, Ticket> tickets, String id) {
        Ticket ticket = id == null ? null : tickets.get(id);
        return ticket != null && ticket.expires > System.currentTimeMillis() ? ticket : null;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static StandInProxy.Response xml(String body) {
        return reply(200, "text/xml", body);
    }

    private static StandInProxy.Response xmlError(String code) {
        return reply(400, "text/xml", "<Error><Code>" + code + "</Code></Error>");
    }

    private static StandInProxy.Response jsonError(String code) {
        return reply(400, "application/json", "{\"Error\":{\"Code\":\"" + code + "\"}}");
    }

    private static StandInProxy.Response reply(int status, String type, String body) {
        return new StandInProxy.Response(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }
}
