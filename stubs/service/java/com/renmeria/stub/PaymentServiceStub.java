/*
 * Stand-in for the payment service (AppService.asmx / OtherService.asmx) the app talks to. It
 * answers the SOAP 1.2 calls of the app from its own state: one agent, its balance, UPI payouts,
 * the UPI ATM merchant (onboarding, mobile change, KYC, QR collections and their report) and money
 * transfers (send, report, refund). Agent, payees and bank accounts come from
 * stubs/service/agent.properties, read relative to the working directory (the project root).
 * Pure JDK: com.sun.net.httpserver on 127.0.0.1, a free port.
 */
package com.renmeria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentServiceStub {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("d/M/yyyy");
    private static final DateTimeFormatter ROW_TIME = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss");
    private static final DateTimeFormatter EXP_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter ID_TIME = DateTimeFormatter.ofPattern("yyMMddHHmmss");
    /** Seconds the QR is shown, and seconds after that a payment is still accepted. */
    private static final int QR_SECONDS = 120, WAIT_SECONDS = 180;
    private static final Map<String, String> REQTYPES = Map.ofEntries(
            Map.entry("Login", "LOGIN"), Map.entry("GetBalance", "GETBAL"),
            Map.entry("PEAPO_UPIVerify", "PEAPOUV"), Map.entry("PEAPO_UPITransaction", "PEAPOUTR"),
            Map.entry("NPP_UPIATMStatus", "NPPUAST"), Map.entry("NPP_UPIATMMerchantOnboard", "NPPUAMO"),
            Map.entry("NPP_UPIATMChangeMNoInitiate", "NPPUACMI"), Map.entry("NPP_UPIATMChangeMobileNo", "NPPUACM"),
            Map.entry("NPP_UPIATMKYC", "NPPUK"), Map.entry("NPP_UPIATMGenerateQR", "NPPUAGQ"),
            Map.entry("NPP_UPIATMTransactionReport", "NPUATRP"), Map.entry("DMR_Send", "DMRSND"),
            Map.entry("DMR_Report", "DMRRPT"), Map.entry("DMR_Refund", "DMRRFD"));

    private final Properties agent = new Properties();
    private final Map<String, String[]> payees = new HashMap<>();   // UPI ID (lower case) -> {name, IFSC}
    private final Map<String, String> accounts = new HashMap<>();   // IFSC + "." + account -> holder
    private final SecureRandom random = new SecureRandom();
    private final List<Collection> collections = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final List<Map<String, Object>> payouts = new ArrayList<>();
    private HttpServer server;
    private BigDecimal balance;
    private int seq;
    // UPI ATM merchant: state ONBOARD -> KYC -> INPUT
    private String uaState = "ONBOARD", uaMobile, wadh = "", kycRefKey = "", mid = "", tid = "";
    // pending mobile change
    private String otp, otpRefKey, otpHash, otpMobile, lastOtp;

    private static class Collection {
        String tid, mid, custNo, refNo, txnId, status = "0", stm = "Accepted", utr = "", ip;
        BigDecimal amt;
        LocalDateTime td, expires;
    }

    private static class Transfer {
        String sptp, trnId, snm, smno, bnm, ifsc, acno, mode, bankRef, status;
        BigDecimal amt;
        LocalDateTime date;
    }

    /** A request the service refuses: STCODE 1 with this message. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;

        Fail(String msg) {
            super(msg);
        }
    }

    private static void failIf(boolean refused, String msg) {
        if (refused) {
            throw new Fail(msg);
        }
    }

    public PaymentServiceStub() {
        try (Reader in = Files.newBufferedReader(Path.of("stubs/service/agent.properties"), StandardCharsets.UTF_8)) {
            agent.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read stubs/service/agent.properties from " + Path.of("").toAbsolutePath(), e);
        }
        for (String key : agent.stringPropertyNames()) {
            if (key.startsWith("payee.")) {
                payees.put(key.substring(6).toLowerCase(), agent.getProperty(key).split("\\|"));
            } else if (key.startsWith("bank.")) {
                accounts.put(key.substring(5), agent.getProperty(key));
            }
        }
        balance = new BigDecimal(agent.getProperty("BALANCE")).setScale(2, RoundingMode.HALF_UP);
        uaMobile = agent.getProperty("MOBILENO");
    }

    public static void main(String[] args) throws Exception {
        int port = new PaymentServiceStub().start();
        System.out.println("Payment service stand-in on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on a free port of 127.0.0.1 and returns the port. */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The last OTP issued for a mobile number change, or null. */
    public synchronized String lastOtp() {
        return lastOtp;
    }

    public synchronized String balance() {
        return balance.toPlainString();
    }

    /**
     * Plays the customer's UPI app paying the QR collection txnId: marks it paid (STATUS "1", UTR)
     * and credits the agent. Returns the payment notification text.
     */
    public synchronized String payCollection(String txnId) {
        expireCollections();
        Collection c = collections.stream().filter(x -> x.txnId.equals(txnId)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown collection " + txnId));
        if (!c.status.equals("0")) {
            throw new IllegalStateException("Collection " + txnId + " is not open: " + c.stm);
        }
        c.status = "1";
        c.stm = "Success";
        c.utr = digits(12);
        balance = balance.add(c.amt);
        return "Payment of Rs. " + c.amt.toPlainString() + " received successfully for " + c.txnId;
    }

    /* ===================== HTTP and SOAP ===================== */

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            int code = 200;
            String reply;
            if (!ex.getRequestMethod().equals("POST") || !ex.getRequestURI().getPath().endsWith(".asmx")) {
                code = 404;
                reply = "Not found";
            } else {
                try {
                    reply = answer(body, ex.getRemoteAddress().getAddress().getHostAddress());
                } catch (Exception e) {
                    code = 500;
                    reply = "Bad SOAP request: " + e.getMessage();
                }
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", code == 200 ? "text/xml; charset=utf-8" : "text/plain");
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private synchronized String answer(String soap, String ip) throws Exception {
        Element body = null;
        for (Element e : children(parse(soap).getDocumentElement())) {
            if (e.getLocalName().equals("Body")) {
                body = e;
            }
        }
        List<Element> calls = body == null ? List.of() : children(body);
        if (calls.isEmpty()) {
            throw new IllegalArgumentException("no SOAP Body call");
        }
        String method = calls.get(0).getLocalName();
        Element request = parse(stripDeclarations(field(calls.get(0), "sRequest"))).getDocumentElement();
        Map<String, Object> resp;
        try {
            resp = dispatch(method, request, ip);
        } catch (Fail f) {
            resp = obj("STCODE", 1, "STMSG", f.getMessage());
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                + "<soap:Body><" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                + json(obj("MRRESP", resp)) + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
    }

    private Map<String, Object> dispatch(String method, Element r, String ip) {
        String type = REQTYPES.get(method);
        failIf(type == null, "Unknown method " + method);
        failIf(!type.equals(field(r, "REQTYPE")), "Invalid request type");
        failIf(!agent.getProperty("MOBILENO").equals(field(r, "MOBILENO")) || !agent.getProperty("SMSPWD").equals(field(r, "SMSPWD")), "Invalid mobile number or SMS PIN");
        switch (method) {
            case "Login": return ok("Login Successful", "FIRM", p("FIRM"), "FNAME", p("FNAME"), "LNAME", p("LNAME"),
                    "EMAIL", p("EMAIL"), "ADDRESS", p("ADDRESS"), "CITY", p("CITY"), "PINCODE", p("PINCODE"),
                    "STATEID", Integer.parseInt(p("STATEID")), "AADHARNO", p("AADHARNO"), "PANNO", p("PANNO"),
                    "BALANCE", balance.toPlainString());
            case "GetBalance": return ok("Balance fetched", "BALANCE", balance.toPlainString(), "DISCOUNT", p("DISCOUNT"));
            case "PEAPO_UPIVerify": {
                String[] payee = payee(field(r, "UPIID"));
                return ok("UPI ID verified: " + payee[0], "RNM", payee[0], "IFSC", payee[1]);
            }
            case "PEAPO_UPITransaction": return payout(r);
            case "NPP_UPIATMStatus": return upiAtmStatus();
            case "NPP_UPIATMMerchantOnboard": return onboard(r);
            case "NPP_UPIATMChangeMNoInitiate": return changeMobileInitiate(r);
            case "NPP_UPIATMChangeMobileNo": return changeMobile(r);
            case "NPP_UPIATMKYC": return kyc(r);
            case "NPP_UPIATMGenerateQR": return generateQr(r, ip);
            case "NPP_UPIATMTransactionReport": return collectionReport(r);
            case "DMR_Send": return sendMoney(r);
            case "DMR_Report": return transferReport(r);
            default: return refund(r);
        }
    }

    /* ===================== UPI payout ===================== */

    private String[] payee(String upiId) {
        failIf(upiId.isEmpty(), "Please enter UPI ID");
        String[] payee = payees.get(upiId.toLowerCase());
        failIf(payee == null, "Invalid UPI ID: " + upiId + " is not registered");
        return payee;
    }

    private Map<String, Object> payout(Element r) {
        String upiId = field(r, "UPIID");
        String[] payee = payee(upiId);
        BigDecimal amt = debit(field(r, "AMT"));
        String id = "PO" + LocalDateTime.now().format(ID_TIME) + String.format("%03d", ++seq), utr = digits(12);
        payouts.add(obj("ID", id, "UPIID", upiId, "AMT", amt, "CUMOB", field(r, "CUMOB"), "CUNM", field(r, "CUNM"), "UTR", utr,
                "LT", field(r, "LT"), "LG", field(r, "LG")));
        return ok("Payment of Rs. " + amt.toPlainString() + " to " + payee[0] + " (" + upiId + ") successful. Txn ID: " + id
                + ", UTR: " + utr, "BALANCE", balance.toPlainString());
    }

    /* ===================== UPI ATM ===================== */

    private Map<String, Object> upiAtmStatus() {
        if (uaState.equals("KYC")) {
            return ok("Onboarding done, KYC pending", "UASTATE", uaState, "WADH", wadh, "REFKEY", kycRefKey);
        }
        return ok(uaState.equals("ONBOARD") ? "Merchant not onboarded, please complete onboarding" : "UPI ATM active", "UASTATE", uaState);
    }

    private Map<String, Object> onboard(Element r) {
        failIf(!uaState.equals("ONBOARD"), "Merchant already onboarded");
        for (String name : new String[]{"FNAME", "LNAME", "GEN", "MNO", "FRNM", "ADD", "STTID", "CITY", "PCODE", "ANO", "PAN", "PANNM", "PANDOB", "EML"}) {
            failIf(field(r, name).isEmpty(), "Please provide " + name);
        }
        failIf(!field(r, "MNO").equals(uaMobile), "Mobile number does not match the registered mobile " + uaMobile + ", change it first");
        failIf(!field(r, "ANO").matches("\\d{12}"), "Invalid Aadhaar number");
        failIf(!field(r, "PAN").toUpperCase().matches("[A-Z]{5}\\d{4}[A-Z]"), "Invalid PAN number");
        uaState = "KYC";
        wadh = Base64.getEncoder().encodeToString(sha256(digits(16)));
        kycRefKey = digits(12);
        mid = "UAM" + digits(6);
        tid = "UAT" + digits(6);
        return ok("Merchant onboarded successfully, please complete KYC");
    }

    private Map<String, Object> changeMobileInitiate(Element r) {
        String newMobile = field(r, "NMNO"), oldMobile = field(r, "OMNO");
        failIf(!newMobile.matches("\\d{10}"), "Invalid new mobile number");
        failIf(!oldMobile.equals(uaMobile), "Old mobile number does not match the registered mobile number");
        failIf(newMobile.equals(oldMobile), "New mobile number is the same as the old one");
        otp = digits(6);
        lastOtp = otp;
        otpRefKey = digits(12);
        otpHash = HexFormat.of().formatHex(sha256(otpRefKey + newMobile));
        otpMobile = newMobile;
        System.out.println("OTP for " + newMobile + ": " + otp);
        return ok(obj("AGTID", p("AGENTID"), "AGTCD", p("AGENTCODE"), "REFKEY", otpRefKey, "HASH", otpHash));
    }

    private Map<String, Object> changeMobile(Element r) {
        failIf(otp == null, "No mobile number change pending, request an OTP first");
        if (!field(r, "REFKEY").equals(otpRefKey) || !field(r, "HASH").equals(otpHash)
                || !field(r, "NMNO").equals(otpMobile) || !field(r, "OMNO").equals(uaMobile)) {
            throw new Fail("Invalid request, please request a new OTP");
        }
        failIf(!field(r, "OTP").equals(otp), "Invalid OTP");
        uaMobile = otpMobile;
        otp = null;
        return ok("Mobile number changed successfully");
    }

    private Map<String, Object> kyc(Element r) {
        failIf(!uaState.equals("KYC"), uaState.equals("ONBOARD") ? "Merchant not onboarded" : "KYC already completed");
        failIf(!field(r, "KYCTYP").equals("2") && !field(r, "KYCTYP").equals("4"), "Invalid KYC type");
        Element pid = child(r, "PID");
        NodeList resp = pid == null ? null : pid.getElementsByTagNameNS("*", "Resp");
        try {
            if (pid != null && resp.getLength() == 0 && !pid.getTextContent().isBlank()) {
                resp = parse(stripDeclarations(pid.getTextContent().trim())).getElementsByTagNameNS("*", "Resp");
            }
        } catch (Exception e) {
            throw new Fail("Invalid PID data");
        }
        failIf(resp == null || resp.getLength() == 0, "PID data missing");
        Element first = (Element) resp.item(0);
        failIf(!first.getAttribute("errCode").equals("0"), "KYC failed: " + first.getAttribute("errCode") + " " + first.getAttribute("errInfo"));
        uaState = "INPUT";
        wadh = "";
        kycRefKey = "";
        return ok("KYC completed successfully");
    }

    private Map<String, Object> generateQr(Element r, String ip) {
        failIf(!uaState.equals("INPUT"), "UPI ATM not active, please complete onboarding and KYC");
        String custNo = field(r, "CMOBNO");
        failIf(!custNo.matches("\\d{10}"), "Invalid customer mobile number");
        BigDecimal amt = amount(field(r, "AMOUNT"));
        if (amt.compareTo(BigDecimal.valueOf(100)) < 0 || amt.compareTo(BigDecimal.valueOf(5000)) > 0
                || amt.remainder(BigDecimal.valueOf(100)).signum() != 0) {
            throw new Fail("Amount must be from Rs. 100 to Rs. 5000 in multiples of Rs. 100");
        }
        Collection c = new Collection();
        c.td = LocalDateTime.now();
        c.expires = c.td.plusSeconds(QR_SECONDS + WAIT_SECONDS);
        c.txnId = "TXN" + c.td.format(ID_TIME) + String.format("%03d", ++seq);
        c.custNo = custNo;
        c.refNo = digits(12);
        c.tid = tid;
        c.mid = mid;
        c.amt = amt;
        c.ip = ip;
        collections.add(c);
        String qr = "upi://pay?pa=" + p("VPA") + "&pn=" + URLEncoder.encode(p("FIRM"), StandardCharsets.UTF_8).replace("+", "%20")
                + "&am=" + amt.toPlainString() + "&tr=" + c.txnId + "&cu=INR";
        return ok(obj("QRSTR", qr, "QRMSTR", qr + "&tn=UPI%20ATM%20" + c.txnId, "QREXP", String.valueOf(QR_SECONDS),
                "QREXPDATE", c.expires.format(EXP_TIME), "TMODE", "UPI", "TOTALAMT", amt.toPlainString()));
    }

    private void expireCollections() {
        for (Collection c : collections) {
            if (c.status.equals("0") && LocalDateTime.now().isAfter(c.expires)) {
                c.status = "2";
                c.stm = "QR expired, no payment received";
            }
        }
    }

    private Map<String, Object> collectionReport(Element r) {
        expireCollections();
        LocalDate[] range = range(r);
        String st = field(r, "ST"), trnId = field(r, "TRNID"), cmno = field(r, "CMNO");
        List<Object> rows = new ArrayList<>();
        for (int i = collections.size() - 1; i >= 0; i--) {
            Collection c = collections.get(i);
            if (inRange(c.td, range) && (st.equals("-1") || st.equals(c.status))
                    && (trnId.isEmpty() || trnId.equals(c.txnId)) && (cmno.isEmpty() || cmno.equals(c.custNo))) {
                rows.add(obj("TID", c.tid, "TD", c.td.format(ROW_TIME), "MID", c.mid, "CUSTNO", c.custNo, "REFNO", c.refNo,
                        "TXNID", c.txnId, "AMT", c.amt.toPlainString(), "STATUS", c.status, "STM", c.stm,
                        "TRTYPE", "UPI ATM", "UTR", c.utr, "IP", c.ip, "REM", ""));
            }
        }
        return ok(rowsOrMessage(rows));
    }

    /* ===================== Money transfer ===================== */

    private Map<String, Object> sendMoney(Element r) {
        Transfer t = new Transfer();
        t.sptp = field(r, "SPTP");
        t.smno = field(r, "SMNO");
        t.snm = field(r, "SNM");
        t.bnm = field(r, "BNM");
        t.ifsc = field(r, "IFSC").toUpperCase();
        t.acno = field(r, "ACNO");
        t.mode = field(r, "MODE").toUpperCase();
        failIf(!t.smno.matches("\\d{10}"), "Invalid sender mobile number");
        failIf(t.snm.isEmpty() || t.bnm.isEmpty(), "Please enter sender and beneficiary name");
        failIf(!t.ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}"), "Invalid IFSC code");
        failIf(!t.acno.matches("\\d{6,20}"), "Invalid account number");
        failIf(!t.mode.equals("IMPS") && !t.mode.equals("NEFT"), "Invalid transfer mode");
        t.amt = debit(field(r, "AMT"));
        t.date = LocalDateTime.now();
        t.trnId = "DMR" + t.date.format(ID_TIME) + String.format("%03d", ++seq);
        boolean known = accounts.containsKey(t.ifsc + "." + t.acno);
        t.status = known ? "Success" : "Failed";
        t.bankRef = known ? digits(12) : "";
        transfers.add(t);
        return ok(known ? "Transaction successful" : "Transaction failed: beneficiary account not found, the amount can be refunded",
                "TRNID", t.trnId, "BANKREF", t.bankRef, "TRNDATE", t.date.format(ROW_TIME), "STATUS", t.status,
                "BALANCE", balance.toPlainString());
    }

    private Map<String, Object> transferReport(Element r) {
        LocalDate[] range = range(r);
        String sptp = field(r, "SPTP");
        List<Object> rows = new ArrayList<>();
        for (int i = transfers.size() - 1; i >= 0; i--) {
            Transfer t = transfers.get(i);
            if (t.sptp.equals(sptp) && inRange(t.date, range)) {
                rows.add(obj("TRNID", t.trnId, "SNM", t.snm, "SMNO", t.smno, "BNM", t.bnm, "IFSC", t.ifsc, "ACNO", t.acno,
                        "AMT", t.amt.toPlainString(), "MODE", t.mode, "BANKREF", t.bankRef, "TRNDATE", t.date.format(ROW_TIME),
                        "STATUS", t.status));
            }
        }
        return ok(rowsOrMessage(rows));
    }

    private Map<String, Object> refund(Element r) {
        String sptp = field(r, "SPTP"), trnId = field(r, "TRNID");
        Transfer t = transfers.stream().filter(x -> x.sptp.equals(sptp) && x.trnId.equals(trnId)).findFirst()
                .orElseThrow(() -> new Fail("Transaction not found"));
        failIf(t.status.equals("Refunded"), "Transaction already refunded");
        failIf(!t.status.equals("Failed"), "Only failed transactions can be refunded");
        t.status = "Refunded";
        balance = balance.add(t.amt);
        return ok("Refund successful", "BALANCE", balance.toPlainString());
    }

    /* ===================== Helpers ===================== */

    private String p(String key) {
        return agent.getProperty(key, "");
    }

    private BigDecimal amount(String text) {
        BigDecimal amt;
        try {
            amt = new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Fail("Invalid amount");
        }
        failIf(amt.signum() <= 0 || amt.stripTrailingZeros().scale() > 2, "Invalid amount");
        return amt.setScale(2, RoundingMode.UNNECESSARY);
    }

    /** Checks the amount against the balance and lowers the balance by it. */
    private BigDecimal debit(String text) {
        BigDecimal amt = amount(text);
        failIf(amt.compareTo(balance) > 0, "Insufficient balance");
        balance = balance.subtract(amt);
        return amt;
    }

    /** FDT and TDT (d/M/yyyy) as an inclusive day range. */
    private LocalDate[] range(Element r) {
        try {
            LocalDate from = LocalDate.parse(field(r, "FDT"), DAY), to = LocalDate.parse(field(r, "TDT"), DAY);
            failIf(from.isAfter(to), "From date must not be after to date");
            return new LocalDate[]{from, to};
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail("Invalid date");
        }
    }

    private static boolean inRange(LocalDateTime time, LocalDate[] range) {
        LocalDate day = time.toLocalDate();
        return !day.isBefore(range[0]) && !day.isAfter(range[1]);
    }

    /** Several rows as an array, one row as the object itself, none as a message. */
    private static Object rowsOrMessage(List<Object> rows) {
        return rows.isEmpty() ? "No Record Found" : rows.size() == 1 ? rows.get(0) : rows;
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + random.nextInt(9));
        while (sb.length() < n) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> ok(Object stmsg, Object... more) {
        Map<String, Object> m = obj("STCODE", 0, "STMSG", stmsg);
        m.putAll(obj(more));
        return m;
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** JSON text of a Map, List, Integer or String; "&" in strings is written as "$$", "<" and ">" as \\u escapes. */
    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (v instanceof List) {
            sb.append('[');
            for (Object o : (List<?>) v) {
                sb.append(sb.length() > 1 ? "," : "").append(json(o));
            }
            return sb.append(']').toString();
        }
        if (v instanceof Integer) {
            return v.toString();
        }
        sb.append('"');
        for (char ch : String.valueOf(v).toCharArray()) {
            if (ch == '&') {
                sb.append("$$");
            } else if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch == '<' || ch == '>') {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** A PID block embedded in the request may carry its own XML declaration, which may not stand mid-document. */
    private static String stripDeclarations(String xml) {
        return xml.replaceAll("<\\?xml[^>]*\\?>", "");
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                list.add((Element) n);
            }
        }
        return list;
    }

    private static Element child(Element parent, String name) {
        for (Element e : children(parent)) {
            if (e.getLocalName().equals(name)) {
                return e;
            }
        }
        return null;
    }

    /** Trimmed text of the named child element, "" when absent. */
    private static String field(Element parent, String name) {
        Element e = child(parent, name);
        return e == null ? "" : e.getTextContent().trim();
    }
}
