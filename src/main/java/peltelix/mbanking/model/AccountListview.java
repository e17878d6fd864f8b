/*
 * Holds one account's number and name as public fields for a list row.
 */
package peltelix.mbanking.model;

public class AccountListview {
    public String acc_no, acc_name;

    public AccountListview(String acc_no, String acc_name) {
        this.acc_no = acc_no;
        this.acc_name = acc_name;
    }
}
