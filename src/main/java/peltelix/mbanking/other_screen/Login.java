/*
 * Signs a user in by mobile number and PIN against a remote service, stores the returned accounts
 * and user details in the local SQLite database through Splash.db, and moves on to MainActivity.
 * The login button checks input lengths and connectivity, then invokeLogin sends a GET request.
 * Its success handler rewrites the AccountMaster and UserInfo tables. When the TPIN value read
 * afterwards is shorter than six characters or all zeros, it opens a dialog that sends a new one
 * through invokeTPIN_Set. A reset link opens a two-step dialog that calls invokeReset_MPIN and
 * returns to Splash on success. Each request shows the shared progress dialog pd and dismisses it
 * in both callbacks.
 */
package peltelix.mbanking.other_screen;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.SQLOperation;
import peltelix.mbanking.utils.Utility;

/**
 * Fields hold the main form views and the progress dialog shared by all three requests. The reset
 * dialog declares its own local mobileET, which hides the field inside its listeners.
 */
public class Login extends AppCompatActivity {

    EditText mobileET, pinET;
    TextView websitelinkTV, resetpintv;
    Button loginBT, getPinBT;
    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        // Created once here and shown by each invoke method before its request. Success handlers
        // check isShowing before dismissing, and failure handlers dismiss directly.
        pd = new TransparentProgressDialog(Login.this, R.drawable.reload);
        mobileET = (EditText) findViewById(R.id.editText1);
        pinET = (EditText) findViewById(R.id.editText3);
        websitelinkTV = (TextView) findViewById(R.id.textView10);
        loginBT = (Button) findViewById(R.id.button);
        getPinBT = (Button) findViewById(R.id.button1);
        resetpintv = (TextView) findViewById(R.id.resetpin);
        mobileET.setText(ConstantsValue.Mobile);
        loginBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order and stop at the first failure: a mobile number under 10
                // characters, then a PIN under 4, then no network. Only lengths are checked, so
                // any 10 characters pass, and longer input goes to the server as typed.
                if (mobileET.getText().toString().length() < 10) {
                    Utility.showToastred(R.string.mobile, Login.this);
                } else if (pinET.getText().toString().length() < 4) {
                    Utility.showToastred(R.string.pin, Login.this);
                } else if (!Utility.isOnline(Login.this)) {
                    Utility.showToastred(R.string.nonetworkconnection, Login.this);
                } else {
                    invokeLogin();
                }
            }
        });
        // Makes no request. With a number of valid length it only moves focus to the PIN field.
        getPinBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobileET.getText().toString().length() < 10) {
                    Utility.showToastred(R.string.mobile, Login.this);
                } else {
                    pinET.requestFocus();
                }
            }
        });
        // Reset uses two dialogs. The first takes the mobile number and linked account number;
        // once both pass the length check, a confirmation dialog opens on top of it. The first
        // stays open until Yes on the second dismisses both.
        resetpintv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog2 = new Dialog(Login.this);
                dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog2.setContentView(R.layout.customdialog6);

                Button submit = (Button) dialog2.findViewById(R.id.button1);
                Button Cancel = (Button) dialog2.findViewById(R.id.button2);
                final EditText mobileET = (EditText) dialog2
                        .findViewById(R.id.editText1);
                final EditText linkedaccno = (EditText) dialog2
                        .findViewById(R.id.editText2);

                dialog2.setCancelable(false);

                submit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Here both fields need at least 9 characters, one fewer than the main
                        // form asks for the mobile number.
                        if (mobileET.getText().toString().length() < 9) {
                            Utility.showToastred(R.string.mobile, Login.this);
                        } else if (linkedaccno.getText().toString().length() < 9) {
                            Utility.showToastred(R.string.linkedAccNo, Login.this);
                        } else {

                            final Dialog dialog = new Dialog(Login.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.customdialog);
                            Button yes = (Button) dialog
                                    .findViewById(R.id.button1);
                            Button no = (Button) dialog.findViewById(R.id.button2);
                            dialog.setCancelable(false);
                            CheckBox chkSure = (CheckBox) dialog
                                    .findViewById(R.id.chkSure);
                            // The shared customdialog layout carries a checkbox that this
                            // confirmation does not use, so it is hidden and its state is never
                            // read.
                            chkSure.setVisibility(View.GONE);
                            TextView msg = (TextView) dialog.findViewById(R.id.textView5);
                            msg.setText(Login.this.getString(R.string.suretoresetmpin));
                            dialog.setCancelable(false);

                            yes.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Both dialogs close before the network check. When offline,
                                    // the user sees the toast and must reopen the reset dialog to
                                    // try again.
                                    dialog.dismiss();
                                    dialog2.dismiss();
                                    if (!Utility.isOnline(Login.this)) {
                                        Utility.showToastred(R.string.nonetworkconnection, Login.this);
                                    } else {
                                        // Reads the dialog's own fields, not the login form's,
                                        // which may hold a different number.
                                        invokeReset_MPIN(
                                                mobileET.getText().toString(),
                                                linkedaccno.getText()
                                                        .toString());
                                    }

                                }
                            });
                            no.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                }
                            });

                            dialog.show();

                        }

                    }
                });
                Cancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog2.dismiss();
                    }
                });
                dialog2.show();

            }
        });
        websitelinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setData(Uri.parse("http://www.society-site.example/"));
                startActivity(intent1);
            }
        });
    }

    /**
     * Sends the login request and handles its reply, and expects the form fields to be validated
     * already. The reply is either text containing No Record Found, which closes this screen, or a
     * JSON array with one object per account. Each object also carries the user-level fields.
     */
    public void invokeLogin() {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout is in milliseconds, so 60000 allows one minute.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization,
                EndPoints.Authorizationvalue);
        // Builds Login?MobileNo=<mobile>&PIN=<pin>&Version=<versionNo>, taking the field text as
        // typed.
        client
                .get(EndPoints.Login + "?MobileNo="
                        + mobileET.getText().toString() + "&PIN="
                        + pinET.getText().toString()
                        + "&Version=" + ConstantsValue.versionNo, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String m) {
                        // called when response HTTP status is "200 OK"
                        if (pd.isShowing()) pd.dismiss();
                        try {
                            if (m != null) {
                                // Matched as a substring anywhere in the body, before any JSON
                                // parsing. On a match the text is shown and this activity finishes
                                // without touching the database.
                                if (m.contains("No Record Found")) {
                                    Utility.showNormalredtoast(m, Login.this);
                                    if (pd.isShowing()) pd.dismiss();
                                    finish();
                                } else {
                                    // A malformed body, or a missing key from here on, throws
                                    // JSONException, which is caught below.
                                    JSONArray ja = new JSONArray(m);


                                    // Runs before beginTransaction, so it is not undone when a
                                    // parse error ends the transaction below without marking it
                                    // successful.
                                    SQLOperation.deleteTable("AccountMaster");
                                    // One transaction wraps all inserts so they commit together.
                                    // The compiled statement is reused for each row instead of
                                    // building SQL per account.
                                    Splash.db.beginTransaction();
                                    String insertSql = "INSERT INTO AccountMaster(accno,accname,NEFT_LIMIT,IFTR_LIMIT,BranchName,BranchAddress,BranchCity,BranchPhone,AccountType, NextworkingDate) VALUES (?,?,?,?,?,?,?,?,?,?)";
                                    SQLiteStatement insertStmt = Splash.db
                                            .compileStatement(insertSql);
                                    // User-level values are overwritten on every pass, so after
                                    // the loop they hold the last object's values. With an empty
                                    // array they stay empty strings and no account rows are
                                    // written.
                                    String name = "";
                                    String versionMsg = "";
                                    String REG_DBID = "";
                                    String OTP_EXPIRY_DELAY = "";
                                    String TPIN = "";
                                    for (int i = 0; i < ja.length(); i++) {
                                        JSONObject jb = ja.getJSONObject(i);
                                        // getString throws JSONException when a key is absent, so
                                        // every object must carry all fifteen keys read here.
                                        String accNo = jb.getString("AccountNO");
                                        String accName = jb.getString("AccountName");
                                        REG_DBID = jb.getString("REG_DBID");
                                        name = jb.getString("User_Name");
                                        String accType = jb.getString("AccountType");
                                        versionMsg = jb.getString("Version_Msg");
                                        String NEFT_LIMIT = jb.getString("NEFT_LIMIT");
                                        String IFTR_LIMIT = jb.getString("IFTR_LIMIT");
                                        String BranchName = jb.getString("BranchName");
                                        String BranchAddress = jb.getString("BranchAddress");
                                        String BranchCity = jb.getString("BranchCity");
                                        String BranchPhone = jb.getString("BranchPhone");
                                        TPIN = jb.getString("TPIN");
                                        OTP_EXPIRY_DELAY = jb.getString("OTP_EXPIRY_DELAY");
                                        String NextWorkingDate = jb.getString("NextWorkingDate");
                                        // Bind indexes are 1-based and follow the column order of
                                        // insertSql, not the order the values are read: accType
                                        // goes in at 9 and NextWorkingDate at 10.
                                        insertStmt.bindString(1, accNo);
                                        insertStmt.bindString(2, accName);
                                        insertStmt.bindString(3, NEFT_LIMIT);
                                        insertStmt.bindString(4, IFTR_LIMIT);
                                        insertStmt.bindString(5, BranchName);
                                        insertStmt.bindString(6, BranchAddress);
                                        insertStmt.bindString(7, BranchCity);
                                        insertStmt.bindString(8, BranchPhone);
                                        insertStmt.bindString(9, accType);
                                        insertStmt.bindString(10, NextWorkingDate);
                                        insertStmt.execute();
                                        // Clears the bindings so the next row starts with none of
                                        // this row's values.
                                        insertStmt.clearBindings();
                                        // As with the user fields, the last account's date wins.
                                        // With three accounts, ConstantsValue.NextWorkingDate ends
                                        // as the third one's.
                                        ConstantsValue.NextWorkingDate = NextWorkingDate;
                                    }
                                    // Marking success before endTransaction makes endTransaction
                                    // commit; without it every insert would be rolled back.
                                    insertStmt.close();
                                    Splash.db.setTransactionSuccessful();
                                    Splash.db.endTransaction();
                                    if (pd.isShowing()) pd.dismiss();
                                    SQLOperation.deleteTable("UserInfo");
                                    // Stores an empty string for pin, not the entered PIN, and a
                                    // literal 'Y' for regstatus. The eight placeholders are bound
                                    // in the order of the array below.
                                    String sql = "INSERT INTO UserInfo(mobile,pin,logindate,regstatus,name,Version_Msg,REG_DBID,OTP_EXPIRY_DELAY,TPIN) VALUES(?,?,?,'Y',?,?,?,?,?);";
                                    Splash.db.execSQL(sql, new Object[]{mobileET.getText().toString(),
                                            "", ConstantsValue.TodayDate, name, versionMsg,
                                            REG_DBID, OTP_EXPIRY_DELAY, TPIN});
                                    // Kept in memory so invokeTPIN_Set can send it without reading
                                    // the database.
                                    ConstantsValue.REG_DBID = REG_DBID;
                                    Utility.showNormaltoast(versionMsg, Login.this);
                                    if (pd.isShowing()) pd.dismiss();
                                    // The test below reads ConstantsValue.TPIN, not the local TPIN
                                    // variable, so it depends on what GetAllMaster leaves there.
                                    SQLOperation.GetAllMaster();

                                    // Only the length and all-zero checks decide, since "0" and ""
                                    // are already shorter than six. For example, "12345" or
                                    // "000000" opens the set-TPIN dialog, while "482913" goes
                                    // straight to MainActivity.
                                    if (ConstantsValue.TPIN.equals("0") || ConstantsValue.TPIN.equals("000000") || ConstantsValue.TPIN.equals("") || ConstantsValue.TPIN.length() < 6) {

                                        final Dialog dialog = new Dialog(Login.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.setContentView(R.layout.customdialog4);
                                        // Not cancelable, so only Next or Exit closes it. Exit
                                        // leaves the user on the login screen without starting
                                        // MainActivity.
                                        dialog.setCancelable(false);
                                        Button next = (Button) dialog.findViewById(R.id.button1);
                                        Button exit = (Button) dialog.findViewById(R.id.button2);
                                        final EditText newpinET = (EditText) dialog.findViewById(R.id.editText2);
                                        final EditText confirmpinET = (EditText) dialog.findViewById(R.id.editText3);

                                        next.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                // Both entries need at least six characters and must
                                                // match. Once they pass, the dialog closes even when
                                                // offline and no request is sent.
                                                if (newpinET.getText().toString().length() < 6) {
                                                    Utility.showToastred(R.string.newtpin, Login.this);
                                                } else if (confirmpinET.getText().toString().length() < 6) {
                                                    Utility.showToastred(R.string.confirmpin, Login.this);
                                                } else if (!newpinET.getText().toString().equals(confirmpinET.getText().toString())) {
                                                    Utility.showToastred(R.string.passwordnotmatch, Login.this);
                                                } else {
                                                    if (!Utility.isOnline(Login.this)) {
                                                        Utility.showToastred(R.string.nonetworkconnection, Login.this);
                                                    } else {
                                                        invokeTPIN_Set(newpinET.getText().toString());
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        exit.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });
                                        dialog.show();


                                    } else {
                                        startActivity(new Intent(getApplicationContext(), MainActivity.class));
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                    }


                                }
                            } else {
                                // A null body is the only case reported here; an empty array still
                                // goes through the database steps above.
                                Utility.showToastred(R.string.noanydataprovidedforyou, Login.this);
                            }
                            if (pd.isShowing()) pd.dismiss();
                        } catch (JSONException e) {
                            // Ends a transaction left open by a failed parse. Since it was not
                            // marked successful, its inserts are rolled back. UserInfo is
                            // untouched when the error comes from the loop.
                            if (Splash.db.inTransaction()) Splash.db.endTransaction();
                            Utility.showNormalredtoast(e.getMessage(), Login.this);
                            e.printStackTrace();
                        }
                    }

                    // For 201, 204, 400 and 401 the body is passed to Utility.getcurrectdata and
                    // Utility.response is shown. 403, 404, 405 and 500 show fixed strings, and any
                    // other status shows a generic error string.
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        pd.dismiss();
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        if (statusCode == 201) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        }
                        if (statusCode == 204) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 400) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 401) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 403) {
                            Utility.showToastred(
                                    R.string.forbidden, Login.this);
                        } else if (statusCode == 404) {
                            Utility.showToastred(
                                    R.string.servicenotfound, Login.this);
                        } else if (statusCode == 405) {
                            Utility.showToastred(
                                    R.string.methodnotallowed, Login.this);
                        } else if (statusCode == 500) {
                            Utility.showToastred(
                                    R.string.somethingwentwrongatserverend,
                                    Login.this);
                        } else {
                            Utility.showToastred(
                                    R.string.nointernetorservererror, Login.this);
                        }

                    }

                });

    }

    /**
     * Sends the new TPIN together with the REG_DBID saved at login, so it must run only after a
     * successful invokeLogin. The success handler ignores the response body and treats any 200
     * reply as accepted.
     */
    public void invokeTPIN_Set(final String newpin) {

        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization,
                EndPoints.Authorizationvalue);
        client
                .get(EndPoints.SaveTransactionPIN + "?REG_DBID="
                        + ConstantsValue.REG_DBID + "&TPIN="
                        + newpin, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String m) {
                        // called when response HTTP status is "200 OK"
                        if (pd.isShowing()) pd.dismiss();
                        try {
                            // The UPDATE has no WHERE clause, so it changes every UserInfo row;
                            // login inserts one row after clearing the table.
                            Splash.db.execSQL("UPDATE UserInfo SET TPIN=?", new Object[]{newpin});
                            Utility.showToastgreen(R.string.tpinsetsuccess, Login.this);
                            startActivity(new Intent(getApplicationContext(), MainActivity.class));
                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } catch (Exception e) {
                            Utility.showToastred(R.string.pleasetryagain, Login.this);
                            e.printStackTrace();
                        }

                    }

                    // Same status handling as login, except that 201 shows the invalidcredentials
                    // string instead of body text.
                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        pd.dismiss();
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        if (statusCode == 201) {

                            Utility.showToastred(R.string.invalidcredentials, Login.this);

                        }
                        if (statusCode == 204) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 400) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 401) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 403) {
                            Utility.showToastred(
                                    R.string.forbidden, Login.this);
                        } else if (statusCode == 404) {
                            Utility.showToastred(
                                    R.string.servicenotfound, Login.this);
                        } else if (statusCode == 405) {
                            Utility.showToastred(
                                    R.string.methodnotallowed, Login.this);
                        } else if (statusCode == 500) {
                            Utility.showToastred(
                                    R.string.somethingwentwrongatserverend,
                                    Login.this);
                        } else {
                            Utility.showToastred(
                                    R.string.nointernetorservererror, Login.this);
                        }

                    }

                });

    }

    /**
     * Asks the server to reset the MPIN for the given mobile number and linked account number,
     * both sent as typed in the reset dialog.
     */
    public void invokeReset_MPIN(String mobileno, String linkedaccno) {

        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization,
                EndPoints.Authorizationvalue);
        client
                .get(EndPoints.Reset_MPIN
                        + "?MobileNo=" + mobileno + "&LinkedAccNo=" + linkedaccno, new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String m) {
                        // called when response HTTP status is "200 OK"
                        if (pd.isShowing()) pd.dismiss();
                        Utility.showToastgreen(R.string.pinresetsuccess, Login.this);
                        // On success the app goes back to Splash without finishing this activity,
                        // and the response body is not read.
                        startActivity(new Intent(getApplicationContext(), Splash.class));

                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        pd.dismiss();
                        // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                        if (statusCode == 201) {

                            Utility.showToastred(R.string.invalidcredentials, Login.this);

                        }
                        if (statusCode == 204) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 400) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 401) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(
                                    Utility.response, Login.this);
                        } else if (statusCode == 403) {
                            Utility.showToastred(
                                    R.string.forbidden, Login.this);
                        } else if (statusCode == 404) {
                            Utility.showToastred(
                                    R.string.servicenotfound, Login.this);
                        } else if (statusCode == 405) {
                            Utility.showToastred(
                                    R.string.methodnotallowed, Login.this);
                        } else if (statusCode == 500) {
                            Utility.showToastred(
                                    R.string.somethingwentwrongatserverend,
                                    Login.this);
                        } else {
                            Utility.showToastred(
                                    R.string.nointernetorservererror, Login.this);
                        }

                    }

                });

    }

    @Override
    public void onBackPressed() {
        // Finishes this activity and every activity below it in the same task, so back from the
        // login screen closes the app's task instead of returning to an earlier screen.
        finishAffinity();

    }
}
