package com.lorvonia.cardforbphc.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.lorvonia.cardforbphc.nfc.ByteUtil;
import com.lorvonia.cardforbphc.utils.md5.Str2MD5;
import com.lorvonia.cardforbphc.utils.string.StringEntityExt;
import com.lorvonia.cardforbphc.utils.tdes.AlgorithmDESTDES;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cz.msebera.android.httpclient.util.EntityUtils;

public class CardCryptoTest {
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";

    @Test
    public void tripleDesKeyOrderAndPadding() throws Exception {
        // K1 == K2 makes EDE single DES: the classic DES worked example.
        assertEquals("85E813540F0AB405",
                AlgorithmDESTDES.INSTANCE.TriDes_EN("0123456789ABCDEF", "133457799BBCDFF1133457799BBCDFF1"));
        // Two keys: E(K1) D(K2) E(K1) with plain single DES; short data is right-padded with '0'.
        byte[] k1 = ByteUtil.hex2bytes(KEY.substring(0, 16));
        byte[] k2 = ByteUtil.hex2bytes(KEY.substring(16));
        byte[] block = ByteUtil.hex2bytes("0000271000000000");
        block = des(Cipher.ENCRYPT_MODE, k1, block);
        block = des(Cipher.DECRYPT_MODE, k2, block);
        block = des(Cipher.ENCRYPT_MODE, k1, block);
        assertEquals(ByteUtil.Bytes2HexString(block), AlgorithmDESTDES.INSTANCE.TriDes_EN("00002710", KEY));
        assertEquals(32, AlgorithmDESTDES.INSTANCE.TriDes_EN("12345678901234567890", KEY).length());
    }

    @Test
    public void tacJoinsTheFieldsInAFixedOrder() throws Exception {
        Map<String, String> a = new LinkedHashMap<String, String>();
        a.put("TERM_NO", "0138123456780000");
        a.put("SAM_NO", "013812345678");
        a.put("CITIZEN_CARD_NO", "2210000000000000012345");
        a.put("CRD_BAL_BEF", "000003E8");
        a.put("TXN_AMT", "00002710");
        a.put("CRD_BAL_AFT", "00002AF8");
        a.put("TXN_DT", "20240102030405");
        Map<String, String> b = new LinkedHashMap<String, String>();
        String[] reversed = {"TXN_DT", "CRD_BAL_AFT", "TXN_AMT", "CRD_BAL_BEF", "CITIZEN_CARD_NO", "SAM_NO", "TERM_NO"};
        for (String k : reversed) {
            b.put(k, a.get(k));
        }
        String tac = CartInitHelper.getTac(a, KEY);
        assertEquals(tac, CartInitHelper.getTac(b, KEY));

        // The same MAC computed with the JCE's CBC mode, IV 0, over the fields in contract order.
        StringBuilder data = new StringBuilder();
        for (int i = reversed.length - 1; i >= 0; i--) {
            data.append(a.get(reversed[i]));
        }
        while (data.length() % 16 != 0) {
            data.append('0');
        }
        byte[] key24 = ByteUtil.hex2bytes(KEY + KEY.substring(0, 16));
        Cipher cbc = Cipher.getInstance("DESede/CBC/NoPadding");
        cbc.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(new byte[8]));
        byte[] out = cbc.doFinal(ByteUtil.hex2bytes(data.toString()));
        assertEquals(ByteUtil.toHexString(out, out.length - 8, 4), tac);

        b.put("TXN_AMT", "00002711");
        assertNotEquals(tac, CartInitHelper.getTac(b, KEY));
        a.remove("TXN_DT");
        b.put("TXN_AMT", "00002710");
        b.put("TXN_DT", "");
        assertEquals(CartInitHelper.getTac(a, KEY), CartInitHelper.getTac(b, KEY));
    }

    @Test
    public void thePinBlockIsTheLengthAndThePasswordZeroFilledToSixteenDigits() {
        WalletInfo wallet = new WalletInfo();
        wallet.setCardPwd("123456");
        assertEquals("0612345600000000", wallet.getCardPwd());
        wallet.setCardPwd("1234");
        assertEquals("0412340000000000", wallet.getCardPwd());
    }

    @Test
    public void md5AndRequestBody() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Str2MD5.MD5("abc"));
        assertEquals(8, Str2MD5.generateShortUuid().length());
        StringEntityExt body = new StringEntityExt("{\"KEYWORD\":\"市民卡\"}", new Date());
        assertEquals("application/json; charset=UTF-8", body.getContentType().getValue());
        assertEquals("{\"KEYWORD\":\"市民卡\"}", new String(EntityUtils.toByteArray(body), StandardCharsets.UTF_8));
    }

    private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("DES/ECB/NoPadding");
        c.init(mode, new SecretKeySpec(Arrays.copyOf(key, 8), "DES"));
        return c.doFinal(data);
    }
}
