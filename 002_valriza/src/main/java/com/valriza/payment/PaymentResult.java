/*
 * Wraps a payment outcome handed to the PaymentCallback methods; it stores no fields, and each
 * getter returns a fixed default, null for strings and 0 for ints.
 */
package com.valriza.payment;

/**
 * 付费结果包装类
 *
 */
public class PaymentResult {
    /**
     * 获取付费点
     * @return 返回付费点代码
     */
    public String getItemCode() {
        return null;
    }

    /**
     * 获得是否走包月支付
     */
    public int getMonthly() {
        return 0;
    }

    /**
     * 获取失败原因
     */
    public String getReason() {
        return null;
    }

    /**
     * 获取支付结果
     */
    public int getPayResult() {
        return 0;
    }

    public int getErrorCode() {
        return 0;
    }

    /**
     * 获得当前是哪个运营商
     */
    public int getSdkType() {
        // The 0 returned here equals PaymentSdkType.GB_TYPE, not INVALID (-1).
        return 0;
    }

    /**
     * 获得商品名称
     */
    public String getItemName() {
        return null;
    }

    /**
     * 获得商品价格
     */
    public String getItemPrice() {
        return null;
    }

    /**
     * 获得商品数量
     */
    public String getItemNumber() {
        return null;
    }
}
