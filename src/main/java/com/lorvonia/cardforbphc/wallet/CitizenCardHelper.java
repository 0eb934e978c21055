/*
 * Talks to a contactless card over IsoDep by building ISO 7816-style command APDUs as byte arrays
 * and sending each one through transceive, which turns any I/O failure into a one-byte reply. The
 * select methods pick the master file, a directory or one of two applications. The read methods
 * fetch the card number, a file's card and validity fields, balances and up to ten log records,
 * and InitRecharge and recharge send the two load commands. Most replies go to private parsers
 * that accept data only when isOkey finds the success status word in the last two bytes; otherwise
 * they return an empty string, "0.00" or null. The IsoDep must be connected before any command can
 * succeed.
 */
package com.lorvonia.cardforbphc.wallet;

import android.content.Context;
import android.nfc.tech.IsoDep;
import android.util.Log;

import com.lorvonia.cardforbphc.nfc.ByteUtil;
import com.lorvonia.cardforbphc.nfc.CardRead15FileResponse;
import com.lorvonia.cardforbphc.nfc.CardRecord;
import com.lorvonia.cardforbphc.nfc.NfcCardHelper;

import java.nio.ByteBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class CitizenCardHelper extends NfcCardHelper {
    private static final byte[] CMD_MF = new byte[] { 0x3F, 0x00 };
    private static final byte[] AID_DF = new byte[] { 0x42, 0x58, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x41, 0x30 };
    private static final byte[] AID = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0x42, 0x56, 0x48, 0x43, 0x01 };    //非接触接应用
    private static final byte[] EDEP = new byte[] { (byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00, 0x42, 0x56, 0x48, 0x43, 0x02 };   //电子钱包应用

    public static final short SW_SUCCESS = (short) 0x9000;
    private static final int SFI_15 = 0X15;
    private static final int SFI_LOG = 0X18;
    private static final int MAX_LOG = 10;
    /**
     * Only the two-argument constructor sets this; the one-argument constructor leaves it null.
     */
    private Context context=null;

    private final IsoDep mTag;

    public CitizenCardHelper(Context context, IsoDep tag) {
        this.context=context;
        this.mTag = tag;
    }
    public CitizenCardHelper(IsoDep tag) {
        this.mTag = tag;
    }

    /**
     * Errors from connect are swallowed, so a failed connection shows up only as isConnected
     * returning false or as later one-byte replies from transceive.
     */
    public void connect() {
        try {
            this.mTag.connect();
        }catch (Exception e){

        }
    }

    /**
     * Returns false both when the tag reports it is not connected and when the check itself
     * throws.
     */
    public boolean isConnected() {
        boolean result=false;
        try {
            result=this.mTag.isConnected();
        }catch (Exception e){

        }
        return result;
    }

    public void close() {
        try {
            this.mTag.close();
        }catch (Exception e){

        }
    }

    /**
     * Any exception from the tag, including a lost connection, yields the single byte {0}; that
     * leaves no room for a status word, so isOkey rejects it and the parsers fall back to their
     * defaults.
     */
    public byte[] transceive(byte[] pCommand) {
        byte[] result;
        try {
             result= this.mTag.transceive(pCommand);
        }catch (Exception e){
             result=new byte[]{0};
        }
        return result;
    }

    public byte[] selectMF() {
        // Eight bytes: four header bytes, Lc, the two-byte file identifier and a trailing Le of
        // zero.
        ByteBuffer buff = ByteBuffer.allocate(5 + 1 + CMD_MF.length);
        buff.put((byte) 0x00)                //CLA
                .put((byte) 0xA4)            //INS 选择命令
                .put((byte) 0x00)            //P1
                .put((byte) 0x00)            //P2
                .put((byte) CMD_MF.length)   //ＬＣ　命令数据域长度
                .put(CMD_MF)                 //命令数据
                .put((byte) 0x00);           //Ｌｅ
        return transceive(buff.array());
    }

    /**
     * 选中应用目录文件
     */
    public byte[] selectDF() {
        // The buffer is one byte longer than what is put into it; ByteBuffer.allocate zero-fills,
        // so array() ends with a 0x00 Le byte, just as in selectMF.
        ByteBuffer buff = ByteBuffer.allocate(5 + 1 + AID_DF.length);
        buff.put((byte) 0x00)    //CLA
                .put((byte) 0xA4)             //INS 选择命令
                .put((byte) 0x04)             //P1
                .put((byte) 0x00)             //P2
                .put((byte) AID_DF.length)    //ＬＣ　命令数据域长度
                .put(AID_DF);                 //命令数据
        return transceive(buff.array());
    }

    /**
     * 选中非接触应用
     */

    public byte[] selectAID() {
        // Sized exactly for header, Lc and AID, so unlike selectMF and selectDF no Le byte is
        // sent.
        ByteBuffer buff = ByteBuffer.allocate(5 + AID.length);
        buff.put((byte) 0x00)    //CLA
                .put((byte) 0xA4)             //INS 选择命令
                .put((byte) 0x04)             //P1
                .put((byte) 0x00)             //P2
                .put((byte) AID.length)    //ＬＣ　命令数据域长度
                .put(AID);                 //命令数据
        Log.d("info", "AID=" + ByteUtil.Bytes2HexString(buff.array()));
        return transceive(buff.array());
    }


    /**
     * 选中电子钱包应用
     */

    public byte[] selectEDEP() {

        // Same layout as selectAID; only the last AID byte differs.
        ByteBuffer buff = ByteBuffer.allocate(5 + EDEP.length);
        buff.put((byte) 0x00)    //CLA
                .put((byte) 0xA4)             //INS 选择命令
                .put((byte) 0x04)             //P1
                .put((byte) 0x00)             //P2
                .put((byte) EDEP.length)    //ＬＣ　命令数据域长度
                .put(EDEP);                 //命令数据
        Log.d("info", "EDEP=" + ByteUtil.Bytes2HexString(buff.array()));
        return transceive(buff.array());
    }

    //读卡号
    public String readCardNo() {
        // Reads 0x0A (10) bytes from offset 6 of the file chosen by P1; parseEfFile takes the card
        // number from the same offset and length when the whole file is read, so both paths should
        // agree.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x95, 0x06, 0x0A};
        byte[] result = transceive(cmd);
        String card = parseCardNo(result);
        return card;
    }

    //读15文件
    public CardRead15FileResponse read15hFile() {
        // An Le of zero asks for the whole file; parseEfFile then indexes up to byte 23, so a
        // successful reply must carry at least 24 data bytes.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x00};
        Log.d("info","读EF文件="+ByteUtil.Bytes2HexString(cmd));
        byte[] result = transceive(cmd);
        CardRead15FileResponse obj = parseEfFile(result);
        return obj;
    }

    //分散因子：卡号后8位字符的十六进制
    public String getDispersionFactorByCardNo(String cardNo){
        // Needs at least 8 characters, because copyOfRange with a negative start throws. Each of
        // the last eight characters becomes the hex of its char code, so a number ending in
        // "12345678" gives "3132333435363738", a 16-character result.
        char[] charCardNoArr=cardNo.toCharArray();
        char[] charDispersionFactorArr=Arrays.copyOfRange(charCardNoArr,charCardNoArr.length-8,charCardNoArr.length);
        String dispersionFactor="";
        for (int i = 0; i <charDispersionFactorArr.length ; i++) {
            dispersionFactor+=Integer.toHexString( charDispersionFactorArr[i]);
        }
        return dispersionFactor;
    }

    //读余额
    public String readBalance(boolean isEP) {
        byte[] cmd = new byte[5];
        cmd[0] = (byte) 0x80;
        cmd[1] = (byte) 0x5C;
        cmd[2] = (byte) 0x00;
        // P2 chooses which balance to read, 0x02 when isEP is true and 0x01 otherwise; Le 0x04
        // asks for the four-byte amount that parseBalance reads from the start of the reply.
        cmd[3] = (byte) (isEP ? 0x02 : 0x01);
        cmd[4] = (byte) 0x04;
        Log.d("info","读余额="+ByteUtil.Bytes2HexString(cmd));
        byte[] result = transceive(cmd);
        String balance = parseBalance(result);
        return balance;
    }

    //读流水
    public ArrayList<CardRecord> readRecord() throws ParseException {
        ArrayList<byte[]> response_list = new ArrayList<byte[]>();
        byte[] cmd = new byte[]{0x00, (byte) 0xB2, 0x01, (byte) 0xC4, 0x00};        //读取流水的指令
        byte[] result;
        // P1 carries the record number 1 through MAX_LOG. Replies without the success status word
        // are dropped silently, so the list can hold fewer than ten entries, and parseRecord
        // numbers them by position, not by record number.
        for (int i = 1; i <= MAX_LOG; i++) {
            cmd[2] = (byte) i;
            result = transceive(cmd);
            if (isOkey(result)) {
                response_list.add(result);
            }

        }
        // A ParseException from a malformed date in any kept record propagates and discards every
        // record read.
        ArrayList<CardRecord> log_list = parseRecord(response_list);
        return log_list;
    }

    //校验pin码
    public byte[] verify() {
        // The raw reply is returned with no status check, so callers must test the trailing status
        // word themselves; on a transport failure they get the single byte {0}.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x95, 0x00, 0x01};
        Log.d("info","校验PIN="+ByteUtil.Bytes2HexString(cmd));
        byte[] result = transceive(cmd);
        return result;
    }

    //预圈存
    public CardInitRechargeResponse InitRecharge(int money, String terminalNo) {
        // Lc 0x0B declares eleven data bytes: the 01 byte, four bytes of amount and six bytes of
        // terminal number. So terminalNo must be exactly 12 hex characters. The trailing 10 is Le,
        // matching the 16 data bytes parseInitRecharge reads.
        String fixed_cmd = "805000020B01";
        // The amount goes as eight upper-case hex digits, e.g. 1000 becomes "000003E8".
        String hexMoney = padLeft(money, 8);
        byte[] cmd = ByteUtil.hex2bytes(fixed_cmd + hexMoney + terminalNo + "10");
        Log.d("info", "预圈存指令:" + ByteUtil.Bytes2HexString(cmd));
        byte[] result = transceive(cmd);
        Log.d("info", "预圈存指令响应:" + ByteUtil.Bytes2HexString(result));
        CardInitRechargeResponse obj = parseInitRecharge(result);
        return obj;
    }

    //圈存
    public byte[] recharge(String exchangeHour, String mac2) {
        // Lc 0x0B again means eleven data bytes, so exchangeHour and mac2 together must supply 22
        // hex characters. The trailing 04 asks for four bytes back, and the raw reply, status word
        // included, goes to the caller unparsed.
        String fixed_cmd = "805200000B";
        byte[] cmd = ByteUtil.hex2bytes(fixed_cmd + exchangeHour + mac2 + "04");
        Log.d("info", "圈存指令=" + ByteUtil.Bytes2HexString(cmd));
        byte[] result = transceive(cmd);
        Log.d("info", "圈存返回=" + ByteUtil.Bytes2HexString(result));
        return result;
    }

    private String parseCardNo(byte[] response) {
        Log.d("info", "卡号:" + ByteUtil.Bytes2HexString(response));
        String cardno = "";
        if (isOkey(response)) {
            // Takes the first 10 bytes, which come before the two status bytes in the reply to
            // readCardNo's command.
            byte[] pCardNo = Arrays.copyOfRange(response, 0, 10);
            cardno = ByteUtil.Bytes2HexString(pCardNo);
        }
        return cardno;
    }

    private CardRead15FileResponse parseEfFile(byte[] response) {
        Log.d("info", "读15文件=" + ByteUtil.Bytes2HexString(response));
        CardRead15FileResponse obj = null;
        if (isOkey(response)) {
            obj = new CardRead15FileResponse();
            // In the full file the card number sits at bytes 6-15, the start date at 16-19 and the
            // end date at 20-23. Each date byte is printed as two hex digits, so digit-coded bytes
            // read back as the same digits: a four-digit year, then month and day, separated by
            // dashes.
            obj.setCardNo(ByteUtil.Bytes2HexString(Arrays.copyOfRange(response, 6, 16)));
            obj.setStartDate(String.format("%02X%02X-%02X-%02X", response[16], response[17], response[18], response[19]));
            obj.setEndDate(String.format("%02X%02X-%02X-%02X", response[20], response[21], response[22], response[23]));

        }
        return obj;
    }

    private String parseBalance(byte[] response) {
        Log.d("info","余额:"+ByteUtil.Bytes2HexString(response));
        String balance="0.00";
        if (isOkey(response)) {
            // The four-byte amount is divided by 100 before formatting, so 12345 becomes 123.45; a
            // failed read leaves the "0.00" default, which looks the same as a zero balance.
            int amount = ByteUtil.toInt(response, 0, 4);
            String s_balance = ByteUtil.toAmountString(amount / 100f);
            balance = s_balance;
        }
        return balance;
    }

    private ArrayList<CardRecord> parseRecord(ArrayList<byte[]> response_list) throws ParseException {
        ArrayList<CardRecord> record = new ArrayList<CardRecord>();
        int i = 1;
        CardRecord obj = null;
        for (byte[] response : response_list) {
            obj = new CardRecord();
            obj.setNumber(i++);
            // Bytes 16-21 are printed two hex digits each into "yyyy-MM-dd HH:mm" text, which
            // SimpleDateFormat then parses back into a Date.
            String strExchangeHour = String.format("%02X%02X-%02X-%02X %02X:%02X", response[16], response[17], response[18], response[19], response[20], response[21], response[22]);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date exchangeHour = sdf.parse(strExchangeHour);
            obj.setExchangeHour(exchangeHour);
            // Byte 9 is copied as hex into both sign and trade type; the amount comes from bytes
            // 5-8 and is scaled by 100, as in parseBalance.
            String sign = ByteUtil.toHexString(response, 9, 1);
            obj.setSign(sign);
            obj.setTradeType(sign);
            int money = ByteUtil.toInt(response, 5, 4);
            obj.setMoney(ByteUtil.toAmountString(money / 100f));
            record.add(obj);
        }
        return record;
    }

    private CardInitRechargeResponse parseInitRecharge(byte[] response) {
        CardInitRechargeResponse obj = null;
        // 18 bytes covers 16 data bytes plus the status word; shorter or failed replies yield
        // null.
        if (isOkey(response) && response.length >= 18) {
            obj = new CardInitRechargeResponse();
            obj.setOldBalance(ByteUtil.toInt(response, 0, 4));
            obj.setHexBalance(ByteUtil.toHexString(response, 0, 4));
            // Bytes 6-7, between the transaction number and the random number, are not read.
            obj.setTransactionNo(ByteUtil.toHexString(response, 4, 2));
            obj.setRandomNumber(ByteUtil.toHexString(response, 8, 4));
            obj.setMAC1(ByteUtil.toHexString(response, 12, 4));
        }
        return obj;
    }

    /**
     * Without the length check, getSw would index before the start of the array on the one-byte
     * fallback from transceive.
     */
    private boolean isOkey(byte[] response) {
        // 通信失败时 transceive 只返回一个字节，没有状态字
        if (response.length < 2) {
            return false;
        }
        short sw = getSw(response);
        return sw == SW_SUCCESS;
    }

    private short getSw(byte[] response) {
        int length = response.length;
        // The high byte is sign-extended when shifted, but the short cast keeps only the low 16
        // bits, and & 0xFF stops the low byte from spreading its sign. For example, 0x90 0x00
        // gives (short) 0x9000, which equals SW_SUCCESS.
        short sw = (short) (((response[length - 2] << 8)) | (response[length - 1] & 0xFF));
        return sw;
    }

    /**
     * Returns the hex text of value, left-padded with zeros to padlen characters and upper-cased,
     * e.g. 255 with padlen 4 gives "00FF". Hex that is already padlen or longer is returned
     * unchanged and stays lower case, so 0xABCDEF12 with padlen 8 gives "abcdef12".
     */
    public static String padLeft(int value, int padlen) {
        String res = Integer.toHexString(value);
        char[] charlist = res.toCharArray();
        if (charlist.length < padlen) {
            char[] temp = new char[padlen];
            System.arraycopy(charlist, 0, temp, padlen - charlist.length, charlist.length);
            for (int i = 0; i < padlen - charlist.length; i++) {
                temp[i] = '0';
            }
            res = new String(temp);
            res = res.toUpperCase();

        }
        return res;
    }

    public String parseCardAppTag() {

        // This reader and the three after it take the leading reply bytes without checking the
        // status word, so callers get whatever the card or the {0} fallback returned.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x85, (byte) 0x08, 0x01};
        Log.d("info", "被充值公租卡应用标识=" + ByteUtil.Bytes2HexString(cmd));
        byte[] response = transceive(cmd);
        String cardAppTag = ByteUtil.toHexString(response, 0, 1);//卡主类型
        Log.d("info", "卡主类型" + cardAppTag);
        return cardAppTag;

    }

    public String parseCardAppSubTag() {

        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x85, (byte) 0x09, 0x01};
        Log.d("info", "被充值公租卡应用标识子=" + ByteUtil.Bytes2HexString(cmd));
        byte[] response = transceive(cmd);
        String cardAppTag = ByteUtil.toHexString(response, 0, 1);//卡子类型
        Log.d("info", "卡子类型" + cardAppTag);
        return cardAppTag;

    }

    public String parseISSCityCode() {

        // Reads two bytes at offset 2 of the file chosen by P1 0x85, the same file the two tag
        // readers read at offsets 8 and 9.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x85, 0x02, 0x02};
        Log.d("info", "发卡城市代码=" + ByteUtil.Bytes2HexString(cmd));
        byte[] response = transceive(cmd);
        String cardAppTag = ByteUtil.toHexString(response, 0, 2);
        Log.d("info", "发卡城市代码" + cardAppTag);
        return cardAppTag;

    }

    public String parseCityCode() {

        // Reads the same file as readCardNo and read15hFile (P1 0x95), taking two bytes at offset
        // 10, which lies inside the card-number field that parseEfFile takes from bytes 6-15.
        byte[] cmd = new byte[]{0x00, (byte) 0xB0, (byte) 0x95, 0x0A, 0x02};
        Log.d("info", "城市代码=" + ByteUtil.Bytes2HexString(cmd));
        byte[] response = transceive(cmd);
        String cardAppTag = ByteUtil.toHexString(response, 0, 2);
        Log.d("info", "城市代码" + cardAppTag);
        return cardAppTag;

    }

}
