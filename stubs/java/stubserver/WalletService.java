// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stub server's citizen-wallet trcds (see StubServer): a wallet per card (balance in fen,
 * ACCOUNT_STATUS "02" ok / "03" frozen / "04" closed, APP_FLAG, its six-digit password), loads
 * from the wallet onto the card (applied, then done or undone), recharge records and wallet
 * transactions. Amounts, the password and the wallet's card number arrive 3DES-encrypted under
 * the keys 3010 issued to the login (MAK, PIK, TDEK); the app's TAC is a 3DES CBC-MAC under the
 * MAK. Wallets, with their earlier transactions and recharge records, come from
 * stubs/data/wallets.json (directory: system property "stub.data").
 */
public class WalletService {

    /** One card's citizen wallet. */
    public static class Wallet {
        public String cardNo;
        public long balance;
        public String status;
        public String appFlag;
        public String password;
        /** Its transactions, newest first (3042). */
        final List<JSONObject> trades = new ArrayList<>();
    }

    /** A load from a wallet onto a card: applied by 3038, then done (3039) or undone (3040). */
    public static class Order {
        public String outWarrantId;
        public String consumeSeq;
        public String applySeq;
        public String mobile;
        public String cardNo;
        public String walletCardNo;
        public String txnDt;
        public String currCount;
        public long amount;
        public String state = "applied";
    }

    private final StubServer server;
    final Map<String, Wallet> byCard = new ConcurrentHashMap<>();
    final List<Order> orders = new ArrayList<>();
    /** Recharge records per card, newest first (3041). */
    final Map<String, List<JSONObject>> records = new ConcurrentHashMap<>();
    private long seq = 100000;

    WalletService(StubServer server) {
        this.server = server;
        load(StubServer.data("wallets.json").getJSONArray("wallets"));
    }

    void register(Map<String, StubServer.Trcd> routes) {
        routes.put("3036", this::cardStatus);
        routes.put("3037", this::walletInfo);
        routes.put("3038", this::loadApply);
        routes.put("3039", this::loadConfirm);
        routes.put("3040", this::loadUndo);
        routes.put("3041", this::rechargeRecords);
        routes.put("3042", this::walletTrades);
        routes.put("3045", this::openOrder);
    }

    private void load(JSONArray wallets) {
        for (int i = 0; i < wallets.size(); i++) {
            JSONObject o = wallets.getJSONObject(i);
            Wallet w = new Wallet();
            w.cardNo = o.getString("CITIZEN_CARD_NO");
            w.balance = o.getLongValue("ACCOUNT_BALANCE");
            w.status = o.getString("ACCOUNT_STATUS");
            w.appFlag = o.getString("APP_FLAG");
            w.password = o.getString("ACCOUNT_PWD");
            if (o.containsKey("TXN_LIST")) {
                w.trades.addAll(o.getJSONArray("TXN_LIST").toJavaList(JSONObject.class));
            }
            if (o.containsKey("RECHARGE_LIST")) {
                records.put(w.cardNo, Collections.synchronizedList(new ArrayList<>(
                        o.getJSONArray("RECHARGE_LIST").toJavaList(JSONObject.class))));
            }
            byCard.put(w.cardNo, w);
        }
    }

    /** The wallet of this card, null if none. */
    public Wallet find(String cardNo) {
        return cardNo == null ? null : byCard.get(cardNo);
    }

    /** The order with this OUT_WARRANTID, null if none. */
    public synchronized Order order(String outWarrantId) {
        for (Order o : orders) {
            if (o.outWarrantId.equals(outWarrantId)) {
                return o;
            }
        }
        return null;
    }

    private static String need(JSONObject body, String key) {
        String value = body.getString(key);
        if (value == null) {
            throw new StubServer.Reply("100001", "缺少参数:" + key);
        }
        return value;
    }

    /** The account's bound card, which the body names (plain or as decrypted, '0'-padded). */
    private Wallet boundWallet(Account account, String cardNo) {
        if (account.boundCard.isEmpty()
                || !(cardNo.equals(account.boundCard) || cardNo.equals(pad(account.boundCard)))) {
            throw new StubServer.Reply("112014", "该公租卡未绑定到本账户");
        }
        Wallet w = find(account.boundCard);
        if (w == null) {
            throw new StubServer.Reply("120140", "未开通市民钱包");
        }
        return w;
    }

