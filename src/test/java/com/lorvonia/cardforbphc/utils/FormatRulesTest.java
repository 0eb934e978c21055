package com.lorvonia.cardforbphc.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;

import org.junit.Test;

public class FormatRulesTest {

    @Test
    public void formatRulesOfTheForms() {
        assertTrue(CheckDataFormat.checkMobileNo("13812345678"));
        assertFalse(CheckDataFormat.checkMobileNo("12812345678"));
        assertTrue(CheckDataFormat.checkCertificateId("11010519491231002X"));
        assertFalse(CheckDataFormat.checkCertificateId("01010519491231002X"));
        assertTrue(CheckDataFormat.checkCardServicePass("123456"));
        assertFalse(CheckDataFormat.checkCardServicePass("12345a"));
        assertFalse(CheckDataFormat.checkCardNo("12ab"));
    }
}
