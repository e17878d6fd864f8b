/*
 * Lists the transactions stored in the local TransactionDetail table, newest first, with their
 * summed amount. A tapped row whose status is pending or OTP-expired can be validated with an OTP,
 * or the server can be asked to resend the OTP. onCreate fills mProductArrayList through getorder
 * and binds it to MyAdapter, and the click listener reads the row's values back from its
 * TextViews. invokeValidate and invokReSend_OTP call the server with AsyncHttpClient behind the
 * shared progress dialog pd. On success, and for validation also on a 204 or 400 reply, the
 * activity starts a fresh ViewTransaction and finishes itself, so the list is rebuilt from the
 * database rather than updated in place.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransactionListview;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class ViewTransaction extends AppCompatActivity {
    /**
     * One row per stored transaction, filled once by getorder from onCreate.
     */
    ListView lvforsynctran;
    TextView totalamt;
    /**
     * Shared spinner: each server call shows it first, and its response handlers dismiss it.
     */
    TransparentProgressDialog pd;
    /**
     * Backing list for MyAdapter. It is only appended to, which works because every refresh starts
     * a new activity with an empty list.
     */
    ArrayList<TransactionListview> mProductArrayList = new ArrayList<TransactionListview>();

    MyAdapter adapter1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_transaction);

        // Title is the app name, then " V ", then ConstantsValue.versionNo.
        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        pd = new TransparentProgressDialog(this, R.drawable.reload);
        lvforsynctran = (ListView) findViewById(R.id.lvProducts);
        totalamt = (TextView) findViewById(R.id.totalamount);

        // When the table is empty, getorder starts MainMenu and returns before any adapter is set.
        getorder();


        lvforsynctran.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each value comes from the tapped row's views as getView last bound them, not
                // from mProductArrayList, so every field the dialog needs must be bound to a view
                // in tran_order_list.
                final String trandbid = ((TextView) view.findViewById(R.id.trandbid)).getText().toString();
                final String paymenttype = ((TextView) view.findViewById(R.id.paymenttype)).getText().toString();
                final String amount = ((TextView) view.findViewById(R.id.amount)).getText().toString();
                final String baneaccno = ((TextView) view.findViewById(R.id.baneaccno)).getText().toString();
                final String benefiname = ((TextView) view.findViewById(R.id.beneficiaryname1)).getText().toString();
                final String statusb = ((TextView) view.findViewById(R.id.statusb)).getText().toString();


                // Only pending (P) or OTP-expired (Z) transactions can still be validated
                if (!statusb.equals("P") && !statusb.equals("Z")) {
                    Utility.showToastred(R.string.noactiontoperform, ViewTransaction.this);

                } else {

                    final Dialog dialog = new Dialog(ViewTransaction.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialog2);

                    if (statusb.equals("Z")) {
                        TextView textView5 = (TextView) dialog.findViewById(R.id.textView5);
                        textView5.setText("Resend OTP First & then Validate !");
                    }

                    final Button button1 = (Button) dialog.findViewById(R.id.button1);
                    final Button button2 = (Button) dialog.findViewById(R.id.button2);
                    final Button button3 = (Button) dialog.findViewById(R.id.button3);
                    final TextView textView5 = (TextView) dialog.findViewById(R.id.textView5);
                    final EditText editText1 = (EditText) dialog.findViewById(R.id.editText1);

                    // Message is a status-specific heading followed by "Bene No", "Bene Name" and
                    // "Amount" lines built from the row's text.
                    if (statusb.equals("Z")) {
                        textView5.setText(getString(R.string.resendandvalidateotp) + "\n\nBene No : "
                                + baneaccno + "\nBene Name : " + benefiname + "\nAmount : " + amount + "\n");
                    } else {
                        textView5.setText(getString(R.string.validateotp) + "\n\nBene No : "
                                + baneaccno + "\nBene Name : " + benefiname + "\nAmount : " + amount + "\n");
                    }
                    // The dialog can't be dismissed by back or outside touch, only by button2 or a
                    // valid submit on button1.
                    dialog.setCancelable(false);


                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only length is checked: "12345" is rejected with a toast, while
                            // "123456" or anything longer is sent as typed.
                            if (editText1.getText().toString().length() < 6) {
                                Utility.showToastred(R.string.entervalidotp, ViewTransaction.this);
                            } else {

                                // The request starts before the dialog closes, and invokeValidate
                                // shows pd over the screen.
                                invokeValidate(trandbid, editText1.getText().toString(),paymenttype);
                                dialog.dismiss();
                            }

                        }
                    });

                    // Resend asks for confirmation in a second dialog and leaves the OTP dialog
                    // open beneath it; a successful resend then restarts the activity.
                    button3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            final Dialog dialog1 = new Dialog(ViewTransaction.this);
                            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog1.setContentView(R.layout.customdialog);

                            final Button button1 = (Button) dialog1.findViewById(R.id.button1);
                            final Button button2 = (Button) dialog1.findViewById(R.id.button2);
                            dialog1.setCancelable(false);

                            final CheckBox chkSure = (CheckBox) dialog1.findViewById(R.id.chkSure);
                            // The checkbox from the shared customdialog layout is hidden, so this
                            // is a plain yes/no confirmation.
                            chkSure.setVisibility(View.GONE);
                            final TextView textView5 = (TextView) dialog1.findViewById(R.id.textView5);
                            textView5.setText(getString(R.string.areyousureyouwanttoresendotp));
                            dialog1.setCancelable(false);

                            button1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    // The confirmation closes first, then invokReSend_OTP shows
                                    // its own progress dialog.
                                    dialog1.dismiss();

                                    invokReSend_OTP(trandbid,paymenttype);

                                }
                            });

                            button2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog1.dismiss();
                                }
                            });
                            dialog1.show();

                        }
                    });


                    button2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();


                        }
                    });


                    dialog.show();


                }
            }
        });
    }




    /**
     * Asks the server to send a new OTP for one transaction, identified by mobile number, payment
     * type and DBID. The success body is ignored and a fixed toast is shown. The local
     * validationstatus isn't changed, so a 'Z' row still shows 'Z' after the reload.
     */
    public void invokReSend_OTP(final String Tran_DBID,final String paymenttype) {

        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 60000 ms, that is 60 seconds, the same as invokeValidate.
        client.setTimeout(60000);
        // Each request carries the Authorization header pair from EndPoints.
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);


        client.get(EndPoints.ReSend_OTP + "?MobileNo=" + ConstantsValue.Mobile
                        + "&TrscType=" + paymenttype + "&TrscDBID=" + Tran_DBID,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        // Checked because pd may already be gone by the time the reply arrives.
                        if (pd.isShowing()) {
                            pd.dismiss();

                        }

                        try {

                            Utility.showNormaltoast("OTP sent on Registered Mobile !", ViewTransaction.this);

                            // Reload pattern: start a new ViewTransaction so getorder re-reads the
                            // table, then finish this one.
                            Intent intent = new Intent(getApplicationContext(), ViewTransaction.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            finish();

                        } catch (Exception e) {
                            Utility.showNormalredtoast(e.getMessage(), ViewTransaction.this);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        pd.dismiss();

                        if (statusCode == 201) {
                            Utility.showToastred(R.string.invalidcredentials, ViewTransaction.this);
                        }
                        if (statusCode == 204) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);
                        } else if (statusCode == 400) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);
                        } else if (statusCode == 401) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);
                        } else if (statusCode == 403) {
                            Utility.showToastred(R.string.forbidden, ViewTransaction.this);
                        } else if (statusCode == 404) {
                            Utility.showToastred(R.string.servicenotfound, ViewTransaction.this);
                        } else if (statusCode == 405) {
                            Utility.showToastred(R.string.methodnotallowed, ViewTransaction.this);
                        } else if (statusCode == 500) {
                            Utility.showToastred(R.string.somethingwentwrongatserverend, ViewTransaction.this);
                        } else {
                            // Any status code not listed above lands here.
                            Utility.showToastred(R.string.nointernetorservererror, ViewTransaction.this);
                        }
                    }
                });

    }


    /**
     * Submits the OTP for one transaction. The payment type picks both the endpoint and the name
     * of the DBID query parameter: for example "NEFT" gives Validate_NEFT with "&NEFT_DBID=". Only
     * the "RTGS", "NEFT" and "IFTR" cases assign url and type. The outcome is written back to the
     * row's validationstatus before the screen reloads.
     */
    public void invokeValidate(final String Tran_DBID, String Otp,String paymenttype) {

        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);


        String url = "", type = "";
        switch (paymenttype) {
            case "RTGS":
                url = EndPoints.Validate_RTGS;
                type = "&RTGS_DBID=";
                break;
            case "NEFT":
                url = EndPoints.Validate_NEFT;
                type = "&NEFT_DBID=";
                break;
            case "IFTR":
                url = EndPoints.Validate_FundFransfer;
                type = "&ITFR_DBID=";
                break;

        }


        // Besides the OTP and DBID, the query carries the mobile number, account number, TPIN and
        // REG_DBID held in ConstantsValue.
        client.get(url + "?MobileNo=" + ConstantsValue.Mobile +
                        "&AccountNo=" + ConstantsValue.Acc_No + type + Tran_DBID +
                        "&OTP=" + Otp + "&TPIN=" + ConstantsValue.TPIN + "&REG_DBID=" + ConstantsValue.REG_DBID,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        if (pd.isShowing()) {
                            pd.dismiss();

                        }
                        try {
                            // The success body must be a JSON object with the key
                            // "Success_Messge". If it isn't, JSONException leads to the
                            // pleasetryagain toast, and the row is neither marked 'Y' nor
                            // reloaded.
                            JSONObject object = new JSONObject(s);

                            String Sucessmessage = object.getString("Success_Messge");

                            // Marked 'Y' before the reload, so the rebuilt list draws this row
                            // with the Y background and taps on it show noactiontoperform.
                            Splash.db.execSQL("UPDATE TransactionDetail SET validationstatus='Y' WHERE tranDBID = ?", new Object[]{Tran_DBID}) ;
                            Utility.showNormaltoast(Sucessmessage, ViewTransaction.this);
                            Intent intent = new Intent(getApplicationContext(), ViewTransaction.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            finish();


                        } catch (JSONException e) {
                            Utility.showToastred(R.string.pleasetryagain, ViewTransaction.this);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Throwable error, String content) {
                        pd.dismiss();

                        if (statusCode == 201) {
                            Utility.showToastred(R.string.invalidcredentials, ViewTransaction.this);
                        }
                        // Server-rejected validation. The parsed message decides the new status:
                        // an expired-OTP text (compared case-insensitively) sets 'Z' so the user
                        // must resend; "Invalid OTP" leaves the status as it was so the user can
                        // retry; any other message sets 'X', which blocks further actions on that
                        // row.
                        if (statusCode == 204) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);


                            if (Utility.response.equalsIgnoreCase("Fund_Transfer OTP Expired")) {
                                Splash.db.execSQL("UPDATE TransactionDetail SET validationstatus='Z' WHERE tranDBID = ?", new Object[]{Tran_DBID});

                            } else if (!Utility.response.equalsIgnoreCase("Invalid OTP")) {
                                Splash.db.execSQL("UPDATE TransactionDetail SET validationstatus='X' WHERE tranDBID = ?", new Object[]{Tran_DBID});

                            }

                            Intent intent = new Intent(getApplicationContext(), ViewTransaction.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            finish();

                        } else if (statusCode == 400) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);


                            if (Utility.response.equalsIgnoreCase("Fund_Transfer OTP Expired")) {
                                Splash.db.execSQL("UPDATE TransactionDetail SET validationstatus='Z' WHERE tranDBID = ?", new Object[]{Tran_DBID});

                            } else if (!Utility.response.equalsIgnoreCase("Invalid OTP")) {
                                Splash.db.execSQL("UPDATE TransactionDetail SET validationstatus='X' WHERE tranDBID = ?", new Object[]{Tran_DBID});

                            }

                            Intent intent = new Intent(getApplicationContext(), ViewTransaction.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_in_left,
                                    R.anim.slide_out_right);
                            finish();

                        } else if (statusCode == 401) {
                            Utility.getcurrectdata(content);
                            Utility.showNormalredtoast(Utility.response, ViewTransaction.this);
                        } else if (statusCode == 403) {
                            Utility.showToastred(R.string.forbidden, ViewTransaction.this);
                        } else if (statusCode == 404) {
                            Utility.showToastred(R.string.servicenotfound, ViewTransaction.this);
                        } else if (statusCode == 405) {
                            Utility.showToastred(R.string.methodnotallowed, ViewTransaction.this);
                        } else if (statusCode == 500) {
                            Utility.showToastred(R.string.somethingwentwrongatserverend, ViewTransaction.this);
                        } else {
                            Utility.showToastred(R.string.nointernetorservererror, ViewTransaction.this);
                        }
                    }
                });


    }


    /**
     * Loads every TransactionDetail row into mProductArrayList, then shows the total amount and
     * binds the adapter.
     */
    public void getorder() {
        // Columns are read by index 0 to 9 below, so the table's column order must match that
        // sequence.
        Cursor c1 = Splash.db.rawQuery("SELECT * FROM TransactionDetail ORDER BY INID_No DESC", null);

        // Empty table: a toast, then MainMenu is started and the cursor is closed before
        // returning.
        if (c1.getCount() == 0) {
            Utility.showToastred(R.string.noanytransaction, this);
            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left,
                    R.anim.slide_out_right);
            c1.close();
            return;

        }
        while (c1.moveToNext()) {
            String INID_No = c1.getString(0) ;
            String Tran_DBID  = c1.getString(1) ;
            String OTP = c1.getString(2) ;
            String Tran_Date  = c1.getString(3) ;
            String Tran_Time  = c1.getString(4) ;
            // Amount is read as a double and stored as text, so a stored 1500 is shown as
            // "1500.0".
            double amount  = c1.getDouble(5) ;
            String BeneName  = c1.getString(6) ;
            String BeneAccountNo  = c1.getString(7) ;
            String Tran_Type  = c1.getString(8) ;
            String validationstatus = c1.getString(9) ;


            mProductArrayList.add(new TransactionListview(INID_No,Tran_DBID,OTP,Tran_Date,Tran_Time,
					String.valueOf(amount),BeneName,BeneAccountNo,Tran_Type,validationstatus));

        }
        c1.close();

        // Sums every row regardless of status: amounts 1500 and 250.5 give "1750.5".
        Cursor c2 = Splash.db.rawQuery("SELECT SUM(amount) FROM TransactionDetail", null);
        if (c2.getCount() == 0) {
            totalamt.setText("0");

        }
        while (c2.moveToNext()) {
            String totalamount = String.valueOf(c2.getDouble(0));
            totalamt.setText(totalamount);
        }
        c2.close();


        // The adapter holds a reference to the same list that was just filled.
        adapter1 = new MyAdapter(this, mProductArrayList);
        lvforsynctran.setAdapter(adapter1);




    }


    /**
     * Binds TransactionListview items to tran_order_list rows. It caches each row's views in a
     * ViewHolder stored as the view's tag.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private ArrayList<TransactionListview> mDisplayedValues;

        MyAdapter(Context context,ArrayList<TransactionListview> mDisplayedValues) {
            this.mDisplayedValues = mDisplayedValues;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int arg0) {
            // Returns the position itself, boxed, not the transaction. The click listener reads
            // its data from the row views instead.
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder = null;
            View v = null;

            // A new row is inflated only when there is no recycled view to reuse; otherwise the
            // cached holder is taken from the tag.
            if (convertView == null) {

                viewHolder = new ViewHolder();
                v = inflater.inflate(R.layout.tran_order_list, null);

                viewHolder.date = (TextView) v.findViewById(R.id.date);
                viewHolder.time = (TextView) v.findViewById(R.id.time);

                viewHolder.baneaccno = (TextView) v.findViewById(R.id.baneaccno);
                viewHolder.beneficiaryname1 = (TextView) v.findViewById(R.id.beneficiaryname1);
                viewHolder.paymenttype = (TextView) v.findViewById(R.id.paymenttype);
                viewHolder.amount = (TextView) v.findViewById(R.id.amount);
                viewHolder.orderno = (TextView) v.findViewById(R.id.orderno);
                viewHolder.trandbid = (TextView) v.findViewById(R.id.trandbid);
                viewHolder.otp = (TextView) v.findViewById(R.id.otp);
                viewHolder.statusb = (TextView) v.findViewById(R.id.statusb);
                viewHolder.LinearLayout1 = (LinearLayout) v.findViewById(R.id.LinearLayout1);

                v.setTag(viewHolder);

            } else {
                v = convertView;
                viewHolder = (ViewHolder) v.getTag();
            }


            // Row background reflects the validation status
            viewHolder.LinearLayout1.setBackgroundResource(R.drawable.button_bg_gr);

            if (mDisplayedValues.get(position).validationstatus.equals("P")) {
                viewHolder.LinearLayout1.setBackgroundResource(R.drawable.button_bg_gr);
            } else if (mDisplayedValues.get(position).validationstatus.equals("X")) {
                viewHolder.LinearLayout1.setBackgroundResource(R.drawable.button_red_bg);
            } else if (mDisplayedValues.get(position).validationstatus.equals("Z")) {
                // 'Z' uses a colour resource, while the other statuses use drawables.
                viewHolder.LinearLayout1.setBackgroundResource(R.color.Pink);
            } else if (mDisplayedValues.get(position).validationstatus.equals("Y")) {
                viewHolder.LinearLayout1.setBackgroundResource(R.drawable.button_green_bg);
            }

            viewHolder.date.setText(mDisplayedValues.get(position).trandate);
            viewHolder.time.setText(mDisplayedValues.get(position).trantime);

            viewHolder.baneaccno.setText(mDisplayedValues.get(position).beneaccno);
            viewHolder.beneficiaryname1.setText(mDisplayedValues.get(position).benename);
            viewHolder.paymenttype.setText(mDisplayedValues.get(position).trantype);
            viewHolder.amount.setText(mDisplayedValues.get(position).amount);
            viewHolder.orderno.setText(mDisplayedValues.get(position).INID_No);
            // trandbid, otp and statusb are bound like the visible fields, because the click
            // listener reads trandbid and statusb back from these views.
            viewHolder.trandbid.setText(mDisplayedValues.get(position).tranDBID);
            viewHolder.otp.setText(mDisplayedValues.get(position).OTP);
            viewHolder.statusb.setText(mDisplayedValues.get(position).validationstatus);


            return v;

        }

        /**
         * Holds the row's view lookups so findViewById runs only when a row is first inflated.
         */
        private class ViewHolder {

            TextView date, time, baneaccno,beneficiaryname1, paymenttype, amount, orderno, trandbid, otp, statusb;
            LinearLayout LinearLayout1;

        }

    }


    /**
     * Back always opens MainMenu and finishes this screen instead of returning to the previous
     * activity.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left,
                R.anim.slide_out_right);
        finish();

    }
}
