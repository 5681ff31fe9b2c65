package com.valriza;

/**
 * 有关的支付请求信息
 *
 */
public class PayItemInfo {
    /**
     * 获得付费点ID
     * @return 返回付费点ID
     */
    public String getItemCode() {
        return null;
    }

    /**
     * 获得付费点商品名称
     * @return 返回付费点商品名称
     */
    public String getItemName() {
        return null;
    }

    /**
     * 获得付费点的商品价格
     * @return 返回付费点的商品价格
     */
    public String getItemPrice() {
        // Price and count are strings, and null here, so parse them only after a null check.
        return null;
    }

    /**
     * 获得付费点的商品数量
     * @return 返回付费点的商品数量
     */
    public String getItemCount() {
        return null;
    }
}
