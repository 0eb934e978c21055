package com.lorvonia.cardforbphc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvonia.cardforbphc.utils.log.RechargeLogUtils;
import com.lorvonia.cardforbphc.utils.sharedpreferences.SharedPreferencesUtils;
import com.lorvonia.cardforbphc.wallet.CardInitRechargeResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @Test
    public void pendingRechargeSurvivesInPrefsAndTheLogTakesNull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertNull(SharedPreferencesUtils.readObject(context, "Account@13812345678", "Recharge-cardInfo"));
        CardInitRechargeResponse init = new CardInitRechargeResponse();
        init.setOldBalance(1000);
        init.setMAC1("AABBCCDD");
        SharedPreferencesUtils.saveObject(context, "Account@13812345678", "Recharge-cardInfo", init);

        CardInitRechargeResponse back = (CardInitRechargeResponse) SharedPreferencesUtils.readObject(context, "Account@13812345678", "Recharge-cardInfo");
        assertEquals(1000, back.getOldBalance());
        assertEquals("AABBCCDD", back.getMAC1());

        RechargeLogUtils.getInstance(context).outPutLog("tac=1234ABCD");
        RechargeLogUtils.getInstance(context).outPutLog(null);
        String log = new String(Files.readAllBytes(new File(context.getFilesDir(), RechargeLogUtils.LOG_FILE).toPath()), "UTF-8");
        assertTrue(log.contains("tac=1234ABCD\n"));
        assertTrue(log.endsWith("null\n"));
    }
}
