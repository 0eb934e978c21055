package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stub server's account trcds (see StubServer). */
public class AccountService {

    private final StubServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    final Map<String, Account> byMobile = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile (written to the log instead of sent). */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();

    AccountService(StubServer server) {
        this.server = server;
    }

    void register(Map<String, StubServer.Trcd> routes) {
    }

    /** Registers a user with the MD5 of the password, as 3001 stores it. */
    public Account create(String mobile, String plainPassword) {
        Account account = new Account();
        account.mobile = mobile;
        account.passwordMd5 = md5(plainPassword);
        account.registerDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        byMobile.put(mobile, account);
        return account;
    }

    /** Starts a login: a fresh token, batch number and 3DES keys; any earlier token ends. */
    public Account login(Account account) {
        account.token = hex(16);
        account.batchNo = hex(4);
        account.tdek = hex(16);
        account.pik = hex(16);
        account.mak = hex(16);
        return account;
    }

    /** The SMS code last sent to this mobile, null if none. */
    public String smsCode(String mobile) {
        return smsCodes.get(mobile);
    }

    static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte x : d) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
