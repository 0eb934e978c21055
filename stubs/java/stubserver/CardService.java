// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stub server's card trcds (see StubServer): cards on record, their service passwords,
 * bindings to accounts, loss reports and card-making progress. Cards come from
 * stubs/data/cards.json (directory: system property "stub.data").
 */
public class CardService {

    private final StubServer server;
    final Map<String, Card> byNo = new ConcurrentHashMap<>();

    CardService(StubServer server) {
        this.server = server;
        load(StubServer.data("cards.json").getJSONArray("cards"));
    }

    void register(Map<String, StubServer.Trcd> routes) {
        routes.put("3023", this::checkCard);
        routes.put("3004", this::bind);
        routes.put("3005", this::unbind);
        routes.put("3019", this::details);
        routes.put("3009", this::boundCards);
        routes.put("3025", this::checkServicePassword);
        routes.put("3013", this::changeServicePassword);
        routes.put("3012", this::reportLoss);
        routes.put("3011", this::progress);
    }

    private void load(JSONArray cards) {
        for (int i = 0; i < cards.size(); i++) {
            JSONObject o = cards.getJSONObject(i);
            Card card = new Card();
            card.cardNo = o.getString("CITIZEN_CARD_NO");
            card.cardType = o.getString("CARD_TYPE");
            card.name = o.getString("NAME");
            card.paperNo = o.getString("PAPER_NO");
            card.servicePassword = o.getString("SERVICE_PASSWORD");
            card.status = o.getString("CARD_STATUS");
            card.apps = o.getJSONArray("APP_LIST");
            card.currentStatus = o.getString("CURRENT_STATUS");
            card.applyDate = o.getString("APPLY_DATE");
            card.makeDate = o.getString("MAKE_DATE");
            card.fetchDate = o.getString("FETCH_DATE");
            card.lost = o.getBooleanValue("LOST");
            byNo.put(card.cardNo, card);
        }
    }

    /** The card on record with this number, null if none. */
    public Card find(String cardNo) {
        return cardNo == null ? null : byNo.get(cardNo);
    }

    /** Puts a card on record (or replaces the one with its number). */
    public Card add(Card card) {
        byNo.put(card.cardNo, card);
        return card;
    }

