/*
 * Carries the outcome of one payment back to callers: the SDK type, a result of success, failure
 * or cancel, a negated error code and a reason. The pay code is read from the PaymentManager
 * singleton at construction. The item name, price and number are looked up from that pay code
 * through the item mapper.
 */
package com.valriza.payment;

import com.valriza.ValriZaApi;

import java.util.HashMap;
import java.util.Map;

public class PaymentResult {
    public enum Status {
        OK,
        NO_CONNECT,
        NO_ITEM,
        ITEM_INVALID,
        SEND_MESSAGE_FAIL,
        PAY_TIME_OUT,
        PAY_FAIL,
        NO_SDK_CLASS,
        INVALID_ACTION,
        EXCEPTION
    }

    public static final int PAY_CANCELED = 2;
    public static final int PAY_FAILED = 1;
    public static final int PAY_SUCCESS = 0;
    /**
     * Indexed by Status ordinal, with one message per constant in the same order; the Status
     * constructor relies on this alignment.
     */
    public static String[] StatusMessages = {"OK", "无网络连接", "无道具配置项", "道具解析错误", "短信发送失败", "支付超时", "支付失败", "找不到支付sdk", "无效操作", "数据解析错误"};
    private final PaymentManager paymentManager;
    private final int errorCode;
    private final String payCode;
    private int payResult;
    private String reason;
    /**
     * Defaults to PaymentSdkType.UNKNOWN, but every constructor overwrites it.
     */
    private int sdkType = 256;
    private int monthly = 0;
    /**
     * The constructor replaces this map with the mapper's result, which may be null; the item
     * getters then return null.
     */
    private Map itemInfo = new HashMap();

    public PaymentResult(int sdkType, int payResult, int errorCode) {
        this(sdkType, payResult, errorCode, null);
    }

    public PaymentResult(int sdkType, int payResult) {
        this(sdkType, payResult, 0, null);
    }

    public PaymentResult(int sdkType, int payResult, int errorCode, String reason) {
        this.sdkType = sdkType;
        this.payResult = payResult;
        // Codes are stored negated. Status.SEND_MESSAGE_FAIL has ordinal 4 and is stored as -4,
        // while the default 0 stays 0.
        this.errorCode = errorCode * (-1);
        this.reason = reason;
        this.paymentManager = PaymentManager.getInstance();
        // The pay code is whatever the manager holds at this moment, so a result reflects the
        // purchase that is current when it is created.
        this.payCode = this.paymentManager.getPayCode();
        this.itemInfo = ValriZaApi.getInstance().getItemMapper().getPaySdkItemInfo(this.payCode);
    }

    public PaymentResult(int sdkType, int payResult, Status status) {
        this(sdkType, payResult, status.ordinal(), StatusMessages[status.ordinal()]);
    }

    public String getPayCode() {
        return this.payCode;
    }

    public int getMonthly() {
        return this.monthly;
    }

    final void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return this.reason;
    }

    final void setCanceled() {
        // 2 is PAY_CANCELED; the error code and reason keep their earlier values.
        this.payResult = 2;
    }

    public int getPayResult() {
        return this.payResult;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public int getSdkType() {
        return this.sdkType;
    }

    public String getItemName() {
        if (this.itemInfo != null) {
            return (String) this.itemInfo.get("itemName");
        }
        return null;
    }

    public String getItemPrice() {
        if (this.itemInfo != null) {
            return (String) this.itemInfo.get("itemPrice");
        }
        return null;
    }

    public String getItemNumber() {
        if (this.itemInfo != null) {
            return (String) this.itemInfo.get("itemNumber");
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Only the pay code is printed.
        sb.append("PayCode: " + this.payCode);
        return sb.toString();
    }
}
