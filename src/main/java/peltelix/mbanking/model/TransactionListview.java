/*
 * Holds one transaction as ten public strings in constructor order: ids, OTP, date, time, amount,
 * beneficiary name and account, type, and validation status. Values are stored as given, with
 * nothing parsed or checked.
 */
package peltelix.mbanking.model;

// One transaction row, in the column order of the TransactionDetail table
public class TransactionListview {
    public String INID_No, tranDBID, OTP, trandate, trantime, amount, benename, beneaccno, trantype, validationstatus;

    public TransactionListview(String INID_No, String tranDBID, String OTP, String trandate, String trantime, String amount,
                               String benename, String beneaccno, String trantype, String validationstatus) {
        this.INID_No = INID_No;
        this.tranDBID = tranDBID;
        this.OTP = OTP;
        this.trandate = trandate;
        this.trantime = trantime;
        this.amount = amount;
        this.benename = benename;
        this.beneaccno = beneaccno;
        this.trantype = trantype;
        this.validationstatus = validationstatus;
    }
}
