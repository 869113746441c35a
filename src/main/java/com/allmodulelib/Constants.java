package com.allmodulelib;

/**
 * Values shared between screens of one session.
 */
public class Constants {

    // Money-transfer mode chosen by the hub; sent as SPTP with every money-transfer request.
    public static String SPTP = "";
}
