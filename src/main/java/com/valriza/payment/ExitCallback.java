/*
 * Listener interface with one hook for a confirmed choice and one for a cancelled one.
 */
package com.valriza.payment;

public interface ExitCallback {
	void onConfirm();
	void onCancel();
}
