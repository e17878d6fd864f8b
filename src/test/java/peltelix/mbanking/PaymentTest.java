package peltelix.mbanking;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.transaction_screen.ViewTransaction;

public class PaymentTest extends BankTest {
    @Test
    public void neftPaymentIsPendingUntilValidatedThenLowersTheBalance() throws Exception {
        pay(neftScreen(), "1000");
        MainMenu menu = next(MainMenu.class);
        Cursor c = Splash.db.rawQuery("SELECT trantype, validationstatus, amount FROM TransactionDetail", null);
        c.moveToFirst();
        assertEquals("NEFT P 1000.0", c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2));

        menu.findViewById(R.id.viewtransaction).performClick();
        ViewTransaction view = next(ViewTransaction.class);
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        type(dialog(), R.id.editText1, texted());
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("NEFT completed successfully", toast());
        ViewTransaction after = next(ViewTransaction.class);
        assertEquals("Y", text(row((ListView) after.findViewById(R.id.lvProducts), 0), R.id.statusb));

        after.onBackPressed();
        MainMenu again = next(MainMenu.class);
        clickAndWait(again.findViewById(R.id.balanceinq));
        assertEquals("498995.00 RS", ((TextView) again.findViewById(R.id.balance)).getText().toString());
    }
}
