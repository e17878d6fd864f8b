/*
 * Exercises NEFT, RTGS and fund-transfer payments. A payment is stored locally in
 * TransactionDetail with status P, then validated from the transaction list with the texted OTP;
 * after that its row shows Y, and a balance inquiry shows the debit. Other tests check the amount
 * checks the screens make before any confirmation, the NEFT commission slabs, OTP resend, expiry
 * (status Z) and TPIN refusal (status X). The private validate pair, status and lastTransaction
 * share these steps, and status and validate both act on row 0 of the list.
 */
package peltelix.mbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.transaction_screen.AllIFTRBeneficiary;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.transaction_screen.MakeIFTRPayment;
import peltelix.mbanking.transaction_screen.MakeNEFTPayment;
import peltelix.mbanking.transaction_screen.MakeRTGSPayment;
import peltelix.mbanking.transaction_screen.ViewTransaction;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.Utility;

public class PaymentTest extends BankTest {
    @Test
    public void neftPaymentIsPendingUntilValidatedThenLowersTheBalance() throws Exception {
        pay(neftScreen(), "1000");
        MainMenu menu = next(MainMenu.class);
        Cursor c = Splash.db.rawQuery("SELECT trantype, validationstatus, amount FROM TransactionDetail", null);
        c.moveToFirst();
        // getDouble renders the amount as 1000.0, so the string reads type, status P and amount.
        assertEquals("NEFT P 1000.0", c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2));

        ViewTransaction after = validate(menu);
        assertEquals("NEFT completed successfully", toast());
        assertEquals("Y", status(after));

