/*
 * Submits an NEFT payment to a beneficiary already held in ConstantsValue, so the amount is the
 * only field the user types. onCreate shows the payer, beneficiary details and the next working
 * date from ConstantsValue statics. The submit listener validates the amount, asks
 * Utility.neft_commission for the charge and shows it in a confirmation dialog. Confirming maps
 * the beneficiary account type text to a code, builds the JSON body including that charge and
 * passes it to invokeMake_NEFT. The reply's NEFT_DBID and OTP are inserted into TransactionDetail
 * as a pending row and the server's message is shown. HTTP failures map to messages the same way
 * as in the IFTR screen.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class MakeNEFTPayment extends AppCompatActivity {
    /**
     * Assigned in the confirm handler and passed straight to invokeMake_NEFT; a field so the
     * anonymous listener can assign it.
     */
    StringEntity entity = null;
    /**
     * Read-only views filled once in onCreate; nothing later updates them.
     */
    TextView accnoTV, mobileTV, beneaccnotv, beneficiarynametv, banknametv, branchnametv, ifdccodetv, accounttypetv, nxtworkdate;
    EditText amountET;
    Button submiBT, cancelBT;
    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_neftpayment);
        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        pd = new TransparentProgressDialog(this, R.drawable.reload);
        accnoTV = (TextView) findViewById(R.id.accno);
        mobileTV = (TextView) findViewById(R.id.mobile);
        beneaccnotv = (TextView) findViewById(R.id.beneaccno);
        beneficiarynametv = (TextView) findViewById(R.id.beneficiaryname);
        banknametv = (TextView) findViewById(R.id.bankname);
        branchnametv = (TextView) findViewById(R.id.branchname);
        ifdccodetv = (TextView) findViewById(R.id.ifdccode);
        accounttypetv = (TextView) findViewById(R.id.accounttype);
        nxtworkdate = (TextView) findViewById(R.id.NxtWorkDate);

        // The only editable input on this screen.
        amountET = (EditText) findViewById(R.id.editText1);
        submiBT = (Button) findViewById(R.id.button);
        cancelBT = (Button) findViewById(R.id.button1);

        // Shows the release date from ConstantsValue.NextWorkingDate, which this class never
        // changes.
        nxtworkdate.setText("NEFT release on " + ConstantsValue.NextWorkingDate);
        accnoTV.setText(ConstantsValue.Acc_No);
        mobileTV.setText(ConstantsValue.Mobile);
        // Long click is disabled only on the amount, the sole editable field, which removes the
        // long-press paste menu.
        amountET.setLongClickable(false);

        // Beneficiary details come straight from ConstantsValue; the JSON is also built from these
        // statics, not from the views.
        beneaccnotv.setText(ConstantsValue.BENE_Acc_No);
        beneficiarynametv.setText(ConstantsValue.BENE_Name);
        banknametv.setText(ConstantsValue.BENE_BankName);
        branchnametv.setText(ConstantsValue.BENE_BranchName);
        ifdccodetv.setText(ConstantsValue.BENE_IFSCCODE);
        accounttypetv.setText(ConstantsValue.BENE_AccType);

        submiBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks in order, stopping at the first failure: empty, zero per
                // Utility.getamount, then strictly above NEFT_LIMIT1. With a limit of "50000", the
                // amount 50000 passes and 50000.01 is refused.
                if (amountET.getText().toString().length() == 0) {
                    Utility.showToastred(R.string.amount, MakeNEFTPayment.this);
                } else if (Utility.getamount(amountET.getText().toString()) == 0) {
                    Utility.showToastred(R.string.amount, MakeNEFTPayment.this);
                } else if (Double.parseDouble(amountET.getText().toString()) > Double.parseDouble(ConstantsValue.NEFT_LIMIT1)) {
                    Utility.showNormalredtoast(getString(R.string.amountlimit) + " " + ConstantsValue.NEFT_LIMIT1 + " RS", MakeNEFTPayment.this);
                } else {
                    // Computed once and declared final so the confirm handler sends the same
                    // integer charge that the dialog text shows.
                    final int commission = Utility.neft_commission(Double.parseDouble(amountET.getText().toString()));
                    final Dialog dialog = new Dialog(MakeNEFTPayment.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialog);

                    Button confirmBT = (Button) dialog.findViewById(R.id.button1);
                    Button dismissBT = (Button) dialog.findViewById(R.id.button2);
                    // Not cancelable; the user must press confirm or dismiss.
                    dialog.setCancelable(false);
                    CheckBox ch = (CheckBox) dialog.findViewById(R.id.chkSure);
                    ch.setVisibility(View.GONE);
                    TextView tv = (TextView) dialog.findViewById(R.id.textView5);
                    // The prompt states the charge before the user confirms, so the amount
                    // confirmed and the COMMISSION sent match.
                    tv.setText(getString(R.string.suretosubmit) + "\n\nNEFT Charges : Rs. " + commission + " shall be debited to your account.");

                    dialog.setCancelable(false);
                    confirmBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject();
                            // The beneficiary type text is compared with the localized saving,
                            // current and cc strings. Any other text leaves the code empty, and
                            // ACCOUNTTYPE is then sent as "".
                            String accounttypecode = "";
                            if (ConstantsValue.BENE_AccType.equals(getString(R.string.saving))) {
                                accounttypecode = "SB";
                            } else if (ConstantsValue.BENE_AccType.equals(getString(R.string.current))) {
                                accounttypecode = "CA";
                            } else if (ConstantsValue.BENE_AccType.equals(getString(R.string.cc))) {
                                accounttypecode = "CC";
                            }
                            // The typed text is used both in the JSON and in the local insert, so
                            // both record the same string.
                            final String amount = amountET.getText().toString();
                            try {
                                jsonObject.put("MOBILE_NO", ConstantsValue.Mobile);
                                jsonObject.put("ACCOUNTNO", accnoTV.getText().toString());
                                jsonObject.put("NEFT_ACCOUNTNO", ConstantsValue.BENE_Acc_No);
                                // NEFT_TYPE is always "A" from this screen.
                                jsonObject.put("NEFT_TYPE", "A");
                                jsonObject.put("BENE_DBID", ConstantsValue.BENE_DBID);
                                jsonObject.put("BENE_NAME", ConstantsValue.BENE_Name);
                                jsonObject.put("BANK_NAME", ConstantsValue.BENE_BankName);
                                jsonObject.put("BRANCH_NAME", ConstantsValue.BENE_BranchName);
                                jsonObject.put("IFSC_CODE", ConstantsValue.BENE_IFSCCODE);
                                jsonObject.put("REG_DBID", ConstantsValue.REG_DBID);
                                jsonObject.put("ACCOUNTTYPE", accounttypecode);
                                // AMOUNT is sent as the typed string, while COMMISSION is sent as
                                // an integer.
                                jsonObject.put("AMOUNT", amount);
                                jsonObject.put("COMMISSION", commission);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("json", jsonObject.toString());
                            // Checked after the body is built; when offline nothing is sent and
                            // the form keeps the amount.
                            if (!Utility.isOnline(MakeNEFTPayment.this)) {
                                Utility.showToastred(R.string.nonetworkconnection, MakeNEFTPayment.this);
                            } else {
                                try {
                                    entity = new StringEntity(jsonObject.toString());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                                // The amount text is handed on so the success callback can store
                                // it.
                                invokeMake_NEFT(entity, amount);
                            }
                        }
                    });
                    dismissBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the dialog leaves the amount in place for editing.
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Cancel opens MainMenu with a left slide instead of the default back behaviour.
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    // Posts the NEFT request and stores it locally as a pending transaction
    public void invokeMake_NEFT(StringEntity entity, final String amount) {
        // Shown before the request and closed by either callback.
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so this allows 60 seconds.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        // Unlike the IFTR call, the query string carries only mobile and account number.
        client.post(MakeNEFTPayment.this, EndPoints.Make_NEFT + "?MobileNO=" + ConstantsValue.Mobile + "&AccountNo=" + ConstantsValue.Acc_No, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // Guarded because the dialog may already be gone.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // All three keys must be present, with Success_Messge spelled as the server
                    // sends it. A missing key throws before the insert, so no row is stored and
                    // the exception text is shown.
                    String Success_Messge = jsonObject.getString("Success_Messge");
                    String NEFT_DBID = jsonObject.getString("NEFT_DBID");
                    final String OTP = jsonObject.getString("OTP");
                    String date = Utility.getnormaldate();
                    String time = Utility.getnormaltime();
                    // A pending row ('P') whose trantype comes from ConstantsValue.FundAction; the
                    // beneficiary name and account come from ConstantsValue, not from the views.
                    Splash.db.execSQL("INSERT INTO TransactionDetail(tranDBID,OTP,trandate,trantime,amount,benename,beneaccno,trantype,validationstatus) VALUES(?,?,?,?,?,?,?,?,'P');",
                            new Object[]{NEFT_DBID, OTP, date, time, amount, ConstantsValue.BENE_Name, ConstantsValue.BENE_Acc_No, ConstantsValue.FundAction});

                    if (Success_Messge.startsWith("NEFT shall")) {
                        Utility.showNormaltoast(Success_Messge, MakeNEFTPayment.this);
                        Utility.showNormaltoast(Success_Messge, MakeNEFTPayment.this);
                        Utility.showNormaltoast(Success_Messge, MakeNEFTPayment.this);
                    } else {
                        Utility.showNormaltoast(Success_Messge, MakeNEFTPayment.this);
                    }
                    // MainMenu opens only after the row is stored and the message is queued.
                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } catch (JSONException e) {
                    // The parser's own message is shown instead of a fixed string.
                    Utility.showNormalredtoast(e.getMessage(), MakeNEFTPayment.this);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {
                // Dismissed unconditionally before any message.
                pd.dismiss();

                if (i == 201) {
                    Utility.showToastred(R.string.invalidcredentials, MakeNEFTPayment.this);
                }
                // For 204, 400 and 401 the body goes to Utility.getcurrectdata, and the text shown
                // is then read from Utility.response, so the call must come first. Other listed
                // codes map to fixed strings, and anything else gets the generic message.
                if (i == 204) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeNEFTPayment.this);

                } else if (i == 400) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeNEFTPayment.this);
                } else if (i == 401) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeNEFTPayment.this);
                } else if (i == 403) {
                    Utility.showToastred(R.string.forbidden, MakeNEFTPayment.this);
                } else if (i == 404) {
                    Utility.showToastred(R.string.servicenotfound, MakeNEFTPayment.this);
                } else if (i == 405) {
                    Utility.showToastred(R.string.methodnotallowed, MakeNEFTPayment.this);
                } else if (i == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, MakeNEFTPayment.this);
                } else {
                    Utility.showToastred(R.string.nointernetorservererror, MakeNEFTPayment.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back opens MainMenu with the same animation as Cancel instead of finishing this screen.
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
