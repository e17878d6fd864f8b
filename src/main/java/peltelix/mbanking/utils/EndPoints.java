/*
 * Collects the server addresses and the authorization header that the app's network calls use.
 * Every endpoint is built by appending /Api/TechBank/ and an operation name to one base URL, so
 * changing the base moves them all at once.
 */
package peltelix.mbanking.utils;

public class EndPoints {

    /**
     * The base can be overridden with the mbanking.base_url system property; because the endpoint
     * constants below are static final, the property is read once when the class initializes and
     * must be set before EndPoints is first used.
     */
    private static final String BASE_URL = System.getProperty("mbanking.base_url", "https://203.0.113.10/mbanking");
    /**
     * Header name and value are kept as a pair for request code to attach; the value uses the HTTP
     * Basic scheme prefix.
     */
    public static String Authorization="Authorization";
    public static String Authorizationvalue="Basic YOUR_AUTH_TOKEN";
    public static final String Login = BASE_URL + "/Api/TechBank/Login";
    public static final String SaveTransactionPIN =BASE_URL +"/Api/TechBank/SaveTransactionPIN";
    public static final String UpdateTransactionPIN =BASE_URL + "/Api/TechBank/UpdateTransactionPIN";
    public static final String PIN_Change =BASE_URL + "/Api/TechBank/PIN_Change";
    public static final String ReSend_OTP =BASE_URL + "/Api/TechBank/ReSend_OTP";
    public static final String Reset_MPIN =BASE_URL + "/Api/TechBank/Reset_MPIN";
    public static final String Select_Account =BASE_URL + "/Api/TechBank/Select_Account";
    public static final String Balance_Enquiry =BASE_URL + "/Api/TechBank/Balance_Enquiry";
    public static final String Mini_Statement =BASE_URL + "/Api/TechBank/Mini_Statement";
    public static final String Get_Valid_Beneficiary =BASE_URL + "/Api/TechBank/Get_Valid_Beneficiary";
    public static final String Validate_Beneficiary =BASE_URL + "/Api/TechBank/Validate_Beneficiary";
    public static final String Validate_NEFT =BASE_URL + "/Api/TechBank/Validate_NEFT";
    public static final String Validate_FundFransfer =BASE_URL + "/Api/TechBank/Validate_FundFransfer";
    public static final String Validate_RTGS =BASE_URL + "/Api/TechBank/Validate_RTGS";
    public static final String Get_Iftr_Beneficiary =BASE_URL + "/Api/TechBank/Get_Iftr_Beneficiary";
    public static final String Add_Beneficiary =BASE_URL + "/Api/TechBank/Add_Beneficiary";
    public static final String Inactivate_Beneficiary =BASE_URL + "/Api/TechBank/Inactivate_Beneficiary";
    public static final String Inactivate_IFTR_Beneficiary =BASE_URL + "/Api/TechBank/Inactivate_IFTR_Beneficiary";
    public static final String Make_NEFT =BASE_URL + "/Api/TechBank/Make_NEFT";
    public static final String Make_RTGS =BASE_URL + "/Api/TechBank/Make_RTGS";
    public static final String Fund_Transfer=BASE_URL + "/Api/TechBank/Fund_Transfer";
    public static final String Get_Branches=BASE_URL + "/Api/TechBank/GetBranches";
}
