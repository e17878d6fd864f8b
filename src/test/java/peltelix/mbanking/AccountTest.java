/*
 * Robolectric tests of the account menu: the details and balance shown for a chosen account, the
 * balance enquiry and branch address, the mini statement, and the pending-transaction badge that
 * opens the transaction list. Each test logs in through the BankTest helpers. Expected statement
 * dates are built by day() as a number of days before the run.
 */
package peltelix.mbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

import peltelix.mbanking.model.BadgeDrawable;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.transaction_screen.MiniStatement;
import peltelix.mbanking.transaction_screen.ViewTransaction;

public class AccountTest extends BankTest {
    static String day(long ago) {
        // day(0) is today; day(16) is 16 × 86,400,000 ms earlier. The English locale keeps month
        // abbreviations the same whatever the host locale is.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - ago * 86400000L));
    }

    @Test
    public void pickedAccountShowsCustomerAndBalanceOnTap() throws Exception {
        MainMenu menu = openAccount(ACC);
        View v = menu.getWindow().getDecorView();
        assertEquals(ACC, text(v, R.id.accno));
        assertEquals("Asha Verma", text(v, R.id.accname));
        assertEquals("21 Green Park Pune 411001", text(v, R.id.addresss));
        assertEquals(MOBILE, text(v, R.id.mobile));
        assertEquals(menu.getString(R.string.viewbalance), text(v, R.id.balance));
        // The tap swaps the viewbalance label for the figure with no wait, so no progress dialog
        // is involved.
        v.findViewById(R.id.balance).performClick();
        assertEquals("500000.00 RS", text(v, R.id.balance));
    }

    @Test
    public void balanceEnquiryAndBranchAddress() throws Exception {
        View v = openAccount(ACC2).getWindow().getDecorView();
        // Balance enquiry does call the server, so it is awaited; the second account's balance
        // lands in the same field.
        clickAndWait(v.findViewById(R.id.balanceinq));
        assertEquals("250000.00 RS", text(v, R.id.balance));
        v.findViewById(R.id.branchaddress).performClick();
        assertEquals("Acc NO : " + ACC2 + "\n\nBranch Address : MAIN BRANCH,12 Market Road,PUNE,\n\nBranch Contact : 0201234567",
                text(dialog().getWindow().getDecorView(), R.id.textView5));
    }

    @Test
    public void miniStatementListsLedgerAndCurrentBalance() throws Exception {
        MainMenu menu = openAccount(ACC);
        clickAndWait(menu.findViewById(R.id.ministmt));
        ListView list = next(MiniStatement.class).findViewById(R.id.lvProducts);
        // Four entries followed by a current-balance row, which reuses the date and amount fields.
        assertEquals(5, list.getAdapter().getCount());
        View dr = row(list, 0), cr = row(list, 2), cur = row(list, 4);
        assertEquals(day(16) + " Electricity bill 1250.00 DR",
                text(dr, R.id.date) + " " + text(dr, R.id.particulars) + " " + text(dr, R.id.amount));
        // Debit amounts are shown in red and credits in blue.
        assertEquals(Color.RED, ((TextView) dr.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals(day(20) + " Salary credit 45000.00 CR",
                text(cr, R.id.date) + " " + text(cr, R.id.particulars) + " " + text(cr, R.id.amount));
        assertEquals(Color.BLUE, ((TextView) cr.findViewById(R.id.amount)).getCurrentTextColor());
        assertEquals("Current Balance 500000.00 RS", text(cur, R.id.date) + " " + text(cur, R.id.amount));

        // no records: the message shows and the menu stays; an entry without its fields leaves no transaction open
        String[] reply = {"200", "No Record Found"};
        fakeBank(reply);
        clickAndWait(menu.findViewById(R.id.ministmt));
        assertEquals("No Record Found", toast());
        assertFalse(menu.isFinishing());
        reply[1] = "[{\"Date\":\"01-Dec-2026\"}]";
        clickAndWait(menu.findViewById(R.id.ministmt));
        assertEquals("No value for Particulars", toast());
        assertFalse(Splash.db.inTransaction());
    }

    @Test
    public void pendingBadgeOpensTransactionList() throws Exception {
        pay(neftScreen(), "1000");
        MainMenu menu = next(MainMenu.class);
        // The badge updates asynchronously after the payment, so the test polls until the bell
        // exists and its badge layer draws the text 1.
        await(() -> {
            ActionMenuItemView bell = menu.findViewById(R.id.action_notifications);
            if (bell == null) return false;
            Drawable badge = ((LayerDrawable) bell.getItemData().getIcon()).findDrawableByLayerId(R.id.ic_badge);
            assertTrue(badge instanceof BadgeDrawable);
            // Drawing onto a 40x40 bitmap and reading the shadow canvas's text history is how the
            // test sees the count, since BadgeDrawable keeps it private.
            Canvas canvas = new Canvas(Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
            badge.setBounds(0, 0, 40, 40);
            badge.draw(canvas);
            return shadowOf(canvas).getTextHistoryCount() > 0 && "1".equals(shadowOf(canvas).getDrawnTextEvent(0).text);
        });
        menu.findViewById(R.id.action_notifications).performClick();
        ViewTransaction view = next(ViewTransaction.class);
        View r = row((ListView) view.findViewById(R.id.lvProducts), 0);
        // The row joins date, beneficiary account, name, payment type, amount, order number and
        // status; 1000 shows as 1000.0. This date uses the default locale, unlike day().
        assertEquals(new SimpleDateFormat("dd-MMM-yyyy").format(new Date()) + " 123456789012 RAVI NEFT 1000.0 1 P",
                text(r, R.id.date) + " " + text(r, R.id.baneaccno) + " " + text(r, R.id.beneficiaryname1) + " "
                + text(r, R.id.paymenttype) + " " + text(r, R.id.amount) + " " + text(r, R.id.orderno) + " " + text(r, R.id.statusb));
        // Only the hh:mm:ss shape of the time is checked, since the exact second varies.
        assertTrue(text(r, R.id.time).matches("\\d\\d:\\d\\d:\\d\\d"));
        // With one pending payment, the total shown equals that payment's amount.
        assertEquals("1000.0", ((TextView) view.findViewById(R.id.totalamount)).getText().toString());
    }
}
