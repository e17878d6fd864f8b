/*
 * Holds the app's session state as mutable static fields shared across the app;
 * SQLOperation.GetUserInfo fills the user fields from the UserInfo table, and other code reads and
 * overwrites them.
 */
package peltelix.mbanking.utils;

public class ConstantsValue {
    public static String DBanme="mbanking";
    public static String versionNo="";

    public static String Mobile,PIN,LoginDate,RegStatus,FullName,Version_Msg,REG_DBID,OTP_EXPIRY_DELAY,TPIN,NEFT_LIMIT1,IFTR_LIMIT1,BranchName1,BranchAddress1,BranchCity1,BranchPhone1,AccountType1,Acc_No,Acc_Balance,
    BENE_BranchName,BENE_Name,BENE_Acc_No,BENE_BankName,BENE_IFSCCODE,BENE_DBID,BENE_Otp,Acc_Name,Acc_Address,BENE_AccType,TodayDate,NextWorkingDate,IFTR_DBID,IFTR_ACCOUNTNO,IFTR_NAME;

    public static boolean CHECKBOXCHECKED=false;
    public static String FundAction="";
}
