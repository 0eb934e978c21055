/*
 * Stand-in for a device: the contactless citizen card the phone reads over NFC (ISO 14443-4,
 * IsoDep). It answers the APDUs the app sends (SELECT, READ BINARY of EF15 and EF05, GET BALANCE,
 * READ RECORD of the trade log, INITIALIZE FOR LOAD, CREDIT FOR LOAD) and keeps its balance in
 * fen, its online counter and up to ten 23-byte PBOC trade records, newest first. MACs are only
 * checked by the server, so the card checks none; its MAC1 and TAC are digests of the trade.
 * Tests reach it through the Robolectric shadow of IsoDep (src/test/.../testing).
 */
package stubcard;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CitizenCard {

    /** Trade types of a record (byte 9): load, purchase. */
    public static final int TYPE_LOAD = 0x02;
    public static final int TYPE_PURCHASE = 0x06;

    private static final int MAX_RECORDS = 10;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final byte[] ef15 = new byte[30];
    private final byte[] ef05 = new byte[40];
    private int balance;
    private int onlineCounter;
    private final LinkedList<byte[]> records = new LinkedList<>();

    /** The open INITIALIZE FOR LOAD session, null when none. */
    private byte[] loadTerminal;
    private int loadAmount;

    /**
     * A card with its 20-digit number, validity (yyyyMMdd) and balance in fen; sub-type 0x01,
     * issuer city "2100".
     */
    public CitizenCard(String cardNo, String startDate, String endDate, int balanceFen) {
        put(ef15, 6, bcd(cardNo));
        put(ef15, 16, bcd(startDate));
        put(ef15, 20, bcd(endDate));
        ef05[8] = 0x01;
        subType(0x01);
        city("2100");
        this.balance = balanceFen;
    }

    public CitizenCard subType(int subType) {
        ef05[9] = (byte) subType;
        return this;
    }

    /** The issuer city code, 4 BCD digits (EF05 bytes 2-3). */
    public CitizenCard city(String code) {
        put(ef05, 2, bcd(code));
        return this;
    }

    /** Adds a trade as the newest record; dateTime is yyyyMMddHHmmss, terminal 12 digits. */
    public CitizenCard addRecord(int type, int amountFen, String dateTime, String terminal) {
        byte[] r = new byte[23];
        r[0] = (byte) (onlineCounter >> 8);
        r[1] = (byte) onlineCounter;
        put(r, 5, int4(amountFen));
        r[9] = (byte) type;
        put(r, 10, bcd(terminal));
        put(r, 16, bcd(dateTime));
        records.addFirst(r);
        while (records.size() > MAX_RECORDS) {
            records.removeLast();
        }
        return this;
    }

    public String cardNo() {
        return hex(Arrays.copyOfRange(ef15, 6, 16));
    }

    public int balance() {
        return balance;
    }

    public int onlineCounter() {
        return onlineCounter;
    }

    /** The records, newest first, 23 bytes each. */
    public List<byte[]> records() {
        List<byte[]> copy = new ArrayList<>();
        for (byte[] r : records) {
            copy.add(r.clone());
        }
        return copy;
    }

    /** One command APDU in, the response APDU (data + SW1 SW2) out. */
    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu == null || apdu.length < 4) {
            return sw(0x6700);
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        if (cla == 0x00 && ins == 0xA4) {
            return select(apdu);
        }
        if (cla == 0x00 && ins == 0xB0) {
            return readBinary(p1, p2, apdu.length > 4 ? apdu[4] & 0xFF : 0);
        }
        if (cla == 0x00 && ins == 0xB2) {
            return readRecord(p1, p2);
        }
        if (cla == 0x80 && ins == 0x5C) {
            return p2 == 0x02 ? concat(int4(balance), sw(0x9000)) : sw(0x6A86);
        }
        if (cla == 0x80 && ins == 0x50) {
            return initializeForLoad(apdu);
        }
        if (cla == 0x80 && ins == 0x52) {
            return creditForLoad(apdu);
        }
        return sw(0x6D00);
    }

    private byte[] select(byte[] apdu) {
        // Only the name is checked here, whatever P1 and P2 hold, and selecting changes no state.
        // READ BINARY and READ RECORD below reach EF15, EF05 and the log whichever name was last
        // selected, whereas ISO 7816-4 resolves a short file identifier within the currently
        // selected file.
        if (apdu.length < 5 || apdu.length < 5 + (apdu[4] & 0xFF)) {
            return sw(0x6700);
        }
        String name = hex(Arrays.copyOfRange(apdu, 5, 5 + (apdu[4] & 0xFF)));
        if (name.equals("3F00") || name.equals("42582E5359532E4444464130")
                || name.equals("A00000004256484301") || name.equals("A00000004256484302")) {
            return sw(0x9000);
        }
        return sw(0x6A82);
    }

    private byte[] readBinary(int p1, int offset, int le) {
        // Only the short-file-identifier form is served. With bit 8 of P1 clear, ISO 7816-4 reads
        // P1 P2 as a 15-bit offset into the current file, but this stub answers 6981 instead.
        if ((p1 & 0x80) == 0) {
            return sw(0x6981);
        }
        byte[] file;
        int sfi = p1 & 0x1F;
        if (sfi == 0x15) {
            file = ef15;
        } else if (sfi == 0x05) {
            file = ef05;
        } else {
            return sw(0x6A82);
        }
        if (offset >= file.length) {
            return sw(0x6B00);
        }
        // Le 00, or no Le byte at all, returns the rest of the file here: offset 6 of the 30-byte
        // EF15 gives 24 bytes. In ISO 7816-4 a short Le of 00 asks for up to 256 bytes.
        int length = le == 0 ? file.length - offset : le;
        if (offset + length > file.length) {
            return sw(0x6700);
        }
        return concat(Arrays.copyOfRange(file, offset, offset + length), sw(0x9000));
    }

    private byte[] readRecord(int number, int p2) {
        if ((p2 >> 3) != 0x18 || (p2 & 0x07) != 0x04) {
            return sw(0x6A82);
        }
        if (number < 1 || number > records.size()) {
            return sw(0x6A83);
        }
        return concat(records.get(number - 1), sw(0x9000));
    }

    private byte[] initializeForLoad(byte[] apdu) {
        if (apdu.length < 16 || (apdu[4] & 0xFF) != 0x0B) {
            return sw(0x6700);
        }
        if ((apdu[3] & 0xFF) != 0x02) {
            return sw(0x6A86);
        }
        // The key index in byte 5 is never read, so any index is accepted and MAC1 depends only on
        // balance, amount, type and terminal. A PBOC card picks its load key by that index.
        loadAmount = toInt(apdu, 6);
        loadTerminal = Arrays.copyOfRange(apdu, 10, 16);
        byte[] random = new byte[4];
        RANDOM.nextBytes(random);
        byte[] reply = new byte[16];
        put(reply, 0, int4(balance));
        reply[4] = (byte) (onlineCounter >> 8);
        reply[5] = (byte) onlineCounter;
        reply[6] = 0x01;
        reply[7] = 0x00;
        put(reply, 8, random);
        put(reply, 12, digest(int4(balance), int4(loadAmount), new byte[] {TYPE_LOAD}, loadTerminal));
        return concat(reply, sw(0x9000));
    }

    private byte[] creditForLoad(byte[] apdu) {
        if (apdu.length < 16 || (apdu[4] & 0xFF) != 0x0B) {
            return sw(0x6700);
        }
        if (loadTerminal == null) {
            return sw(0x6901);
        }
        byte[] dateTime = Arrays.copyOfRange(apdu, 5, 12);
        balance += loadAmount;
        onlineCounter++;
        byte[] r = new byte[23];
        r[0] = (byte) (onlineCounter >> 8);
        r[1] = (byte) onlineCounter;
        put(r, 5, int4(loadAmount));
        r[9] = TYPE_LOAD;
        put(r, 10, loadTerminal);
        put(r, 16, dateTime);
        records.addFirst(r);
        while (records.size() > MAX_RECORDS) {
            records.removeLast();
        }
        byte[] tac = digest(int4(loadAmount), new byte[] {TYPE_LOAD}, loadTerminal, dateTime);
        loadTerminal = null;
        return concat(tac, sw(0x9000));
    }

    private static byte[] digest(byte[]... parts) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                md.update(p);
            }
            return Arrays.copyOf(md.digest(), 4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(byte[] target, int offset, byte[] data) {
        System.arraycopy(data, 0, target, offset, data.length);
    }

    private static byte[] int4(int v) {
        return new byte[] {(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static int toInt(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static byte[] sw(int sw) {
        return new byte[] {(byte) (sw >> 8), (byte) sw};
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** Digits to packed BCD, two per byte. */
    static byte[] bcd(String digits) {
        byte[] r = new byte[digits.length() / 2];
        for (int i = 0; i < r.length; i++) {
            r[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
        }
        return r;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }
}
