package peltelix.mbanking.model;

// One statement row, in the column order of the Mini_Statement table
public class MiniStmtListview {
    public String Date, Particulars, Amount, TrscType;

    public MiniStmtListview(String Date, String Particulars, String Amount, String TrscType) {
        this.Date = Date;
        this.Particulars = Particulars;
        this.Amount = Amount;
        this.TrscType = TrscType;
    }
}
