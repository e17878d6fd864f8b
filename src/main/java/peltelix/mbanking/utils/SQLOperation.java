/*
 * Reads and clears rows in the local SQLite database through the handle held in Splash.db, which
 * must be open before any method here runs. GetAllMaster copies the stored user record into
 * ConstantsValue, and checktodatlogin compares the stored login date with
 * ConstantsValue.TodayDate, so TodayDate must be set before it is called.
 */
package peltelix.mbanking.utils;

import android.database.Cursor;

import peltelix.mbanking.other_screen.Splash;

public class SQLOperation {
    public static void GetAllMaster() {
        GetUserInfo();
    }

    /**
     * If the table is empty the fields are reset to empty strings; with several rows each one
     * overwrites the fields, so the last row read wins.
     */
    private static void GetUserInfo() {
        Cursor c=Splash.db.rawQuery("SELECT mobile,pin,logindate,regstatus,name,Version_Msg,REG_DBID,OTP_EXPIRY_DELAY,TPIN FROM UserInfo",null);
        if (c.getCount() == 0) {
            ConstantsValue.Mobile ="";
            ConstantsValue.PIN ="";
            ConstantsValue.LoginDate ="";
            ConstantsValue.RegStatus ="";
            ConstantsValue.FullName ="";
            ConstantsValue.Version_Msg="";
            ConstantsValue.REG_DBID="";
            ConstantsValue.OTP_EXPIRY_DELAY="";
            ConstantsValue.TPIN="";
        }
        while (c.moveToNext()) {
            ConstantsValue.Mobile = c.getString(0);
            ConstantsValue.PIN = c.getString(1);
            ConstantsValue.LoginDate = c.getString(2);
            ConstantsValue.RegStatus = c.getString(3);
            ConstantsValue.FullName = c.getString(4);
            ConstantsValue.Version_Msg = c.getString(5);
            ConstantsValue.REG_DBID = c.getString(6);
            ConstantsValue.OTP_EXPIRY_DELAY = c.getString(7);
            ConstantsValue.TPIN = c.getString(8);
        }
        c.close();
    }

    /**
     * Returns "Y" when any UserInfo row has a logindate equal to TodayDate and "N" otherwise, so a
     * caller never gets null.
     */
    public static String checktodatlogin() {
        String islogin = null;
        Cursor c = Splash.db.rawQuery("SELECT * FROM UserInfo WHERE logindate=?",new String[]{String.valueOf(ConstantsValue.TodayDate)});
        if (c.getCount() == 0) {
            islogin="N";
        }
        while (c.moveToNext()) {
            islogin="Y";
        }
        c.close();
        return islogin;
    }
    /**
     * tablename is inserted into the SQL text as is, so callers pass one of the table names
     * defined in Tablecreation.
     */
    public static void deleteTable(String tablename) {
        Cursor cursor = Splash.db.rawQuery("DELETE FROM "+tablename,null);
        // Stepping the cursor makes the statement execute
        while (cursor.moveToNext()) {

        }
        cursor.close();
    }
}
