package com.lorvonia.cardforbphc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvonia.cardforbphc.bean.CacheBean;
import com.lorvonia.cardforbphc.utils.check.CheckDataFormat;
import com.lorvonia.cardforbphc.utils.database.BphcDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheAndFormatTest {

    @Test
    public void cacheKeepsTheLatestReplyPerKey() {
        BphcDB db = new BphcDB(RuntimeEnvironment.getApplication());
        assertNull(db.find("k"));
        db.insert("k", "first");
        db.update("k", "second");
        CacheBean bean = db.find("k");
        assertEquals("second", bean.getCacheContent());
        assertTrue(System.currentTimeMillis() - bean.getCacheDate().getTime() < 60_000);
    }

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
