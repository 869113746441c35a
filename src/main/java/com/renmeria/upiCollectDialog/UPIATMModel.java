/*
 * Holds one transaction record as thirteen String fields, filled in by the constructor and then
 * read or replaced through a getter and setter for each field. Even the amount and the status are
 * kept as text, so code that reads them must parse or compare them itself.
 */
package com.renmeria.upiCollectDialog;

public class UPIATMModel {
    /**
     * The fields have package access, so classes in this package can read them without going
     * through the getters.
     */
    String TID, TD, MID, CUSTNO, REFNO, TXNID,AMT,STATUS,STM,TRTYPE,UTR,IP,REM;

    /**
     * Every argument is a String, so a call that swaps two arguments still compiles; the order
     * here decides which value lands in which field.
     */
    public UPIATMModel(String TID, String TD, String MID, String CUSTNO, String REFNO, String TXNID, String AMT, String STATUS, String STM, String TRTYPE, String UTR, String IP, String REM) {
        this.TID = TID;
        this.TD = TD;
        this.MID = MID;
        this.CUSTNO = CUSTNO;
        this.REFNO = REFNO;
        this.TXNID = TXNID;
        this.AMT = AMT;
        this.STATUS = STATUS;
        this.STM = STM;
        this.TRTYPE = TRTYPE;
        this.UTR = UTR;
        this.IP = IP;
        this.REM = REM;
    }

    public String getTID() {
        return TID;
    }

    public void setTID(String TID) {
        this.TID = TID;
    }

    public String getTD() {
        return TD;
    }

    public void setTD(String TD) {
        this.TD = TD;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getCUSTNO() {
        return CUSTNO;
    }

    public void setCUSTNO(String CUSTNO) {
        this.CUSTNO = CUSTNO;
    }

    public String getREFNO() {
        return REFNO;
    }

    public void setREFNO(String REFNO) {
        this.REFNO = REFNO;
    }

    public String getTXNID() {
        return TXNID;
    }

    public void setTXNID(String TXNID) {
        this.TXNID = TXNID;
    }

    /**
     * Returns the text as received; it may be empty or not numeric, so nothing here guarantees
     * that it parses.
     */
    public String getAMT() {
        return AMT;
    }

    public void setAMT(String AMT) {
        this.AMT = AMT;
    }

    /**
     * Returns the status code as text, not as a number, so callers compare it as a string.
     */
    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String STATUS) {
        this.STATUS = STATUS;
    }

    public String getSTM() {
        return STM;
    }

    public void setSTM(String STM) {
        this.STM = STM;
    }

    public String getTRTYPE() {
        return TRTYPE;
    }

    public void setTRTYPE(String TRTYPE) {
        this.TRTYPE = TRTYPE;
    }

    public String getUTR() {
        return UTR;
    }

    public void setUTR(String UTR) {
        this.UTR = UTR;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public String getREM() {
        return REM;
    }

    public void setREM(String REM) {
        this.REM = REM;
    }

}
