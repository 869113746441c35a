// Stand-in for Google Play services Vision (com.google.android.gms.vision.barcode): one decoded
// barcode; both values hold the decoded text.
package com.google.android.gms.vision.barcode;

public class Barcode {

    public static final int ALL_FORMATS = 0;

    public String rawValue;
    public String displayValue;

    public Barcode(String value) {
        this.rawValue = value;
        this.displayValue = value;
    }
}
