package com.lorvonia.cardforbphc.testing;

import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;

import stubcard.CitizenCard;

/**
 * Robolectric shadow of IsoDep: connect/transceive/isConnected/close reach the stand-in citizen
 * card whose Tag this IsoDep was got for (see CardTaps). Install with
 * {@code @Config(shadows = ShadowCitizenIsoDep.class)}.
 */
@Implements(IsoDep.class)
public class ShadowCitizenIsoDep extends ShadowIsoDep {

    @RealObject
    private IsoDep realIsoDep;
    private CitizenCard card;
    private boolean connected;

    @Implementation
    protected void __constructor__(Tag tag) {
        Shadow.invokeConstructor(IsoDep.class, realIsoDep, ClassParameter.from(Tag.class, tag));
        card = CardTaps.cardOf(tag);
    }

    @Override
    @Implementation
    protected void connect() throws IOException {
        if (card == null || !CardTaps.inField(card)) {
            throw new TagLostException("Tag was lost.");
        }
        connected = true;
    }

    @Override
    @Implementation
    protected boolean isConnected() {
        return connected && CardTaps.inField(card);
    }

    @Override
    @Implementation
    protected void close() {
        connected = false;
    }

    @Override
    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!connected) {
            throw new IllegalStateException("Call connect() first!");
        }
        if (!CardTaps.inField(card)) {
            throw new TagLostException("Tag was lost.");
        }
        return card.transceive(data);
    }
}
