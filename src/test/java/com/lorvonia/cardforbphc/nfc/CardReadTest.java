package com.lorvonia.cardforbphc.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.tech.IsoDep;

import com.lorvonia.cardforbphc.wallet.CardInitRechargeResponse;
import com.lorvonia.cardforbphc.wallet.CitizenCardHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;

@RunWith(RobolectricTestRunner.class)
public class CardReadTest {
    private static final String OK = "9000";

    @Test
    public void ef15BalanceRecordsAndLoadInitAreParsed() throws Exception {
        LinkedList<byte[]> replies = new LinkedList<byte[]>();
        // EF15: 6 bytes header, card number, start and end dates (BCD).
        replies.add(hex("000000000000" + "22100000000000012345" + "20200101" + "20301231" + OK));
        replies.add(hex("000004E2" + OK)); // balance 1250 fen
        String load = "0000000000" + "000003E8" + "02" + "000000000000" + "20240102" + "0304" + "00";
        String purchase = "0000000000" + "000000FA" + "06" + "000000000000" + "20240105" + "1530" + "00";
        // one reply per READ RECORD: each record is read once
        for (String record : new String[]{load, purchase}) {
            replies.add(hex(record + OK));
        }
        for (int i = 3; i <= 10; i++) {
            replies.add(hex("6A83"));
        }
        replies.add(hex("000003E8" + "0007" + "0000" + "11223344" + "AABBCCDD" + OK));
        IsoDep isoDep = ShadowIsoDep.newInstance();
        ((ShadowIsoDep) Shadow.extract(isoDep)).setTransceiveResponseQueue(replies);
        CitizenCardHelper helper = new CitizenCardHelper(isoDep);

        CardRead15FileResponse ef15 = helper.read15hFile();
        assertEquals("22100000000000012345", ef15.getCardNo());
        assertEquals("2030-12-31", ef15.getEndDate());
        assertEquals("12.50", helper.readBalance(true));

        ArrayList<CardRecord> records = helper.readRecord();
        assertEquals(2, records.size());
        assertEquals("充值", records.get(0).getTradeType());
        assertEquals("10.00", records.get(0).getMoney());
        assertEquals("2024-01-02 03:04",
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(records.get(0).getExchangeHour()));
        assertEquals("消费", records.get(1).getTradeType());
        assertEquals(-2.5f, Float.parseFloat(records.get(1).getMoney()), 0f);

        CardInitRechargeResponse init = helper.InitRecharge(10000, "013812345678");
        assertEquals(1000, init.getOldBalance());
        assertEquals("000003E8", init.getHexBalance());
        assertEquals("0007", init.getTransactionNo());
        assertEquals("11223344", init.getRandomNumber());
        assertEquals("AABBCCDD", init.getMAC1());
        assertNull(helper.InitRecharge(10000, "013812345678")); // no reply left: {0}
    }

    @Test
    public void anIntentWithoutATagFillsNothing() {
        assertEquals("", NfcHandler.getInstance().onCitizenCardHas(new Intent(), null));
        assertEquals("", NfcHandler.getInstance().onCitizenCardHas(null, null));
    }

    private static byte[] hex(String s) {
        return ByteUtil.hex2bytes(s);
    }
}
