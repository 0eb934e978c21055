// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The stub server's life trcds (see StubServer): outlets and their buses (3006, 3007, 3008),
 * partner shops (3034, 3035), business guides (3047, 3048) and news (3015, 3016), all read at
 * startup from one data file, stubs/data/life.json (the "stub.data" property names another
 * data directory). PICTURE_URL paths in the file are served under this server's domain, each
 * from the plain image of its kind in the same directory (news.png, outlets.png, shops.png).
 */
public class LifeService {

    private final StubServer server;
    private final JSONObject data;

    LifeService(StubServer server) {
        this.server = server;
        data = StubServer.data("life.json");
        for (String table : new String[] {"news", "outlets", "shops"}) {
            byte[] image = StubServer.dataBytes(table + ".png");
            for (JSONObject row : select(table, r -> true)) {
                server.putFile(row.getString("PICTURE_URL").substring("/card/".length()), image);
            }
        }
    }

    void register(Map<String, StubServer.Trcd> routes) {
        routes.put("3006", this::outlets);
        routes.put("3007", this::outlet);
        routes.put("3008", this::buses);
        routes.put("3034", this::shops);
        routes.put("3035", this::shop);
        routes.put("3047", this::guides);
        routes.put("3048", this::guide);
        routes.put("3015", this::newsList);
        routes.put("3016", this::news);
    }

    /** 3006: outlets by KEYWORD (in the name), BRANCH_TYPE, BUSINESS_TYPE and area; PAGE from 1. */
    private JSONObject outlets(JSONObject body) {
        String keyword = body.getString("KEYWORD");
        String type = body.getString("BRANCH_TYPE");
        String business = body.getString("BUSINESS_TYPE");
        String region = area(body);
        List<JSONObject> found = select("outlets", o ->
                contains(o.getString("BRANCH_NAME"), keyword)
                        && (any(type) || type.equals(o.getString("BRANCH_TYPE"))
                        || type.equals(typeName(o.getString("BRANCH_TYPE"))))
                        && (any(business) || listed(o.getString("BUSINESS_TYPE"), business))
                        && sameArea(o.getString("REGION"), region));
        JSONArray list = new JSONArray();
        for (JSONObject o : page(found, body)) {
            JSONObject row = new JSONObject();
            row.put("BRANCH_NO", o.getString("BRANCH_NO"));
            row.put("BRANCH_NAME", o.getString("BRANCH_NAME"));
            row.put("BRANCH_TYPE", o.getString("BRANCH_TYPE"));
            row.put("ADDRESS", o.getString("ADDRESS"));
            row.put("PICTURE_URL", encode(picture(o)));
            list.add(row);
        }
        if (list.isEmpty()) {
            // As for the recharge records: a page past the last, or no match at all.
            throw new StubServer.Reply("112032", "没有更多网点");
        }
        JSONObject reply = StubServer.ok();
        reply.put("TOTAL", String.valueOf(found.size()));
        reply.put("BRANCH_LIST", list);
        return reply;
    }

    /** 3007: one outlet's details. */
    private JSONObject outlet(JSONObject body) {
        JSONObject o = find("outlets", "BRANCH_NO", body.getString("BRANCH_NO"), "网点不存在");
        JSONObject reply = StubServer.ok();
        for (String key : new String[] {"BRANCH_NO", "BRANCH_NAME", "BRANCH_TYPE", "BUSINESS_TIME", "ADDRESS",
                "BUSINESS_TYPE", "CONTACT_PHONE"}) {
            reply.put(key, o.getString(key));
        }
        reply.put("PICTURE_URL", encode(picture(o)));
        return reply;
    }

    /** 3008: the bus lines near an outlet. */
    private JSONObject buses(JSONObject body) {
        JSONObject o = find("outlets", "BRANCH_NO", body.getString("BRANCH_NO"), "网点不存在");
        JSONArray list = o.getJSONArray("BUS_LIST");
        JSONObject reply = StubServer.ok();
        reply.put("RTN_MSG", list.isEmpty() ? "该网点周边暂无公交信息" : "成功");
        reply.put("BUS_LIST", list);
        return reply;
    }

    /**
     * 3034: shops by KEYWORD (in the name) and area; ORDER_TYPE "02" sorts by the distance from
     * LONGITUDE/LATITUDE, "01" keeps the file's order. DISTANCE is filled whenever a position is
     * sent.
     */
    private JSONObject shops(JSONObject body) {
        String keyword = body.getString("KEYWORD");
        String region = area(body);
        Double lng = number(body.getString("LONGITUDE"));
        Double lat = number(body.getString("LATITUDE"));
        List<JSONObject> found = select("shops", s ->
                contains(s.getString("MCT_NAME"), keyword) && sameArea(s.getString("REGION"), region));
        if ("02".equals(body.getString("ORDER_TYPE")) && lng != null && lat != null) {
            found.sort(Comparator.comparingDouble(s -> meters(s, lng, lat)));
        }
        JSONArray list = new JSONArray();
        for (JSONObject s : page(found, body)) {
            JSONObject row = new JSONObject();
            row.put("MCT_CODE", s.getString("MCT_CODE"));
            row.put("MCT_NAME", s.getString("MCT_NAME"));
            row.put("ADDRESS", s.getString("ADDRESS"));
            row.put("PICTURE_URL", picture(s));
            row.put("DISTANCE", lng == null || lat == null ? "" : distance(meters(s, lng, lat)));
            list.add(row);
        }
        JSONObject reply = StubServer.ok();
        reply.put("TOTAL", String.valueOf(found.size()));
        reply.put("MCT_LIST", list);
        return reply;
    }

