/*
 * Checked failure of a reflective per-slot telephony call; the message is the method name.
 */
package com.valriza;

final class SimAccessException extends Exception {

    final DualSimTelephony telephony;

    SimAccessException(DualSimTelephony dualSimTelephony, String message) {
        super(message);
        this.telephony = dualSimTelephony;
    }
}
