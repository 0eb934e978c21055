// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

import com.alibaba.fastjson.JSONArray;

/** A citizen card on record at the stub server (seeded from stubs/data/cards.json). */
public class Card {
    public String cardNo;
    public String cardType;
    /** Holder's name and ID number. */
    public String name;
    public String paperNo;
    /** The service password as the app signs it: MD5 of the 6 digits, lowercase hex. */
    public String servicePassword;
    public String status;
    /** [{APP_NAME, APP_TYPE}] */
    public JSONArray apps;
    /** Card-making stage "0".."4" (none, applied, being made, ready, fetched) and its dates. */
    public String currentStatus;
    public String applyDate;
    public String makeDate;
    public String fetchDate;
    public boolean lost;
}