    /** 3035: a shop's phone and description. */
    private JSONObject shop(JSONObject body) {
        JSONObject s = find("shops", "MCT_CODE", body.getString("MCT_CODE"), "商户不存在");
        JSONObject reply = StubServer.ok();
        reply.put("CONTACT_PHONE", s.getString("CONTACT_PHONE"));
        reply.put("MCT_DESC", s.getString("MCT_DESC"));
        return reply;
    }

    /** 3047: the business guides, PAGE/ROWS, in SERIAL_NO order. */
    private JSONObject guides(JSONObject body) {
        List<JSONObject> all = select("guides", g -> true);
        all.sort(Comparator.comparingInt(g -> g.getIntValue("SERIAL_NO")));
        JSONObject reply = StubServer.ok();
        reply.put("TOTAL", String.valueOf(all.size()));
        reply.put("NEWS_LIST", new JSONArray(new ArrayList<>(page(all, body))));
        return reply;
    }

    /** 3048: one guide, its fields directly in the body. */
    private JSONObject guide(JSONObject body) {
        JSONObject g = find("guides", "OPERATING_GUIDE_ID", body.getString("OPERATING_GUIDE_ID"), "指南不存在");
        JSONObject reply = StubServer.ok();
        reply.putAll(g);
        return reply;
    }

    /** 3015: news, newest first; IS_PUSHED "1" keeps the pushed ones only; PAGE/ROWS; TOTAL. */
    private JSONObject newsList(JSONObject body) {
        boolean pushed = "1".equals(body.getString("IS_PUSHED"));
        List<JSONObject> found = select("news", n -> !pushed || "1".equals(n.getString("IS_PUSHED")));
        JSONArray list = new JSONArray();
        for (JSONObject n : page(found, body)) {
            JSONObject row = new JSONObject();
            row.put("NEWS_ID", n.getString("NEWS_ID"));
            row.put("TITLE", n.getString("TITLE"));
            row.put("SUMMARY", n.getString("SUMMARY"));
            row.put("PICTURE_URL", encode(picture(n)));
            row.put("HYPERLINK", server.domain() + n.getString("HYPERLINK"));
            list.add(row);
        }
        JSONObject reply = StubServer.ok();
        reply.put("TOTAL", String.valueOf(found.size()));
        reply.put("NEWS_LIST", list);
        return reply;
    }

    /** 3016: one news item's source and content. */
    private JSONObject news(JSONObject body) {
        JSONObject n = find("news", "NEWS_ID", body.getString("NEWS_ID"), "新闻不存在");
        JSONObject reply = StubServer.ok();
        reply.put("SOURCE", n.getString("SOURCE"));
        reply.put("CONTENT", n.getString("CONTENT"));
        reply.put("HYPERLINK", server.domain() + n.getString("HYPERLINK"));
        return reply;
    }

    private List<JSONObject> select(String table, Predicate<JSONObject> filter) {
        List<JSONObject> found = new ArrayList<>();
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.size(); i++) {
            if (filter.test(rows.getJSONObject(i))) {
                found.add(rows.getJSONObject(i));
            }
        }
        return found;
    }

    private JSONObject find(String table, String key, String value, String missing) {
        for (JSONObject row : select(table, r -> r.getString(key).equals(value))) {
            return row;
        }
        throw new StubServer.Reply("100001", missing);
    }

    /** PAGE counts from 1 (0 is taken as 1); ROWS defaults to 10. */
    private static List<JSONObject> page(List<JSONObject> rows, JSONObject body) {
        Double p = number(body.getString("PAGE"));
        Double r = number(body.getString("ROWS"));
        int page = p == null ? 1 : Math.max(1, p.intValue());
        int size = r == null || r < 1 ? 10 : r.intValue();
        int from = Math.min(rows.size(), (page - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** The area chosen (SELECT_REGION); the caller's own district (REGION) does not narrow it. */
    private static String area(JSONObject body) {
        return body.getString("SELECT_REGION");
    }

    /** "东湖" matches "东湖区"; an empty area or "全市" matches all. */
    private static boolean sameArea(String district, String area) {
        return any(area) || district.contains(area) || area.contains(district);
    }

    private static boolean any(String filter) {
        return filter == null || filter.trim().isEmpty() || filter.equals("全市") || filter.equals("全部")
                || filter.equals("不限");
    }

    private static boolean contains(String text, String keyword) {
        return keyword == null || text.contains(keyword.trim());
    }

    private static boolean listed(String commaList, String item) {
        for (String s : commaList.split(",")) {
            if (s.equals(item) || s.contains(item) || item.contains(s)) {
                return true;
            }
        }
        return false;
    }

    private static String typeName(String code) {
        switch (code) {
            case "21":
                return "自有网点";
            case "22":
                return "合作网点";
            default:
                return "自助网点";
        }
    }

    private String picture(JSONObject row) {
        return server.domain() + row.getString("PICTURE_URL");
    }

    private static String encode(String url) {
        return URLEncoder.encode(url, StandardCharsets.UTF_8);
    }

    private static Double number(String text) {
        try {
            return text == null || text.isEmpty() ? null : Double.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Haversine distance in metres between a shop and the sent position. */
    private static double meters(JSONObject shop, double lng, double lat) {
        double r = 6371000;
        double dLat = Math.toRadians(shop.getDoubleValue("LATITUDE") - lat);
        double dLng = Math.toRadians(shop.getDoubleValue("LONGITUDE") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(shop.getDoubleValue("LATITUDE"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    /** "850m" under a kilometre, else "1.2km". */
    static String distance(double meters) {
        return meters < 1000 ? Math.round(meters) + "m" : String.format(Locale.ROOT, "%.1fkm", meters / 1000);
    }
}
