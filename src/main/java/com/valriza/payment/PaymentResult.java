/*
 * Describes one payment outcome handed back to callers: a result code, an SDK type, a reason, and
 * an error code derived from a Status. Construction reads the current item code from the
 * PaymentManager singleton and loads that item's name, price and number from the item mapping, so
 * PaymentManager.make() must have run first. The shorter constructors fill in -1 for the SDK type,
 * NO_RESULT for the status and null for the reason.
 */
package com.valriza.payment;

import com.valriza.ValriZaApi;
import com.valriza.ItemMapping;

import java.util.HashMap;
import java.util.Map;

public class PaymentResult {
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_FAILED = 1;
    public static final int PAY_CANCELED = 2;
    private final PaymentManager paymentMgr;
    private final String itemCode;
    private final int errCode;
    private int result;
    private int sdkType = -1;
    private int monthly;
    private String reason;

    public enum Status {
        NO_RESULT, NO_CONNECTIVITY, NO_SIM, NO_ITEM, NO_CPPARAM,
        ITEM_INVALID, SEND_FAIL, SEND_TIME_OUT,
        NO_SDK_CLASS, SDK_INIT_ERROR,
        INVALID_ACTION, EXCEPTION
    }

    private Map<String, Object> itemMap = new HashMap<String, Object>();
    /**
     * One message per Status, indexed by ordinal. StatusMessages[-getErrorCode()] gives the text;
     * for example, NO_SIM has ordinal 2. The array must stay in enum order.
     */
    public static String[] StatusMessages = {
        "No result",             //0
        "无网络连接",             //1
        "无SIM卡",               //2
        "无道具配置项",           //3
        "无CP透传参数",           //4
        "道具解析错误",           //5
        "短信发送失败",           //6
        "短信发送超时",           //7
        "无支付SDK",             //8
        "支付SDK初始化错误",      //9
        "无效操作",               //10
        "数据异常"                //11
    };

    public PaymentResult(int sdkType, int payResult, Status status, String reason) {
        this.sdkType = sdkType;
        result = payResult;
        // The ordinal, negated: NO_RESULT gives 0, NO_SIM gives -2 and EXCEPTION gives -11.
        errCode = status.ordinal() * -1;
        this.reason = reason;
        paymentMgr = PaymentManager.getInstance();
        itemCode = paymentMgr.getItemCode();
        ItemMapping itemMapper = ValriZaApi.getInstance().getItemMapper();
        try {
            // A lookup failure keeps the empty map, and a null return leaves itemMap null. Either
            // way the item getters return null instead of failing.
            itemMap = itemMapper.getPaySdkItemInfo(itemCode);
        } catch (Exception e) {
        }
    }

    public PaymentResult(int sdkType, int payResult, Status status) {
        this(sdkType, payResult, status, null);
    }

    public PaymentResult(int payResult, Status status, String reason) {
        this(-1, payResult, status, reason);
    }

    public PaymentResult(int payResult, String reason) {
        this(-1, payResult, Status.NO_RESULT, reason);
    }

    public PaymentResult(int payResult, Status status) {
        this(-1, payResult, status, null);
    }

    public PaymentResult(int payResult) {
        this(-1, payResult, Status.NO_RESULT, null);
    }

    public String getItemCode() {
        return itemCode;
    }

    /**
     * Package-private setters let the payment package adjust a result after it is built.
     */
    void setSdkType(int sdkType) {
        this.sdkType = sdkType;
    }

    void setMonthly(int monthly) {
        this.monthly = monthly;
    }

    public int getMonthly() {
        return monthly;
    }

    void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    void setPayResult(int result) {
        this.result = result;
    }

    public int getPayResult() {
        return result;
    }

    public int getErrorCode() {
        return errCode;
    }

    public int getSdkType() {
        return sdkType;
    }

    public String getItemName() {
        if (itemMap != null) {
            return (String)itemMap.get("itemName");
        }
        return null;
    }

    public String getItemPrice() {
        if (itemMap != null) {
            return (String)itemMap.get("itemPrice");
        }
        return null;
    }

    public String getItemNumber() {
        if (itemMap != null) {
            return (String)itemMap.get("itemNumber");
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append("{ itemCode: " + itemCode +
                ", sdkType: " + sdkType +
                ", payResult: " + result +
                ", errCode: " + errCode +
                ", reason: " + reason + " }");
        return strBuilder.toString();
    }
}