    // 3036 card status: MOBILE, TOKEN, CITIZEN_CARD_NO (as read from the card)
    private JSONObject cardStatus(JSONObject body) {
        server.accounts.requireLogin(body);
        if (server.cards.find(need(body, "CITIZEN_CARD_NO")) == null) {
            throw new StubServer.Reply("112010", "未查询到该公租卡信息");
        }
        return StubServer.ok();
    }

    // 3037 wallet: MOBILE, TOKEN, CITIZEN_CARD_NO (the bound card); the balance in 元 and 分
    private JSONObject walletInfo(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Wallet w = boundWallet(account, need(body, "CITIZEN_CARD_NO"));
        JSONObject reply = StubServer.ok();
        reply.put("ACCOUNT_STATUS", w.status);
        reply.put("ACCOUNT_BALANCE", String.format("%d.%02d", w.balance / 100, w.balance % 100));
        reply.put("APP_FLAG", w.appFlag);
        return reply;
    }

    /** ACCOUNT_PWD: "06" + the password, '0'-padded, under the PIK. */
    private void checkPassword(Wallet w, JSONObject body, Account account) {
        String block = decrypt(need(body, "ACCOUNT_PWD"), account.pik);
        int length = Integer.parseInt(block.substring(0, 2), 16);
        if (length > block.length() - 2 || !block.substring(2, 2 + length).equals(w.password)) {
            throw new StubServer.Reply("120143", "市民钱包支付密码错误");
        }
    }

    private static long amount(JSONObject body, String key, Account account) {
        return Long.parseLong(decrypt(need(body, key), account.mak), 16);
    }

    /** The app's TAC over the load, checked against the one it sent under the given key. */
    private static void checkTac(Account account, Wallet w, JSONObject body, String key) {
        long amount = amount(body, "TXN_AMT", account);
        String data = "0" + account.mobile + "0000" + "0" + account.mobile + pad22(w.cardNo)
                + hex8(amount(body, "ACC_BAL_BEF", account)) + hex8(amount)
                + hex8(amount(body, "ACC_BAL_AFT", account)) + need(body, "TXN_DT");
        if (!mac(account.mak, data).equalsIgnoreCase(need(body, key))) {
            throw new StubServer.Reply("120150", "交易校验码错误");
        }
    }

    // 3038 load apply: debits the wallet and opens an order; with an OUT_WARRANTID it resumes that
    // order (a fresh MAC2 for the card's new load session, no second debit)
    private synchronized JSONObject loadApply(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Wallet w = boundWallet(account, decrypt(need(body, "FRM_CITIZEN_CARD_NO"), account.tdek));
        checkPassword(w, body, account);
        checkTac(account, w, body, "FRM_TXN_TAC");
        long amount = amount(body, "TXN_AMT", account);
        String cardNo = need(body, "TO_CITIZEN_CARD_NO");
        String outWarrantId = body.getString("OUT_WARRANTID");
        Order order;
        if (outWarrantId != null && !outWarrantId.isEmpty()) {
            order = order(outWarrantId);
            if (order == null || !order.mobile.equals(account.mobile) || !"applied".equals(order.state)
                    || !order.cardNo.equalsIgnoreCase(cardNo) || order.amount != amount) {
                throw new StubServer.Reply("120147", "圈存订单不存在或已处理");
            }
        } else {
            if ("03".equals(w.status)) {
                throw new StubServer.Reply("120144", "市民钱包已冻结");
            }
            if (!"02".equals(w.status)) {
                throw new StubServer.Reply("120145", "市民钱包状态异常");
            }
            if (w.balance < amount) {
                throw new StubServer.Reply("120146", "市民钱包余额不足");
            }
            w.balance -= amount;
            order = new Order();
            order.outWarrantId = "W" + (++seq);
            order.consumeSeq = String.valueOf(++seq);
            order.applySeq = String.valueOf(++seq);
            order.mobile = account.mobile;
            order.cardNo = cardNo;
            order.walletCardNo = w.cardNo;
            order.amount = amount;
            order.txnDt = need(body, "TXN_DT");
            orders.add(order);
            trade(w, "圈存转出", -amount, order);
        }
        order.currCount = body.getString("CURR_COUNT");
        JSONObject reply = StubServer.ok();
        reply.put("TXN_MAC2", mac(account.mak, need(body, "RAND_NUM") + order.currCount
                + hex8(amount) + "02" + need(body, "TERM_NO") + need(body, "TXN_DT")));
        reply.put("CONSUME_CT_SEQ", order.consumeSeq);
        reply.put("APPLY_CT_SEQ", order.applySeq);
        reply.put("OUT_WARRANTID", order.outWarrantId);
        return reply;
    }

