/*
 * Holds one beneficiary as ten public strings in constructor order: the customer's mobile and
 * account, then the beneficiary's account, id, name, bank, branch, IFSC, account type, and an OTP.
 * Values are stored as given, with no checks.
 */
package peltelix.mbanking.model;

// One beneficiary row, in the column order of the InValid_Beneficiary table
public class beneficiaryListview {
    public String MOBILE_NO, ACCOUNTNO, BENE_ACCOUNTNO, BENE_DBID, BENE_NAME, BANK_NAME, BRANCH_NAME, IFSC_CODE, ACCOUNTTYPE, OTP;

    public beneficiaryListview(String MOBILE_NO, String ACCOUNTNO, String BENE_ACCOUNTNO, String BENE_DBID, String BENE_NAME,
                               String BANK_NAME, String BRANCH_NAME, String IFSC_CODE, String ACCOUNTTYPE, String OTP) {
        this.MOBILE_NO = MOBILE_NO;
        this.ACCOUNTNO = ACCOUNTNO;
        this.BENE_ACCOUNTNO = BENE_ACCOUNTNO;
        this.BENE_DBID = BENE_DBID;
        this.BENE_NAME = BENE_NAME;
        this.BANK_NAME = BANK_NAME;
        this.BRANCH_NAME = BRANCH_NAME;
        this.IFSC_CODE = IFSC_CODE;
        this.ACCOUNTTYPE = ACCOUNTTYPE;
        this.OTP = OTP;
    }
}
