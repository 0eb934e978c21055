// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The stub server's account trcds (see StubServer). */
public class AccountService {

    private final StubServer server;
    private static final SecureRandom RANDOM = new SecureRandom();
    final Map<String, Account> byMobile = new ConcurrentHashMap<>();
    /** The last SMS code sent to each mobile (written to the log instead of sent). */
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** The last image code (3032) issued for each mobile. */
    final Map<String, String> imageCodes = new ConcurrentHashMap<>();
    /** Feedback received by 3014, oldest first: "mobile: suggestion". */
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    /** The latest app version 3022 offers; its APK is served under /card/download/. */
    private int latestVersionCode;
    private String latestVersionName;
    private String latestDesc;
    private String latestApkPath;

    AccountService(StubServer server) {
        this.server = server;
        publishVersion(2, "1.1", "1. 修复已知问题\n2. 优化充值体验", "placeholder apk".getBytes(StandardCharsets.UTF_8));
    }

    void register(Map<String, StubServer.Trcd> routes) {
        routes.put("3010", this::login);
        routes.put("3017", this::accountInfo);
        routes.put("3026", this::isRegistered);
        routes.put("3002", this::sendSms);
        routes.put("3003", this::checkSms);
        routes.put("3001", this::registerAccount);
        routes.put("3032", this::imageCode);
        routes.put("3027", this::checkImageCode);
        routes.put("3024", this::resetPassword);
        routes.put("3018", this::changePassword);
        routes.put("3020", this::logout);
        routes.put("3021", this::uploadPhoto);
        routes.put("3014", this::addFeedback);
        routes.put("3022", this::checkUpdate);
    }

    /** Makes this the version 3022 offers to clients with a lower VERSION_CODE. */
    public void publishVersion(int versionCode, String versionName, String desc, byte[] apk) {
        latestVersionCode = versionCode;
        latestVersionName = versionName;
        latestDesc = desc;
        latestApkPath = "download/card-" + versionName + ".apk";
        server.putFile(latestApkPath, apk);
    }

    /** The image code last issued to this mobile by 3032, null if none. */
    public String imageCode(String mobile) {
        return imageCodes.get(mobile);
    }

    private static String need(JSONObject body, String key) {
        String value = body.getString(key);
        if (value == null || value.trim().isEmpty()) {
            throw new StubServer.Reply("100001", "缺少参数:" + key);
        }
        return value;
    }

    private Account registered(String mobile) {
        Account account = find(mobile);
        if (account == null) {
            throw new StubServer.Reply("112002", "该手机号未注册");
        }
        return account;
    }

