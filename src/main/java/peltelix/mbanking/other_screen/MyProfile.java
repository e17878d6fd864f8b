/*
 * Shows the user's mobile number and name from ConstantsValue and offers two dialogs, one to
 * change the login PIN and one to change the transaction PIN. Each dialog checks the field
 * lengths, checks that the new value matches its confirmation and checks connectivity. It then
 * sends the old and new values to the server in a GET query. Only a 200 reply updates the UserInfo
 * table in Splash.db. Both requests share one progress dialog that their callbacks dismiss, and
 * back returns to MainActivity.
 */
package peltelix.mbanking.other_screen;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import peltelix.mbanking.R;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.Utility;

public class MyProfile extends AppCompatActivity {
    EditText mobileET,fullnameET;
    Button changepinBT,changetpinBT;
    /**
     * Shared by invokePIN_Change and invokeTPIN_Change; each shows it before its request and its
     * callbacks dismiss it.
     */
    TransparentProgressDialog pd;
    TextView websitelinkTV;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_profile);
        setTitle(getString(R.string.app_name)+ " V "+ConstantsValue.versionNo);
        pd=new TransparentProgressDialog(MyProfile.this, R.drawable.reload);

        mobileET=(EditText)findViewById(R.id.editText1);
        fullnameET=(EditText)findViewById(R.id.editText2);
        changepinBT=(Button)findViewById(R.id.button1);
        changetpinBT=(Button)findViewById(R.id.button2);
        websitelinkTV=(TextView)findViewById(R.id.textView10);

        // Filled from the static ConstantsValue fields; invokePIN_Change later reads the mobile
        // number back from this field rather than from ConstantsValue.
        mobileET.setText(ConstantsValue.Mobile);
        fullnameET.setText(ConstantsValue.FullName);

        // Builds a fresh dialog on each tap, so its fields start empty every time.
        changepinBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customdialog1);
                // Non-cancelable, so it closes only through its two buttons.
                dialog.setCancelable(false);
                Button dialogButton = (Button) dialog.findViewById(R.id.button1);
                Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
                final EditText oldpinET=(EditText)dialog.findViewById(R.id.editText1);
                final EditText newpinET=(EditText)dialog.findViewById(R.id.editText2);
                final EditText confirmpinET=(EditText)dialog.findViewById(R.id.editText3);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each of the three fields needs at least 4 characters, checked in order:
                        // an old PIN "123" has length 3, shows the old-PIN toast and returns,
                        // leaving the dialog open for correction.
                        if(oldpinET.getText().toString().length()<4){
                            Utility.showToastred(R.string.oldpin,MyProfile.this);
                            return;
                        }
                        if(newpinET.getText().toString().length()<4){
                            Utility.showToastred(R.string.newmpin,MyProfile.this);
                            return;
                        }
                        if(confirmpinET.getText().toString().length()<4){
                            Utility.showToastred(R.string.confirmpin,MyProfile.this);
                            return;
                        }
                        // Compares exact strings, so "1234" and "1235" fail here even though both
                        // passed the length checks.
                        if(!newpinET.getText().toString().equals(confirmpinET.getText().toString())){
                            Utility.showToastred(R.string.passwordnotmatch,MyProfile.this);
                            return;
                        }
                        if(!Utility.isOnline(MyProfile.this))
                        {
                            Utility.showToastred(R.string.nonetworkconnection,MyProfile.this);
                        }
                        else
                        {
                            invokePIN_Change(oldpinET.getText().toString(),newpinET.getText().toString());
                        }
                        // Reached whether or not the device was online, so after valid input the
                        // dialog closes in both cases; only the returns above keep it open.
                        dialog.dismiss();
                    }
                });
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Same flow as the PIN dialog, but with the customdialog5 layout and a minimum of 6
        // characters per field.
        changetpinBT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(MyProfile.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customdialog5);
                dialog.setCancelable(false);
                Button dialogButton = (Button) dialog.findViewById(R.id.button1);
                Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
                final EditText oldpinET=(EditText)dialog.findViewById(R.id.editText1);
                final EditText newpinET=(EditText)dialog.findViewById(R.id.editText2);
                final EditText confirmpinET=(EditText)dialog.findViewById(R.id.editText3);

                dialogButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Six characters minimum: "12345" has length 5 and is rejected with the
                        // old-PIN toast.
                        if(oldpinET.getText().toString().length()<6){
                            Utility.showToastred(R.string.oldpin,MyProfile.this);
                            return;
                        }
                        if(newpinET.getText().toString().length()<6){
                            Utility.showToastred(R.string.newtpin,MyProfile.this);
                            return;
                        }
                        if(confirmpinET.getText().toString().length()<6){
                            Utility.showToastred(R.string.confirmpin,MyProfile.this);
                            return;
                        }
                        if(!newpinET.getText().toString().equals(confirmpinET.getText().toString())){
                            Utility.showToastred(R.string.passwordnotmatch,MyProfile.this);
                            return;
                        }
                        if(!Utility.isOnline(MyProfile.this))
                        {
                            Utility.showToastred(R.string.nonetworkconnection,MyProfile.this);
                        }
                        else
                        {
                            invokeTPIN_Change(oldpinET.getText().toString(),newpinET.getText().toString());
                        }
                        dialog.dismiss();
                    }
                });
                dialogButton2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        // Opens the bank website in whatever app handles ACTION_VIEW for that address.
        websitelinkTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplebank.example/"));
                startActivity(browserIntent);
            }
        });
    }

    /**
     * Sends the mobile number from mobileET and the old and new PINs as query parameters appended
     * as given. A 200 reply runs onSuccess; any other outcome runs onFailure, which maps the
     * status code to a message.
     */
    public void invokePIN_Change(String oldPin,final String newpin) {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 gives a 60000 ms timeout.
        client.setTimeout(60 * 1000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);

        client.get(EndPoints.PIN_Change + "?MobileNo=" + mobileET.getText().toString() + "&Existing_PIN=" + oldPin+ "&New_PIN=" + newpin, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // called when response HTTP status is "200 OK"
                if (pd.isShowing()) {
                    pd.dismiss();
                }
               try {
                   // Runs only after the server's 200; the update has no WHERE clause, so it
                   // applies to every UserInfo row. If it throws, the user sees the try-again
                   // toast instead of the success toast.
                   Splash.db.execSQL("UPDATE UserInfo SET pin=?", new Object[]{""});
                   Utility.showToastgreen(R.string.pinchangesuccess,MyProfile.this);
               }catch (Exception ex){
                   Utility.showToastred(R.string.pleasetryagain,MyProfile.this);
                   ex.printStackTrace();
               }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                pd.dismiss();
                // Separate from the chain below, so a 201 shows this toast and then the chain's
                // fallback toast too.
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, MyProfile.this);
                }
                // For 204, 400 and 401 the body goes to Utility.getcurrectdata and
                // Utility.response is shown; 403, 404, 405 and 500 get fixed messages, and
                // anything else gets the no-internet-or-server-error text.
                if (statusCode == 204) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 403) {
                    Utility.showToastred(R.string.forbidden, MyProfile.this);
                } else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, MyProfile.this);
                } else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, MyProfile.this);
                } else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, MyProfile.this);
                } else {
                    Utility.showToastred(R.string.nointernetorservererror, MyProfile.this);
                }
            }
        });
    }

    /**
     * Identifies the user by ConstantsValue.REG_DBID rather than by mobile number, and sends the
     * old and new transaction PINs the same way invokePIN_Change sends PINs.
     */
    public void invokeTPIN_Change(String oldTpin,final String newTpin) {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);

        client.get(EndPoints.UpdateTransactionPIN + "?REG_DBID=" + ConstantsValue.REG_DBID + "&OLD_TPIN=" + oldTpin+ "&NEW_TPIN=" +newTpin, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // called when response HTTP status is "200 OK"
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                try {
                    // Stores the new TPIN locally only after the server's 200, so the copy in
                    // UserInfo follows the value the server accepted; with no WHERE clause every
                    // row is updated.
                    Splash.db.execSQL("UPDATE UserInfo SET TPIN=?", new Object[]{newTpin});
                    Utility.showToastgreen(R.string.tpinchangesuccess,MyProfile.this);
                }catch (Exception ex){
                    Utility.showToastred(R.string.pleasetryagain,MyProfile.this);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Same status-code mapping as in invokePIN_Change, including the extra fallback
                // toast after a 201.
                pd.dismiss();
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, MyProfile.this);
                }
                if (statusCode == 204) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MyProfile.this);
                } else if (statusCode == 403) {
                    Utility.showToastred(R.string.forbidden, MyProfile.this);
                } else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, MyProfile.this);
                } else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, MyProfile.this);
                } else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, MyProfile.this);
                } else {
                    Utility.showToastred(R.string.nointernetorservererror, MyProfile.this);
                }
            }
        });
    }

    /**
     * Opens MainActivity with left-entering and right-leaving slides, the reverse of the
     * transition MainActivity uses when it opens this screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), MainActivity.class));
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
