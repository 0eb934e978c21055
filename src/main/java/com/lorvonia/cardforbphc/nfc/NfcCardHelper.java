package com.lorvonia.cardforbphc.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.IsoDep;

/**
 * Base of the card helpers; holds what foreground dispatch needs to receive IsoDep tags.
 */
public class NfcCardHelper {
    public static IntentFilter[] FILTERS = {new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)};
    public static String[][] TECH_LISTS = {{IsoDep.class.getName()}};
}
