/*
 * Stores any Serializable object as one preference string. saveObject writes the object with Java
 * serialization, Base64-encodes the bytes and hands the text to SPUtil.putString. readObject reads
 * that text back through SPUtil.getString and reverses both steps. The two calls must use the same
 * shareName and key, and the stored class must still deserialize when it is read.
 */
package com.lorvonia.cardforbphc.utils.sharedpreferences;

import android.content.Context;
import android.util.Base64;

import com.lorvonia.cardforbphc.utils.account.SPUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Serializable objects kept in SharedPreferences as Base64 text, through SPUtil.
 */
public class SharedPreferencesUtils {

    public static void saveObject(Context context, String shareName, String key, Object object) {
        String value = null;
        if (object != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                ObjectOutputStream out = new ObjectOutputStream(bytes);
                out.writeObject(object);
                out.close();
                value = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
            } catch (Exception e) {
                // A non-Serializable object fails here and is thrown as IllegalArgumentException,
                // so nothing is written.
                throw new IllegalArgumentException(e);
            }
        }
        SPUtil.putString(context, shareName, key, value);
    }

    /**
     * @return the saved object, or null if nothing is saved under the key
     */
    public static Object readObject(Context context, String shareName, String key) {
        String value = SPUtil.getString(context, shareName, key, null);
        if (value == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.NO_WRAP)));
            Object object = in.readObject();
            in.close();
            return object;
        } catch (Exception e) {
            // Bad Base64 or a class that no longer matches also gives null, which is the same
            // answer as an empty key.
            return null;
        }
    }
}
