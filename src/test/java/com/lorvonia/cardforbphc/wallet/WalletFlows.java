/*
 * Puts the app in the logged-in state with a bound card for wallet tests. loginBound() creates and
 * logs in a new stub-server account, then writes the same session into AccountUtil and
 * Gvariable.AccountBean as login and binding would.
 */
package com.lorvonia.cardforbphc.wallet;

import com.lorvonia.cardforbphc.bean.AccountBean;
import com.lorvonia.cardforbphc.testing.StubServerRule;
import com.lorvonia.cardforbphc.utils.account.AccountUtil;
import com.lorvonia.cardforbphc.variable.Gvariable;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

import stubserver.Account;

/** The logged-in, bound state the wallet tests start from, as login and bind leave it. */
final class WalletFlows {

    static final String CARD1 = "10000000000000000001";
    static final String CARD2 = "10000000000000000002";
    /**
     * Seeded from the clock below 100000 so that runs start at varied numbers; incremented for
     * every login so each account gets its own mobile number.
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 100000));

    private WalletFlows() {
    }

    /** A fresh account, logged in on the server and in the app, with the card bound. */
    static Account loginBound(String cardNo, String holder) {
        // Eight zero-padded digits after "137" make an 11-digit number; a counter value of 43
        // gives "13700000043".
        String mobile = String.format("137%08d", NEXT.incrementAndGet());
        Account a = StubServerRule.server().accounts.login(StubServerRule.server().accounts.create(mobile, "pw1234"));
        a.boundCard = cardNo;
        a.name = holder;
        a.level = "1";
        AccountUtil.login(RuntimeEnvironment.getApplication(), mobile, a.token, a.batchNo, a.tdek, a.pik, a.mak);
        // Replaces the global account bean that the screens read their bound state from.
        Gvariable.AccountBean = new AccountBean(a.registerDate, a.bindFlag(), a.name, a.level, mobile, "", "");
        return a;
    }
}