        after.onBackPressed();
        MainMenu again = next(MainMenu.class);
        clickAndWait(again.findViewById(R.id.balanceinq));
        // 498995.00 is 1005 below 500000.00, the starting balance also implied by the
        // fund-transfer test (480000.00 after paying 20000). The 1005 is the 1000 paid plus a 5
        // commission, the lowest slab in neftCommissionSlabs.
        assertEquals("498995.00 RS", ((TextView) again.findViewById(R.id.balance)).getText().toString());
    }

    @Test
    public void rtgsPaymentIsPendingUntilValidated() throws Exception {
        MainMenu menu = openAccount(ACC);
        // An authorised beneficiary is set up first, so the RTGS screen has someone to pay.
        addBeneficiary(menu, "RAVI", "123456789012");
        authorise(next(MainMenu.class));
        // 250000 is above the 199999 that the on-screen check refuses.
        pay(payScreen(next(MainMenu.class), R.id.makertgf, MakeRTGSPayment.class), "250000");
        // The reply names a release date, which changes from day to day, so only the prefix is
        // compared.
        assertTrue(toast().startsWith("RTGS shall be released on "));
        menu = next(MainMenu.class);
        assertEquals("RTGS P 250000.0", lastTransaction());
        assertEquals("Y", status(validate(menu)));
        assertEquals("RTGS completed successfully", toast());
    }

    @Test
    public void fundTransferToNewPayeeIsDebitedAfterOtpAndSavesThePayee() throws Exception {
        MainMenu menu = transfer(openAccount(ACC), "20000");
        assertEquals(menu.getString(R.string.transactionsuccess), toast());
        assertEquals("IFTR P 20000.0", lastTransaction());
        ViewTransaction view = validate(menu);
        assertEquals("Fund transfer completed successfully", toast());
        assertEquals("Y", status(view));

        view.onBackPressed();
        menu = next(MainMenu.class);
        clickAndWait(menu.findViewById(R.id.balanceinq));
        // 480000.00 is the 500000.00 start less exactly the 20000, so no commission is taken on a
        // fund transfer.
        assertEquals("480000.00 RS", ((TextView) menu.findViewById(R.id.balance)).getText().toString());

        clickRow((ListView) payees(menu).findViewById(R.id.lvProducts), 0);
        MakeIFTRPayment saved = next(MakeIFTRPayment.class);
        assertEquals("RAVI KUMAR " + NEW_ACC, ((TextView) saved.findViewById(R.id.beneficiaryname)).getText()
                + " " + ((TextView) saved.findViewById(R.id.baneaccno1)).getText());
        // On the form opened from a saved payee, the account number is locked.
        assertFalse(saved.findViewById(R.id.baneaccno1).isFocusable());
    }

    @Test
    public void transferFromTheViewPayeesButtonIsValidatedAsAFundTransfer() throws Exception {
        MainMenu menu = openAccount(ACC);
        menu.findViewById(R.id.funndtran).performClick();
        clickAndWait(dialog().findViewById(R.id.viewBeneficiary1));
        next(AllIFTRBeneficiary.class);
        // No row is clicked, so the payee list is expected to hand straight on to the payment
        // form.
        MakeIFTRPayment p = next(MakeIFTRPayment.class);
        fill(p, NEW_ACC);
        type(p, R.id.amount, "100");
        p.findViewById(R.id.button).performClick();
        // button1 of the confirmation dialog sends the transfer.
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("IFTR P 100.0", lastTransaction());
        assertEquals("Y", status(validate(next(MainMenu.class))));
    }

    @Test
    public void mistypedOtpKeepsTheTransferPendingAndTheResentOtpValidatesIt() throws Exception {
        transfer(openAccount(ACC), "100").findViewById(R.id.viewtransaction).performClick();
        ViewTransaction view = next(ViewTransaction.class);
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        // Picks a code that cannot equal the texted OTP, using 111111 only when the real one is
        // 000000.
        type(dialog(), R.id.editText1, texted().equals("000000") ? "111111" : "000000");
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("Invalid OTP", toast());
        // A failed validation reopens the list, where the row is still P.
        view = next(ViewTransaction.class);
        assertEquals("P", status(view));

        // Counting texts before and after shows that the resend sent exactly one new SMS.
        int sent = bank.sms.size();
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        // button3 asks for a new OTP, and button1 of the dialog that follows confirms the request.
        dialog().findViewById(R.id.button3).performClick();
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals("OTP sent on Registered Mobile !", toast());
        assertEquals(sent + 1, bank.sms.size());
        // validate(ViewTransaction) types texted(), which is now the resent OTP.
        assertEquals("Y", status(validate(next(ViewTransaction.class))));
        assertEquals("Fund transfer completed successfully", toast());
    }

    @Test
    public void neftCommissionSlabs() {
        // Each limit is paired with the amount one paisa above it, and the limit itself stays in
        // the lower slab: 25000 costs 5, while 25000.01 costs 10.
        double[] amounts = {25000, 25000.01, 100000, 100000.01, 200000, 200000.01, 500000, 500000.01};
        int[] fees = {5, 10, 10, 20, 20, 30, 30, 40};
        for (int i = 0; i < fees.length; i++) {
            // The amount is used as the failure message, so a failing slab names itself.
            assertEquals("" + amounts[i], fees[i], Utility.neft_commission(amounts[i]));
        }
    }

    @Test
    public void neftZeroAndRtgsUnderMinimumAreRefusedOnScreen() throws Exception {
        MakeNEFTPayment neft = neftScreen();
        // Zero and a lone dot both fail the amount check, since a dot is not a number.
        assertRefused(neft, R.id.editText1, "0", neft.getString(R.string.amount));
        assertRefused(neft, R.id.editText1, ".", neft.getString(R.string.amount));
        neft.onBackPressed();
        MakeRTGSPayment rtgs = payScreen(next(MainMenu.class), R.id.makertgf, MakeRTGSPayment.class);
        // 199999 is under the RTGS minimum, so it gets the amoutvalless message instead.
        assertRefused(rtgs, R.id.editText1, "199999", rtgs.getString(R.string.amoutvalless));
        assertRefused(rtgs, R.id.editText1, ".", rtgs.getString(R.string.amount));
    }

    @Test
    public void fundTransferChecksAccountLengthAndLimit() throws Exception {
        payees(openAccount(ACC));
        MakeIFTRPayment p = next(MakeIFTRPayment.class);
        // A 10-digit account number is refused with accno11 even though the amount is valid.
        fill(p, "2000000000");
        assertRefused(p, R.id.amount, "100", p.getString(R.string.accno11));
        fill(p, NEW_ACC);
        // One paisa over the 100000.00 limit; the toast adds the limit in RS.
        assertRefused(p, R.id.amount, "100000.01", p.getString(R.string.amountlimit) + " 100000.00 RS");
        assertRefused(p, R.id.amount, ".", p.getString(R.string.amount));
    }

    @Test
    public void expiredOtpMarksZAndRefusalMarksX() throws Exception {
        MainMenu menu = transfer(openAccount(ACC), "100");
        // With no lifetime left, the OTP has expired by the time validate submits it.
        bank.otpExpirySeconds = 0;
        ViewTransaction view = validate(menu);
        assertEquals("Fund_Transfer OTP Expired", toast());
        assertEquals("Z", status(view));
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        String prompt = ((TextView) dialog().findViewById(R.id.textView5)).getText().toString();
        // The expired row's dialog opens with the resend-and-validate prompt.
        assertTrue(prompt.startsWith(view.getString(R.string.resendandvalidateotp)));

        // The lifetime is restored first, so the next refusal can only come from the TPIN.
        bank.otpExpirySeconds = 300;
        String tpin = ConstantsValue.TPIN;
        // The app-wide TPIN is swapped so that Invalid TPIN comes back. The finally restores it
        // because the static field outlives this test.
        ConstantsValue.TPIN = "111111";
        try {
            type(dialog(), R.id.editText1, texted());
            clickAndWait(dialog().findViewById(R.id.button1));
        } finally {
            ConstantsValue.TPIN = tpin;
        }
        assertEquals("Invalid TPIN", toast());
        view = next(ViewTransaction.class);
        assertEquals("X", status(view));
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        // A refused (X) row offers no action when it is clicked.
        assertEquals(view.getString(R.string.noactiontoperform), toast());
    }

    // Types an amount, submits, and checks the refusal toast and that no confirmation (hence no call) followed
    private static void assertRefused(Activity screen, int field, String amount, String message) {
        type(screen, field, amount);
        Dialog before = dialog();
        screen.findViewById(R.id.button).performClick();
        assertEquals(message, toast());
        assertSame(before, dialog());
    }

    // Validates the latest transaction with the texted OTP; returns the reopened list
    private ViewTransaction validate(MainMenu menu) throws Exception {
        menu.findViewById(R.id.viewtransaction).performClick();
        return validate(next(ViewTransaction.class));
    }

    private ViewTransaction validate(ViewTransaction view) throws Exception {
        // Row 0 is taken to be the transaction just made.
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        type(dialog(), R.id.editText1, texted());
        clickAndWait(dialog().findViewById(R.id.button1));
        return next(ViewTransaction.class);
    }

    private static String status(ViewTransaction view) {
        return text(row((ListView) view.findViewById(R.id.lvProducts), 0), R.id.statusb);
    }

    private static String lastTransaction() {
        // Newest first by INID_No, so the first row is the latest transaction.
        Cursor c = Splash.db.rawQuery("SELECT trantype, validationstatus, amount FROM TransactionDetail ORDER BY INID_No DESC", null);
        c.moveToFirst();
        return c.getString(0) + " " + c.getString(1) + " " + c.getDouble(2);
    }
}
