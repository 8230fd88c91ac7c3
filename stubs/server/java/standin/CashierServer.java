/*
 * Stand-in for the cashier server (a billing service) that com.lenovo.pay.service.ServiceManager posts to, over
 * plain http, at the hosts of com.lenovo.pay.mobile.utils.Constants (vb.example, vbtest.example, cashier.example).
 * It answers the .xhtml requests with the JSON that the response classes parse. The player behind a request's st
 * is the one that the sign-in stand-in issued it to (SignInServer.userOfSt); any other st is answered resultCode 2.
 * It keeps each app's goods and each player's balance and cash balance, none and 0 until a test's own call sets
 * them; a pay whose feeID the app does not sell, or whose fee is not that goods' price, is answered 11 and deducts
 * nothing; a pay that the balances cover is deducted and answered 0, one they don't is answered 106. Every request
 * is kept in requests, in order.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CashierServer implements StandInProxy.Host {

    public static final String[] HOSTS = {"vb.example", "vbtest.example", "cashier.example"};

    public static final int INVALID_ST = 2;
    public static final int BALANCE_NOT_ENOUGH = 106;
    public static final int GOODS_INVALID = 11;

    private final Map<String, JSONArray> goods = new ConcurrentHashMap<String, JSONArray>();
    private final Map<String, long[]> balances = new ConcurrentHashMap<String, long[]>();
    private final AtomicInteger transIds = new AtomicInteger();

    public final List<StandInProxy.Request> requests = new CopyOnWriteArrayList<StandInProxy.Request>();

    /** What mobile_sdk_update answers. */
    public long baseVersionCode;
    public long updateVersionCode;
    public String downLoadUrl = "";
    public boolean forcedUpdate;

    /** Starts the proxy and registers a new cashier on every cashier host. */
    public static CashierServer start() throws Exception {
        StandInProxy.start();
        CashierServer cashier = new CashierServer();
        for (String host : HOSTS) {
            StandInProxy.register(host, cashier);
        }
        return cashier;
    }

    public void addGoods(String appId, int feeId, String name, int price) throws JSONException {
        goods.computeIfAbsent(appId, k -> new JSONArray()).put(new JSONObject().put("feeID", feeId)
                .put("feeName", name).put("feeTip", name).put("feeType", 0).put("price", price));
    }

    public void setBalance(String player, long balance, long cashBalance) {
        balances.put(player, new long[] {balance, cashBalance});
    }

    /** {balance, cash balance} of the player. */
    public long[] balance(String player) {
        return balances.computeIfAbsent(player, k -> new long[2]);
    }

    @Override
    public StandInProxy.Response handle(StandInProxy.Request request) throws Exception {
        requests.add(request);
        String uri = request.path.substring(request.path.lastIndexOf('/') + 1);
        JSONObject body = new JSONObject(request.bodyText()).optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        if ("mobile_sdk_update.xhtml".equals(uri)) {
            return ok(new JSONObject().put("baseVersionCode", baseVersionCode)
                    .put("updateVersionCode", updateVersionCode).put("downLoadUrl", downLoadUrl)
                    .put("forcedUpdate", forcedUpdate));
        }
        if ("mobile_create_order.xhtml".equals(uri)) {
            return ok(null);
        }
        String st = body.optString("authName", "");
        String player = st.isEmpty() ? null : SignInServer.userOfSt(st);
        if (player == null) {
            return result(INVALID_ST, "st invalid", null);
        }
        long[] balance = balance(player);
        switch (uri) {
            case "mobile_cache.xhtml":
                return ok(new JSONObject().put("configVer", "1").put("appConfigVer", "1")
                        .put("configList", new JSONObject().put("yingyongdou_rate", "10").put("yingyongdou_decimal", "1"))
                        .put("goodsList", goods.getOrDefault(body.optString("appID"), new JSONArray()))
                        .put("channelList", new JSONArray()
                                .put(new JSONObject().put("type", 0).put("name", "V付费").put("visible", 1))
                                .put(new JSONObject().put("type", 8).put("name", "支付宝").put("visible", 2)))
                        .put("userInfo", userInfo(player, balance)));
            case "mobile_check_balance.xhtml":
                return ok(userInfo(player, balance));
            case "st_pressure_tight_for_sdk.xhtml":
                return ok(new JSONObject().put("sign",
                        Base64.getEncoder().encodeToString(st.getBytes(StandardCharsets.UTF_8))));
            case "mobile_pay.xhtml":
                if (!sells(body)) {
                    return result(GOODS_INVALID, "goods invalid", null);
                }
                return pay(balance, body.optLong("fee"), "true".equals(body.optString("isUseCash")));
            default:
                return StandInProxy.Response.text(404, "no " + uri);
        }
    }

    private StandInProxy.Response pay(long[] balance, long fee, boolean useCash) throws JSONException {
        synchronized (balance) {
            long cash = useCash ? Math.min(balance[1], fee) : 0;
            if (balance[0] + cash < fee) {
                return result(BALANCE_NOT_ENOUGH, "balance not enough", null);
            }
            balance[1] -= cash;
            balance[0] -= fee - cash;
            return ok(new JSONObject().put("balance", balance[0]).put("cashBalance", balance[1])
                    .put("transID", "T" + transIds.incrementAndGet()));
        }
    }

    /** Whether the pay's app sells its feeID at its fee. */
    private boolean sells(JSONObject pay) {
        JSONArray list = goods.getOrDefault(pay.optString("appID"), new JSONArray());
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optInt("feeID") == pay.optInt("feeID")) {
                return list.optJSONObject(i).optLong("price") == pay.optLong("fee");
            }
        }
        return false;
    }

    private static JSONObject userInfo(String player, long[] balance) throws JSONException {
        return new JSONObject().put("userType", 0).put("isActive", 1).put("balance", balance[0])
                .put("cashBalance", balance[1]).put("userID", player);
    }

    private static StandInProxy.Response ok(JSONObject body) throws JSONException {
        return result(0, "", body);
    }

    private static StandInProxy.Response result(int code, String message, JSONObject body) throws JSONException {
        JSONObject json = new JSONObject().put("resultCode", code).put("errorMsg", message);
        if (body != null) {
            json.put("body", body);
        }
        return StandInProxy.Response.json(json.toString());
    }
}
