/*
 * Wraps a JSON string as an HTTP request entity for the cz.msebera HttpClient; the second
 * constructor only delegates to the first, so both build the same entity.
 */
package com.lorvonia.cardforbphc.utils.string;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * A request body: the JSON text as UTF-8, content type application/json.
 */
public class StringEntityExt extends StringEntity {

    public StringEntityExt(String json) throws UnsupportedEncodingException {
        super(json, ContentType.APPLICATION_JSON);
    }

    /**
     * The time of the request; the body is the same as without it.
     */
    public StringEntityExt(String json, Date date) throws UnsupportedEncodingException {
        this(json);
    }
}
