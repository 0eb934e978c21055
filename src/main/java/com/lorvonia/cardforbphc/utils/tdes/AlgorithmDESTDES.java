/*
 * A single enum instance offers one 3DES encryption over hex strings; it keeps no state, so
 * callers may share it.
 */
package com.lorvonia.cardforbphc.utils.tdes;

import com.lorvonia.cardforbphc.nfc.ByteUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES with hex in and out, as the server expects for amounts, card numbers, PIN blocks and the
 * TAC: a 16-byte key K1K2 used as K1K2K1, ECB without padding, the data right-padded with '0' to
 * whole 8-byte blocks.
 */
public enum AlgorithmDESTDES {
    INSTANCE;

    public String TriDes_EN(String dataHex, String keyHex) {
        StringBuilder data = new StringBuilder(dataHex);
        // Padding example: "1234" becomes "1234000000000000".
        while (data.length() == 0 || data.length() % 16 != 0) {
            data.append('0');
        }
        byte[] key = ByteUtil.hex2bytes(keyHex);
        byte[] key24 = new byte[24];
        // The 24-byte key is K1K2 followed by K1 again. keyHex must give at least 16 bytes,
        // because these copies run before the try and a shorter key throws here. Bytes past the
        // sixteenth are ignored.
        System.arraycopy(key, 0, key24, 0, 16);
        System.arraycopy(key, 0, key24, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"));
            return ByteUtil.Bytes2HexString(cipher.doFinal(ByteUtil.hex2bytes(data.toString())));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
