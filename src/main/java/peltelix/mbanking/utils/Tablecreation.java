/*
 * Holds the SQL that defines the app's local tables, for other code to execute when the database
 * is set up. Each CREATE uses IF NOT EXISTS, so running it again leaves an existing table and its
 * rows untouched. Almost every column is VARCHAR, so numbers and dates are stored as text.
 */
package peltelix.mbanking.utils;

public class Tablecreation {
    public static String UserInfo="CREATE TABLE IF NOT EXISTS UserInfo(mobile VARCHAR,pin VARCHAR,logindate VARCHAR, regstatus VARCHAR,name VARCHAR,Version_Msg VARCHAR,REG_DBID VARCHAR,OTP_EXPIRY_DELAY VARCHAR,TPIN VARCHAR);";
    public static String AccountMaster="CREATE TABLE IF NOT EXISTS AccountMaster(accno VARCHAR,accname VARCHAR,NEFT_LIMIT VARCHAR,IFTR_LIMIT VARCHAR,BranchName VARCHAR,BranchAddress VARCHAR,BranchCity VARCHAR,BranchPhone VARCHAR,AccountType VARCHAR, NextworkingDate VARCHAR);";
    /**
     * Adds NextworkingDate to an AccountMaster created without it; SQLite rejects the statement
     * when the column already exists.
     */
    public static String UpdateAccountMasterStructure="ALTER TABLE AccountMaster Add NextworkingDate VARCHAR;";
    public static String Valid_Beneficiary="CREATE TABLE IF NOT EXISTS Valid_Beneficiary(MOBILE_NO VARCHAR,ACCOUNTNO VARCHAR,BENE_ACCOUNTNO VARCHAR,BENE_DBID VARCHAR,BENE_NAME VARCHAR,BANK_NAME VARCHAR,BRANCH_NAME VARCHAR,IFSC_CODE VARCHAR,ACCOUNTTYPE VARCHAR);";
    public static String InValid_Beneficiary="CREATE TABLE IF NOT EXISTS InValid_Beneficiary(MOBILE_NO VARCHAR,ACCOUNTNO VARCHAR,BENE_ACCOUNTNO VARCHAR,BENE_DBID VARCHAR,BENE_NAME VARCHAR,BANK_NAME VARCHAR,BRANCH_NAME VARCHAR,IFSC_CODE VARCHAR,ACCOUNTTYPE VARCHAR,otp VARCHAR);";
    public static String Iftr_Beneficiary="CREATE TABLE IF NOT EXISTS Iftr_Beneficiary(IFTR_NAME VARCHAR,IFTR_ACCOUNTNO VARCHAR,IFTR_DBID VARCHAR);";
    public static String Mini_Statement="CREATE TABLE IF NOT EXISTS Mini_Statement(Date VARCHAR,Particulars VARCHAR,Amount VARCHAR,TrscType VARCHAR);";
    /**
     * INID_No, as an integer primary key, becomes an alias of the rowid, so SQLite assigns it when
     * an insert leaves it out.
     */
    public static String TransactionDetail="CREATE TABLE IF NOT EXISTS TransactionDetail(INID_No integer primary key,tranDBID VARCHAR,OTP VARCHAR,trandate VARCHAR,trantime VARCHAR,amount double,benename VARCHAR,beneaccno VARCHAR,trantype VARCHAR,validationstatus VARCHAR);";

}
