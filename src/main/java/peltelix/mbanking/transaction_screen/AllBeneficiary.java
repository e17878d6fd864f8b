/*
 * Lists the saved beneficiaries held in the local Valid_Beneficiary table and acts on the one the
 * user taps. onCreate installs the row click handler first, then GetBeneficiary reads the table
 * into mProductArrayList and binds it through MyAdapter. A tap copies the row's displayed values
 * into static fields of ConstantsValue, and ConstantsValue.FundAction then picks the next step.
 * NEFT or RTGS opens the matching payment screen, while ViewBeni asks for confirmation and calls
 * invokeInactivate_Beneficiaryy to deactivate the beneficiary on the server. The back button and a
 * successful deactivation both open MainMenu.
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

public class AllBeneficiary extends AppCompatActivity {
    /**
     * Progress overlay shown while the deactivation request is running; it is created once in
     * onCreate and reused on every call.
     */
    TransparentProgressDialog pd;
    MyAdapter adapter1;
    /**
     * Rows read from the database; MyAdapter keeps this same list instance rather than a copy.
     */
    ArrayList<beneficiaryListview> mProductArrayList = new ArrayList<>();
    ListView lvforsynctran;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_beneficiary);

        pd = new TransparentProgressDialog(this, R.drawable.reload);

        // The title joins the app name and ConstantsValue.versionNo with " V " between them.
        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        lvforsynctran = findViewById(R.id.lvProducts);

        // Store the selected beneficiary and continue according to the current fund action
        lvforsynctran.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Values come from the tapped row's views, not from mProductArrayList, so they are
                // the strings getView wrote, for example the account type label from
                // R.string.saving for an "SB" row rather than the raw code.
                TextView beneficiary_dbid = view.findViewById(R.id.BENE_DBID);
                TextView accNo = view.findViewById(R.id.accno);
                TextView name = view.findViewById(R.id.beneficiaryname1);
                TextView bankname = view.findViewById(R.id.bankname);
                TextView branchname = view.findViewById(R.id.branchname);
                TextView ifdccode = view.findViewById(R.id.ifdccode);
                TextView accounttype = view.findViewById(R.id.accounttype);

                // These static fields are overwritten on every tap, so they always describe the
                // last row tapped.
                ConstantsValue.BENE_DBID = beneficiary_dbid.getText().toString();
                ConstantsValue.BENE_Acc_No = accNo.getText().toString();
                ConstantsValue.BENE_Name = name.getText().toString();
                ConstantsValue.BENE_BankName = bankname.getText().toString();
                ConstantsValue.BENE_BranchName = branchname.getText().toString();
                ConstantsValue.BENE_IFSCCODE = ifdccode.getText().toString();
                ConstantsValue.BENE_AccType = accounttype.getText().toString();

                // Any FundAction other than NEFT, RTGS or ViewBeni only stores the fields and
                // stays on this screen.
                if (ConstantsValue.FundAction.equals("NEFT")){
                    startActivity(new Intent(getApplicationContext(), MakeNEFTPayment.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else if (ConstantsValue.FundAction.equals("RTGS")){
                    startActivity(new Intent(getApplicationContext(), MakeRTGSPayment.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else if (ConstantsValue.FundAction.equals("ViewBeni")){

                    // Reuses the customdialog layout as a delete prompt, with its checkbox hidden
                    // and its message text replaced.
                    final Dialog dialog = new Dialog(AllBeneficiary.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialog);

                    Button confirm = (Button) dialog.findViewById(R.id.button1);
                    Button close = dialog.findViewById(R.id.button2);

                    // Because the dialog is not cancelable, only the confirm or close button
                    // dismisses it.
                    dialog.setCancelable(false);
                    CheckBox chkSure = (CheckBox) dialog.findViewById(R.id.chkSure);
                    chkSure.setVisibility(View.GONE);
                    TextView sure = (TextView) dialog.findViewById(R.id.textView5);
                    sure.setText(getString(R.string.suretodelete));

                    dialog.setCancelable(false);

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog is dismissed before the request starts, and the call gets
                            // the BENE_DBID that was just stored from the row.
                            dialog.dismiss();
                            invokeInactivate_Beneficiaryy(ConstantsValue.BENE_DBID);
                        }
                    });
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show();

                }

            }
        });

        // Runs after the click listener is set up and queries the database synchronously on the UI
        // thread.
        GetBeneficiary();
    }

    //InActivating Beneficiary
    public void invokeInactivate_Beneficiaryy(String beneficiary_dbid) {
        // Sends a GET request with the registration id, beneficiary id and TPIN as query
        // parameters, and keeps the progress overlay up until a success or failure callback
        // arrives.
        pd.show();

        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is given in milliseconds, so this is 60 seconds.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        client.get(EndPoints.Inactivate_Beneficiary + "?REG_DBID=" + ConstantsValue.REG_DBID + "&BENE_DBID=" + beneficiary_dbid + "&TPIN=" + ConstantsValue.TPIN, new AsyncHttpResponseHandler() {

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(String response) {

                // Hide Progress Dialog
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {

                    // On a 200 the body must be JSON with a "Success_Messge" key; if the body
                    // cannot be parsed or the key is absent, getString throws JSONException and
                    // the retry toast is shown instead.
                    JSONObject obj = new JSONObject(response);
                    Utility.showNormaltoast(obj.getString("Success_Messge"), AllBeneficiary.this);

                    // Only a successful parse leads to MainMenu; after a parse failure the user
                    // stays on this list.
                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                } catch (JSONException e) {

                    Utility.showToastred(R.string.pleasetryagain, AllBeneficiary.this);
                    e.printStackTrace();
                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                // Hide Progress Dialog
                pd.dismiss();
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, AllBeneficiary.this);
                }
                // When Http response code is '204'
                if (statusCode == 204) {
                    // The message shown is whatever Utility.response holds after getcurrectdata
                    // has processed the response body.
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllBeneficiary.this);
                }
                // When Http response code is '400'
                else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllBeneficiary.this);
                }
                // When Http response code is '401'
                else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllBeneficiary.this);
                }
                // When Http response code is '403'
                else if (statusCode == 403) {
                    // From 403 through 500 the response body is ignored and a fixed message is
                    // shown.
                    Utility.showToastred(R.string.forbidden, AllBeneficiary.this);
                }
                // When Http response code is '404'
                else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, AllBeneficiary.this);
                }
                // When Http response code is '405'
                else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, AllBeneficiary.this);
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, AllBeneficiary.this);
                }
                // Any other Http response code
                else {
                    // Any status not listed, for example 502, shows the generic connection or
                    // server error.
                    Utility.showToastred(R.string.nointernetorservererror, AllBeneficiary.this);
                }

            }

        });
    }

    public void GetBeneficiary() {
        // Reads every row and takes the columns by position 0 to 8, so the table's column order
        // must match these indices; an empty table leaves the list empty.
        Cursor cursor = Splash.db.rawQuery("SELECT * FROM Valid_Beneficiary", null);
        while (cursor.moveToNext()) {
            String mobileno = cursor.getString(0);
            String accno = cursor.getString(1);
            String beneaccno = cursor.getString(2);
            String beneficiary_dbid = cursor.getString(3);
            String name = cursor.getString(4);
            String bankname = cursor.getString(5);
            String branchname = cursor.getString(6);
            String ifdccode = cursor.getString(7);
            String accounttype = cursor.getString(8);

            // The raw account type code is stored here and turned into a label later in getView;
            // the last constructor argument is always an empty string.
            mProductArrayList.add(new beneficiaryListview(mobileno, accno, beneaccno, beneficiary_dbid, name, bankname, branchname, ifdccode, accounttype, ""));
        }
        cursor.close();
        // The adapter is created only after the loop has finished, so it starts with the full
        // list.
        adapter1 = new MyAdapter(this, mProductArrayList);
        lvforsynctran.setAdapter(adapter1);
    }

    // Custom Adapter class
    public class MyAdapter extends BaseAdapter {
        /**
         * Binds mDisplayedValues to beneficiary_list_header rows; getItem and getItemId both
         * return the position index, not the row object.
         */
        LayoutInflater inflater;
        private ArrayList<beneficiaryListview> mDisplayedValues;

        MyAdapter(Context context, ArrayList<beneficiaryListview> results) {
            mDisplayedValues = results;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mDisplayedValues.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View v = convertView;
            // A new row view is inflated only when there is no recycled view, and its holder is
            // cached in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.beneficiary_list_header, null);

                holder.BENE_DBIDtv = (TextView) v.findViewById(R.id.BENE_DBID);
                holder.accnotv = (TextView) v.findViewById(R.id.accno);
                holder.beneficiaryname1tv = (TextView) v.findViewById(R.id.beneficiaryname1);
                holder.banknametv = (TextView) v.findViewById(R.id.bankname);
                holder.branchnametv = (TextView) v.findViewById(R.id.branchname);
                holder.ifdccodetv = (TextView) v.findViewById(R.id.ifdccode);
                holder.accounttypetv = (TextView) v.findViewById(R.id.accounttype);


                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // Every field is rewritten on each call so a recycled row never keeps another
            // beneficiary's values.
            holder.BENE_DBIDtv.setText(mDisplayedValues.get(position).BENE_DBID);
            holder.accnotv.setText(mDisplayedValues.get(position).BENE_ACCOUNTNO);
            holder.beneficiaryname1tv.setText(mDisplayedValues.get(position).BENE_NAME);
            holder.banknametv.setText(mDisplayedValues.get(position).BANK_NAME);
            holder.branchnametv.setText(mDisplayedValues.get(position).BRANCH_NAME);
            holder.ifdccodetv.setText(mDisplayedValues.get(position).IFSC_CODE);

            // Maps the stored code to a display label: "CA" gives R.string.current, "CC" gives
            // R.string.cc, and an unknown code gives empty text.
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
                    // Clearing the text keeps a recycled row from showing the previous row's
                    // label.
                    holder.accounttypetv.setText("");
                    break;
            }

            return v;

        }


        /**
         * Caches the row's view lookups so findViewById runs only when a row view is first
         * inflated.
         */
        private class ViewHolder {
            TextView BENE_DBIDtv;
            TextView accnotv;
            TextView beneficiaryname1tv;
            TextView banknametv;
            TextView branchnametv;
            TextView ifdccodetv;
            TextView accounttypetv;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens MainMenu with a reverse slide instead
        // of just finishing this screen.
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
