/*
 * Lists the saved IFTR beneficiaries from the local Iftr_Beneficiary table and leads to
 * MakeIFTRPayment or to deleting a beneficiary. GetBeneficiary runs last in onCreate and, when the
 * table is empty, goes straight to the payment screen with is_it_new set to "Y". When FundAction
 * is IFTR, tapping a row stores its name, account number and database id in ConstantsValue and
 * opens the payment screen with is_it_new set to "N". When FundAction is ViewBeni, the skip button
 * is hidden and a tap asks for confirmation before invokeInactivate_IFTR_Beneficiary posts the
 * deletion. The back button and a successful deletion both open MainMenu.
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

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.model.beneficiaryListview;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class AllIFTRBeneficiary extends AppCompatActivity {
    TransparentProgressDialog pd;
    /**
     * The skip button opens the payment screen without choosing a saved beneficiary and is hidden
     * in ViewBeni mode.
     */
    Button skipbt;
    MyAdapter adapter1;
    ArrayList<beneficiaryListview> mProductArrayList = new ArrayList<>();
    ListView lvforsynctran;

    // "Y" when the payment goes to a beneficiary that is not picked from the saved list
    public static String is_it_new = "N";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.iftr_all_beneficiary);

        pd = new TransparentProgressDialog(this, R.drawable.reload);

        setTitle(getString(R.string.app_name) + " V " + ConstantsValue.versionNo);
        lvforsynctran = findViewById(R.id.lvProducts);
        skipbt = findViewById(R.id.button4);
        // In ViewBeni mode the list is only used to delete entries, so skipping to a payment is
        // not offered.
        if (ConstantsValue.FundAction.equals("ViewBeni")) {
            skipbt.setVisibility(View.GONE);
        }

        // Store the selected beneficiary and continue according to the current fund action
        lvforsynctran.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only three values exist per IFTR row; the id goes into the shared BENE_DBID
                // field, while name and account go into the IFTR-specific fields.
                TextView name = view.findViewById(R.id.beneficiaryname1);
                TextView accno = view.findViewById(R.id.accno);
                TextView bendbid = view.findViewById(R.id.bendbid);

                ConstantsValue.IFTR_NAME = name.getText().toString();
                ConstantsValue.IFTR_ACCOUNTNO = accno.getText().toString();
                ConstantsValue.BENE_DBID = bendbid.getText().toString();

                // Any FundAction other than IFTR or ViewBeni only stores the fields and stays on
                // this screen.
                if (ConstantsValue.FundAction.equals("IFTR")) {
                    is_it_new = "N";
                    startActivity(new Intent(getApplicationContext(), MakeIFTRPayment.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (ConstantsValue.FundAction.equals("ViewBeni")) {

                    // Uses the same delete prompt as the NEFT and RTGS list: non-cancelable,
                    // checkbox hidden, and text set to R.string.suretodelete.
                    final Dialog dialog = new Dialog(AllIFTRBeneficiary.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.customdialog);

                    Button confirm = (Button) dialog.findViewById(R.id.button1);
                    Button close = dialog.findViewById(R.id.button2);

                    dialog.setCancelable(false);
                    CheckBox chkSure = (CheckBox) dialog.findViewById(R.id.chkSure);
                    chkSure.setVisibility(View.GONE);
                    TextView sure = (TextView) dialog.findViewById(R.id.textView5);
                    sure.setText(getString(R.string.suretodelete));

                    dialog.setCancelable(false);

                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Passes the BENE_DBID that was just copied from the tapped row.
                            invokeInactivate_IFTR_Beneficiary(ConstantsValue.BENE_DBID);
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

        skipbt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the payment as going to a beneficiary not taken from the list before
                // opening the payment screen.
                is_it_new = "Y";
                startActivity(new Intent(getApplicationContext(), MakeIFTRPayment.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        // If the table is empty, this call starts MakeIFTRPayment from within onCreate, and this
        // activity stays beneath it with no adapter set.
        GetBeneficiary();
    }

    public void GetBeneficiary() {
        // Columns are read by position: 0 is the name, 1 the account number and 2 the beneficiary
        // id.
        Cursor cursor = Splash.db.rawQuery("SELECT * FROM Iftr_Beneficiary", null);
        if (cursor.getCount() == 0) {
            is_it_new = "Y";
            startActivity(new Intent(getApplicationContext(), MakeIFTRPayment.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String accno = cursor.getString(1);
                String bendbid = cursor.getString(2);

                // Fields this table does not have are filled with empty strings.
                mProductArrayList.add(new beneficiaryListview("", "", accno, bendbid, name, "", "", "", "", ""));
            }
            adapter1 = new MyAdapter(this, mProductArrayList);
            lvforsynctran.setAdapter(adapter1);
        }
        // The cursor is closed after both the empty and the filled branch.
        cursor.close();
    }

    //InActivating Beneficiary
    public void invokeInactivate_IFTR_Beneficiary(String beneficiary_dbid) {
        // Sends a POST with the registration id and IFTR id only as query parameters, and no TPIN
        // is included.
        pd.show();

        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        client.post(EndPoints.Inactivate_IFTR_Beneficiary + "?mregdbid=" + ConstantsValue.REG_DBID + "&iftrdbno=" + beneficiary_dbid, new AsyncHttpResponseHandler() {

            // When the response returned by REST has Http response code '200'
            @Override
            public void onSuccess(String response) {

                // Hide Progress Dialog
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {

                    // The raw response body is shown as the toast text without JSON parsing, so a
                    // 200 response always leads to MainMenu unless showing the toast or starting
                    // the screen throws.
                    Utility.showNormaltoast(response, AllIFTRBeneficiary.this);

                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                } catch (Exception e) {

                    // Any exception from those steps is shown using its own message text.
                    Utility.showNormalredtoast(e.getMessage(), AllIFTRBeneficiary.this);
                    e.printStackTrace();
                }
            }

            // When the response returned by REST has Http response code other than '200'
            @Override
            public void onFailure(int statusCode, Throwable error, String content) {

                // Hide Progress Dialog
                pd.dismiss();
                // The status-to-message mapping is the same as in
                // AllBeneficiary.invokeInactivate_Beneficiaryy.
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, AllIFTRBeneficiary.this);
                }
                // When Http response code is '204'
                if (statusCode == 204) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllIFTRBeneficiary.this);
                }
                // When Http response code is '400'
                else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllIFTRBeneficiary.this);
                }
                // When Http response code is '401'
                else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, AllIFTRBeneficiary.this);
                }
                // When Http response code is '403'
                else if (statusCode == 403) {
                    Utility.showToastred(R.string.forbidden, AllIFTRBeneficiary.this);
                }
                // When Http response code is '404'
                else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, AllIFTRBeneficiary.this);
                }
                // When Http response code is '405'
                else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, AllIFTRBeneficiary.this);
                }
                // When Http response code is '500'
                else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, AllIFTRBeneficiary.this);
                }
                // Any other Http response code
                else {
                    Utility.showToastred(R.string.nointernetorservererror, AllIFTRBeneficiary.this);
                }

            }

        });
    }

    // Custom Adapter class
    public class MyAdapter extends BaseAdapter {
        /**
         * Binds mDisplayedValues to iftr_beneficiary_list rows; getItem and getItemId both return
         * the position index.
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
            // Recycles row views, inflating only when none is supplied and keeping the holder in
            // the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.iftr_beneficiary_list, null);

                holder.bendbidtv = (TextView) v.findViewById(R.id.bendbid);
                holder.accnotv = (TextView) v.findViewById(R.id.accno);
                holder.beneficiaryname1tv = (TextView) v.findViewById(R.id.beneficiaryname1);


                v.setTag(holder);

            } else {
                holder = (ViewHolder) v.getTag();
            }

            // All three fields are set on every call so recycled rows show only the current
            // beneficiary.
            holder.bendbidtv.setText(mDisplayedValues.get(position).BENE_DBID);
            holder.accnotv.setText(mDisplayedValues.get(position).BENE_ACCOUNTNO);
            holder.beneficiaryname1tv.setText(mDisplayedValues.get(position).BENE_NAME);

            return v;

        }


        private class ViewHolder {
            TextView bendbidtv;
            TextView accnotv;
            TextView beneficiaryname1tv;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back opens MainMenu instead of just finishing this
        // screen.
        startActivity(new Intent(getApplicationContext(), MainMenu.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
