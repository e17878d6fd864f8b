/*
 * Lets the user send an RTGS transfer of a typed amount to the beneficiary whose details are read
 * from ConstantsValue. onCreate fills read-only fields from ConstantsValue and wires the submit
 * button. Submit checks the amount, asks for confirmation in a dialog that shows the charge, then
 * builds a JSON body and hands it to invokeMake_RTGS. That method posts the body asynchronously
 * behind a progress dialog. On success it stores the returned id and OTP as a pending row in the
 * local TransactionDetail table and returns to MainMenu.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class MakeRTGSPayment extends AppCompatActivity
{
	Button submiBT;
	TextView accnoTV,nxtworkdate,mobileTV,beneaccnotv,beneficiarynametv,banknametv,branchnametv,ifdccodetv,accounttypetv;
	Button cancelBT;
	EditText amountET;
	/**
	 * Request body shared between the confirm handler and invokeMake_RTGS; it is rebuilt on every
	 * confirmation.
	 */
	StringEntity entity=null;
	/**
	 * Parsed amount, set on each submit and later passed to invokeMake_RTGS as text for the local
	 * record.
	 */
	double amtval;
	TransparentProgressDialog pd;
	
	protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.make_rtgspayment);
	    setTitle(getString(R.string.app_name)+" V "+ConstantsValue.versionNo);
	    pd = new TransparentProgressDialog(MakeRTGSPayment.this, R.drawable.reload);
	    accnoTV=(TextView)findViewById(R.id.accno);
	    mobileTV=(TextView)findViewById(R.id.mobile);
	    beneaccnotv=(TextView)findViewById(R.id.beneaccno);
	    beneficiarynametv=(TextView)findViewById(R.id.beneficiaryname);
	    banknametv=(TextView)findViewById(R.id.bankname);
	    branchnametv=(TextView)findViewById(R.id.branchname);
	    ifdccodetv=(TextView)findViewById(R.id.ifdccode);
	    accounttypetv=(TextView)findViewById(R.id.accounttype);
	    nxtworkdate=(TextView)findViewById(R.id.NxtWorkDate);
	    nxtworkdate.setText("RTGS release on "+ConstantsValue.NextWorkingDate);
	    
	    amountET=(EditText)findViewById(R.id.editText1);
	    submiBT=(Button)findViewById(R.id.button);
	    cancelBT=(Button)findViewById(R.id.button1);
	    accnoTV.setText(ConstantsValue.Acc_No);
	    mobileTV.setText(ConstantsValue.Mobile);
	    // Turns off the long-press menu on the amount field, so text cannot be pasted in through
	    // it.
	    amountET.setLongClickable(false);
	    beneaccnotv.setText(ConstantsValue.BENE_Acc_No);
	    beneficiarynametv.setText(ConstantsValue.BENE_Name);
	    banknametv.setText(ConstantsValue.BENE_BankName);
	    branchnametv.setText(ConstantsValue.BENE_BranchName);
	    ifdccodetv.setText(ConstantsValue.BENE_IFSCCODE);
	    accounttypetv.setText(ConstantsValue.BENE_AccType);
	    submiBT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty text and an amount that Utility.getamount rates as zero both stop here
				// with the same toast, before any parsing.
				if (amountET.getText().toString().length() == 0) {
					Utility.showToastred(R.string.amount, MakeRTGSPayment.this);
					
				}else if (Utility.getamount(amountET.getText().toString())==0) {
					Utility.showToastred(R.string.amount, MakeRTGSPayment.this);
					
				}
				else {
					
					
				
				// Text that does not parse leaves amtval at 0, which then fails the minimum check
				// below. For example, "150000" shows amoutvalless, while "250000" opens the
				// confirmation dialog.
				try {
					amtval=Double.parseDouble(amountET.getText().toString());
				} catch (Exception e) {
					e.printStackTrace();
					amtval=0;
				}
				// RTGS is only allowed from this minimum amount upwards
				if (amtval<200000) 
				{
					Utility.showToastred(R.string.amoutvalless, MakeRTGSPayment.this);
				} 
				else 
				{
					// The charge comes from Utility.neft_commission applied to the parsed amount.
					// The same value is shown in the dialog and sent as COMMISSION, so the user
					// confirms exactly what is posted.
					final int COMMISSION=Utility.neft_commission(Double.parseDouble(amountET.getText().toString()));
					final Dialog dialog = new Dialog(MakeRTGSPayment.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.customdialog);
					Button sureBT = (Button) dialog.findViewById(R.id.button1);
					Button cancelDialogBT = (Button) dialog.findViewById(R.id.button2);
					// A non-cancelable dialog can only be closed through its two buttons.
					dialog.setCancelable(false);
					CheckBox checkBox=(CheckBox)dialog.findViewById(R.id.chkSure);
					// The dialog's confirmation checkbox is hidden on this screen, so the sure
					// button alone confirms.
					checkBox.setVisibility(View.GONE);
					TextView tvwarningmsg=(TextView)dialog.findViewById(R.id.textView5);
					tvwarningmsg.setText(getString(R.string.suretosubmit)+"\n"+"\n"+"RTGS Charges : Rs. "+COMMISSION+" shall be debited to your account.");
					dialog.setCancelable(false);
					sureBT.setOnClickListener(new OnClickListener() {

						@SuppressWarnings("deprecation")
						@Override
						public void onClick(View v) {
							// The dialog is closed first, so it is already gone whether or not the
							// request is sent.
							dialog.dismiss();
							JSONObject json=new JSONObject();
							String accounttypecode="";

							// Maps the displayed account type label to the code the server gets. A
							// label matching none of the saving, current or cc strings sends an
							// empty ACCOUNTTYPE.
							if (ConstantsValue.BENE_AccType.equals(getString(R.string.saving))) {
								accounttypecode="SB";
							} else if(ConstantsValue.BENE_AccType.equals(getString(R.string.current))){
								accounttypecode="CA";
							}else if(ConstantsValue.BENE_AccType.equals(getString(R.string.cc))){
								accounttypecode="CC";
							}
							try {
								json.put("MOBILE_NO", ConstantsValue.Mobile);
								json.put("ACCOUNTNO",accnoTV.getText().toString());
								json.put("RTGS_ACCOUNTNO",ConstantsValue.BENE_Acc_No);
								json.put("RTGS_TYPE","A");
								json.put("BENE_DBID",ConstantsValue.BENE_DBID);
								json.put("BENE_NAME",ConstantsValue.BENE_Name);
								json.put("BANK_NAME",ConstantsValue.BENE_BankName);
								json.put("REG_DBID",ConstantsValue.REG_DBID);
								json.put("BRANCH_NAME",ConstantsValue.BENE_BranchName);
								json.put("IFSC_CODE",ConstantsValue.BENE_IFSCCODE);
								json.put("ACCOUNTTYPE",accounttypecode);
								// AMOUNT is the raw field text, while the local record later
								// stores String.valueOf(amtval); for example, typed "250000" is
								// sent as "250000" but stored as "250000.0".
								json.put("AMOUNT",amountET.getText().toString());
								json.put("COMMISSION",COMMISSION);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							Log.d("json", json.toString());
							// When the device is offline, only a toast is shown and no request is
							// built or sent.
							if (!Utility.isOnline(MakeRTGSPayment.this)) {
								Utility.showToastred(R.string.nonetworkconnection, MakeRTGSPayment.this);
							} else {

								try {
									entity = new StringEntity(json.toString());
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								entity.setContentType(new BasicHeader(
										HTTP.CONTENT_TYPE, "application/json"));
								// amtval goes along as text so the success handler can write it
								// into the local transaction row.
								invokeMake_RTGS(entity,String.valueOf(amtval));

							}
						}
					});

					cancelDialogBT.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							dialog.dismiss();

						}
					});

					dialog.show();
				}
				}
			}
		});
	    cancelBT.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(),MainMenu.class));
				overridePendingTransition(R.anim.slide_in_left,
						 R.anim.slide_out_right);
			}
		});
	}
