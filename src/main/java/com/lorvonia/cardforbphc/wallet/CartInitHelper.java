/*
 * Builds the load TAC from a map of string fields and a hex MAK by chaining 3DES block encryptions
 * from AlgorithmDESTDES; the map is only read, never changed.
 */
package com.lorvonia.cardforbphc.wallet;

import com.lorvonia.cardforbphc.utils.tdes.AlgorithmDESTDES;

import java.util.Map;

/**
 * The TAC the server checks for a load: a 3DES CBC-MAC under the MAK over the load's fields,
 * joined in a fixed order whatever order the map holds them in.
 */
public class CartInitHelper {
    private static final String[] TAC_FIELDS = {"TERM_NO", "SAM_NO", "CITIZEN_CARD_NO", "CRD_BAL_BEF",
            "TXN_AMT", "CRD_BAL_AFT", "TXN_DT"};

    /**
     * The fields are joined, right-padded with '0' to whole 8-byte blocks, and chained: each block
     * is XORed with the previous result (IV 0) and encrypted with TriDes_EN. The TAC is the first
     * 4 bytes of the last result, 8 uppercase hex digits.
     */
    public static String getTac(Map<String, String> map, String makHex) {
        StringBuilder data = new StringBuilder();
        for (String field : TAC_FIELDS) {
            String value = map.get(field);
            // A missing field adds nothing, so the fields after it shift left instead of leaving a
            // gap.
            data.append(value == null ? "" : value);
        }
        // For example, 58 joined digits get six '0' characters to make 64, which is four blocks.
        while (data.length() == 0 || data.length() % 16 != 0) {
            data.append('0');
        }
        String block = "0000000000000000";
        for (int i = 0; i < data.length(); i += 16) {
            block = AlgorithmDESTDES.INSTANCE.TriDes_EN(xor(block, data.substring(i, i + 16)), makHex);
        }
        return block.substring(0, 8);
    }

    /**
     * XORs the first 16 hex digits of two strings, byte by byte. Both strings must be at least 16
     * hex digits long, and parseInt reads either letter case.
     */
    private static String xor(String aHex, String bHex) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 16; i += 2) {
            int a = Integer.parseInt(aHex.substring(i, i + 2), 16);
            int b = Integer.parseInt(bHex.substring(i, i + 2), 16);
            out.append(String.format("%02X", a ^ b));
        }
        return out.toString();
    }
}
