/*
 * Lists the accounts stored in the local AccountMaster table and lets the user pick one. A pick
 * copies that account's details from the database into static ConstantsValue fields, then fetches
 * its address and balance from the server and opens MainMenu. The static fields carry state
 * between screens: onCreate reads FullName and Mobile for the drawer header, and the click
 * handlers write Acc_No, branch data and balance for later screens. A floating button dials the
 * branch phone and the drawer routes to other screens. Back and the drawer's exit items both go
 * through one confirm dialog that clears local tables and ends the process.
 */
package peltelix.mbanking.other_screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

import org.json.JSONObject;

import peltelix.mbanking.R;
import peltelix.mbanking.model.AccountListview;
import peltelix.mbanking.model.TransparentProgressDialog;
import peltelix.mbanking.transaction_screen.MainMenu;
import peltelix.mbanking.utils.ConstantsValue;
import peltelix.mbanking.utils.EndPoints;
import peltelix.mbanking.utils.SQLOperation;
import peltelix.mbanking.utils.Utility;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Progress overlay shared by every request of this screen: invokeSelect_Account shows it and
     * both response callbacks dismiss it.
     */
    TransparentProgressDialog pd;
    /**
     * Backing list for the account ListView; MyAdapter keeps this same reference rather than a
     * copy of it.
     */
    ArrayList<AccountListview> mProductArrayList=new ArrayList<AccountListview>();
    ListView lvforsynctran;
    MyAdapter adapter1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Built once here and reused, so each call to invokeSelect_Account shows the same dialog.
        pd=new TransparentProgressDialog(MainActivity.this, R.drawable.reload);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getString(R.string.app_name)+ " V "+ConstantsValue.versionNo);
        lvforsynctran=(ListView)findViewById(R.id.lvProducts);
        SQLOperation.GetAllMaster();
        getAccounts();
        // The row views hold the account number and name as text, so the click reads them back
        // from the tapped view rather than from mProductArrayList; the position argument is not
        // used.
        lvforsynctran.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int post, long l) {
                ConstantsValue.Acc_No=((TextView) view.findViewById(R.id.accno)).getText().toString();
                ConstantsValue.Acc_Name=((TextView) view.findViewById(R.id.accname)).getText().toString();

                // Filtered by accno as a bound argument; if no row matches, the ConstantsValue
                // fields below keep whatever values an earlier pick left in them, and if several
                // rows match, the loop ends holding the last row's values.
                String selectAccount = "SELECT NEFT_LIMIT,IFTR_LIMIT,BranchName,BranchAddress,BranchCity,BranchPhone,AccountType FROM AccountMaster WHERE accno = ?";

                Cursor c2 = Splash.db.rawQuery(selectAccount, new String[]{ConstantsValue.Acc_No});
                while (c2.moveToNext()) {
                    ConstantsValue.NEFT_LIMIT1=c2.getString(0);
                    ConstantsValue.IFTR_LIMIT1=c2.getString(1);
                    ConstantsValue.BranchName1=c2.getString(2);
                    ConstantsValue.BranchAddress1=c2.getString(3);
                    ConstantsValue.BranchCity1=c2.getString(4);
                    ConstantsValue.BranchPhone1=c2.getString(5);
                    ConstantsValue.AccountType1=c2.getString(6);
                }
                c2.close();
                // The local fields are set even when offline, but the server call and the move to
                // MainMenu happen only with a connection.
                if(!Utility.isOnline(MainActivity.this))
                {
                    Utility.showToastred(R.string.nonetworkconnection,MainActivity.this);
                }
                else
                {
                    invokeSelect_Account(ConstantsValue.Acc_No,ConstantsValue.Mobile);
                }
            }
        });

       FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No WHERE clause, so the phone comes from whichever row the query returns first,
                // not from the account picked in the list; with an empty table BranchPhone1 keeps
                // its earlier value.
                String selectBranchPhone = "SELECT BranchPhone FROM AccountMaster ";

                Cursor c3 = Splash.db.rawQuery(selectBranchPhone, null);
                if (c3.moveToNext()) {
                    ConstantsValue.BranchPhone1=c3.getString(0);
                }
                c3.close();
                // Does nothing for a missing phone or one shorter than 9 characters: a stored
                // "12345" has length 5, so no dialog appears.
                if(ConstantsValue.BranchPhone1 ==null || ConstantsValue.BranchPhone1.length()<9){
                    return;
                }
                new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.doyouwanttocontactwiththis)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // ACTION_DIAL only opens the dialer with the number filled in
                                    // and needs no call permission; if no app handles it,
                                    // startActivity throws and the catch shows the message as a
                                    // toast.
                                    Intent intent = new Intent(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" +ConstantsValue.BranchPhone1 ));
                                    startActivity(intent);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    Utility.showNormalredtoast(ex.getMessage(), MainActivity.this);
                                }
                            }
                        }).setNegativeButton(R.string.no, null).show();

            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Links the toolbar's navigation icon to the drawer; syncState then sets the icon to match
        // the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        // The first header view of the navigation layout; its two text views show the name and
        // mobile number held in ConstantsValue.
        View headerview = navigationView.getHeaderView(0);

        TextView nametv=(TextView)headerview.findViewById(R.id.textView);
        TextView mobiletv=(TextView)headerview.findViewById(R.id.textView1);
        nametv.setText(ConstantsValue.FullName);
        mobiletv.setText(ConstantsValue.Mobile);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Fills mProductArrayList with one AccountListview per AccountMaster row, in the order the
     * query returns them, then attaches a new adapter. The list is not cleared first, so a second
     * call would add every row again; an empty table gives an empty list.
     */
    public void getAccounts() {
        String selectAccount = "SELECT accno,accname FROM AccountMaster";
        Cursor c2 = Splash.db.rawQuery(selectAccount, null);

        while (c2.moveToNext()) {

            String accno = c2.getString(0);
            String accname = c2.getString(1);
            AccountListview ac = new AccountListview(accno, accname);
            mProductArrayList.add(ac);
        }
        c2.close();
        adapter1 = new MyAdapter(MainActivity.this, mProductArrayList);
        lvforsynctran.setAdapter(adapter1);
    }

    /**
     * Caches the two text views of a row so a recycled row view skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView accnoTV,accnameTV;
    }

    /**
     * Adapter over the shared account list; getItem returns the position itself rather than the
     * AccountListview, so code needing the data must index the list.
     */
    public class MyAdapter extends BaseAdapter {

        LayoutInflater inflater;
        private ArrayList<AccountListview> mDisplayedValues;

        MyAdapter(Context context, ArrayList<AccountListview> results) {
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
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder stored as the tag; otherwise the holder set as tag on an earlier call is
            // reused.
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.acc_list_header, null);

                holder.accnoTV=(TextView) convertView
                        .findViewById(R.id.accno);
                holder.accnameTV=(TextView)convertView
                        .findViewById(R.id.accname);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();

            }
            // Text is set on every call, recycled or not, because a reused view still shows the
            // account of the row it last displayed.
            holder.accnoTV.setText(mDisplayedValues.get(position).acc_no);
            holder.accnameTV.setText(mDisplayedValues.get(position).acc_name);

            return convertView;
        }
    }

    /**
     * Starts the matching screen, the browser video, sharing or the exit dialog; for any item the
     * drawer is closed and true is returned, marking the item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.myprofile) {
            startActivity(new Intent(getApplicationContext(), MyProfile.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (id == R.id.tutoevideo) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/krWKOCDEVMc"));
            startActivity(browserIntent);
        } else if (id == R.id.developedby) {
            startActivity(new Intent(getApplicationContext(), DevelopedBy.class));
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }else if (id == R.id.share) {
            Utility.shareappfun(MainActivity.this);
        }
        else if (id == R.id.logout || id == R.id.exit) {
            exitfun();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shows the progress dialog, then sends a GET with the mobile and account numbers appended to
     * the query string as given. On a 200 the body is either the plain text "No Record Found" or
     * JSON; Address and Balance go to ConstantsValue before MainMenu opens, so that screen can
     * read them.
     */
    public void invokeSelect_Account(String acc_no,String mohil_no) {
        pd.show();
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 * 1000 gives a 60000 ms timeout.
        client.setTimeout(60 * 1000);
        client.addHeader(EndPoints.Authorization, EndPoints.Authorizationvalue);

        client.get(EndPoints.Select_Account + "?MobileNo=" + mohil_no + "&AccountNo=" + acc_no, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // called when response HTTP status is "200 OK"
                if (pd.isShowing()) {
                    pd.dismiss();
                }
                JSONObject jsono;
                try {
                    // Checked before parsing because this reply is plain text, which the
                    // JSONObject constructor would reject.
                    if (content.equals("No Record Found")) {
                        Utility.showNormalredtoast(content, MainActivity.this);
                    } else {
                        // A body that is not JSON or lacks Address or Balance makes this line or
                        // getString throw; the catch shows the exception message and MainMenu is
                        // not opened.
                        jsono = new JSONObject(content);
                        ConstantsValue.Acc_Address=jsono.getString("Address");
                        ConstantsValue.Acc_Balance=jsono.getString("Balance");
                        startActivity(new Intent(getApplicationContext(), MainMenu.class));
                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                } catch (Exception ex) {
                    Utility.showNormalredtoast(ex.getMessage(), MainActivity.this);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error, String content) {
                // Dismissed without the isShowing check used in onSuccess.
                pd.dismiss();
                // This check stands apart from the chain below, so a 201 shows this toast and
                // then, matching no case in the chain, the final fallback toast as well.
                if (statusCode == 201) {
                    Utility.showToastred(R.string.invalidcredentials, MainActivity.this);
                }
                // For 204, 400 and 401 the body goes to Utility.getcurrectdata and
                // Utility.response is shown; 403, 404, 405 and 500 map to fixed messages, and any
                // other code gets the no-internet-or-server-error text.
                if (statusCode == 204) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MainActivity.this);
                } else if (statusCode == 400) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MainActivity.this);
                } else if (statusCode == 401) {
                    Utility.getcurrectdata(content);
                    Utility.showNormalredtoast(Utility.response, MainActivity.this);
                } else if (statusCode == 403) {
                    Utility.showToastred(R.string.forbidden, MainActivity.this);
                } else if (statusCode == 404) {
                    Utility.showToastred(R.string.servicenotfound, MainActivity.this);
                } else if (statusCode == 405) {
                    Utility.showToastred(R.string.methodnotallowed, MainActivity.this);
                } else if (statusCode == 500) {
                    Utility.showToastred(R.string.somethingwentwrongatserverend, MainActivity.this);
                } else {
                    Utility.showToastred(R.string.nointernetorservererror, MainActivity.this);
                }
            }
        });
    }

    /**
     * Confirmation dialog for leaving the app; with setCancelable(false) back or an outside tap
     * cannot close it, only its two buttons.
     */
    public void exitfun() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.customdialog);
        Button dialogButton = (Button) dialog.findViewById(R.id.button1);
        Button dialogButton2 = (Button) dialog.findViewById(R.id.button2);
        dialog.setCancelable(false);
        CheckBox chksure=(CheckBox)dialog.findViewById(R.id.chkSure);
        // The customdialog layout has a checkbox this dialog does not use, so it is hidden.
        chksure.setVisibility(View.GONE);
        TextView txt=(TextView)dialog.findViewById(R.id.textView5);
        txt.setText(getString(R.string.areyousureyouwanttoexit));
        dialog.setCancelable(false);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Order matters here: the UserInfo and AccountMaster tables go to deleteTable
                    // first, then finishAffinity closes this task's activities, then killProcess
                    // ends the process.
                    SQLOperation.deleteTable("UserInfo");
                    SQLOperation.deleteTable("AccountMaster");
                    finishAffinity();

                    android.os.Process.killProcess(android.os.Process.myPid());
                } catch (Exception ex) {

                    try {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    } catch (Exception ex1) {
                        try {
                            finishAffinity();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        ex1.printStackTrace();

                    }
                    ex.printStackTrace();
                }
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

    /**
     * Back never leaves directly; it opens the same exit confirmation as the drawer's logout and
     * exit items.
     */
    @Override
    public void onBackPressed() {
        exitfun();
    }

}
