package peltelix.mbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bank.BankServer;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.Login;
import peltelix.mbanking.other_screen.MainActivity;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.transaction_screen.AddBeneficiary;
import peltelix.mbanking.transaction_screen.AllBeneficiary;
import peltelix.mbanking.transaction_screen.AllIFTRBeneficiary;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.transaction_screen.MakeIFTRPayment;
import peltelix.mbanking.transaction_screen.MakeNEFTPayment;
import peltelix.mbanking.transaction_screen.ViewBeneficiary;

// Drives the app's screens as a user does, against a fresh bank stand-in for each test
@RunWith(RobolectricTestRunner.class)
public abstract class BankTest {
    static final String MOBILE = "9876543210", MPIN = "1234", TPIN = "654321", ACC = "10000000001", ACC2 = "10000000002";
    static final String NEW_MOBILE = "9123456780", NEW_MPIN = "4321", NEW_ACC = "20000000001";
    protected BankServer bank;
    private HttpServer fake;

    @Before
    public void startBank() {
        // EndPoints reads the address once, so every test's bank listens on the same port
        if (System.getProperty("mbanking.base_url") == null) {
            bank = BankServer.start(0);
            System.setProperty("mbanking.base_url", "http://127.0.0.1:" + bank.port() + "/mbanking");
        } else {
            bank = BankServer.start(bankPort());
        }
    }

    static int bankPort() {
        return Integer.parseInt(System.getProperty("mbanking.base_url").replaceAll(".*:(\\d+)/.*", "$1"));
    }

    @After
    public void stopBank() {
        bank.stop();
        if (fake != null) {
            fake.stop(0);
        }
    }

    // Stops the bank and answers every call on its port with the status reply[0] and the body reply[1]
    void fakeBank(final String[] reply) throws IOException {
        bank.stop();
        fake = HttpServer.create(new InetSocketAddress("127.0.0.1", bankPort()), 0);
        fake.createContext("/", ex -> {
            byte[] body = reply[1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    // Clicks a view that starts a server call and waits until its progress dialog is gone
    static void clickAndWait(View view) throws Exception {
        view.performClick();
        awaitCall();
    }

    static void awaitCall() throws Exception {
        final Dialog pd = ShadowDialog.getLatestDialog();
        assertTrue("no server call started", pd instanceof TransparentProgressDialog);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !pd.isShowing();
            }
        });
    }

    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The activity the app started last, built as the system would
    static <T extends Activity> T next(Class<T> cls) {
        Intent intent = started();
        assertTrue("no activity started", intent != null);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void clickRow(ListView list, int position) {
        list.performItemClick(row(list, position), position, position);
    }

    static Login startApp() {
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return next(Login.class);
    }

    static MainActivity login(String mobile, String mpin) throws Exception {
        Login login = startApp();
        type(login, R.id.editText1, mobile);
        type(login, R.id.editText3, mpin);
        clickAndWait(login.findViewById(R.id.button));
        return next(MainActivity.class);
    }

    static MainMenu openAccount(String accNo) throws Exception {
        ListView accounts = login(MOBILE, MPIN).findViewById(R.id.lvProducts);
        int position = ACC.equals(accNo) ? 0 : 1;
        assertEquals(accNo, text(row(accounts, position), R.id.accno));
        accounts.performItemClick(row(accounts, position), position, position);
        awaitCall();
        return next(MainMenu.class);
    }

    // The number the bank texted last: an OTP or a new MPIN
    String texted() {
        String sms = bank.sms.get(bank.sms.size() - 1);
        return sms.replaceAll(".*?(?:OTP|MPIN is) (\\d+).*", "$1");
    }

    // Adds a beneficiary of another bank from the Add Beneficiary screen, looking its branch up by IFSC
    static AddBeneficiary addBeneficiary(MainMenu menu, String name, String accNo) throws Exception {
        menu.findViewById(R.id.addbenefi).performClick();
        dialog().findViewById(R.id.addbeneBT).performClick();
        AddBeneficiary add = next(AddBeneficiary.class);
        type(add, R.id.beneficiaryname, name);
        type(add, R.id.ifdccode, "OTHB0001234");
        clickAndWait(add.findViewById(R.id.button2));
        type(add, R.id.accnore, accNo);
        type(add, R.id.conaccnore, accNo);
        add.findViewById(R.id.button).performClick();
        clickAndWait(dialog().findViewById(R.id.button1));
        return add;
    }

    // Authorises the first beneficiary waiting for it with the OTP the bank texted
    ViewBeneficiary authorise(MainMenu menu) throws Exception {
        menu.findViewById(R.id.addbenefi).performClick();
        dialog().findViewById(R.id.authorizedBeneficiary).performClick();
        ViewBeneficiary view = next(ViewBeneficiary.class);
        clickRow((ListView) view.findViewById(R.id.lvProducts), 0);
        type(dialog(), R.id.editText1, texted());
        clickAndWait(dialog().findViewById(R.id.button1));
        return view;
    }

    // Logs in, adds and authorises a beneficiary, and opens the NEFT screen for it
    MakeNEFTPayment neftScreen() throws Exception {
        MainMenu menu = openAccount(ACC);
        addBeneficiary(menu, "RAVI", "123456789012");
        authorise(next(MainMenu.class));
        return payScreen(next(MainMenu.class), R.id.makenfet, MakeNEFTPayment.class);
    }

    // Opens the NEFT or RTGS screen for the first authorised beneficiary
    static <T extends Activity> T payScreen(MainMenu menu, int tile, Class<T> screen) throws Exception {
        clickAndWait(menu.findViewById(tile));
        clickRow((ListView) next(AllBeneficiary.class).findViewById(R.id.lvProducts), 0);
        return next(screen);
    }

    // Enters an amount on a NEFT or RTGS screen and confirms it
    static void pay(Activity screen, String amount) throws Exception {
        type(screen, R.id.editText1, amount);
        screen.findViewById(R.id.button).performClick();
        clickAndWait(dialog().findViewById(R.id.button1));
    }

    // Opens the fund-transfer payees from the main menu
    static AllIFTRBeneficiary payees(MainMenu menu) throws Exception {
        menu.findViewById(R.id.funndtran).performClick();
        clickAndWait(dialog().findViewById(R.id.makefuntran));
        return next(AllIFTRBeneficiary.class);
    }

    static void fill(MakeIFTRPayment p, String accNo) {
        type(p, R.id.beneficiaryname, "RAVI KUMAR");
        type(p, R.id.baneaccno1, accNo);
        type(p, R.id.conaccnore, accNo);
    }

    // Transfers to customer B as a new payee (none saved yet); returns the menu the app goes back to
    static MainMenu transfer(MainMenu menu, String amount) throws Exception {
        payees(menu);
        MakeIFTRPayment p = next(MakeIFTRPayment.class);
        fill(p, NEW_ACC);
        type(p, R.id.amount, amount);
        p.findViewById(R.id.button).performClick();
        clickAndWait(dialog().findViewById(R.id.button1));
        return next(MainMenu.class);
    }
}
