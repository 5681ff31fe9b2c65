package com.valriza.payment;

/**
 * 付费结果的回调
 *
 */
public interface PaymentCallback {
    /**
     * 支付成功
     * @param paymentResult 返回支付结果
     */
    public void paySuccess(PaymentResult paymentResult);
    /**
     * 支付失败
     * @param paymentResult 返回支付结果
     */
    public void payFailed(PaymentResult paymentResult);
    /**
     * 支付被取消
     * @param paymentResult 返回支付结果
     */
    public void payCanceled(PaymentResult paymentResult);
}
