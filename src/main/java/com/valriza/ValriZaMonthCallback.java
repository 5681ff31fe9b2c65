/*
 * Reports a payment's outcome: a result on success, otherwise a reason.
 */
package com.valriza;

public interface ValriZaMonthCallback {

	public void paySuccess(String result);

	public void payFail(String reason);

	public void payCancel(String reason);

}
