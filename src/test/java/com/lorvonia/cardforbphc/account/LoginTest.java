/*
 * Logs in through LoginActivity against the stub server and checks what a success stores. That
 * means the session and keys read back through AccountUtil, the account bean in Gvariable, and the
 * two records saved under SPUtil's Account store. The second test meets each refusal and a server
 * error, and checks that none of them stores anything.
 */
package com.lorvonia.cardforbphc.account;

import static com.lorvonia.cardforbphc.account.AccountTestSupport.clickForToast;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.freshMobile;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.login;
import static com.lorvonia.cardforbphc.account.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvonia.cardforbphc.R;
import com.lorvonia.cardforbphc.activity.LoginActivity;
import com.lorvonia.cardforbphc.testing.Faults;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.utils.account.SPUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Account;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        AccountTestSupport.reset();
    }

    @Test
    public void loginStoresTheSessionTheKeysAndTheAccount() {
        String mobile = freshMobile();
        Account account = AccountTestSupport.server.accounts.create(mobile, "secret1");

        LoginActivity activity = login(mobile, "secret1");

        Context context = RuntimeEnvironment.getApplication();
        assertTrue(activity.isFinishing());
        assertTrue(AccountUtil.isLogin(context));
        assertEquals(mobile, AccountUtil.getMobile(context));
        // Each stored value is compared with the server's own account record, so two fields saved
        // into each other's place would show as a mismatch.
        assertEquals(account.token, AccountUtil.getToken(context));
        assertEquals(account.batchNo, AccountUtil.getBranchNo(context));
        assertEquals(account.tdek, AccountUtil.getTDEK(context));
        assertEquals(account.pik, AccountUtil.getPIK(context));
        assertEquals(account.mak, AccountUtil.getMAK(context));
        assertEquals(mobile, Gvariable.AccountBean.getMobile());
        // A new account comes back with bind flag "0", the value the profile screen shows as not
        // bound.
        assertEquals("0", Gvariable.AccountBean.getBflag());
        assertEquals(account.registerDate, Gvariable.AccountBean.getRdate());
        // The saved strings are only checked to contain a value from the reply, which ties them to
        // this login without fixing their format.
        assertTrue(SPUtil.getString(context, "Account", "logininfo", "").contains(account.batchNo));
        assertTrue(SPUtil.getString(context, "Account", "accountinfo", "").contains(account.registerDate));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        String mobile = freshMobile();
        AccountTestSupport.server.accounts.create(mobile, "secret1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // The fields are filled one at a time, so each click meets the next check: empty name,
        // empty password, then the server's refusal.
        assertEquals("用户名不能为空", clickForToast(activity, R.id.login_loginbtn));
        type(activity, R.id.login_username, mobile);
        assertEquals("密码不能为空", clickForToast(activity, R.id.login_loginbtn));
        type(activity, R.id.login_password, "wrong-one");
        assertEquals("用户名或密码错误", clickForToast(activity, R.id.login_loginbtn));
        // an HTTP 500 with a plain-text page is reported too
        Faults.plainTextErrors();
        type(activity, R.id.login_password, "secret1");
        assertEquals("服务网络异常，请稍后重试", clickForToast(activity, R.id.login_loginbtn));

        assertFalse(activity.isFinishing());
        // Neither the refusals nor the error leave a token or an account bean behind.
        assertNull(AccountUtil.getToken(activity));
        assertNull(Gvariable.AccountBean);
    }
}
