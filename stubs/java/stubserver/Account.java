// Part of the stand-in for the citizen-card server (see StubServer).
package stubserver;

/** A registered user of the stub server. */
public class Account {
    public String mobile;
    public String passwordMd5;
    public String registerDate;
    public String name = "";
    public String level = "0";
    public String photoUrl = "";
    public String photoName = "";
    /** The card this account has bound, "" when none. */
    public String boundCard = "";
    /** This login's token and keys (hex, 16 bytes each), issued by 3010 as TOKEN, BATCH_NO, TDEK, PIK, MAK. */
    public String token;
    public String batchNo;
    public String tdek;
    public String pik;
    public String mak;

    public String bindFlag() {
        return boundCard.isEmpty() ? "0" : "1";
    }
}