public void invokeMake_RTGS(StringEntity entity, final String amount) {
		
		
		// The progress dialog is dismissed in both onSuccess and onFailure.
		pd.show();
		 final AsyncHttpClient client = new AsyncHttpClient();
		  // Request timeout in milliseconds (60 seconds).
		  client.setTimeout(60000);
		  String mobileNo=ConstantsValue.Mobile;
		  String accountNo=ConstantsValue.Acc_No;
		  client.addHeader(EndPoints.Authorization,EndPoints.Authorizationvalue);
		 

		// Mobile number and account number travel as query parameters as well as inside the JSON
		// body.
		client.post(this,EndPoints.Make_RTGS + "?MobileNO="+mobileNo+"&AccountNo="+accountNo,
				      entity,"application/json",
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String response) {
								if (pd.isShowing()) {
									pd.dismiss();
								}
								// All three keys are read before the insert, so a missing key
								// raises JSONException: no row is written, a retry toast is shown,
								// and the screen stays open.
								try {
									JSONObject json=new JSONObject(response);
									String sucessmsg = json.getString("Success_Messge");
									String rtgsDBID = json.getString("RTGS_DBID");
									String OTP = json.getString("OTP");
									String date = Utility.getnormaldate();
									String ntime = Utility.getnormaltime();
									// Records the transfer locally with validationstatus 'P',
									// keyed by the server's RTGS_DBID and carrying its OTP and the
									// current date and time.
									Splash.db.execSQL("INSERT INTO TransactionDetail(tranDBID,OTP,trandate,trantime,amount," +
											"benename,beneaccno,trantype,validationstatus)" +
											" VALUES(?,?,?,+?,?,?,?,?,'P');",
											new Object[]{rtgsDBID, OTP, date, ntime, amount,
													ConstantsValue.BENE_Name, ConstantsValue.BENE_Acc_No, ConstantsValue.FundAction});
									// A message starting with "RTGS shall" is queued three times;
									// any other message is shown once.
									if (sucessmsg.startsWith("RTGS shall")) {
										Utility.showNormaltoast(sucessmsg, MakeRTGSPayment.this);
										Utility.showNormaltoast(sucessmsg, MakeRTGSPayment.this);
										Utility.showNormaltoast(sucessmsg, MakeRTGSPayment.this);
									}else{
										Utility.showNormaltoast(sucessmsg, MakeRTGSPayment.this);
									}
									startActivity(new Intent(getApplicationContext(),MainMenu.class));
									overridePendingTransition(R.anim.slide_in_left,
											 R.anim.slide_out_right);
								} catch (JSONException e) {
									Utility.showToastred(R.string.pleasetryagain, MakeRTGSPayment.this);
									e.printStackTrace();
								}
								
							}

							@Override
							public void onFailure(int statusCode, Throwable error,
									String content) {
								// Each handled status picks its own message; codes not listed fall
								// to the generic no-internet-or-server-error toast.
								pd.dismiss();
								if (statusCode == 201) {
									Utility.showToastred(R.string.invalidcredentials, MakeRTGSPayment.this);
								}
								if (statusCode == 204) {
									// getcurrectdata runs before the toast because the toast reads
									// the static Utility.response afterwards.
									Utility.getcurrectdata(content);
									Utility.showNormalredtoast(Utility.response, MakeRTGSPayment.this);
								} 

								else if (statusCode == 400) {
									Utility.getcurrectdata(content);
									Utility.showNormalredtoast(Utility.response, MakeRTGSPayment.this);

								} else if (statusCode == 401) {
									Utility.getcurrectdata(content);
									Utility.showNormalredtoast(Utility.response, MakeRTGSPayment.this);
								}

								else if (statusCode == 403) {
									Utility.showToastred(R.string.forbidden, MakeRTGSPayment.this);
								} else if (statusCode == 404) {
									Utility.showToastred(R.string.servicenotfound, MakeRTGSPayment.this);
								} else if (statusCode == 405) {
								Utility.showToastred(R.string.methodnotallowed, MakeRTGSPayment.this);
								} else if (statusCode == 500) {
									Utility.showToastred(R.string.somethingwentwrongatserverend, MakeRTGSPayment.this);
								} else

								{
									Utility.showToastred(R.string.nointernetorservererror, MakeRTGSPayment.this);
								}
							}

						});

	}
@Override
public void onBackPressed()
{
	// Back, like the cancel button, opens MainMenu with the same slide animation.
	startActivity(new Intent(getApplicationContext(),MainMenu.class));
	overridePendingTransition(R.anim.slide_in_left,
			 R.anim.slide_out_right);
}
}
