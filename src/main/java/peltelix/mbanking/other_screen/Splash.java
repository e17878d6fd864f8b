/*
 * Shows a full-screen splash layout, creates the local SQLite tables, and stores the app's version
 * name and today's date in shared constants. After 1.5 seconds it decides which screen to open.
 * endSplash loads the stored master data. If a login is recorded for today and a usable
 * transaction PIN is held, it opens MainActivity; if the PIN is not usable, it asks for a new PIN
 * in a dialog and sends it to the server through invokeTPIN_Set. With no login today it opens
 * Login.
 */
package peltelix.mbanking.other_screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.SQLOperation;
import peltelix.mbanking.utils.Tablecreation;
import peltelix.mbanking.utils.Utility;

public class Splash extends Activity {
	/**
	 * Static so that code outside this activity can use the same database handle that onCreate
	 * opens; invokeTPIN_Set also writes through it.
	 */
	public static SQLiteDatabase db;
	TransparentProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		db = openOrCreateDatabase(ConstantsValue.DBanme, Context.MODE_PRIVATE, null);
		db.execSQL(Tablecreation.UserInfo);
		db.execSQL(Tablecreation.AccountMaster);
		db.execSQL(Tablecreation.Mini_Statement);
		db.execSQL(Tablecreation.Valid_Beneficiary);
		db.execSQL(Tablecreation.Iftr_Beneficiary);
		db.execSQL(Tablecreation.InValid_Beneficiary);
		db.execSQL(Tablecreation.TransactionDetail);
		try {
			// Kept in its own try block so that any exception from this structure update is
			// swallowed and startup continues.
			db.execSQL(Tablecreation.UpdateAccountMasterStructure);
		} catch (Exception e) {}
		// Created once here and reused by invokeTPIN_Set, which shows it before the request and
		// dismisses it in both callbacks.
		pd=new TransparentProgressDialog(Splash.this, R.drawable.reload);
		PackageInfo pInfo=null;
		 try {
			 pInfo = this.getApplicationContext().getPackageManager().getPackageInfo(this.getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		 // The version name from the package manager is kept in ConstantsValue and appended to the
		 // app name after " V " in the title.
		 ConstantsValue.versionNo=pInfo.versionName;
		 setTitle(getString(R.string.app_name)+" V "+ ConstantsValue.versionNo);
		 ConstantsValue.TodayDate=Utility.getnormaldate();
		
		// The Handler is created on the main thread, so run fires there after 1500 ms and
		// endSplash can start activities and show dialogs.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				endSplash();
			}
		}, 1500);

	}

	public void endSplash() {
		SQLOperation.GetAllMaster();
		String todaylogin=SQLOperation.checktodatlogin();
		// Only the exact string "Y" leads to the PIN check; any other value sends the user to
		// Login.
		if(todaylogin.equals("Y"))
		{
			// A PIN counts as set only if it has at least six characters and is neither "0" nor
			// "000000". For example, "000000" passes the length test but is rejected here, so the
			// dialog appears.
			if(!ConstantsValue.TPIN.equals("0")&&!ConstantsValue.TPIN.equals("000000")&&!ConstantsValue.TPIN.equals("")&&ConstantsValue.TPIN.length()>=6)
			{
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);		
			}
			else
			{
				final Dialog dialog=new Dialog(Splash.this);
	            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	            dialog.setContentView(R.layout.customdialog4);
	            // Not cancelable, so the back key or an outside tap cannot close it; only the two
	            // buttons dismiss it.
	            dialog.setCancelable(false);
	            Button btn1=(Button)dialog.findViewById(R.id.button1);
	            Button btn2=(Button)dialog.findViewById(R.id.button2);
	            final EditText newpinET=(EditText)dialog.findViewById(R.id.editText2);
	            final EditText confirmpinET=(EditText)dialog.findViewById(R.id.editText3);
	            btn1.setOnClickListener(new View.OnClickListener() {
	                 public void onClick(View arg0) {
	                	 // Checks run in order: new PIN of six or more characters, confirmation of
	                	 // six or more, both equal, then network. The first failure shows its
	                	 // message and leaves the dialog open.
	                	 if(newpinET.getText().toString().length()<6)
	                		 Utility.showToastred(R.string.newtpin,Splash.this);
	                	 else if(confirmpinET.getText().toString().length()<6)
	                		 Utility.showToastred(R.string.confirmpin,Splash.this);
	                	 else if(!newpinET.getText().toString().equals(confirmpinET.getText().toString()))
	                		 Utility.showToastred(R.string.passwordnotmatch,Splash.this);
	                	 else 
	                	 {
	                		 if(!Utility.isOnline(Splash.this))
	                		 Utility.showToastred(R.string.nonetworkconnection,Splash.this);
	                		 else
	                		 {
	                		 invokeTPIN_Set(newpinET.getText().toString());	            
	                		 // The dialog closes as soon as the request starts; the outcome is
	                		 // handled later in the invokeTPIN_Set callbacks.
	                		 dialog.dismiss();
	                		 }
	                	 }
	                 }
	            });
	            btn2.setOnClickListener(new View.OnClickListener() {
	                  public void onClick(View arg0) {
	                       // Cancelling only closes the dialog and starts no activity, so the user
	                       // stays on the splash screen.
	                       dialog.dismiss();
	                  }
	             });
	            dialog.show();
			}
		}
		else
		{
			startActivity(new Intent(getApplicationContext(), Login.class));
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		
	}
	public void invokeTPIN_Set(final String newpin) {
		pd.show();
        AsyncHttpClient client=new AsyncHttpClient();
        // 60000 ms gives the request a 60-second limit.
        client.setTimeout(60000);
        client.addHeader(EndPoints.Authorization,EndPoints.Authorizationvalue);
        client.get(EndPoints.SaveTransactionPIN + "?REG_DBID="+ConstantsValue.REG_DBID+"&TPIN="+newpin, new AsyncHttpResponseHandler(){
	    	@Override
	    	public void onSuccess(String response) {
	    		if(pd.isShowing())
				pd.dismiss();
				try {
				// The local PIN is updated only after the server reports success. The statement
				// has no WHERE clause, so it sets TPIN in every UserInfo row.
				db.execSQL("UPDATE UserInfo SET TPIN=?", new Object[]{newpin});
				Utility.showToastgreen(R.string.tpinsetsuccess,Splash.this);
				startActivity(new Intent(getApplicationContext(), MainActivity.class));
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);	
				} catch (Exception e) {
					// If the update or the navigation throws, a retry message is shown and the
					// user stays here.
					Utility.showToastred(R.string.pleasetryagain,Splash.this);
					e.printStackTrace();
				}
	    	}
	    	@Override
	    	public void onFailure(int statusCode, Throwable error,	String content)
	    	{
	    		pd.dismiss();
	    		if(statusCode==201)
	    			Utility.showToastred(R.string.invalidcredentials,Splash.this);
	    		if(statusCode==204)
	    		{
		    		// For 204, 400 and 401 the response body goes to Utility.getcurrectdata, and
		    		// Utility.response is then shown. Other listed codes map to fixed string
		    		// resources, and unlisted ones to a generic message.
		    		Utility.getcurrectdata(content);
					Utility.showNormalredtoast(Utility.response,Splash.this);
	    		}	
	    		else if(statusCode==400)
	    		{
		    		Utility.getcurrectdata(content);
					Utility.showNormalredtoast(Utility.response,Splash.this);
	    		}	
	    		else if(statusCode==401)
	    		{
		    		Utility.getcurrectdata(content);
					Utility.showNormalredtoast(Utility.response,Splash.this);
	    		}
	    		else if(statusCode==403)
		    		Utility.showToastred(R.string.forbidden,Splash.this);
	    		else if(statusCode==404)
		    		Utility.showToastred(R.string.servicenotfound,Splash.this);
	    		else if(statusCode==405)
		    		Utility.showToastred(R.string.methodnotallowed,Splash.this);
	    		else if(statusCode==500)
		    		Utility.showToastred(R.string.somethingwentwrongatserverend,Splash.this);
	    		else
	    			Utility.showToastred(R.string.nointernetorservererror,Splash.this);

	    	}
        });	
	}
}
