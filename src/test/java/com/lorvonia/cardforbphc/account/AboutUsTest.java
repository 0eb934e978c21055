/*
 * Opens AboutUsActivity, checks the version it shows, then taps the service phone. It confirms the
 * number in the dialog and checks that the dialog's positive button starts a direct call.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialog;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.dialogTitle;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.AboutUsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    @Before
    public void setUp() {
        AccountTestSupport.reset();
    }

    @Test
    public void showsTheVersionAndCallsTheServicePhone() {
        AboutUsActivity activity = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V1.0", text(activity, R.id.aboutus_vname));

        activity.findViewById(R.id.aboutus_phone).performClick();
        Dialog call = dialog();
        // The dialog shows the number with its dash, while the tel: URI below carries the digits
        // alone, so both forms are checked.
        assertEquals("010-55501234", dialogTitle(call));
        call.findViewById(R.id.btn_pos).performClick();
        // This takes the intent that the positive button just started; if the button had started
        // nothing, it would be null and the next line would throw.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, intent.getAction());
        assertEquals("tel:01055501234", intent.getDataString());
    }
}
