/*
 * Collects a new payee's name, bank, branch, code and account number, checks the entries, and
 * registers the payee with the server. The branch button sends the typed code to a lookup
 * endpoint, and a good answer fills and locks the three bank fields. Submit validates the form in
 * a fixed order, asks for confirmation in a dialog, then posts a JSON body. On success the
 * returned id and OTP are stored with the form values in the InValid_Beneficiary table of the
 * shared Splash.db database before MainMenu opens. The accounttype field, set by the radio group,
 * feeds both the JSON body and the stored row.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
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

public class AddBeneficiary extends AppCompatActivity {
	/**
	 * Bound once in onCreate; the click handlers and both network callbacks read their current
	 * text, so the values posted and the values stored come from the same widgets.
	 */
	EditText beneficiarynameTV,banknameTV,branchnameTV,ifdccodeTV,accnoreTV,confirmaccnoreTV;
	TextView accnoTV,mobileTV;
	Button getbranchBT,submiBT,cancelBT;
	TextView branchdetaisTV;
	RadioGroup radiotrangrp;
	/**
	 * Starts as "SB", so a submit without touching the radio group still sends a code; the
	 * listener overwrites it on each change.
	 */
	String accounttype="SB";
	/**
	 * Shared progress overlay: each network call shows it first and its callbacks dismiss it.
	 */
	TransparentProgressDialog pd;
	 /**
	  * Reset in onCreate and rebuilt on each confirmed submit before being handed to
	  * invokeAdd_Beneficiary.
	  */
	 StringEntity entity;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_beneficiary);
		setTitle(getString(R.string.app_name)+ " V " + ConstantsValue.versionNo);
		entity = null;
		pd=new TransparentProgressDialog(AddBeneficiary.this, R.drawable.reload);
		accnoTV=(TextView)findViewById(R.id.accno);
		mobileTV=(TextView)findViewById(R.id.mobile);
		beneficiarynameTV=(EditText)findViewById(R.id.beneficiaryname);
		banknameTV=(EditText)findViewById(R.id.bankname);
		branchnameTV=(EditText)findViewById(R.id.branchname);
		ifdccodeTV=(EditText)findViewById(R.id.ifdccode);
		accnoreTV=(EditText)findViewById(R.id.accnore);
		confirmaccnoreTV=(EditText)findViewById(R.id.conaccnore);
		getbranchBT=(Button)findViewById(R.id.button2);
		branchdetaisTV=(TextView)findViewById(R.id.branchdetais);
		submiBT=(Button)findViewById(R.id.button);
		cancelBT=(Button)findViewById(R.id.button1);
		radiotrangrp=(RadioGroup)findViewById(R.id.radiotran);
		branchdetaisTV.setVisibility(View.GONE);
		// Turning off long-click removes the text selection menu on these fields, so values cannot
		// be pasted into them, including the account and confirmation entries.
		beneficiarynameTV.setLongClickable(false);
		banknameTV.setLongClickable(false);
		branchnameTV.setLongClickable(false);
		ifdccodeTV.setLongClickable(false);
		accnoreTV.setLongClickable(false);
		confirmaccnoreTV.setLongClickable(false);
		// AllCaps upper-cases letters as they are typed, so "abcd" is kept as "ABCD", and the two
		// account-number entries are compared in the same case.
		beneficiarynameTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		banknameTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		branchnameTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		ifdccodeTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		accnoreTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		confirmaccnoreTV.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
		// The source account and mobile come from ConstantsValue; the same values go into the
		// request and the stored row.
		accnoTV.setText(ConstantsValue.Acc_No);
		mobileTV.setText(ConstantsValue.Mobile);
		// Enables the three bank fields; a successful branch lookup disables them again.
		ifdccodeTV.setEnabled(true);
		branchnameTV.setEnabled(true);
		banknameTV.setEnabled(true);
		beneficiarynameTV.requestFocus();	

		// map the selected account type to its code
		radiotrangrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id that matches none of the three buttons leaves accounttype
				// unchanged.
				if(checkedId == R.id.radioButton2){
					accounttype = "SB";
				}else  if(checkedId == R.id.radioButton){
					accounttype = "CA";
				}else  if(checkedId == R.id.radioButton3){
					accounttype = "CC";
				}
			}
		});
		submiBT.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("resource")
			@Override
			public void onClick(View v) {
				// The checks run top to bottom and only the first failing one shows a toast. With
				// both name and bank empty, the user sees only the name message. Length is tested
				// on the raw text, so a field holding only spaces passes.
				if(beneficiarynameTV.getText().toString().length()==0){
					Utility.showToastred(R.string.beneficiaryname, AddBeneficiary.this);
				}else if(banknameTV.getText().toString().length()==0){
					Utility.showToastred(R.string.bankname, AddBeneficiary.this);
				}else if(branchnameTV.getText().toString().length()==0){
					Utility.showToastred(R.string.branchname, AddBeneficiary.this);
				}else if(ifdccodeTV.getText().toString().length()==0){
					Utility.showToastred(R.string.ifdccode, AddBeneficiary.this);
				}else if(accnoreTV.getText().toString().length()==0){
					Utility.showToastred(R.string.accno, AddBeneficiary.this);
				}else if(confirmaccnoreTV.getText().toString().length()==0){
					Utility.showToastred(R.string.confirmbaneaccno1, AddBeneficiary.this);
				}else if(!accnoreTV.getText().toString().equals(confirmaccnoreTV.getText().toString())){
					Utility.showToastred(R.string.accountnotmatch, AddBeneficiary.this);
				}else{
					// custom dialog
					final Dialog dialog = new Dialog(AddBeneficiary.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.customdialog);
					final Button yes = (Button) dialog.findViewById(R.id.button1);
					Button no = (Button) dialog.findViewById(R.id.button2);
					// Back or an outside touch cannot close the dialog; only the two buttons
					// dismiss it.
					dialog.setCancelable(false);
					CheckBox ch = (CheckBox)dialog.findViewById(R.id.chkSure);
					// The checkbox in the shared dialog layout is hidden, so only the yes and no
					// buttons decide.
					ch.setVisibility(View.GONE);
					TextView textView5 = (TextView)dialog.findViewById(R.id.textView5);					
					textView5.setText(getString(R.string.suretosubmit));
					dialog.setCancelable(false);
					// on confirm, close the dialog and submit the beneficiary
					yes.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss(); 
							// The keys are sent exactly as written here, and the empty-string
							// entries go out as empty values. The Bene_DBID read back on success
							// comes from the server reply, not from this body.
							JSONObject jsonobj = new JSONObject();
							try {
								jsonobj.put("MOBILE_NO", ConstantsValue.Mobile);
								jsonobj.put("ACCOUNTNO", accnoTV.getText().toString());
								jsonobj.put("BENE_ACCOUNTNO", accnoreTV.getText().toString());
								jsonobj.put("BENE_NAME", beneficiarynameTV.getText().toString());
								jsonobj.put("BANK_NAME", banknameTV.getText().toString());
								jsonobj.put("BRANCH_NAME", branchnameTV.getText().toString());
								jsonobj.put("IFSC_CODE", ifdccodeTV.getText().toString());
								jsonobj.put("ACCOUNTTYPE", accounttype);
								jsonobj.put("REG_DBID", ConstantsValue.REG_DBID);
								jsonobj.put("BENE_DBID", "");
								jsonobj.put("ADDSTAMP", "");
								jsonobj.put("VALIDATESTAMP", "");
								jsonobj.put("OTP", "");
								jsonobj.put("STATUS", "");
								jsonobj.put("SECUSTRING", "");
							} catch (JSONException e) {
								// A JSONException is only logged, and the request still goes out
								// with whatever keys were added before it.
								e.printStackTrace();
							}
							
							Log.d("json", jsonobj.toString());
							// Connectivity is checked after the body is built but before anything
							// is sent; when offline, the user gets a toast and the form stays as
							// it is.
							if(!Utility.isOnline(AddBeneficiary.this)){
								Utility.showToastred(R.string.nonetworkconnection, AddBeneficiary.this);
							}else{
								try {
									entity = new StringEntity(jsonobj.toString());
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								// Marks the body as JSON; invokeAdd_Beneficiary also passes
								// "application/json" to post.
								entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
								invokeAdd_Beneficiary(entity);
							}
						}
					});
					// if button is clicked, close the custom dialog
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
		cancelBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens MainMenu with a slide transition; this activity does not call finish here.
				startActivity(new Intent(getApplicationContext(),
						MainMenu.class));
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});
		getbranchBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lookup needs a non-empty code; otherwise the same toast as the submit check
				// is shown.
				if(ifdccodeTV.getText().toString().length()==0){
					Utility.showToastred(R.string.ifdccode, AddBeneficiary.this);
				}else{
					String IFSC =ifdccodeTV.getText().toString();
					invokeGET_Branch(IFSC);
				}
			}
		});
	}

	/**
	 * Looks up bank and branch for the given code with a GET, showing the overlay until a callback
	 * runs. Uri.encode turns a value like "AB 12" into "AB%2012" in the query. On success the
	 * fields are filled and locked; on an error status the matching message is shown.
	 */
	public void invokeGET_Branch(String IFSC) {
		pd.show();
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 ms gives the request 60 seconds before it fails.
		client.setTimeout(60000);
  		client.addHeader(EndPoints.Authorization,
				EndPoints.Authorizationvalue);
		client.get(EndPoints.Get_Branches + "?IFSC="+Uri.encode(IFSC),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						 // The overlay is dismissed only if it is still showing, since it is
						 // shared with the submit call.
						 if (pd.isShowing()) {
							pd.dismiss();
						}
						 try {
							 // A plain-text body equal to "Invalid IFSC" is shown as it is.
							 // Anything else is parsed as a JSON object, and a non-JSON body or a
							 // missing key throws into the catch below, which shows the exception
							 // message.
							 if(response.equals("Invalid IFSC")){
								 Utility.showNormalredtoast(response, AddBeneficiary.this);
							 }else{
							 JSONObject jsonobjectNote = new JSONObject(response);
							  String BANK =jsonobjectNote.getString("BANK");
							  String IFSC =jsonobjectNote.getString("IFSC");
							  String BRANCH =jsonobjectNote.getString("BRANCH");
							  // Each getString throws when its key is absent, so the reply must
							  // also carry ADDRESS, CONTACT, CITY, DISTRICT and STATE before the
							  // form can be filled.
							  @SuppressWarnings("unused")
							String ADDRESS =jsonobjectNote.getString("ADDRESS");
							  @SuppressWarnings("unused")
							String CONTACT =jsonobjectNote.getString("CONTACT");
							  @SuppressWarnings("unused")
							String CITY =jsonobjectNote.getString("CITY");
							  @SuppressWarnings("unused")
							String DISTRICT =jsonobjectNote.getString("DISTRICT");
							  @SuppressWarnings("unused")
							String STATE =jsonobjectNote.getString("STATE");
								// The IFSC value in the reply decides, not the typed one: when it
								// is "0" or "-1", the BRANCH text is shown as a message and the
								// form is left unchanged.
								if(IFSC.equals("0")||IFSC.equals("-1")){
									Utility.showNormalredtoast(BRANCH, AddBeneficiary.this);
								}else{
									// Otherwise the reply's values replace the typed ones and the
									// three fields are disabled, so a submit sends what the lookup
									// returned.
									banknameTV.setText(BANK);
									branchnameTV.setText(BRANCH);
									 ifdccodeTV.setText(IFSC);
									 submiBT.setVisibility(View.VISIBLE);
									 ifdccodeTV.setEnabled(false);
									 branchnameTV.setEnabled(false);
									 banknameTV.setEnabled(false);
								}
							 }
						} catch (Exception e) {
							Utility.showNormalredtoast(e.getMessage(), AddBeneficiary.this);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// Dismissed unconditionally here, unlike in onSuccess.
						pd.dismiss();
						 // This check stands apart from the chain below, so a 201 shows this toast
						 // and then also reaches the final else.
						 if(statusCode==201){
							 Utility.showToastred(R.string.invalidcredentials, AddBeneficiary.this);
						  }
						
						// Each status gets its own message. For 204 and 401, the text shown is
						// read from Utility.response after getcurrectdata has been given the body.
						// Any status not listed gives the generic message.
						if (statusCode == 204) {
							Utility.getcurrectdata(content);
							Utility.showNormalredtoast(Utility.response, AddBeneficiary.this);
				 		} else if (statusCode == 400) {
				 			 try {
								 // A 400 body is parsed like the success reply. The typed code is
								 // cleared whether or not the "0"/"-1" message was shown, so the
								 // user must enter it again.
								 JSONObject jsonobjectNote = new JSONObject(content);
								  String IFSC =jsonobjectNote.getString("IFSC");
								  String BRANCH =jsonobjectNote.getString("BRANCH");
								  if(IFSC.equals("0")||IFSC.equals("-1")){
										Utility.showNormalredtoast(BRANCH, AddBeneficiary.this);
								  }
								  ifdccodeTV.setText("");
							}catch (Exception e) {
								e.printStackTrace();
								Utility.showNormalredtoast(e.getMessage(), AddBeneficiary.this);
							}
				 			
				 		} else if (statusCode == 401) {
				 			Utility.getcurrectdata(content);
				 			Utility.showNormalredtoast(Utility.response, AddBeneficiary.this);
				 		} else if (statusCode == 403) {
				 			Utility.showToastred(R.string.forbidden, AddBeneficiary.this);
				 		} else if (statusCode == 404) {
				 			Utility.showToastred(R.string.servicenotfound, AddBeneficiary.this);
				 		} else if (statusCode == 405) {
				 			Utility.showToastred(R.string.methodnotallowed, AddBeneficiary.this);
				 		}else if (statusCode == 500) {
				 			Utility.showToastred(R.string.somethingwentwrongatserverend, AddBeneficiary.this);
				 		}else {
				 			Utility.showToastred(R.string.nointernetorservererror, AddBeneficiary.this);
				 		}
					}
				});
	}

	/**
	 * Posts the prepared JSON body, with the mobile and account numbers also in the query string.
	 * On success it writes one row to InValid_Beneficiary and opens MainMenu; on failure it maps
	 * the status to a message.
	 */
	public void invokeAdd_Beneficiary(StringEntity entity) {
		pd.show();
    	AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
		client.addHeader(EndPoints.Authorization,
				EndPoints.Authorizationvalue);
		client.post(this, EndPoints.Add_Beneficiary + "?MobileNO="+ConstantsValue.Mobile+"&AccountNo="+ConstantsValue.Acc_No, entity, "application/json",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						if (pd.isShowing()) {
							pd.dismiss();
						}
						 try {
							 // The reply must be a JSON object holding Bene_DBID and OTP. If
							 // either is missing, getString throws before the transaction begins,
							 // and the catch shows the retry message.
							 JSONObject jsonobjectNote = new JSONObject(response);
							  String Bene_DBID =jsonobjectNote.getString("Bene_DBID");
							  String OTP =jsonobjectNote.getString("OTP");
							  String tableName = "InValid_Beneficiary";

						        // Bound parameters keep the form text out of the SQL string; the
						        // ten placeholders line up with the column list, from index 1 for
						        // MOBILE_NO through 10 for otp.
						        String sql = "INSERT INTO " + tableName + "(MOBILE_NO,ACCOUNTNO,BENE_ACCOUNTNO,BENE_DBID,BENE_NAME,BANK_NAME,BRANCH_NAME,IFSC_CODE,ACCOUNTTYPE,otp) VALUES (?,?,?,?,?,?,?,?,?,?)";
						        // The transaction wraps the single insert, so a throw from execute
						        // leaves it unmarked and the catch can roll it back.
						        Splash.db.beginTransaction();
						        SQLiteStatement statement = Splash.db.compileStatement(sql);
						        statement.bindString(1, ConstantsValue.Mobile);
						        // Values are read from the widgets when the reply arrives, not
						        // from the JSON sent. Name and account entries edited while the
						        // request is pending would be stored in their new form.
						        statement.bindString(2, accnoTV.getText().toString());
						        statement.bindString(3, accnoreTV.getText().toString());
						        statement.bindString(4, Bene_DBID);
						        statement.bindString(5, beneficiarynameTV.getText().toString());
						        statement.bindString(6, banknameTV.getText().toString());
						        statement.bindString(7, branchnameTV.getText().toString());
						        statement.bindString(8, ifdccodeTV.getText().toString());
						        statement.bindString(9, accounttype);
						        statement.bindString(10, OTP);
						        statement.execute();
						        statement.clearBindings();
						        statement.close();
						        // The success mark must come before endTransaction for the insert
						        // to commit; ending without it rolls the insert back.
						        Splash.db.setTransactionSuccessful();
						        Splash.db.endTransaction();
						        Utility.showToastgreen(R.string.beneficiaryAddedSuccessful, AddBeneficiary.this);
							   		startActivity(new Intent(getApplicationContext(),
											MainMenu.class));
									overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			
							 }catch (Exception e) {
								// If anything throws after beginTransaction, this ends the open
								// transaction without the success mark, so nothing is committed.
								// The check skips endTransaction when the failure came before the
								// transaction started.
								if (Splash.db.inTransaction()) Splash.db.endTransaction();
								Utility.showToastred(R.string.pleasetryagain, AddBeneficiary.this);								

								e.printStackTrace();
							}
 					}

					@Override
					public void onFailure(int statusCode, Throwable error,
							String content) {
						// Same status mapping as the branch lookup, except that a 400 shows the
						// processed server message instead of parsing branch fields.
						pd.dismiss();
						 if(statusCode==201){
							 Utility.showToastred(R.string.invalidcredentials, AddBeneficiary.this);
						  }
						if (statusCode == 204) {
							Utility.getcurrectdata(content);
							Utility.showNormalredtoast(Utility.response, AddBeneficiary.this);
				 		} else if (statusCode == 400) {
							Utility.getcurrectdata(content);
							Utility.showNormalredtoast(Utility.response, AddBeneficiary.this);
				 		} else if (statusCode == 401) {
				 			Utility.getcurrectdata(content);
				 			Utility.showNormalredtoast(Utility.response, AddBeneficiary.this);
				 		} else if (statusCode == 403) {
				 			Utility.showToastred(R.string.forbidden, AddBeneficiary.this);
				 		} else if (statusCode == 404) {
				 			Utility.showToastred(R.string.servicenotfound, AddBeneficiary.this);
				 		} else if (statusCode == 405) {
				 			Utility.showToastred(R.string.methodnotallowed, AddBeneficiary.this);
				 		}else if (statusCode == 500) {
				 			Utility.showToastred(R.string.somethingwentwrongatserverend, AddBeneficiary.this);
				 		}else {
				 			Utility.showToastred(R.string.nointernetorservererror, AddBeneficiary.this);
				 		}
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Back opens MainMenu with the same slide animation as the cancel button;
		// super.onBackPressed is not called.
		startActivity(new Intent(getApplicationContext(),
				MainMenu.class));
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
  	}
}
