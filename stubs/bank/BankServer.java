// Stand-in for the bank's REST server used by the app for local runs and tests:
// an in-memory bank with fictitious customers and accounts (no real money).
// Start:  java stubs/bank/BankServer.java 8080 [otpExpirySeconds]
// Then run the app with -Dmbanking.base_url=http://127.0.0.1:8080/mbanking
package bank;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BankServer {
    /** OTP lifetime in seconds; a run may lower it to make an OTP expire. */
    public volatile int otpExpirySeconds = 300;
    /** Every text "sent", as "SMS to <mobile>: <text>". */
    public final List<String> sms = Collections.synchronizedList(new ArrayList<String>());

    private static final String AUTH = "Basic YOUR_AUTH_TOKEN";
    private static final String NO_RECORD = "No Record Found";
    private static final long DAY = 24L * 3600 * 1000;

    private final HttpServer http;
    private final Random rnd = new SecureRandom();
    private final Map<String, Customer> customers = new LinkedHashMap<String, Customer>(); // by mobile
    private final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    private final Map<String, String[]> ifsc = new LinkedHashMap<String, String[]>();
    private final Map<String, Bene> benes = new LinkedHashMap<String, Bene>();
    private final Map<String, Payee> payees = new LinkedHashMap<String, Payee>();
    private final Map<String, Transfer> transfers = new HashMap<String, Transfer>(); // kind + ":" + dbid
    private long nextId = 5001;

    private static class Customer {
        String regDbid, mobile, mpin, tpin, name, address;
        final List<Account> accounts = new ArrayList<Account>();
    }
    private static class Account {
        String no, type;
        String[] branch; // IFSC directory entry of the home branch
        Customer owner;
        long balance, neftLimit, iftrLimit; // paise
        final List<Entry> ledger = new ArrayList<Entry>();
    }
    private static class Entry {
        long time; String particulars; long amount; boolean credit;
    }
    private static class Bene {
        String dbid, regDbid, accNo, name, bank, branch, ifsc, type, otp;
        boolean authorised, active = true;
    }
    private static class Payee {
        String dbid, regDbid, name, accNo;
        boolean active = true;
    }
    private static class Transfer {
        String kind, dbid, otp, payeeName;
        Customer customer; Account from, to;
        long amount, commission, otpTime;
        boolean done;
    }
    /** Refusal: HTTP status plus the raw reply body. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status; final String body;
        Fail(int status, String body) { super(body, null, false, false); this.status = status; this.body = body; }
        Fail(String message) { this(400, obj("Message", message)); }
    }

    private BankServer(int port) throws IOException {
        seed();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BankServer start(int port) {
        try {
            return new BankServer(port);
        } catch (IOException e) {
            throw new RuntimeException("cannot start bank server on port " + port, e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        BankServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        if (args.length > 1) s.otpExpirySeconds = Integer.parseInt(args[1]);
        System.out.println("Bank stand-in listening on http://127.0.0.1:" + s.port() + "/mbanking/Api/TechBank/"
                + " (OTP expiry " + s.otpExpirySeconds + "s)");
    }

    // ---------------------------------------------------------------- seed data (fictitious)

    private void seed() {
        ifsc.put("TECH0000001", new String[]{"TECH BANK", "TECH0000001", "MAIN BRANCH", "12 Market Road", "0201234567", "PUNE", "PUNE", "MAHARASHTRA"});
        ifsc.put("OTHB0001234", new String[]{"OTHER BANK", "OTHB0001234", "STATION ROAD", "4 Station Road", "0222345678", "MUMBAI", "MUMBAI", "MAHARASHTRA"});
        ifsc.put("ANBK0000555", new String[]{"ANOTHER BANK", "ANBK0000555", "LAKE VIEW", "9 Lake View Street", "0803456789", "BENGALURU", "BENGALURU URBAN", "KARNATAKA"});
        Customer a = customer("101", "9876543210", "1234", "654321", "Asha Verma", "21 Green Park Pune 411001");
        account(a, "10000000001", "SB", "500000.00", "Salary credit", "45000.00", "ATM withdrawal", "-5000.00", "Electricity bill", "-1250.00");
        account(a, "10000000002", "CA", "250000.00", "Cheque deposit", "80000.00", "Supplier payment", "-30000.00");
        Customer b = customer("102", "9123456780", "4321", "0", "Ravi Kumar", "7 Hill Road Pune 411002");
        account(b, "20000000001", "SB", "100000.00", "Cash deposit", "20000.00", "Mobile recharge", "-299.00");
    }

    private Customer customer(String regDbid, String mobile, String mpin, String tpin, String name, String address) {
        Customer c = new Customer();
        c.regDbid = regDbid; c.mobile = mobile; c.mpin = mpin; c.tpin = tpin; c.name = name; c.address = address;
        customers.put(mobile, c);
        return c;
    }

    /** Creates an account whose ledger (opening balance + given entries) adds up to the balance. */
    private void account(Customer c, String no, String type, String balance, String... entries) {
        Account a = new Account();
        a.no = no; a.type = type; a.owner = c; a.balance = paise(balance);
        a.branch = ifsc.get("TECH0000001");
        a.neftLimit = paise("1000000"); a.iftrLimit = paise("100000");
        long opening = a.balance, now = System.currentTimeMillis();
        for (int i = 0; i < entries.length; i += 2) opening -= paise(entries[i + 1]);
        post(a, now - 30 * DAY, "Opening balance", opening);
        for (int i = 0; i < entries.length; i += 2) post(a, now - (20 - i) * DAY, entries[i], paise(entries[i + 1]));
        c.accounts.add(a);
        accounts.put(no, a);
    }

    /** Adds a ledger entry; positive amount = CR, negative = DR. Does not change the balance. */
    private static void post(Account a, long time, String particulars, long signedAmount) {
        Entry e = new Entry();
        e.time = time; e.particulars = particulars; e.amount = Math.abs(signedAmount); e.credit = signedAmount >= 0;
        a.ledger.add(e);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String path = ex.getRequestURI().getPath();
            int at = path.indexOf("/Api/TechBank/");
            if (!AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                throw new Fail(401, obj("Message", "Authorization has been denied for this request"));
            }
            if (at < 0) throw new Fail(404, obj("Message", "No HTTP resource was found"));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String raw = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                body = dispatch(path.substring(at + "/Api/TechBank/".length()), q, raw);
            }
        } catch (Fail f) {
            status = f.status;
            body = f.body;
        } catch (RuntimeException e) {
            status = 500;
            body = obj("Message", "An error has occurred");
            e.printStackTrace();
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        boolean json = body.startsWith("{") || body.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private String dispatch(String name, Map<String, String> q, String raw) {
        if (name.equals("Login")) return login(q);
        if (name.equals("SaveTransactionPIN")) return saveTpin(q);
        if (name.equals("UpdateTransactionPIN")) return updateTpin(q);
        if (name.equals("PIN_Change")) return pinChange(q);
        if (name.equals("Reset_MPIN")) return resetMpin(q);
        if (name.equals("Select_Account")) return selectAccount(q, true);
        if (name.equals("Balance_Enquiry")) return selectAccount(q, false);
        if (name.equals("Mini_Statement")) return miniStatement(q);
        if (name.equals("GetBranches")) return branches(q);
        if (name.equals("Add_Beneficiary")) return addBene(json(raw));
        if (name.equals("Validate_Beneficiary")) return validateBene(q);
        if (name.equals("Get_Valid_Beneficiary")) return validBenes(q);
        if (name.equals("Inactivate_Beneficiary")) return inactivateBene(q);
        if (name.equals("Get_Iftr_Beneficiary")) return iftrPayees(q);
        if (name.equals("Inactivate_IFTR_Beneficiary")) return inactivatePayee(q);
        if (name.equals("Make_NEFT")) return makeNeftRtgs("NEFT", json(raw));
        if (name.equals("Make_RTGS")) return makeNeftRtgs("RTGS", json(raw));
        if (name.equals("Fund_Transfer")) return fundTransfer(q, json(raw));
        if (name.equals("Validate_NEFT")) return validate("NEFT", q.get("NEFT_DBID"), q);
        if (name.equals("Validate_RTGS")) return validate("RTGS", q.get("RTGS_DBID"), q);
        if (name.equals("Validate_FundFransfer")) return validate("IFTR", q.get("ITFR_DBID"), q);
        if (name.equals("ReSend_OTP")) return resendOtp(q);
        throw new Fail(404, obj("Message", "No HTTP resource was found"));
    }

    // ---------------------------------------------------------------- login and PINs

    private String login(Map<String, String> q) {
        Customer c = customers.get(q.get("MobileNo"));
        if (c == null) return NO_RECORD;
        if (!c.mpin.equals(q.get("PIN"))) throw new Fail("Invalid MPIN");
        List<String> items = new ArrayList<String>();
        for (Account a : c.accounts) {
            items.add(obj("AccountNO", a.no, "AccountName", c.name, "REG_DBID", c.regDbid, "User_Name", c.name,
                    "AccountType", a.type, "Version_Msg", "Welcome " + c.name, "NEFT_LIMIT", money(a.neftLimit),
                    "IFTR_LIMIT", money(a.iftrLimit), "BranchName", a.branch[2], "BranchAddress", a.branch[3],
                    "BranchCity", a.branch[5], "BranchPhone", a.branch[4], "TPIN", c.tpin,
                    "OTP_EXPIRY_DELAY", String.valueOf(otpExpirySeconds), "NextWorkingDate", nextWorkingDate()));
        }
        return array(items);
    }

    private String saveTpin(Map<String, String> q) {
        Customer c = byReg(q.get("REG_DBID"));
        c.tpin = sixDigits(q.get("TPIN"), "TPIN must be 6 digits");
        return obj("Success_Messge", "Transaction PIN saved successfully");
    }

    private String updateTpin(Map<String, String> q) {
        Customer c = byReg(q.get("REG_DBID"));
        if ("0".equals(c.tpin) || !c.tpin.equals(q.get("OLD_TPIN"))) throw new Fail("Invalid old TPIN");
        c.tpin = sixDigits(q.get("NEW_TPIN"), "TPIN must be 6 digits");
        return obj("Success_Messge", "Transaction PIN changed successfully");
    }

    private String pinChange(Map<String, String> q) {
        Customer c = byMobile(q.get("MobileNo"));
        if (!c.mpin.equals(q.get("Existing_PIN"))) throw new Fail("Invalid existing MPIN");
        String pin = q.get("New_PIN");
        if (pin == null || !pin.matches("\\d{4}")) throw new Fail("MPIN must be 4 digits");
        c.mpin = pin;
        return obj("Success_Messge", "MPIN changed successfully");
    }

    private String resetMpin(Map<String, String> q) {
        Customer c = byMobile(q.get("MobileNo"));
        Account a = accounts.get(q.get("LinkedAccNo"));
        if (a == null || a.owner != c) throw new Fail("Account not linked to this mobile number");
        c.mpin = digits(4);
        text(c.mobile, "Your new MPIN is " + c.mpin);
        return obj("Success_Messge", "New MPIN sent to your registered mobile number");
    }

    // ---------------------------------------------------------------- account queries

    private String selectAccount(Map<String, String> q, boolean withAddress) {
        Account a = ownAccount(q.get("MobileNo"), q.get("AccountNo"));
        if (a == null) return NO_RECORD;
        return withAddress ? obj("Address", a.owner.address, "Balance", money(a.balance)) : obj("Balance", money(a.balance));
    }

    private String miniStatement(Map<String, String> q) {
        Account a = ownAccount(q.get("MobileNo"), q.get("AccountNo"));
        if (a == null || a.ledger.isEmpty()) return NO_RECORD;
        SimpleDateFormat f = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        List<String> items = new ArrayList<String>();
        for (int i = a.ledger.size() - 1; i >= 0 && i >= a.ledger.size() - 10; i--) {
            Entry e = a.ledger.get(i);
            items.add(obj("Date", f.format(new Date(e.time)), "Particulars", e.particulars,
                    "Amount", money(e.amount), "TrscType", e.credit ? "CR" : "DR"));
        }
        return array(items);
    }

    private String branches(Map<String, String> q) {
        String[] b = ifsc.get(upper(q.get("IFSC")));
        if (b == null) throw new Fail(400, obj("BANK", "", "IFSC", "0", "BRANCH", "Invalid IFSC Code", "ADDRESS", "",
                "CONTACT", "", "CITY", "", "DISTRICT", "", "STATE", ""));
        return obj("BANK", b[0], "IFSC", b[1], "BRANCH", b[2], "ADDRESS", b[3], "CONTACT", b[4], "CITY", b[5],
                "DISTRICT", b[6], "STATE", b[7]);
    }

    // ---------------------------------------------------------------- beneficiaries

    private String addBene(Map<String, String> j) {
        Customer c = byReg(j.get("REG_DBID"));
        String acc = trim(j.get("BENE_ACCOUNTNO")), name = trim(j.get("BENE_NAME"));
        if (acc.isEmpty() || name.isEmpty()) throw new Fail("Beneficiary name and account number are required");
        String code = upper(j.get("IFSC_CODE"));
        String[] branch = ifsc.get(code);
        if (branch == null) throw new Fail("Invalid IFSC Code");
        String type = upper(j.get("ACCOUNTTYPE"));
        if (!type.equals("SB") && !type.equals("CA") && !type.equals("CC")) throw new Fail("Invalid account type");
        Bene b = new Bene();
        b.dbid = newId(); b.regDbid = c.regDbid; b.accNo = acc; b.name = name; b.ifsc = code; b.type = type;
        b.bank = trim(j.get("BANK_NAME")).isEmpty() ? branch[0] : trim(j.get("BANK_NAME"));
        b.branch = trim(j.get("BRANCH_NAME")).isEmpty() ? branch[2] : trim(j.get("BRANCH_NAME"));
        b.otp = digits(6);
        benes.put(b.dbid, b);
        text(c.mobile, "OTP " + b.otp + " to add beneficiary " + name + " account " + acc);
        return obj("Bene_DBID", b.dbid, "OTP", b.otp);
    }

    private String validateBene(Map<String, String> q) {
        Bene b = benes.get(q.get("BENE_DBID"));
        if (b == null || !b.regDbid.equals(q.get("REG_DBID")) || !b.active) throw new Fail("Beneficiary not found");
        if (!b.otp.equals(q.get("OTP"))) throw new Fail("Invalid OTP");
        b.authorised = true;
        return obj("Success_Messge", "Beneficiary validated successfully");
    }

    private String validBenes(Map<String, String> q) {
        List<String> items = new ArrayList<String>();
        for (Bene b : benes.values()) {
            if (!b.authorised || !b.active || !b.regDbid.equals(q.get("REG_DBID"))) continue;
            items.add(obj("REG_DBID", b.regDbid, "OTP", b.otp, "BENE_ACCOUNTNO", b.accNo, "BENE_DBID", b.dbid,
                    "BENE_NAME", b.name, "BANK_NAME", b.bank, "BRANCH_NAME", b.branch, "IFSC_CODE", b.ifsc,
                    "ACCOUNTTYPE", b.type));
        }
        return array(items);
    }

    private String inactivateBene(Map<String, String> q) {
        Customer c = byReg(q.get("REG_DBID"));
        if ("0".equals(c.tpin) || !c.tpin.equals(q.get("TPIN"))) throw new Fail("Invalid TPIN");
        Bene b = benes.get(q.get("BENE_DBID"));
        if (b == null || !b.regDbid.equals(c.regDbid) || !b.active) throw new Fail("Beneficiary not found");
        b.active = false;
        return obj("Success_Messge", "Beneficiary deleted successfully");
    }

    private String iftrPayees(Map<String, String> q) {
        List<String> items = new ArrayList<String>();
        for (Payee p : payees.values()) {
            if (!p.active || !p.regDbid.equals(q.get("REG_DBID"))) continue;
            items.add(obj("IFTR_NAME", p.name, "IFTR_ACCOUNTNO", p.accNo, "IFTR_DBID", p.dbid));
        }
        return items.isEmpty() ? NO_RECORD : array(items);
    }

    private String inactivatePayee(Map<String, String> q) {
        Payee p = payees.get(q.get("iftrdbno"));
        if (p == null || !p.active || !p.regDbid.equals(q.get("mregdbid"))) throw new Fail("Beneficiary not found");
        p.active = false;
        return "Beneficiary removed";
    }

    // ---------------------------------------------------------------- transfers

    private String makeNeftRtgs(String kind, Map<String, String> j) {
        Customer c = byReg(j.get("REG_DBID"));
        Account from = accounts.get(j.get("ACCOUNTNO"));
        if (from == null || from.owner != c) throw new Fail("Invalid source account");
        Bene b = benes.get(trim(j.get("BENE_DBID")));
        if (b == null || !b.authorised || !b.active || !b.regDbid.equals(c.regDbid)) throw new Fail("Invalid beneficiary");
        long amount = paise(j.get("AMOUNT")), commission = j.get("COMMISSION") == null ? 0 : paise(j.get("COMMISSION"));
        if (amount <= 0 || commission < 0) throw new Fail("Invalid amount");
        if (amount > from.neftLimit) throw new Fail("Amount exceeds " + kind + " limit");
        if (kind.equals("RTGS") && amount < paise("200000")) throw new Fail("Minimum RTGS amount is 200000");
        if (from.balance < amount + commission) throw new Fail("Insufficient balance");
        Transfer t = pending(kind, c, from, null, b.name, amount, commission);
        return obj("Success_Messge", kind + " shall be released on " + nextWorkingDate() + " after OTP validation",
                kind + "_DBID", t.dbid, "OTP", t.otp);
    }

    private String fundTransfer(Map<String, String> q, Map<String, String> j) {
        Customer c = byReg(j.get("REG_DBID"));
        Account from = accounts.get(j.get("ACC_NO"));
        if (from == null || from.owner != c) throw new Fail("Invalid source account");
        Account to = accounts.get(trim(j.get("IFTR_ACC_NO")));
        if (to == null) throw new Fail("Beneficiary account not found");
        if (to == from) throw new Fail("Source and beneficiary accounts are the same");
        long amount = paise(j.get("AMOUNT"));
        if (amount <= 0) throw new Fail("Invalid amount");
        if (amount > from.iftrLimit) throw new Fail("Amount exceeds fund transfer limit");
        if (amount > from.balance) throw new Fail("Insufficient balance");
        String name = trim(j.get("IFTR_ACC_NAME")).isEmpty() ? to.owner.name : trim(j.get("IFTR_ACC_NAME"));
        if ("Y".equalsIgnoreCase(q.get("is_it_new"))) {
            Payee p = new Payee();
            p.dbid = newId(); p.regDbid = c.regDbid; p.name = name; p.accNo = to.no;
            payees.put(p.dbid, p);
        }
        Transfer t = pending("IFTR", c, from, to, name, amount, 0);
        return obj("Success_Messge", "Fund transfer shall be done after OTP validation", "IFTR_DBID", t.dbid, "OTP", t.otp);
    }

    private Transfer pending(String kind, Customer c, Account from, Account to, String payee, long amount, long commission) {
        Transfer t = new Transfer();
        t.kind = kind; t.dbid = newId(); t.customer = c; t.from = from; t.to = to; t.payeeName = payee;
        t.amount = amount; t.commission = commission; t.otp = digits(6);
        transfers.put(kind + ":" + t.dbid, t);
        sendTransferOtp(t);
        return t;
    }

    private void sendTransferOtp(Transfer t) {
        t.otpTime = System.currentTimeMillis();
        String at = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(t.otpTime));
        text(t.customer.mobile, "OTP " + t.otp + " for " + t.kind + " of Rs " + money(t.amount) + " to "
                + t.payeeName + " generated at " + at);
    }

    private String validate(String kind, String dbid, Map<String, String> q) {
        Transfer t = transfers.get(kind + ":" + dbid);
        Customer c = customers.get(q.get("MobileNo"));
        // AccountNo is the app's currently selected account, not necessarily the source: not checked
        if (t == null || t.customer != c || !c.regDbid.equals(q.get("REG_DBID"))) throw new Fail("Transaction not found");
        if (t.done) throw new Fail("Transaction already processed");
        if ("0".equals(c.tpin) || !c.tpin.equals(q.get("TPIN"))) throw new Fail("Invalid TPIN");
        if (!t.otp.equals(q.get("OTP"))) throw new Fail("Invalid OTP");
        if (System.currentTimeMillis() - t.otpTime > otpExpirySeconds * 1000L) throw new Fail("Fund_Transfer OTP Expired");
        if (t.from.balance < t.amount + t.commission) throw new Fail("Insufficient balance");
        long now = System.currentTimeMillis();
        String label = kind.equals("IFTR") ? "Transfer" : kind;
        t.from.balance -= t.amount + t.commission;
        post(t.from, now, label + " to " + t.payeeName, -t.amount);
        if (t.commission > 0) post(t.from, now, kind + " commission", -t.commission);
        if (t.to != null) {
            t.to.balance += t.amount;
            post(t.to, now, "Transfer from " + t.customer.name, t.amount);
        }
        t.done = true;
        return obj("Success_Messge", (kind.equals("IFTR") ? "Fund transfer" : kind) + " completed successfully");
    }

    private String resendOtp(Map<String, String> q) {
        Transfer t = transfers.get(upper(q.get("TrscType")) + ":" + q.get("TrscDBID"));
        if (t == null || t.done || !t.customer.mobile.equals(q.get("MobileNo"))) throw new Fail("Transaction not found");
        t.otp = digits(6);
        sendTransferOtp(t);
        return obj("Success_Messge", "OTP sent to your registered mobile number");
    }

    // ---------------------------------------------------------------- helpers

    private Customer byReg(String regDbid) {
        for (Customer c : customers.values()) if (c.regDbid.equals(regDbid)) return c;
        throw new Fail("Customer not found");
    }

    private Customer byMobile(String mobile) {
        Customer c = customers.get(mobile);
        if (c == null) throw new Fail("Mobile number not registered");
        return c;
    }

    private Account ownAccount(String mobile, String accNo) {
        Account a = accounts.get(accNo);
        return a != null && a.owner.mobile.equals(mobile) ? a : null;
    }

    private void text(String mobile, String text) {
        String line = "SMS to " + mobile + ": " + text;
        System.out.println(line);
        sms.add(line);
    }

    private String newId() { return String.valueOf(nextId++); }

    private String digits(int n) { return String.format("%0" + n + "d", rnd.nextInt((int) Math.pow(10, n))); }

    private static String sixDigits(String s, String error) {
        if (s == null || !s.matches("\\d{6}")) throw new Fail(error);
        return s;
    }

    private static String trim(String s) { return s == null ? "" : s.trim(); }

    private static String upper(String s) { return trim(s).toUpperCase(Locale.ENGLISH); }

    private static long paise(String s) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP).unscaledValue().longValueExact();
        } catch (RuntimeException e) {
            throw new Fail("Invalid amount");
        }
    }

    private static String money(long paise) { return BigDecimal.valueOf(paise, 2).toPlainString(); }

    private static String nextWorkingDate() {
        Calendar cal = Calendar.getInstance();
        do cal.add(Calendar.DAY_OF_MONTH, 1);
        while (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(cal.getTime());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<String, String>();
        if (raw == null) return m;
        for (String part : raw.split("&")) {
            if (part.isEmpty()) continue;
            int eq = part.indexOf('=');
            m.put(decode(eq < 0 ? part : part.substring(0, eq)), eq < 0 ? "" : decode(part.substring(eq + 1)));
        }
        return m;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            throw new Fail("Invalid query string");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Builds a JSON object from key/value pairs (all values as strings). */
    private static String obj(String... kv) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) sb.append(',');
            sb.append(quote(kv[i])).append(':').append(quote(kv[i + 1]));
        }
        return sb.append('}').toString();
    }

    private static String array(List<String> items) { return "[" + String.join(",", items) + "]"; }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : (s == null ? "" : s).toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    /** One "key": value pair of a flat JSON object, then a comma or the end. */
    private static final Pattern PAIR = Pattern.compile(
            "\\s*\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([-+.\\w]+))\\s*(,|$)");

    /** Reads a flat JSON object of string/number (or true/false/null) values into a map of strings. */
    private static Map<String, String> json(String s) {
        Map<String, String> m = new HashMap<String, String>();
        String t = s.trim();
        if (!t.startsWith("{") || !t.endsWith("}")) throw new Fail("Invalid request body");
        t = t.substring(1, t.length() - 1);
        Matcher x = PAIR.matcher(t);
        boolean more = !t.trim().isEmpty();
        while (more) {
            if (!x.lookingAt()) throw new Fail("Invalid request body");
            String v = x.group(2) != null ? unescape(x.group(2)) : "null".equals(x.group(3)) ? null : x.group(3);
            m.put(unescape(x.group(1)), v);
            more = x.group(4).equals(",");
            x.region(x.end(), t.length());
        }
        return m;
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch != '\\') { sb.append(ch); continue; }
            char e = s.charAt(++i);
            if (e == 'u') {
                if (i + 4 >= s.length() || !s.substring(i + 1, i + 5).matches("[0-9a-fA-F]{4}")) throw new Fail("Invalid request body");
                sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                i += 4;
            } else {
                int k = "bfnrt".indexOf(e);
                sb.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
            }
        }
        return sb.toString();
    }
}
