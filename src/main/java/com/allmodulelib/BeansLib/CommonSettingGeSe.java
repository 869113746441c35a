package com.allmodulelib.BeansLib;

/**
 * App-wide settings: the name shown as dialog title and the base address of the payment service.
 */
public class CommonSettingGeSe {

    private static final String appName = "Renmeria Pay";
    private static String URL = "https://www.payservice.example/mRechargeWSA/";

    public static String getAppName() {
        return appName;
    }

    // Base address, ending in "/"; callers append "AppService.asmx" or "OtherService.asmx".
    public static String getURL() {
        return URL;
    }

    public static void setURL(String URL) {
        CommonSettingGeSe.URL = URL;
    }
}
