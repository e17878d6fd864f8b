/*
 * Drives the beneficiary screens end to end with the shared helpers of BankTest, and each test
 * starts from openAccount(ACC). A beneficiary is added, kept in the local InValid_Beneficiary
 * table with the OTP that was texted, authorised from the pending list, and then shown in the list
 * fetched from the bank, where it can be deleted. Fund-transfer payees are listed and removed in
 * the same way. Assertions read screen text through cols and row, and they read toasts and the
 * app's local database through query, which flattens a result set into one string that can be
 * compared.
 */
package peltelix.mbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;

import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.transaction_screen.AddBeneficiary;
import peltelix.mbanking.transaction_screen.AllBeneficiary;
import peltelix.mbanking.transaction_screen.AllIFTRBeneficiary;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.transaction_screen.ViewBeneficiary;

public class BeneficiaryTest extends BankTest {
    /**
     * The expected first row of the beneficiary list, in beneCols order. The type reads Saving
     * here, while the local pending table stores SB (see the add test), so the list shows the type
     * spelled out.
     */
    static final String RAVI = "123456789012|RAVI|OTHER BANK|STATION ROAD|OTHB0001234|Saving";

    // Rows of a local table, columns joined by '|', rows ended by ';'
    static String query(String sql) {
        // Reads through the app's static Splash.db handle, so the checks see what the app itself
        // stored.
        Cursor c = Splash.db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                // Each value is followed by '|' except the row's last, which gets ';'. Two rows of
                // one column give "a;b;", and an empty table gives "". A null column is appended
                // as the text null.
                s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : ";");
            }
        }
        c.close();
        return s.toString();
    }

    // The texts of a list row's views, joined by '|'
    static String cols(View row, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // No separator goes before the first text, so three ids give "a|b|c".
            s.append(s.length() == 0 ? "" : "|").append(text(row, id));
        }
        return s.toString();
    }

    /**
     * Reads only row 0, in the same column order as RAVI.
     */
    static String beneCols(ListView list) {
        return cols(row(list, 0), R.id.accno, R.id.beneficiaryname1, R.id.bankname, R.id.branchname, R.id.ifdccode, R.id.accounttype);
    }

    // Taps a main-menu tile and a dialog button that asks the bank
    static void menuDialog(MainMenu menu, int tile, int button) throws Exception {
        menu.findViewById(tile).performClick();
        clickAndWait(dialog().findViewById(button));
    }

    @Test
    public void addBeneficiaryFillsBranchFromIfscAndStoresItWaitingForOtp() throws Exception {
        AddBeneficiary add = addBeneficiary(openAccount(ACC), "RAVI", "123456789012");
        View form = add.findViewById(android.R.id.content);
        // Bank and branch are filled in on the form from the IFSC lookup, not typed.
        assertEquals("OTHER BANK|STATION ROAD", cols(form, R.id.bankname, R.id.branchname));
        assertEquals(add.getString(R.string.beneficiaryAddedSuccessful), toast());
        next(MainMenu.class);
        // The pending row keeps the account type as SB, together with the same OTP that was texted
        // to the mobile.
        assertEquals(MOBILE + "|" + ACC + "|123456789012|RAVI|OTHER BANK|STATION ROAD|OTHB0001234|SB|" + texted() + ";",
                query("SELECT MOBILE_NO,ACCOUNTNO,BENE_ACCOUNTNO,BENE_NAME,BANK_NAME,BRANCH_NAME,IFSC_CODE,ACCOUNTTYPE,otp FROM InValid_Beneficiary"));
        // Expects exactly one row with an all-digit id. A second row, or an id with other
        // characters, breaks the match.
        assertTrue(query("SELECT BENE_DBID FROM InValid_Beneficiary").matches("\\d+;"));
    }

    @Test
    public void authorisingWithTheOtpListsTheBeneficiary() throws Exception {
        addBeneficiary(openAccount(ACC), "RAVI", "123456789012");
        String dbid = query("SELECT BENE_DBID FROM InValid_Beneficiary").replace(";", "");
        ViewBeneficiary view = authorise(next(MainMenu.class));
        assertEquals(RAVI, beneCols((ListView) view.findViewById(R.id.lvProducts)));
        assertEquals("Beneficiary validated successfully", toast());
        // Validation empties the pending table.
        assertEquals("", query("SELECT * FROM InValid_Beneficiary"));

        menuDialog(next(MainMenu.class), R.id.addbenefi, R.id.viewbeneBT);
        ListView list = next(AllBeneficiary.class).findViewById(R.id.lvProducts);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(RAVI, beneCols(list));
        assertEquals(dbid, text(row(list, 0), R.id.BENE_DBID));
    }

    @Test
    public void deletingABeneficiaryRemovesItAtTheBank() throws Exception {
        addBeneficiary(openAccount(ACC), "RAVI", "123456789012");
        authorise(next(MainMenu.class));
        menuDialog(next(MainMenu.class), R.id.addbenefi, R.id.viewbeneBT);
        clickRow((ListView) next(AllBeneficiary.class).findViewById(R.id.lvProducts), 0);
        // button1 on the row's dialog confirms the delete.
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("Beneficiary deleted successfully", toast());

        MainMenu menu = next(MainMenu.class);
        menuDialog(menu, R.id.addbenefi, R.id.viewbeneBT);
        // With no beneficiaries left, the app only shows a toast, and started() is null, so no
        // list screen is opened.
        assertEquals(menu.getString(R.string.noanyBeneficiary), toast());
        assertNull(started());
    }

    @Test
    public void fundTransferSavesAPayeeThatCanBeDeleted() throws Exception {
        // The transfer is expected to have saved NEW_ACC as a new payee, which is the single row
        // checked below.
        menuDialog(transfer(openAccount(ACC), "100"), R.id.funndtran, R.id.viewBeneficiary1);
        ListView list = next(AllIFTRBeneficiary.class).findViewById(R.id.lvProducts);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("RAVI KUMAR|" + NEW_ACC, cols(row(list, 0), R.id.beneficiaryname1, R.id.accno));
        clickRow(list, 0);
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("Beneficiary removed", toast());

        // Reopening the payee list after the removal must leave the local Iftr_Beneficiary table
        // empty.
        menuDialog(next(MainMenu.class), R.id.funndtran, R.id.viewBeneficiary1);
        assertEquals("", query("SELECT * FROM Iftr_Beneficiary"));
    }

    @Test
    public void addFormRejectsUnknownIfscAndMismatchedAccountNumbers() throws Exception {
        MainMenu menu = openAccount(ACC);
        menu.findViewById(R.id.addbenefi).performClick();
        dialog().findViewById(R.id.addbeneBT).performClick();
        AddBeneficiary add = next(AddBeneficiary.class);
        type(add, R.id.beneficiaryname, "RAVI");
        // An IFSC that the bank does not know is refused, and the field is cleared.
        type(add, R.id.ifdccode, "ZZZZ0000000");
        clickAndWait(add.findViewById(R.id.button2));
        assertEquals("Invalid IFSC Code", toast());
        assertEquals("", text(add.findViewById(android.R.id.content), R.id.ifdccode));

        // A known IFSC is looked up again before the account numbers are typed.
        type(add, R.id.ifdccode, "OTHB0001234");
        clickAndWait(add.findViewById(R.id.button2));
        type(add, R.id.accnore, "123456789012");
        type(add, R.id.conaccnore, "123456789013");
        // Compared by identity afterwards: if the mismatch had opened a confirmation dialog,
        // dialog() would return a different one.
        Dialog before = dialog();
        add.findViewById(R.id.button).performClick();
        assertEquals(add.getString(R.string.accountnotmatch), toast());
        assertSame(before, dialog());
    }

    @Test
    public void wrongOtpIsRejectedByTheBank() throws Exception {
        addBeneficiary(openAccount(ACC), "RAVI", "123456789012");
        MainMenu menu = next(MainMenu.class);
        menu.findViewById(R.id.addbenefi).performClick();
        dialog().findViewById(R.id.authorizedBeneficiary).performClick();
        ViewBeneficiary view = next(ViewBeneficiary.class);
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        // Picks a code that cannot equal the texted OTP, using 111111 only when the real one is
        // 000000.
        type(dialog(), R.id.editText1, texted().equals("000000") ? "111111" : "000000");
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("Invalid OTP", toast());
        // The refused beneficiary stays pending in the local table.
        assertEquals("RAVI;", query("SELECT BENE_NAME FROM InValid_Beneficiary"));
    }
}
