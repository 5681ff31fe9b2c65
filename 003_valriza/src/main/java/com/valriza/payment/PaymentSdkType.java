/*
 * Integer identifiers for the payment SDK types that a result can report. UNKNOWN, 256, differs
 * from every other value and is the default held by PaymentResult.
 */
package com.valriza.payment;

public class PaymentSdkType {
    public static final int EGAME_TYPE = 201;
    public static final int EMU_TYPE = 255;
    public static final int GB_TYPE = 0;
    public static final int HF_TYPE = 2;
    public static final int MDO_TYPE = 3;
    public static final int MM_TYPE = 1;
    public static final int PB_TYPE = 254;
    public static final int UNIPAY_OFFLINE_TYPE = 103;
    public static final int UNIPAY_SMS_TYPE = 102;
    public static final int UNIPAY_WEB_TYPE = 101;
    public static final int UNKNOWN = 256;
}
