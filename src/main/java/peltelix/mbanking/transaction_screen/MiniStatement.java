/*
 * Shows the account's mini statement as a list. getStmt reads every row of the local
 * Mini_Statement table, appends a closing row carrying the balance from ConstantsValue, and hands
 * the list to MyAdapter. The adapter styles each row by its content: it highlights the balance row
 * and colors other amounts by debit or credit. Nothing here writes to the table.
 */
package peltelix.mbanking.transaction_screen;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import peltelix.mbanking.R;
import peltelix.mbanking.model.MiniStmtListview;
import peltelix.mbanking.other_screen.Splash;
import peltelix.mbanking.utils.ConstantsValue;

public class MiniStatement extends AppCompatActivity
{
	MyAdapter adapter1;
	/**
	 * getStmt appends to this list, so each call adds the table rows and the balance row again.
	 */
	ArrayList<MiniStmtListview> mProductArrayList=new ArrayList<MiniStmtListview>();
	ListView lvforsynctran;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mini_statement);
		setTitle("Acc No : "+ConstantsValue.Acc_No);
		lvforsynctran=(ListView)findViewById(R.id.lvProducts);
		getStmt();
	}

	public void getStmt()
	{
		// Columns are read by position: 0 date, 1 particulars, 2 amount, 3 transaction type. This
		// depends on the table's column order.
		Cursor cursorObj2 = Splash.db.rawQuery("SELECT * FROM Mini_Statement", null);
		while (cursorObj2.moveToNext()) {
			String rdate = cursorObj2.getString(0);
			String rpertic = cursorObj2.getString(1);
			String ramount = cursorObj2.getString(2);
			String rtrscType = cursorObj2.getString(3);
			mProductArrayList.add(new MiniStmtListview(rdate, rpertic, ramount, rtrscType));
		}
		cursorObj2.close();

		// Closing row whose Date holds the literal "Current Balance", which getView uses to style
		// it. Its amount gets " RS" appended, e.g. "1500 RS".
		mProductArrayList.add(new MiniStmtListview("Current Balance", "", ConstantsValue.Acc_Balance+" RS", ""));
		adapter1=new MyAdapter (this, mProductArrayList);
		lvforsynctran.setAdapter(adapter1);
	}
	
	public class MyAdapter extends BaseAdapter
	{
		LayoutInflater inflater;
		private ArrayList<MiniStmtListview> mDisplayedValues;

		MyAdapter(Context context,ArrayList<MiniStmtListview> mDisplayedValues) {
			this.mDisplayedValues = mDisplayedValues;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mDisplayedValues.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the list item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;

			// A new row layout is inflated only when no view is recycled; otherwise the holder
			// stored in the view's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.stmt_list_header, null);
				holder.datetv = (TextView) convertView.findViewById(R.id.date);
				holder.amounttv = (TextView) convertView.findViewById(R.id.amount);
				holder.pertitv = (TextView) convertView.findViewById(R.id.particulars);
				holder.LinearLayout1=(LinearLayout)convertView.findViewById(R.id.LinearLayout1);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Colors, visibility and background are reset first, because a recycled view still
			// carries the styling of whatever row it last showed.
			holder.amounttv.setTextColor(Color.BLACK);
			holder.pertitv.setVisibility(View.VISIBLE);
			holder.LinearLayout1.setBackgroundResource(R.drawable.edittext_bg);
			// Any row whose Date equals "Current Balance" gets the balance styling, and its
			// particulars are hidden.
			if (mDisplayedValues.get(position).Date.equals("Current Balance")) {
				holder.LinearLayout1.setBackgroundResource(R.drawable.button_cr_bg);
				holder.datetv.setTextColor(Color.WHITE);
				holder.amounttv.setTextColor(Color.WHITE);
				holder.datetv.setText(mDisplayedValues.get(position).Date);

				holder.amounttv.setText(mDisplayedValues.get(position).Amount);
				holder.pertitv.setText(mDisplayedValues.get(position).Particulars);
				holder.pertitv.setVisibility(View.GONE);

			} else {
				holder.LinearLayout1.setBackgroundResource(R.drawable.edittext_bg);
				holder.datetv.setTextColor(Color.BLACK);
				// Only the type "DR" shows red; every other type shows blue. The type is appended
				// to the amount, so the text reads like "500 DR".
				if (mDisplayedValues.get(position).TrscType.equals("DR")) {

					holder.amounttv.setTextColor(Color.RED);
				} else {
					holder.amounttv.setTextColor(Color.BLUE);
				}
				holder.pertitv.setVisibility(View.VISIBLE);
				holder.datetv.setText(mDisplayedValues.get(position).Date);

				holder.amounttv.setText(mDisplayedValues.get(position).Amount + " " + mDisplayedValues.get(position).TrscType);
				holder.pertitv.setText(mDisplayedValues.get(position).Particulars);
			}
			return convertView;

		}

		private class ViewHolder {
			TextView datetv, amounttv, pertitv;
			LinearLayout LinearLayout1;
		}
	}
	@Override
	public void onBackPressed()
	{
		// Back opens MainMenu with the slide animation instead of the default back behavior.
		startActivity(new Intent(getApplicationContext(),MainMenu.class));
		overridePendingTransition(R.anim.slide_in_left,
				 R.anim.slide_out_right);
	}
}
