/*
 * Checks the app's first steps: startApp must leave seven named tables in Splash.db, and logging
 * in lists two accounts, ACC then ACC2.
 */
package peltelix.mbanking;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;

import org.junit.Test;

import peltelix.mbanking.other_screen.Splash;

public class StartTest extends BankTest {
    @Test
    public void splashCreatesTablesAndOpensLogin() {
        startApp();
        Cursor c = Splash.db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name IN "
                + "('UserInfo','AccountMaster','Mini_Statement','Valid_Beneficiary','Iftr_Beneficiary','InValid_Beneficiary','TransactionDetail')", null);
        // Counts only the listed names, so extra tables do not matter, but a missing one gives
        // fewer than 7.
        assertEquals(7, c.getCount());
    }

    @Test
    public void loginListsTheAccounts() throws Exception {
        ListView accounts = login(MOBILE, MPIN).findViewById(R.id.lvProducts);
        assertEquals(2, accounts.getAdapter().getCount());
        assertEquals(ACC, text(row(accounts, 0), R.id.accno));
        assertEquals(ACC2, text(row(accounts, 1), R.id.accno));
    }
}
