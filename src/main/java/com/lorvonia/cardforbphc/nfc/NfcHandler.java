package com.lorvonia.cardforbphc.nfc;

import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorvonia.cardforbphc.wallet.CitizenCardHelper;

/**
 * Fills a card-number field from a tapped card. Screens pass every intent they receive, also
 * their launch intent before their views exist, so an intent without a tag and a null view are
 * normal.
 */
public class NfcHandler {
    private static final NfcHandler INSTANCE = new NfcHandler();

    public static NfcHandler getInstance() {
        return INSTANCE;
    }

    /**
     * @return the card number read, "" when the intent carries no IsoDep tag or the read fails
     */
    public String onCitizenCardHas(Intent intent, TextView view) {
        if (intent == null) {
            return "";
        }
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        IsoDep isoDep = tag == null ? null : IsoDep.get(tag);
        if (isoDep == null) {
            return "";
        }
        CitizenCardHelper helper = new CitizenCardHelper(isoDep);
        helper.connect();
        helper.selectMF();
        helper.selectDF();
        String cardNo = helper.readCardNo();
        helper.close();
        if (view != null && !TextUtils.isEmpty(cardNo)) {
            view.setText(cardNo);
        }
        return cardNo;
    }
}
