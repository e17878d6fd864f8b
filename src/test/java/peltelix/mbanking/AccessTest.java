/*
 * Robolectric tests of login, first TPIN setup, MPIN and TPIN changes, MPIN reset, the drawer
 * links and login error handling, all driven through the BankTest helpers against a local bank
 * server. The helpers here read one value from the app's local database, pick drawer items, answer
 * the latest alert and fill the PIN fields of whichever dialog is showing. Results are checked
 * through toasts, started intents and the rows stored in UserInfo and AccountMaster.
 */
package peltelix.mbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.design.widget.NavigationView;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.DevelopedBy;
import peltelix.mbanking.other_screen.Login;
import peltelix.mbanking.other_screen.MainActivity;
import peltelix.mbanking.other_screen.MyProfile;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.EndPoints;

public class AccessTest extends BankTest {
    static String db(String sql) {
        // stringForQuery returns the first column of the first row and throws if there are no
        // rows, so queries here use aggregates or tables expected to be filled.
        return DatabaseUtils.stringForQuery(Splash.db, sql, null);
    }

    static void nav(MainActivity a, int id) {
        // Calls the activity's drawer handler directly with the menu item, so no drawer has to be
        // opened.
        a.onNavigationItemSelected(((NavigationView) a.findViewById(R.id.nav_view)).getMenu().findItem(id));
    }

