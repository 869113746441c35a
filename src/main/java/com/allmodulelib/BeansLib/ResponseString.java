/*
 * Holds the signed-in agent's session in static fields, so every class reads the same values
 * without passing them around. HomePage's login reply fills the profile, mobile number, PIN and
 * balance. AsynctaskgetBalance later overwrites the balance, which BasePage.updateHomeUI and the
 * home screen read back. The stored mobile number and PIN are put into each later request, and
 * HomePage treats a non-empty Smspwd as signed in. None of the accessors synchronize.
 */
package com.allmodulelib.BeansLib;

/**
 * The signed-in agent's session: filled from the login reply (and the device location), read by every request.
 */
public class ResponseString {

    /**
     * Empty until login succeeds; later requests insert it unchanged between the MOBILENO tags.
     */
    private static String Mobno = "";
    /**
     * HomePage.showMenu reads an empty value here as not signed in.
     */
    private static String Smspwd = "";
    private static String Firm = "";
    private static String FirstName = "";
    private static String LastName = "";
    private static String FirmEmail = "";
    private static String FirmAddress = "";
    private static String FirmCity = "";
    private static String Pincode = "";
    private static String AadharNo = "";
    private static String PanCardNo = "";
    /**
     * Kept as the string the service sent; it is shown after the rupee sign and never parsed as a
     * number here.
     */
    private static String Bal = "";
    /**
     * The location values start as "0" rather than empty, until a location is set.
     */
    private static String Latitude = "0";
    private static String Longitude = "0";
    private static String Accuracy = "0";
    /**
     * Stays 0 until login stores the reply's STATEID.
     */
    private static int StateID;

    public static String getMobno() {
        return Mobno;
    }

    public static void setMobno(String mobno) {
        ResponseString.Mobno = mobno;
    }

    public static String getSmspwd() {
        return Smspwd;
    }

    public static void setSmspwd(String smspwd) {
        ResponseString.Smspwd = smspwd;
    }

    public static String getFirm() {
        return Firm;
    }

    public static void setFirm(String firm) {
        ResponseString.Firm = firm;
    }

    public static String getFirstName() {
        return FirstName;
    }

    public static void setFirstName(String firstName) {
        ResponseString.FirstName = firstName;
    }

    public static String getLastName() {
        return LastName;
    }

    public static void setLastName(String lastName) {
        ResponseString.LastName = lastName;
    }

    public static String getFirmEmail() {
        return FirmEmail;
    }

    public static void setFirmEmail(String firmEmail) {
        ResponseString.FirmEmail = firmEmail;
    }

    public static String getFirmAddress() {
        return FirmAddress;
    }

    public static void setFirmAddress(String firmAddress) {
        ResponseString.FirmAddress = firmAddress;
    }

    public static String getFirmCity() {
        return FirmCity;
    }

    public static void setFirmCity(String firmCity) {
        ResponseString.FirmCity = firmCity;
    }

    public static String getPincode() {
        return Pincode;
    }

    public static void setPincode(String pincode) {
        ResponseString.Pincode = pincode;
    }

    public static String getAadharNo() {
        return AadharNo;
    }

    public static void setAadharNo(String aadharNo) {
        ResponseString.AadharNo = aadharNo;
    }

    public static String getPanCardNo() {
        return PanCardNo;
    }

    public static void setPanCardNo(String panCardNo) {
        ResponseString.PanCardNo = panCardNo;
    }

    public static String getBal() {
        return Bal;
    }

    public static void setBal(String bal) {
        ResponseString.Bal = bal;
    }

    public static String getLatitude() {
        return Latitude;
    }

    public static void setLatitude(String latitude) {
        ResponseString.Latitude = latitude;
    }

    public static String getLongitude() {
        return Longitude;
    }

    public static void setLongitude(String longitude) {
        ResponseString.Longitude = longitude;
    }

    public static String getAccuracy() {
        return Accuracy;
    }

    public static void setAccuracy(String accuracy) {
        ResponseString.Accuracy = accuracy;
    }

    public static int getStateID() {
        return StateID;
    }

    public static void setStateID(int stateID) {
        ResponseString.StateID = stateID;
    }
}
