package com.android.internal.telephony;

public interface ITelephony {
    /*
     * Get the SMSC address on this phone.
     *
     * @return the SMSC address string.
     */
    String getSmsc();
}
