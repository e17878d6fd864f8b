/*
 * Lists the locally stored beneficiaries that still await OTP validation and lets the user confirm
 * one with a one-time code. onCreate wires the list click handler and then calls GetBeneficiary,
 * which reads the InValid_Beneficiary table into mProductArrayList and binds it through MyAdapter.
 * A row tap copies that row's displayed values into ConstantsValue statics and opens an OTP
 * dialog. A six-character code leads to invokeValidate_Beneficiary, which calls the server and, on
 * a parsable success reply, deletes the row locally and returns to MainMenu.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.model.beneficiaryListview;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class ViewBeneficiary extends AppCompatActivity {

    /**
     * Built only when the table has rows, so it stays null when GetBeneficiary takes the empty
     * branch.
     */
    MyAdapter adapter1;
    ListView lvforsynctran;
    /**
     * The same list instance is handed to MyAdapter, so rows appended here are the rows the
     * adapter shows.
     */
    ArrayList<beneficiaryListview> mProductArrayList = new ArrayList<>();
    /**
     * Shown while the validation request runs and dismissed in both response callbacks.
     */
    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_beneficiary);

        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        pd = new TransparentProgressDialog(this, R.drawable.reload);
        // The click listener is attached before GetBeneficiary runs, so it is in place whenever
        // rows are bound.
        lvforsynctran = (ListView) findViewById(R.id.lvProducts);
        lvforsynctran.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Values are read back from the tapped row's TextViews rather than from
                // mProductArrayList. BENE_AccType therefore receives the localized label set by
                // getView, such as the saving string, not the raw code like "SB".
                ConstantsValue.BENE_DBID = ((TextView) view.findViewById(R.id.BENE_DBID)).getText().toString();
                ConstantsValue.BENE_Acc_No = ((TextView) view.findViewById(R.id.accno)).getText().toString();
                ConstantsValue.BENE_Name = ((TextView) view.findViewById(R.id.beneficiaryname1)).getText().toString();
                ConstantsValue.BENE_BankName = ((TextView) view.findViewById(R.id.bankname)).getText().toString();
                ConstantsValue.BENE_BranchName = ((TextView) view.findViewById(R.id.branchname)).getText().toString();
                ConstantsValue.BENE_IFSCCODE = ((TextView) view.findViewById(R.id.ifdccode)).getText().toString();
                ConstantsValue.BENE_AccType = ((TextView) view.findViewById(R.id.accounttype)).getText().toString();

                final Dialog dialog = new Dialog(ViewBeneficiary.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customdialog2);

                Button okButton = (Button) dialog.findViewById(R.id.button1);
                Button cancelButton = (Button) dialog.findViewById(R.id.button2);
                Button get_otp_btn = (Button) dialog.findViewById(R.id.button3);
                // The same dialog layout offers an OTP request button, which is hidden because
                // this screen only checks a code.
                get_otp_btn.setVisibility(View.GONE);
                final EditText otpET = (EditText) dialog.findViewById(R.id.editText1);

                // With cancel disabled, only the two buttons can close the dialog.
                dialog.setCancelable(false);

                okButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Only the length is checked, so "12345" is rejected while any six
                        // characters, digits or not, are sent.
                        if (otpET.getText().toString().length() != 6) {
                            Utility.showToastred(R.string.entervalidotp, ViewBeneficiary.this);
                        } else {
                            // The dialog closes right after the request starts, and pd takes over
                            // as the visible progress indicator.
                            invokeValidate_Beneficiary(ConstantsValue.BENE_DBID, otpET.getText().toString());
                            dialog.dismiss();
                        }

                    }
                });
                cancelButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();

                    }
                });
                dialog.show();
            }

        });
        GetBeneficiary();
    }

    /**
     * Sends the OTP for one beneficiary together with the registered user's REG_DBID. The server
     * reply decides whether the local pending row is removed.
     */
    public void invokeValidate_Beneficiary(final String BENE_DBID, final String otp) {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms, so a silent server fails after one minute.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        // The parameters are appended to the URL by plain string joining, for example
        // ...?REG_DBID=<reg>&BENE_DBID=7&OTP=123456.
        client.get(EndPoints.Validate_Beneficiary + "?REG_DBID=" + ConstantsValue.REG_DBID + "&BENE_DBID=" + BENE_DBID + "&OTP=" + otp, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                // called when response HTTP
                // status is "200 OK"
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {
                    // The row is deleted only after "Success_Messge" is read, so a body without
                    // that key raises JSONException and leaves the beneficiary pending.
                    JSONObject object = new JSONObject(content);
                    String msg = object.getString("Success_Messge");
                    // Removing the row keeps this beneficiary out of the list the next time
                    // GetBeneficiary runs.
                    Splash.db.execSQL("DELETE FROM InValid_Beneficiary WHERE BENE_DBID=?;", new Object[]{BENE_DBID});
                    Utility.showNormaltoast(msg, ViewBeneficiary.this);
                    Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


                } catch (JSONException e) {
                    Utility.showToastred(R.string.pleasetryagain, ViewBeneficiary.this);

                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                pd.dismiss();
                // 201 is checked separately from the else-if chain that follows, so that chain
                // still runs for it.
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, ViewBeneficiary.this);
                }
                if (statusCode == 204) {
                    // For 204, 400 and 401 the body is passed to getcurrectdata, and the message
                    // shown is then read from the static Utility.response.
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, ViewBeneficiary.this);
                } else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, ViewBeneficiary.this);
                } else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, ViewBeneficiary.this);
                } else if (statusCode == 403) {
                    Utility.showToastred(R.string.forbidden, ViewBeneficiary.this);
                } else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, ViewBeneficiary.this);
                } else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, ViewBeneficiary.this);
                } else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, ViewBeneficiary.this);
                } else {
                    // Every status not listed above, including network failures, ends here.
                    Utility.showToastred(R.string.nointernetorservererror, ViewBeneficiary.this);
                }
            }

        });
    }

    /**
     * Fills mProductArrayList from the table, or leaves for MainMenu when nothing is pending.
     * Because it appends, running it twice on the same activity would list each row twice.
     */
    public void GetBeneficiary() {
        Cursor cur = Splash.db.rawQuery("SELECT * FROM InValid_Beneficiary", null);
        // With no rows, the user is sent to MainMenu, and the adapter is never created.
        if (cur.getCount() == 0) {
            Utility.showToastred(R.string.noanyBeneficiaryhere, this);
            Intent intent = new Intent(getApplicationContext(), MainMenu.class);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            while (cur.moveToNext()) {

                // Columns are taken by position 0 to 9, so this depends on the table's column
                // order matching the beneficiaryListview constructor's parameter order.
                mProductArrayList.add(new beneficiaryListview(cur.getString(0), cur.getString(1), cur.getString(2), cur
                        .getString(3), cur.getString(4), cur.getString(5), cur.getString(6), cur.getString(7), cur
                        .getString(8), cur.getString(9)));
            }
            adapter1 = new MyAdapter(this, mProductArrayList);
            lvforsynctran.setAdapter(adapter1);
        }
        // Closed on both branches, after the empty check and after the loop.
        cur.close();

    }

    /**
     * Binds each beneficiaryListview to a row layout. It uses a ViewHolder so recycled rows skip
     * the findViewById lookups.
     */
    public class MyAdapter extends BaseAdapter {
        LayoutInflater inflater;
        private ArrayList<beneficiaryListview> mDisplayedValues;

        MyAdapter(Context c, ArrayList<beneficiaryListview> DisplayedValues) {
            mDisplayedValues = DisplayedValues;
            inflater = LayoutInflater.from(c);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the beneficiary object, so callers must index
            // mProductArrayList to get the data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A null convertView means a fresh row is inflated and its views are cached in a tag.
            // Otherwise the cached holder of the recycled row is reused.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.beneficiary_list_header, null);
                holder.BENE_DBIDtv = (TextView) convertView.findViewById(R.id.BENE_DBID);
                holder.accnotv = (TextView) convertView.findViewById(R.id.accno);
                holder.beneficiaryname1tv = (TextView) convertView.findViewById(R.id.beneficiaryname1);
                holder.banknametv = (TextView) convertView.findViewById(R.id.bankname);
                holder.branchnametv = (TextView) convertView.findViewById(R.id.branchname);
                holder.ifdccodetv = (TextView) convertView.findViewById(R.id.ifdccode);
                holder.accounttypetv = (TextView) convertView.findViewById(R.id.accounttype);
                holder.BENE_otpTV = (TextView) convertView.findViewById(R.id.BENE_otp);


                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

                /*****************JUST ASSIGN DATA TO TEXTVIEW*********************/
            holder.BENE_DBIDtv.setText(mDisplayedValues.get(position).BENE_DBID);
            holder.accnotv.setText(mDisplayedValues.get(position).BENE_ACCOUNTNO);
            holder.beneficiaryname1tv.setText(mDisplayedValues.get(position).BENE_NAME);
            holder.banknametv.setText(mDisplayedValues.get(position).BANK_NAME);
            holder.branchnametv.setText(mDisplayedValues.get(position).BRANCH_NAME);
            holder.ifdccodetv.setText(mDisplayedValues.get(position).IFSC_CODE);
            holder.BENE_otpTV.setText(mDisplayedValues.get(position).OTP);

            // The stored code is mapped to a localized label, and unknown codes show blank text.
            // The value must be non-null, since a switch on a null String throws
            // NullPointerException.
            switch (mDisplayedValues.get(position).ACCOUNTTYPE) {
                case "SB":
                    holder.accounttypetv.setText(getString(R.string.saving));
                    break;
                case "CA":
                    holder.accounttypetv.setText(getString(R.string.current));
                    break;
                case "CC":
                    holder.accounttypetv.setText(getString(R.string.cc));
                    break;
                default:
                    holder.accounttypetv.setText("");
                    break;
            }


            return convertView;

        }

        /**
         * Holds one row's TextViews, created once per inflated row and stored as its tag.
         */
        private class ViewHolder {
            TextView BENE_DBIDtv;
            TextView accnotv;
            TextView beneficiaryname1tv;
            TextView banknametv;
            TextView branchnametv;
            TextView ifdccodetv;
            TextView accounttypetv;
            TextView BENE_otpTV;


        }

    }

    /**
     * super is not called, so Back opens MainMenu with the slide animation instead of simply
     * finishing this screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


}