    // Answers the latest AlertDialog with yes and returns the dial intent it starts
    static String yesDials() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the click's handler run before the started intent is read.
        idle();
        Intent i = started();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        return i.getDataString();
    }

    static void viewOpens(Activity a, String url) {
        a.findViewById(R.id.textView10).performClick();
        Intent i = started();
        assertEquals(Intent.ACTION_VIEW + " " + url, i.getAction() + " " + i.getDataString());
    }

    static void typePins(String... pins) {
        for (int k = 0; k < pins.length; k++) {
            // PIN fields fill from the end: with two pins, k + 3 - 2 gives indexes 1 and 2
            // (editText2, editText3); three pins fill editText1 to editText3.
            type(dialog(), new int[]{R.id.editText1, R.id.editText2, R.id.editText3}[k + 3 - pins.length], pins[k]);
        }
    }

    // Logs in customer B, who has no transaction PIN yet, so the app asks for one
    static Login loginWithoutTpin() throws Exception {
        Login l = startApp();
        type(l, R.id.editText1, NEW_MOBILE);
        type(l, R.id.editText3, NEW_MPIN);
        clickAndWait(l.findViewById(R.id.button));
        return l;
    }

    // Sets a TPIN in the dialog that asks for it and checks that the app stored it and went on
    static void setTpin(Activity a) throws Exception {
        typePins("112233", "112233");
        // Both fields carry the same six digits, so the match check passes and the call goes to
        // the server.
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals(a.getString(R.string.tpinsetsuccess), toast());
        next(MainActivity.class);
        assertEquals("112233", db("SELECT TPIN FROM UserInfo"));
    }

    @Test
    public void firstLoginSetsTheTransactionPin() throws Exception {
        setTpin(loginWithoutTpin());
    }

    @Test
    public void splashAsksForTheTransactionPinStillMissingFromTodaysLogin() throws Exception {
        Login l = loginWithoutTpin();
        // After button2 on the TPIN dialog, a fresh Splash run of 1.5 s must show the dialog
        // again; setTpin then finishes with the same login.
        dialog().findViewById(R.id.button2).performClick();
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(dialog().isShowing());
        setTpin(l);
    }

    @Test
    public void resetMpinTextsANewMpinThatLogsIn() throws Exception {
        Login l = startApp();
        l.findViewById(R.id.resetpin).performClick();
        type(dialog(), R.id.editText1, MOBILE);
        type(dialog(), R.id.editText2, ACC);
        dialog().findViewById(R.id.button1).performClick();
        // Only the second button1, in the follow-up dialog, starts a server call, so only it is
        // awaited.
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals(l.getString(R.string.pinresetsuccess), toast());
        assertEquals(Splash.class.getName(), started().getComponent().getClassName());
        // texted() reads the new MPIN from the bank's last SMS, so logging in with it proves the
        // reset worked.
        login(MOBILE, texted());
    }

    @Test
    public void drawerLinksShareDialAndLogout() throws Exception {
        MainActivity a = login(MOBILE, MPIN);
        nav(a, R.id.myprofile);
        // started() takes intents in the order they were started, so each one is read before the
        // next drawer item is picked.
        viewOpens(next(MyProfile.class), "http://www.examplebank.example/");
        nav(a, R.id.tutoevideo);
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        nav(a, R.id.share);
        Intent share = started();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps an ACTION_SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        a.findViewById(R.id.fab).performClick();
        assertEquals("tel:0201234567", yesDials());
        nav(a, R.id.logout);
        dialog().findViewById(R.id.button1).performClick();
        // Logout must empty both tables; the query returns both counts as one string, giving "0
        // 0".
        assertEquals("0 0", db("SELECT (SELECT COUNT(*) FROM UserInfo) || ' ' || COUNT(*) FROM AccountMaster"));
    }

    @Test
    public void developedByShowsVersionAndDials() throws Exception {
        nav(login(MOBILE, MPIN), R.id.developedby);
        DevelopedBy d = next(DevelopedBy.class);
        assertEquals("mBanking V 1.0", text(d.getWindow().getDecorView(), R.id.version));
        d.findViewById(R.id.no).performClick();
        assertEquals("tel:" + d.getString(R.string.no1), yesDials());
    }

    @Test
    public void changedMpinAndTpinAreStoredAndTakenByTheBank() throws Exception {
        MainActivity a = login(MOBILE, MPIN);
        // The pin column is empty after login and stays so after the change below.
        assertEquals("", db("SELECT pin FROM UserInfo"));
        nav(a, R.id.myprofile);
        MyProfile p = next(MyProfile.class);
        p.findViewById(R.id.button1).performClick();
        typePins(MPIN, "5678", "5678");
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals(p.getString(R.string.pinchangesuccess), toast());
        p.findViewById(R.id.button2).performClick();
        typePins(TPIN, "111222", "111222");
        clickAndWait(dialog().findViewById(R.id.button1));
        assertEquals(p.getString(R.string.tpinchangesuccess), toast());
        // pin is empty, so the result is '' || ' ' || '111222', which starts with a space.
        assertEquals(" 111222", db("SELECT pin || ' ' || TPIN FROM UserInfo"));
        nav(a, R.id.exit);
        // Exiting and logging in with the new MPIN shows the bank took the change; the TPIN is
        // stored again afterwards.
        dialog().findViewById(R.id.button1).performClick();
        login(MOBILE, "5678");
        assertEquals("111222", db("SELECT TPIN FROM UserInfo"));
    }

    @Test
    public void loginWebsiteLink() {
        viewOpens(startApp(), "http://www.society-site.example/");
    }

    @Test
    public void formsRefuseBadInput() throws Exception {
        Login l = startApp();
        // A five-digit mobile is refused on the device: a toast shows and no progress dialog
        // opens.
        type(l, R.id.editText1, "98765");
        type(l, R.id.editText3, MPIN);
        l.findViewById(R.id.button).performClick();
        assertEquals(l.getString(R.string.mobile), toast());
        assertFalse(dialog() instanceof TransparentProgressDialog);

        type(l, R.id.editText1, NEW_MOBILE);
        type(l, R.id.editText3, NEW_MPIN);
        clickAndWait(l.findViewById(R.id.button));
        // A five-digit TPIN is refused with the newtpin message before any call is made.
        typePins("12345", "12345");
        dialog().findViewById(R.id.button1).performClick();
        assertEquals(l.getString(R.string.newtpin), toast());

        dialog().findViewById(R.id.button2).performClick();
        type(l, R.id.editText1, MOBILE);
        type(l, R.id.editText3, MPIN);
        clickAndWait(l.findViewById(R.id.button));
        MainActivity a = next(MainActivity.class);
        nav(a, R.id.myprofile);
        next(MyProfile.class).findViewById(R.id.button1).performClick();
        // The new MPIN and its repeat differ, so the change is refused before any server call.
        typePins(MPIN, "5678", "5679");
        dialog().findViewById(R.id.button1).performClick();
        assertEquals(l.getString(R.string.passwordnotmatch), toast());
    }

    @Test
    public void loginFailuresShowTheServerOrStatusMessage() throws Exception {
        Login l = startApp();
        type(l, R.id.editText1, MOBILE);
        type(l, R.id.editText3, "9999");
        clickAndWait(l.findViewById(R.id.button));
        // The server's own message for a wrong MPIN is shown unchanged.
        assertEquals("Invalid MPIN", toast());

        String auth = EndPoints.Authorizationvalue;
        // A wrong Authorization value makes the server deny the call; finally restores it so later
        // tests work even if the wait fails.
        EndPoints.Authorizationvalue = "Basic WRONG";
        try {
            clickAndWait(l.findViewById(R.id.button));
        } finally {
            EndPoints.Authorizationvalue = auth;
        }
        assertEquals("Authorization has been denied for this request", toast());

        // The fake server reads reply on every call, so changing its entries between clicks
        // changes the next answer.
        String[] reply = {"404", ""};
        fakeBank(reply);
        clickAndWait(l.findViewById(R.id.button));
        // Statuses 404 and 500 map to the app's own service-not-found and server-error messages.
        assertEquals(l.getString(R.string.servicenotfound), toast());
        reply[0] = "500";
        clickAndWait(l.findViewById(R.id.button));
        assertEquals(l.getString(R.string.somethingwentwrongatserverend), toast());

        // an account without its fields: the message shows and no transaction stays open
        reply[0] = "200";
        reply[1] = "[{\"AccountNO\":\"" + ACC + "\"}]";
        clickAndWait(l.findViewById(R.id.button));
        assertEquals("No value for AccountName", toast());
        assertFalse(Splash.db.inTransaction());
    }
}