    private Order bySeq(Account account, JSONObject body) {
        String consumeSeq = need(body, "CONSUME_CT_SEQ");
        String applySeq = need(body, "APPLY_CT_SEQ");
        for (Order o : orders) {
            if (o.consumeSeq.equals(consumeSeq) && o.applySeq.equals(applySeq)
                    && o.mobile.equals(account.mobile)) {
                return o;
            }
        }
        throw new StubServer.Reply("120147", "圈存订单不存在");
    }

    // 3039 load confirm: the card took the load; TXN_TAC is the card's TAC of CREDIT FOR LOAD
    private synchronized JSONObject loadConfirm(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Order order = bySeq(account, body);
        if (!order.cardNo.equalsIgnoreCase(need(body, "CITIZEN_CARD_NO"))
                || Long.parseLong(need(body, "TXN_AMT"), 16) != order.amount) {
            throw new StubServer.Reply("120148", "圈存确认信息与订单不符");
        }
        need(body, "TXN_TAC");
        if ("undone".equals(order.state)) {
            throw new StubServer.Reply("120147", "圈存订单已撤销");
        }
        done(order);
        return StubServer.ok();
    }

    // 3040 load undo: the card did not take the load; the wallet is credited back
    private synchronized JSONObject loadUndo(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Wallet w = boundWallet(account, decrypt(need(body, "CITIZEN_CARD_NO"), account.tdek));
        checkPassword(w, body, account);
        checkTac(account, w, body, "TXN_TAC");
        Order order = bySeq(account, body);
        if ("done".equals(order.state)) {
            throw new StubServer.Reply("120149", "圈存已完成，不能撤销");
        }
        if ("applied".equals(order.state)) {
            order.state = "undone";
            Wallet from = find(order.walletCardNo);
            from.balance += order.amount;
            trade(from, "圈存撤销", order.amount, order);
        }
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "圈存已撤销");
        return reply;
    }

    // 3045 the open order of a card: MOBILE, TOKEN, FRM_CITIZEN_CARD_NO, TO_CITIZEN_CARD_NO,
    // TERM_NO, TXN_AMT, CURR_COUNT, TXN_DT. An order whose card counter has moved on since 3038 was
    // loaded by the card: it is done, not open.
    private synchronized JSONObject openOrder(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        String cardNo = need(body, "TO_CITIZEN_CARD_NO");
        String currCount = body.getString("CURR_COUNT");
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "无未完成的圈存订单");
        for (Order o : orders) {
            if ("applied".equals(o.state) && o.mobile.equals(account.mobile) && o.cardNo.equalsIgnoreCase(cardNo)) {
                if (currCount != null && o.currCount != null && !currCount.equalsIgnoreCase(o.currCount)) {
                    done(o);
                    continue;
                }
                reply.put("RTN_MSG", "有未完成的圈存订单");
                reply.put("CONSUME_CT_SEQ", o.consumeSeq);
                reply.put("APPLY_CT_SEQ", o.applySeq);
                reply.put("OUT_WARRANTID", o.outWarrantId);
            }
        }
        return reply;
    }

    private void done(Order order) {
        if (!"applied".equals(order.state)) {
            return;
        }
        order.state = "done";
        JSONObject r = new JSONObject();
        r.put("EACHMONTH", month(order.txnDt));
        r.put("RECHARGE_TYPE", "市民钱包圈存");
        r.put("TXN_AMT", String.format("%d.%02d", order.amount / 100, order.amount % 100));
        r.put("RECHARGE_CHANNEL", "手机端");
        r.put("CITIZEN_CARD_NO", order.cardNo);
        r.put("CERT_NO", order.outWarrantId);
        r.put("TXN_DT", time(order.txnDt));
        records.computeIfAbsent(order.cardNo, k -> Collections.synchronizedList(new ArrayList<>())).add(0, r);
    }

    private void trade(Wallet w, String type, long amount, Order order) {
        JSONObject t = new JSONObject();
        t.put("EACHMONTH", month(order.txnDt));
        t.put("TXN_TP", type);
        t.put("TXN_AMT", (amount < 0 ? "-" : "+")
                + String.format("%d.%02d", Math.abs(amount) / 100, Math.abs(amount) % 100));
        t.put("TRANS_CHANNEL", "手机端");
        t.put("CERT_NO", order.outWarrantId);
        t.put("TXN_DT", time(order.txnDt));
        synchronized (w.trades) {
            w.trades.add(0, t);
        }
    }

    // 3041 recharge records of the bound card: CITIZEN_CARD_NO, PAGE, ROWS
    private JSONObject rechargeRecords(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        boundWallet(account, need(body, "CITIZEN_CARD_NO"));
        List<JSONObject> list = records.getOrDefault(account.boundCard, Collections.emptyList());
        return page(list, body, "RECHARGE_LIST");
    }

    // 3042 wallet transactions of the bound card: CITIZEN_CARD_NO, PAGE, ROWS
    private JSONObject walletTrades(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Wallet w = boundWallet(account, need(body, "CITIZEN_CARD_NO"));
        return page(w.trades, body, "TXN_LIST");
    }

    /** One page (PAGE from 1, ROWS rows) of the list; "112032" when it has no more. */
    private static JSONObject page(List<JSONObject> list, JSONObject body, String key) {
        int page = Math.max(1, body.getIntValue("PAGE"));
        int rows = body.getIntValue("ROWS") > 0 ? body.getIntValue("ROWS") : 10;
        JSONArray items = new JSONArray();
        synchronized (list) {
            for (int i = (page - 1) * rows; i < list.size() && i < page * rows; i++) {
                JSONObject row = new JSONObject(list.get(i));
                row.put("RN", String.valueOf(i + 1));
                row.put("RANKNUM", String.valueOf(i + 1));
                items.add(row);
            }
        }
        if (items.isEmpty()) {
            throw new StubServer.Reply("112032", "没有更多数据");
        }
        JSONObject reply = StubServer.ok();
        reply.put(key, items);
        return reply;
    }

    private static String month(String txnDt) {
        return txnDt.substring(0, 4) + "年" + txnDt.substring(4, 6) + "月";
    }

    private static String time(String txnDt) {
        try {
            Date d = new SimpleDateFormat("yyyyMMddHHmmss").parse(txnDt);
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
        } catch (Exception e) {
            return txnDt;
        }
    }

    private static String hex8(long value) {
        return String.format("%08X", value);
    }

    /** Right-padded with '0' to a multiple of 16 hex digits. */
    private static String pad(String hex) {
        StringBuilder sb = new StringBuilder(hex);
        while (sb.length() == 0 || sb.length() % 16 != 0) {
            sb.append('0');
        }
        return sb.toString();
    }

    private static String pad22(String cardNo) {
        StringBuilder sb = new StringBuilder(cardNo);
        while (sb.length() < 22) {
            sb.append('0');
        }
        return sb.toString();
    }

    private static Cipher cipher(String transformation, int mode, String keyHex) throws Exception {
        byte[] k = bytes(keyHex);
        byte[] key = new byte[24];
        System.arraycopy(k, 0, key, 0, 16);
        System.arraycopy(k, 0, key, 16, 8);
        Cipher c = Cipher.getInstance(transformation);
        if (transformation.contains("CBC")) {
            c.init(mode, new SecretKeySpec(key, "DESede"), new IvParameterSpec(new byte[8]));
        } else {
            c.init(mode, new SecretKeySpec(key, "DESede"));
        }
        return c;
    }

    /** 3DES (K1K2K1) ECB decrypt of hex data, uppercase hex out. */
    static String decrypt(String dataHex, String keyHex) {
        try {
            return hex(cipher("DESede/ECB/NoPadding", Cipher.DECRYPT_MODE, keyHex).doFinal(bytes(dataHex)));
        } catch (Exception e) {
            throw new StubServer.Reply("120151", "报文解密失败");
        }
    }

    /** 3DES CBC-MAC, IV 0, over the '0'-padded data: the first 4 bytes of the last block. */
    static String mac(String keyHex, String dataHex) {
        try {
            byte[] out = cipher("DESede/CBC/NoPadding", Cipher.ENCRYPT_MODE, keyHex).doFinal(bytes(pad(dataHex)));
            return hex(out).substring(out.length * 2 - 16, out.length * 2 - 8);
        } catch (Exception e) {
            throw new StubServer.Reply("120151", "报文校验失败");
        }
    }

    private static byte[] bytes(String hex) {
        byte[] b = new byte[hex.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
