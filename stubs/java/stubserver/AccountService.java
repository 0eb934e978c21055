package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stub server's account trcds (see StubServer). */
public class AccountService {

    private final StubServer server;
    final Map<String, Account> byMobile = new ConcurrentHashMap<>();

    AccountService(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Trcd> routes) {
    }

    public Account find(String mobile) {
        return mobile == null ? null : byMobile.get(mobile);
    }

    /** The account whose live token the body carries (MOBILE, TOKEN); else the 112023 reply. */
    public Account requireLogin(JSONObject body) {
        Account account = find(body.getString("MOBILE"));
        String token = body.getString("TOKEN");
        if (account == null || account.token == null || !account.token.equals(token)) {
            throw new StubServer.Reply("112023", "登录已过期，请重新登录");
        }
        return account;
    }
}
