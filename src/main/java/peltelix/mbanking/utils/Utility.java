/*
 * Static helpers shared by the screens: formatting the current time, decorating icons and showing
 * styled toasts, checking connectivity and sharing, and working out transfer amounts and fees.
 * They do not call one another. The shared state is response, which getcurrectdata writes for a
 * caller to read afterwards, and the two toast-view fields, which each toast call overwrites with
 * the view it has just inflated.
 */
package peltelix.mbanking.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import peltelix.mbanking.R;
import peltelix.mbanking.model.BadgeDrawable;
import peltelix.mbanking.model.ErrorToastView;
import peltelix.mbanking.model.SuccessToastView;

public class Utility {
    /**
     * Last reply cleaned by getcurrectdata; it stays null until that method runs and is shared by
     * all callers.
     */
    static public String response;

    private static ErrorToastView errorToastView;
    private static SuccessToastView successToastView;

    /**
     * Formats now as day, abbreviated month and year joined by dashes; the month abbreviation
     * follows the device's default locale because no locale is given.
     */
    public static String getnormaldate() {
        SimpleDateFormat dt = new SimpleDateFormat("dd-MMM-yyyy");
        Date currentTime = new Date();
        return dt.format(currentTime);
    }
    /**
     * 24-hour clock with seconds, in the device's current time zone.
     */
    public static String getnormaltime() {
        SimpleDateFormat dt = new SimpleDateFormat("HH:mm:ss");
        Date currentTime = new Date();
        return dt.format(currentTime);
    }

    /**
     * Reuses the BadgeDrawable already in the ic_badge layer when there is one and otherwise makes
     * a new one, then sets the count and puts it back. mutate keeps this change from reaching
     * other icons built from the same drawable resource.
     */
    public static void setBadgeCount(Context context, LayerDrawable icon, int count) {
        BadgeDrawable badge;
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        if (reuse != null && reuse instanceof BadgeDrawable) {
            badge = (BadgeDrawable) reuse;
        } else {
            badge = new BadgeDrawable(context);
        }
        badge.setCount(count);
        icon.mutate();
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }

    /**
     * Takes a string resource id; inflates the success layout, starts its animated mark, and shows
     * it centered vertically for the long duration.
     */
    public static void showToastgreen(int message,Activity activity){
        Toast toast = new Toast(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.success_toast_layout, null, false);
        TextView toastMessage = (TextView) view.findViewById(R.id.toastMessage);
        toastMessage.setText(message);
        successToastView=(SuccessToastView)view.findViewById(R.id.successView);
        successToastView.startAnim();
        toastMessage.setBackgroundResource(R.drawable.success_toast);
        toastMessage.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();

    }
    /**
     * Same as showToastgreen, but with the error layout, the error background drawable and the
     * animated error mark.
     */
    public static void showToastred(int message,Activity activity){
        Toast toast = new Toast(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.error_toast_layout, null, false);
        TextView toastMessage = (TextView) view.findViewById(R.id.toastMessage);
        toastMessage.setText(message);
        errorToastView=(ErrorToastView)view.findViewById(R.id.errorView);
        errorToastView.startAnim();
        toastMessage.setBackgroundResource(R.drawable.error_toast);
        toastMessage.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }



    /**
     * Like showToastgreen, but takes the message text itself instead of a resource id.
     */
    public static void showNormaltoast(String message,Activity activity){
        Toast toast = new Toast(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.success_toast_layout, null, false);
        TextView toastMessage = (TextView) view.findViewById(R.id.toastMessage);
        toastMessage.setText(message);
        successToastView=(SuccessToastView)view.findViewById(R.id.successView);
        successToastView.startAnim();
        toastMessage.setBackgroundResource(R.drawable.success_toast);
        toastMessage.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Text-message counterpart of showToastred.
     */
    public static void showNormalredtoast(String message,Activity activity){
        Toast toast = new Toast(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.error_toast_layout, null, false);
        TextView toastMessage = (TextView) view.findViewById(R.id.toastMessage);
        toastMessage.setText(message);
        errorToastView=(ErrorToastView)view.findViewById(R.id.errorView);
        errorToastView.startAnim();
        toastMessage.setBackgroundResource(R.drawable.error_toast);
        toastMessage.setTextColor(Color.WHITE);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }


    /**
     * Returns false when the connectivity service is unavailable or no active network reports
     * itself connected; it does not test whether the server can be reached.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if(cm != null)
        {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if(netInfo != null && netInfo.isConnected())
            {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Opens the system chooser with a plain-text share whose subject is the app name; any
     * exception raised while doing so is caught and ignored, so the user sees nothing.
     */
    public static void shareappfun(Context context) {
        try {
            String shareappmsg="\nDownload the mPigmy App and Let's get & check the data\n\n    https://play.google.com/store/apps/details?id=peltelix.mpigmy \n\n";
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,context.getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareappmsg);
            context.startActivity(Intent.createChooser(shareIntent, "choose one"));

        } catch(Exception e) {
        }
    }

    /**
     * Fee tiers with inclusive upper limits: 25000 gives 5, 25000.5 gives 10, 100000 gives 10,
     * 150000 gives 20, 500000 gives 30, and anything above 500000 gives 40. Zero and negative
     * amounts fall in the first tier.
     */
    public static int neft_commission(double amount){
        int commission=0;

        if(amount<=25000)
        {
            commission=5;
        }
        else if(amount>25000&&amount<=100000)
        {
            commission=10;
        }
        else if(amount>100000&&amount<=200000)
        {
            commission=20;
        }
        else if(amount>200000&&amount<=500000)
        {
            commission=30;
        }
        else
        {
            commission=40;
        }

        return commission;
    }

    // The amount typed, or 0 when it is not a number
    public static double getamount(String amount) {
        // Blank text also throws NumberFormatException and so gives 0; a null string raises
        // NullPointerException, which is not caught here.
        try {
            return Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int iftr_commission(double amount)
    {
        int commission=0;

        return commission;
    }

    // Strips JSON punctuation and keys from a server reply, turning each period into a blank line
    public static void getcurrectdata(String response1) {
        // Replacements run in order and also apply inside values, so a colon or period in the text
        // is changed too. For example, {"Message":"Done.Try again"} becomes Done, then two line
        // breaks, then Try again. The result is stored in response instead of being returned.
        response =response1.replace(",", "").replace("[", "").replace("]", "").replace("{", "").replace("}", "").replace(":","").replace("Message","").replace("Description","").replace("null", "").replace("\"", "").replace(".","\n\n").trim();
    }
}
