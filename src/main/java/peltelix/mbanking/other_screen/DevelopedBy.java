/*
 * Shows a screen with contact numbers and the app version, and lets the user dial a number after
 * confirming. Each number label and its icon store a string resource into phonenumber and then
 * call callbookingservice, which asks for confirmation and opens the dialer with that number. The
 * back arrow and the system back key both start MainActivity with a left-to-right slide.
 */
package peltelix.mbanking.other_screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import peltelix.mbanking.R;
import peltelix.mbanking.utils.ConstantsValue;

public class DevelopedBy extends Activity {

	TextView num, num1, num2,version;
	ImageView numimg, num1img, num2img, backimg;
	/**
	 * Number picked by the last tapped label or icon; the dialog reads it only when Yes is tapped,
	 * so it must be set before callbookingservice runs.
	 */
	String phonenumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, since window features cannot be requested once content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.developed_by);

		this.setTitle(getString(R.string.app_name) + " V "
				+ ConstantsValue.versionNo);

		num = (TextView) findViewById(R.id.no);
		num1 = (TextView) findViewById(R.id.no1);
		num2 = (TextView) findViewById(R.id.no2);
		numimg = (ImageView) findViewById(R.id.imageView43);
		num1img = (ImageView) findViewById(R.id.imageView3);
		num2img = (ImageView) findViewById(R.id.imageView31);
		backimg = (ImageView) findViewById(R.id.imageView4);
		version = (TextView) findViewById(R.id.version);

		
		version.setText(getString(R.string.app_name) + " V "
				+ ConstantsValue.versionNo);
		this.setTitle(getString(R.string.app_name) + " V "
				+ ConstantsValue.versionNo);
		
		// Labels and icons come in pairs: num and numimg dial no1, num1 and num1img dial no2, and
		// num2 and num2img also dial no1.
		num.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phonenumber = getString(R.string.no1);
				callbookingservice();
			}
		});
		num1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phonenumber = getString(R.string.no2);
				callbookingservice();
			}
		});
		num2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonenumber = getString(R.string.no1);
				callbookingservice();
			}
		});

		numimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phonenumber = getString(R.string.no1);
				callbookingservice();
			}
		});
		num1img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				phonenumber = getString(R.string.no2);
				callbookingservice();

			}
		});
		num2img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				phonenumber = getString(R.string.no1);
				callbookingservice();
			}
		});
		backimg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getApplicationContext(),
						MainActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		});

	}

	/**
	 * Not cancelable, so only Yes or No closes it. Yes builds an ACTION_DIAL intent, which opens
	 * the dialer with the number filled in rather than placing the call. No passes a null
	 * listener, which only dismisses the dialog.
	 */
	public void callbookingservice() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(R.string.doyouwanttocontactwiththis)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse("tel:" + phonenumber));
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Starts MainActivity instead of calling super, so this activity is not finished here.
	 */
	@Override
	public void onBackPressed() {

		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
}