    // 3010 login: USER_NAME, PASSWORD (MD5)
    private JSONObject login(JSONObject body) {
        Account account = find(need(body, "USER_NAME"));
        if (account == null || !account.passwordMd5.equalsIgnoreCase(need(body, "PASSWORD"))) {
            throw new StubServer.Reply("112001", "用户名或密码错误");
        }
        login(account);
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "登录成功");
        reply.put("MOBILE", account.mobile);
        reply.put("TOKEN", account.token);
        reply.put("BATCH_NO", account.batchNo);
        reply.put("TDEK", account.tdek);
        reply.put("PIK", account.pik);
        reply.put("MAK", account.mak);
        return reply;
    }

    // 3017 account info: MOBILE, TOKEN
    private JSONObject accountInfo(JSONObject body) throws Exception {
        Account account = requireLogin(body);
        JSONObject reply = StubServer.ok();
        reply.put("REGISTER_DATE", account.registerDate);
        reply.put("BIND_FLAG", account.bindFlag());
        reply.put("NAME", account.name);
        reply.put("USER_LEVEL", account.level);
        reply.put("MOBILE", account.mobile);
        // The app turns %2F and %3A back into / and :.
        reply.put("PHOTO_URL", URLEncoder.encode(account.photoUrl, "UTF-8"));
        reply.put("PHOTO_NAME", account.photoName);
        return reply;
    }

    // 3026 is the mobile registered? 000000 = not yet
    private JSONObject isRegistered(JSONObject body) {
        if (find(need(body, "MOBILE")) != null) {
            throw new StubServer.Reply("112003", "该手机号已注册");
        }
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "该手机号未注册");
        return reply;
    }

    // 3002 send an SMS code: MOBILE, BUSINESSTYPE ("01" register, "07" reset password, ...)
    private JSONObject sendSms(JSONObject body) {
        String mobile = need(body, "MOBILE");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        smsCodes.put(mobile, code);
        StubServer.log("SMS to " + mobile + " (type " + body.getString("BUSINESSTYPE") + "): code " + code);
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "验证码已发送");
        return reply;
    }

    // 3003 check an SMS code: MOBILE, VCODE; RTN_CODE "true" / "false"
    private JSONObject checkSms(JSONObject body) {
        String code = smsCodes.get(need(body, "MOBILE"));
        JSONObject reply = new JSONObject();
        if (code != null && code.equals(body.getString("VCODE"))) {
            reply.put("RTN_CODE", "true");
            reply.put("RTN_MSG", "验证成功");
        } else {
            reply.put("RTN_CODE", "false");
            reply.put("RTN_MSG", "验证码错误");
        }
        return reply;
    }

    // 3001 register: MOBILE, PASSWORD (MD5)
    private JSONObject registerAccount(JSONObject body) {
        String mobile = need(body, "MOBILE");
        String password = need(body, "PASSWORD");
        if (find(mobile) != null) {
            throw new StubServer.Reply("112003", "该手机号已注册");
        }
        create(mobile, "").passwordMd5 = password;
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "注册成功");
        return reply;
    }

    // 3032 image code: MOBILE; SECURITY_CODE in the reply
    private JSONObject imageCode(JSONObject body) {
        String mobile = need(body, "MOBILE");
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        imageCodes.put(mobile, code.toString());
        JSONObject reply = StubServer.ok();
        reply.put("SECURITY_CODE", code.toString());
        return reply;
    }

    // 3027 check the image code: MOBILE, SECURITY_CODE
    private JSONObject checkImageCode(JSONObject body) {
        String code = imageCodes.get(need(body, "MOBILE"));
        if (code == null || !code.equalsIgnoreCase(body.getString("SECURITY_CODE"))) {
            throw new StubServer.Reply("112004", "图形验证码错误");
        }
        return StubServer.ok();
    }

    // 3024 reset the password: MOBILE, NEW_PASSWORD (MD5); the login ends
    private JSONObject resetPassword(JSONObject body) {
        Account account = registered(need(body, "MOBILE"));
        account.passwordMd5 = need(body, "NEW_PASSWORD");
        account.token = null;
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "密码重置成功");
        return reply;
    }

    // 3018 change the password: MOBILE, TOKEN, OLD_PASSWORD, NEW_PASSWORD (MD5); the login ends
    private JSONObject changePassword(JSONObject body) {
        Account account = requireLogin(body);
        if (!account.passwordMd5.equalsIgnoreCase(need(body, "OLD_PASSWORD"))) {
            throw new StubServer.Reply("112005", "原密码错误");
        }
        account.passwordMd5 = need(body, "NEW_PASSWORD");
        account.token = null;
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "修改成功");
        return reply;
    }

    // 3020 logout: MOBILE, TOKEN
    private JSONObject logout(JSONObject body) {
        Account account = find(body.getString("MOBILE"));
        if (account == null || account.token == null || !account.token.equals(body.getString("TOKEN"))) {
            throw new StubServer.Reply("112031", "登录已失效");
        }
        account.token = null;
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "退出成功");
        return reply;
    }

    // 3021 avatar: MOBILE, TOKEN, PHOTO_NAME, PHOTO (Base64 JPEG)
    private JSONObject uploadPhoto(JSONObject body) {
        Account account = requireLogin(body);
        String name = need(body, "PHOTO_NAME").replaceAll("[^A-Za-z0-9._-]", "");
        byte[] photo = Base64.getMimeDecoder().decode(need(body, "PHOTO"));
        String path = "photo/" + account.mobile + "/" + name;
        server.putFile(path, photo);
        account.photoName = name;
        account.photoUrl = server.domain() + "/card/" + path;
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "上传成功");
        return reply;
    }

    // 3014 feedback: MOBILE, TOKEN, SUGGESTION, ...
    private JSONObject addFeedback(JSONObject body) {
        Account account = requireLogin(body);
        feedback.add(account.mobile + ": " + need(body, "SUGGESTION"));
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "感谢您的反馈");
        return reply;
    }

    // 3022 update check: VERSION_CODE, VERSION_NAME, CLIENT_OS
    private JSONObject checkUpdate(JSONObject body) {
        int versionCode;
        try {
            versionCode = Integer.parseInt(need(body, "VERSION_CODE").trim());
        } catch (NumberFormatException e) {
            throw new StubServer.Reply("100002", "版本号错误");
        }
        if (versionCode >= latestVersionCode) {
            JSONObject reply = StubServer.ok();
            reply.put("RTN_MSG", "已是最新版本");
            return reply;
        }
        JSONObject reply = new JSONObject();
        reply.put("RTN_CODE", "112025");
        reply.put("RTN_MSG", "发现新版本 V" + latestVersionName);
        reply.put("UPGRADE_DESC", latestDesc);
        reply.put("DOWNLOAD_PATH", server.domain() + "/card/" + latestApkPath);
        return reply;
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