    /** The account this card is bound to, null if none. */
    public Account holderAccount(Card card) {
        for (Account a : server.accounts.byMobile.values()) {
            if (card.cardNo.equals(a.boundCard)) {
                return a;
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

    private Card existing(String cardNo) {
        Card card = find(cardNo);
        if (card == null) {
            throw new StubServer.Reply("112010", "未查询到该公租卡信息");
        }
        return card;
    }

    private static void checkPassword(Card card, JSONObject body, String key) {
        if (!card.servicePassword.equalsIgnoreCase(need(body, key))) {
            throw new StubServer.Reply("112018", "卡服务密码错误");
        }
    }

    private void checkSms(String mobile, JSONObject body) {
        String code = server.accounts.smsCode(mobile);
        if (code == null || !code.equals(body.getString("VCODE"))) {
            throw new StubServer.Reply("112013", "短信验证码错误");
        }
    }

    /** Card, holder's name and service password of a bind (3023, 3004). */
    private Card checkBindable(JSONObject body, Account account) {
        Card card = existing(need(body, "CITIZEN_CARD_NO"));
        if (!card.name.equals(need(body, "NAME"))) {
            throw new StubServer.Reply("112011", "持卡人姓名与卡号不符");
        }
        checkPassword(card, body, "SERVER_PASSWORD");
        Account holder = holderAccount(card);
        if (holder != null && holder != account) {
            throw new StubServer.Reply("112012", "该公租卡已被其他账户绑定");
        }
        return card;
    }

    // 3023 check a card before binding: MOBILE, NAME, CITIZEN_CARD_NO, SERVER_PASSWORD
    private JSONObject checkCard(JSONObject body) {
        checkBindable(body, server.accounts.find(body.getString("MOBILE")));
        return StubServer.ok();
    }

    // 3004 bind: MOBILE, TOKEN, NAME, CITIZEN_CARD_NO, SERVER_PASSWORD
    private JSONObject bind(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Card card = checkBindable(body, account);
        account.boundCard = card.cardNo;
        account.name = card.name;
        account.level = "1";
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "绑定成功");
        return reply;
    }

    /** The login's bound card, which the body names in CITIZEN_CARD_NO. */
    private Card boundCard(JSONObject body, Account account) {
        Card card = existing(need(body, "CITIZEN_CARD_NO"));
        if (!card.cardNo.equals(account.boundCard)) {
            throw new StubServer.Reply("112014", "该公租卡未绑定到本账户");
        }
        return card;
    }

    // 3005 unbind: MOBILE, TOKEN, CITIZEN_CARD_NO, SERVER_PASSWORD
    private JSONObject unbind(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Card card = boundCard(body, account);
        checkPassword(card, body, "SERVER_PASSWORD");
        account.boundCard = "";
        account.name = "";
        account.level = "0";
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "解绑成功");
        return reply;
    }

    // 3019 card details: MOBILE, TOKEN, CITIZEN_CARD_NO; an error reply carries an empty CARD_STATUS
    private JSONObject details(JSONObject body) {
        Card card;
        try {
            card = boundCard(body, server.accounts.requireLogin(body));
        } catch (StubServer.Reply r) {
            JSONObject reply = new JSONObject();
            reply.put("RTN_CODE", r.code);
            reply.put("RTN_MSG", r.getMessage());
            reply.put("CARD_STATUS", "");
            return reply;
        }
        JSONObject reply = StubServer.ok();
        reply.put("CARD_STATUS", card.status);
        reply.put("APP_LIST", card.apps);
        return reply;
    }

    // 3009 the account's bound cards: MOBILE, TOKEN
    private JSONObject boundCards(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        JSONArray list = new JSONArray();
        JSONObject reply = StubServer.ok();
        Card card = find(account.boundCard);
        if (card != null) {
            JSONObject item = new JSONObject();
            item.put("CARD_TYPE", card.cardType);
            item.put("NAME", card.name);
            item.put("CITIZEN_CARD_NO", card.cardNo);
            list.add(item);
        } else {
            reply.put("RTN_MSG", "未绑定公租卡");
        }
        reply.put("CARD_LIST", list);
        return reply;
    }

    /** The card a 3025/3012 names: QUERY_TYPE "1" by number, "2" by holder's name and ID. */
    private Card queried(JSONObject body) {
        if ("2".equals(body.getString("QUERY_TYPE"))) {
            String name = need(body, "NAME");
            String paperNo = need(body, "PAPER_NO");
            for (Card card : byNo.values()) {
                if (card.name.equals(name) && card.paperNo.equalsIgnoreCase(paperNo)) {
                    return card;
                }
            }
            throw new StubServer.Reply("112010", "未查询到该持卡人的公租卡");
        }
        return existing(need(body, "CITIZEN_CARD_NO"));
    }

    // 3025 check the service password: MOBILE, TOKEN, QUERY_TYPE, CITIZEN_CARD_NO | NAME+PAPER_NO,
    // SERVER_PASSWORD; MOBILE in the reply is where the SMS goes
    private JSONObject checkServicePassword(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        Card card = queried(body);
        checkPassword(card, body, "SERVER_PASSWORD");
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "验证通过，验证码将发送至您的手机");
        reply.put("MOBILE", account.mobile);
        return reply;
    }

    // 3013 change the service password: CITIZEN_CARD_NO, OLD_PASSWORD, NEW_PASSWORD, MOBILE,
    // TOKEN, VCODE
    private JSONObject changeServicePassword(JSONObject body) {
        Account account = server.accounts.requireLogin(body);
        checkSms(account.mobile, body);
        Card card = existing(need(body, "CITIZEN_CARD_NO"));
        checkPassword(card, body, "OLD_PASSWORD");
        card.servicePassword = need(body, "NEW_PASSWORD");
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "卡服务密码修改成功");
        return reply;
    }

    // 3012 temporary loss report: QUERY_TYPE, CITIZEN_CARD_NO | NAME+PAPER_NO, SERVER_PASSWORD,
    // MOBILE, TOKEN, LOSS_MOBILE, VCODE
    private JSONObject reportLoss(JSONObject body) {
        server.accounts.requireLogin(body);
        checkSms(need(body, "LOSS_MOBILE"), body);
        Card card = queried(body);
        checkPassword(card, body, "SERVER_PASSWORD");
        if (card.lost) {
            throw new StubServer.Reply("112015", "该公租卡已挂失");
        }
        card.lost = true;
        card.status = "临时挂失";
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", "临时挂失成功");
        return reply;
    }

    // 3011 card-making progress: NAME, PAPER_NO
    private JSONObject progress(JSONObject body) {
        String name = need(body, "NAME");
        String paperNo = need(body, "PAPER_NO");
        JSONObject reply = StubServer.ok();
        reply.put("CURRENT_STATUS", "0");
        for (Card card : byNo.values()) {
            if (card.name.equals(name) && card.paperNo.equalsIgnoreCase(paperNo)) {
                reply.put("CURRENT_STATUS", card.currentStatus);
                reply.put("APPLY_DATE", card.applyDate);
                reply.put("MAKE_DATE", card.makeDate);
                reply.put("FETCH_DATE", card.fetchDate);
            }
        }
        return reply;
    }
}
