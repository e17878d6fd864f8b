/*
 * Main account dashboard that shows the signed-in account's details from static ConstantsValue
 * fields and wires each tile either to open another screen or to call a REST endpoint. Each
 * network tile first checks connectivity, then shows the shared progress dialog pd and sends a GET
 * with AsyncHttpClient. On success the result either updates a view, or is parsed as a JSON array
 * that replaces one table in the shared Splash.db database before the screen that lists it is
 * started. Beneficiary requests are preceded by a write to ConstantsValue.FundAction. At the end
 * of onCreate a background task counts rows in TransactionDetail, and that count reaches the
 * action-bar badge through invalidateOptionsMenu and onCreateOptionsMenu.
 */
package peltelix.mbanking.transaction_screen;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.drawable.LayerDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.other_screen.MainActivity;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.SQLOperation;
import peltelix.mbanking.utils.Utility;

/**
 * Activity whose views and shared progress dialog are touched directly from the HTTP callbacks
 * below, so those callbacks are expected to arrive on the main thread that created their handlers.
 */
public class MainMenu extends AppCompatActivity {
	/**
	 * Filled once in onCreate from ConstantsValue; balanceTV is the only one changed afterwards,
	 * by its own click handler and by the balance enquiry callback.
	 */
	TextView accnoTV, accnameTV, addresssTV, mobileTV, balanceTV, accounttypeTV, branchaddressTV;
	LinearLayout ministmtLV, addbenefiLV, makenfetLV, makertgfLV, viewtransactionLV, funndtranLV;
	ImageView balanceinqIV;
	/**
	 * One progress dialog shared by all four request methods: each shows it before sending and
	 * each callback dismisses it, so two overlapping requests share the same spinner.
	 */
	TransparentProgressDialog pd;
	/**
	 * Starts at 0, so the first menu build draws a zero badge until FetchCountTask delivers the
	 * real count.
	 */
	int mNotificationsCount = 0;	

		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_menu);
		setTitle(getString(R.string.app_name)+ " V "+ConstantsValue.versionNo);
		// Created once here because every invoke method calls pd.show() and would fail with a null
		// field if it ran before this line.
		pd = new TransparentProgressDialog(MainMenu.this,R.drawable.reload);
		accnoTV = (TextView) findViewById(R.id.accno);
		accnameTV = (TextView) findViewById(R.id.accname);
		addresssTV = (TextView) findViewById(R.id.addresss);
		mobileTV = (TextView) findViewById(R.id.mobile);
		balanceTV = (TextView) findViewById(R.id.balance);
		accounttypeTV = (TextView) findViewById(R.id.accounttype);
		branchaddressTV = (TextView) findViewById(R.id.branchaddress);
		ministmtLV = (LinearLayout) findViewById(R.id.ministmt);
		addbenefiLV = (LinearLayout) findViewById(R.id.addbenefi);
		makenfetLV = (LinearLayout) findViewById(R.id.makenfet);
		makertgfLV = (LinearLayout) findViewById(R.id.makertgf);
		funndtranLV = (LinearLayout) findViewById(R.id.funndtran);	
		viewtransactionLV = (LinearLayout) findViewById(R.id.viewtransaction);
		balanceinqIV = (ImageView) findViewById(R.id.balanceinq);
		// Values are copied into the views once; later changes to these ConstantsValue fields are
		// not shown until the activity is recreated.
		accnoTV.setText(ConstantsValue.Acc_No);
		accnameTV.setText(ConstantsValue.Acc_Name);
		addresssTV.setText(ConstantsValue.Acc_Address);
		mobileTV.setText(ConstantsValue.Mobile);
		// balanceTV is not set here, so it keeps its layout text, which the click handler below
		// compares against R.string.viewbalance.
		accounttypeTV.setText(ConstantsValue.AccountType1);		

		balanceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reveals the cached ConstantsValue.Acc_Balance without a request, and only while
				// the placeholder text is still showing; for a balance of "1500.00" the text
				// becomes "1500.00 RS" and further taps do nothing.
				if(balanceTV.getText().toString().equals(getString(R.string.viewbalance)))
				{
				balanceTV.setText(ConstantsValue.Acc_Balance+ " RS");
				}
			}
		});

		ministmtLV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same offline check guards every network tile: when it fails only a red toast
				// appears and no request or dialog is started.
				if (!Utility.isOnline(MainMenu.this)) {
					Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
				} 
				else {
					invokeMini_Statement(ConstantsValue.Acc_No, ConstantsValue.Mobile);
				}

			}
		});

		addbenefiLV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isOnline(MainMenu.this)) {
					Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
				} 
				else {
					
					// A non-cancelable dialog, so only the OK button closes it; none of the three
					// option buttons dismisses it, so it is still open when the user returns from
					// the screen they started.
					final Dialog dialog =new Dialog(MainMenu.this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.benedialog);
					dialog.setCancelable(false);
					ImageButton addbeneIB = (ImageButton) dialog.findViewById(R.id.addbeneBT);
					ImageButton viewbeneIB = (ImageButton) dialog.findViewById(R.id.viewbeneBT);
					ImageButton authbeneficiIB = (ImageButton) dialog.findViewById(R.id.authorizedBeneficiary);
					Button ok = (Button) dialog.findViewById(R.id.button2);
				    ok.setOnClickListener(new OnClickListener() {				 
					@Override
					public void onClick(View v) {
						dialog.dismiss();	
					}
					}); 
					addbeneIB.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {							
							Intent i = new Intent(getApplicationContext(),AddBeneficiary.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);															
						}
					});
					
					authbeneficiIB.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(getApplicationContext(),ViewBeneficiary.class);
							startActivity(i);
							overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					});
					
					viewbeneIB.setOnClickListener(new OnClickListener() { 
						
								@Override
								public void onClick(View v) {
									// The view-beneficiary option uses the same request as the
									// NEFT and RTGS tiles, which differ from it only in the
									// FundAction value stored first.
									ConstantsValue.FundAction="ViewBeni";
									invokeValid_Beneficiary(ConstantsValue.Acc_No,ConstantsValue.Mobile);
								}
							});							
										
					dialog.show();					
				}
			}
		});
		
                        
                makenfetLV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isOnline(MainMenu.this)) {
					Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
				} 
				else {				
					// FundAction is written to shared static state before the request; this class
					// never reads it back.
					ConstantsValue.FundAction="NEFT";
					invokeValid_Beneficiary(ConstantsValue.Acc_No,ConstantsValue.Mobile);	
				}
			}
		});	
                makertgfLV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isOnline(MainMenu.this)) {
					Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
				} 
				else {
				ConstantsValue.FundAction="RTGS";
				invokeValid_Beneficiary(ConstantsValue.Acc_No,ConstantsValue.Mobile);
				}
			}
		});
                
                
               funndtranLV.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utility.isOnline(MainMenu.this)) {
                            Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
                        } 
                        else {
                            // Internal-transfer dialog built like the beneficiary dialog; both of
                            // its option buttons call invokeGet_Iftr_Beneficiary and differ only
                            // in whether FundAction is set to "IFTR" or "ViewBeni".
                            final Dialog dialog =new Dialog(MainMenu.this);
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.iftrbenedialog);
                            dialog.setCancelable(false);
                            ImageButton funtransIB = (ImageButton) dialog.findViewById(R.id.makefuntran);
                            ImageButton viewbeneIB = (ImageButton) dialog.findViewById(R.id.viewBeneficiary1);
                            Button ok = (Button) dialog.findViewById(R.id.button2);
                            ok.setOnClickListener(new OnClickListener() {				 
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();	
                                }
                                });                                   
                            funtransIB.setOnClickListener(new OnClickListener() {	
                                    @Override
                                    public void onClick(View v) {
                                            ConstantsValue.FundAction="IFTR";	
                                                invokeGet_Iftr_Beneficiary();	
                                        }
                            });	
                                    
                            viewbeneIB.setOnClickListener(new OnClickListener() { 
                                @Override
                                public void onClick(View v) {
                                   ConstantsValue.FundAction="ViewBeni";
                                    invokeGet_Iftr_Beneficiary();
                                }
                                    });
                                dialog.show();        
                            }
			}
		});
		
		// Opens a local screen, so unlike the other tiles it has no connectivity check.
		viewtransactionLV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getApplicationContext(),ViewTransaction.class);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		// Unlike tapping balanceTV, this always sends a fresh request, and a successful reply
		// overwrites balanceTV whatever it currently shows.
		balanceinqIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Utility.isOnline(MainMenu.this)) {
					Utility.showToastred(R.string.nonetworkconnection,MainMenu.this);
				} 
				else {
					invokeBalance_Enquiry(ConstantsValue.Acc_No,ConstantsValue.Mobile);					 
				}
			}
		});

		branchaddressTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				// Branch details come entirely from ConstantsValue, so this dialog needs no
				// network.
				final Dialog dialog = new Dialog(MainMenu.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.customdialog3);
				Button ok = (Button) dialog.findViewById(R.id.button1);
				dialog.setCancelable(false);				
				TextView address = (TextView) dialog.findViewById(R.id.textView5);				
				// For account 123 at branch Main, Road 1, City X with phone 555, the text reads
				// "Acc NO : 123", a blank line, "Branch Address : Main,Road 1,City X,", a blank
				// line, "Branch Contact : 555".
				address.setText("Acc NO"+" : "+ConstantsValue.Acc_No+ "\n\n"+"Branch Address"+" : "+ ConstantsValue.BranchName1+","+ConstantsValue.BranchAddress1+","+ConstantsValue.BranchCity1+","
						+ "\n\n"+"Branch Contact"+" : "+ConstantsValue.BranchPhone1);
				dialog.setCancelable(false);
				ok.setOnClickListener(new OnClickListener() {				 
					@Override
					public void onClick(View v) {
						dialog.dismiss();	
					}
				});
				dialog.show();
			}
		});     
                // Started after every listener is wired; the count arrives later through
                // onPostExecute, which triggers a second menu build.
                new FetchCountTask().execute();
	}
	
	 @Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.main, menu);
	        final MenuItem menuItem = menu.findItem(R.id.action_notifications);
	 
	        LayerDrawable icon = (LayerDrawable) menuItem.getIcon();
	 
	        // Update LayerDrawable's BadgeDrawable
	        Utility.setBadgeCount(this, icon, mNotificationsCount);
	 
	        return true;
	    }

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	        // Handle presses on the action bar items
	        case R.id.action_notifications:
	        startActivity(new Intent(getApplicationContext(),ViewTransaction.class));
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	        }
	    }
	 
	    /**
	     * The count must be stored before invalidateOptionsMenu, because the rebuilt menu reads
	     * the field rather than taking a parameter.
	     */
	    private void updateNotificationsBadge(int count) {
	        mNotificationsCount = count;
	        // force the ActionBar to relayout its MenuItems.
	        // onCreateOptionsMenu(Menu) will be called again.
	        invalidateOptionsMenu();
	    }
	    
	/**
	 * A non-static inner class, so the task holds a reference to this activity until it finishes
	 * and can call updateNotificationsBadge on it.
	 */
	public class FetchCountTask extends AsyncTask<Void, Void, Integer> { 
	       
	        @Override
	        protected Integer doInBackground(Void... params) {
	            // Number of pending transactions, shown as the notification badge.
	        	 Cursor cursor = Splash.db.rawQuery("SELECT * FROM TransactionDetail WHERE validationstatus='P'", null); 
		             
		             int total = cursor.getCount();
		             // Closed before returning so the cursor is not left open on the shared
		             // database.
		             cursor.close();
		             return total;
	        }
	 
	        @Override
	        public void onPostExecute(Integer result) {
	                // Runs on the main thread, which invalidateOptionsMenu needs.
	                updateNotificationsBadge(result);
	        }
	    }
	/**
	 * Requests the balance for the given mobile and account numbers. A success body of exactly "No
	 * Record Found" is shown as a toast; any other body must be a JSON object whose "Balance"
	 * value is stored in ConstantsValue.Acc_Balance and shown, so {"Balance":"2500"} displays
	 * "2500 RS".
	 */
	public void invokeBalance_Enquiry(String AccountNo, String mobileNo) {
		pd.show();	
         AsyncHttpClient client = new AsyncHttpClient();
         // 60000 milliseconds, a 60-second limit shared by all four requests in this class.
         client.setTimeout(60000);
         // The header name and value both come from EndPoints and are sent with every request in
         // this class.
         client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
         client.get(EndPoints.Balance_Enquiry + "?MobileNo="+mobileNo+"&AccountNo="+AccountNo,
        new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	  if (pd.isShowing()) {
						pd.dismiss();
					}
                try {
    					// The no-record reply is plain text, not JSON, so it is checked before
    					// parsing.
    					if (response.equals("No Record Found")) 
    					{
    						Utility.showNormalredtoast(response, MainMenu.this);
    					}
                        else				     
                     {	
    					 JSONObject jSONObject =new JSONObject(response);
	        			 ConstantsValue.Acc_Balance=jSONObject.getString("Balance");
	        			 balanceTV.setText(ConstantsValue.Acc_Balance+ " RS");
                     }
                }
                catch (Exception e) 
                {
					// Catches any exception, including a JSONException for a body that is not an
					// object or has no "Balance" key, and shows its message as a toast.
					Utility.showNormalredtoast(e.getMessage(), MainMenu.this);
					e.printStackTrace();
				}                                                      
            }
            @Override
            public void onFailure(int statusCode, Throwable error,String content) 
            {
            	// Dismissed without the isShowing check used in onSuccess.
            	pd.dismiss();
            	if (statusCode == 201) 
            	{
					Utility.showToastred(R.string.invalidcredentials, MainMenu.this);
				}
            	
            	// Codes 204, 400 and 401 share one path that passes the body to
            	// Utility.getcurrectdata and shows Utility.response; 403, 404, 405 and 500 map to
            	// fixed string resources; any other code gets the generic network-or-server
            	// message. All four request methods repeat this mapping.
            	if (statusCode == 204) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
            	else if(statusCode == 400) 
            	{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 401) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 403) 
				{
					Utility.showToastred(R.string.forbidden, MainMenu.this);	
				}
				else if (statusCode == 404) 
				{
					Utility.showToastred(R.string.servicenotfound, MainMenu.this);	
				}
				else if (statusCode == 405) 
				{
					Utility.showToastred(R.string.methodnotallowed, MainMenu.this);	
				}
				else if (statusCode == 500) 
				{
					Utility.showToastred(R.string.somethingwentwrongatserverend, MainMenu.this);	
				}

				else 
				{
					Utility.showToastred(R.string.nointernetorservererror, MainMenu.this);	
				}
            }
          });        
	}


	/**
	 * Fetches the mini statement, and on a JSON array reply replaces every row of the
	 * Mini_Statement table with the reply's entries before opening MiniStatement to list them.
	 */
	public void invokeMini_Statement(String AccountNo,String mobileNo) {
		pd.show();
		 AsyncHttpClient client = new AsyncHttpClient();
         client.setTimeout(60000);
         client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
         client.get(EndPoints.Mini_Statement + "?MobileNo="+mobileNo+"&AccountNo="+AccountNo,	
        new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	if (pd.isShowing()) {
						pd.dismiss();
					}
                try {
                     // A null body shows the no-data toast instead of parsing.
                     if(response!=null)
                     {
                    	 if (response.equals("No Record Found")) 
        					{
        						Utility.showNormalredtoast(response, MainMenu.this);
        						if (pd.isShowing()) {
        							pd.dismiss();
    							}
        					}
                         else				     
                         {
                			// Parsing comes before deleteTable, so a body that is not a JSON array
                			// throws before the stored statement rows are removed.
                			JSONArray jSONArray = new JSONArray(response);
                            SQLOperation.deleteTable("Mini_Statement");
							// All inserts run in one transaction through one compiled statement
							// that is rebound for each row, with clearBindings between rows.
							Splash.db.beginTransaction();
							SQLiteStatement stmt = Splash.db.compileStatement("INSERT INTO Mini_Statement(Date,Particulars,Amount,TrscType) VALUES (?,?,?,?)");
					  		// Each array element becomes one row, so three objects give three
					  		// rows; an empty array leaves the table empty and MiniStatement still
					  		// opens. A missing key throws JSONException, and the handler below
					  		// ends the transaction without marking it successful, which rolls back
					  		// the rows inserted so far.
					  		for (int i = 0; i < jSONArray.length(); i++) 
					  		{	
					  			JSONObject jSONObject = jSONArray.getJSONObject(i);
					  			stmt.bindString(1,jSONObject.getString("Date"));
					  			stmt.bindString(2,jSONObject.getString("Particulars"));
					  			stmt.bindString(3,jSONObject.getString("Amount"));
					  			stmt.bindString(4,jSONObject.getString("TrscType"));
								stmt.execute();
								stmt.clearBindings();					  		
					  		}
					  		stmt.close();
					  		Splash.db.setTransactionSuccessful();
					  		Splash.db.endTransaction();
					  		// Started only after the commit, so the new screen reads the complete
					  		// table.
					  		startActivity(new Intent(getApplicationContext(), MiniStatement.class));
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);			 
                         }
                     }
                     else
                     {
                        	Utility.showToastred(R.string.noanydataprovidedforyou, MainMenu.this);
                     }                    
                }
                catch (JSONException e) 
                {
					// The inTransaction check is needed because the exception can come from the
					// parse step before beginTransaction, where endTransaction would throw
					// IllegalStateException.
					if (Splash.db.inTransaction()) Splash.db.endTransaction();
					Utility.showNormalredtoast(e.getMessage(), MainMenu.this);
					e.printStackTrace();
				}                                                      
            }
            @Override
            public void onFailure(int statusCode, Throwable error,String content) 
            {
            	pd.dismiss();
            	if (statusCode == 201) 
            	{
					Utility.showToastred(R.string.invalidcredentials, MainMenu.this);
				}
            	if (statusCode == 204) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
            	else if(statusCode == 400) 
            	{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 401) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 403) 
				{
					Utility.showToastred(R.string.forbidden, MainMenu.this);	
				}
				else if (statusCode == 404) 
				{
					Utility.showToastred(R.string.servicenotfound, MainMenu.this);	
				}
				else if (statusCode == 405) 
				{
					Utility.showToastred(R.string.methodnotallowed, MainMenu.this);	
				}
				else if (statusCode == 500) 
				{
					Utility.showToastred(R.string.somethingwentwrongatserverend, MainMenu.this);	
				}

				else 
				{
					Utility.showToastred(R.string.nointernetorservererror, MainMenu.this);	
				}
            }
          });	
	}

        /**
         * Requests the internal-transfer beneficiaries for ConstantsValue.REG_DBID, rewrites the
         * Iftr_Beneficiary table from the reply and opens AllIFTRBeneficiary.
         */
        public void invokeGet_Iftr_Beneficiary() {
		pd.show();
		 AsyncHttpClient client = new AsyncHttpClient();
         client.setTimeout(60000);
         client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        	 client.get(EndPoints.Get_Iftr_Beneficiary + "?REG_DBID=" + ConstantsValue.REG_DBID,
                     
        new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
            	if (pd.isShowing()) {
						pd.dismiss();
					}
                try {
                     if(response!=null)
                     {
                    	 // Uses contains rather than an exact match, so any body holding "No
                    	 // Record" empties the table and still opens the list screen, which then
                    	 // shows no entries instead of a toast.
                    	 if (response.contains("No Record")) 
                             {
                                 SQLOperation.deleteTable("Iftr_Beneficiary");
                                     startActivity(new Intent(getApplicationContext(), AllIFTRBeneficiary.class));
                                                            overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);			 
        					}
                         else				     
                         {
                    	 
                			// As in the mini statement, parsing precedes the delete, so a
                			// malformed body keeps the old beneficiaries.
                			JSONArray jSONArray = new JSONArray(response);
                            SQLOperation.deleteTable("Iftr_Beneficiary");
							Splash.db.beginTransaction();
                                                 // Each JSON object must carry IFTR_NAME,
                                                 // IFTR_ACCOUNTNO and IFTR_DBID; a missing key rolls
                                                 // back the whole batch through the catch below.
                                                 SQLiteStatement stmt = Splash.db.compileStatement("INSERT INTO Iftr_Beneficiary(IFTR_NAME,IFTR_ACCOUNTNO,IFTR_DBID) VALUES "+ 
                                                       "(?,?,?)");
                                                          for (int i = 0; i < jSONArray.length(); i++) 
					  		{	
					  			JSONObject jSONObject = jSONArray.getJSONObject(i);
					  			stmt.bindString(1,jSONObject.getString("IFTR_NAME"));
                                                               stmt.bindString(2,jSONObject.getString("IFTR_ACCOUNTNO"));
                                                                stmt.bindString(3,jSONObject.getString("IFTR_DBID"));
					  					  			
								stmt.execute();
								stmt.clearBindings();					  		
					  		}
					  		stmt.close();
					  		Splash.db.setTransactionSuccessful();
					  		Splash.db.endTransaction();
					  		startActivity(new Intent(getApplicationContext(), AllIFTRBeneficiary.class));
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);			 
                         }
                     }
                     else
                     {
                        	Utility.showToastred(R.string.noanydataprovidedforyou, MainMenu.this);
                     }                    
                }
                catch (JSONException e) 
                {
					if (Splash.db.inTransaction()) Splash.db.endTransaction();
					Utility.showNormalredtoast(e.getMessage(), MainMenu.this);
					e.printStackTrace();
				}                                                      
            }
            @Override
            public void onFailure(int statusCode, Throwable error,String content) 
            {
            	pd.dismiss();
            	if (statusCode == 201) 
            	{
					Utility.showToastred(R.string.invalidcredentials, MainMenu.this);
				}
            	if (statusCode == 204) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
            	else if(statusCode == 400) 
            	{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 401) 
				{
            		Utility.getcurrectdata(content);
            	    Utility.showNormalredtoast(Utility.response, MainMenu.this);	
				}
				else if (statusCode == 403) 
				{
					Utility.showToastred(R.string.forbidden, MainMenu.this);	
				}
				else if (statusCode == 404) 
				{
					Utility.showToastred(R.string.servicenotfound, MainMenu.this);	
				}
				else if (statusCode == 405) 
				{
					Utility.showToastred(R.string.methodnotallowed, MainMenu.this);	
				}
				else if (statusCode == 500) 
				{
					Utility.showToastred(R.string.somethingwentwrongatserverend, MainMenu.this);	
				}

				else 
				{
					Utility.showToastred(R.string.nointernetorservererror, MainMenu.this);	
				}
            }
          });	
	}

	/**
	 * The AccountNo and mobileNo arguments are only logged; the request is keyed on
	 * ConstantsValue.REG_DBID. A JSON array reply replaces the Valid_Beneficiary table and opens
	 * AllBeneficiary.
	 */
	public void invokeValid_Beneficiary(String AccountNo,String mobileNo)
	{
		pd.show();
		Log.d("Ams",AccountNo+mobileNo);
		AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);  
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);
        client.get(EndPoints.Get_Valid_Beneficiary + "?REG_DBID=" + ConstantsValue.REG_DBID,
      new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(String response) {
              if (pd.isShowing()) {
					pd.dismiss();
				   }
              try {
                   if(response!=null)
                   {
                   	// An exact "No Record Found" body only shows a toast, leaving the stored table
                   	// unchanged and opening no screen.
                   	if (response.equals("No Record Found")) 
       					{
       						Utility.showNormalredtoast(response, MainMenu.this);
       						if (pd.isShowing()) {
       							pd.dismiss();
   							}
       					}
                        else				     
                  {	
               			JSONArray jSONArray = new JSONArray(response);
               			// An empty array also keeps the stored rows and opens nothing, unlike the
               			// mini statement, which clears its table and opens its screen either way.
               			if(jSONArray.length()==0)
               			{
             				Utility.showToastred(R.string.noanyBeneficiary, MainMenu.this);	 					
               			}
               			else
               			{
                           SQLOperation.deleteTable("Valid_Beneficiary");
								Splash.db.beginTransaction();
								// Values are bound by position: MOBILE_NO receives each object's
								// REG_DBID, ACCOUNTNO its OTP, and the remaining seven columns the
								// keys of the same name.
								SQLiteStatement stmt = Splash.db.compileStatement("INSERT INTO Valid_Beneficiary(MOBILE_NO,ACCOUNTNO,BENE_ACCOUNTNO,BENE_DBID,BENE_NAME,BANK_NAME,BRANCH_NAME,IFSC_CODE,ACCOUNTTYPE) VALUES "+
			                                                                   "(?,?,?,?,?,?,?,?,?)");
							for (int i = 0; i < jSONArray.length(); i++) 
					  		{	
					  			JSONObject jSONObject = jSONArray.getJSONObject(i);
					  			stmt.bindString(1,jSONObject.getString("REG_DBID"));
					  			stmt.bindString(2,jSONObject.getString("OTP"));
					  			stmt.bindString(3,jSONObject.getString("BENE_ACCOUNTNO"));
                                                                stmt.bindString(4,jSONObject.getString("BENE_DBID"));
					  			stmt.bindString(5,jSONObject.getString("BENE_NAME"));
					  			stmt.bindString(6,jSONObject.getString("BANK_NAME"));
					  			stmt.bindString(7,jSONObject.getString("BRANCH_NAME"));
					  			stmt.bindString(8,jSONObject.getString("IFSC_CODE"));
					  			stmt.bindString(9,jSONObject.getString("ACCOUNTTYPE"));
								stmt.execute();
								stmt.clearBindings();					  		
					  		}
					  		stmt.close();
					  		Splash.db.setTransactionSuccessful();
					  		Splash.db.endTransaction();
					  		// Opened only after the commit; the screen can read
					  		// ConstantsValue.FundAction, set by the tile that started this
					  		// request.
					  		startActivity(new Intent(getApplicationContext(), AllBeneficiary.class));
							overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);	
               			}
                  }
                   }
                   else
                   {
                      	Utility.showToastred(R.string.noanydataprovidedforyou, MainMenu.this);
                   }                    
              }
              catch (JSONException e) 
              {
					if (Splash.db.inTransaction()) Splash.db.endTransaction();
					Utility.showNormalredtoast(e.getMessage(), MainMenu.this);
					e.printStackTrace();
              }                                                      
          }
          @Override
          public void onFailure(int statusCode, Throwable error,String content) 
          {
            pd.dismiss();
            if (statusCode == 201) 
        	{
				Utility.showToastred(R.string.invalidcredentials, MainMenu.this);
			}
          	if (statusCode == 204) 
			{
          		Utility.getcurrectdata(content);
          		  Utility.showNormalredtoast(Utility.response, MainMenu.this);	
		    	}
          	else if(statusCode == 400) 
          	{
          		Utility.getcurrectdata(content);
          		Utility.showNormalredtoast(Utility.response, MainMenu.this);	
			}
			else if (statusCode == 401) 
			{
          		Utility.getcurrectdata(content);
          		  Utility.showNormalredtoast(Utility.response, MainMenu.this);	
			}
			else if (statusCode == 403) 
			{
				Utility.showToastred(R.string.forbidden, MainMenu.this);	
			}
			else if (statusCode == 404) 
			{
				Utility.showToastred(R.string.servicenotfound, MainMenu.this);	
			}
			else if (statusCode == 405) 
			{
				Utility.showToastred(R.string.methodnotallowed, MainMenu.this);	
			}
			else if (statusCode == 500) 
			{
				Utility.showToastred(R.string.somethingwentwrongatserverend, MainMenu.this);	
			}

			else 
			{
				Utility.showToastred(R.string.nointernetorservererror, MainMenu.this);	
			}
          }
        });	       
	
	}

	@Override
	public void onBackPressed() {	
		startActivity(new Intent(getApplicationContext(), MainActivity.class));
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
		
	}


}
