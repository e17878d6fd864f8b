/*
 * Takes an IFTR transfer from the user, validates it, asks for confirmation and posts it as JSON,
 * then records the server's reply as a pending row in the local TransactionDetail table. onCreate
 * fills the form from ConstantsValue statics. When AllIFTRBeneficiary.is_it_new is "N", it locks
 * the beneficiary fields to the values held in ConstantsValue. The submit listener runs its checks
 * in a fixed order and stops at the first failure; only a fully valid form opens the confirmation
 * dialog. Confirming builds the request body, checks connectivity and hands it to
 * invokeFund_Transfer, which keeps the progress dialog up until the asynchronous reply arrives. On
 * success the returned IFTR_DBID and OTP are stored with validationstatus 'P' and MainMenu opens;
 * on failure the HTTP status is mapped to a message.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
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

public class MakeIFTRPayment extends AppCompatActivity {

    /**
     * Request body assigned inside the confirm handler and then passed to invokeFund_Transfer; it
     * is a field so the anonymous listener can assign it.
     */
    StringEntity entity = null;
    TextView accnoTV, mobileTV;
    /**
     * Beneficiary name, amount, and the beneficiary account typed twice; confirmaccnoreTV is an
     * EditText despite its suffix, and its text must equal baneaccno1ET's.
     */
    EditText beneficiarynameET, amountET, baneaccno1ET, confirmaccnoreTV;
    Button submiBT, cancelBT;
    /**
     * Shown by invokeFund_Transfer before posting and dismissed by whichever response callback
     * runs.
     */
    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.make_iftrpayment);
        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        pd = new TransparentProgressDialog(this, R.drawable.reload);

        accnoTV = (TextView) findViewById(R.id.accno);
        mobileTV = (TextView) findViewById(R.id.mobile);
        submiBT = (Button) findViewById(R.id.button);
        cancelBT = (Button) findViewById(R.id.button1);
        confirmaccnoreTV = (EditText) findViewById(R.id.conaccnore);
        beneficiarynameET = (EditText) findViewById(R.id.beneficiaryname);
        baneaccno1ET = (EditText) findViewById(R.id.baneaccno1);
        amountET = (EditText) findViewById(R.id.amount);

        // Turning off long click on the four inputs removes the long-press text menu, so values
        // cannot be pasted in from the clipboard that way.
        beneficiarynameET.setLongClickable(false);
        baneaccno1ET.setLongClickable(false);
        confirmaccnoreTV.setLongClickable(false);
        amountET.setLongClickable(false);

        // For "N" the name and both account fields are filled from ConstantsValue.IFTR_NAME and
        // IFTR_ACCOUNTNO and made unfocusable, so the match check below passes by construction.
        // Any other value leaves the three fields empty and editable.
        if (AllIFTRBeneficiary.is_it_new.equals("N")) {
            beneficiarynameET.setClickable(false);
            beneficiarynameET.setFocusable(false);
            beneficiarynameET.setCursorVisible(false);
            baneaccno1ET.setClickable(false);
            baneaccno1ET.setFocusable(false);
            baneaccno1ET.setCursorVisible(false);
            confirmaccnoreTV.setClickable(false);
            confirmaccnoreTV.setFocusable(false);
            confirmaccnoreTV.setCursorVisible(false);
            beneficiarynameET.setText(ConstantsValue.IFTR_NAME);
            baneaccno1ET.setText(ConstantsValue.IFTR_ACCOUNTNO);
            confirmaccnoreTV.setText(ConstantsValue.IFTR_ACCOUNTNO);
        } else {
            // Only the editable case moves focus to the first field to fill.
            beneficiarynameET.requestFocus();
        }

        // AllCaps upper-cases typed letters in the name and both account fields, so the two
        // account entries are compared after the same conversion. setFilters replaces any filters
        // set earlier on these views.
        beneficiarynameET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        baneaccno1ET.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        confirmaccnoreTV.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        // The request later reads ACC_NO back from accnoTV, so this text is what gets sent as the
        // payer account.
        accnoTV.setText(ConstantsValue.Acc_No);
        mobileTV.setText(ConstantsValue.Mobile);

        submiBT.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks in order: name, account, confirmation, equality, exact length 11, empty
                // amount, zero per Utility.getamount, then the limit. Only the first failing check
                // shows a toast. Example: "12345" typed in both account fields passes equality but
                // fails the length check.
                if (beneficiarynameET.getText().toString().length() == 0) {
                    Utility.showToastred(R.string.beneficiaryname, MakeIFTRPayment.this);
                } else if (baneaccno1ET.getText().toString().length() == 0) {
                    Utility.showToastred(R.string.baneaccno1, MakeIFTRPayment.this);
                } else if (confirmaccnoreTV.getText().toString().length() == 0) {
                    Utility.showToastred(R.string.confirmbaneaccno1, MakeIFTRPayment.this);
                } else if (!baneaccno1ET.getText().toString().equals(confirmaccnoreTV.getText().toString())) {
                    Utility.showToastred(R.string.accountnotmatch, MakeIFTRPayment.this);
                } else if (baneaccno1ET.getText().toString().length() != 11) {
                    Utility.showToastred(R.string.accno11, MakeIFTRPayment.this);

                } else if (amountET.getText().toString().length() == 0) {
                    Utility.showToastred(R.string.amount, MakeIFTRPayment.this);

                } else if (Utility.getamount(amountET.getText().toString()) == 0) {
                    Utility.showToastred(R.string.amount, MakeIFTRPayment.this);

                } else if (Double.parseDouble(amountET.getText().toString()) > Double.parseDouble(ConstantsValue.IFTR_LIMIT1)) {
                    Utility.showNormalredtoast(getString(R.string.amountlimit) + " " + ConstantsValue.IFTR_LIMIT1 + " RS", MakeIFTRPayment.this);
                } else {

                    Utility.iftr_commission(Double.parseDouble(amountET.getText().toString()));
                    // Reuses the generic customdialog layout: the checkbox is hidden and only the
                    // prompt text is set, so confirming needs no extra tick.
                    final Dialog dialog = new Dialog(MakeIFTRPayment.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialog);

                    Button confirmBT = (Button) dialog.findViewById(R.id.button1);
                    Button dismissBT = (Button) dialog.findViewById(R.id.button2);
                    // Not cancelable, so back or an outside tap cannot close it; one of the two
                    // buttons must be pressed.
                    dialog.setCancelable(false);
                    CheckBox ch = (CheckBox) dialog.findViewById(R.id.chkSure);
                    ch.setVisibility(View.GONE);
                    TextView tv = (TextView) dialog.findViewById(R.id.textView5);
                    tv.setText(getString(R.string.suretosubmit));

                    dialog.setCancelable(false);
                    confirmBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The payload is read from the form fields at this moment, after the
                            // dialog has closed.
                            dialog.dismiss();
                            JSONObject jsonObject = new JSONObject();
                            // The raw typed text is kept for the local insert on success, while
                            // the JSON below carries the parsed number.
                            final String amount = amountET.getText().toString();
                            try {
                                jsonObject.put("MOBILE_NO", ConstantsValue.Mobile);
                                jsonObject.put("ACC_NO", accnoTV.getText().toString());
                                jsonObject.put("IFTR_ACC_NO", baneaccno1ET.getText().toString());
                                jsonObject.put("IFTR_ACC_NAME", beneficiarynameET.getText().toString());
                                // Sent as a JSON number rather than the typed text.
                                jsonObject.put("AMOUNT", Double.parseDouble(amountET.getText().toString()));
                                jsonObject.put("REG_DBID", ConstantsValue.REG_DBID);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Log.d("json", jsonObject.toString());
                            // Connectivity is checked after the JSON is built; when offline
                            // nothing is sent and the form keeps its values for another try.
                            if (!Utility.isOnline(MakeIFTRPayment.this)) {
                                Utility.showToastred(R.string.nonetworkconnection, MakeIFTRPayment.this);
                            } else {
                                try {
                                    entity = new StringEntity(jsonObject.toString());
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
                                // The amount text travels with the entity so the success callback
                                // can record exactly what was submitted.
                                invokeFund_Transfer(entity, amount);
                            }
                        }
                    });
                    // Dismissing changes no state, so the user returns to the filled form.
                    dismissBT.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            }
        });

        // Cancel, like the back override below, opens MainMenu with a left slide rather than
        // simply closing this screen.
        cancelBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
    }

    // Posts the transfer and stores it locally as a pending transaction
    public void invokeFund_Transfer(StringEntity entity, final String amount) {
        // Shown before the client is created, so the user cannot act on the form while the request
        // is in flight.
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient timeouts are in milliseconds, so this allows 60 seconds.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        // The query string carries mobile, ConstantsValue.Acc_No and is_it_new alongside the JSON
        // body, so the server learns whether the beneficiary was entered fresh.
        client.post(MakeIFTRPayment.this, EndPoints.Fund_Transfer + "?MobileNO=" + ConstantsValue.Mobile + "&AccountNo=" + ConstantsValue.Acc_No + "&is_it_new=" + AllIFTRBeneficiary.is_it_new, entity, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // Guarded because the dialog may already have been closed.
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException for a missing key, which skips the insert and
                    // shows pleasetryagain instead.
                    String IFTR_DBID = jsonObject.getString("IFTR_DBID");
                    final String OTP = jsonObject.getString("OTP");
                    String date = Utility.getnormaldate();
                    String time = Utility.getnormaltime();
                    // Parameters are bound through placeholders. trantype is fixed to "IFTR" and
                    // validationstatus to 'P', and the beneficiary name and account are read from
                    // the fields as they are when the reply arrives.
                    Splash.db.execSQL("INSERT INTO TransactionDetail(tranDBID,OTP,trandate,trantime,amount,benename,beneaccno,trantype,validationstatus) VALUES(?,?,?,?,?,?,?,?,'P');",
                            new Object[]{IFTR_DBID, OTP, date, time, amount, beneficiarynameET.getText().toString(), baneaccno1ET.getText().toString(), "IFTR"});
                    Utility.showToastgreen(R.string.transactionsuccess, MakeIFTRPayment.this);
                    Utility.showToastgreen(R.string.transactionsuccess, MakeIFTRPayment.this);
                    // MainMenu opens only after the row is stored.
                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
                } catch (JSONException e) {
                    Utility.showToastred(R.string.pleasetryagain, MakeIFTRPayment.this);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Throwable throwable, String s) {
                // Dismissed unconditionally, unlike onSuccess, before any message is shown.
                pd.dismiss();

                if (i == 201) {
                    Utility.showToastred(R.string.invalidcredentials, MakeIFTRPayment.this);
                }
                // For 204, 400 and 401 the body goes to Utility.getcurrectdata, and the message
                // shown is then read from the static Utility.response, so that call must come
                // first. 403, 404, 405 and 500 map to fixed strings, and any other code gets the
                // generic network-or-server message.
                if (i == 204) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeIFTRPayment.this);

                } else if (i == 400) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeIFTRPayment.this);
                } else if (i == 401) {
                    Utility.getcurrectdata(s);
                    Utility.showNormalredtoast(Utility.response, MakeIFTRPayment.this);
                } else if (i == 403) {
                    Utility.showToastred(R.string.forbidden, MakeIFTRPayment.this);
                } else if (i == 404) {
                    Utility.showToastred(R.string.servicenotfound, MakeIFTRPayment.this);
                } else if (i == 405) {
                    Utility.showToastred(R.string.methodnotallowed, MakeIFTRPayment.this);
                } else if (i == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, MakeIFTRPayment.this);
                } else {
                    Utility.showToastred(R.string.nointernetorservererror, MakeIFTRPayment.this);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes to MainMenu with the same animation as Cancel.
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
